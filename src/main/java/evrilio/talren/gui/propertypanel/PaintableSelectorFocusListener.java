package evrilio.talren.gui.propertypanel;

import java.awt.event.FocusAdapter;
import java.awt.event.FocusEvent;

import evrilio.talren.business.Paintable;
import evrilio.talren.gui.MainFrame;

/**
 * Sélectionne dans la vue graphique l'objet dont un champ du volet de propriétés prend le focus.
 */
public class PaintableSelectorFocusListener extends FocusAdapter
{
    private final Paintable paintable;
    private final SelectionAuthorizer selectionAuthorizer;

    public PaintableSelectorFocusListener(Paintable paintable)
    {
        this(paintable, null);
    }

    /**
     * @param selectionAuthorizer dit, à chaque prise de focus, si la sélection est permise (null : toujours)
     */
    public PaintableSelectorFocusListener(Paintable paintable, SelectionAuthorizer selectionAuthorizer)
    {
        this.paintable = paintable;
        this.selectionAuthorizer = selectionAuthorizer;
    }

    @Override
    public void focusGained(FocusEvent e)
    {
        // A null paintable selects nothing. The authorizer is asked on every focus gain, not once.
        if (paintable == null || (selectionAuthorizer != null && !selectionAuthorizer.shouldAuthorizeSelection()))
            return;
        // Selecting and repainting only on change avoids a repaint each time focus moves between
        // fields of the same object.
        if (MainFrame.getMainFrame().getGraphicalPanel().getSelectedPaintable() != paintable)
        {
            MainFrame.getMainFrame().getGraphicalPanel().setSelectedPaintable(paintable);
            MainFrame.getMainFrame().getGraphicalPanel().repaint();
        }
    }

    /**
     * Autorisation de la sélection.
     */
    public static interface SelectionAuthorizer
    {
        boolean shouldAuthorizeSelection();
    }
}
