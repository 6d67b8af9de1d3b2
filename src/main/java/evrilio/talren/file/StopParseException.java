package evrilio.talren.file;

import org.xml.sax.SAXException;

/**
 * Lancée par un gestionnaire SAX pour arrêter la lecture d'un fichier de résultats, soit parce que
 * l'utilisateur a arrêté la tâche, soit parce que la partie voulue a été lue. Les lecteurs
 * l'attrapent avant toute autre exception et ne la signalent pas.
 */
public class StopParseException extends SAXException
{
    private static final long serialVersionUID = 1L;

    /**
     * Extends SAXException so that it can be thrown from SAX callbacks, which declare only that
     * type.
     */
    public StopParseException()
    {
        super("parse stopped");
    }
}
