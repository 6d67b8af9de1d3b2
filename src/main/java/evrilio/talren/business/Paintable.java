package evrilio.talren.business;

import evrilio.common.GraphicalBounds;
import evrilio.talren.business.paintinfo.PaintInfo;
import evrilio.talren.business.selectionbounds.SelectionBounds;

/**
 * This interface represents an object that can be painted. It provides the graphical bounds of the
 * object, its selection bounds and a name to display.
 */
public interface Paintable {

	/**
	 * Returns the bounds which must be taken into account to display this object using the given
	 * paint pack.
	 * 
	 * @param paintInfo the paint pack which will be used to display the paintable.
	 * @return Returns the bounds which must be taken into account to display this paintable
	 */
	public GraphicalBounds getGraphicalBounds(PaintInfo paintInfo);

	/**
	 * Returns the bounds which must be taken into account to select this object.
	 * 
	 * @param paintInfo the paint pack which will be used to display the paintable.
	 * @return returns the bounds which must be taken into account to select this paintable
	 */
	public SelectionBounds getSelectionBounds(PaintInfo paintInfo);

	/**
	 * Getter for the name of the paintable, which can be displayed on the screen.
	 * 
	 * @return the string of the paintable name
	 */
	public String getPaintName();
}
