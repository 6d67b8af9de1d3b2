/*
 * Print item holding DataPage pages under its own class; both constructors only forward to
 * AbstractPrintItem, and the shorter one leaves the item with the non-configurable default
 * provider.
 */
package evrilio.talren.gui.print.printitem;

import evrilio.talren.gui.print.Printable;
import evrilio.talren.gui.print.page.DataPage;

public class FailureSurfaceResultsPrintItem
    extends
        AbstractPrintItem<DataPage>
{
    public FailureSurfaceResultsPrintItem(final Printable<?> printable, final String name, final DataPage[] pages)
    {
        super(printable, name, pages);
    }
    
    public FailureSurfaceResultsPrintItem(
        final Printable<?> printable,
        final String name,
        final DataPage[] pages,
        final ConfigurationProvider configurationProvider)
    {
        super(printable, name, pages, configurationProvider);
    }
}
