/*
 * Print item whose pages are DataPage instances; it adds only constructors that pass straight to
 * AbstractPrintItem, so getPages resolves DataPage from the type argument and returns a DataPage
 * array.
 */
package evrilio.talren.gui.print.printitem;

import evrilio.talren.gui.print.Printable;
import evrilio.talren.gui.print.page.DataPage;

public class DataPrintItem
    extends
        AbstractPrintItem<DataPage>
{
    public DataPrintItem(final Printable<?> printable, final String name, final DataPage[] pages)
    {
        super(printable, name, pages);
    }
    
    public DataPrintItem(
        final Printable<?> printable,
        final String name,
        final DataPage[] pages,
        final ConfigurationProvider configurationProvider)
    {
        super(printable, name, pages, configurationProvider);
    }
}
