package evrilio.common;

import java.awt.image.BufferedImage;

/**
 * An image kept whole, that printing may cut into parts.
 */
public class DivisibleImage {
	private final BufferedImage bufferedImage;

	/**
	 * Constructor.
	 *
	 * @param bufferedImage The image.
	 */
	public DivisibleImage(final BufferedImage bufferedImage) {
		// The image is kept as given, not copied, so drawing into it later changes what the
		// getters return.
		this.bufferedImage = bufferedImage;
	}

	/**
	 * @return The whole image.
	 */
	public BufferedImage getBufferedImage() {
		return this.bufferedImage;
	}

	/**
	 * @return The width of the image, in pixels.
	 */
	public int getWidth() {
		return this.bufferedImage.getWidth();
	}

	/**
	 * @return The height of the image, in pixels.
	 */
	public int getHeight() {
		return this.bufferedImage.getHeight();
	}
}
