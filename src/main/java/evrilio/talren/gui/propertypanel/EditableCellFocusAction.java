/*
 * Keyboard action that binds itself to one keystroke on a table when constructed. It numbers the
 * cells in one linear order, row by row for Tab and column by column for Enter. From the current
 * selection it steps through that order to the next editable cell. The direction comes from the
 * Shift modifier and the order from the key code, both fixed at construction.
 */
package evrilio.talren.gui.propertypanel;

import java.awt.event.ActionEvent;
import java.awt.event.InputEvent;
import java.awt.event.KeyEvent;

import javax.swing.AbstractAction;
import javax.swing.JComponent;
import javax.swing.JTable;
import javax.swing.KeyStroke;

/**
 * Déplacement au clavier dans un tableau éditable : la touche donnée (tabulation : cellule par
 * cellule, entrée : ligne par ligne ; avec Maj en arrière) va à la cellule éditable suivante et
 * commence son édition. Au-delà de la dernière (ou avant la première) cellule, le focus passe au
 * composant donné ; sans composant, le parcours reprend à l'autre bout du tableau.
 */
@SuppressWarnings("serial")
public class EditableCellFocusAction extends AbstractAction
{
    private final JTable table;
    private final JComponent nextComponent;
    private final boolean backward;
    private final boolean byRow;

    public EditableCellFocusAction(JTable table, KeyStroke keyStroke)
    {
        this(table, keyStroke, null);
    }

    public EditableCellFocusAction(JTable table, KeyStroke keyStroke, JComponent nextComponent)
    {
        this.table = table;
        this.nextComponent = nextComponent;
        // Both the extended and the older Shift masks are checked, so a keystroke built with
        // either one counts as backward.
        this.backward = (keyStroke.getModifiers() & (InputEvent.SHIFT_DOWN_MASK | InputEvent.SHIFT_MASK)) != 0;
        this.byRow = keyStroke.getKeyCode() == KeyEvent.VK_ENTER;
        Object key = "EditableCellFocusAction " + keyStroke;
        // The binding applies while any component inside the table has focus, including a cell
        // editor.
        table.getInputMap(JComponent.WHEN_ANCESTOR_OF_FOCUSED_COMPONENT).put(keyStroke, key);
        table.getActionMap().put(key, this);
    }

    public void actionPerformed(ActionEvent e)
    {
        // A running edit is committed first; if the editor rejects its value, nothing moves.
        if (table.isEditing() && !table.getCellEditor().stopCellEditing())
            return;
        int rowCount = table.getRowCount();
        int columnCount = table.getColumnCount();
        if (rowCount == 0 || columnCount == 0)
        {
            leave();
            return;
        }
        // With no selection the search counts from cell (0, 0), so that cell itself is tried last.
        int row = Math.max(table.getSelectedRow(), 0);
        int column = Math.max(table.getSelectedColumn(), 0);
        int step = backward ? -1 : 1;
        int cellCount = rowCount * columnCount;
        // Example with 3 rows and 4 columns, from cell (1, 2): Tab gives index 1 × 4 + 2 = 6,
        // Enter gives 2 × 3 + 1 = 7.
        int index = byRow ? column * rowCount + row : row * columnCount + column;
        // At most cellCount steps, so each cell is tried once, ending with the starting cell.
        for (int i = 1; i <= cellCount; i++)
        {
            int next = index + step * i;
            if (next < 0 || next >= cellCount)
            {
                if (nextComponent != null)
                {
                    leave();
                    return;
                }
                // Wraps to the other end: with 12 cells, −1 becomes 11 and 12 becomes 0.
                next = (next + cellCount) % cellCount;
            }
            // Inverts the index formula: for Enter with 3 rows, index 7 gives row 7 % 3 = 1 and
            // column 7 / 3 = 2.
            int r = byRow ? next % rowCount : next / columnCount;
            int c = byRow ? next / rowCount : next % columnCount;
            if (table.isCellEditable(r, c))
            {
                table.changeSelection(r, c, false, false);
                table.editCellAt(r, c);
                // editCellAt may fail to start an editor, so focus is requested only when an
                // editor component exists.
                if (table.getEditorComponent() != null)
                    table.getEditorComponent().requestFocusInWindow();
                return;
            }
        }
        // No cell is editable, so focus leaves the table.
        leave();
    }

    /**
     * Gives focus to nextComponent when one is set; otherwise moves focus out of the table
     * backward or forward to match the key.
     */
    private void leave()
    {
        if (nextComponent != null)
            nextComponent.requestFocusInWindow();
        else if (backward)
            table.transferFocusBackward();
        else
            table.transferFocus();
    }
}
