/*
 * Lets the user edit the current stage's envelope by clicking segments, each click producing one
 * undoable EnvelopeEdit, while paint draws that envelope in translucent blue over the geometry.
 * The hit test for clicks and cursors runs over every project segment. The only state is
 * lastDragPoint: dragging sets it, and drop or unload clear it. While it is set, the cursor shows
 * the move image.
 */
package evrilio.talren.gui.tool;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Point;
import java.awt.geom.Line2D;
import java.awt.image.BufferedImage;

import javax.swing.ImageIcon;

import evrilio.common.List2;
import evrilio.common.Resource;
import evrilio.common.SmartList;
import evrilio.common.Tools;
import evrilio.talren.business.Paintable;
import evrilio.talren.business.ProjectUtils;
import evrilio.talren.business.Segment;
import evrilio.talren.business.Stage;
import evrilio.talren.gui.MainFrame;
import evrilio.talren.gui.image.Image;
import evrilio.talren.gui.paint.AdaptiveStroke;
import evrilio.talren.gui.undo.EnvelopeEdit;

/**
 * Outil de définition manuelle de l'enveloppe du talus de la phase courante : un clic sur un
 * segment l'ajoute à la fin de l'enveloppe, ou l'en retire s'il en fait déjà partie. Un glisser
 * déplace la vue et la molette la zoome.
 */
public class EnvelopeDefinitionTool implements Tool<Segment> {

	/** Last component point of the current drag, null when not dragging. */
	private Point lastDragPoint = null;

	/**
	 * Returns without an edit when no stage is current or the click hit no segment. Otherwise a
	 * new list is built from the stage's envelope segments, the clicked segment is toggled in it,
	 * and the list goes to an EnvelopeEdit, whose doo() result is what the undo manager records.
	 */
	public void processMouseClicked(ToolContext<Segment> toolContext) {
		Stage stage = ProjectUtils.getProject().getCurrentStage();
		if (stage == null || toolContext.getSelectedPaintable() == null) {
			return;
		}
		List2<Segment> newSegments = new SmartList<Segment>(stage.getEnvelopeSegments());
		if (newSegments.contains2(toolContext.getSelectedPaintable())) {
			// Toggling keeps the order of the others, and an added segment goes last: with
			// envelope [s1, s2], clicking s1 gives [s2] and clicking s3 gives [s1, s2, s3].
			newSegments.remove(toolContext.getSelectedPaintable());
		} else {
			newSegments.add(toolContext.getSelectedPaintable());
		}
		MainFrame.getMainFrame().getUndoManager().addEdit(new EnvelopeEdit(newSegments, stage).doo());
		MainFrame.getMainFrame().updateAll();
	}

	public void processMouseDoubleClicked(ToolContext<Segment> toolContext) {
	}

	public void processMouseRightClicked(ToolContext<Segment> toolContext) {
	}

	public void processMouseDragged(ToolContext<Segment> toolContext) {
		// A drag pans the view.
		lastDragPoint = ToolUtils.pan(toolContext, lastDragPoint);
	}

	public void processMouseDropped(ToolContext<Segment> toolContext) {
		lastDragPoint = null;
	}

	public void processMouseWheelMoved(ToolContext<Segment> toolContext) {
		ToolUtils.zoom(toolContext);
	}

	public boolean processKeyEvent(ToolContext<Segment> toolContext) {
		return false;
	}

	public void processSelection(ToolContext<Segment> toolContext) {
	}

	/**
	 * Returns every project segment whose selection bounds, computed for the current paint info,
	 * contain the mouse's real point. The array is empty when none does.
	 */
	public Segment[] getSelectablePaintables(ToolContext<Segment> toolContext) {
		List2<Segment> segments = new SmartList<Segment>();
		for (Segment segment : ProjectUtils.getProject().getSegments()) {
			if (segment.getSelectionBounds(toolContext.getPaintInfo()).contains(toolContext.getPoint().getRealPoint())) {
				segments.add(segment);
			}
		}
		return segments.toArray(new Segment[segments.size()]);
	}

	public boolean shouldRemainSelected(Paintable paintable) {
		return false;
	}

	public boolean shouldUpdateSelectionWhenStartingDrag() {
		// A drag pans the view, so it keeps the selection.
		return false;
	}

	public void paint(ToolContext<Segment> toolContext) {
		Stage stage = ProjectUtils.getProject().getCurrentStage();
		if (stage == null) {
			return;
		}
		// The segments of the envelope are drawn over the geometry, y negated for the drawing space.
		toolContext.getGraphics2D().setColor(Tools.getAlphaizedColor(Color.BLUE, 100));
		toolContext.getGraphics2D().setStroke(new AdaptiveStroke(5f, BasicStroke.CAP_ROUND, BasicStroke.JOIN_ROUND, toolContext.getPaintInfo()));
		for (Segment segment : stage.getEnvelopeSegments()) {
			toolContext.getGraphics2D().draw(new Line2D.Double(segment.getPoint1().getX(), -segment.getPoint1().getY(), segment.getPoint2().getX(), -segment.getPoint2().getY()));
		}
	}

	/**
	 * The move cursor wins while panning or while Ctrl is down. Otherwise the overlay reflects how
	 * many segments lie under the mouse: one, several, or none.
	 */
	public BufferedImage getCursorImage(ToolContext<Segment> toolContext) {
		if (lastDragPoint != null || (MainFrame.isMainFrameInitialized() && MainFrame.getMainFrame().isCtrlDown())) {
			return Image.getImage("move_cursor.png", "zoom_layered_cursor.png");
		}
		int count = getSelectablePaintables(toolContext).length;
		if (count == 1) {
			return Image.getImage("select_cursor.png", "segment_layered_cursor.png");
		} else if (count > 1) {
			return Image.getImage("select_cursor.png", "segments_layered_cursor.png");
		}
		return Image.getImage("select_cursor.png");
	}

	public ImageIcon getIcon() {
		return Image.getIcon("modify_envelope_icon.png");
	}

	public String getTooltip() {
		return Resource.getLabel("outil_definition_enveloppe_tip");
	}

	/**
	 * Matches any instance of this class, whatever its state.
	 */
	public boolean equals(Tool<?> anotherTool) {
		return anotherTool instanceof EnvelopeDefinitionTool;
	}

	public void load() {
	}

	/**
	 * Clearing the drag point keeps a later use of the tool from continuing an old pan or showing
	 * the move cursor.
	 */
	public void unload() {
		lastDragPoint = null;
	}

	public String getHelpString() {
		return "";
	}
}
