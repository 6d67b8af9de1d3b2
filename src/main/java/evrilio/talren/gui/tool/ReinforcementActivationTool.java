/*
 * Lets the user switch a single reinforcement on or off in the current stage, either by left click
 * or through a right-click popup, while dragging pans the view and the wheel zooms. Hit testing in
 * getSelectablePaintables drives the hover cursor, and the context's selected reinforcement is
 * what clicks and the popup act on. Each toggle is a ReinforcementActivationEdit that doo()
 * applies at once and that is then registered with the frame's undo manager, followed by a full
 * refresh. The lastDragPoint field links drag, drop and cursor code: it is set on the first drag
 * event and cleared only on drop.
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
import evrilio.talren.business.soilaction.RealAnchor;
import evrilio.talren.business.soilaction.RealNail;
import evrilio.talren.business.soilaction.RealStrip;
import evrilio.talren.business.soilaction.RealStrut;
import evrilio.talren.business.soilaction.SingleReinforcement;
import evrilio.talren.gui.MainFrame;
import evrilio.talren.gui.image.Image;
import evrilio.talren.gui.tree.TalrenNode;
import evrilio.talren.gui.undo.ReinforcementActivationEdit;
import evrilio.talren.gui.wizard.AdvancedParametersWizard;

/**
 * Outil d'activation et de desactivation des renforcements dans la phase courante.
 */
public class ReinforcementActivationTool implements Tool<SingleReinforcement> {

	@Override
	public void load() {
		//rien à faire
	}

	@Override
	public void unload() {
		//rien à faire
	}

    /** Point courant à la fin du dernier déplacement en drag. */
	private Point lastDragPoint = null;

	@Override
	public void processMouseDoubleClicked(final ToolContext<SingleReinforcement> toolContext) {
		//rien pour le moment
	}

	@Override
	public void processMouseDragged(final ToolContext<SingleReinforcement> toolContext) {
        // On the first drag event of a gesture there is no previous point yet, so the press point
        // from the context becomes the reference.
        if(lastDragPoint == null) {
            lastDragPoint = toolContext.getInitialPoint().getComponentPoint();
        }
	    // Pans by the pixel delta since the previous drag event divided by the zoom factor,
	    // converting screen pixels into model units; e.g. a 20-pixel move at zoom 2.0 translates
	    // by 10. Because the delta is incremental, the same offset is never applied twice.
	    MainFrame.getMainFrame().getGraphicalPanel().translate( (-lastDragPoint.getX()+ toolContext.getCurrentPoint().getComponentPoint().getX())/toolContext.getPaintInfo().getZoomFactor(), (-lastDragPoint.getY()+ toolContext.getCurrentPoint().getComponentPoint().getY())/toolContext.getPaintInfo().getZoomFactor());
	    // Keeps the current point so the next drag event measures only its own increment.
	    lastDragPoint = toolContext.getCurrentPoint().getComponentPoint();
	}

	@Override
	public boolean processKeyEvent(final ToolContext<SingleReinforcement> toolContext) {
		//rien pour l'instant
		return false;
	}

	@Override
	public void processMouseClicked(final ToolContext<SingleReinforcement> toolContext) {
		// A click on empty space has nothing to toggle and is ignored.
		if (toolContext.getSelectedPaintable() == null) {
			return;
		}
		
		// doo() toggles the reinforcement in the current stage and returns the edit, so the change
		// is already applied when it enters the undo history.
		MainFrame.getMainFrame().getUndoManager().addEdit(new ReinforcementActivationEdit(toolContext.getSelectedPaintable(), ProjectUtils.getProject().getCurrentStage()).doo());
		// Refresh so the view and panels show the new activation state.
		MainFrame.getMainFrame().updateAll();
	}

	@Override
	public void processMouseDropped(final ToolContext<SingleReinforcement> toolContext) {
	    // Clearing the reference point ends the gesture: the next drag restarts from its press
	    // point, and the cursor stops showing the move image.
	    lastDragPoint = null;
	}

	@Override
	public void processMouseRightClicked(final ToolContext<SingleReinforcement> toolContext) {
		// Menu content depends on the selection: project-level actions on empty space, actions on
		// the reinforcement otherwise.
		final JPopupMenu popupMenu = new JPopupMenu();
        
	    if( toolContext.getSelectedPaintable() == null) {
			// The title shows the project's calculation title in quotes.
			popupMenu.add(new TalrenNode.ContextualTitleLabel( Resource.getLabel("projet") + " \"" + ProjectUtils.getProject().getCalculationTitle() + "\""));
	        popupMenu.addSeparator();
	        popupMenu.add(new TalrenNode.ContextualMenuItem( Resource.getLabel("modifier_parametres_grille") + "..." , Image.getIcon("modify_grid_icon.png"), new ActionListener(){public void actionPerformed(ActionEvent e){new AdvancedParametersWizard();}}));
	        popupMenu.add(new TalrenNode.ContextualMenuItem( Resource.getLabel("reinitialiser_zoom"), Image.getIcon("zoom_init_icon.png"), new ActionListener(){public void actionPerformed(ActionEvent e){MainFrame.getMainFrame().getMenuPanel().zoomInitAction();}}));		
		}else{
			popupMenu.add(new TalrenNode.ContextualTitleLabel(Resource.getLabel("renforcement") + " " + toolContext.getSelectedPaintable().getName() ));
			popupMenu.addSeparator();
			// Both the label and the icon read the reinforcement's current state in the current
			// stage, so the item offers the opposite action: "desactiver" when enabled, "activer"
			// when disabled.
			final JMenuItem activationMenuItem = new JMenuItem(Resource.getLabel(ProjectUtils.getProject().getCurrentStage().isReinforcementEnabled(toolContext.getSelectedPaintable().getSignature()) ? "desactiver" : "activer"), Image.getIcon(ProjectUtils.getProject().getCurrentStage().isReinforcementEnabled(toolContext.getSelectedPaintable().getSignature()) ? "reinforcement_deactivation_icon.png" : "reinforcement_activation_icon.png"));
			// The selected reinforcement is passed in when the menu is built and read back with
			// getArgument(0) when the item is chosen.
			activationMenuItem.addActionListener( new ActionListenerWithArguments(new Object[]{toolContext.getSelectedPaintable()}) {
				public void actionPerformed(final ActionEvent e){
					// Same path as a left click: apply the edit, then register it for undo.
					MainFrame.getMainFrame().getUndoManager().addEdit(new ReinforcementActivationEdit((SingleReinforcement)getArgument(0), ProjectUtils.getProject().getCurrentStage()).doo());
					MainFrame.getMainFrame().updateAll();
				}});
			popupMenu.add(activationMenuItem);
			popupMenu.add(new TalrenNode.ContextualMenuItem( Resource.getLabel("zoomer_sur"), Image.getIcon("zoom_to_selected_paintable_icon.png"), new ActionListener(){public void actionPerformed(ActionEvent e){MainFrame.getMainFrame().getMenuPanel().zoomToSelectedPaintableAction();}}));
		}
		// Shows the popup at the click position, in the paint panel's component coordinates.
		popupMenu.show(MainFrame.getMainFrame().getGraphicalPanel().getPaintPanelAsJComponent(), toolContext.getPoint().getComponentPoint().x, toolContext.getPoint().getComponentPoint().y);
	}

	@Override
	public void processMouseWheelMoved(final ToolContext<SingleReinforcement> toolContext) {
        // Negative rotation zooms in about the cursor by 1.1 per notch; e.g. a rotation of -2
        // scales by 1.1^2 = 1.21.
        if(toolContext.getWheelRotation() < 0){
            MainFrame.getMainFrame().getGraphicalPanel().scale( Math.pow(1.1, -toolContext.getWheelRotation()), toolContext.getPoint().getComponentPoint());
        }else{
            // Positive rotation zooms out by the inverse factor, but about the centre of the paint
            // zone instead of the cursor; e.g. 3 notches scale by 1/1.331, about 0.751.
            final Dimension panelDimension = toolContext.getPaintInfo().getPaintZoneDimensions();
            MainFrame.getMainFrame().getGraphicalPanel().scale( 1/Math.pow(1.1, toolContext.getWheelRotation()), new Point(panelDimension.width/2,panelDimension.height/2));
        }
	}

	@Override
	public boolean equals(final Tool<?> anotherTool) {
		// Equality is by type alone: any instance of this class matches, whatever its drag state.
		return anotherTool instanceof ReinforcementActivationTool;
	}

	@Override
	public ImageIcon getIcon() {
		return Image.getIcon("reinforcement_activation_icon.png");
	}

	@Override
	public String getHelpString() {
		return "";
	}

	@Override
	public String getTooltip() {
		return Resource.getLabel("outil_activation_renforcement");
	}

    @Override
    public void paint(final ToolContext<SingleReinforcement> toolContext) {
        //rien pour le moment
    }

	@Override
	public BufferedImage getCursorImage(final ToolContext<SingleReinforcement> toolContext) {
		// While dragging or with Ctrl held, the move/zoom cursor takes priority over hover
		// feedback; isMainFrameInitialized is tested first so the frame is not queried before it
		// exists.
		if (lastDragPoint != null || (MainFrame.isMainFrameInitialized() && MainFrame.getMainFrame().isCtrlDown())) {
			return Image.getImage("move_cursor.png", "zoom_layered_cursor.png");
		} else {
		    // Hover detection reuses getSelectablePaintables with a context built for that
		    // purpose.
		    final Paintable[] selectablePaintables = getSelectablePaintables(ToolContextBuilder.builder(toolContext, true).buildForGetSelectablePaintables());

			// With no current stage there is no activation state to show, so the plain select
			// cursor is used.
			if (ProjectUtils.getProject().getCurrentStage() == null) {
				return Image.getImage("select_cursor.png");
			} else {
				// For exactly one hit, the cursor previews what a click would do (deactivation if
				// the reinforcement is enabled, activation otherwise), layered with an image of
				// its kind.
				if (selectablePaintables.length == 1) {
					if (selectablePaintables[0] instanceof RealAnchor) {
						if (ProjectUtils.getProject().getCurrentStage().isReinforcementEnabled( ((RealAnchor) selectablePaintables[0]).getSignature())) {
							return Image.getImage("select_cursor.png", "deactivation_layered_cursor.png", "anchor_layered_cursor.png");
						} else {
							return Image.getImage("select_cursor.png", "activation_layered_cursor.png", "anchor_layered_cursor.png");
						}
					} else if (selectablePaintables[0] instanceof RealNail) {
						if (ProjectUtils.getProject().getCurrentStage().isReinforcementEnabled( ((RealNail) selectablePaintables[0]).getSignature())) {
							return Image.getImage("select_cursor.png", "deactivation_layered_cursor.png", "nail_layered_cursor.png");
						} else {
							return Image.getImage("select_cursor.png", "activation_layered_cursor.png", "nail_layered_cursor.png");
						}
					} else if (selectablePaintables[0] instanceof RealStrip) {
						if (ProjectUtils.getProject().getCurrentStage().isReinforcementEnabled( ((RealStrip) selectablePaintables[0]).getSignature())) {
							return Image.getImage("select_cursor.png", "deactivation_layered_cursor.png", "strip_layered_cursor.png");
						} else {
							return Image.getImage("select_cursor.png", "activation_layered_cursor.png", "strip_layered_cursor.png");
						}
					} else if (selectablePaintables[0] instanceof RealStrut) {
						if (ProjectUtils.getProject().getCurrentStage().isReinforcementEnabled( ((RealStrut) selectablePaintables[0]).getSignature())) {
							return Image.getImage("select_cursor.png", "deactivation_layered_cursor.png", "strut_layered_cursor.png");
						} else {
							return Image.getImage("select_cursor.png", "activation_layered_cursor.png", "strut_layered_cursor.png");
						}
					}
				} else if (selectablePaintables.length > 1) {
				    // For several hits, the layered image names the shared kind when every hit is
				    // of one class, or the multi-type image otherwise; no activation hint is shown
				    // in this case.
				    if (ToolUtils.arePaintablesAllOfClass(selectablePaintables, RealAnchor.class)) {
						return Image.getImage("select_cursor.png", "anchors_layered_cursor.png");
				    } else if (ToolUtils.arePaintablesAllOfClass(selectablePaintables, RealNail.class)) {
						return Image.getImage("select_cursor.png", "nails_layered_cursor.png");
				    } else if (ToolUtils.arePaintablesAllOfClass(selectablePaintables, RealStrip.class)) {
						return Image.getImage("select_cursor.png", "strips_layered_cursor.png");
				    } else if (ToolUtils.arePaintablesAllOfClass(selectablePaintables, RealStrut.class)) {
						return Image.getImage("select_cursor.png", "struts_layered_cursor.png");
				    } else {
						return Image.getImage("select_cursor.png", "multi_types_layered_cursor.png");
				    }
				}
			}
			// Reached when nothing is under the cursor or the single hit is none of the four
			// handled classes.
			return Image.getImage("select_cursor.png");
		}
	}

    /**
     * Indique si un paintable doit rester selectionne dans un ToolContext ou pas,
     * quelque soit l'emplacement en cours du curseur par rapport a sa surface de selection.
     * 
     * @param paintable le paintable en question.
     * @return <code>true</code> si le paintable doit etre selectionne <i>"a vie"</i> ou juqu'a selection d'un autre paintable, <code>false</code> si le paintable reste selectionne tant que le curseur s'y trouve ou a proximite.
     */
    @Override
    public boolean shouldRemainSelected(final Paintable paintable) {
    	// Only reinforcements are kept selected after the cursor leaves them; any other paintable
    	// stays selected only while hovered.
    	return (paintable instanceof SingleReinforcement);
    }

    @Override
    public boolean shouldUpdateSelectionWhenStartingDrag() {
        // Dragging pans the view here, so starting a drag leaves the selection untouched.
        return false;
    }

	@Override
	public void processSelection(final ToolContext<SingleReinforcement> toolContext) {
		//rien pour le moment
	}

	@Override
	public SingleReinforcement[] getSelectablePaintables(final ToolContext<SingleReinforcement> toolContext) {
	    // If the previously selected reinforcement still contains the point, it alone is returned,
	    // which keeps the choice stable where reinforcements overlap; the cast assumes that
	    // previous selection is a SingleReinforcement.
	    if( toolContext.getPreviouslySelectedPaintable() != null && toolContext.getPreviouslySelectedPaintable().getSelectionBounds(toolContext.getPaintInfo()).contains(toolContext.getPoint().getRealPoint())) {
            return new SingleReinforcement[] {(SingleReinforcement)toolContext.getPreviouslySelectedPaintable()};
        }
	    final List2<SingleReinforcement> paintables = new SmartList();
        // Otherwise every compiled reinforcement whose selection bounds contain the point is
        // collected, in the project's order; the bounds depend on the paint info, and the test
        // uses the point in real coordinates.
        for(final SingleReinforcement singleReinforcement : ProjectUtils.getProject().getCompiledReinforcements()) {
            if(singleReinforcement.getSelectionBounds(toolContext.getPaintInfo()).contains(toolContext.getPoint().getRealPoint())) {
                paintables.add(singleReinforcement);
            }
        }
        // No hits gives an empty array rather than null, so callers can test the length directly.
        if(!paintables.isEmpty()){
            return paintables.toArray(new SingleReinforcement[paintables.size()]);
        } else {
            return new SingleReinforcement[0];
        }
	}
}
