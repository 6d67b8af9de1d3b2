package evrilio.common.event;

import java.awt.event.ActionListener;

/**
 * Ecouteur d'actions qui emporte des arguments fixés à sa création.
 */
public abstract class ActionListenerWithArguments extends InterfaceWithArgumentsImpl<ActionListenerWithArguments> implements ActionListener
{
    /**
     * Subclasses write actionPerformed and read their fixed arguments through getArgument.
     */
    public ActionListenerWithArguments(Object... arguments)
    {
        super(arguments);
    }
}
