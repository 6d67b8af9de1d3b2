package evrilio.talren.business;

import java.util.regex.Matcher;

import evrilio.common.Resource;

/**
 * Utility methods operating on <code>Stage</code>s.
 * @see Stage
 */
public final class StageUtils {

	private StageUtils() {}

	/**
	 * If the name is "name (45)", then returns the name with number incremented ("name (46)").
	 * If not, returns previousName followed by " (1)".
	 */
	public static String getNextValidName(String previousName) {
		// Shares the numbering rule of Situation names, so both behave alike.
		return SituationUtils.getNextValidName(previousName);
	}

	/**
	 * Returns an available Stage name for a given Project.
	 * The returned value is the value of the "phase" i18n key, followed by a number,
	 * such as "Phase 1". The number is one more than the greatest of the numbers already used
	 * in such names and the number of Stages already created.
	 */
	public static String getNextValidName(Project project) {
		int maxIndex = 0;
		// The translated label is used as a regular expression.
		java.util.regex.Pattern pattern = java.util.regex.Pattern.compile(Resource.getLabel("phase") + " ([0-9]+)");
		for (Stage stage : project.getStages()) {
			Matcher matcher = pattern.matcher(stage.getName());
			if (matcher.matches()) {
				try {
					int index = Integer.parseInt(matcher.group(1));
					if (index > maxIndex) {
						maxIndex = index;
					}
				} catch (NumberFormatException e) {
				}
			}
		}
		// The Stage count is a floor, so the number never falls at or below the number of existing
		// Stages even if they were renamed.
		maxIndex = Math.max(maxIndex, project.getStageCount());
		return Resource.getLabel("phase") + " " + (maxIndex + 1);
	}
}
