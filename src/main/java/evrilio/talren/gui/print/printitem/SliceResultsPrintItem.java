/*
 * Print item of DataPage pages with no behaviour of its own; both constructors forward to
 * AbstractPrintItem, whose recovery of the type argument makes getPages return a DataPage array.
 */
package evrilio.talren.gui.print.printitem;

import evrilio.talren.gui.print.Printable;
import evrilio.talren.gui.print.page.DataPage;

public class SliceResultsPrintItem
    extends
        AbstractPrintItem<DataPage>
{
    public SliceResultsPrintItem(final Printable<?> printable, final String name, final DataPage[] pages)
    {
        super(printable, name, pages);
    }
    
    public SliceResultsPrintItem(
        final Printable<?> printable,
        final String name,
        final DataPage[] pages,
        final ConfigurationProvider configurationProvider)
    {
        super(printable, name, pages, configurationProvider);
    }
}
