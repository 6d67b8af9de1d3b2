package evrilio.talren.gui.print.printshot;

import java.awt.Dimension;
import java.awt.Graphics2D;
import java.awt.geom.AffineTransform;
import java.awt.image.BufferedImage;
import java.text.DateFormat;

import evrilio.common.Common;
import evrilio.common.DefaultGraphicalBounds;
import evrilio.common.DivisibleImage;
import evrilio.common.GraphicalBounds;
import evrilio.common.Resource;
import evrilio.common.Sequence;
import evrilio.talren.business.KutchScale;
import evrilio.talren.business.ProjectUtils;
import evrilio.talren.business.ScaleChoiceType;
import evrilio.talren.business.ScaleParameterable;
import evrilio.talren.business.Situation;
import evrilio.talren.gui.GraphicalPanel;
import evrilio.talren.gui.Renderer;
import evrilio.talren.gui.print.Printable;

/**
 * Print shot that renders its printable into a fixed 2000 x 1280 image, framed by bounds in
 * centimeters, at an optimized, manual or Kutch-rounded scale. Every constructor draws the image,
 * so it is set once construction ends.
 */
public class GraphicsPrintShot extends AbstractPrintShot implements ScaleParameterable {

	// image dimensions, which are standard by choice
	public static final Dimension DEFAULT_GRAPHICS_DIMENSIONS = new Dimension(2000, 1280);

	// print shot size bounds (in centimeters)
	private double xMinBound;
	private double xMaxBound;
	private double yMinBound;
	private double yMaxBound;
	
	// scale values
	private ScaleChoiceType scaleChoiceType;
	private Sequence<KutchScale> selectedKutchScales;
	private double manualScale;
	private double appliedScale;	// dynamic!
	private DivisibleImage image;
	
	/**
	 * Takes the scale settings from the current project and the bounds from the printable itself.
	 */
	public GraphicsPrintShot(Printable<?> printable) {
		super(printable, true);
		Common.getLogger().info("cliché d'impression par défaut créé");
		scaleChoiceType = ProjectUtils.getProject().getScaleChoiceType();
		selectedKutchScales = ProjectUtils.getProject().getSelectedKutchScales();
		manualScale = ProjectUtils.getProject().getManualScale();
		GraphicalBounds graphicalBounds = printable.getGraphicalBounds(null);
		xMinBound = graphicalBounds.getXMin();
		xMaxBound = graphicalBounds.getXMax();
		yMinBound = graphicalBounds.getYMin();
		yMaxBound = graphicalBounds.getYMax();
		drawImageImpl();
	}
	
	/**
	 * Uses the given bounds and always starts at the optimized scale, whatever the project
	 * setting.
	 */
	public GraphicsPrintShot(Printable<?> printable, GraphicalBounds graphicalBounds) {
		super(printable, false);
		Common.getLogger().info("cliché d'impression manuel créé");
		scaleChoiceType = ScaleChoiceType.OPTIMIZED_SCALE;
		selectedKutchScales = ProjectUtils.getProject().getSelectedKutchScales();
		manualScale = ProjectUtils.getProject().getManualScale();
		xMinBound = graphicalBounds.getXMin();
		xMaxBound = graphicalBounds.getXMax();
		yMinBound = graphicalBounds.getYMin();
		yMaxBound = graphicalBounds.getYMax();
		drawImageImpl();
	}
	
	/**
	 * Copies the settings, not the image: the copy renders an image of its own. The Kutch sequence
	 * comes through the getter, which hands back a clone.
	 */
	public GraphicsPrintShot(GraphicsPrintShot duplicated) {
		super(duplicated.getPrintable(), false);
		Common.getLogger().info("cliché d'impression cloné");
		scaleChoiceType = duplicated.getScaleChoiceType();
		selectedKutchScales = duplicated.getSelectedKutchScales();
		manualScale = duplicated.getManualScale();
		xMinBound = duplicated.getXMinBound();
		xMaxBound = duplicated.getXMaxBound();
		yMinBound = duplicated.getYMinBound();
		yMaxBound = duplicated.getYMaxBound();
		drawImageImpl();
	}
	
	/**
	 * Retrieves the image of this PrintShot.
	 * 
	 * @return the image.
	 */
	public DivisibleImage getImage() {
		return image;
	}
	
	@Override
	public DivisibleImage getPreviewImage() {
		return getImage();
	}

	/**
	 * Queries the minimum x value of the bounds (in cm).
	 * 
	 * @return the minimum x value.
	 */
	public double getXMinBound() {
		return xMinBound;
	}	

	/**
	 * Sets the minimum x value of the bounds (in cm).
	 * 
	 * @param xMinBound the minimum x value to set.
	 */
	public void setXMinBound(double xMinBound) {
		// Setters only mark the shot modified; the image and applied scale stay as they were until
		// updatePreviewImage redraws.
		setModified();
		this.xMinBound = xMinBound;
	}

	/**
	 * Queries the maximum x value of the bounds (in cm).
	 * 
	 * @return the maximum x value.
	 */
	public double getXMaxBound() {
		return xMaxBound;
	}
	
	/**
	 * Sets the maximum x value of the bounds (in cm).
	 * 
	 * @param xMaxBound the maximum x value to set.
	 */
	public void setXMaxBound(double xMaxBound) {
		setModified();
		this.xMaxBound = xMaxBound;
	}

	/**
	 * Queries the minimum y value of the bounds (in cm).
	 * 
	 * @return the minimum y value.
	 */
	public double getYMinBound() {
		return yMinBound;
	}
	
	/**
	 * Sets the minimum y value of the bounds (in cm).
	 * 
	 * @param yMinBound the minimum y value to set.
	 */
	public void setYMinBound(double yMinBound) {
		setModified();
		this.yMinBound = yMinBound;
	}

	/**
	 * Queries the maximum y value of the bounds (in cm).
	 * 
	 * @return the maximum y value.
	 */
	public double getYMaxBound() {
		return yMaxBound;
	}

	/**
	 * Sets the maximum y value of the bounds (in cm).
	 * 
	 * @param yMaxBound the maximum y value to set.
	 */
	public void setYMaxBound(double yMaxBound) {
		setModified();
		this.yMaxBound = yMaxBound;
	}

	/**
	 * Retrieves the scale choice type.
	 * 
	 * @return a ScaleChoiceType.
	 */
	@Override
	public ScaleChoiceType getScaleChoiceType() {
		return scaleChoiceType;
	}

	/**
	 * Sets the scale choice type.
	 * 
	 * @param scaleChoiceType the ScaleChoiceType to set.
	 */
	@Override
	public void setScaleChoiceType(ScaleChoiceType scaleChoiceType) {
		setModified();
		this.scaleChoiceType = scaleChoiceType;
	}

	/**
	 * Retrieves the selected KutchScale sequence.
	 * 
	 * @return a Sequence of KutchScale.
	 */
	@Override
	public Sequence<KutchScale> getSelectedKutchScales() {
		// A clone, so callers cannot alter this shot's sequence.
		return selectedKutchScales.cloneSequence();
	}

	/**
	 * Sets the selected KutchScale sequence.
	 * 
	 * @param selectedKutchScales the Sequence of KutchScale to set.
	 */
	@Override
	public void setSelectedKutchScales(Sequence<KutchScale> selectedKutchScales) {
		setModified();
		this.selectedKutchScales = selectedKutchScales;
	}

	/**
	 * Retrieves the manually chosen scale value.
	 * 
	 * @return the manually chosen scale value, as a double.
	 */
	@Override
	public double getManualScale() {
		return manualScale;
	}

	/**
	 * Sets the manual scale value.
	 * 
	 * @param manualScale the manual scale value, as a double.
	 */
	@Override
	public void setManualScale(double manualScale) {
		setModified();
		this.manualScale = manualScale;
	}

	/**
	 * Gets the actually applied scale value for this cliché.
	 * 
	 * @return the applied scale value.
	 */
	public double getAppliedScale() {
		// Only updated when the image is drawn.
		return appliedScale;
	}
	
	@Override
	public long getMemoryAmount() {
		// 118 bytes of overhead plus 4 bytes per pixel; the long cast keeps the product from
		// overflowing int. At 2000 x 1280 this gives 10,240,118 bytes.
		return 118 + (((long) getPreviewImage().getWidth()) * getPreviewImage().getHeight() * 4);
	}
	
	@Override
	public boolean isValid() {
		return true;
	}

	@Override
	public String getTitle() {
		return getClass().getSimpleName() + " " + getPrintable().getClass().getSimpleName();
	}
	
	public void paint(Graphics2D g2d, boolean selected, GraphicsConfigurationDialog configurationDialog) {
		// TODO consider drawing with drop shadow?
		g2d.drawImage(isEnabled() ? getThumbnail() : getGrayscaleImage(getThumbnail()), 110, 4, configurationDialog);
		// The modification time is drawn only once the dates differ.
		if(!getCreationDate().equals(getModificationDate()))
			g2d.drawString(Resource.getLabel("modifie_a") + " " + DateFormat.getTimeInstance().format(getModificationDate()), 10, 20);
	}
	
	@Override
	public void updatePreviewImage() {
		// A full redraw: the old image's thumbnail is removed before the new image is drawn and
		// registered.
		redrawImage();
	}
	
	/**
	 * Designed to be used if the model has changed since the last drawing and the image
	 * needs to be updated.
	 */
	private synchronized void redrawImage() {
		// clean memory
		ThumbnailManager.removeThumbnail(image);
		
		// redraw
		drawImageImpl();
	}
	
	private void drawImageImpl() {
		BufferedImage bufferedImage = new BufferedImage(DEFAULT_GRAPHICS_DIMENSIONS.width, DEFAULT_GRAPHICS_DIMENSIONS.height, BufferedImage.TYPE_INT_ARGB_PRE);
		Graphics2D g2d = bufferedImage.createGraphics();
		GraphicalBounds graphicalBounds = new DefaultGraphicalBounds(xMinBound, xMaxBound, yMinBound, yMaxBound);
		// Fits the bounds into the image; its scale is the starting point for the other two modes.
		AffineTransform affineTransform = GraphicalPanel.calculateAffineTransform(DEFAULT_GRAPHICS_DIMENSIONS.width, DEFAULT_GRAPHICS_DIMENSIONS.height, graphicalBounds);	// default optimized affine transform
		
		// if needed, transform this affine transform for the scale
		if(scaleChoiceType == ScaleChoiceType.MANUAL_SCALE) {
			// manual scale
			affineTransform = GraphicalPanel.calculateAffineTransform(DEFAULT_GRAPHICS_DIMENSIONS.width, DEFAULT_GRAPHICS_DIMENSIONS.height, graphicalBounds, manualScale / calculateRealScale(affineTransform));
			// The factor passed above is the manual scale over the fitted one: a fitted 500 and a
			// manual 1000 give 2.
			appliedScale = manualScale;
		} else if(scaleChoiceType == ScaleChoiceType.AUTOMATICALLY_KUTSCHED_SCALE && !selectedKutchScales.isEmpty()) {
			// kutched scale
			double realScale = calculateRealScale(affineTransform);
			// Reached only with a non-empty sequence, which the lookup needs; an empty one falls
			// through to the optimized scale.
			int standardValue = getNearestScaleValue(realScale, selectedKutchScales);
			affineTransform = GraphicalPanel.calculateAffineTransform(DEFAULT_GRAPHICS_DIMENSIONS.width, DEFAULT_GRAPHICS_DIMENSIONS.height, graphicalBounds, standardValue / realScale);
			// The applied scale is the rounded standard value, not the fitted one.
			appliedScale = standardValue;
		} else {
			// else use default found optimized transform
			appliedScale = calculateRealScale(affineTransform);
		}

		// Print drawing is turned on only for Situation printables.
		new Renderer().setGraphics2D(g2d).setWidthAndHeight(DEFAULT_GRAPHICS_DIMENSIONS).setAffineTransform(affineTransform)
			.setProject(ProjectUtils.getProject()).setPrintDrawing(printable instanceof Situation).render();
		// The graphics are released before the buffer is wrapped and thumbnailed.
		g2d.dispose();
		
		image = new DivisibleImage(bufferedImage);
		// Registered under this image; redrawImage removes it by the same key.
		ThumbnailManager.addThumbnail(image, getHighQualityThumbnail(image));		
	}
	
	/**
	 * Calculates the real scale of the drawing depending on the
	 * used affine transform for the drawing. Works only on
	 * non-skewed affine transforms, which should be the case
	 * for our graphical objects when used inside layers. (the
	 * asserted precondition is not tested).
	 */
	private double calculateRealScale(AffineTransform affineTransform) {
		// cm to inches * dotPitch / scale
		return 3.735525 * DEFAULT_GRAPHICS_DIMENSIONS.width / affineTransform.getScaleX();	// no skewing!
	}

	/**
	 * Retrieves the first KutchScale value not below the given scale,
	 * or the last one if all are below it.
	 * 
	 * @param scale the scale to round.
	 * @param selectedKutchScales the KutchScale sequence.
	 * @return the standard rounded value.
	 */
	private static int getNearestScaleValue(double scale, Sequence<KutchScale> selectedKutchScales) {
		int standardRoundedValue;
		KutchScale nearestValue = selectedKutchScales.getFirst();
		// Assumes an ascending sequence. With 500, 1000, 2000: 750 gives 1000, exactly 1000 gives
		// 1000, and 3000 gives the last entry, 2000.
		for(int i = 0; i < selectedKutchScales.size(); i++) {
			nearestValue = selectedKutchScales.get(i);
			// The first entry at or above the scale ends the search; if there is none, the last
			// entry is kept.
			if(Double.compare(scale, selectedKutchScales.get(i).getIntScale()) <= 0)
				break;
		}
		standardRoundedValue = nearestValue.getIntScale();
		return standardRoundedValue;
	}

}
