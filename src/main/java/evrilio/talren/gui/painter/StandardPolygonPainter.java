package evrilio.talren.gui.painter;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.Paint;
import java.awt.PaintContext;
import java.awt.Rectangle;
import java.awt.RenderingHints;
import java.awt.TexturePaint;
import java.awt.geom.AffineTransform;
import java.awt.geom.Rectangle2D;
import java.awt.image.BufferedImage;
import java.awt.image.ColorModel;

import evrilio.common.Tools;
import evrilio.talren.business.PaintMode;
import evrilio.talren.business.ProjectUtils;
import evrilio.talren.business.SoilLayer;
import evrilio.talren.business.Stage;
import evrilio.talren.business.StandardPolygon;
import evrilio.talren.business.paintinfo.PaintInfo;
import evrilio.talren.gui.paint.AdaptiveStroke;
import evrilio.talren.gui.paint.AnchorLocation;
import evrilio.talren.gui.paint.NewAdaptiveFontShape;

/**
 * Dessine un polygone rempli de la couleur ou du motif de la couche de sol qui lui est affectée
 * (dans la phase courante s'il y en a une), selon le mode de dessin du projet.
 */
public class StandardPolygonPainter extends HelpedPainter<StandardPolygon, StandardPolygon.StandardPolygonPainterHelper> {

	public StandardPolygonPainter(StandardPolygon polygon) {
		super(polygon);
	}

	@Override
	public void paint(Graphics2D g2d, PaintInfo paintInfo) {
		// With no current stage, the project's own soil layer affectation is used below.
		Stage stage = ProjectUtils.getProject().getCurrentStage();
		// Un polygone désactivé dans la phase courante n'est pas dessiné
		if (stage != null && !stage.isPolygonEnabled(paintable)) {
			return;
		}
		SoilLayer soilLayer = stage != null ? stage.getAffectedSoilLayerForPolygon(paintable)
				: ProjectUtils.getProject().getAffectedSoilLayerForPolygon(paintable);
		boolean selected = paintInfo.getSelectedPaintable() == paintable;

		// No soil layer, or a paint mode other than these two, leaves the polygon unfilled; the
		// selection is still shown.
		if (soilLayer != null) {
			if (ProjectUtils.getProject().getPaintMode() == PaintMode.COLORS) {
				g2d.setPaint(soilLayer.getColor());
				g2d.fill(painterHelper.getPolygonArea());
			} else if (ProjectUtils.getProject().getPaintMode() == PaintMode.PATTERNS) {
				g2d.setPaint(new PatternPaint(soilLayer.getPattern().getImage()));
				g2d.fill(painterHelper.getPolygonArea());
			}
		}

		if (selected) {
			// La sélection est montrée par un voile rouge et un contour épais
			g2d.setPaint(Tools.getAlphaizedColor(Color.RED, 60));
			g2d.fill(painterHelper.getPolygonArea());
			g2d.setPaint(Color.RED);
			// The outline is 2 pixels on screen, whatever the zoom.
			g2d.setStroke(new AdaptiveStroke(2.0f, paintInfo));
			g2d.draw(painterHelper.getPolygonArea());
		}

		// Nom de la couche au point calculé à l'intérieur du polygone
		if (soilLayer != null && ProjectUtils.getProject().getShowPolygonNames() && !paintInfo.isThumbnailDrawing()
				&& !Double.isNaN(painterHelper.getCurrentCalculatedX()) && !Double.isNaN(painterHelper.getCurrentCalculatedY())) {
			// NaN coordinates mean no label point was computed; thumbnails get no names.
			g2d.setFont(ProjectUtils.STANDARD_FONT.deriveFont(7f));
			// y is negated because drawing uses real coordinates with y flipped.
			NewAdaptiveFontShape textShape = new NewAdaptiveFontShape(soilLayer.getName(), painterHelper.getCurrentCalculatedX(),
					-painterHelper.getCurrentCalculatedY(), AnchorLocation.BOTH_AXES_CENTERED, g2d.getFont());
			textShape.prepareGraphics2D(g2d, paintInfo.getZoomFactor());
			g2d.setPaint(selected ? Color.RED : Color.BLACK);
			textShape.fill(g2d);
			// This restores what prepareGraphics2D changed, so later painters get the original
			// state.
			textShape.restoreGraphics2D(g2d);
		}
	}

	/**
	 * Motif répété à taille constante à l'écran : la texture est posée dans l'espace de l'écran,
	 * quelle que soit la transformation du dessin.
	 */
	public static class PatternPaint implements Paint {

		private final TexturePaint texturePaint;

		public PatternPaint(java.awt.Image image) {
			// getWidth(null) is -1 while the image is not loaded, and BufferedImage rejects sizes
			// below 1.
			int width = Math.max(1, image.getWidth(null));
			int height = Math.max(1, image.getHeight(null));
			BufferedImage bufferedImage = new BufferedImage(width, height, BufferedImage.TYPE_INT_ARGB);
			Graphics2D g2d = bufferedImage.createGraphics();
			g2d.drawImage(image, 0, 0, null);
			g2d.dispose();
			texturePaint = new TexturePaint(bufferedImage, new Rectangle(0, 0, width, height));
		}

		public PaintContext createContext(ColorModel colorModel, Rectangle deviceBounds, Rectangle2D userBounds,
				AffineTransform transform, RenderingHints hints) {
			// Device bounds are passed as user bounds with an identity transform, so tiles sit on
			// screen pixels and the pattern keeps its size and orientation whatever the zoom.
			return texturePaint.createContext(colorModel, deviceBounds, deviceBounds, new AffineTransform(), hints);
		}

		public int getTransparency() {
			return texturePaint.getTransparency();
		}
	}
}
