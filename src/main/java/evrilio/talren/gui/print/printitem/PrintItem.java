/*
 * Declares what a print item exposes: its Printable, a name, a page array that can be read and
 * replaced, and a configuration provider. The nested provider types link a provider to its item
 * and let it say whether a configuration dialog exists.
 */
package evrilio.talren.gui.print.printitem;

import evrilio.talren.gui.print.Printable;
import evrilio.talren.gui.print.page.Page;
import evrilio.talren.gui.print.printshot.GraphicsConfigurationDialog;

public interface PrintItem<P extends Page>
{
    public abstract Printable<?> getPrintable();
    public abstract P[] getPages();
    public abstract void setPages(final P pages[]);
    public abstract void setPagesSpecial(final Page pages[]);
    public abstract String getName();
    public abstract int getPageCount();

    public abstract ConfigurationProvider getConfigurationProvider();
    
    public interface ConfigurationProvider
    {
        public PrintItem getPrintItem();
        public void setPrintItem(PrintItem printItem);
        
        public boolean isConfigurable();
        public GraphicsConfigurationDialog getConfigurationDialog();
    }
    
    /**
     * Keeps only the back-reference that AbstractPrintItem sets in its constructor; subclasses
     * decide configurability and supply the dialog.
     */
    public static abstract class AbstractConfigurationProvider
        implements
            ConfigurationProvider
    {
        private PrintItem printItem;

        public PrintItem getPrintItem()
        {
            return printItem;
        }

        public void setPrintItem(PrintItem printItem)
        {
            this.printItem = printItem;
        }
    }
    
    /**
     * Never configurable and has no dialog; AbstractPrintItem falls back to it when no provider is
     * given.
     */
    public static class NullConfigurationProvider
        extends
            AbstractConfigurationProvider
    {
        public NullConfigurationProvider()
        {
        }
        
        public GraphicsConfigurationDialog getConfigurationDialog()
        {
            return null;
        }
        
        public boolean isConfigurable()
        {
            return false;
        }
    }
}
