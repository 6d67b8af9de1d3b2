package evrilio.talren.gui.propertypanel;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JPanel;
import javax.swing.JSeparator;
import javax.swing.SwingConstants;

import evrilio.common.GUIFactory;
import evrilio.common.Resource;
import evrilio.common.event.ActionListenerWithArguments;
import evrilio.talren.gui.MainFrame;
import evrilio.talren.gui.image.Image;

/**
 * A panel containing a back button and a title.
 */
public class BackButtonAndTitlePanel extends JPanel
{
    /**
     * The title panel. Note : Locale labels are recomputed before each update. Thus, one can add and clear the components without having to take
     * care of locale change re-evaluation.
     */
    private final JPanel  titlePanel;

    /**
     * The back button.
     */
    private final JButton backButton;

    /**
     * No arg constructor.
     */
    public BackButtonAndTitlePanel()
    {
        setLayout(new BorderLayout());

        backButton = GUIFactory.createButton(Resource.getLabel("retour"),
                                             Image.getIcon("return_icon.png"),
                                             Resource.getLabel("retour"),
                                             new Dimension(80, 14));

        final JPanel backButtonPanel = new JPanel(new BorderLayout());
        // Ten pixels are left below the back button row, above the content.
        backButtonPanel.setBorder(BorderFactory.createEmptyBorder(0, 0, 10, 0));
        backButtonPanel.add(backButton, BorderLayout.WEST);

        titlePanel = new JPanel(new FlowLayout(FlowLayout.CENTER));

        final JPanel titleLayout = new JPanel(new BorderLayout());
        titleLayout.add(titlePanel, BorderLayout.WEST);
        // The separator takes the centre, so it fills the space to the right of the title.
        titleLayout.add(new JSeparator(SwingConstants.HORIZONTAL));

        backButtonPanel.add(titleLayout, BorderLayout.CENTER);

        add(backButtonPanel, BorderLayout.NORTH);
    }

    /**
     * Builds the panel with its title. The back button switches to the given property panel, or
     * selects the project node in the explorer when there is none.
     * @param label
     *            The title label.
     * @param propertyPanel
     *            The property panel to go back to, or null for the project node.
     */
    public BackButtonAndTitlePanel(final GUIFactory.PJLabel label, final PropertyPanel propertyPanel)
    {
        this();
        setTitle(label);
        if (propertyPanel != null)
        {
            setPropertyPanelForBackButton(propertyPanel);
        }
        else
        {
            setProjectNodeSelectedForBackButton();
        }
    }

    /**
     * @return The title panel.
     */
    public JPanel getTitle()
    {
        return titlePanel;
    }

    /**
     * Sets the title label.
     * @param label
     *            The label.
     */
    public void setTitle(final GUIFactory.PJLabel label)
    {
        // Any previous title is cleared, so repeated calls replace the title rather than stacking
        // titles.
        titlePanel.removeAll();
        titlePanel.add(label);
    }

    /**
     * Add an action listener to the back button, which causes the property panel sepcified as argument to be switched to.
     * @param propertyPanel
     *            The back button will cause the property panel specified as argument to be swithed to.
     */
    public void setPropertyPanelForBackButton(PropertyPanel propertyPanel)
    {
        // Each call adds another listener without removing earlier ones, so calling it twice
        // switches panels twice.
        backButton.addActionListener(new ActionListenerWithArguments(propertyPanel)
        {
            /**
             * Switches to the stored property panel.
             */
            @Override
            public void actionPerformed(ActionEvent e)
            {
                // The panel is the one captured when the listener was registered, not whatever
                // panel is current when the button is clicked.
                PropertyPanel propertyPanel = (PropertyPanel) getArgument(0);
                MainFrame.getMainFrame().setPropertyPanel(propertyPanel);
                // Refreshing after the switch lets the restored panel show current data.
                MainFrame.getMainFrame().updateAll();
            }
        });
    }

    /**
     * Cause the project node to be selected in the explorer if the back button is triggered.
     */
    public void setProjectNodeSelectedForBackButton()
    {
        // This adds to any existing back-button listeners rather than replacing them.
        backButton.addActionListener(new ActionListener()
        {
            @Override
            public void actionPerformed(ActionEvent e)
            {
                MainFrame.getMainFrame().getStagingPanel().setProjectNodeSelected();
            }
        });

    }

    /**
     * Adds an action listener to the back button.
     * @param actionListener
     *            The action listener to be triggered when the button is hit.
     */
    public void addBackButtonActionListener(ActionListener actionListener)
    {
        backButton.addActionListener(actionListener);
    }
}
