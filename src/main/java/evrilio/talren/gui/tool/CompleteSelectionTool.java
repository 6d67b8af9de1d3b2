/*
 * Default selection tool for the drawing panel. Dragging pans the view, and the wheel and double
 * click zoom. Right click opens a small project menu, and Delete or Backspace removes a selected
 * point, segment, reinforcement or load through an undoable edit. Selecting an element switches
 * the staging tree node, the active tool and the property panel to match its type. Hit testing in
 * getSelectablePaintables works in priority tiers and also chooses the cursor image in
 * getCursorImage. The only state is lastDragPoint, which is set while a drag runs and cleared on
 * drop; both panning and the cursor read it.
 */
package evrilio.talren.gui.tool;

import java.awt.Dimension;
import java.awt.Point;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyEvent;
import java.awt.image.BufferedImage;

import javax.swing.ImageIcon;
import javax.swing.JPopupMenu;

import evrilio.common.List2;
import evrilio.common.Resource;
import evrilio.common.SmartList;
import evrilio.talren.business.ElementaryPaintable;
import evrilio.talren.business.Paintable;
import evrilio.talren.business.Polygon;
import evrilio.talren.business.ProjectUtils;
import evrilio.talren.business.Segment;
import evrilio.talren.business.soilaction.RealAnchor;
import evrilio.talren.business.soilaction.RealDistributedLoad;
import evrilio.talren.business.soilaction.RealLinearLoad;
import evrilio.talren.business.soilaction.RealLoad;
import evrilio.talren.business.soilaction.RealNail;
import evrilio.talren.business.soilaction.RealReinforcement;
import evrilio.talren.business.soilaction.RealStrip;
import evrilio.talren.business.soilaction.RealStrut;
import evrilio.talren.business.soilaction.SingleLoad;
import evrilio.talren.business.soilaction.SingleReinforcement;
import evrilio.talren.gui.MainFrame;
import evrilio.talren.gui.image.Image;
import evrilio.talren.gui.propertypanel.GeometryPropertyPanel;
import evrilio.talren.gui.propertypanel.LoadPropertyPanel;
import evrilio.talren.gui.propertypanel.ReinforcementPropertyPanel;
import evrilio.talren.gui.propertypanel.SoilLayerPropertyPanel;
import evrilio.talren.gui.tree.TalrenNode;
import evrilio.talren.gui.undo.ConcreteAnchorDeletionEdit;
import evrilio.talren.gui.undo.ConcreteDistributedLoadDeletionEdit;
import evrilio.talren.gui.undo.ConcreteLinearLoadDeletionEdit;
import evrilio.talren.gui.undo.ConcreteNailDeletionEdit;
import evrilio.talren.gui.undo.ConcreteStripDeletionEdit;
import evrilio.talren.gui.undo.ConcreteStrutDeletionEdit;
import evrilio.talren.gui.undo.PointDeletionEdit;
import evrilio.talren.gui.undo.SegmentDeletionEdit;
import evrilio.talren.gui.wizard.AdvancedParametersWizard;

/**
 * Basic selection tool implementation.
 */
public class CompleteSelectionTool implements Tool<Paintable>, SelectionTool {
   /**
    * Component-space position of the previous drag event, or null when no drag is in progress;
    * panning measures each step from it, and the cursor shows the move image while it is non-null.
    */
   private Point lastDragPoint = null;

   @Override
   public void processMouseClicked(ToolContext<Paintable> toolContext) {

   }

   @Override
   public void processMouseDoubleClicked(ToolContext<Paintable> toolContext) {
      // Doubles the zoom, centred on the clicked position in component coordinates.
      MainFrame.getMainFrame().getGraphicalPanel().scale(2.0,
              toolContext.getPoint().getComponentPoint());
   }

   @Override
   public void processMouseRightClicked(ToolContext<Paintable> toolContext) {
      // A new popup is built on every right click: a title label naming the project's calculation
      // title, a separator, then the grid-parameters and zoom-reset actions.
      JPopupMenu popupMenu = new JPopupMenu();
      popupMenu.add(new TalrenNode.ContextualTitleLabel(Resource.getLabel("projet")
              + " \"" + ProjectUtils.getProject().getCalculationTitle() + "\""));
      popupMenu.addSeparator();
      popupMenu.add(new TalrenNode.ContextualMenuItem(Resource.getLabel("modifier_parametres_grille") + "...",
              Image.getIcon("modify_grid_icon.png"), new ActionListener() {
                 @Override
                 public void actionPerformed(ActionEvent e) {
                    // A new wizard instance is created on each activation and no reference to it
                    // is kept here.
                    new AdvancedParametersWizard();
                 }
              }));
      popupMenu.add(new TalrenNode.ContextualMenuItem(Resource.getLabel("reinitialiser_zoom"),
              Image.getIcon("zoom_init_icon.png"), new ActionListener() {
                 @Override
                 public void actionPerformed(ActionEvent e) {
                    MainFrame.getMainFrame().getMenuPanel().zoomInitAction();
                 }
              }));
      // Shows the menu over the paint panel at the pixel position of the click.
      popupMenu.show(MainFrame.getMainFrame().getGraphicalPanel().getPaintPanelAsJComponent(),
              toolContext.getPoint().getComponentPoint().x, toolContext.getPoint().getComponentPoint().y);
   }

   @Override
   public synchronized void processMouseDragged(ToolContext<Paintable> toolContext) {
      // On the first drag event of a gesture there is no previous point yet, so the press position
      // seeds it and the first step covers the movement since the press.
      if (lastDragPoint == null) {
         lastDragPoint = toolContext.getInitialPoint().getComponentPoint();
      }
      // The pixel delta is negated and divided by the zoom factor to turn it into a model-space
      // translation; for example, moving 20 px right at zoom 2 gives lastX - currentX = -20,
      // negated to 20, divided to 10 units. The method is synchronized because lastDragPoint is
      // read and then replaced.
      MainFrame.getMainFrame().getGraphicalPanel().translate((-(lastDragPoint.getX() - toolContext.getCurrentPoint().getComponentPoint().getX()))
              / toolContext.getPaintInfo().getZoomFactor(),
              (-(lastDragPoint.getY() - toolContext.getCurrentPoint().getComponentPoint().getY()))
              / toolContext.getPaintInfo().getZoomFactor());
      // Storing the current point makes the next event translate only by the new increment, not by
      // the total distance since the press.
      lastDragPoint = toolContext.getCurrentPoint().getComponentPoint();
   }

   @Override
   public void processMouseDropped(ToolContext<Paintable> toolContext) {
      // Clearing the point ends the gesture: the next drag reseeds from its own press point and
      // the cursor leaves the move image.
      lastDragPoint = null;
   }

   @Override
   public void processMouseWheelMoved(ToolContext<Paintable> toolContext) {
      // Negative rotation zooms in by 1.1 to the power of the notch count around the mouse; for
      // example, -2 gives 1.21. Zero or positive rotation zooms out by the reciprocal, so 3 gives
      // 1/1.331, about 0.751, and 0 gives a factor of exactly 1.
      if (toolContext.getWheelRotation() < 0) {
         MainFrame.getMainFrame().getGraphicalPanel().scale(Math.pow(1.1,
                 -toolContext.getWheelRotation()), toolContext.getPoint().getComponentPoint());
      } else {
         // Zooming out is anchored at the centre of the paint zone rather than at the mouse
         // position.
         final Dimension panelDimension = toolContext.getPaintInfo().getPaintZoneDimensions();
         MainFrame.getMainFrame().getGraphicalPanel().scale(1 / Math.pow(1.1,
                 toolContext.getWheelRotation()),
                 new Point(panelDimension.width / 2, panelDimension.height / 2));
      }
   }

   @Override
   public boolean processKeyEvent(ToolContext<Paintable> toolContext) {
      // Key events can arrive before the main frame exists; returning false leaves such an event
      // unhandled and unconsumed.
      if (!MainFrame.isMainFrameInitialized()) {
         return false;
      }
      // Only a plain key press of Delete or Backspace counts; any Shift, Ctrl, Alt or Meta
      // modifier makes getModifiers() non-zero and skips deletion, as does an empty selection.
      if ((toolContext.getKeyEvent().getKeyCode() == KeyEvent.VK_DELETE
              || toolContext.getKeyEvent().getKeyCode() == KeyEvent.VK_BACK_SPACE)
              && toolContext.getKeyEvent().getID() == KeyEvent.KEY_PRESSED
              && toolContext.getKeyEvent().getModifiers() == 0
              && toolContext.getSelectedPaintable() != null) {

         // Each branch follows the same order: build the type-specific deletion edit, apply it
         // with doo() and register the edit it returns with the undo manager, refresh everything,
         // then consume the key so no other handler acts on it. A point's edit also receives its
         // linked segments, so they are removed and restored along with it.
         if (toolContext.getSelectedPaintable() instanceof evrilio.talren.business.Point) {
            final evrilio.talren.business.Point point = (evrilio.talren.business.Point) toolContext.getSelectedPaintable();
            MainFrame.getMainFrame().getUndoManager().addEdit(new PointDeletionEdit(point, point.getLinkedSegments()).doo());
            MainFrame.getMainFrame().updateAll();
            toolContext.getKeyEvent().consume();
            return true;
         } else if (toolContext.getSelectedPaintable() instanceof Segment) {
            final Segment segment = (Segment) toolContext.getSelectedPaintable();
            MainFrame.getMainFrame().getUndoManager().addEdit(new SegmentDeletionEdit(segment).doo());
            MainFrame.getMainFrame().updateAll();
            toolContext.getKeyEvent().consume();
            return true;
         } else if (toolContext.getSelectedPaintable() instanceof RealNail) {
            final RealNail nail = (RealNail) toolContext.getSelectedPaintable();
            MainFrame.getMainFrame().getUndoManager().addEdit(new ConcreteNailDeletionEdit(nail).doo());
            MainFrame.getMainFrame().updateAll();
            toolContext.getKeyEvent().consume();
            return true;
         } else if (toolContext.getSelectedPaintable() instanceof RealStrip) {
            final RealStrip strip = (RealStrip) toolContext.getSelectedPaintable();
            MainFrame.getMainFrame().getUndoManager().addEdit(new ConcreteStripDeletionEdit(strip).doo());
            MainFrame.getMainFrame().updateAll();
            toolContext.getKeyEvent().consume();
            return true;
         } else if (toolContext.getSelectedPaintable() instanceof RealStrut) {
            final RealStrut strut = (RealStrut) toolContext.getSelectedPaintable();
            MainFrame.getMainFrame().getUndoManager().addEdit(new ConcreteStrutDeletionEdit(strut).doo());
            MainFrame.getMainFrame().updateAll();
            toolContext.getKeyEvent().consume();
            return true;
         } else if (toolContext.getSelectedPaintable() instanceof RealAnchor) {
            final RealAnchor anchor = (RealAnchor) toolContext.getSelectedPaintable();
            MainFrame.getMainFrame().getUndoManager().addEdit(new ConcreteAnchorDeletionEdit(anchor).doo());
            MainFrame.getMainFrame().updateAll();
            toolContext.getKeyEvent().consume();
            return true;
         } else if (toolContext.getSelectedPaintable() instanceof RealLinearLoad) {
            final RealLinearLoad linearLoad = (RealLinearLoad) toolContext.getSelectedPaintable();
            MainFrame.getMainFrame().getUndoManager().addEdit(new ConcreteLinearLoadDeletionEdit(linearLoad).doo());
            MainFrame.getMainFrame().updateAll();
            toolContext.getKeyEvent().consume();
            return true;
         } else if (toolContext.getSelectedPaintable() instanceof RealDistributedLoad) {
            final RealDistributedLoad distributedLoad = (RealDistributedLoad) toolContext.getSelectedPaintable();
            MainFrame.getMainFrame().getUndoManager().addEdit(new ConcreteDistributedLoadDeletionEdit(distributedLoad).doo());
            MainFrame.getMainFrame().updateAll();
            toolContext.getKeyEvent().consume();
            return true;
         }
      }

      // Polygons and any other selected type fall through to here, so the key is not consumed and
      // the method reports it as unhandled.
      return false;
   }

   @Override
   public void processSelection(ToolContext<Paintable> toolContext) {
      // Routes the new selection by type: the staging tree node, then the active tool, then the
      // property panel if it has the matching kind.
      if (toolContext.getSelectedPaintable() instanceof ElementaryPaintable) {
         MainFrame.getMainFrame().getStagingPanel().setGeometryNodeSelected();
         // Only points switch to a dedicated modification tool; other elementary paintables keep
         // this tool active.
         if (toolContext.getSelectedPaintable() instanceof evrilio.talren.business.Point) {
            MainFrame.getMainFrame().getMenuPanel().setSelectedTool(PointModificationTool.class);
         }
         // The property panel is updated only when the one currently shown is a geometry panel;
         // otherwise the selection is not pushed to it.
         if (MainFrame.getMainFrame().getPropertyPanel()
                 instanceof GeometryPropertyPanel) {
            ((GeometryPropertyPanel) MainFrame.getMainFrame().getPropertyPanel())
                    .setSelectedElementaryPaintable((ElementaryPaintable) toolContext.getSelectedPaintable());
            // Hands keyboard focus back to the paint panel after the property panel has been
            // updated.
            MainFrame.getMainFrame().getGraphicalPanel().getPaintPanelAsJComponent().requestFocusInWindow();
         }
      } else if (toolContext.getSelectedPaintable() instanceof Polygon) {
         MainFrame.getMainFrame().getStagingPanel().setSoilLayerNodeSelected();
         MainFrame.getMainFrame().getMenuPanel().setSelectedTool(SoilLayerAffectationTool.class);
         if (MainFrame.getMainFrame().getPropertyPanel()
                 instanceof SoilLayerPropertyPanel) {
            ((SoilLayerPropertyPanel) MainFrame.getMainFrame().getPropertyPanel())
                    .setSelectedSoilLayer(ProjectUtils.getProject().getAffectedSoilLayerForPolygon((Polygon) toolContext.getSelectedPaintable()));
         }
      } else if (toolContext.getSelectedPaintable() instanceof RealLoad) {
         MainFrame.getMainFrame().getStagingPanel().setLoadNodeSelected();
         // Any load that is not linear selects the distributed-load modification tool.
         if (toolContext.getSelectedPaintable() instanceof RealLinearLoad) {
            MainFrame.getMainFrame().getMenuPanel().setSelectedTool(LinearLoadModificationTool.class);
         } else {
            MainFrame.getMainFrame().getMenuPanel().setSelectedTool(DistributedLoadModificationTool.class);
         }
         if (MainFrame.getMainFrame().getPropertyPanel()
                 instanceof LoadPropertyPanel) {
            ((LoadPropertyPanel) MainFrame.getMainFrame().getPropertyPanel())
                    .setSelectedLoad((RealLoad) toolContext.getSelectedPaintable());
         }
      } else if (toolContext.getSelectedPaintable() instanceof RealReinforcement) {
         MainFrame.getMainFrame().getStagingPanel().setReinforcementNodeSelected();
         // Reinforcements that are not anchors, nails or strips fall through to the strut
         // modification tool.
         if (toolContext.getSelectedPaintable() instanceof RealAnchor) {
            MainFrame.getMainFrame().getMenuPanel().setSelectedTool(AnchorModificationTool.class);
         } else if (toolContext.getSelectedPaintable() instanceof RealNail) {
            MainFrame.getMainFrame().getMenuPanel().setSelectedTool(NailModificationTool.class);
         } else if (toolContext.getSelectedPaintable() instanceof RealStrip) {
            MainFrame.getMainFrame().getMenuPanel().setSelectedTool(StripModificationTool.class);
         } else {
            MainFrame.getMainFrame().getMenuPanel().setSelectedTool(StrutModificationTool.class);
         }
         if (MainFrame.getMainFrame().getPropertyPanel()
                 instanceof ReinforcementPropertyPanel) {
            ((ReinforcementPropertyPanel) MainFrame.getMainFrame().getPropertyPanel())
                    .setSelectedReinforcement((RealReinforcement) toolContext.getSelectedPaintable());
         }
      }
      // Runs on every call, including when the selection matches none of the branches above, and
      // redraws graphics only.
      MainFrame.getMainFrame().updateAll(MainFrame.UpdateType.JUST_GRAPHICS);
   }

   @Override
   public Paintable[] getSelectablePaintables(ToolContext<Paintable> toolContext) {
      // If the previous selection still contains the pointer, it alone is returned, so a click on
      // overlapping elements keeps the current one. Polygons are excluded from this shortcut, so a
      // click inside a previously selected polygon still finds points, segments, loads or
      // reinforcements at that spot.
      if (toolContext.getPreviouslySelectedPaintable() != null
              && (!(toolContext.getPreviouslySelectedPaintable() instanceof Polygon))
              && toolContext.getPreviouslySelectedPaintable().getSelectionBounds(toolContext.getPaintInfo()).contains(toolContext.getPoint().getRealPoint())) {
         return new Paintable[]{toolContext.getPreviouslySelectedPaintable()};
      }
      // First tier: reinforcements, loads and points are collected together in that order.
      List2<Paintable> paintables = new SmartList<Paintable>();
      for (SingleReinforcement singleReinforcement : ProjectUtils.getProject().getCompiledReinforcements()) {
         if (singleReinforcement.getSelectionBounds(toolContext.getPaintInfo()).contains(toolContext.getPoint().getRealPoint())) {
            paintables.add(singleReinforcement);
         }
      }
      for (SingleLoad singleLoad : ProjectUtils.getProject().getCompiledLoads()) {
         if (singleLoad.getSelectionBounds(toolContext.getPaintInfo()).contains(toolContext.getPoint().getRealPoint())) {
            paintables.add(singleLoad);
         }
      }
      for (evrilio.talren.business.Point point : ProjectUtils.getProject().getPoints()) {
         if (point.getSelectionBounds(toolContext.getPaintInfo()).contains(toolContext.getPoint().getRealPoint())) {
            paintables.add(point);
         }
      }
      // Lower tiers are searched only when the first finds nothing; for example, a click on a
      // point at a segment's end returns only the point.
      if (!paintables.isEmpty()) {
         return paintables.toArray(new Paintable[paintables.size()]);
      }
      // Second tier: segments, returned on their own when any contain the pointer.
      for (Segment segment : ProjectUtils.getProject().getSegments()) {
         if (segment.getSelectionBounds(toolContext.getPaintInfo()).contains(toolContext.getPoint().getRealPoint())) {
            paintables.add(segment);
         }
      }
      if (!paintables.isEmpty()) {
         return paintables.toArray(new Paintable[paintables.size()]);
      }
      // Last tier: polygons, reached only when no other element contains the pointer.
      for (Polygon polygon : ProjectUtils.getProject().getPolygons()) {
         if (polygon.getSelectionBounds(toolContext.getPaintInfo()).contains(toolContext.getPoint().getRealPoint())) {
            paintables.add(polygon);
         }
      }
      if (!paintables.isEmpty()) {
         return paintables.toArray(new Paintable[paintables.size()]);
      }
      // When nothing is hit the result is an empty array, never null; callers test its length.
      return new Paintable[0];
   }

   @Override
   public boolean shouldRemainSelected(Paintable paintable) {
      // Returns true for every paintable, whatever its type.
      return true;
   }

   @Override
   public boolean shouldUpdateSelectionWhenStartingDrag() {
      return false;
   }

   @Override
   public void paint(ToolContext<Paintable> toolContext) {
   }

   @Override
   public BufferedImage getCursorImage(ToolContext<Paintable> toolContext) {
      // The move image is used while dragging or while Ctrl is held; the initialization check runs
      // first so getMainFrame() is not called before the frame exists.
      if (lastDragPoint != null
              || (MainFrame.isMainFrameInitialized() && MainFrame.getMainFrame().isCtrlDown())) {
         return Image.getImage("move_cursor.png", "zoom_layered_cursor.png");
      }
      // Runs the same hit test a click would, through a context built for that lookup, so the
      // cursor previews what would be selected, including the previous-selection shortcut.
      final Paintable[] selectablePaintables = getSelectablePaintables(
              ToolContextBuilder.builder(toolContext, true).buildForGetSelectablePaintables());
      // With a single hit, the overlay image names its type; a single hit of a type not listed
      // here falls through to the plain selection cursor.
      if (selectablePaintables.length == 1) {
         if (selectablePaintables[0] instanceof evrilio.talren.business.Point) {
            return Image.getImage("select_cursor.png", "point_layered_cursor.png");
         } else if (selectablePaintables[0] instanceof Segment) {
            return Image.getImage("select_cursor.png", "segment_layered_cursor.png");
         } else if (selectablePaintables[0] instanceof Polygon) {
            return Image.getImage("select_cursor.png", "polygon_layered_cursor.png");
         } else if (selectablePaintables[0] instanceof RealNail) {
            return Image.getImage("select_cursor.png", "nail_layered_cursor.png");
         } else if (selectablePaintables[0] instanceof RealStrip) {
            return Image.getImage("select_cursor.png", "strip_layered_cursor.png");
         } else if (selectablePaintables[0] instanceof RealStrut) {
            return Image.getImage("select_cursor.png", "strut_layered_cursor.png");
         } else if (selectablePaintables[0] instanceof RealAnchor) {
            return Image.getImage("select_cursor.png", "anchor_layered_cursor.png");
         } else if (selectablePaintables[0] instanceof RealLinearLoad) {
            return Image.getImage("select_cursor.png", "linear_load_layered_cursor.png");
         } else if (selectablePaintables[0] instanceof RealDistributedLoad) {
            return Image.getImage("select_cursor.png", "distributed_load_layered_cursor.png");
         }
      } else if (selectablePaintables.length >= 2) {
         if (ToolUtils.arePaintablesAllOfClass(selectablePaintables, evrilio.talren.business.Point.class)) {
            return Image.getImage("select_cursor.png", "points_layered_cursor.png");
         } else if (ToolUtils.arePaintablesAllOfClass(selectablePaintables, Segment.class)) {
            return Image.getImage("select_cursor.png", "segments_layered_cursor.png");
         } else if (ToolUtils.arePaintablesAllOfClass(selectablePaintables, RealNail.class)) {
            return Image.getImage("select_cursor.png", "nails_layered_cursor.png");
         } else if (ToolUtils.arePaintablesAllOfClass(selectablePaintables, RealStrip.class)) {
            return Image.getImage("select_cursor.png", "strips_layered_cursor.png");
         } else if (ToolUtils.arePaintablesAllOfClass(selectablePaintables, RealStrut.class)) {
            return Image.getImage("select_cursor.png", "struts_layered_cursor.png");
         } else if (ToolUtils.arePaintablesAllOfClass(selectablePaintables, RealAnchor.class)) {
            return Image.getImage("select_cursor.png", "anchors_layered_cursor.png");
         } else if (ToolUtils.arePaintablesAllOfClass(selectablePaintables, RealLinearLoad.class)) {
            return Image.getImage("select_cursor.png", "linear_loads_layered_cursor.png");
         } else if (ToolUtils.arePaintablesAllOfClass(selectablePaintables, RealDistributedLoad.class)) {
            return Image.getImage("select_cursor.png", "distributed_loads_layered_cursor.png");
         } else {
            return Image.getImage("select_cursor.png", "multi_types_layered_cursor.png");
         }
      }
      // Reached when nothing is under the pointer or when a single hit has an unlisted type.
      return Image.getImage("select_cursor.png");
   }

   @Override
   public ImageIcon getIcon() {
      return Image.getIcon("select_icon.png");
   }

   @Override
   public String getTooltip() {
      return Resource.getLabel("outil_selection_tip");
   }

   /**
    * Equality depends only on type: any two instances of this tool compare equal.
    */
   @Override
   public boolean equals(Tool<?> anotherTool) {
      return anotherTool instanceof CompleteSelectionTool;
   }

   /**
    * Nothing to set up when the tool is activated; the only state is lastDragPoint.
    */
   @Override
   public void load() {
   }

   /**
    * Nothing is released on deactivation, and lastDragPoint is not reset here.
    */
   @Override
   public void unload() {
   }

   @Override
   public String getHelpString() {
      // Returns the localized help text for this tool from the resource labels.
      return Resource.getLabel("aide_outil_complet_selection");
   }
}
