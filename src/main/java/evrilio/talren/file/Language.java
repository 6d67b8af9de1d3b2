package evrilio.talren.file;

/**
 * Langue de l'interface, enregistrée dans le fichier de configuration (par son nom) ; elle choisit
 * entre les images françaises et leurs variantes anglaises ("_en").
 */
public enum Language
{
    /**
     * Saved by name, so renaming a constant stops a stored configuration from being read back.
     */
    FRENCH,
    ENGLISH;
}
