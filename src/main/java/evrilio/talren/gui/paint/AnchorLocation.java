package evrilio.talren.gui.paint;

import java.awt.geom.AffineTransform;
import java.awt.geom.Rectangle2D;

/**
 * This enumeration indicates the location of an anchor by the location of the dimension bounds.
 * The enumeration value is optionally also complemented by the dimensions of the pertaining glyph bounds.
 */
public enum AnchorLocation {
	/**
	 * Same anchors as the nested enum in AbstractFontShape, but these mutate the given transform
	 * and return nothing.
	 */
	BOTTOM_LEFT_CENTERED {
		@Override
		public void applyTransform(AffineTransform mainAffineTransform, Rectangle2D bounds) {
		}
	},

	BOTTOM_RIGHT_CENTERED {
		@Override
		public void applyTransform(AffineTransform mainAffineTransform, Rectangle2D bounds) {
			// translate concatenates in the transform's current space, so the offset is scaled by
			// any existing scale.
			mainAffineTransform.translate(-bounds.getWidth(), 0);
		}
	},

	TOP_LEFT_CENTERED {
		@Override
		public void applyTransform(AffineTransform mainAffineTransform, Rectangle2D bounds) {
			// Positive y shifts down in screen space, placing the text below a top anchor.
			mainAffineTransform.translate(0, bounds.getHeight());
		}
	},

	TOP_RIGHT_CENTERED {
		@Override
		public void applyTransform(AffineTransform mainAffineTransform, Rectangle2D bounds) {
			mainAffineTransform.translate(-bounds.getWidth(), bounds.getHeight());
		}
	},

	BOTH_AXES_CENTERED {
		@Override
		public void applyTransform(AffineTransform mainAffineTransform, Rectangle2D bounds) {
			// Width 40 and height 10 give a shift of (-20, 5).
			mainAffineTransform.translate(-bounds.getWidth() / 2, bounds.getHeight() / 2);
		}
	},

	LEFT_AND_VERTICALLY_CENTERED {
		@Override
		public void applyTransform(AffineTransform mainAffineTransform, Rectangle2D bounds) {
			mainAffineTransform.translate(0, bounds.getHeight() / 2);
		}
	},

	RIGHT_AND_VERTICALLY_CENTERED {
		@Override
		public void applyTransform(AffineTransform mainAffineTransform, Rectangle2D bounds) {
			mainAffineTransform.translate(-bounds.getWidth(), bounds.getHeight() / 2);
		}
	},

	TOP_AND_HORIZONTALLY_CENTERED {
		@Override
		public void applyTransform(AffineTransform mainAffineTransform, Rectangle2D bounds) {
			// Centred horizontally with the text hanging below the anchor.
			mainAffineTransform.translate(-bounds.getWidth() / 2, bounds.getHeight());
		}
	},

	BOTTOM_AND_HORIZONTALLY_CENTERED {
		@Override
		public void applyTransform(AffineTransform mainAffineTransform, Rectangle2D bounds) {
			mainAffineTransform.translate(-bounds.getWidth() / 2, 0);
		}
	};

	/**
	 * Applies the implied transformation to the given affine transform.
	 *
	 * @param mainAffineTransform the transform object
	 * @param bounds              optional bounds required to determine the actual transformation
	 */
	public abstract void applyTransform(AffineTransform mainAffineTransform, Rectangle2D bounds);

}
