package evrilio.common.xml;

import org.jdom.Document;

/**
 * Document XML dont la racine est un élément déjà construit, prêt à être écrit par un
 * XMLOutputter.
 */
public class Root extends Document
{
    private static final long serialVersionUID = 1L;

    private Root(SmartElement rootElement)
    {
        super(rootElement);
    }

    /**
     * @param rootElement Élément racine ; il est détaché de son parent s'il en a un.
     * @return Le document qui a cet élément pour racine.
     */
    public static Root plant(SmartElement rootElement)
    {
        // The element is detached first because JDOM will not make an element that still has a
        // parent the root of a document.
        rootElement.detach();
        return new Root(rootElement);
    }
}
