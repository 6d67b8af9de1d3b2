package evrilio.talren.gui.undo;

import java.awt.geom.Point2D;

import javax.swing.undo.CannotRedoException;
import javax.swing.undo.CannotUndoException;

import evrilio.common.Resource;
import evrilio.talren.business.Point;
import evrilio.talren.business.ProjectUtils;

/**
 * An independent undoable edit:
 * displacing a point which does not define two segments.
 */
public class PointToPointModificationEdit extends IndependantTalrenEdit {

	/**
	 * Concerned point.
	 */
	private final Point point;

	/**
	 * Name of concerned point, as it was when the edit was made.
	 */
	private final String pointName;

	/**
	 * Old point coordinates, for undo.
	 */
	private final Point2D oldCoordinates;

	/**
	 * New point coordinates, for redo.
	 */
	private final Point2D newCoordinates;

	/**
	 * A memory to save important data concerning polygonization.
	 */
	private final MemoryEdit.PolygonMemory polygonMemory;

	/**
	 * Builds a new edit with the given displaced point and its new coordinates.
	 * @param point the displaced point
	 * @param newCoordinates the new coordinates of the point
	 */
	public PointToPointModificationEdit(Point point, Point2D newCoordinates) {
		// The constructor records both locations but leaves the point where it is; redo moves it.
		this.point = point;
		this.pointName = point.getName();
		// The old location is copied into a new object, so later moves of the point do not change
		// the value undo puts back.
		this.oldCoordinates = new Point2D.Double( point.getX(), point.getY() );
		this.newCoordinates = newCoordinates;
		polygonMemory = new MemoryEdit.PolygonMemory();
	}

	// Child methods

	/**
	 * {@inheritDoc}
	 *
	 * <p> <b>Undoable</b>. Concerned point is put back to its original location.
	 * @throws CannotUndoException if no further undo is possible.
	 */
	@Override
	public void undo() throws CannotUndoException {
		if ( !canUndo() )
			throw new CannotUndoException();
		done = false;
		// Only the coordinates change; no point or segment is added or removed, so there is no
		// selection or envelope to update.
		point.setLocation(oldCoordinates);
		ProjectUtils.getProject().runPolygonization();
		ProjectUtils.getProject().refreshGeometry();
		// Restored after polygonization so that the stored state replaces what was recomputed for
		// the old location.
		polygonMemory.restore();
	}

	/**
	 * {@inheritDoc}
	 *
	 * <p> <b>Redoable</b>. Concerned point is put back to its modified location.
	 * @throws CannotRedoException if no further redo is possible.
	 */
	@Override
	public void redo() throws CannotRedoException {
		if ( !canRedo() )
			throw new CannotRedoException();
		// Stored before the move, so a later undo can bring back the polygon state as it was
		// before it.
		polygonMemory.store();
		point.setLocation(newCoordinates);
		ProjectUtils.getProject().runPolygonization();
		ProjectUtils.getProject().refreshGeometry();
		done = true;
	}

	/**
	 * {@inheritDoc}
	 *
	 * <p> Gives the presentation name of this edit, using the point name.
	 */
	@Override
	public String getPresentationName() {
		return Resource.getLabel("deplacer_point", new String[]{"%p", pointName});
	}

	@Override
	public String getDoneMessage() {
		return Resource.getLabel("point_deplace");
	}

}
