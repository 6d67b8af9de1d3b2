/*
 * Lets the user switch polygons on or off in the current stage by clicking on the drawing, and
 * records each toggle as an undoable edit. getSelectablePaintables finds the polygons whose
 * selection bounds contain the pointer, and it prefers the previous selection. processMouseClicked
 * and the context menu act on the selected polygon. getCursorImage reruns the same lookup to show
 * whether a click would activate or deactivate. Drag and wheel events go to ToolUtils for panning
 * and zooming, and lastDragPoint is the only state kept between events.
 */
package evrilio.talren.gui.tool;

import java.awt.Point;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.image.BufferedImage;

import javax.swing.ImageIcon;
import javax.swing.JMenuItem;
import javax.swing.JPopupMenu;

import evrilio.common.List2;
import evrilio.common.Resource;
import evrilio.common.SmartList;
import evrilio.common.event.ActionListenerWithArguments;
import evrilio.talren.business.Paintable;
import evrilio.talren.business.Polygon;
import evrilio.talren.business.ProjectUtils;
import evrilio.talren.gui.MainFrame;
import evrilio.talren.gui.image.Image;
import evrilio.talren.gui.tree.TalrenNode;
import evrilio.talren.gui.undo.PolygonActivationEdit;
import evrilio.talren.gui.wizard.AdvancedParametersWizard;

/**
 * Tool that switches polygons on or off in the current stage. A left click toggles the selected
 * polygon. A right click opens a context menu. Dragging pans the view and the wheel zooms it.
 */
public class PolygonActivationTool implements Tool<Polygon> {

    /**
     * Component-space point of the previous drag event, or null when no drag is in progress. It is
     * passed back to ToolUtils.pan on each drag event and cleared on drop, and while it is set
     * getCursorImage shows the pan cursor.
     */
    private Point lastDragPoint = null;


    @Override
    public void processMouseClicked(ToolContext<Polygon> toolContext) {

        // A click that selects no polygon does nothing.
        if ((toolContext.getSelectedPaintable() == null))
            return;

        // The toggle is applied through doo(), and its return value is what the undo manager
        // records, so the change can be undone.
        MainFrame.getMainFrame().getUndoManager().addEdit(
            new PolygonActivationEdit(toolContext.getSelectedPaintable(),
                                      ProjectUtils.getProject().getCurrentStage()).doo());

        // updateAll is called so the main frame reflects the changed activation state.
        MainFrame.getMainFrame().updateAll();

    } // End of method processMouseClicked(ToolContext)


    @Override
    public void processMouseDoubleClicked(ToolContext<Polygon> toolContext) {
    } // End of method processMouseDoubleClicked(ToolContext)


    @Override
    public void processMouseRightClicked(ToolContext<Polygon> toolContext) {

        // The menu depends on the selection. With no polygon it offers project-level actions, grid
        // parameters and zoom reset. With a polygon it offers to toggle that polygon and to zoom
        // to it.
        JPopupMenu popupMenu = new JPopupMenu();

        if (toolContext.getSelectedPaintable() == null) {

            // The title shows the project's calculation title between quotes.
            popupMenu.add(new TalrenNode.ContextualTitleLabel(Resource.getLabel("projet") + " \"" + ProjectUtils.getProject().getCalculationTitle() + "\""));
            popupMenu.addSeparator();
            popupMenu.add(new TalrenNode.ContextualMenuItem(Resource.getLabel("modifier_parametres_grille") + "...", Image.getIcon("modify_grid_icon.png"), new ActionListener () {
                public void actionPerformed(ActionEvent e) {

                    // The action only constructs the wizard and keeps no reference to it.
                    new AdvancedParametersWizard();

                } // End of method actionPerformed(ActionEvent)
            }));

            popupMenu.add(new TalrenNode.ContextualMenuItem(Resource.getLabel("reinitialiser_zoom"), Image.getIcon("zoom_init_icon.png"), new ActionListener () {
                public void actionPerformed(ActionEvent e) {

                    MainFrame.getMainFrame().getMenuPanel().zoomInitAction();

                } // End of method actionPerformed(ActionEvent)
            }));
        }

        else {

            popupMenu.add(new TalrenNode.ContextualTitleLabel(Resource.getLabel("polygone") + " " + toolContext.getSelectedPaintable().getName()));
            popupMenu.addSeparator();
            // The label and the icon come from the same isPolygonEnabled check, so an enabled
            // polygon gets a deactivate entry and a disabled one gets an activate entry.
            JMenuItem activationMenuItem = new JMenuItem(Resource.getLabel(
                ProjectUtils.getProject().getCurrentStage().isPolygonEnabled(toolContext.getSelectedPaintable()) ? "desactiver" : "activer"),
                Image.getIcon(
                ProjectUtils.getProject().getCurrentStage().isPolygonEnabled(toolContext.getSelectedPaintable()) ? "polygon_deactivation_icon.png" : "polygon_activation_icon.png"));

            // The selected polygon is captured as argument 0 when the menu is built. The action
            // therefore toggles that polygon even if the selection changes before the item is
            // chosen.
            activationMenuItem.addActionListener(new ActionListenerWithArguments(new Object[] { toolContext.getSelectedPaintable() }) {
                public void actionPerformed(ActionEvent e) {

                    MainFrame.getMainFrame().getUndoManager().addEdit(
                        new PolygonActivationEdit((Polygon) getArgument(0),
                                                  ProjectUtils.getProject().getCurrentStage()).doo());

                    MainFrame.getMainFrame().updateAll();

                } // End of method actionPerformed(ActionEvent)
            });
            popupMenu.add(activationMenuItem);

            popupMenu.add(new TalrenNode.ContextualMenuItem(Resource.getLabel("zoomer_sur"), Image.getIcon("zoom_to_selected_paintable_icon.png"), new ActionListener () {
                public void actionPerformed(ActionEvent e) {

                    MainFrame.getMainFrame().getMenuPanel().zoomToSelectedPaintableAction();

                } // End of method actionPerformed(ActionEvent)
            }));
        }

        // The menu opens at the click position, in the paint panel's component coordinates.
        popupMenu.show(MainFrame.getMainFrame().getGraphicalPanel().getPaintPanelAsJComponent(),
                       toolContext.getPoint().getComponentPoint().x,
                       toolContext.getPoint().getComponentPoint().y);

    } // End of method processMouseRightClicked(ToolContext)


    @Override
    public void processMouseDragged(ToolContext<Polygon> toolContext) {

        // pan receives the previous drag point and returns the point to keep for the next drag
        // event.
        lastDragPoint = ToolUtils.pan(toolContext, lastDragPoint);

    } // End of method processMouseDragged(ToolContext)


    @Override
    public void processMouseDropped(ToolContext<Polygon> toolContext) {

        // Clearing the point takes getCursorImage out of pan mode and makes the next drag begin
        // with a null previous point.
        lastDragPoint = null;

    } // End of method processMouseDropped(ToolContext)


    @Override
    public void processMouseWheelMoved(ToolContext<Polygon> toolContext) {

        ToolUtils.zoom(toolContext);

    } // End of method processMouseWheelMoved(ToolContext)


    @Override
    public boolean processKeyEvent(ToolContext<Polygon> toolContext) {

        // No key is handled here, and returning false leaves the event to other handlers.
        return false;

    } // End of method processKeyEvent(ToolContext)


    @Override
    public void processSelection(ToolContext<Polygon> toolContext) {
    } // End of method processSelection(ToolContext)


    @Override
    public Polygon[] getSelectablePaintables(ToolContext<Polygon> toolContext) {

        // While the pointer is still inside the previously selected polygon, only that polygon is
        // returned, so an overlapping polygon does not take the selection.
        if ((toolContext.getPreviouslySelectedPaintable() != null) &&
            (toolContext.getPreviouslySelectedPaintable().getSelectionBounds(toolContext.getPaintInfo()).contains(toolContext.getPoint().getRealPoint())))
            return new Polygon[] { toolContext.getPreviouslySelectedPaintable() };

        final List2<Polygon> paintables = new SmartList<Polygon>();

        // Otherwise every project polygon whose selection bounds contain the real-space pointer is
        // collected, and the array is empty when none does.
        for (Polygon polygon : ProjectUtils.getProject().getPolygons()) {

            if (polygon.getSelectionBounds(toolContext.getPaintInfo()).contains(toolContext.getPoint().getRealPoint())) {
                paintables.add(polygon);
            }
        }

        return paintables.toArray(new Polygon[paintables.size()]);

    } // End of method getSelectablePaintables(ToolContext)


    @Override
    public boolean shouldRemainSelected(Paintable paintable) {

        return paintable instanceof Polygon;

    } // End of method shouldRemainSelected(Paintable)


    @Override
    public boolean shouldUpdateSelectionWhenStartingDrag() {

        // The selection is not updated when a drag starts, so dragging to pan keeps the current
        // polygon selected.
        return false;

    } // End of method shouldUpdateSelectionWhenStartingDrag()


    @Override
    public void paint(ToolContext<Polygon> toolContext) {
    } // End of method paint(ToolContext)


    @Override
    public BufferedImage getCursorImage(ToolContext<Polygon> toolContext) {

        // The pan cursor takes priority while a drag is under way or Ctrl is held. The
        // initialization check avoids asking for the main frame before it exists.
        if ((lastDragPoint != null) ||
            ((MainFrame.isMainFrameInitialized()) && (MainFrame.getMainFrame().isCtrlDown())))
            return Image.getImage("move_cursor.png",
                                  "zoom_layered_cursor.png");

        // The selection lookup is rerun on a context built for it, so the cursor matches what a
        // click at this point would select.
        final Polygon[] selectablePaintables = this.getSelectablePaintables(ToolContextBuilder.builder(toolContext, true).buildForGetSelectablePaintables());

        // With no current stage, or with zero or several candidate polygons, there is no single
        // polygon to toggle, so the plain select cursor is shown.
        if (ProjectUtils.getProject().getCurrentStage() == null || selectablePaintables.length != 1)
            return Image.getImage("select_cursor.png");

        // An enabled polygon gets the deactivation overlay and a disabled one the activation
        // overlay, matching what a click would do.
        if (ProjectUtils.getProject().getCurrentStage().isPolygonEnabled(selectablePaintables[0]))
            return Image.getImage("select_cursor.png",
                                  "deactivation_layered_cursor.png",
                                  "polygon_layered_cursor.png");

        return Image.getImage("select_cursor.png",
                              "activation_layered_cursor.png",
                              "polygon_layered_cursor.png");

    } // End of method getCursorImage(ToolContext)


    @Override
    public ImageIcon getIcon() {

        return Image.getIcon("polygon_activation_icon.png");

    } // End of method getIcon()


    @Override
    public String getTooltip() {

        return Resource.getLabel("outil_activation_polygone");

    } // End of method getTooltip()


    @Override
    public boolean equals(Tool<?> anotherTool) {

        return anotherTool instanceof PolygonActivationTool;

    } // End of method equals(Tool)


    @Override
    public void load() {
    } // End of method load()


    @Override
    public void unload() {
    } // End of method unload()


    @Override
    public String getHelpString() {

        return "";

    } // End of method getHelpString()

} // End of class PolygonActivationTool
