package evrilio.common;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.Locale;
import java.util.Properties;

/**
 * Accès aux libellés de l'interface, lus dans le fichier de libellés "labels.properties" (UTF-8,
 * une ligne "clé=texte" par libellé) à la racine du classpath.
 */
public final class Resource
{
    /**
     * Nom du fichier de libellés, à la racine du classpath.
     */
    private static final String LABELS_FILE = "labels.properties";

    /**
     * Langue des libellés : le fichier unique est en français, la langue par défaut.
     */
    private static final Locale LOCALE = Locale.FRENCH;

    private static final Properties LABELS = new Properties();

    static
    {
        // Read once, when the class loads; a missing or unreadable file leaves no labels, so each
        // key is returned as itself.
        InputStream inputStream = Resource.class.getClassLoader().getResourceAsStream(LABELS_FILE);
        if (inputStream == null)
        {
            Common.getLogger().warn("Labels file " + LABELS_FILE + " not found in the classpath");
        }
        else
        {
            try
            {
                try
                {
                    // Read as UTF-8, not the ISO-8859-1 that load(InputStream) assumes, so
                    // accented labels keep their letters.
                    LABELS.load(new InputStreamReader(inputStream, StandardCharsets.UTF_8));
                }
                finally
                {
                    inputStream.close();
                }
            }
            catch (IOException e)
            {
                Common.getLogger().warn("Labels file " + LABELS_FILE + " could not be read (" + e + ")");
            }
        }
    }

    private Resource()
    {
    }

    /**
     * Renvoie le libellé de la clé donnée, ou la clé elle-même si elle n'est pas définie.
     */
    public static String getLabel(String key)
    {
        String label = LABELS.getProperty(key);
        if (label == null)
        {
            Common.getLogger().warn("Undefined label \"" + key + "\"");
            return key;
        }
        return label;
    }

    /**
     * Renvoie le libellé de la clé donnée dans lequel chaque marque est remplacée par sa valeur ;
     * les remplacements donnent à la suite chaque marque puis sa valeur, par exemple "%p", nom.
     */
    public static String getLabel(String key, String... replacements)
    {
        String label = getLabel(key);
        // An odd last replacement has no value and is ignored; pairs apply in order, so a later
        // mark can alter an earlier value.
        for (int i = 0; i + 1 < replacements.length; i += 2)
        {
            // A null value becomes the text "null"; a null mark still throws.
            label = label.replace(replacements[i], String.valueOf(replacements[i + 1]));
        }
        return label;
    }

    /**
     * Indique si la clé donnée a un libellé.
     */
    public static boolean isDefined(String key)
    {
        // No warning here, unlike getLabel, so a key can be tested quietly.
        return LABELS.containsKey(key);
    }

    /**
     * Renvoie la langue des libellés.
     */
    public static Locale getLocale()
    {
        return LOCALE;
    }
}
