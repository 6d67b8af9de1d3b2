package evrilio.talren.gui.propertypanel;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.GridLayout;

import javax.swing.JPanel;

import org.jdesktop.swingx.border.DropShadowBorder;

import evrilio.talren.business.Project;
import evrilio.talren.business.ProjectUtils;

/**
 * An abstract base implementation of a property panel. This panel can be specialized for specific kinds of properties. AbstractPropertyPanel provides an
 * easy way to plug into the application the appropriate property panel when a tree node is selected.
 */
public abstract class AbstractPropertyPanel extends JPanel implements PropertyPanel
{
    /**
     * The project.
     */
    protected final Project project;

    /**
     * The static border used to draw errors on UI components' borders.
     */
    protected final static DropShadowBorder ERROR_NOTIFICATION_BORDER = new DropShadowBorder(Color.RED, 2, 1.0f, 2, true,
                                                                                             true, true, true);

    /**
     * The static border used to draw warnings on UI components' border.
     */
    protected final static DropShadowBorder WARNING_NOTIFICATION_BORDER = new DropShadowBorder(Color.ORANGE, 2, 1.0f, 2,
                                                                                               true, true, true, true);

    /**
     * Initialization of the property panel.
     */
    protected AbstractPropertyPanel()
    {
        // A one-by-one grid makes the single child added by each subclass fill the whole panel.
        super(new GridLayout(1, 1));
        // The project is read once at construction, so a panel built before the project changes
        // keeps the old reference.
        this.project = ProjectUtils.getProject();
        setBorder(null);
        // The width is kept at 320 and the height at 40 at minimum so the panel stays readable
        // when the split pane shrinks it.
        setMinimumSize(new Dimension(320, 40));
    }

}
