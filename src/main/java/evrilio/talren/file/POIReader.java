package evrilio.talren.file;

/*
 * Forme lue : un document (flux) d'un fichier OLE2 ouvert par POI. Le flux est du texte (ISO-8859-1)
 * dans la forme "listes" que P2DXDecoder.convertToXML lit pour les matériaux Plaxis :
 *
 *   ligne de commentaire
 *   nombre de listes
 *   NOMLISTE                 nom de la liste
 *   R                        type : I entiers, R réels, T textes, B octets
 *        12 items            taille : le nombre, suivi de 6 caractères ignorés
 *   valeur 1                 une valeur par ligne, "taille" lignes
 *   ...
 *   ************
 *   (ligne vide)
 *
 * La lecture s'arrête à la première ligne vide à la place d'un nom de liste.
 */

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.HashSet;
import java.util.Set;

import org.apache.poi.poifs.filesystem.DocumentInputStream;
import org.apache.poi.poifs.filesystem.DocumentNode;

import evrilio.common.xml.SmartElement;

/**
 * Base des lecteurs de fichiers OLE2 : PLXDecoder parcourt l'arborescence du fichier et donne au
 * lecteur les documents dont le répertoire est dans {@link #nodeDescs} et dont le nom est dans
 * {@link #docNodeDescs}.
 */
public abstract class POIReader
{
    /**
     * Noms des répertoires dont les documents sont lus.
     */
    protected final Set<String> nodeDescs;
    /**
     * Noms des documents lus.
     */
    protected final Set<String> docNodeDescs;

    protected POIReader()
    {
        this.nodeDescs = new HashSet<String>();
        this.docNodeDescs = new HashSet<String>();
    }

    /**
     * Lit un document retenu.
     *
     * @param documentNode Le document.
     *
     * @throws IOException Si le document ne peut être lu.
     */
    public abstract void readNode(DocumentNode documentNode) throws IOException;

    /**
     * Lit les listes d'un document.
     *
     * @param documentNode Le document.
     *
     * @return Un élément par liste, nommé du nom de la liste suivi de sa lettre de type (par exemple
     *         "POINTSXR"), qui porte une valeur par enfant.
     *
     * @throws IOException Si le document ne peut être lu.
     */
    protected static SmartElement readLists(final DocumentNode documentNode) throws IOException
    {
        // ISO-8859-1 maps each byte to one character, so no byte of the stream can fail to decode.
        final BufferedReader reader = new BufferedReader(new InputStreamReader(new DocumentInputStream(documentNode), StandardCharsets.ISO_8859_1));
        try
        {
            // The returned element is built from the whole stream before the reader is closed.
            return P2DXDecoder.convertToXML(reader);
        }
        catch (final RuntimeException e)
        {
            // Any parsing error is reported with the document name, so the failing document can be
            // told apart.
            throw new DecoderException(documentNode.getName() + " : " + e.toString());
        }
        finally
        {
            // Closing the reader also closes the document stream beneath it, whether parsing
            // succeeded or not.
            reader.close();
        }
    }
}
