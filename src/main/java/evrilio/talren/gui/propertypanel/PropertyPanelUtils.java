package evrilio.talren.gui.propertypanel;

import java.awt.Color;
import java.awt.Font;
import java.awt.Rectangle;
import java.awt.geom.Point2D;

import javax.swing.BorderFactory;
import javax.swing.JComponent;
import javax.swing.JViewport;
import javax.swing.border.Border;

import evrilio.common.Formatter;
import evrilio.common.GUIFactory;
import evrilio.common.Selector;
import evrilio.common.Sequence;
import evrilio.common.XTable;
import evrilio.talren.business.AutomaticEnvelope;
import evrilio.talren.business.Point;
import evrilio.talren.business.ProjectUtils;
import evrilio.talren.business.Segment;
import evrilio.talren.business.control.Control;
import evrilio.talren.business.control.ControlGravity;
import evrilio.talren.business.control.ControlSet;

/**
 * Utility methods using or returning components
 */
public final class PropertyPanelUtils {

    private PropertyPanelUtils() {
        // Constructor to avoid default public constructors
    }

    /**
     * Scroll the parent to make visible a component that has gained focus.
     * 
     * @param component
     *            The component of which the view must be scrolled to make it
     *            visible (the parent must be a JComponent)
     */
    public static void componentFocusGained(JComponent component) {
        // Any failure here, such as a parent that is not a JComponent (ClassCastException) or no
        // parent at all (NullPointerException), is swallowed, so focus handling never throws and
        // simply skips the scroll.
        try {
            ((JComponent) component.getParent()).scrollRectToVisible(component.getBounds());
        } catch (Exception ex) {
            // Nothing to do
        }
    }

    /**
     * Update the border of a component according to validation controls of
     * ControlSet. This controls will represent the only state of validation ok
     * or not ok. If there is no error or warning, the border is set to null
     * 
     * @param component
     *            Component to update
     * @param controlSet
     *            Controls to take into account to know if is there a problem or
     *            not
     * @param controlClasses
     *            Classes of controls to take into account
     */
    public static void updateBorder(JComponent component, ControlSet controlSet,
            Class<? extends Control<?>>... controlClasses) {
        // A null base border means a component with no error or warning ends up with no border at
        // all.
        updateBorder(component, (Border) null, controlSet, controlClasses);
    }

    /**
     * Update the border of a component according to validation controls of
     * ControlSet. This controls will represent the only state of validation ok
     * or not ok. If there is no error or warning, the border will be set with a
     * line of color backgroundColor
     * 
     * @param component
     *            Component to update
     * @param backgroundColor
     *            Base color of the border if there is no error
     * @param controlSet
     *            Controls to take into account to know if is there a problem or
     *            not
     * @param controlClasses
     *            Classes of controls to take into account
     */
    public static void updateBorder(JComponent component, Color backgroundColor, ControlSet controlSet,
            Class<? extends Control<?>>... controlClasses) {
        // The line border is built on every call, even when an error or warning border replaces
        // it.
        updateBorder(component, BorderFactory.createLineBorder(backgroundColor), controlSet, controlClasses);
    }

    /**
     * Update the border of a component according to validation controls of
     * ControlSet. This controls will represent the only state of validation ok
     * or not ok. If there is no error or warning, the border will be set to
     * nullBorder
     * 
     * @param component
     *            Component to update
     * @param nullBorder
     *            Base border to set if there is no error
     * @param controlSet
     *            Controls to take into account to know if is there a problem or
     *            not
     * @param controlClasses
     *            Classes of controls to take into account
     */
    public static void updateBorder(JComponent component, Border nullBorder, ControlSet controlSet,
            Class<? extends Control<?>>... controlClasses) {
        // Only the single worst failed control of the listed classes decides the border, so a
        // warning never hides an error among the same classes.
        Control<?> control = getFirstWorstControl(controlSet, controlClasses);

        if (control == null) {
            component.setBorder(nullBorder);
        } else if (control.getGravity() == ControlGravity.ERROR) {
            component.setBorder(AbstractPropertyPanel.ERROR_NOTIFICATION_BORDER);
        } else if (control.getGravity() == ControlGravity.WARNING) {
            component.setBorder(AbstractPropertyPanel.WARNING_NOTIFICATION_BORDER);
        } else {
            component.setBorder(nullBorder);
        }
    }

    /**
     * Update the tooltip of a component according to validation controls of
     * ControlSet. If there is no failed control, the default tooltip
     * (<em>null</em>) is restored
     * 
     * @param component
     *            Component to update
     * @param controlSet
     *            Controls to take into account to know if is there a problem or
     *            not
     * @param controlClasses
     *            Classes of controls to take into account
     */
    public static void updateTooltip(JComponent component, ControlSet controlSet,
            Class<? extends Control<?>>... controlClasses) {
        updateTooltip(component, null, controlSet, controlClasses);
    }

    /**
     * Update the tooltip of a component according to validation controls of
     * ControlSet. If there is no failed control, the tooltip is set to
     * <em>nullTooltip</em>
     * 
     * @param component
     *            Component to update
     * @param nullTooltip
     *            The message to set if there is no error
     * @param controlSet
     *            Controls to take into account to know if is there a problem or
     *            not
     * @param controlClasses
     *            Classes of controls to take into account
     */
    public static void updateTooltip(JComponent component, String nullTooltip, ControlSet controlSet,
            Class<? extends Control<?>>... controlClasses) {
        // The tooltip shows only the message of the worst control; messages of other failed
        // controls of the listed classes are not shown.
        Control<?> control = getFirstWorstControl(controlSet, controlClasses);

        if (control == null) {
            component.setToolTipText(nullTooltip);
        } else {
            component.setToolTipText(control.getMessage());
        }
    }

    /**
     * Return the worst control instance of a set of control classes in a set of
     * controls
     * 
     * @param controlSet
     *            The control set to scan for failed controls
     * @param controlClasses
     *            The control class to ask for
     * 
     * @return The instance of the worst control of the given class in
     *         controlSet, or null if none is selected
     */
    public static Control<?> getFirstWorstControl(ControlSet controlSet,
            Class<? extends Control<?>>... controlClasses) {
        // Only failed controls are scanned, so passing controls never influence the result.
        Sequence<Control<?>> sequence = controlSet.getFailedControls();

        class ControlSelector implements Selector<Control<?>> {
            private final Class<? extends Control<?>>[] controlClasses;

            ControlSelector(Class<? extends Control<?>>[] controlClasses) {
                this.controlClasses = controlClasses;
            }

            @Override
            public boolean shouldSelect(Control<?> t) {
                for (Class<? extends Control<?>> controlClass : controlClasses) {
                    // Matching uses exact class equality, so a subclass of a listed class is not
                    // selected; with no classes given, nothing matches and null is returned.
                    if (t.getClass().equals(controlClass)) {
                        return true;
                    }
                }
                return false;
            }
        }

        // The result of filter is kept in sequence, so the code does not depend on whether filter
        // changes the original in place.
        sequence = sequence.filter(new ControlSelector(controlClasses));

        if (sequence.isEmpty()) {
            return null;
        }
        if (sequence.size() == 1) {
            return sequence.getFirst();
        }

        // Among controls of equal gravity, the first one in sequence order is kept, since a later
        // one replaces it only when the current gravity isWorse than the later one's.
        Control<?> worstControl = sequence.getFirst();

        for (int i = 1; i < sequence.size(); i++) {
            if (worstControl.getGravity().isWorse(sequence.get(i).getGravity())) {
                worstControl = sequence.get(i);
            }
            // Stops early once the top gravity is reached, because no later control can replace
            // it.
            if (worstControl.getGravity().isTheWorst()) {
                return worstControl;
            }
        }

        return worstControl;
    }

    /**
     * Return a decimal formatter according to the defined system of units of
     * the Project
     * 
     * @return A decimal formatter according the current unit system
     */
    public static Formatter getSystemUnitDependantFormatter() {
        // The unit system decides how many decimals are shown; an unlisted value falls back to the
        // same formatter as KN.
        switch (ProjectUtils.getProject().getUnitSystem()) {
        case KN:
            return GUIFactory.DECIMAL_FORMATTER_0;
        case MN:
            return GUIFactory.DECIMAL_FORMATTER_000;
        case T:
            return GUIFactory.DECIMAL_FORMATTER_00;

        default:
            return GUIFactory.DECIMAL_FORMATTER_0;
        }
    }

    /**
     * Return a point that is recommended to place a new object
     * 
     * @return The point where are placed a new object
     */
    @SuppressWarnings("boxing")
    public static Point2D getSmartPointForNewObjects() {
        // New objects are placed horizontally midway between the project bounds; e.g. XMin 0 and
        // XMax 40 give x = 20.
        double midAbscissa = (ProjectUtils.getProject().getXMin() + ProjectUtils.getProject().getXMax()) / 2;
        // Math.abs keeps the vertical offset positive even if XMin is greater than XMax.
        double projectWidth = Math.abs(ProjectUtils.getProject().getXMax() - ProjectUtils.getProject().getXMin());

        AutomaticEnvelope<Segment, Point> slopeEnvelope = ProjectUtils.getProject().getSlopeEnvelope(null);

        // With no slope envelope, the highest project point anywhere sets the height, not the
        // point at midAbscissa.
        if (slopeEnvelope == null) {
            Sequence<Point> points = ProjectUtils.getProject().getPoints();

            if (points.isEmpty()) {
                // With no points to rely on, y = 0 is used as the fallback height.
                return new Point2D.Double(midAbscissa, 0);
            }

            Point mostHighPoint = points.getFirst();

            for (int i = 1; i < points.size(); i++) {
                if (points.get(i).getY() > mostHighPoint.getY()) {
                    mostHighPoint = points.get(i);
                }
            }

            // Placed a tenth of the project width above the highest point; e.g. width 40 and top y
            // 12 give y = 16.
            return new Point2D.Double(midAbscissa, mostHighPoint.getY() + projectWidth / 10);
        }

        // An envelope can cross the vertical line at midAbscissa several times, so the highest
        // crossing is used to keep the new object above the slope.
        Sequence<Point2D> abscissaPoints = slopeEnvelope.getAbscissaPoints(midAbscissa);

        if (abscissaPoints.isEmpty()) {
            return new Point2D.Double(midAbscissa, 0);
        }

        Point2D mostHighAbscissaPoint = abscissaPoints.getFirst();

        for (int i = 1; i < abscissaPoints.size(); i++) {
            if (abscissaPoints.get(i).getY() > mostHighAbscissaPoint.getY()) {
                mostHighAbscissaPoint = abscissaPoints.get(i);
            }
        }

        return new Point2D.Double(midAbscissa, mostHighAbscissaPoint.getY() + projectWidth / 10);
    }

    /**
     * Put the focus on the given table and move the selection to a specified
     * row (and column). If the editing parameter is true start the editing of
     * the selected cell.
     * 
     * @param table
     *            The table to which the selection to change
     * @param rowIndex
     *            The new selected row number
     * @param columnIndex
     *            The new selected column number
     * @param editing
     *            Flag to indicate if selected cell must enter in edit mode
     */
    public static void moveToAndEditCell(XTable table, int rowIndex, int columnIndex, boolean editing) {
        if (editing) {
            // Focus is requested before editCellAt so the editor opens in a focused table.
            table.requestFocus();
        }
        // Throws when the table has no rows (interval 0..-1); the caller must pass a table with at
        // least one row and valid indices.
        table.removeRowSelectionInterval(0, table.getRowCount() - 1);
        table.setRowSelectionInterval(rowIndex, rowIndex);
        table.setColumnSelectionInterval(columnIndex, columnIndex);
        if (editing) {
            table.editCellAt(rowIndex, columnIndex);
        }
        // Scrolls to the row actually selected after the change and always to column 0, whatever
        // columnIndex was.
        scrollToVisible(table, table.getSelectedRow(), 0);
    }

    /**
     * Change the selection to a valid row just after a deletion of a row.
     * 
     * @param table
     *            The table to modify
     * @param deletedRow
     *            The row deleted
     */
    public static void moveToNextRowAfterDelete(XTable table, int deletedRow) {
        // Selects the row just above the deleted one; deleting row 0 instead selects the last
        // remaining row, and an empty table keeps no selection.
        if (deletedRow > 0) {
            table.setRowSelectionInterval(deletedRow - 1, deletedRow - 1);
        } else {
            if (table.getRowCount() > 0) {
                table.setRowSelectionInterval(table.getRowCount() - 1, table.getRowCount() - 1);
            }
        }
        // With an empty table getSelectedRow is -1 here.
        scrollToVisible(table, table.getSelectedRow(), 0);
    }

    /**
     * Set the tooltip and put the fontstyle in bold if the tooltip is set. Used
     * for cell in table which generate errors.
     * 
     * @param jc
     *            The cell to modify
     * @param tooltip
     *            The tooltip set if there is an error (null else)
     * @param font
     *            The original font to be set in bold if there is an error
     */
    public static void setTooltipAndFontStyleForCellTable(JComponent jc, String tooltip, Font font) {
        jc.setToolTipText(tooltip);
        if (tooltip == null) {
            // A new Font is derived on every call, and only its name and size are kept from the
            // given font, so any other attributes of that font are dropped.
            jc.setFont(new Font(font.getName(), Font.PLAIN, font.getSize()));
        } else {
            jc.setFont(new Font(font.getName(), Font.BOLD, font.getSize()));
        }
    }

    /**
     * Scroll the viewport containing the table so that the given cell is
     * visible, moving it towards the center of the view when possible. Does
     * nothing if the table is not placed in a JViewport.
     * 
     * @param table
     *            The table to scroll
     * @param rowIndex
     *            The row of the cell to make visible
     * @param colIndex
     *            The column of the cell to make visible
     */
    public static void scrollToVisible(XTable table, int rowIndex, int colIndex) {
        if (!(table.getParent() instanceof JViewport)) {
            return;
        }
        JViewport viewport = (JViewport) table.getParent();

        // This rectangle is relative to the table
        Rectangle rect = table.getCellRect(rowIndex, colIndex, true);

        // The location of the view relative to the table
        Rectangle viewRect = viewport.getViewRect();

        // Translate the cell location so that it is relative to the view
        rect.setLocation(rect.x - viewRect.x, rect.y - viewRect.y);

        // Calculate location of rect if it were at the center of view
        int centerX = (viewRect.width - rect.width) / 2;
        // Offsets that would put the cell in the middle of the view; e.g. a 200 px high view and a
        // 20 px cell give centerY = 90.
        int centerY = (viewRect.height - rect.height) / 2;

        // Fake the location of the cell so that scrollRectToVisible
        // will move the cell to the center
        if (rect.x < centerX) {
            // The sign is flipped when the cell lies before the centre, so the rectangle is pushed
            // the other way and scrollRectToVisible scrolls the cell towards the middle from
            // either side.
            centerX = -centerX;
        }
        if (rect.y < centerY) {
            centerY = -centerY;
        }
        rect.translate(centerX, centerY);

        // Scroll the area into view.
        viewport.scrollRectToVisible(rect);
    }

}
