package evrilio.common;

import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Image;

import javax.swing.JPanel;

/**
 * A panel showing an image as its background, at the size of the image.
 */
public class PanelImage extends JPanel {
	private final Image image;

	/**
	 * Constructor.
	 *
	 * @param image The image.
	 */
	public PanelImage(final Image image) {
		super(null);
		this.image = image;
		// getWidth(null) is -1 while the image is not loaded, which gives a size of 0.
		this.setPreferredSize(new Dimension(Math.max(0, image.getWidth(null)), Math.max(0, image.getHeight(null))));
	}

	@Override
	protected void paintComponent(final Graphics g) {
		super.paintComponent(g);
		// With the panel as observer, it repaints as the image loads.
		g.drawImage(this.image, 0, 0, this);
	}
}
