package evrilio.common.event;

import javax.swing.event.PopupMenuEvent;
import javax.swing.event.PopupMenuListener;

/**
 * Ecouteur de menu surgissant dont les méthodes ne font rien : on redéfinit celles qui servent.
 */
public abstract class PopupMenuAdapter implements PopupMenuListener
{
    /**
     * Events are ignored here; a subclass overrides only the notifications it needs.
     */
    public void popupMenuWillBecomeVisible(PopupMenuEvent e)
    {
    }

    public void popupMenuWillBecomeInvisible(PopupMenuEvent e)
    {
    }

    public void popupMenuCanceled(PopupMenuEvent e)
    {
    }
}
