/*
 * Print item restricted to GraphicsPage pages; its constructors forward to AbstractPrintItem, so a
 * null or empty page array is refused and getPages returns a GraphicsPage array.
 */
package evrilio.talren.gui.print.printitem;

import evrilio.talren.gui.print.Printable;
import evrilio.talren.gui.print.page.GraphicsPage;

public class GraphicsPrintItem
    extends
        AbstractPrintItem<GraphicsPage>
{
    public GraphicsPrintItem(final Printable<?> printable, final String name, final GraphicsPage[] pages)
    {
        super(printable, name, pages);
    }
    
    public GraphicsPrintItem(
        final Printable<?> printable,
        final String name,
        final GraphicsPage[] pages,
        final ConfigurationProvider configurationProvider)
    {
        super(printable, name, pages, configurationProvider);
    }
}
