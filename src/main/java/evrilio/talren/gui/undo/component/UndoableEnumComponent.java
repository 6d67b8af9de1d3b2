package evrilio.talren.gui.undo.component;

/**
 * Composant annulable qui permet de choisir une valeur d'une enumeration.
 *
 * @param <T> le type de l'enumeration
 */
public interface UndoableEnumComponent<T extends Enum<T>> extends UndoableComponent<UndoableEnumComponent.EnumSource<T>>
{
    /**
     * Source d'une valeur enumeree.
     */
    public static interface EnumSource<T extends Enum<T>> extends UndoableComponent.Source {
        /**
         * Components compare this value with ==, which is exact for enum constants.
         */
        T getValue();
        void setValue(T value);
    }
}
