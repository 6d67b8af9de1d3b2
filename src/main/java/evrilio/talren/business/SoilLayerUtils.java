package evrilio.talren.business;

import evrilio.common.Resource;

/**
 * Utility methods operating on SoilLayers.
 * @see SoilLayer
 * @see ProjectUtils
 */
public final class SoilLayerUtils {

	private SoilLayerUtils() {}

	/**
	 * Generates the Name of the next available SoilLayer (cf i18n key "nouvelle_couche")
	 * in the current Project.
	 */
	public static String generateNextSoilLayerName() {
		return generateNextSoilLayerName(ProjectUtils.getProject());
	}

	/**
	 * Generates the Name of the next available SoilLayer (cf i18n key "nouvelle_couche").
	 */
	public static String generateNextSoilLayerName(Project project) {
		// Starting at the count plus one keeps the first guess past the existing layers; the loop
		// then steps until a free name is found.
		int nameNumber = project.getSoilLayers().size() + 1;
		// The label's "%n" placeholder is replaced by the number.
		String name = Resource.getLabel("nouvelle_couche", new String[]{"%n", "" + nameNumber});
		while (soilLayerAlreadyExists(name, project)) {
			// The pre-increment moves to the next number before each retry.
			name = Resource.getLabel("nouvelle_couche", new String[]{"%n", "" + ++nameNumber});
		}
		return name;
	}

	/**
	 * Returns if the given Name already belongs to a SoilLayer in the current Project.
	 */
	public static boolean soilLayerAlreadyExists(String name) {
		return soilLayerAlreadyExists(name, ProjectUtils.getProject());
	}

	/**
	 * Returns if the given Name already belongs to a SoilLayer in the given Project.
	 */
	public static boolean soilLayerAlreadyExists(String name, Project project) {
		for (SoilLayer soilLayer : project.getSoilLayers()) {
			// Names are compared exactly and case-sensitively; a layer with a null name would
			// throw here.
			if (soilLayer.getName().equals(name)) {
				return true;
			}
		}
		return false;
	}
}
