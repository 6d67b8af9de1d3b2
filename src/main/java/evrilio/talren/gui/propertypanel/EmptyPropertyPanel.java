package evrilio.talren.gui.propertypanel;

import java.awt.Dimension;

import javax.swing.JPanel;

/**
 * Volet de propriétés vide, affiché quand rien n'est sélectionné ou qu'aucun projet n'est ouvert.
 */
@SuppressWarnings("serial")
public class EmptyPropertyPanel extends JPanel implements PropertyPanel
{
    public EmptyPropertyPanel()
    {
        setBorder(null);
        setMinimumSize(new Dimension(320, 40));
    }

    public void update()
    {
        // rien à afficher
    }

    /**
     * Always true: this panel shows no project object, so it never goes stale when the project
     * changes.
     */
    public boolean isCorrect()
    {
        return true;
    }
}
