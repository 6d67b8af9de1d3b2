package evrilio.common.event;

import javax.swing.event.ListSelectionListener;

/**
 * Ecouteur de sélection dans une liste qui emporte des arguments fixés à sa création.
 */
public abstract class ListSelectionListenerWithArguments extends InterfaceWithArgumentsImpl<ListSelectionListenerWithArguments> implements ListSelectionListener
{
    /**
     * Subclasses write valueChanged and read their fixed arguments through getArgument.
     */
    public ListSelectionListenerWithArguments(Object... arguments)
    {
        super(arguments);
    }
}
