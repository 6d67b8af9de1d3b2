package evrilio.common.xml;

/**
 * Marque une énumération dont les constantes sont écrites dans les attributs XML par leur nom
 * ({@link Enum#name()}, jamais par toString, qui est traduit) et relues par
 * {@link SmartElement#getAttributeValue2(Class, String)}.
 *
 * @param <E> L'énumération elle-même.
 */
public interface XMLExportableEnum<E extends Enum<E>>
{
}
