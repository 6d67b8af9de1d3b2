package evrilio.common.task;

import java.awt.Dimension;
import java.awt.Graphics2D;
import java.awt.Point;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Contents written one under the other. The tasks add contents from their own threads while the
 * dialog paints them, so the contents are kept in a copy-on-write list.
 */
public class List extends Content {
	/**
	 * Vertical space between two contents.
	 */
	private static final int GAP = 3;
	private final java.util.List<Content> contents;
	private volatile boolean consumed;

	/**
	 * Create an empty list.
	 */
	public List() {
		this.contents = new CopyOnWriteArrayList<Content>();
		this.consumed = false;
	}

	/**
	 * Add a content after the others.
	 *
	 * @param content The content.
	 */
	public void addContent(final Content content) {
		this.contents.add(content);
	}

	/**
	 * Mark the list as complete: nothing more will be written in it.
	 */
	public void setConsumed() {
		this.consumed = true;
	}

	/**
	 * @return True once nothing more will be written in the list.
	 */
	public boolean isConsumed() {
		return this.consumed;
	}

	@Override
	public Dimension getDimensions() {
		int width = 0;
		int height = 0;
		// A copy-on-write list is iterated over a snapshot, so a content added meanwhile is not
		// measured in this pass.
		for (final Content content : this.contents) {
			final Dimension dimensions = content.getDimensions();
			width = Math.max(width, dimensions.width);
			// GAP goes only between contents: heights 10, 20 and 15 give 10 + 3 + 20 + 3 + 15 =
			// 51. An empty list measures 0 x 0.
			height += (height == 0 ? 0 : GAP) + dimensions.height;
		}
		return new Dimension(width, height);
	}

	@Override
	public void paint(final Graphics2D g2d, final Point location) {
		int y = location.y;
		for (final Content content : this.contents) {
			content.paint(g2d, new Point(location.x, y));
			// Same spacing as getDimensions(), so painted positions match the measured height.
			y += content.getDimensions().height + GAP;
		}
	}

	/**
	 * Find the innermost box painted at a point.
	 *
	 * @param point The point, in the coordinates of the last painting.
	 *
	 * @return The box, or null if there is none at that point.
	 */
	public Box getBoxAt(final Point point) {
		// The first box holding the point wins. The search goes into its own contents so that
		// nested groups select the deepest box, and falls back to the outer box.
		for (final Content content : this.contents) {
			if (content instanceof Box) {
				final Box box = (Box) content;
				if (box.contains(point)) {
					final Box innerBox = box.getBoxAt(point);
					return innerBox != null ? innerBox : box;
				}
			}
		}
		return null;
	}
}
