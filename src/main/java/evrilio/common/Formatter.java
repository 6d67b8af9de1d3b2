package evrilio.common;

import java.text.Format;

import javax.swing.JFormattedTextField;

/**
 * Formateur entre nombres et textes saisis par l'utilisateur, appuyé sur un {@link Format}.
 */
public abstract class Formatter extends JFormattedTextField.AbstractFormatter
{
    private static final long serialVersionUID = 1L;

    /**
     * Renvoie le format utilisé.
     */
    public abstract Format getFormat();
}
