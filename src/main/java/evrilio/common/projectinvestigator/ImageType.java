package evrilio.common.projectinvestigator;

/**
 * The images that the {@link ProjectInvestigator} asks from the {@link SoftwareInterface}.
 */
public enum ImageType {
	/**
	 * A project modified today.
	 */
	CLOCK1_ICON,
	/**
	 * A project modified in the last week.
	 */
	CLOCK2_ICON,
	/**
	 * A project modified in the last month.
	 */
	CLOCK3_ICON,
	/**
	 * A project modified earlier.
	 */
	CLOCK4_ICON,
	/**
	 * The last project opened.
	 */
	FEELING_LUCKY_ICON,
	/**
	 * The action creating a new project.
	 */
	NEW_PROJECT_ICON,
	/**
	 * The action opening a project.
	 */
	OPEN_PROJECT_ICON;
}
