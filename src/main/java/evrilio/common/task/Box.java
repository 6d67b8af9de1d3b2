package evrilio.common.task;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.Graphics2D;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.Stroke;

/**
 * A framed list of contents, painted on a background of its own color. The user selects a box
 * in the dialog to run its {@link BoxSelectionAction}.
 */
public class Box extends List {
	/**
	 * Space between the frame and the contents.
	 */
	private static final int PADDING = 8;
	private final Color color;
	private final BoxSelectionAction boxSelectionAction;
	/**
	 * Both are volatile so that a value written on one thread is seen on another without locking.
	 */
	private volatile boolean selected;
	/**
	 * Where the box was last painted, null before.
	 */
	private volatile Rectangle paintedBounds;

	/**
	 * Constructor.
	 *
	 * @param color The color of the box.
	 * @param boxSelectionAction The action done when the box is selected.
	 */
	public Box(final Color color, final BoxSelectionAction boxSelectionAction) {
		this.color = color;
		this.boxSelectionAction = boxSelectionAction;
		this.selected = false;
		this.paintedBounds = null;
	}

	/**
	 * @return The action done when the box is selected.
	 */
	public BoxSelectionAction getBoxSelectionAction() {
		return this.boxSelectionAction;
	}

	/**
	 * @param selected True if the box is selected.
	 */
	public void setSelected(final boolean selected) {
		this.selected = selected;
	}

	/**
	 * @return True if the box is selected.
	 */
	public boolean isSelected() {
		return this.selected;
	}

	/**
	 * @param point A point in the coordinates of the last painting.
	 *
	 * @return True if the box was painted over that point.
	 */
	boolean contains(final Point point) {
		// Read once into a local so the null check and the hit test use the same rectangle even if
		// paint() replaces it meanwhile.
		final Rectangle bounds = this.paintedBounds;
		return bounds != null && bounds.contains(point);
	}

	@Override
	public Dimension getDimensions() {
		final Dimension dimensions = super.getDimensions();
		// PADDING on each side: contents of 100 x 40 give a box of 116 x 56.
		return new Dimension(dimensions.width + 2 * PADDING, dimensions.height + 2 * PADDING);
	}

	@Override
	public void paint(final Graphics2D g2d, final Point location) {
		final Dimension dimensions = getDimensions();
		// Recorded before drawing; getBoxAt() tests points against these bounds until the next
		// paint.
		this.paintedBounds = new Rectangle(location, dimensions);
		// Light background of the box color, and a frame of the color itself; the frame is dashed
		// while tasks still write in the box.
		g2d.setColor(new Color((this.color.getRed() + 3 * 255) / 4, (this.color.getGreen() + 3 * 255) / 4, (this.color.getBlue() + 3 * 255) / 4));
		// The fill colour set above moves each channel three quarters toward 255, so a channel of
		// 200 becomes (200 + 765) / 4 = 241. Width and height minus one keep the outline inside
		// the measured size.
		g2d.fillRoundRect(location.x, location.y, dimensions.width - 1, dimensions.height - 1, 10, 10);
		// Saved and restored after the frame so the contents are drawn with the caller's stroke.
		final Stroke stroke = g2d.getStroke();
		if (this.selected) {
			g2d.setColor(this.color.darker());
			g2d.setStroke(new BasicStroke(3));
		} else {
			g2d.setColor(this.color);
			// Dashes of 4 on and 4 off until setConsumed(); then the frame is solid.
			g2d.setStroke(isConsumed() ? new BasicStroke(1) : new BasicStroke(1, BasicStroke.CAP_BUTT, BasicStroke.JOIN_MITER, 10, new float[] {4, 4}, 0));
		}
		g2d.drawRoundRect(location.x, location.y, dimensions.width - 1, dimensions.height - 1, 10, 10);
		g2d.setStroke(stroke);
		// Contents start PADDING inside the frame, matching the size from getDimensions().
		super.paint(g2d, new Point(location.x + PADDING, location.y + PADDING));
	}
}
