package evrilio.common.event;

/**
 * Base des écouteurs qui emportent des arguments fixés à leur création, relus par
 * {@link #getArgument(int)} quand l'événement arrive.
 */
public abstract class InterfaceWithArgumentsImpl<T extends InterfaceWithArgumentsImpl<T>>
{
    private final Object[] arguments;

    protected InterfaceWithArgumentsImpl(Object... arguments)
    {
        // A null array becomes one null argument, so getArgument(0) returns null. Other arrays are
        // copied, so later changes by the caller are not seen.
        this.arguments = arguments == null ? new Object[] {null} : arguments.clone();
    }

    /**
     * Renvoie l'argument d'index donné.
     */
    public Object getArgument(int index)
    {
        // An index outside the given arguments throws ArrayIndexOutOfBoundsException.
        return arguments[index];
    }
}
