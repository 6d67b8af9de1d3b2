package evrilio.common.projectinvestigator;

/**
 * The texts that the {@link ProjectInvestigator} asks from the {@link SoftwareInterface}.
 */
public enum MessageType {
	/**
	 * The action creating a new project.
	 */
	NEW_PROJECT_LABEL,
	/**
	 * The action opening a project.
	 */
	OPEN_PROJECT_LABEL;
}
