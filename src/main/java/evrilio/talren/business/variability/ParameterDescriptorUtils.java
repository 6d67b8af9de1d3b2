package evrilio.talren.business.variability;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;

/**
 * Outils pour les {@link ParameterDescriptor} : chaque descripteur est identifié par le nom de la
 * constante de {@link ParameterDescriptor} qui le porte, ce qui permet de l'enregistrer et de le
 * retrouver à la lecture d'un projet.
 */
public final class ParameterDescriptorUtils {

	private ParameterDescriptorUtils() {
	}

	/**
	 * @param descriptor Un descripteur déclaré dans {@link ParameterDescriptor}.
	 * @return Nom de la constante qui porte ce descripteur.
	 */
	public static String getIdentifier(ParameterDescriptor<? extends VariabilityProvider> descriptor) {
		// getFields lists only public fields. The field name is what gets saved, so renaming a
		// constant stops saved projects from being read.
		for (Field field : ParameterDescriptor.class.getFields()) {
			// The descriptors are compared by identity, so only the very instance held by a
			// constant is found.
			if (isDescriptorField(field) && getDescriptor(field) == descriptor) {
				return field.getName();
			}
		}
		// Reached for any descriptor that no public static constant holds.
		throw new IllegalArgumentException("Unknown parameter descriptor");
	}

	/**
	 * @param identifier Identifiant d'un descripteur, tel que donné par {@link #getIdentifier}.
	 * @return Le descripteur correspondant.
	 */
	public static ParameterDescriptor<? extends VariabilityProvider> getVariableParameterDescriptor(String identifier) {
		for (Field field : ParameterDescriptor.class.getFields()) {
			if (isDescriptorField(field) && field.getName().equals(identifier)) {
				return getDescriptor(field);
			}
		}
		throw new IllegalArgumentException("Unknown parameter descriptor identifier (" + identifier + ")");
	}

	private static boolean isDescriptorField(Field field) {
		// Only static fields of type ParameterDescriptor or a subtype count. Other constants of
		// the class are ignored.
		return Modifier.isStatic(field.getModifiers())
				&& ParameterDescriptor.class.isAssignableFrom(field.getType());
	}

	private static ParameterDescriptor<? extends VariabilityProvider> getDescriptor(Field field) {
		try {
			// The argument is null because the field is static. The cast is unchecked.
			return (ParameterDescriptor<? extends VariabilityProvider>) field.get(null);
		} catch (IllegalAccessException e) {
			// The fields come from getFields and are public, so this should not be reached in
			// practice.
			throw new IllegalStateException(e);
		}
	}
}
