/*
 * Represents one Situation as a leaf of the project tree. It builds the node's HTML label, its
 * layered icon, an underline and a message icon, and it offers selection, a contextual menu and a
 * tool set. The label, icon and painting code all read the situation's result-file state and the
 * worst gravity reported by a DefaultControlSet. customizePaint measures the text from getText to
 * size the underline and to place the icon. Selection first picks the property panel or the
 * results view, then stores the current stage and situation in the model, then refreshes. Each
 * menu action that changes the structure runs an undo edit through doo() before registering it,
 * then calls updateAll. The tool set chooses tools from the type of the active property panel.
 */
package evrilio.talren.gui.tree;

import java.awt.BasicStroke;
import java.awt.Font;
import java.awt.Graphics2D;
import java.awt.RenderingHints;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.geom.Line2D;
import java.util.Enumeration;

import javax.swing.Icon;
import javax.swing.JComponent;
import javax.swing.JPopupMenu;
import javax.swing.tree.TreeNode;

import evrilio.common.EmptyEnumeration;
import evrilio.common.GUIFactory;
import evrilio.common.Resource;
import evrilio.common.Tools;
import evrilio.talren.business.CalculationMethod;
import evrilio.talren.business.CircularSearchType;
import evrilio.talren.business.ProjectUtils;
import evrilio.talren.business.Situation;
import evrilio.talren.business.control.ControlGravity;
import evrilio.talren.business.control.DefaultControlSet;
import evrilio.talren.business.result.FailureSurface;
import evrilio.talren.business.variability.VariabilityManager;
import evrilio.talren.gui.MainFrame;
import evrilio.talren.gui.MenuPanel;
import evrilio.talren.gui.WhatIsWrongDialog;
import evrilio.talren.gui.image.Image;
import evrilio.talren.gui.propertypanel.AutomaticCircularSurfacePropertyPanel;
import evrilio.talren.gui.propertypanel.LogarithmicSurfacePropertyPanel;
import evrilio.talren.gui.propertypanel.ManualCircularSurfacePropertyPanel;
import evrilio.talren.gui.propertypanel.PolygonalSurfacePropertyPanel;
import evrilio.talren.gui.propertypanel.PropertyPanel;
import evrilio.talren.gui.propertypanel.SituationPropertyPanel;
import evrilio.talren.gui.propertypanel.StandardResultPropertyPanel;
import evrilio.talren.gui.tool.ImposedPassagePointModificationTool;
import evrilio.talren.gui.tool.InertSelectionTool;
import evrilio.talren.gui.tool.LeftInputIntervalPointModificationTool;
import evrilio.talren.gui.tool.LeftOutputIntervalPointModificationTool;
import evrilio.talren.gui.tool.LimitEmergenceAbscissaModificationTool;
import evrilio.talren.gui.tool.ManualSearchAreaModificationTool;
import evrilio.talren.gui.tool.PolygonalSurfaceDrawingTool;
import evrilio.talren.gui.tool.ResultSelectionTool;
import evrilio.talren.gui.tool.RightInputIntervalPointModificationTool;
import evrilio.talren.gui.tool.RightOutputIntervalPointModificationTool;
import evrilio.talren.gui.tool.Tool;
import evrilio.talren.gui.tool.ToolSet;
import evrilio.talren.gui.undo.SituationAdditionEdit;
import evrilio.talren.gui.undo.SituationDeletionEdit;
import evrilio.talren.gui.undo.SituationDuplicationEdit;
import evrilio.talren.gui.undo.SituationsSwitchEdit;
import evrilio.talren.gui.wizard.SituationAdditionWizard;

/**
 * A tree node that refers to a <code>Situation</code> (a leaf, it never has
 * children).
 * 
 */
public class SituationNode extends AbstractTalrenNode {

	/** Parent corresponding node. */
	private final StageNode stageNode;

	/** Corresponding situation. */
	private final Situation situation;

	/**
	 * Constructor specifying the underlying objects.
	 * 
	 * @param stageNode <code>StageNode</code> (parent of this node).
	 * @param situation Corresponding situation.
	 */
	public SituationNode(final StageNode stageNode, final Situation situation) {
		// Neither reference is reassigned. getParent returns the stage node, and the selection and
		// menu actions get from it the Stage they update.
		this.stageNode = stageNode;
		this.situation = situation;
	}

	/**
	 * Returns the parent node.
	 * 
	 * @return <code>StageNode</code>.
	 */
	public StageNode getStageNode() {
		return stageNode;
	}

	/** @return The corresponding situation. */
	public Situation getSituation() {
		return situation;
	}

	/** @return null (situation node never has children). */
	public TreeNode getChildAt(final int childIndex) {
		// Returns null for every index, including out-of-range ones, so callers must rely on
		// getChildCount being 0.
		return null;
	}

	/** @return 0 (situation node never has children). */
	public int getChildCount() {
		return 0;
	}

	/**
	 * @return The parent node.
	 */
	public TreeNode getParent() {
		return stageNode;
	}

	/** @return -1 (situation node never has children). */
	public int getIndex(final TreeNode node) {
		// Returns -1 for any argument, which the TreeNode contract uses to mean "not a child of
		// this node".
		return -1;
	}

	/** @return false because a situation can't have children. */
	public boolean getAllowsChildren() {
		return false;
	}

	/** @return true because a situation never has children. */
	public boolean isLeaf() {
		return true;
	}

	/**
	 * @return An enumeration of all children (which is an empty one in this
	 *         case).
	 */
	public Enumeration children() {
		// Builds a new empty enumeration on each call, so callers never share iteration state.
		return new EmptyEnumeration();
	}

	// ------------------------- Abstract methods implementation
	// -------------------------

	/**
	 * Returns the text associated to the node. If the situation is calculated
	 * and there is a critical surface, then its displays a "[ total F ]" text
	 * or "[ <i>totalF / Xf</i> ]" in "yield-design" mode.
	 * 
	 * @see TreeCellRenderer.
	 * @see AbstractTalrenNode#getText
	 */
	public String getText(final boolean mouseOnNode, final boolean selected,
			final boolean expanded, final boolean hasFocus,
			final int indexInChildren) {
		// The label is an HTML fragment: the localized word and the quoted situation name, in
		// bold. The factor and padding below are appended to it.
		String string = "<b><font size=3>" + Resource.getLabel("situation")
				+ " \"" + situation.getName() + "\"</font></b>";
		// Any exception thrown while the results are read is swallowed. The label then keeps only
		// the name, plus the padding added after this block.
		try {
			// Results are shown only when the files exist on disk and are also loaded. Files that
			// exist but are not loaded add nothing here; customizePaint draws a dashed underline
			// for them instead.
			if (situation.resultFilesExist() && situation.areResultFilesLoaded()) {
				FailureSurface failureSurface = situation
						.getStandardResultManager().getCriticalFailureSurface();
				// No factor is appended when there is no critical surface or when that surface
				// carries an F error.
				if (failureSurface != null && failureSurface.getFError() == null) {
					// For methods other than yield design, two non-breaking spaces and a red bold
					// "[ totalF ]" are appended. The value is formatted with
					// DECIMAL_FORMATTER_0000.
					if (situation.getCalculationMethod() != CalculationMethod.YIELD_DESIGN) {
						string += "&nbsp;&nbsp;<b><font color='#FF0000' size=3>"
								+ "["
								+ "&nbsp;"
								+ Tools.formatValue(failureSurface.getTotalF(),
										GUIFactory.DECIMAL_FORMATTER_0000)
								+ "&nbsp;]</font></b>";
					}
					else { // Yield design method
						// For yield design, the bracket holds the total F and the situation's Xf,
						// separated by " / ", with both values in the same format.
						string += "&nbsp;&nbsp;<b><font color='#FF0000' size=3>"
								+ "["
								+ "&nbsp;"
								+ Tools.formatValue(failureSurface.getTotalF(),
										GUIFactory.DECIMAL_FORMATTER_0000)
								+ "&nbsp;/&nbsp;"
								+ Tools
										.formatValue(
												situation.getXf(),
												GUIFactory.DECIMAL_FORMATTER_0000)
								+ "&nbsp;]</font></b>";
					}
				}
			}
		} catch (Exception e) {} // Nothing to do.
		// When any gravity is reported, six non-breaking spaces widen the label. customizePaint
		// trims them before measuring and draws the message icon at text width + 21, so this
		// padding gives the icon room inside the cell.
		if (situation.getControls(new DefaultControlSet()).getWorstGravity() != null) {
			string += "&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;";
		}
		return string;
	}

	/**
	 * Returns the icon of the node (depends on calculation method and
	 * variability study type).
	 * 
	 * @see TreeCellRenderer.
	 * @see AbstractTalrenNode#getIcon
	 */
	public Icon getIcon(final boolean mouseOnNode, final boolean selected,
			final boolean expanded, final boolean hasFocus,
			final int indexInChildren) {
		// The icon is stacked from layers by Image.getIcon: the base situation icon, a
		// calculation-method layer, a variability layer and, optionally, a message layer.
		String calculationMethodLayeredIcon;
		if (situation.getCalculationMethod() == CalculationMethod.BISHOP) {
			calculationMethodLayeredIcon = "bishop_layered_icon.png";
		}
		else
			if (situation.getCalculationMethod() == CalculationMethod.FELLENIUS) {
				calculationMethodLayeredIcon = "fellenius_layered_icon.png";
			}
			else
				if (situation.getCalculationMethod() == CalculationMethod.PERTURBATIONS) {
					calculationMethodLayeredIcon = "perturbations_layered_icon.png";
				}
				else
					if (situation.getCalculationMethod() == CalculationMethod.YIELD_DESIGN) {
						calculationMethodLayeredIcon = "yield_design_layered_icon.png";
					}
					else {
						// Any calculation method other than the four tested above gets the empty
						// layer, so the method slot always holds a file name.
						calculationMethodLayeredIcon = "empty_icon.png";
					}
		String variabilityLayeredIcon = "empty_icon.png";
		// Any study type other than NONE adds the variability overlay.
		if (situation.getVariabilityManager().getStudyType() != VariabilityManager.StudyType.NONE) {
			variabilityLayeredIcon = "variability_layered_icon.png";
		}
		// The worst control gravity picks the fourth layer. Any other value, including null, falls
		// through to the three-layer icon after the branches.
		ControlGravity controlGravity = situation
				.getControls(new DefaultControlSet()).getWorstGravity();
		if (controlGravity == ControlGravity.ERROR) {
			return Image.getIcon(new String[] { "situation_icon.png",
					calculationMethodLayeredIcon, variabilityLayeredIcon,
					"error_message_layered_icon.png" });
		}
		else
			if (controlGravity == ControlGravity.WARNING) {
				return Image.getIcon(new String[] { "situation_icon.png",
						calculationMethodLayeredIcon, variabilityLayeredIcon,
						"warning_message_layered_icon.png" });
			}
			else
				if (controlGravity == ControlGravity.INFORMATION) {
					return Image.getIcon(new String[] { "situation_icon.png",
							calculationMethodLayeredIcon,
							variabilityLayeredIcon,
							"info_message_layered_icon.png" });
				}
		return Image.getIcon(new String[] { "situation_icon.png",
				calculationMethodLayeredIcon, variabilityLayeredIcon });
	}

	/**
	 * Solid underline used when the result files are loaded.
	 */
	private static final BasicStroke LINE_STROKE = new BasicStroke(1.2f);

	/**
	 * Dashed underline (3 on, 2 off) used when result files exist on disk but are not loaded.
	 */
	private static final BasicStroke DASHED_LINE_STROKE = new BasicStroke(1.2f,
			BasicStroke.CAP_BUTT, BasicStroke.JOIN_BEVEL, 1, new float[] { 3,
					2 }, 0);

	@Override
	public void customizePaint(final Graphics2D g2d, final boolean mouseOnNode,
			final boolean selected, final boolean expanded,
			final boolean hasFocus, final int indexInChildren) {
		// The underline width below is measured with this bold 12-point font.
		g2d.setFont(g2d.getFont().deriveFont(Font.BOLD, 12));
		g2d.setRenderingHint(RenderingHints.KEY_ANTIALIASING,
				RenderingHints.VALUE_ANTIALIAS_ON);
		// Measures the same text that getText produces, after conversion by Tools.convertToPretty,
		// so the underline follows the label, including the appended factor.
		String textToUnderline = Tools.convertToPretty(getText(mouseOnNode,
				selected, expanded, hasFocus, indexInChildren));
		// Non-breaking spaces from the "&nbsp;" padding become plain spaces so trim() drops the
		// trailing ones and the width covers only visible text.
		textToUnderline = textToUnderline.replace("\u00A0", " ").trim();
		double size = Tools.getStringWidth(textToUnderline, g2d.getFont(),
				g2d.getFontRenderContext());
		// No underline is drawn when the situation has no result files.
		if (situation.resultFilesExist()) {
			if (situation.areResultFilesLoaded()) {
				g2d.setStroke(LINE_STROKE);
			}
			else {
				g2d.setStroke(DASHED_LINE_STROKE);
			}
			// The line runs at y = 17 from x = 24 to 21 + width. For example, a width of 100 gives
			// a line from 24 to 121.
			g2d.draw(new Line2D.Double(24, 17, 21 + size, 17));
		}
		ControlGravity controlGravity = situation
				.getControls(new DefaultControlSet()).getWorstGravity();
		// The message icon is drawn at x = (int) width + 21 and y = -1, in the space reserved by
		// getText's padding. For example, a width of 100.7 puts it at x = 121.
		if (controlGravity == ControlGravity.ERROR) {
			g2d.drawImage(Image.getImage("error_message_layered_icon.png"),
					(int) size + 21, -1, null);
		}
		else
			if (controlGravity == ControlGravity.WARNING) {
				g2d.drawImage(Image.getImage("warning_message_layered_icon.png"),
						(int) size + 21, -1, null);
			}
			else
				if (controlGravity == ControlGravity.INFORMATION) {
					g2d.drawImage(Image.getImage("info_message_layered_icon.png"),
							(int) size + 21, -1, null);
				}
	}

	public String getTooltip() {
		// The tooltip lists the control messages from the same DefaultControlSet that drives the
		// icon and the padding.
		return situation.getControls(new DefaultControlSet())
				.compileControlsToString();
	}

	/**
	 * Updates situation selection (changes data and user-interface).
	 */
	public void doSelectionAction() {
		// The wait cursor is switched on here and off only at the end of the method.
		MainFrame.getMainFrame().getCursorManager().setWaitMode(true);
		if (situation.resultFilesExist()) {
			// Results on disk for a situation that is no longer valid are deleted, and the plain
			// property panel is shown instead of the results.
			if (!situation.isValidForCalculation()) {
				situation.removeResultFiles();
				MainFrame.getMainFrame().setPropertyPanel(
						new SituationPropertyPanel(getSituation()));
			}
			else {
				// Valid results are opened in the results view.
				MenuPanel.goToResultsAction(situation);
			}
		}
		else {
			MainFrame.getMainFrame().setPropertyPanel(
					new SituationPropertyPanel(getSituation()));
		}
		// Updates model (selected stage and situation)
		ProjectUtils.getProject().setCurrentStage(stageNode.getStage());
		stageNode.getStage().setCurrentSituation(situation);
		MainFrame.getMainFrame().updateAll(MainFrame.UpdateType.ALL_WITHOUT_TREE);
		MainFrame.getMainFrame().getCursorManager().setWaitMode(false);
	}

	/**
	 * Returns the contextual menu.
	 * 
	 * @return A <code>JComponent[]</code>.
	 */
	public JComponent[] getContextualMenuContent(final int indexInChildren) {
		// Items appear in array order. Where a boolean argument is present, it sets whether the
		// item is enabled, and it is evaluated when the menu is built.
		return new JComponent[] {
				// Title.
				new TalrenNode.ContextualTitleLabel(Resource.getLabel("situation") + " \""
						+ situation.getName() + "\""),
				new JPopupMenu.Separator(),
				// What is wrong?
				new TalrenNode.ContextualMenuItem(Resource.getLabel("qu_est_ce_qui_ne_va_pas"),
						Image.getIcon(new String[] { "what_is_wrong_icon.png" }),
						!situation.getControls(new DefaultControlSet()).isPassed(),
						new ActionListener() {
							public void actionPerformed(final ActionEvent e) {
								WhatIsWrongDialog.showWhatIsWrongDialog(situation);
							}
						}),
				// Calculate.
				new TalrenNode.ContextualMenuItem(Resource.getLabel("calculer_situation"),
						Image.getIcon(new String[] { "calculate_icon.png" }),
						situation.isValidForCalculation(), new ActionListener() {
							public void actionPerformed(final ActionEvent e) {
								MenuPanel.calculateAction(situation);
							}
						}),
				// Access results.
				new TalrenNode.ContextualMenuItem(Resource.getLabel("acceder_resultats"),
						Image.getIcon(new String[] { "results_icon.png" }),
						situation.resultFilesExist() || situation.areResultFilesLoaded(),
						new ActionListener() {
							public void actionPerformed(final ActionEvent e) {
								MenuPanel.goToResultsAction(situation);
							}
						}),
				new JPopupMenu.Separator(),
				// Push up.
				new TalrenNode.ContextualMenuItem(Resource.getLabel("monter_situation"),
						Image.getIcon(new String[] { "push_up_icon.png" }),
						indexInChildren > 0, new ActionListener() {
							public void actionPerformed(final ActionEvent e) {
								// The swap partner is found from getTalrenNodeIndexInChildren() at
								// click time, not from the captured indexInChildren. For example,
								// at index 2 the node swaps with situation 1. doo() applies the
								// edit before the undo manager receives it.
								MainFrame.getMainFrame().getUndoManager().addEdit(
										new SituationsSwitchEdit(situation, stageNode
												.getStage().getSituation(
														getTalrenNodeIndexInChildren() - 1),
												stageNode.getStage()).doo());
								MainFrame.getMainFrame().updateAll();
							}
						}),
				// Push down.
				new TalrenNode.ContextualMenuItem(
						Resource.getLabel("descendre_situation"),
						Image.getIcon(new String[] { "push_down_icon.png" }),
						indexInChildren < situation.getExaminable()
								.getSituationCount() - 1, new ActionListener() {
							public void actionPerformed(final ActionEvent e) {
								// Swaps with the situation one place lower, found by the
								// click-time index + 1, using the same apply-then-register
								// sequence as push up.
								MainFrame.getMainFrame().getUndoManager().addEdit(
										new SituationsSwitchEdit(situation, stageNode
												.getStage().getSituation(
														getTalrenNodeIndexInChildren() + 1),
												stageNode.getStage()).doo());
								MainFrame.getMainFrame().updateAll();
							}
						}),
				// Delete.
				new TalrenNode.ContextualMenuItem(Resource.getLabel("supprimer_situation"),
						Image.getIcon(new String[] { "situation_icon.png",
								"delete_cross_icon.png" }), new ActionListener() {
							public void actionPerformed(final ActionEvent e) {
								// Deletion is registered as an undo edit that has already been
								// applied by doo().
								MainFrame.getMainFrame().getUndoManager().addEdit(
										new SituationDeletionEdit(situation, stageNode
												.getStage()).doo());
								MainFrame.getMainFrame().updateAll();
							}
						}),
				new JPopupMenu.Separator(),
				// Duplicate.
				new TalrenNode.ContextualMenuItem(Resource.getLabel("dupliquer_situation"),
						Image.getIcon(new String[] { "duplicate_icon.png" }),
						new ActionListener() {
							public void actionPerformed(final ActionEvent e) {
								// The wizard runs in SILENTLY_DUPLICATE mode. The edit is applied
								// only if the wizard is validated, using the copy, target index
								// and source situation that the wizard provides.
								SituationAdditionWizard wizard = new SituationAdditionWizard(
										SituationAdditionWizard.Mode.SILENTLY_DUPLICATE,
										stageNode.getStage(), situation);
								if (wizard.isValidated()) {
									Situation newSituation = wizard.getSituation();
									MainFrame.getMainFrame().getUndoManager().addEdit(
											new SituationDuplicationEdit(newSituation,
													wizard.getFutureIndex(), stageNode
															.getStage(), wizard
													.getDuplicatedSituation()).doo());
									MainFrame.getMainFrame().updateAll();
									// The new situation is selected after the refresh.
									MainFrame.getMainFrame().getStagingPanel()
											.setSelectedSituation(newSituation);
								}
							}
						}),
				// Insert before.
				new TalrenNode.ContextualMenuItem(Resource.getLabel("inserer_situation_avant"),
						Image.getIcon(new String[] { "push_up_icon.png",
								"create_layered_icon.png" }), new ActionListener() {
							public void actionPerformed(final ActionEvent e) {
								// Same sequence as duplication, but with an addition edit at the
								// index chosen by the wizard in SILENTLY_INSERT_BEFORE mode.
								SituationAdditionWizard wizard = new SituationAdditionWizard(
										SituationAdditionWizard.Mode.SILENTLY_INSERT_BEFORE,
										stageNode.getStage(), situation);
								if (wizard.isValidated()) {
									Situation newSituation = wizard.getSituation();
									MainFrame.getMainFrame().getUndoManager().addEdit(
											new SituationAdditionEdit(newSituation,
													wizard.getFutureIndex(), stageNode
															.getStage()).doo());
									MainFrame.getMainFrame().updateAll();
									MainFrame.getMainFrame().getStagingPanel()
											.setSelectedSituation(newSituation);
								}
							}
						}),
				// Insert after.
				new TalrenNode.ContextualMenuItem(
						Resource.getLabel("inserer_situation_apres"),
						Image.getIcon(new String[] { "push_down_icon.png",
								"create_layered_icon.png" }), new ActionListener() {
							public void actionPerformed(final ActionEvent e) {
								// Same as inserting before, with the wizard in
								// SILENTLY_INSERT_AFTER mode.
								SituationAdditionWizard wizard = new SituationAdditionWizard(
										SituationAdditionWizard.Mode.SILENTLY_INSERT_AFTER,
										stageNode.getStage(), situation);
								if (wizard.isValidated()) {
									Situation newSituation = wizard.getSituation();
									MainFrame.getMainFrame().getUndoManager().addEdit(
											new SituationAdditionEdit(newSituation,
													wizard.getFutureIndex(), stageNode
															.getStage()).doo());
									MainFrame.getMainFrame().updateAll();
									MainFrame.getMainFrame().getStagingPanel()
											.setSelectedSituation(newSituation);
								}
							}
						}),
				// Duplicate or insert with wizard.
				new TalrenNode.ContextualMenuItem(
						Resource
								.getLabel("dupliquer_inserer_phase_avec_assistant")
								+ "...", Image.getIcon(new String[] {
								"duplicate_icon.png", "create_layered_icon.png",
								"wizard_layered_icon.png" }), new ActionListener() {
							public void actionPerformed(final ActionEvent e) {
								// In DUPLICATE_OR_INSERT mode the wizard reports through
								// isDuplication which operation was picked. That choice decides
								// between a duplication edit and an addition edit.
								SituationAdditionWizard wizard = new SituationAdditionWizard(
										SituationAdditionWizard.Mode.DUPLICATE_OR_INSERT,
										stageNode.getStage(), situation);
								if (wizard.isValidated()) {
									if (wizard.isDuplication()) {
										Situation newSituation = wizard.getSituation();
										MainFrame.getMainFrame().getUndoManager().addEdit(
												new SituationDuplicationEdit(newSituation,
														wizard.getFutureIndex(),
														stageNode.getStage(), wizard
																.getDuplicatedSituation())
														.doo());
										MainFrame.getMainFrame().updateAll();
										MainFrame.getMainFrame().getStagingPanel()
												.setSelectedSituation(newSituation);
									}
									else {
										Situation newSituation = wizard.getSituation();
										MainFrame.getMainFrame().getUndoManager().addEdit(
												new SituationAdditionEdit(newSituation,
														wizard.getFutureIndex(), stageNode
																.getStage()).doo());
										MainFrame.getMainFrame().updateAll();
										MainFrame.getMainFrame().getStagingPanel()
												.setSelectedSituation(newSituation);
									}
								}
							}
						}) };
	}
	
	public ToolSet getToolSet() {
		// The anonymous tool set reads the situation each time it is called, so its answers follow
		// the current circular search type and result state.
		return new ToolSet() {
			public Tool<?>[] getTools(final PropertyPanel propertyPanel) {
				// The panel types are tested in order, and the first match wins.
				if (propertyPanel instanceof AutomaticCircularSurfacePropertyPanel) {
					// The imposed-passage-point tool is added only when the circular search type
					// is IMPOSED_PASSAGE_POINT.
					if (situation.getCircularSearchType() == CircularSearchType.IMPOSED_PASSAGE_POINT) {
						return new Tool<?>[] {
								new LimitEmergenceAbscissaModificationTool(),
								new ImposedPassagePointModificationTool() };
					}
					else {
						return new Tool<?>[] { new LimitEmergenceAbscissaModificationTool() };
					}
				}
				else if (propertyPanel instanceof ManualCircularSurfacePropertyPanel) {
					if (situation.getCircularSearchType() == CircularSearchType.IMPOSED_PASSAGE_POINT) {
						return new Tool<?>[] {
								new ManualSearchAreaModificationTool(),
								new LimitEmergenceAbscissaModificationTool(),
								new ImposedPassagePointModificationTool() };
					}
					else {
						return new Tool<?>[] {
								new ManualSearchAreaModificationTool(),
								new LimitEmergenceAbscissaModificationTool() };
					}
				}
				else if (propertyPanel instanceof PolygonalSurfacePropertyPanel) {
					return new Tool<?>[] { new PolygonalSurfaceDrawingTool() };
				}
				else if (propertyPanel instanceof LogarithmicSurfacePropertyPanel) {
					return new Tool<?>[] {
							new LeftInputIntervalPointModificationTool(),
							new RightInputIntervalPointModificationTool(),
							new LeftOutputIntervalPointModificationTool(),
							new RightOutputIntervalPointModificationTool() };
				}
				else if (propertyPanel instanceof StandardResultPropertyPanel
						|| (situation.resultFilesExist() && situation
								.areResultFilesLoaded())) {
					return new Tool<?>[] { new ResultSelectionTool() };
				}
				else {
					// Fallback when nothing else applies.
					return new Tool<?>[] { new InertSelectionTool() };
				}
			}

			public int[] getSeparatorIndices(final PropertyPanel propertyPanel) {
				if (propertyPanel instanceof LogarithmicSurfacePropertyPanel) {
					// Index 2 is the position of the first output-interval tool in the four
					// logarithmic tools returned by getTools.
					return new int[] { 2 };
				}
				else {
					return new int[0];
				}
			}

			// For each panel type, the default is the first tool that getTools returns for it,
			// under the same ordered tests.
			public Class<? extends Tool<?>> getDefaultToolClass(
					final PropertyPanel propertyPanel) {
				if (propertyPanel instanceof AutomaticCircularSurfacePropertyPanel) {
					return LimitEmergenceAbscissaModificationTool.class;
				}
				else if (propertyPanel instanceof ManualCircularSurfacePropertyPanel) {
					return ManualSearchAreaModificationTool.class;
				}
				else if (propertyPanel instanceof PolygonalSurfacePropertyPanel) {
					return PolygonalSurfaceDrawingTool.class;
				}
				else if (propertyPanel instanceof LogarithmicSurfacePropertyPanel) {
					return LeftInputIntervalPointModificationTool.class;
				}
				else if (propertyPanel instanceof StandardResultPropertyPanel
						|| (situation.resultFilesExist() && situation
								.areResultFilesLoaded())) {
					return ResultSelectionTool.class;
				}
				else {
					return InertSelectionTool.class;
				}
			}
		};
	}
}
