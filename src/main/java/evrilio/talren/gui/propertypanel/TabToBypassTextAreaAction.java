package evrilio.talren.gui.propertypanel;

import java.awt.event.ActionEvent;
import java.awt.event.InputEvent;

import javax.swing.AbstractAction;
import javax.swing.JComponent;
import javax.swing.KeyStroke;
import javax.swing.text.JTextComponent;

/**
 * Fait quitter une zone de texte par la touche donnée (tabulation) au lieu de l'insérer :
 * vers le composant suivant, ou le précédent si la touche est prise avec Maj.
 */
@SuppressWarnings("serial")
public class TabToBypassTextAreaAction extends AbstractAction
{
    private final JTextComponent textComponent;
    private final boolean backward;

    /**
     * Binding in the WHEN_FOCUSED map makes the key move the focus instead of inserting a
     * character.
     */
    public TabToBypassTextAreaAction(JTextComponent textComponent, KeyStroke keyStroke)
    {
        this.textComponent = textComponent;
        // Both the extended and the older Shift masks are tested, so either form in the KeyStroke
        // counts as backward.
        this.backward = (keyStroke.getModifiers() & (InputEvent.SHIFT_DOWN_MASK | InputEvent.SHIFT_MASK)) != 0;
        // The key name includes the keystroke, so Tab and Shift+Tab bound on one component keep
        // two separate actions.
        Object key = "TabToBypassTextAreaAction " + keyStroke;
        textComponent.getInputMap(JComponent.WHEN_FOCUSED).put(keyStroke, key);
        textComponent.getActionMap().put(key, this);
    }

    public void actionPerformed(ActionEvent e)
    {
        if (backward)
            textComponent.transferFocusBackward();
        else
            textComponent.transferFocus();
    }
}
