/*
 * Lets the user pick a standard-result failure surface by clicking near one of the result centres,
 * while double click, drag and wheel zoom and pan the view. Proximity uses a radius of the
 * snap-to-geometry step divided by the zoom factor, so the pick area keeps a constant size on
 * screen. A click with exactly one centre in range selects that centre's critical surface, both in
 * the result manager and in the standard result property panel, switching to that panel first if
 * needed. lastDragPoint is set on the first drag event, cleared on drop and read by the cursor
 * code.
 */
package evrilio.talren.gui.tool;

import java.awt.Dimension;
import java.awt.Point;
import java.awt.image.BufferedImage;
import java.util.Iterator;

import javax.swing.ImageIcon;

import evrilio.common.ImmutablePoint;
import evrilio.common.List2;
import evrilio.common.Resource;
import evrilio.common.Sequence;
import evrilio.common.SmartList;
import evrilio.talren.business.NullPaintable;
import evrilio.talren.business.Paintable;
import evrilio.talren.business.ProjectUtils;
import evrilio.talren.business.result.Center;
import evrilio.talren.business.result.Centers;
import evrilio.talren.business.result.FailureSurface;
import evrilio.talren.gui.MainFrame;
import evrilio.talren.gui.MenuPanel;
import evrilio.talren.gui.image.Image;
import evrilio.talren.gui.propertypanel.StandardResultPropertyPanel;

/**
 * Outil de selection des surfaces de rupture et de centres des resultats standards.
 */
public class ResultSelectionTool implements Tool<NullPaintable>, SelectionTool {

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
	public void processMouseDoubleClicked(final ToolContext<NullPaintable> toolContext) {
	    // Double click zooms in by a factor of 2 about the clicked point.
	    MainFrame.getMainFrame().getGraphicalPanel().scale(2.0, toolContext.getPoint().getComponentPoint());
	}

	@Override
	public synchronized void processMouseDragged(final ToolContext<NullPaintable> toolContext) {
        // On the first drag event of a gesture, the press point from the context becomes the
        // reference.
        if(lastDragPoint == null) {
            lastDragPoint = toolContext.getInitialPoint().getComponentPoint();
        }
	    // Pans by the pixel delta since the previous event divided by the zoom factor; e.g. 30
	    // pixels at zoom 3.0 translate by 10 model units.
	    MainFrame.getMainFrame().getGraphicalPanel().translate( (-lastDragPoint.getX()+ toolContext.getCurrentPoint().getComponentPoint().getX())/toolContext.getPaintInfo().getZoomFactor(), (-lastDragPoint.getY()+ toolContext.getCurrentPoint().getComponentPoint().getY())/toolContext.getPaintInfo().getZoomFactor());
	    lastDragPoint = toolContext.getCurrentPoint().getComponentPoint();
	}

	@Override
	public boolean processKeyEvent(final ToolContext<NullPaintable> toolContext) {
		//rien pour l'instant
		return false;
	}

	@Override
	public void processMouseClicked(final ToolContext<NullPaintable> toolContext) {
		//on choisit les centres proches du point clique (seuil dependant du zoom)
		final List2<ImmutablePoint> centers = new SmartList();
		// The radius shrinks as the zoom grows; e.g. a step of 0.5 at zoom 5 gives a radius of 0.1
		// in real units.
		final double zoomFactor = toolContext.getPaintInfo().getZoomFactor();
		final double geometryStep = ProjectUtils.getProject().getSnapToGeometryStep();
		Center center;
		// Assumes a current stage and situation exist, since the chain dereferences both.
		final Centers centersObject = ProjectUtils.getProject().getCurrentStage().getCurrentSituation().getStandardResultManager().getFMinForCenters();
		for (int i = 0; i < centersObject.getCenters().size(); i++) {
			center = centersObject.getCenters().get(i);
			// The comparison is strict, and a centre counts only when it lies closer than the
			// radius.
			if (center.getPoint().distance(toolContext.getPoint().getRealPoint()) < geometryStep / zoomFactor) {
				centers.add(center.getPoint());
			}
		}
		
		//s'il y a 1 seul centre proche, on cherche la surface critique et on la selectionne
		if (centers.size() == 1) {
			// The critical surface is the one whose total F equals this centre's minimum F
			// exactly; if two or more centres are in range, nothing is selected.
			final double fMin = centersObject.getFMinForPoint(centers.getFirst());
	        //on parcourt les surfaces de ruptures pour ce centre
	        for (final FailureSurface failureSurface : ProjectUtils.getProject().getCurrentStage().getCurrentSituation().getStandardResultManager().getFailureSurfacesForCenter(centers.getFirst())) {
	            //si son F total est le F minimal, c'est la surface critique => on l'affiche dans les propriétés
	        	if (failureSurface.getTotalF() == fMin) {
	        		// Records the selection in the result manager before the panel is updated.
	        		ProjectUtils.getProject().getCurrentStage().getCurrentSituation().getStandardResultManager().setSelectedFailureSurface(failureSurface);
	        		
	        		// If another property panel is showing, this switches to the results view, so
	        		// the cast on the next statement finds a StandardResultPropertyPanel.
	        		if( !(MainFrame.getMainFrame().getPropertyPanel() instanceof StandardResultPropertyPanel)) MenuPanel.goToResultsAction(ProjectUtils.getProject().getCurrentStage().getCurrentSituation());
	        		
	        		((StandardResultPropertyPanel)MainFrame.getMainFrame().getPropertyPanel()).setSelectedFailureSurface(ProjectUtils.getProject().getCurrentStage().getCurrentSituation().getStandardResultManager().getFailureSurfaces().indexOf2(failureSurface));
				// Refresh so the view and panels reflect the new selection.
				MainFrame.getMainFrame().updateAll();
					// Stops at the first match, so with equal totals the first surface in
					// iteration order wins.
					break;
				}
			}
		}
	}

	@Override
	public void processMouseDropped(final ToolContext<NullPaintable> toolContext) {
	    // Ends the drag gesture; the next drag restarts from its own press point.
	    lastDragPoint = null;
	}

	@Override
	public void processMouseRightClicked(final ToolContext<NullPaintable> toolContext) {
		//rien pour l'instant
	}

	@Override
	public void processMouseWheelMoved(final ToolContext<NullPaintable> toolContext) {
        if(toolContext.getWheelRotation() < 0){
            // Negative rotation zooms in about the cursor by 1.1 per notch; e.g. -1 scales by 1.1.
            MainFrame.getMainFrame().getGraphicalPanel().scale( Math.pow(1.1, -toolContext.getWheelRotation()), toolContext.getPoint().getComponentPoint());
        }else{
            // Positive rotation zooms out by the inverse factor about the centre of the paint
            // zone.
            final Dimension panelDimension = toolContext.getPaintInfo().getPaintZoneDimensions();
            MainFrame.getMainFrame().getGraphicalPanel().scale( 1/Math.pow(1.1, toolContext.getWheelRotation()), new Point(panelDimension.width/2,panelDimension.height/2));
        }
	}

	@Override
	public boolean equals(final Tool<?> anotherTool) {
		return anotherTool instanceof ResultSelectionTool;
	}

	@Override
	public ImageIcon getIcon() {
		return Image.getIcon("select_result_icon.png");
	}

	@Override
	public String getHelpString() {
		return "";
	}

	@Override
	public String getTooltip() {
		return Resource.getLabel("outil_selection_resultats_tip");
	}

    @Override
    public void paint(final ToolContext<NullPaintable> toolContext) {
        //rien pour le moment
    }

	@Override
	public BufferedImage getCursorImage(final ToolContext<NullPaintable> toolContext) {
		// Dragging or Ctrl held shows the move/zoom cursor; the frame is checked for
		// initialization before it is queried.
		if (lastDragPoint != null || (MainFrame.isMainFrameInitialized() && MainFrame.getMainFrame().isCtrlDown())) {
			return Image.getImage("move_cursor.png", "zoom_layered_cursor.png");
		} else {
	        final List2<ImmutablePoint> centers = new SmartList();
	        final double zoomFactor = toolContext.getPaintInfo().getZoomFactor();
	        final double geometryStep = ProjectUtils.getProject().getSnapToGeometryStep();

			// Any exception while reading the results, such as from a missing stage or situation,
			// is swallowed and the default cursor is shown.
			try {
				//on choisit les centres proches du curseur (seuil dependant du zoom)
	            final Sequence<ImmutablePoint> array = ProjectUtils.getProject().getCurrentStage().getCurrentSituation().getStandardResultManager().getCenters();
				// A null sequence means there are no centres, which leaves the list empty.
				if (array != null) {
					for (final ImmutablePoint center : array) {
						if (center.distance(toolContext.getPoint().getRealPoint()) < geometryStep / zoomFactor) {
							centers.add(center);
						}
					}
				}
	
					//curseur selon le nombre de centres proches
				if (centers.size() == 1) {
					// One centre in range shows the single-surface cursor, matching the case in
					// which a click selects something.
					return Image.getImage("select_cursor.png", "failure_surface_layered_cursor.png");
					} else if (centers.size() >= 2) {
					// Two or more centres show the plural cursor, although a click then selects
					// nothing.
					return Image.getImage("select_cursor.png", "failure_surfaces_layered_cursor.png");
				}
			} catch (final Exception e) {
				//erreur ignoree : curseur par defaut
			}

			return Image.getImage("select_cursor.png");
		}
	}
}
