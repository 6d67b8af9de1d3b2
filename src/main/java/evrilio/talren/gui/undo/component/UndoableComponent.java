package evrilio.talren.gui.undo.component;

/**
 * Composant graphique dont chaque modification par l'utilisateur est enregistree comme une edition
 * annulable, et qui lit sa valeur dans une source.
 *
 * @param <S> le type de la source du composant
 */
public interface UndoableComponent<S extends UndoableComponent.Source>
{
    /**
     * Renvoie la source du composant.
     */
    S getSource();

    /**
     * Relit la valeur de la source et l'affiche, sans enregistrer d'edition.
     */
    void updateValueFromSource();

    /**
     * Source d'un composant annulable : l'objet qui porte la valeur editee.
     */
    public static interface Source {
    }
}
