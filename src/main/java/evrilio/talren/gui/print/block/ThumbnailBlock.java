/*
 * Draws an image thumbnail at _x, _y, scaled by _ratio, with a black frame and the block name
 * below it, plus a darker green highlight when the block is selected. A null image is drawn
 * instead as a 300 by 300 box crossed by both diagonals. The ratio stays 1.0 until setScale is
 * called, so calling it before layout and drawing keeps getWidth, getHeight and drawBlock in
 * agreement.
 */
package evrilio.talren.gui.print.block;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.geom.AffineTransform;
import java.awt.geom.Line2D;
import java.awt.geom.Rectangle2D;
import java.awt.image.BufferedImage;

import evrilio.talren.gui.paint.AbsoluteFontShape;
import evrilio.talren.gui.paint.AbstractFontShape;
import evrilio.talren.gui.print.PrintConstants;

/**
 * Un bloc affichant une vignette.
 */
public class ThumbnailBlock extends AbstractBlock
{
  /**
   * Image.
   */
  private final BufferedImage _image;
  /**
   * Coefficient d'affichage vis à vis de l'image.
   */
  private double _ratio = 1.0;

  /* Constructeurs */
  /**
   * Construit un ThumbnailBlock.
   *
   * @param nom le nom du ThumbnailBlock à conserver.
   * @param image l'image à afficher.
   */
  public ThumbnailBlock(final String nom, final BufferedImage image) {
    super(nom);
    this._image = image;
  }

  /* (non-Javadoc)
   * @see evrilio.talren.gui.print.block.Block#getWidth()
   */
  @Override
  public int getWidth() {
    if (_image != null) {
      // The 4 extra pixels are not scaled; for example, a 200 pixel wide image at ratio 0.5 gives
      // 104.
      return (int) ((this._image.getWidth() * this._ratio) + 4);
    } else {
      return 300;
    }
  }

  /* (non-Javadoc)
   * @see evrilio.talren.gui.print.block.Block#getHeight()
   */
  @Override
  public int getHeight() {
    if (_image != null) {
      // The 14 extra pixels leave room for the name, whose anchor drawBlock places at _y +
      // getHeight().
      return (int) ((this._image.getHeight() * this._ratio) + 14);
    } else {
      return 300;
    }
  }

  @Override
  public void drawBlock(Graphics2D g2d) {
    if (this._selected) {
      g2d.setColor(Color.GREEN.darker());
      if (_image != null) {
        // The highlight reaches 6 scaled pixels past the left and top edges, and its height adds
        // 18 unscaled pixels so it also covers the name.
        g2d.fill(new Rectangle2D.Double(this._x - (6 * this._ratio), this._y - (6 * this._ratio),
                (this._image.getWidth() + 12) * this._ratio,
                (this._image.getHeight() * this._ratio) + 18));
      }
      g2d.setColor(Color.BLACK);
    }
    if (_image != null) {
      // The black rectangle is filled first and is 2 scaled pixels larger on each side, so only
      // its edge stays visible around the image.
      g2d.fill(new Rectangle2D.Double(this._x - (2 * this._ratio), this._y - (2 * this._ratio),
              (this._image.getWidth() + 4) * this._ratio,
              (this._image.getHeight() + 4) * this._ratio));
      AffineTransform affineTransform = AffineTransform.getTranslateInstance(this._x, this._y);
      affineTransform.concatenate(AffineTransform.getScaleInstance(_ratio, _ratio));
      g2d.drawImage(this._image, affineTransform, null);
    } else {
      g2d.draw(new Rectangle2D.Double(this._x, this._y, this.getWidth(), this.getHeight()));
      g2d.draw(new Line2D.Double(this._x, this._y, this._x + getWidth(), this._y + getHeight()));
      g2d.draw(new Line2D.Double(this._x + getWidth(), this._y, this._x, this._y + getHeight()));
    }
    g2d.setFont(PrintConstants.ARIAL_GRAS_10);
    g2d.fill(new AbsoluteFontShape(this._nom, this._x, this._y + getHeight(),
            AbstractFontShape.AnchorLocation.BOTTOM_LEFT_CENTERED, g2d));
  }

  /**
   * Each axis ratio stays 1.0 unless the image exceeds that bound, so images are never enlarged,
   * and the smaller ratio keeps the aspect. For example, 800x400 within 400x300 gives ratios 0.5
   * and 0.75, so ratio 0.5 and a 400x200 image.
   */
  public void setScale(int maxX, int maxY) {
    if (_image != null) {
      double ratioX = 1.0, ratioY = 1.0;
      if (this._image.getHeight() > maxY) {
        ratioY = (double) maxY / this._image.getHeight();
      }
      if (this._image.getWidth() > maxX) {
        ratioX = (double) maxX / this._image.getWidth();
      }
      if (ratioX < ratioY) {
        this._ratio = ratioX;
      } else {
        this._ratio = ratioY;
      }
    }
  }
}
