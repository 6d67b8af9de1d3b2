package evrilio.talren.gui.paint;

import java.awt.Dimension;
import java.awt.Shape;
import java.awt.geom.AffineTransform;

import evrilio.common.Dimension2D;
import evrilio.common.SecureArea;

/**
 * Area holding a glyph outline together with the transformed size of its text.
 */
public abstract class AbstractFontShape extends SecureArea {

	/**
	 * Null until a subclass constructor sets it, so both getters depend on that assignment.
	 */
	protected Dimension2D dimensions = null;

	protected AbstractFontShape(Shape shape) {
		super(shape);
	}


	/**
	 * Gets the bounding box of this Shape. The returned value is already transformed.
	 *
	 * @return the dimensions of this glyph shape
	 */
	public Dimension2D getDimensions() {
		return this.dimensions;
	}


	/**
	 * Gets the integer bounding box of this Shape. The returned value is already transformed.
	 *
	 * @return the dimensions of this glyph shape
	 */
	public Dimension getIntegerDimensions() {
		// Sizes are rounded up, so 10.2 by 4.0 becomes 10 by... 11 by 4, never smaller than the
		// real bounds.
		return new Dimension((int) Math.ceil(this.dimensions.getWidth()), (int) Math.ceil(this.dimensions.getHeight()));
	}

	/**
	 * This enumeration indicates the location of an anchor by the location of the dimension bounds.
	 * The enumeration value is optionally also complemented by the dimensions of the pertaining glyph bounds.
	 */
	public enum AnchorLocation {
		/**
		 * Offsets assume y grows downward and the anchor sits on the text baseline; adding the
		 * height moves the text below a top anchor.
		 */
		BOTTOM_LEFT_CENTERED {
			@Override
			public AffineTransform applyTransform(AffineTransform affineTransform, Dimension2D bounds) {
				// The given transform is returned as is, with bounds left unused.
				return affineTransform;
			}
		},

		BOTTOM_RIGHT_CENTERED {
			@Override
			public AffineTransform applyTransform(AffineTransform affineTransform, Dimension2D bounds) {
				// Each constant concatenates in place, so the caller's transform is changed as
				// well as returned.
				affineTransform.concatenate(AffineTransform.getTranslateInstance(-bounds.getWidth(), 0));
				return affineTransform;
			}
		},

		TOP_LEFT_CENTERED {
			@Override
			public AffineTransform applyTransform(AffineTransform affineTransform, Dimension2D bounds) {
				affineTransform.concatenate(AffineTransform.getTranslateInstance(0, bounds.getHeight()));
				return affineTransform;
			}
		},

		TOP_RIGHT_CENTERED {
			@Override
			public AffineTransform applyTransform(AffineTransform affineTransform, Dimension2D bounds) {
				affineTransform.concatenate(AffineTransform.getTranslateInstance(-bounds.getWidth(), bounds.getHeight()));
				return affineTransform;
			}
		},

		BOTH_AXES_CENTERED {
			@Override
			public AffineTransform applyTransform(AffineTransform affineTransform, Dimension2D bounds) {
				// Half offsets centre the text; for width 40 and height 10 the shift is (-20, 5).
				affineTransform.concatenate(AffineTransform.getTranslateInstance(
						-bounds.getWidth() / 2, bounds.getHeight() / 2));
				return affineTransform;
			}
		},

		LEFT_AND_VERTICALLY_CENTERED {
			@Override
			public AffineTransform applyTransform(AffineTransform affineTransform, Dimension2D bounds) {
				affineTransform.concatenate(AffineTransform.getTranslateInstance(0, bounds.getHeight() / 2));
				return affineTransform;
			}
		},

		RIGHT_AND_VERTICALLY_CENTERED {
			@Override
			public AffineTransform applyTransform(AffineTransform affineTransform, Dimension2D bounds) {
				affineTransform.concatenate(AffineTransform.getTranslateInstance(-bounds.getWidth(), bounds.getHeight() / 2));
				return affineTransform;
			}
		},

		TOP_AND_HORIZONTALLY_CENTERED {
			@Override
			public AffineTransform applyTransform(AffineTransform affineTransform, Dimension2D bounds) {
				affineTransform.concatenate(AffineTransform.getTranslateInstance(-bounds.getWidth() / 2, bounds.getHeight()));
				return affineTransform;
			}
		},

		BOTTOM_AND_HORIZONTALLY_CENTERED {
			@Override
			public AffineTransform applyTransform(AffineTransform affineTransform, Dimension2D bounds) {
				affineTransform.concatenate(AffineTransform.getTranslateInstance(-bounds.getWidth() / 2, 0));
				return affineTransform;
			}
		};

		/**
		 * Applies the implied transformation to the given affine transform.
		 *
		 * @param affineTransform the transform object
		 * @param bounds          optional bounds required to determine the actual transformation
		 * @return the modified affine transform
		 */
		public abstract AffineTransform applyTransform(AffineTransform affineTransform, Dimension2D bounds);

	}

}
