/*
 * Print item whose pages are ThumbnailPage instances, the pages of thumbnails laid out in rows;
 * its constructors forward to AbstractPrintItem, so getPages returns a ThumbnailPage array and
 * empty page arrays are refused.
 */
package evrilio.talren.gui.print.printitem;

import evrilio.talren.gui.print.Printable;
import evrilio.talren.gui.print.page.ThumbnailPage;

public class StagingMapPrintItem
    extends
        AbstractPrintItem<ThumbnailPage>
{
    public StagingMapPrintItem(final Printable<?> printable, final String name, final ThumbnailPage[] pages)
    {
        super(printable, name, pages);
    }
    
    public StagingMapPrintItem(
        final Printable<?> printable,
        final String name,
        final ThumbnailPage[] pages,
        final ConfigurationProvider configurationProvider)
    {
        super(printable, name, pages, configurationProvider);
    }
}
