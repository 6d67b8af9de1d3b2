/*
 * Provides a canvas tool that switches single loads on or off in the project's current stage, and
 * also lets the user pan and zoom the drawing. A left click, or the popup's activate/deactivate
 * item, wraps the selected load in a LoadActivationEdit, applies it with doo(), registers the
 * result with the undo manager and refreshes the main frame. Dragging pans the view through
 * lastDragPoint, which is set on the first drag event and cleared on drop. The wheel zooms by
 * powers of 1.1. The hit test in getSelectablePaintables decides what can be selected and also
 * picks the cursor, which shows whether the hovered load would be activated or deactivated.
 */
package evrilio.talren.gui.tool;

import java.awt.Dimension;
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
import evrilio.talren.business.ProjectUtils;
import evrilio.talren.business.soilaction.RealDistributedLoad;
import evrilio.talren.business.soilaction.RealLinearLoad;
import evrilio.talren.business.soilaction.SingleLoad;
import evrilio.talren.gui.MainFrame;
import evrilio.talren.gui.image.Image;
import evrilio.talren.gui.tree.TalrenNode;
import evrilio.talren.gui.undo.LoadActivationEdit;
import evrilio.talren.gui.wizard.AdvancedParametersWizard;

public class LoadActivationTool implements Tool<SingleLoad> {

    /**
     * Component-space position of the previous drag event, or null when no drag is in progress;
     * getCursorImage also reads it to show the move cursor while dragging.
     */
    private Point lastDragPoint = null;


    @Override
    public void processMouseClicked(ToolContext<SingleLoad> toolContext) {

        // A click on empty space changes nothing and records no edit.
        if ((toolContext.getSelectedPaintable() == null))
            return;

            // The edit is bound to the stage that is current at click time; it is applied at once
            // by doo(), and what doo() returns is what the undo manager records.
            MainFrame.getMainFrame().getUndoManager().addEdit(
                new LoadActivationEdit(toolContext.getSelectedPaintable(),
                                       ProjectUtils.getProject().getCurrentStage()).doo());

            // Refreshes the views so the new enabled state shows immediately.
            MainFrame.getMainFrame().updateAll();

    } // End of method processMouseClicked(ToolContext)


    @Override
    public void processMouseDoubleClicked(ToolContext<SingleLoad> toolContext) {
    } // End of method processMouseDoubleClicked(ToolContext)


    @Override
    public void processMouseRightClicked(ToolContext<SingleLoad> toolContext) {

        JPopupMenu popupMenu = new JPopupMenu();

        // With nothing selected, the popup offers project-level actions instead of load actions.
        if (toolContext.getSelectedPaintable() == null) {

            popupMenu.add(new TalrenNode.ContextualTitleLabel(Resource.getLabel("projet") + " \"" + ProjectUtils.getProject().getCalculationTitle() + "\""));
            popupMenu.addSeparator();
            popupMenu.add(new TalrenNode.ContextualMenuItem(Resource.getLabel("modifier_parametres_grille") + "...", Image.getIcon("modify_grid_icon.png"), new ActionListener () {
                public void actionPerformed(ActionEvent e) {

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

            popupMenu.add(new TalrenNode.ContextualTitleLabel(Resource.getLabel("surcharge") + " " + toolContext.getSelectedPaintable().getName()));
            popupMenu.addSeparator();
            // Label and icon follow the load's state in the current stage: an enabled load gets
            // "desactiver" with the deactivation icon, a disabled one gets "activer".
            JMenuItem activationMenuItem = new JMenuItem(Resource.getLabel(
                ProjectUtils.getProject().getCurrentStage().isLoadEnabled(toolContext.getSelectedPaintable().getSignature()) ? "desactiver" : "activer"),
                Image.getIcon(
                ProjectUtils.getProject().getCurrentStage().isLoadEnabled(toolContext.getSelectedPaintable().getSignature()) ? "load_deactivation_icon.png" : "load_activation_icon.png"));

            // The selected load is passed in when the menu is built and read back with
            // getArgument(0), so the action works on the load that was right-clicked.
            activationMenuItem.addActionListener(new ActionListenerWithArguments(new Object[] { toolContext.getSelectedPaintable() }) {
                public void actionPerformed(ActionEvent e) {

                    MainFrame.getMainFrame().getUndoManager().addEdit(
                        new LoadActivationEdit((SingleLoad) getArgument(0),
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

        // Opens the popup at the click position, in the paint panel's component coordinates.
        popupMenu.show(MainFrame.getMainFrame().getGraphicalPanel().getPaintPanelAsJComponent(),
                       toolContext.getPoint().getComponentPoint().x,
                       toolContext.getPoint().getComponentPoint().y);

    } // End of method processMouseRightClicked(ToolContext)


    @Override
    public void processMouseDragged(ToolContext<SingleLoad> toolContext) {

        // The first drag event of a gesture anchors to the press point, so the movement between
        // press and first drag is not lost.
        if (lastDragPoint == null)
            lastDragPoint = toolContext.getInitialPoint().getComponentPoint();

        // The screen delta is divided by the zoom factor to get model units; moving 20 px right at
        // zoom 2 translates the view by 10.
        MainFrame.getMainFrame().getGraphicalPanel().translate((-lastDragPoint.getX() + toolContext.getCurrentPoint().getComponentPoint().getX()) / toolContext.getPaintInfo().getZoomFactor(),
                                                              (-lastDragPoint.getY() + toolContext.getCurrentPoint().getComponentPoint().getY()) / toolContext.getPaintInfo().getZoomFactor());

        // Storing the current point keeps each translation incremental; without it every event
        // would reapply the whole distance from the press.
        lastDragPoint = toolContext.getCurrentPoint().getComponentPoint();

    } // End of method processMouseDragged(ToolContext)


    @Override
    public void processMouseDropped(ToolContext<SingleLoad> toolContext) {

        // Clearing the anchor lets the next drag start fresh and switches the cursor back from the
        // move cursor.
        lastDragPoint = null;

    } // End of method processMouseDropped(ToolContext)


    @Override
    public void processMouseWheelMoved(ToolContext<SingleLoad> toolContext) {

        // A negative rotation zooms in around the mouse by 1.1^n (for example -2 gives 1.21). A
        // positive one zooms out by 1/1.1^n around the centre of the paint zone (1 gives about
        // 0.909). A zero rotation takes the else branch with a factor of exactly 1.
        if (toolContext.getWheelRotation() < 0) {

            MainFrame.getMainFrame().getGraphicalPanel().scale(Math.pow(1.1, -toolContext.getWheelRotation()), toolContext.getPoint().getComponentPoint());
        }

        else {

            final Dimension panelDimension = toolContext.getPaintInfo().getPaintZoneDimensions();

            MainFrame.getMainFrame().getGraphicalPanel().scale(1.0 / Math.pow(1.1, toolContext.getWheelRotation()), new Point(panelDimension.width / 2, panelDimension.height / 2));

        }

    } // End of method processMouseWheelMoved(ToolContext)


    @Override
    public boolean processKeyEvent(ToolContext<SingleLoad> toolContext) {

        // Returns false for every key event; the tool reacts to none.
        return false;

    } // End of method processKeyEvent(ToolContext)


    @Override
    public void processSelection(ToolContext<SingleLoad> toolContext) {
    } // End of method processSelection(ToolContext)


    @Override
    public SingleLoad[] getSelectablePaintables(ToolContext<SingleLoad> toolContext) {

        // If the load that is already selected is still under the pointer, it alone is returned,
        // so an overlapping load cannot take the selection.
        if ((toolContext.getPreviouslySelectedPaintable() != null) &&
            (toolContext.getPreviouslySelectedPaintable().getSelectionBounds(toolContext.getPaintInfo()).contains(toolContext.getPoint().getRealPoint())))
            return (SingleLoad[]) new SingleLoad[] { (SingleLoad) toolContext.getPreviouslySelectedPaintable() };

        final List2<SingleLoad> paintables = new SmartList();

        // Otherwise each compiled load of the project is tested against the pointer's real (model)
        // point, using its selection bounds for the current paint info.
        for (SingleLoad load : ProjectUtils.getProject().getCompiledLoads()) {

            if (load.getSelectionBounds(toolContext.getPaintInfo()).contains(toolContext.getPoint().getRealPoint())) {
                paintables.add(load);
            }
        }

        if (!paintables.isEmpty()) {

            return (SingleLoad[]) paintables.toArray(new SingleLoad[paintables.size()]);
        }

        // Returns an empty array, never null, when nothing is hit.
        return new SingleLoad[0];

    } // End of method getSelectablePaintables(ToolContext)


    @Override
    public boolean shouldRemainSelected(Paintable paintable) {

        // Only SingleLoad instances keep their selection under this tool.
        return paintable instanceof SingleLoad;

    } // End of method shouldRemainSelected(Paintable)


    @Override
    public boolean shouldUpdateSelectionWhenStartingDrag() {

        // Dragging pans the view, so starting a drag leaves the selection unchanged.
        return false;

    } // End of method shouldUpdateSelectionWhenStartingDrag()


    @Override
    public void paint(ToolContext<SingleLoad> toolContext) {
    } // End of method paint(ToolContext)


    @Override
    public BufferedImage getCursorImage(ToolContext<SingleLoad> toolContext) {

        // Shows the move cursor during a drag or while Ctrl is held; the initialization check
        // keeps the frame from being queried before it exists.
        if ((lastDragPoint != null) ||
            ((MainFrame.isMainFrameInitialized()) && (MainFrame.getMainFrame().isCtrlDown())))
            return Image.getImage("move_cursor.png",
                                  "zoom_layered_cursor.png");

        else {

            // Builds a hit-test context from the current one and reuses getSelectablePaintables,
            // so the cursor matches what a click would select.
            final Paintable[] selectablePaintables = this.getSelectablePaintables(ToolContextBuilder.builder(toolContext, true).buildForGetSelectablePaintables());

            // Activation state belongs to a stage, so with no current stage only the plain select
            // cursor is shown.
            if (ProjectUtils.getProject().getCurrentStage() == null)
                return Image.getImage("select_cursor.png");

            else if (selectablePaintables.length == 1) {

                // For a single hit, the overlay offers deactivation if the load is enabled and
                // activation otherwise, plus a layer showing the load type.
                if (selectablePaintables[0] instanceof RealLinearLoad) {

                    if (ProjectUtils.getProject().getCurrentStage().isLoadEnabled(((RealLinearLoad)selectablePaintables[0]).getSignature()))
                        return Image.getImage("select_cursor.png",
                                              "deactivation_layered_cursor.png",
                                              "linear_load_layered_cursor.png");

                    else
                        return Image.getImage("select_cursor.png",
                                              "activation_layered_cursor.png",
                                              "linear_load_layered_cursor.png");
                }

                else if (selectablePaintables[0] instanceof RealDistributedLoad) {

                    if (ProjectUtils.getProject().getCurrentStage().isLoadEnabled(((RealDistributedLoad)selectablePaintables[0]).getSignature()))
                        return Image.getImage("select_cursor.png",
                                              "deactivation_layered_cursor.png",
                                              "distributed_load_layered_cursor.png");

                    else
                        return Image.getImage("select_cursor.png",
                                              "activation_layered_cursor.png",
                                              "distributed_load_layered_cursor.png");
                }
            }

            else if (selectablePaintables.length > 1) {

                // For several hits, only a type overlay is shown and no activation hint, because a
                // click would act on just one load.
                if (ToolUtils.arePaintablesAllOfClass(selectablePaintables, RealLinearLoad.class))
                    return Image.getImage("select_cursor.png",
                                          "linear_loads_layered_cursor.png");

                else if (ToolUtils.arePaintablesAllOfClass(selectablePaintables, RealDistributedLoad.class))
                    return Image.getImage("select_cursor.png",
                                          "distributed_loads_layered_cursor.png");

                else
                    return Image.getImage("select_cursor.png",
                                          "multi_types_layered_cursor.png");
            }

            // Fallback when nothing is hit, or when the single hit is neither a linear nor a
            // distributed load.
            return Image.getImage("select_cursor.png");
        }

    } // End of method getCursorImage(ToolContext)


    @Override
    public ImageIcon getIcon() {

        return Image.getIcon("load_activation_icon.png");

    } // End of method getIcon()


    @Override
    public String getTooltip() {

        return Resource.getLabel("outil_activation_charge");

    } // End of method getTooltip()


    @Override
    public String getHelpString() {

        return "";

    } // End of method getHelpString()


    @Override
    public boolean equals(Tool<?> anotherTool) {

        // Equality depends only on the class, so any two LoadActivationTool instances are equal.
        return anotherTool instanceof LoadActivationTool;

    } // End of method equals(Tool)


    /**
     * Holds no resources, so loading and unloading do nothing.
     */
    @Override
    public void load() {
    } // End of method load()


    @Override
    public void unload() {
    } // End of method unload()

} // End of class LoadActivationTool
