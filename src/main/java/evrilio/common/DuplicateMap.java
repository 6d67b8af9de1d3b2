package evrilio.common;

import java.util.AbstractMap;
import java.util.Map;

/**
 * Table dont une même clé peut revenir plusieurs fois : les couples sont gardés dans l'ordre
 * d'ajout.
 */
public class DuplicateMap<K, V>
{
    private final List2<Map.Entry<K, V>> entries = new SmartList<Map.Entry<K, V>>();

    /**
     * Ajoute un couple, même si la clé est déjà présente.
     */
    public void put(K key, V value)
    {
        // Entries are immutable: setValue on a returned entry throws
        // UnsupportedOperationException.
        entries.add(new AbstractMap.SimpleImmutableEntry<K, V>(key, value));
    }

    /**
     * Renvoie les couples dans l'ordre d'ajout.
     */
    public Sequence<Map.Entry<K, V>> entryList()
    {
        // A key appears once per put, duplicates included.
        return entries.cloneSequence();
    }
}
