package evrilio.talren.gui.tablemodel;

import java.awt.Color;
import java.awt.Component;

import javax.swing.JTable;
import javax.swing.table.DefaultTableCellRenderer;

/**
 * Rendu d'une cellule de couleur (couleur d'une couche de sol) : la cellule est peinte de la
 * couleur, sans texte.
 */
@SuppressWarnings("serial")
public class ColorRenderer extends DefaultTableCellRenderer {
    @Override
    public Component getTableCellRendererComponent(JTable table, Object value, boolean isSelected, boolean hasFocus, int row, int column) {
        // Passing null keeps the value from being written as text.
        super.getTableCellRendererComponent(table, null, isSelected, hasFocus, row, column);
        if (value instanceof Color) {
            setBackground((Color) value);
            // The tooltip lists the components, for example "255, 0, 0" for pure red. A value that
            // is not a Color keeps the background set by the superclass.
            setToolTipText(((Color) value).getRed() + ", " + ((Color) value).getGreen() + ", " + ((Color) value).getBlue());
        }
        setText("");
        return this;
    }
}
