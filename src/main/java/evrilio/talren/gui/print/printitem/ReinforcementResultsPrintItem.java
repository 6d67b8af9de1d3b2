/*
 * Print item holding DataPage pages; construction is fully delegated to AbstractPrintItem, which
 * drops null pages with a warning and, when no provider is given, attaches a non-configurable one.
 */
package evrilio.talren.gui.print.printitem;

import evrilio.talren.gui.print.Printable;
import evrilio.talren.gui.print.page.DataPage;

public class ReinforcementResultsPrintItem
    extends
        AbstractPrintItem<DataPage>
{
    public ReinforcementResultsPrintItem(final Printable<?> printable, final String name, final DataPage[] pages)
    {
        super(printable, name, pages);
    }
    
    public ReinforcementResultsPrintItem(
        final Printable<?> printable,
        final String name,
        final DataPage[] pages,
        final ConfigurationProvider configurationProvider)
    {
        super(printable, name, pages, configurationProvider);
    }
}
