package evrilio.common.xml;

import org.jdom.Element;
import org.jdom.Namespace;

import evrilio.common.Sequence;

/**
 * Élément JDOM enrichi des accès typés dont se servent les exports et imports XML (méthodes
 * suffixées par 2). Les valeurs sont écrites sous forme de texte dans les attributs : nombres et
 * booléens par leur toString, constantes d'énumération par leur nom.
 * Les enfants sont cherchés par leur nom local, quel que soit leur espace de noms.
 */
public abstract class SmartElement extends Element
{
    private static final long serialVersionUID = 1L;

    protected SmartElement(String name)
    {
        super(name);
    }

    /**
     * Only the element itself keeps the namespace; child lookups ignore it and match on the local
     * name.
     */
    protected SmartElement(String name, Namespace namespace)
    {
        super(name, namespace);
    }

    /**
     * Écrit un attribut. Une valeur null retire l'attribut, si bien qu'une lecture avec valeur par
     * défaut rend cette dernière.
     */
    public abstract void setAttribute2(String name, Object value);

    /**
     * Pairs with setAttribute2: writing null removes the attribute, so this then returns false.
     */
    public abstract boolean attributeExists2(String name);

    /**
     * @return Le texte de l'attribut, ou null s'il est absent.
     */
    public abstract String getAttributeValue2(String name);

    /**
     * @return Le texte de l'attribut, ou la valeur par défaut s'il est absent.
     */
    public abstract String getAttributeValue2(String name, String defaultValue);

    /**
     * Lit un attribut converti dans le type donné : {@link XMLExportablePrototype#BOOLEAN},
     * {@link XMLExportablePrototype#DOUBLE}, {@link XMLExportablePrototype#INTEGER},
     * {@link XMLExportablePrototype#LONG}, String ou une énumération.
     *
     * @return La valeur lue, ou null si l'attribut est absent.
     */
    public abstract <T> T getAttributeValue2(Class<T> type, String name);

    /**
     * Comme {@link #getAttributeValue2(Class, String)}, avec une valeur rendue si l'attribut est
     * absent.
     */
    public abstract <T> T getAttributeValue2(Class<T> type, String name, T defaultValue);

    /**
     * Matches on the local name only, so a child in any namespace counts.
     */
    public abstract boolean childExists2(String name);

    /**
     * @return Le premier enfant de ce nom, ou null.
     */
    public abstract SmartElement getChild2(String name);

    /**
     * @return Tous les éléments enfants, dans l'ordre du document.
     */
    public abstract Sequence<SmartElement> getChildren2();

    /**
     * @return Les éléments enfants de ce nom, dans l'ordre du document.
     */
    public abstract Sequence<SmartElement> getChildren2(String name);

    /**
     * Takes a SmartElement because getChild2 and getChildren2 must give their children back with
     * the typed accessors.
     */
    public abstract void addContent2(SmartElement child);

    /**
     * Ajoute un texte au contenu de l'élément.
     */
    public abstract void addContent2(String text);

    /**
     * Ajoute l'élément écrit par l'export de l'objet sous le nom donné.
     */
    public abstract void addContent2(XMLExportablePrototype exportable, String elementName);
}
