/*
 * Turns clicks on a polygon in the paint panel into popup menus that assign it a soil layer, or
 * the substratum (a null layer), either project-wide or for a chosen stage. A left click shows a
 * flat list of choices, while a right click shows a contextual menu: with a polygon selected it
 * has an assignment submenu, per-stage submenus and a zoom entry, and with nothing selected it has
 * grid and zoom entries. Each radio item starts selected when it matches the current assignment,
 * and only unselected items get a listener, which runs an undoable edit, registers it with the
 * undo manager and refreshes the whole frame. load() stamps a time that processMouseClicked uses
 * to drop clicks that come too soon after it.
 */
package evrilio.talren.gui.tool;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JMenu;
import javax.swing.JPopupMenu;
import javax.swing.JRadioButtonMenuItem;

import evrilio.talren.business.Polygon;
import evrilio.talren.business.ProjectUtils;
import evrilio.talren.business.SoilLayer;
import evrilio.talren.business.Stage;
import evrilio.talren.gui.MainFrame;
import evrilio.talren.gui.propertypanel.SoilLayerPropertyPanel;
import evrilio.talren.gui.tree.TalrenNode;
import evrilio.talren.gui.undo.SoilLayerAffectationEdit;
import evrilio.talren.gui.undo.StageSoilLayerAffectationEdit;
import evrilio.talren.gui.wizard.AdvancedParametersWizard;

/**
 * Tool for affecting a soil layer to the paintable.
 */
public class SoilLayerAffectationTool extends AbstractSoilLayerAffectationTool {

	/*
	 * Attributes.
	 */

	/**
	 * Time of the last load; clicks coming right after it are ignored.
	 */
	private long lastLoadTime = System.currentTimeMillis();

	/*
	 * Methods.
	 */

	/**
	 * {@inheritdoc}
	 */
	public void processMouseClicked(ToolContext<Polygon> toolContext) {
		// Clicks within 400 ms of the last load() are ignored. For example, with a load at t=1000,
		// a click at 1300 gives 300 < 400 and returns, while a click at 1400 gives 400 and goes
		// on.
		long nowTime = System.currentTimeMillis();
		if (nowTime - lastLoadTime < 400) {
			return;
		}
		// With no polygon under the tool there is nothing to assign, so no menu opens.
		if (toolContext.getSelectedPaintable() == null) {
			return;
		}
		// The property panel is switched to the layer currently assigned project-wide to the
		// polygon before the menu appears.
		MainFrame.getMainFrame().setPropertyPanel(new SoilLayerPropertyPanel(ProjectUtils.getProject().getAffectedSoilLayerForPolygon(toolContext.getSelectedPaintable())));
		JPopupMenu popupMenu = new JPopupMenu();
		// Substratum comes first, then a separator, then one item per project soil layer in the
		// order getSoilLayers returns them.
		popupMenu.add(new SubstratumItem(toolContext.getSelectedPaintable()));
		popupMenu.addSeparator();
		for (SoilLayer soilLayer : ProjectUtils.getProject().getSoilLayers()) {
			popupMenu.add(new SoilLayerItem(soilLayer, toolContext.getSelectedPaintable()));
		}
		// The menu opens at the click point, in the paint panel's component coordinates.
		popupMenu.show(MainFrame.getMainFrame().getGraphicalPanel().getPaintPanelAsJComponent(), toolContext.getPoint().getComponentPoint().x, toolContext.getPoint().getComponentPoint().y);
	}

	/**
	 * {@inheritdoc}
	 */
	public void processMouseRightClicked(ToolContext<Polygon> toolContext) {
		JPopupMenu popupMenu = new JPopupMenu();
		if (toolContext.getSelectedPaintable() == null) {
			// Without a selection the menu is about the project itself: a title followed by the
			// grid-parameters and zoom-reset entries.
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
			// As with a left click, the property panel follows the polygon's current project-wide
			// layer.
			evrilio.talren.gui.MainFrame.getMainFrame().setPropertyPanel(new evrilio.talren.gui.propertypanel.SoilLayerPropertyPanel(evrilio.talren.business.ProjectUtils.getProject().getAffectedSoilLayerForPolygon(toolContext.getSelectedPaintable())));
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
			// The stage submenu is built only when the project has at least one stage.
			if (evrilio.talren.business.ProjectUtils.getProject().getStageCount() > 0) {
				JMenu stageAffectationMenu = new JMenu(evrilio.common.Resource.getLabel("affecter_couche_sol_dans_phases"));
				stageAffectationMenu.setIcon(evrilio.talren.gui.image.Image.getIcon("stage1_icon.png", "soil_layer_affectation_icon.png"));
				for (evrilio.talren.business.Stage stage : evrilio.talren.business.ProjectUtils.getProject().getStages()) {
					JMenu stageMenu = new JMenu(evrilio.common.Resource.getLabel("phase") + " \"" + stage.getName() + "\"");
					// Each stage gets its own substratum item and layer items, checked against
					// that stage's assignment rather than the project's.
					stageMenu.add(new StageSubstratumItem(stage, toolContext.getSelectedPaintable()));
					stageMenu.addSeparator();
					for (evrilio.talren.business.SoilLayer soilLayer : evrilio.talren.business.ProjectUtils.getProject().getSoilLayers()) {
						stageMenu.add(new StageSoilLayerItem(stage, soilLayer, toolContext.getSelectedPaintable()));
					}
					stageAffectationMenu.add(stageMenu);
				}
				// The stage submenu is filled and then disabled, so it is shown in the menu but
				// cannot be opened.
				stageAffectationMenu.setEnabled(false);
				popupMenu.add(stageAffectationMenu);
			}
			popupMenu.add(new TalrenNode.ContextualMenuItem(evrilio.common.Resource.getLabel("zoomer_sur"), evrilio.talren.gui.image.Image.getIcon("zoom_to_selected_paintable_icon.png"), new ActionListener() {
				/**
				 * {@inheritdoc}
				 */
				public void actionPerformed(ActionEvent e) {
					evrilio.talren.gui.MainFrame.getMainFrame().getMenuPanel().zoomToSelectedPaintableAction();
				}
			}));
		}
		// Both branches share this call, so the menu appears where the click happened whether or
		// not a polygon was hit.
		popupMenu.show(MainFrame.getMainFrame().getGraphicalPanel().getPaintPanelAsJComponent(), toolContext.getPoint().getComponentPoint().x, toolContext.getPoint().getComponentPoint().y);
	}

	/**
	 * {@inheritdoc}
	 */
	public boolean equals(Tool<?> anotherTool) {
		// Equality is by type alone, so any two instances of this tool compare equal.
		return anotherTool instanceof SoilLayerAffectationTool;
	}

	/**
	 * {@inheritdoc}
	 */
	public void load() {
		// Restarts the window in which processMouseClicked drops clicks.
		lastLoadTime = System.currentTimeMillis();
	}

	/**
	 * {@inheritdoc}
	 */
	public String getHelpString() {
		return "";
	}

	/*
	 * Inner classes.
	 */

	/**
	 * Menu item for soil layer affectation to polygon.
	 */
	private static class SoilLayerItem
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
		private SoilLayerItem(SoilLayer soilLayer, Polygon polygon) {
			// The third argument sets the initial selection: true only when the project-wide layer
			// for this polygon is this very object, compared with ==.
			super(soilLayer.getName(), createIcon(soilLayer), ProjectUtils.getProject().getAffectedSoilLayerForPolygon(polygon) == soilLayer);
			this.soilLayer = soilLayer;
			this.polygon = polygon;
			// The item that is already selected gets no listener, so choosing the current layer
			// again changes nothing and adds no undo entry.
			if (!isSelected()) {
				addActionListener(new ActionListener() {
					/**
					 * {@inheritdoc}
					 */
					public void actionPerformed(ActionEvent e) {
						// doo() applies the edit and its result is what gets registered. Then the
						// property panel moves to the new layer, and updateAll repaints.
						MainFrame.getMainFrame().getUndoManager().addEdit(new SoilLayerAffectationEdit(polygon, soilLayer).doo());
						MainFrame.getMainFrame().setPropertyPanel(new SoilLayerPropertyPanel(soilLayer));
						MainFrame.getMainFrame().updateAll();
					}
				});
			}
		}

	}

	/**
	 * Menu item for substratum affectation to polygon.
	 */
	private static class SubstratumItem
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
		private SubstratumItem(Polygon polygon) {
			// Selected when the polygon has no project-wide layer, that is, when the lookup
			// returns null.
			super(evrilio.common.Resource.getLabel("substratum"), evrilio.talren.business.ProjectUtils.getProject().getAffectedSoilLayerForPolygon(polygon) == null);
			this.polygon = polygon;
			if (!isSelected()) {
				addActionListener(new ActionListener() {
					/**
					 * {@inheritdoc}
					 */
					public void actionPerformed(ActionEvent e) {
						// A null layer in the edit is what assigns the substratum. Unlike the
						// layer items, the property panel is left as it is.
						MainFrame.getMainFrame().getUndoManager().addEdit(new SoilLayerAffectationEdit(polygon, null).doo());
						MainFrame.getMainFrame().updateAll();
					}
				});
			}
		}

	}

	/**
	 * Menu item for soil layer affectation to polygon at a stage.
	 */
	private static class StageSoilLayerItem
	extends JRadioButtonMenuItem {

		/*
		 * Attributes.
		 */

		/**
		 * The stage.
		 */
		private final Stage stage;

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
		 * @param stage a stage
		 * @param polygon a polygon
		 * @param soilLayer a soil layer
		 */
		private StageSoilLayerItem(Stage stage, SoilLayer soilLayer, Polygon polygon) {
			// Selection is checked against the given stage's assignment for the polygon, not the
			// project-wide one.
			super(soilLayer.getName(), createIcon(soilLayer), stage.getAffectedSoilLayerForPolygon(polygon) == soilLayer);
			this.stage = stage;
			this.soilLayer = soilLayer;
			this.polygon = polygon;
			if (!isSelected()) {
				addActionListener(new ActionListener() {
					/**
					 * {@inheritdoc}
					 */
					public void actionPerformed(ActionEvent e) {
						// The stage is fixed when the menu is built, so the edit targets that
						// stage even if another becomes current later.
						MainFrame.getMainFrame().getUndoManager().addEdit(new StageSoilLayerAffectationEdit(polygon, stage, soilLayer).doo());
						MainFrame.getMainFrame().updateAll();
					}
				});
			}
		}

	}

	/**
	 * Menu item for substratum affectation to polygon at a stage.
	 */
	private static class StageSubstratumItem
	extends JRadioButtonMenuItem {

		/*
		 * Attributes.
		 */

		/**
		 * The stage.
		 */
		private final Stage stage;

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
		 * @param stage a stage
		 * @param polygon a polygon
		 */
		private StageSubstratumItem(Stage stage, Polygon polygon) {
			// Selected when this stage has no layer for the polygon.
			super(evrilio.common.Resource.getLabel("substratum"), stage.getAffectedSoilLayerForPolygon(polygon) == null);
			this.stage = stage;
			this.polygon = polygon;
			if (!isSelected()) {
				addActionListener(new ActionListener() {
					/**
					 * {@inheritdoc}
					 */
					public void actionPerformed(ActionEvent e) {
						// Passing null as the layer assigns the substratum within this stage only.
						MainFrame.getMainFrame().getUndoManager().addEdit(new StageSoilLayerAffectationEdit(polygon, stage, null).doo());
						MainFrame.getMainFrame().updateAll();
					}
				});
			}
		}

	}

}
