/*
 * Keeps named references in a hash map, where a later addition under the same name replaces the
 * earlier one.
 */
package evrilio.common.xml;

import java.util.HashMap;
import java.util.Map;

/**
 * Conteneur de références simple, sur une table de hachage.
 */
public class DefaultReferenceContainer implements ReferenceContainer
{
    private final Map<String, Object> references = new HashMap<String, Object>();

    public void addReference(String name, Object reference)
    {
        references.put(name, reference);
    }

    @SuppressWarnings("unchecked")
    public <T> T getReference(String name) throws ReferenceNotFoundException
    {
        // containsKey is used, not a null result of get, so a reference added as null is returned
        // as null rather than raising the exception.
        if (!references.containsKey(name))
        {
            throw new ReferenceNotFoundException(name);
        }
        return (T) references.get(name);
    }
}
