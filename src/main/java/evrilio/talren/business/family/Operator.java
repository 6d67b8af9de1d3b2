package evrilio.talren.business.family;

import java.util.Map;

import evrilio.common.Sequence;

/**
 * Donne une valeur par indice de membre d'une famille : valeur brute calculee, sauf exception
 * enregistree pour cet indice.
 */
public interface Operator<T, O extends Operator<T, O>> {

    Family getFamily();

    String getRoleName();

    /**
     * The exception registered for this index if there is one, else getRawValue(index).
     */
    T getValue(int index);

    /**
     * Valeur calculee pour l'indice, sans tenir compte des exceptions.
     */
    T getRawValue(int index);

    Sequence<Map.Entry<Integer, T>> getExceptions();

    void addException(int index, T value);

    /**
     * Once removed, getValue(index) falls back to the raw value.
     */
    T removeException(int index);

    /**
     * Recopie les reglages d'un autre operateur dans celui-ci.
     */
    void setFrom(O copy);

}
