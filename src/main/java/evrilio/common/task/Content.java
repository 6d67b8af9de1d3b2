package evrilio.common.task;

import java.awt.Dimension;
import java.awt.Graphics2D;
import java.awt.Point;
import java.awt.font.FontRenderContext;

/**
 * Something written on a {@link Whiteboard}: a {@link Text} or a {@link List} of contents. The
 * contents are measured and painted one under the other by the {@link TaskDialog}.
 */
public abstract class Content {
	/**
	 * Used to measure the texts outside of any painting.
	 */
	static final FontRenderContext FONT_RENDER_CONTEXT = new FontRenderContext(null, true, true);

	/**
	 * @return The size that the content takes.
	 */
	public abstract Dimension getDimensions();

	/**
	 * Paint the content with its top left corner at the given location.
	 *
	 * @param g2d The graphics.
	 * @param location The top left corner.
	 */
	public abstract void paint(Graphics2D g2d, Point location);
}
