package evrilio.talren.gui.print.printshot;

import java.awt.color.ColorSpace;
import java.awt.image.BufferedImage;
import java.awt.image.ColorConvertOp;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

import evrilio.common.DivisibleImage;
import evrilio.talren.gui.print.Printable;

/**
 * This class represents a print shot usable in the application. It is highly
 * recommended to extend this class if you want to create a new print shot 
 * implementation.
 *
 */
public abstract class AbstractPrintShot
	implements
		PrintShot
{
	/**
	 * A shared cache of the thumbnails computed for DivisibleImages.
	 * 
	 */
	protected static class ThumbnailManager
	{
		/**
		 * The lock used to deal with concurrency.
		 */
        private static final Object LOCK_OBJECT = new Object();
        
        /**
         * The map that contains the thumbnails for the different images.
         */
        private static final Map<DivisibleImage,BufferedImage> THUMBNAILS = new HashMap<DivisibleImage,BufferedImage>();
        
        /**
         * Building a ThumbnailManager. Private constructor. It is useless 
         * to create an instance of this class.
         */
        private ThumbnailManager()
        {
        	super();
        }
        
        /**
         * Every access goes through the same lock, so these calls may nest inside the lock held by
         * add and remove.
         */
        protected static boolean containsThumbnail(final DivisibleImage original)
        {
            synchronized(LOCK_OBJECT)
            {
                return THUMBNAILS.containsKey(original);
            }
        }
        
        protected static BufferedImage getThumbnail(final DivisibleImage original)
        {
            synchronized(LOCK_OBJECT)
            {
                return THUMBNAILS.get(original);
            }
        }
        
        protected static boolean addThumbnail(final DivisibleImage original, final BufferedImage thumbnail)
        {
            synchronized(LOCK_OBJECT)
            {
                // Re-entering the lock from containsThumbnail is fine because Java monitors are
                // reentrant; the result tells whether an entry was replaced.
                final boolean result = containsThumbnail(original);
                THUMBNAILS.put(original, thumbnail);
                return result;
            }
        }
        
        protected static boolean removeThumbnail(final DivisibleImage original)
        {
            synchronized(LOCK_OBJECT)
            {
                // Returns whether an entry existed before removal.
                final boolean result = containsThumbnail(original);
                THUMBNAILS.remove(original);
                return result;
            }
        }
	}
	
	/**
	 * The printable creation date.
	 */
	protected final Date creationDate;
	
	/**
	 * The printable modification date.
	 */
	protected Date modificationDate;
	
	/**
	 * The printable status.
	 */
	protected boolean enabled;
	
	/**
	 * The printable container.
	 */
	protected final Printable<?> printable;
	
	/**
	 * Boolean indicating if it is a default print shot.
	 */
	protected final boolean defaultPrintShot;
	
	/**
	 * Builds a print shot with the corresponding printable container.
	 * 
	 * @param printable The printable object containing the thumbnail.
	 * @param defaultPrintShot Boolean indicating if it is a default 
	 * 	print shot.
	 */
	protected AbstractPrintShot(final Printable<?> printable, final boolean defaultPrintShot)
	{
		super();
		
		this.printable = printable;
		
		creationDate = new Date();
		// A separate Date equal to the creation time, so isModified is false until setModified is
		// called.
		modificationDate = new Date(creationDate.getTime());
		
		enabled = true;
		
		this.defaultPrintShot = defaultPrintShot;
	}
	
	/**
     * {@inheritDoc}
	 */
	public void dispose()
	{
	    // Drops the shared cached thumbnail for this shot's preview image; other shots sharing
	    // that image lose it too and it is rebuilt on next use.
	    ThumbnailManager.removeThumbnail(getPreviewImage());
	}
		
	/**
     * {@inheritDoc}
	 */
	public boolean isDefaultPrintShot()
	{
		return defaultPrintShot;
	}

	/**
     * {@inheritDoc}
	 */
	public Printable<?> getPrintable()
	{
		return printable;
	}
	
	/**
     * {@inheritDoc}
	 */
	public boolean isEnabled()
	{
		return enabled;
	}

	/**
     * {@inheritDoc}
	 */
	public Date getModificationDate() {
		return modificationDate;
	}

	/**
     * {@inheritDoc}
	 */
	public void setModified()
	{
		modificationDate = new Date();
	}
	
	/**
     * {@inheritDoc}
	 */
	public boolean isModified()
	{
		// Modified once the modification time differs from the creation time, to the millisecond;
		// a setModified in the same millisecond as creation does not count.
		return (creationDate.getTime() != modificationDate.getTime());
	}
	
	/**
     * {@inheritDoc}
	 */
	public Date getCreationDate()
	{
		return creationDate;
	}
	

	/**
     * {@inheritDoc}
	 */
	public BufferedImage getThumbnail()
	{
	    // Lookup and insertion are separate locked steps, so two threads may both build a
	    // thumbnail and the later one is kept.
	    final DivisibleImage original = getPreviewImage();
	    BufferedImage thumbnail = ThumbnailManager.getThumbnail(original);
	    // A null cached value is treated as absent and rebuilt.
	    if(thumbnail == null)
	    {
	        thumbnail = getHighQualityThumbnail(original);
	        ThumbnailManager.addThumbnail(original, thumbnail);
	    }
	    return thumbnail;
	}
	
	/**
	 * {@inheritDoc}
	 */
	public int compareTo(PrintShot o)
	{
		// Shots order by creation time, oldest first; shots created in the same millisecond
		// compare equal.
		return getCreationDate().compareTo(o.getCreationDate());
	}
	
	/**
     * {@inheritDoc}
	 */
	public String toString()
	{
		return ""+creationDate.getTime(); //$NON-NLS-1$
	}
	
    public static BufferedImage getGrayscaleImage(final BufferedImage image)
    {
        /* Converts the image to grayscale mode. */
        final ColorConvertOp colorConverter = new ColorConvertOp(ColorSpace.getInstance(ColorSpace.CS_GRAY), null);
        // The destination is made compatible with the source but in the gray colour space.
        return colorConverter.filter(image, colorConverter.createCompatibleDestImage(image, null));
    }
    
    public static BufferedImage getHighQualityThumbnail(final DivisibleImage image)
    {
        final BufferedImage result;
        
        // Returns a blank premultiplied ARGB image of the standard thumbnail size; the source
        // image is not read.
        result = new BufferedImage(
            STANDARD_THUMBNAIL_DIMENSIONS.width,
            STANDARD_THUMBNAIL_DIMENSIONS.height,
            BufferedImage.TYPE_INT_ARGB_PRE);
        
        return result;
    }
}
