/*
 * Draws a picture scaled by a single ratio over a black frame, with a green halo when selected.
 * Without an image it draws a 300 by 300 box crossed by both diagonals. The ratio stays 1 until
 * setScale fits the image into a maximum size.
 */
package evrilio.talren.gui.print.block;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.geom.AffineTransform;
import java.awt.geom.Line2D;
import java.awt.geom.Rectangle2D;
import java.awt.image.BufferedImage;

/**
 * Image.
 */
public class PictureBlock extends AbstractBlock {
	private final BufferedImage _image;
	/** Ratio pour la mise à l'échelle de l'image */
	private double _ratio = 1.0d;

	public PictureBlock(final String nom, final BufferedImage img) {
		super(nom);
		_image = img;
	}

	/**
	 * Takes the smaller per-axis ratio, each 1 when that side already fits, so the aspect is kept;
	 * e.g. 800 by 400 into 400 by 400 gives 0.5, then 0.501. A null image leaves the ratio
	 * unchanged.
	 */
	public void setScale(final int maxX, final int maxY) {
		if (_image != null) {
			double ratioX = 1.0d;
			double ratioY = 1.0d;
			if (_image.getHeight() > maxY) {
				ratioY = (double) maxY / (double) _image.getHeight();
			}
			if (_image.getWidth() > maxX) {
				ratioX = (double) maxX / (double) _image.getWidth();
			}
			if (ratioX < ratioY) {
				_ratio = ratioX;
			} else {
				_ratio = ratioY;
			}
			// Légère majoration du ratio
			_ratio *= 1.002d;
		}
	}

	@Override
	public void drawBlock(final Graphics2D g2d) {
		if (_selected) {
			g2d.setColor(Color.GREEN.darker());
			if (_image != null) {
				// The halo reaches 6 image pixels beyond each side, scaled by the ratio.
				g2d.fill(new Rectangle2D.Double(_x - (6d * _ratio), _y - (6d * _ratio), (_image.getWidth() + 12) * _ratio, (_image.getHeight() + 12) * _ratio));
			}
			g2d.setColor(Color.BLACK);
		}

		if (_image != null) {
			// The black rectangle is 2 scaled pixels larger on each side, so the image drawn over
			// it leaves a frame.
			g2d.fill(new Rectangle2D.Double(_x - (2d * _ratio), _y - (2d * _ratio), (_image.getWidth() + 4) * _ratio, (_image.getHeight() + 4) * _ratio));

			// Translation is applied before scaling, so the image is scaled from the block's
			// origin.
			final AffineTransform affineTransform = AffineTransform.getTranslateInstance(_x, _y);
			affineTransform.concatenate(AffineTransform.getScaleInstance(_ratio, _ratio));
			g2d.drawImage(_image, affineTransform, null);
		} else {
			g2d.draw(new Rectangle2D.Double(_x, _y, getWidth(), getHeight()));
			// Croix
			g2d.draw(new Line2D.Double(_x, _y, _x + getWidth(), _y + getHeight()));
			g2d.draw(new Line2D.Double(_x + getWidth(), _y, _x, _y + getHeight()));
		}
	}

	@Override
	public int getHeight() {
		if (_image != null) {
			// Includes the 4 px of frame; a 400 px high image at ratio 0.501 gives 204.
			return (int) (_image.getHeight() * _ratio + 4d);
		} else {
			return 300;
		}
	}

	@Override
	public int getWidth() {
		if (_image != null) {
			return (int) (_image.getWidth() * _ratio + 4d);
		} else {
			return 300;
		}
	}
}
