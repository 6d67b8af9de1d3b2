/*
 * Draws a pattern cell as a centred image, with the pattern name as its tooltip and no text.
 */
package evrilio.talren.gui.tablemodel;

import java.awt.Component;

import javax.swing.ImageIcon;
import javax.swing.JLabel;
import javax.swing.JTable;
import javax.swing.table.DefaultTableCellRenderer;

import evrilio.talren.business.Pattern;

/**
 * Rendu d'une cellule de motif (motif d'une couche de sol) : l'image du motif, son nom en bulle
 * d'aide.
 */
@SuppressWarnings("serial")
public class PatternRenderer extends DefaultTableCellRenderer {
    @Override
    public Component getTableCellRendererComponent(JTable table, Object value, boolean isSelected, boolean hasFocus, int row, int column) {
        // Passing null instead of the value keeps the default renderer from writing the pattern's
        // string form, while selection and focus colours still apply.
        super.getTableCellRendererComponent(table, null, isSelected, hasFocus, row, column);
        setText("");
        setHorizontalAlignment(JLabel.CENTER);
        if (value instanceof Pattern) {
            Pattern pattern = (Pattern) value;
            setIcon(pattern.getImage() == null ? null : new ImageIcon(pattern.getImage()));
            setToolTipText(pattern.getName());
        } else {
            // Swing reuses one renderer instance for every cell, so the icon and tooltip left by
            // the previous cell must be cleared here.
            setIcon(null);
            setToolTipText(null);
        }
        return this;
    }
}
