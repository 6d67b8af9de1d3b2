package evrilio.talren.gui.propertypanel;

import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;
import javax.swing.JComponent;
import javax.swing.JTable;
import javax.swing.KeyStroke;

/**
 * Pour un tableau non éditable : la touche donnée quitte le tableau vers le composant donné au
 * lieu de parcourir ses cellules.
 */
@SuppressWarnings("serial")
public class NonEditableCellFocusAction extends AbstractAction
{
    private final JComponent nextComponent;

    public NonEditableCellFocusAction(JTable table, KeyStroke keyStroke, JComponent nextComponent)
    {
        this.nextComponent = nextComponent;
        // The key includes the keystroke, so several instances on one table, one per key, do not
        // overwrite each other's action.
        Object key = "NonEditableCellFocusAction " + keyStroke;
        // WHEN_ANCESTOR_OF_FOCUSED_COMPONENT also catches the key while a child of the table has
        // focus.
        table.getInputMap(JComponent.WHEN_ANCESTOR_OF_FOCUSED_COMPONENT).put(keyStroke, key);
        table.getActionMap().put(key, this);
    }

    public void actionPerformed(ActionEvent e)
    {
        nextComponent.requestFocusInWindow();
    }
}
