/*
 * Builds popup menus that assign a soil layer or the substratum to a polygon within the project's
 * current stage, and that toggle whether the polygon is active in that stage. A left click lists
 * the assignment choices directly. A right click gives a project menu when nothing is selected,
 * and otherwise a polygon menu with an assignment submenu, an activate/deactivate entry and a zoom
 * entry. The radio items compare against the current stage, and each unselected item runs an
 * undoable edit, registers it and refreshes the frame. Here load() does nothing, so no clicks are
 * suppressed after the tool is loaded.
 */
package evrilio.talren.gui.tool;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JMenu;
import javax.swing.JMenuItem;
import javax.swing.JPopupMenu;
import javax.swing.JRadioButtonMenuItem;

import evrilio.common.event.ActionListenerWithArguments;
import evrilio.talren.business.Polygon;
import evrilio.talren.business.ProjectUtils;
import evrilio.talren.business.SoilLayer;
import evrilio.talren.gui.MainFrame;
import evrilio.talren.gui.tree.TalrenNode;
import evrilio.talren.gui.undo.PolygonActivationEdit;
import evrilio.talren.gui.undo.StageSoilLayerAffectationEdit;
import evrilio.talren.gui.wizard.AdvancedParametersWizard;

/**
 * Tool for affecting a soil layer at a stage to the paintable.
 */
public class StageSoilLayerAffectationTool extends AbstractSoilLayerAffectationTool {

	/*
	 * Methods.
	 */

	/**
	 * {@inheritdoc}
	 */
	public void processMouseClicked(ToolContext<Polygon> toolContext) {
		// A click that hits no polygon opens nothing.
		if (toolContext.getSelectedPaintable() == null) {
			return;
		}
		JPopupMenu popupMenu = new JPopupMenu();
		// The substratum item comes first, followed by a separator and one item per project soil
		// layer.
		popupMenu.add(new SubstratumItem(toolContext.getSelectedPaintable()));
		popupMenu.addSeparator();
		for (SoilLayer soilLayer : ProjectUtils.getProject().getSoilLayers()) {
			popupMenu.add(new SoilLayerItem(soilLayer, toolContext.getSelectedPaintable()));
		}
		popupMenu.show(MainFrame.getMainFrame().getGraphicalPanel().getPaintPanelAsJComponent(), toolContext.getPoint().getComponentPoint().x, toolContext.getPoint().getComponentPoint().y);
	}

	/**
	 * {@inheritdoc}
	 */
	public void processMouseRightClicked(ToolContext<Polygon> toolContext) {
		JPopupMenu popupMenu = new JPopupMenu();
		if (toolContext.getSelectedPaintable() == null) {
			popupMenu.add(new TalrenNode.ContextualTitleLabel(evrilio.common.Resource.getLabel("projet") + " \"" + evrilio.talren.business.ProjectUtils.getProject().getCalculationTitle() + "\""));
			popupMenu.addSeparator();
			popupMenu.add(new TalrenNode.ContextualMenuItem(evrilio.common.Resource.getLabel("modifier_parametres_grille") + "...", evrilio.talren.gui.image.Image.getIcon("modify_grid_icon.png"), new ActionListener() {
				/**
				 * {@inheritdoc}
				 */
				public void actionPerformed(ActionEvent e) {
					new AdvancedParametersWizard();
				}
			}));
			popupMenu.add(new TalrenNode.ContextualMenuItem(evrilio.common.Resource.getLabel("reinitialiser_zoom"), evrilio.talren.gui.image.Image.getIcon("zoom_init_icon.png"), new ActionListener() {
				/**
				 * {@inheritdoc}
				 */
				public void actionPerformed(ActionEvent e) {
					evrilio.talren.gui.MainFrame.getMainFrame().getMenuPanel().zoomInitAction();
				}
			}));
		}
		else {
			popupMenu.add(new TalrenNode.ContextualTitleLabel(evrilio.common.Resource.getLabel("polygone") + " " + toolContext.getSelectedPaintable().getName()));
			popupMenu.addSeparator();
			JMenu affectationMenu = new JMenu(evrilio.common.Resource.getLabel("affecter_couche_sol2"));
			affectationMenu.setIcon(evrilio.talren.gui.image.Image.getIcon("soil_layer_affectation_icon.png"));
			affectationMenu.add(new SubstratumItem(toolContext.getSelectedPaintable()));
			affectationMenu.addSeparator();
			for (evrilio.talren.business.SoilLayer soilLayer : evrilio.talren.business.ProjectUtils.getProject().getSoilLayers()) {
				affectationMenu.add(new SoilLayerItem(soilLayer, toolContext.getSelectedPaintable()));
			}
			popupMenu.add(affectationMenu);
			// The label and the icon are both chosen from the current stage's isPolygonEnabled. An
			// enabled polygon offers deactivation and a disabled one offers activation.
			JMenuItem activationMenuItem = new JMenuItem(evrilio.common.Resource.getLabel(evrilio.talren.business.ProjectUtils.getProject().getCurrentStage().isPolygonEnabled(toolContext.getSelectedPaintable()) ? "desactiver" : "activer"), evrilio.talren.gui.image.Image.getIcon(evrilio.talren.business.ProjectUtils.getProject().getCurrentStage().isPolygonEnabled(toolContext.getSelectedPaintable()) ? "polygon_deactivation_icon.png" : "polygon_activation_icon.png"));
			// The selected polygon is stored as the listener's first argument and read back with
			// getArgument(0), which needs the cast to Polygon.
			activationMenuItem.addActionListener(new ActionListenerWithArguments(toolContext.getSelectedPaintable()) {
				/**
				 * {@inheritdoc}
				 */
				public void actionPerformed(ActionEvent e) {
					// The current stage is read when the item is clicked, not when the menu was
					// built.
					evrilio.talren.gui.MainFrame.getMainFrame().getUndoManager().addEdit(new PolygonActivationEdit((Polygon)getArgument(0), evrilio.talren.business.ProjectUtils.getProject().getCurrentStage()).doo());
					evrilio.talren.gui.MainFrame.getMainFrame().updateAll();
				}
			});
			popupMenu.add(activationMenuItem);
			popupMenu.add(new TalrenNode.ContextualMenuItem(evrilio.common.Resource.getLabel("zoomer_sur"), evrilio.talren.gui.image.Image.getIcon("zoom_to_selected_paintable_icon.png"), new ActionListener() {
				/**
				 * {@inheritdoc}
				 */
				public void actionPerformed(ActionEvent e) {
					evrilio.talren.gui.MainFrame.getMainFrame().getMenuPanel().zoomToSelectedPaintableAction();
				}
			}));
		}
		// The menu opens at the click point in paint panel coordinates, whichever branch built it.
		popupMenu.show(MainFrame.getMainFrame().getGraphicalPanel().getPaintPanelAsJComponent(), toolContext.getPoint().getComponentPoint().x, toolContext.getPoint().getComponentPoint().y);
	}

	/**
	 * {@inheritdoc}
	 */
	public boolean equals(Tool<?> anotherTool) {
		// Any instance of this class counts as equal to any other.
		return anotherTool instanceof StageSoilLayerAffectationTool;
	}

	/**
	 * {@inheritdoc}
	 */
	public void load() {
	}

	/**
	 * {@inheritdoc}
	 */
	public String getHelpString() {
		// The help text is always empty.
		return "";
	}

	/*
	 * Inner classes.
	 */

	/**
	 * Menu item for soil layer affectation to polygon.
	 */
	static class SoilLayerItem
	extends JRadioButtonMenuItem {

		/*
		 * Attributes.
		 */

		/**
		 * The soil layer.
		 */
		private final SoilLayer soilLayer;

		/**
		 * The polygon.
		 */
		private final Polygon polygon;

		/*
		 * Constructors.
		 */

		/**
		 * Constructor.
		 * 
		 * @param polygon a polygon
		 * @param soilLayer a soil layer
		 */
		SoilLayerItem(SoilLayer soilLayer, Polygon polygon) {
			// Initially selected only when the current stage assigns exactly this layer object
			// (==) to the polygon.
			super(soilLayer.getName(), createIcon(soilLayer), ProjectUtils.getProject().getCurrentStage().getAffectedSoilLayerForPolygon(polygon) == soilLayer);
			this.soilLayer = soilLayer;
			this.polygon = polygon;
			// An item that is already selected gets no listener, so picking it again does nothing
			// and records no undo edit.
			if (!isSelected()) {
				addActionListener(new ActionListener() {
					/**
					 * {@inheritdoc}
					 */
					public void actionPerformed(ActionEvent e) {
						// The current stage is looked up again when the item fires, so the edit
						// goes to whichever stage is current at that moment.
						MainFrame.getMainFrame().getUndoManager().addEdit(new StageSoilLayerAffectationEdit(polygon, ProjectUtils.getProject().getCurrentStage(), soilLayer).doo());
						MainFrame.getMainFrame().updateAll();
					}
				});
			}
		}

	}

	/**
	 * Menu item for null soil layer affectation to polygon.
	 */
	static class SubstratumItem
	extends JRadioButtonMenuItem {

		/*
		 * Attributes.
		 */

		/**
		 * The polygon.
		 */
		private final Polygon polygon;

		/*
		 * Constructors.
		 */

		/**
		 * Constructor.
		 * 
		 * @param polygon a polygon
		 */
		SubstratumItem(Polygon polygon) {
			// Selected when the current stage has no layer for the polygon.
			super(evrilio.common.Resource.getLabel("substratum"), ProjectUtils.getProject().getCurrentStage().getAffectedSoilLayerForPolygon(polygon) == null);
			this.polygon = polygon;
			if (!isSelected()) {
				addActionListener(new ActionListener() {
					/**
					 * {@inheritdoc}
					 */
					public void actionPerformed(ActionEvent e) {
						// A null layer assigns the substratum in the current stage, and the edit
						// is registered only after doo() has applied it.
						MainFrame.getMainFrame().getUndoManager().addEdit(new StageSoilLayerAffectationEdit(polygon, ProjectUtils.getProject().getCurrentStage(), null).doo());
						MainFrame.getMainFrame().updateAll();
					}
				});
			}
		}

	}

}
