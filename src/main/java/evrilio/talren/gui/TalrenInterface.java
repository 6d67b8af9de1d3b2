package evrilio.talren.gui;

import ch.randelshofer.quaqua.ext.base64.Base64;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.Image;
import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;

import javax.imageio.ImageIO;

import org.jdom.input.SAXBuilder;

import evrilio.common.Resource;
import evrilio.common.VetoException;
import evrilio.common.projectinvestigator.ImageType;
import evrilio.common.projectinvestigator.MessageType;
import evrilio.common.projectinvestigator.SoftwareInterface;
import evrilio.common.xml.SmartElement;
import evrilio.common.xml.XMLUtils;
import evrilio.talren.business.ProjectUtils;
import evrilio.talren.file.Config;

/**
 * <p>
 * Cette classe établit le lien entre le chercheur de projets et le logiciel
 * Talren.
 * </p>
 */
public class TalrenInterface implements SoftwareInterface
{
	/**
	 * <p>
	 * Paramètres de l'adoucissement des bords de la vignette extraite
	 * d'un fichier projet.
	 * </p>
	 */
	private static final int FADE_START = 10;
	/**
	 * Distance from an edge, in pixels, at which the fade reaches full opacity; below FADE_START
	 * pixels are fully transparent.
	 */
	private static final int FADE_END = 40;
	private static final double DOUBLE_FADE_START = 10;
	private static final double DOUBLE_FADE_LENGTH = 30;
	/**
	 * Offsets the sine so that the fade curve starts at its minimum at FADE_START.
	 */
	private static final double HALF_PI = 1.5707963267948966;
	/**
	 * Together with FADE_PHASE and HALF_PI, makes the sine argument run from -HALF_PI at i=10
	 * to +HALF_PI at i=40.
	 */
	private static final double FADE_PULSATION = 0.10471975511965977;
	private static final double FADE_PHASE = 1.0471975511965976;

	private static final Color BACKGROUND_COLOR = new Color(43, 90, 142);
	private static final Color BULLET_COLOR = new Color(180, 205, 233);
	private static final Color SELECTED_BULLET_COLOR = new Color(239, 186, 88);
	private static final Color GROUP_BACKGROUND_COLOR = new Color(112, 148, 188);

	/**
	 * <p>
	 * Retourne le fichier du projet récent associé à l'index.
	 * </p>
	 * 
	 * @param index L'index du projet récent.
	 * @return Le projet récent associé à l'index.
	 */
	public File getRecentProjectFile(int index)
	{
		return Config.getConfig().getRecentProjectFile(index);
	}
	
	/**
	 * <p>
	 * Retourne le nombre total de projets "récents".
	 * </p>
	 * 
	 * @return Le nombre total de projets "récents".
	 */
	public int getRecentProjectFileCount()
	{
		return Config.getConfig().getRecentProjectFileCount();
	}

	/**
	 * <p>
	 * Retourne la cible du fichier raccourci en paramètre.
	 * </p>
	 * 
	 * @param linkFile Le fichier raccourci dont la cible est recherchée.
	 * @return La cible du fichier raccourci.
	 */
	public File getLinkedFile(File linkFile)
	{
		return FileChooser.getLinkedFile(linkFile);
	}

	/**
	 * <p>
	 * Cette fonction est la façon pour le chercheur de projets de connaître
	 * l'extension des fichiers projets du logiciel.
	 * </p>
	 * 
	 * @return L'extension des fichiers projets gérés par le logiciel.
	 */
	public String getProjectFileExtension() { return ".t5p"; }

	/**
	 * <p>
	 * Notre logiciel doit créer une nouvelle instance de projet, ce travail
	 * est délégué à la fenêtre principale.
	 * </p>
	 */
	public void newProject() throws VetoException
	{
		MainFrame.getMainFrame().newProject();
	}

	/**
	 * <p>
	 * Notre logiciel doit ouvrir une instance de projet, ce travail
	 * est délégué à la fenêtre principale.
	 * </p>
	 */
	public void openProject() throws VetoException
	{
		MainFrame.getMainFrame().openProject();
	}

	/**
	 * <p>
	 * Notre logiciel doit ouvrir une instance de projet dont le nom
	 * de fichier est en paramètre, ce travail est délégué à la fenêtre
	 * principale.
	 * </p>
	 * 
	 * @param projectFile Fichier projet définissant l'instance à ouvrir.
	 */
	public void openProject(File projectFile)
	{
		MainFrame.getMainFrame().openProject(projectFile);
	}

	/**
	 * <p>
	 * Le chercheur de projets peut vouloir vérifier l'état d'ouverture du
	 * projet en pleine édition. Nous retournons ici si le projet ouvert
	 * est "null" ou pas.
	 * </p>
	 * 
	 * @return <code>true</code> si un projet est ouvert, <code>false</code>
	 *         sinon.
	 */
	public boolean isProjectOpened()
	{
		// Relies on getProject() returning a null-object project rather than null when nothing is
		// open.
		return !ProjectUtils.getProject().isNull();
	}

	/**
	 * <p>
	 * Une entrée dans l'historique est ajoutée, afin d'informer l'édition
	 * courante qu'un nouveau projet a été ouvert.
	 * </p>
	 */
	public void addProjectOpenedHistoryLine()
	{
		// Must be called only after a project is set, since the file name of the current project
		// is read.
		MainFrame.getMainFrame().getCartouchePanel().addHistoryLine(
			Resource.getLabel("projet_ouvert", new String[]{"%p", ProjectUtils.getProject().getFile().getName()}));
	}
	
	/**
	 * <p>
	 * Une entrée dans l'historique est ajoutée, afin d'informer l'édition
	 * courante qu'un nouveau projet a été créé.
	 * </p>
	 */
	public void addProjectCreatedHistoryLine()
	{
		MainFrame.getMainFrame().getCartouchePanel().addHistoryLine(
			Resource.getLabel("projet_cree", new String[]{"%p", ProjectUtils.getProject().getFile().getName()}));
	}
	
	/**
	 * <p>
	 * Retourne l'icône du bullet associée à l'icône demandée.
	 * </p>
	 * 
	 * @param imageType Le type d'icône demandée.
	 * @return L'icône du bullet demandée.
	 */
	public Image getImage(ImageType imageType)
	{
		if (imageType==ImageType.CLOCK1_ICON) return evrilio.talren.gui.image.Image.getImage("stage1_icon.png");
		
		if (imageType==ImageType.CLOCK2_ICON) return evrilio.talren.gui.image.Image.getImage("stage2_icon.png");
		
		if (imageType==ImageType.CLOCK3_ICON) return evrilio.talren.gui.image.Image.getImage("stage3_icon.png");
		
		if (imageType==ImageType.CLOCK4_ICON) return evrilio.talren.gui.image.Image.getImage("stage4_icon.png");
		
		if (imageType==ImageType.FEELING_LUCKY_ICON) return evrilio.talren.gui.image.Image.getImage("feeling_lucky_icon.png");
		
		if (imageType==ImageType.NEW_PROJECT_ICON) return evrilio.talren.gui.image.Image.getImage("new_icon.png");
		
		if (imageType==ImageType.OPEN_PROJECT_ICON) return evrilio.talren.gui.image.Image.getImage("open_icon.png");
		
		// Any image type not listed gets null; callers must handle it.
		return null;
	}
	
	/**
	 * <p>
	 * Retourne le message du bullet associée à l'icône demandée.
	 * </p>
	 * 
	 * @param messageType Le type de message demandé.
	 * @return Le message du bullet demandé.
	 */
	public String getMessage(MessageType messageType)
	{
		if (messageType==MessageType.NEW_PROJECT_LABEL) return Resource.getLabel("nouveau_projet")+"...";
		
		if (messageType==MessageType.OPEN_PROJECT_LABEL) return Resource.getLabel("ouvrir_projet")+"...";
		
		// Message types other than the two project actions return null.
		return null;
	}
	
	/**
	 * <p>
	 * C'est ici que nous extrayons la thumbnail et la stylons légèrement.
	 * </p>
	 * 
	 * @param projectFile Fichier définissant le projet dont la thumbnail
	 * est extraite.
	 * @return L'image contenue dans le fichier spécifié. Si ce fichier ne
	 * contient rien (ou s'il est null), alors l'image retournée est l'image
	 * vide.
	 */
	public Image getThumbnail(File projectFile)
	{
		// Missing files and directories yield the empty image instead of an exception.
		if (projectFile==null || !projectFile.isFile())
			return evrilio.talren.gui.image.Image.NULL_IMAGE;
		
		// On extrait la source du fichier
		FileInputStream fis = null;
		
		try
		{
			fis = new FileInputStream(projectFile);
			SAXBuilder builder = new SAXBuilder();
			// Pas de résolution des entités externes
			builder.setFeature("http://xml.org/sax/features/external-general-entities", false);
			builder.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
			SmartElement root = XMLUtils.convertXMLTree(builder.build(fis).getRootElement());
			fis.close();

			if (!root.childExists2("thumbnail"))
				return evrilio.talren.gui.image.Image.NULL_IMAGE;
			
			SmartElement thumbnailEl = root.getChild2("thumbnail");
			
			BufferedImage original = null;
			
			try
			{
				// A decoding or format failure gives the empty image; the surrounding catch also
				// covers a null result from ImageIO.read.
				original = ImageIO.read(new ByteArrayInputStream(Base64.decode(thumbnailEl.getText())));
			}
			catch (IOException e) { return evrilio.talren.gui.image.Image.NULL_IMAGE; }
			
			// On crée l'auréole
			BufferedImage decore = new BufferedImage(original.getWidth(),
			                                         original.getHeight(),
			                                         BufferedImage.TYPE_INT_ARGB);
			Graphics2D g2D = decore.createGraphics();
			g2D.drawImage(original, 0, 0, null);
			g2D.dispose();

			// Pour chaque pixel ...
			for (int j=0; j<decore.getHeight(); j++)
			{
				for (int i=0; i<decore.getWidth(); i++)
				{
					int[] oldData = new int[4];
					decore.getRaster().getPixel(i, j, oldData);
			
					// Only alpha is changed; the colour channels keep the original values.
					int newAlpha = calculateNewAlpha(i, j, decore);
					oldData[3] = newAlpha;
					decore.getRaster().setPixel(i, j, oldData);
				}
			}
			
			return decore;
		}
		catch (Exception e)
		{
			return evrilio.talren.gui.image.Image.NULL_IMAGE;
		}
		finally
		{
			try { if (fis!=null) fis.close(); }
			catch (IOException e) { }
		}
	}
	
	/**
	 * <p>
	 * Retourne le Color de fond commun des composants cosmétiques "Bullets".
	 * </p>
	 * 
	 * @return Le Color de fond commun.
	 */
	public Color getBackgroundColor() { return BACKGROUND_COLOR; }

	/**
	 * <p>
	 * Retourne le Color de fond commun aux bullets projets.
	 * </p>
	 * 
	 * @return Le Color de fond des bullets projets.
	 */
	public Color getProjectBulletColor() { return BULLET_COLOR; }

	/**
	 * <p>
	 * Retourne le Color de texte des bullets projets.
	 * </p>
	 * 
	 * @return Le Color de texte des bullets projets.
	 */
	public Color getProjectBulletTextColor() { return Color.BLACK; }

	/**
	 * <p>
	 * Retourne le Color de fond commun aux bullets actions.
	 * </p>
	 * 
	 * @return Le Color de fond des bullets actions.
	 */
	public Color getActionBulletColor() { return BULLET_COLOR; }

	/**
	 * <p>
	 * Retourne le Color de texte des bullets actions.
	 * </p>
	 * 
	 * @return Le Color de texte des bullets actions.
	 */
	public Color getActionBulletTextColor() { return Color.BLACK; }
	
	/**
	 * <p>
	 * Retourne le Color de texte des bullets actions sélectionnés.
	 * </p>
	 * 
	 * @return Le Color de texte des bullets actions sélectionnés.
	 */
	public Color getSelectedActionBulletTextColor() { return Color.BLACK; }
	
	/**
	 * <p>
	 * Retourne le Color de fond de chaque groupe de bullet.
	 * </p>
	 * 
	 * @return Le Color de fond de chaque groupe de bullets.
	 */
	public Color getGroupBackgroundColor() { return GROUP_BACKGROUND_COLOR; }

	/**
	 * <p>
	 * Retourne le Color de fond spécial (mais commun) aux bullets sélectionnés.
	 * </p>
	 * 
	 * @return Le Color de fond des bullets sélectionnées.
	 */
	public Color getSelectedBulletColor() { return SELECTED_BULLET_COLOR; }
	/* ************************************************************************
	 *
	 *                               Méthodes statiques
	 *
	 * ************************************************************************/
	
	private static int calculateNewAlpha(int i, int j, BufferedImage image)
	{
		// Alpha for one pixel: the product of a horizontal and a vertical fade, each 0 to 255, so
		// corners fade faster than edges.
		final int width = image.getWidth();
		final int height = image.getHeight();
		
		// Folds coordinates onto the nearest edge, so the fade is symmetric; pixel width-1 gives
		// distance 1.
		if (i>width/2) i = width-i;
		if (j>height/2) j = height-j;
		
		int ib;
		// With FADE_START=10 and FADE_END=40, pixels within 10 of an edge are transparent and those 40
		// or more away keep full opacity.
		if (i<FADE_START) ib = 0;
		else if (i>=FADE_END) ib = 255;
		else ib = calculateSin(i);
		
		int jb;
		if (j<FADE_START) jb = 0;
		else if (j>=FADE_END) jb = 255;
		else jb = calculateSin(j);
		
		// Scaled back to 0..255, e.g. ib=255 and jb=127 gives 127; 0 on either axis gives 0.
		return ib*jb/255;
	}
	
	/**
	 * Smooth ramp from 0 to 255. For i=10 the argument is -HALF_PI so the result is 0; for i=25 it
	 * is 0, giving 127; for i=40 it is +HALF_PI, giving 255.
	 */
	private static int calculateSin(int i)
	{
		int result = (int)(255.0*(Math.sin(FADE_PULSATION*i-FADE_PHASE-HALF_PI)/2.0+0.5));
		
		// Clamped so floating-point rounding cannot leave the 0..255 alpha range.
		if (result<0) result = 0;
		else if (result>255) result = 255;
		
		return result;
	}
}
