package evrilio.talren.gui;

import ch.randelshofer.quaqua.ext.base64.Base64;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;

import javax.imageio.ImageIO;
import javax.swing.JComponent;

import org.jdom.input.SAXBuilder;

import evrilio.common.xml.SmartElement;
import evrilio.common.xml.XMLUtils;
import evrilio.talren.gui.image.Image;

/**
 * <p>
 * Affichage de la thumbnail (si elle existe) d'un projet donné. Ce projet
 * correspond au fichier sélectionné sous le filechooser.
 * </p>
 */
public class TalrenProjectVisualizer extends JComponent
	implements FileChooser.PreviewAccessory
{
	private BufferedImage image;

	/**
	 * Fixed 260 by 210 area; the thumbnail is drawn at a 5-pixel offset inside it.
	 */
	public TalrenProjectVisualizer()
	{
		this.setMinimumSize(new Dimension(260, 210));
		this.setPreferredSize(new Dimension(260, 210));
		
		this.image = Image.NULL_IMAGE;
	}
	
	protected void paintComponent(Graphics g)
	{
		super.paintComponent(g);
		g.drawImage(image, 5, 5, null);
		g.setColor(Color.DARK_GRAY);
		// No frame around the empty image, identified by reference rather than by content.
		if (image!=null && image!=Image.NULL_IMAGE) g.drawRect(5, 5, image.getWidth()-1, image.getHeight()-1);
	}
	
	/**
	 * Called when the chooser selection changes; reloads the preview from the file's embedded
	 * thumbnail.
	 */
	public void updateFromFile(File file, FileChooser fc)
	{
		if (file == null || !file.isFile())
		{
			// Le fichier sélectionné n'existe pas, ou n'est pas un fichier
			image = Image.NULL_IMAGE;
			repaint();
			return;
		}
		else
		{
			// On extrait la source du fichier
			FileInputStream fis = null;
			
			try
			{
				fis = new FileInputStream(file);
				SAXBuilder builder = new SAXBuilder();
				// Pas de résolution des entités externes
				builder.setFeature("http://xml.org/sax/features/external-general-entities", false);
				builder.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
				SmartElement root = XMLUtils.convertXMLTree(builder.build(fis).getRootElement());
				fis.close();

				if (!root.childExists2("thumbnail"))
				{
					image = Image.NULL_IMAGE;
					repaint();
					return;
				}
				
				SmartElement thumbnailEl = root.getChild2("thumbnail");
				// ImageIO.read may return null for unknown formats; paintComponent then draws
				// nothing and the frame test skips null as well as NULL_IMAGE.
				image = ImageIO.read(new ByteArrayInputStream(Base64.decode(thumbnailEl.getText())));
			}
			catch (Exception e)
			{
				// Any parse or decode error, including a file that is not XML, shows the empty
				// image.
				image = Image.NULL_IMAGE;
			}
			finally
			{
				try { if (fis!=null) fis.close(); }
				catch (IOException e) { }
			}
			
			repaint();
			return;
		}
	}
}
