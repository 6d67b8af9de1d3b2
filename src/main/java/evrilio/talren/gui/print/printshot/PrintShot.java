package evrilio.talren.gui.print.printshot;

import java.awt.Dimension;
import java.awt.Image;
import java.util.Date;

import evrilio.common.DivisibleImage;
import evrilio.talren.gui.print.Printable;

/**
 * Shot of a printable, kept for printing and preview. Shots are Comparable so the manager can keep
 * its list sorted, and thumbnails are 64 x 64. The creation and modification dates start out equal
 * and differ once the shot is modified; isModified and the painted modification time both rely on
 * this. The preview image may be null until it is built.
 */
public interface PrintShot extends Comparable<PrintShot> {

	// the standard dimensions of thumbnails, which should be square shaped
	public static final Dimension STANDARD_THUMBNAIL_DIMENSIONS = new Dimension(64, 64);

	/**
	 * Disposes of the resources used by this object, especially the image.
	 */
	void dispose();
	
	/**
	 * Indicates whether the print shot is the default print shot of its printable.
	 * 
	 * @return true if it is the default print shot, false otherwise.
	 */
	boolean isDefaultPrintShot();
	
	/**
	 * Gets the Printable of which this shot is a print shot.
	 * 
	 * @return the Printable, which should never be null.
	 */
	Printable<?> getPrintable();
	
	/**
	 * Gets the enabled state of the print shot.
	 * 
	 * @return the enabled value, which is initially true.
	 */
	boolean isEnabled();
		
	/**
	 * Gets the modification date, which is equivalent to the creation date
	 * unless the printed object has been changed.
	 * 
	 * @return the modification date, which should never be null.
	 */
	Date getModificationDate();
	
	/**
	 * Sets the modified state of the print shot.
	 */
	void setModified();
	
	/**
	 * Queries if the print shot has been modified since its creation.
	 * 
	 * @return false if the modification date is equal to the creation date,
	 * true otherwise.
	 */
	boolean isModified();

	/**
	 * Gets the creation date.
	 * 
	 * @return the creation date, which should never be null.
	 */
	Date getCreationDate();

	/**
	 * Gets the low-resolution thumbnail
	 * 
	 * @return the image. Can be null if the print shot is not intended for quick viewing.
	 */
	Image getThumbnail();
	
	/**
	 * Returns the image which is to be shown in the preview panel. Subclasses
	 * decide if the image needs complex drawing or simple image retrieval.
	 * 
	 * @return the preview image, which is null if it has not been built yet. 
	 */
	DivisibleImage getPreviewImage();
	
	/**
	 * Designed to update the preview image. Subclasses decide how this should
	 * be carried out depending on their drawing needs.
	 */
	void updatePreviewImage();

	/**
	 * Gets the amount of memory used by this print shot, including overhead.
	 * 
	 * @return the amount of memory in byte count.
	 */
	long getMemoryAmount();

	/**
	 * Returns the title of this print shot, which can be made clear enough to be used
	 * as a tooltip.
	 * 
	 * @return a non-empty String.
	 */
	String getTitle();
	
	/**
	 * Queries whether this print shot is still valid and its preview is available.
	 * 
	 * @return true by default or false if the underlying object of its Printable
	 * has been deleted.
	 */
	boolean isValid();
}
