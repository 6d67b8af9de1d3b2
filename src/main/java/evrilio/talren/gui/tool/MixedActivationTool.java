/*
 * Lets the user switch, for the project's current stage, whether a reinforcement, load or polygon
 * under the mouse is active. Each switch is wrapped in an undoable edit, added to the main frame's
 * undo manager and followed by a full refresh. getSelectablePaintables finds the candidates under
 * the point in priority order: the previous selection first, then reinforcements, then loads, then
 * polygons. The cursor image is derived from that same result. Dragging pans and the wheel zooms
 * the graphical panel, and lastDragPoint is shared by drag, drop and cursor code, so the cursor
 * shows a move icon while a pan is in progress.
 */
package evrilio.talren.gui.tool;

import java.awt.Dimension;
import java.awt.Point;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.image.BufferedImage;

import javax.swing.ImageIcon;
import javax.swing.JMenu;
import javax.swing.JMenuItem;
import javax.swing.JPopupMenu;

import evrilio.common.List2;
import evrilio.common.Resource;
import evrilio.common.SmartList;
import evrilio.common.event.ActionListenerWithArguments;
import evrilio.talren.business.Activable;
import evrilio.talren.business.Paintable;
import evrilio.talren.business.Polygon;
import evrilio.talren.business.ProjectUtils;
import evrilio.talren.business.SoilLayer;
import evrilio.talren.business.soilaction.RealAnchor;
import evrilio.talren.business.soilaction.RealDistributedLoad;
import evrilio.talren.business.soilaction.RealLinearLoad;
import evrilio.talren.business.soilaction.RealNail;
import evrilio.talren.business.soilaction.RealStrip;
import evrilio.talren.business.soilaction.RealStrut;
import evrilio.talren.business.soilaction.SingleLoad;
import evrilio.talren.business.soilaction.SingleReinforcement;
import evrilio.talren.gui.MainFrame;
import evrilio.talren.gui.image.Image;
import evrilio.talren.gui.tree.TalrenNode;
import evrilio.talren.gui.undo.LoadActivationEdit;
import evrilio.talren.gui.undo.PolygonActivationEdit;
import evrilio.talren.gui.undo.ReinforcementActivationEdit;
import evrilio.talren.gui.wizard.AdvancedParametersWizard;

/**
 * Tool used to activate or deactivate paintables (reinforcements, loads and polygons) at current stage.  
 * 
 */
public class MixedActivationTool implements Tool<Activable> {

	/** Last component point of the current drag, null when not dragging. */
	private Point lastDragPoint = null;	
	
	
	@Override
	public void processMouseClicked(ToolContext<Activable> toolContext) {
		// Clicking empty space does nothing, so no edit is recorded and no refresh happens.
		if (toolContext.getSelectedPaintable() == null) {
			return;
		}
		
		// The final else treats any selection that is neither a SingleReinforcement nor a
		// SingleLoad as a Polygon, which matches the three kinds the search loops in
		// getSelectablePaintables collect.
		if (toolContext.getSelectedPaintable() instanceof SingleReinforcement) {
			// doo() applies the toggle before the edit reaches the undo manager, so the manager
			// records an already performed change tied to the stage that was current at click
			// time.
			MainFrame.getMainFrame().getUndoManager().addEdit(
				new ReinforcementActivationEdit((SingleReinforcement) toolContext.getSelectedPaintable(), ProjectUtils.getProject().getCurrentStage()).doo());
		} else if (toolContext.getSelectedPaintable() instanceof SingleLoad) {
			MainFrame.getMainFrame().getUndoManager().addEdit(
				new LoadActivationEdit((SingleLoad) toolContext.getSelectedPaintable(), ProjectUtils.getProject().getCurrentStage()).doo());
		} else {
			MainFrame.getMainFrame().getUndoManager().addEdit(
				new PolygonActivationEdit((Polygon) toolContext.getSelectedPaintable(), ProjectUtils.getProject().getCurrentStage()).doo());
		}
		// The refresh comes after the edit so every view redraws with the new activation state.
		MainFrame.getMainFrame().updateAll();
	}
	
	
	@Override
	public void processMouseDoubleClicked(ToolContext<Activable> toolContext) {}
	
	
	@Override
	public void processMouseRightClicked(ToolContext<Activable> toolContext) {
		// A fresh menu is built on each right click, so its labels always reflect the state at
		// that moment.
		JPopupMenu popupMenu = new JPopupMenu();
		
		if (toolContext.getSelectedPaintable() == null) { // nothing selected
			// With nothing under the mouse, the menu offers only project-level actions under a
			// title quoting the calculation title.
			popupMenu.add(new TalrenNode.ContextualTitleLabel(Resource.getLabel("projet") + " \"" + ProjectUtils.getProject().getCalculationTitle() + "\""));
			popupMenu.addSeparator();
			popupMenu.add(new TalrenNode.ContextualMenuItem(Resource.getLabel("modifier_parametres_grille") + "...", Image.getIcon("modify_grid_icon.png"), new ActionListener() {
				public void actionPerformed(ActionEvent e) {
					new AdvancedParametersWizard();
				}}));
			popupMenu.add(new TalrenNode.ContextualMenuItem(Resource.getLabel("reinitialiser_zoom"), Image.getIcon("zoom_init_icon.png"), new ActionListener() {
				public void actionPerformed(ActionEvent e) {
					MainFrame.getMainFrame().getMenuPanel().zoomInitAction();
				}}));
			
		} else { // paintable (reinforcement, load or polygon) selected
			if (toolContext.getSelectedPaintable() instanceof SingleReinforcement) {
				popupMenu.add(new TalrenNode.ContextualTitleLabel(Resource.getLabel("renforcement") + " " + toolContext.getSelectedPaintable().getName()));
				popupMenu.addSeparator();
				// Label and icon both read the enabled state when the menu is built. An enabled
				// reinforcement gets "desactiver" with the deactivation icon, and a disabled one
				// gets "activer" with the activation icon.
				JMenuItem activationMenuItem = new JMenuItem(Resource.getLabel(
						ProjectUtils.getProject().getCurrentStage().isReinforcementEnabled(
								((SingleReinforcement) toolContext.getSelectedPaintable()).getSignature()) ? "desactiver" : "activer"),
						Image.getIcon(ProjectUtils.getProject().getCurrentStage().isReinforcementEnabled(
								((SingleReinforcement) toolContext.getSelectedPaintable()).getSignature()) ? "reinforcement_deactivation_icon.png" : "reinforcement_activation_icon.png"));
				
				// The selected paintable is captured as an argument when the menu is built, so the
				// action toggles that object even if the selection changes before the item is
				// chosen. The stage, by contrast, is read when the action runs.
				activationMenuItem.addActionListener(new ActionListenerWithArguments(toolContext.getSelectedPaintable()) {
					public void actionPerformed(ActionEvent e) {
						MainFrame.getMainFrame().getUndoManager().addEdit(
							new ReinforcementActivationEdit((SingleReinforcement) getArgument(0), ProjectUtils.getProject().getCurrentStage()).doo());
						MainFrame.getMainFrame().updateAll();
					}});
				
				popupMenu.add(activationMenuItem);
				
			} else if (toolContext.getSelectedPaintable() instanceof SingleLoad) {
				popupMenu.add(new TalrenNode.ContextualTitleLabel(Resource.getLabel("surcharge") + " " + toolContext.getSelectedPaintable().getName()));
				popupMenu.addSeparator();
				// Same pattern as the reinforcement branch, but checked through the stage's load
				// state via the load's signature.
				JMenuItem activationMenuItem = new JMenuItem(Resource.getLabel(
						ProjectUtils.getProject().getCurrentStage().isLoadEnabled(
								((SingleLoad) toolContext.getSelectedPaintable()).getSignature()) ? "desactiver" : "activer"),
						Image.getIcon(ProjectUtils.getProject().getCurrentStage().isLoadEnabled(
								((SingleLoad) toolContext.getSelectedPaintable()).getSignature()) ? "load_deactivation_icon.png" : "load_activation_icon.png"));
				
				activationMenuItem.addActionListener(new ActionListenerWithArguments(toolContext.getSelectedPaintable()) {
					public void actionPerformed(ActionEvent e) {
						MainFrame.getMainFrame().getUndoManager().addEdit(
							new LoadActivationEdit((SingleLoad) getArgument(0), ProjectUtils.getProject().getCurrentStage()).doo());
						MainFrame.getMainFrame().updateAll();
					}});
				
				popupMenu.add(activationMenuItem);
				
			} else { // polygon selected
				popupMenu.add(new TalrenNode.ContextualTitleLabel(Resource.getLabel("polygone") + " " + toolContext.getSelectedPaintable().getName()));
				popupMenu.addSeparator();
				// Polygons are checked by the polygon object itself rather than by a signature.
				JMenuItem activationMenuItem = new JMenuItem(Resource.getLabel(
						ProjectUtils.getProject().getCurrentStage().isPolygonEnabled((Polygon) toolContext.getSelectedPaintable()) ? "desactiver" : "activer"),
						Image.getIcon(ProjectUtils.getProject().getCurrentStage().isPolygonEnabled((Polygon) toolContext.getSelectedPaintable()) ? "polygon_deactivation_icon.png" : "polygon_activation_icon.png"));
				
				activationMenuItem.addActionListener(new ActionListenerWithArguments(toolContext.getSelectedPaintable()) {
					public void actionPerformed(ActionEvent e) {
						MainFrame.getMainFrame().getUndoManager().addEdit(
							new PolygonActivationEdit((Polygon) getArgument(0), ProjectUtils.getProject().getCurrentStage()).doo());
						MainFrame.getMainFrame().updateAll();
					}});
				
				popupMenu.add(activationMenuItem);
				
				// soil layer affectation menu
				JMenu affectationMenu = new JMenu(Resource.getLabel("affecter_couche_sol2"));
				affectationMenu.setIcon(Image.getIcon("soil_layer_affectation_icon.png"));
				// The substratum entry comes first, followed by one entry per soil layer in the
				// order the project returns them.
				affectationMenu.add(new StageSoilLayerAffectationTool.SubstratumItem((Polygon) toolContext.getSelectedPaintable()));
				affectationMenu.addSeparator();
				for (SoilLayer soilLayer : ProjectUtils.getProject().getSoilLayers()) {
					affectationMenu.add(new StageSoilLayerAffectationTool.SoilLayerItem(soilLayer, (Polygon) toolContext.getSelectedPaintable()));
				}
				popupMenu.add(affectationMenu);
			}
			// zoom on paintable
			popupMenu.add(new TalrenNode.ContextualMenuItem(Resource.getLabel("zoomer_sur"), Image.getIcon("zoom_to_selected_paintable_icon.png"), new ActionListener() {
				public void actionPerformed(ActionEvent e) {
					// Unlike the activation items, this acts on whatever the selection is when the
					// item is chosen, through the menu panel.
					MainFrame.getMainFrame().getMenuPanel().zoomToSelectedPaintableAction();
				}}));
		}
		
		// The menu opens at the click position in the paint panel's component coordinates.
		popupMenu.show(MainFrame.getMainFrame().getGraphicalPanel().getPaintPanelAsJComponent(),
			toolContext.getPoint().getComponentPoint().x, toolContext.getPoint().getComponentPoint().y);
	}
	
	
	@Override
	public void processMouseDragged(ToolContext<Activable> toolContext) {
		// The first drag event of a gesture seeds from the press point, so the first pan step
		// covers the distance from where the button went down.
		if (lastDragPoint == null) {
			lastDragPoint = toolContext.getInitialPoint().getComponentPoint();
		}
		// The pixel delta is divided by the zoom factor to turn it into a model-space translation.
		// For example, moving 20 px right at zoom factor 2 translates by 10.
		MainFrame.getMainFrame().getGraphicalPanel().translate(
			(-lastDragPoint.getX() + toolContext.getCurrentPoint().getComponentPoint().getX()) / toolContext.getPaintInfo().getZoomFactor(),
			(-lastDragPoint.getY() + toolContext.getCurrentPoint().getComponentPoint().getY()) / toolContext.getPaintInfo().getZoomFactor());
		// Storing the current point means the next event pans only by the incremental delta, not
		// by the total since the press.
		lastDragPoint = toolContext.getCurrentPoint().getComponentPoint();
	}
	
	
	@Override
	public void processMouseDropped(ToolContext<Activable> toolContext) {
		// Clearing the point ends the pan, so the next drag reseeds from its own press point and
		// the cursor stops showing the move image.
		lastDragPoint = null;
	}

	
	@Override
	public void processMouseWheelMoved(ToolContext<Activable> toolContext) {
		// A negative rotation zooms in around the mouse by 1.1 per notch, so a rotation of -2
		// scales by 1.21. Any other rotation zooms out around the panel centre by 1/1.1^n, so 1
		// scales by about 0.909, and 0 scales by 1.0, leaving the view unchanged.
		if (toolContext.getWheelRotation() < 0) {
			MainFrame.getMainFrame().getGraphicalPanel().scale(Math.pow(1.1, -toolContext.getWheelRotation()), toolContext.getPoint().getComponentPoint());
		} else {
			Dimension panelDimension = toolContext.getPaintInfo().getPaintZoneDimensions();
			MainFrame.getMainFrame().getGraphicalPanel().scale(1.0 / Math.pow(1.1, toolContext.getWheelRotation()), new Point(panelDimension.width / 2, panelDimension.height / 2));
		}
	}

	
	@Override
	public boolean processKeyEvent(ToolContext<Activable> toolContext) {
		// Key events are never consumed by this tool.
		return false;
	}	
	
	
	@Override
	public void processSelection(ToolContext<Activable> toolContext) {}
	
	
	@Override
	public Activable[] getSelectablePaintables(ToolContext<Activable> toolContext) {
		
		// test direct selection
		if (toolContext.getPreviouslySelectedPaintable() != null &&
			toolContext.getPreviouslySelectedPaintable().getSelectionBounds(toolContext.getPaintInfo()).contains(toolContext.getPoint().getRealPoint())) {
				return new Activable[] {(Activable) toolContext.getPreviouslySelectedPaintable()};
		}
		
		// One list serves all three searches. Each search returns early when it finds something,
		// so the list is still empty when the next search starts.
		List2<Activable> paintables = new SmartList<Activable>();
		
		// reinforcements
		for (SingleReinforcement singleReinforcement : ProjectUtils.getProject().getCompiledReinforcements()) {
			if (singleReinforcement.getSelectionBounds(toolContext.getPaintInfo()).contains(toolContext.getPoint().getRealPoint())) {
				paintables.add(singleReinforcement);
			}
		}
		if (!paintables.isEmpty()) { // if reinforcements were found, don't test loads and polygons
			return paintables.toArray(new Activable[paintables.size()]);
		}
		
		// loads
		for (SingleLoad singleLoad : ProjectUtils.getProject().getCompiledLoads()) {
			if (singleLoad.getSelectionBounds(toolContext.getPaintInfo()).contains(toolContext.getPoint().getRealPoint())) {
				paintables.add(singleLoad);
			}
		}
		if (!paintables.isEmpty()) { // if loads were found, don't test polygons
			return paintables.toArray(new Activable[paintables.size()]);
		}
		
		// polygons
		for (Polygon polygon : ProjectUtils.getProject().getPolygons()) {
			if (polygon.getSelectionBounds(toolContext.getPaintInfo()).contains(toolContext.getPoint().getRealPoint())) {
				paintables.add(polygon);
			}
		}
		// All polygons containing the point are returned, not just the first.
		if (!paintables.isEmpty()) {
			return paintables.toArray(new Activable[paintables.size()]);
		}
		
		// nothing was found under mouse
		return new Activable[0];
	}
	
	
	@Override
	public boolean shouldRemainSelected(Paintable paintable) {
		// Only Activable paintables stay selected when this tool is in use.
		return paintable instanceof Activable;
	}
	
	
	@Override
	public boolean shouldUpdateSelectionWhenStartingDrag() {
		// Starting a drag pans the view without changing the current selection.
		return false;
	}
	
	
	@Override
	public void paint(ToolContext<Activable> toolContext) {}


	@Override
	public BufferedImage getCursorImage(ToolContext<Activable> toolContext) {
		// The move cursor shows during a pan or while Ctrl is held. isMainFrameInitialized is
		// checked first so getMainFrame is not called before the frame exists.
		if (lastDragPoint != null || (MainFrame.isMainFrameInitialized() && MainFrame.getMainFrame().isCtrlDown())) {
			return Image.getImage("move_cursor.png", "zoom_layered_cursor.png");
		} else {
			// The hit test is rerun here through a context built for getSelectablePaintables, so
			// the cursor previews exactly what a click would target.
			Paintable[] selectablePaintables = getSelectablePaintables(ToolContextBuilder.builder(toolContext, true).buildForGetSelectablePaintables());
			// Without a current stage there is no activation state to show, so the plain select
			// cursor is used.
			if (ProjectUtils.getProject().getCurrentStage() == null) {
				return Image.getImage("select_cursor.png");
			} else {
				// A single hit layers the select cursor, an activation or deactivation overlay
				// chosen from the current stage state, and an icon for the concrete kind. A single
				// hit of any class not listed falls through to the plain cursor at the end.
				if (selectablePaintables.length == 1) {
					if (selectablePaintables[0] instanceof RealAnchor) {
						if (ProjectUtils.getProject().getCurrentStage().isReinforcementEnabled(((RealAnchor) selectablePaintables[0]).getSignature())) {
							return Image.getImage("select_cursor.png", "deactivation_layered_cursor.png", "anchor_layered_cursor.png");
						} else {
							return Image.getImage("select_cursor.png", "activation_layered_cursor.png", "anchor_layered_cursor.png");
						}
					} else if (selectablePaintables[0] instanceof RealNail) {
						if (ProjectUtils.getProject().getCurrentStage().isReinforcementEnabled(((RealNail) selectablePaintables[0]).getSignature())) {
							return Image.getImage("select_cursor.png", "deactivation_layered_cursor.png", "nail_layered_cursor.png");
						} else {
							return Image.getImage("select_cursor.png", "activation_layered_cursor.png", "nail_layered_cursor.png");
						}
					} else if (selectablePaintables[0] instanceof RealStrip) {
						if (ProjectUtils.getProject().getCurrentStage().isReinforcementEnabled(((RealStrip) selectablePaintables[0]).getSignature())) {
							return Image.getImage("select_cursor.png", "deactivation_layered_cursor.png", "strip_layered_cursor.png");
						} else {
							return Image.getImage("select_cursor.png", "activation_layered_cursor.png", "strip_layered_cursor.png");
						}
					} else if (selectablePaintables[0] instanceof RealStrut) {
						if (ProjectUtils.getProject().getCurrentStage().isReinforcementEnabled(((RealStrut) selectablePaintables[0]).getSignature())) {
							return Image.getImage("select_cursor.png", "deactivation_layered_cursor.png", "strut_layered_cursor.png");
						} else {
							return Image.getImage("select_cursor.png", "activation_layered_cursor.png", "strut_layered_cursor.png");
						}
					} else if (selectablePaintables[0] instanceof RealLinearLoad) {
						if (ProjectUtils.getProject().getCurrentStage().isLoadEnabled(((RealLinearLoad) selectablePaintables[0]).getSignature())) {
							return Image.getImage("select_cursor.png", "deactivation_layered_cursor.png", "linear_load_layered_cursor.png");
						} else {
							return Image.getImage("select_cursor.png", "activation_layered_cursor.png", "linear_load_layered_cursor.png");
						}
					} else if (selectablePaintables[0] instanceof RealDistributedLoad) {
						if (ProjectUtils.getProject().getCurrentStage().isLoadEnabled(((RealDistributedLoad) selectablePaintables[0]).getSignature())) {
							return Image.getImage("select_cursor.png", "deactivation_layered_cursor.png", "distributed_load_layered_cursor.png");
						} else {
							return Image.getImage("select_cursor.png", "activation_layered_cursor.png", "distributed_load_layered_cursor.png");
						}
					} else if (selectablePaintables[0] instanceof Polygon) {
						if (ProjectUtils.getProject().getCurrentStage().isPolygonEnabled((Polygon) selectablePaintables[0])) {
							return Image.getImage("select_cursor.png", "deactivation_layered_cursor.png", "polygon_layered_cursor.png");
						} else {
							return Image.getImage("select_cursor.png", "activation_layered_cursor.png", "polygon_layered_cursor.png");
						}
					}
					
				} else if (selectablePaintables.length > 1) {
					
					// Several hits get a plural kind icon only when they all share one of the
					// listed classes. Several polygons, or any mix, get the multi-type overlay.
					if (ToolUtils.arePaintablesAllOfClass(selectablePaintables, RealAnchor.class)) {
						return Image.getImage("select_cursor.png", "anchors_layered_cursor.png");
					} else if (ToolUtils.arePaintablesAllOfClass(selectablePaintables, RealNail.class)) {
						return Image.getImage("select_cursor.png", "nails_layered_cursor.png");
					} else if (ToolUtils.arePaintablesAllOfClass(selectablePaintables, RealStrip.class)) {
						return Image.getImage("select_cursor.png", "strips_layered_cursor.png");
					} else if (ToolUtils.arePaintablesAllOfClass(selectablePaintables, RealStrut.class)) {
						return Image.getImage("select_cursor.png", "struts_layered_cursor.png");
					} else if (ToolUtils.arePaintablesAllOfClass(selectablePaintables, RealLinearLoad.class)) {
						return Image.getImage("select_cursor.png", "linear_loads_layered_cursor.png");
					} else if (ToolUtils.arePaintablesAllOfClass(selectablePaintables, RealDistributedLoad.class)) {
						return Image.getImage("select_cursor.png", "distributed_loads_layered_cursor.png");
					} else {
						return Image.getImage("select_cursor.png", "multi_types_layered_cursor.png");
					}
				}
				// Reached when nothing is under the mouse, or when a single hit matches none of
				// the listed classes.
				return Image.getImage("select_cursor.png");
			}
		}
	}
	

	@Override
	public ImageIcon getIcon() {
		return Image.getIcon("activation_icon.png");
	}


	@Override
	public String getTooltip() {
		return Resource.getLabel("outil_activation");
	}

	
	@Override
	public boolean equals(Tool<?> anotherTool) {
		// Equality depends only on the class, so any two instances of this tool compare equal.
		return anotherTool instanceof MixedActivationTool;
	}
	
	
	/**
	 * Activating the tool needs no setup.
	 */
	@Override
	public void load() {}

	
	/**
	 * lastDragPoint is not reset on unload, so a pan interrupted by a tool switch keeps its stored
	 * point.
	 */
	@Override
	public void unload() {}
	

	@Override
	public String getHelpString() {
		// No help text is provided for this tool.
		return "";
	}
}
