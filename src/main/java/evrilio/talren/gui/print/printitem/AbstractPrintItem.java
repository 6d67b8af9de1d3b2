/*
 * Holds a named, ordered list of pages of one page type for a Printable, together with a
 * configuration provider that is linked back to the item during construction. Subclasses fix the
 * page type through the type argument, which getPages recovers by reflection to return an array of
 * that type. Null entries in a page array are dropped with a warning, and an item must be built
 * from a non-empty array.
 */
package evrilio.talren.gui.print.printitem;

import java.lang.reflect.Array;
import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;

import evrilio.common.Common;
import evrilio.common.List2;
import evrilio.common.SmartList;
import evrilio.talren.gui.print.Printable;
import evrilio.talren.gui.print.page.Page;

public abstract class AbstractPrintItem<P extends Page>
    implements
        PrintItem<P>
{
    private String name;

    private List2<P> pages;

    private final ConfigurationProvider configurationProvider;

    private final Printable<?> printable;

    protected AbstractPrintItem(
        final Printable<?> printable,
        final String name,
        final P[] pages)
    {
        // Uses a provider that reports itself as not configurable and has no dialog.
        this(printable, name, pages, new NullConfigurationProvider());
    }
    
    @SuppressWarnings("unchecked")
    protected AbstractPrintItem(
        final Printable<?> printable,
        final String name,
        final P[] pages,
        final ConfigurationProvider configurationProvider)
    {
        this.printable = printable;
        this.configurationProvider = configurationProvider;
        // The provider receives this item before its name and pages are set.
        configurationProvider.setPrintItem(this);

        this.name = (name != null) ? name : ""; //$NON-NLS-1$
        
        // Only a null or empty array is refused here; an array holding only nulls passes and
        // leaves the item with zero pages.
        if((pages == null) || (pages.length == 0))
            throw new IllegalArgumentException("<PrintItem> Pages are null and it's wrong!"); //$NON-NLS-1$
        
        this.pages = new SmartList<P>();
        setPages(pages);
    }

    public Printable<?> getPrintable() {
        return printable;
    }

    /**
     * The array component type comes from the return type of getPages declared on the runtime
     * class, or else from the page type argument given to this class, so subclasses get a typed
     * array; any reflection failure yields null.
     */
    @SuppressWarnings("unchecked")
    public P[] getPages()
    {
        try
        {
            // Any exception, including a failed reflection lookup or an array store of the wrong
            // type, ends in null.
            return pages.toArray((P[]) Array.newInstance(pageComponentType(), pages.size()));
        }
        catch(final Exception ex)
        {
            return null;
        }
    }

    /**
     * Take DataPrintItem, which does not override getPages. The inherited return type erases to
     * Page[], so the walk stops at DataPrintItem, whose superclass AbstractPrintItem<DataPage>
     * yields DataPage. If the argument is not a plain class, Page is returned.
     */
    private Class<?> pageComponentType() throws NoSuchMethodException
    {
        final Class<?> type = this.getClass().getMethod("getPages").getReturnType().getComponentType(); //$NON-NLS-1$
        if(type != Page.class)
            return type;
        Class<?> c = this.getClass();
        while(c.getSuperclass() != AbstractPrintItem.class)
            c = c.getSuperclass();
        final Type t = c.getGenericSuperclass();
        if(t instanceof ParameterizedType)
        {
            final Type arg = ((ParameterizedType) t).getActualTypeArguments()[0];
            if(arg instanceof Class)
                return (Class<?>) arg;
        }
        return type;
    }

    /**
     * Replaces the contents rather than appending; for [a, null, b] the item keeps a and b and
     * logs that page #2 is null.
     */
    public void setPages(final P[] pages)
    {
        this.pages.clear();
        for(int i=0;i<pages.length;i++)
            if(pages[i] == null)
                Common.getLogger().warn("<PrintItem> The page #"+(i+1)+" is null. It will be removed from this item."); //$NON-NLS-1$ //$NON-NLS-2$
            else
                this.pages.add(pages[i]);
    }
    
    /**
     * The cast to P is not checked at runtime, so pages of another Page type are stored as given
     * and fail later, for example when getPages copies them into its typed array.
     */
    @SuppressWarnings("unchecked")
    public void setPagesSpecial(final Page[] pages)
    {
        this.pages.clear();
        for(int i=0;i<pages.length;i++)
            if(pages[i] == null)
                Common.getLogger().warn("<PrintItem> The page #"+(i+1)+" is null. It will be removed from this item."); //$NON-NLS-1$ //$NON-NLS-2$
            else
                this.pages.add((P) pages[i]);
    }

    public String getName()
    {
        return name;
    }

    public int getPageCount()
    {
        return pages.size();
    }

    public String toString()
    {
        String result = "[" + getClass().getSimpleName() + "] " + getName() + ", printable="; //$NON-NLS-1$ //$NON-NLS-2$
        if(printable == null)
            result += "null"; //$NON-NLS-1$
        else
            result += "[" + printable.getClass().getSimpleName() + "] " + printable.getName(); //$NON-NLS-1$ //$NON-NLS-2$
        result += ", " + getPageCount() + " page(s)"; //$NON-NLS-1$ //$NON-NLS-2$
        return result;
    }

    public ConfigurationProvider getConfigurationProvider()
    {
        return configurationProvider;
    }
}
