package evrilio.talren.business;

/**
 * Represents a modification source : an object which may require the result files of a situation
 * to be removed.
 */
public interface ModificationSource {

	/**
	 * Returns <code>true</code> if the result files for the given situation should be removed.
	 * 
	 * @param situation that should be checked
	 * @return true, if the result files should be removed
	 */
	public boolean shouldRemoveResultFiles(Situation situation);

}
