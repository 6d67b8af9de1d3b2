package evrilio.talren.business.control;

import evrilio.common.List2;
import evrilio.common.Sequence;
import evrilio.common.SmartList;

/**
 * This class is the {@link ControlSet} implementation used in this project.
 *
 * @see ControlSet
 * @see Project
 */
public class DefaultControlSet implements ControlSet {
	/** All the {@link Control} objects of this instance. */
	private final List2<Control<?>> controls = new SmartList<Control<?>>();
	
	/** The cached list of failed {@link Control} of this instance or null if not yet computed.*/
	private List2<Control<?>> failedControls = null;
	
	/**
	 * Constructor
	 */
	public DefaultControlSet() {
	}
	/*
	 * (non-Javadoc)
	 * @see ControlSet#addControl(Control)
	 */
	@Override
	public void addControl(final Control<?> control) {
		// This uses the same lock as getFailedControls. Adding a control drops the cached failure
		// list.
		synchronized (controls) {
			controls.add(control);
			this.failedControls = null;
		}
	}
	/*
	 * (non-Javadoc)
	 * @see ControlSet#getFailedControls()
	 */
	@Override
	public Sequence<Control<?>> getFailedControls() {
		synchronized (controls) {
			// The failure list is rebuilt only after addControl. Each control also caches its own
			// result, so edits to controlled objects stay unseen.
			if(failedControls == null) {
				failedControls = new SmartList<Control<?>>();
				for (final Control<?> control : controls) {
					// isPassed locks the controllable while the controls lock is held. Keep this
					// order, set then controllable, to avoid lock inversion.
					if(!control.isPassed()) {
						failedControls.add(control);
					}
				}
			}
			// A copy is returned so callers cannot alter the cache.
			return failedControls.cloneSequence();
		}
	}
	
	/*
	 * (non-Javadoc)
	 * @see ControlSet#isPassed()
	 */
	@Override
	public boolean isPassed() {
		// Every call copies the failure list.
		return getFailedControls().isEmpty();
	}
	
	/*
	 * (non-Javadoc)
	 * @see ControlSet#isInError()
	 */
	@Override
	public boolean isInError() {
		for (final Control<?> control : getFailedControls()) {
			if(control.getGravity() == ControlGravity.ERROR) return true;
		}
		return false;
	}
	
	/* (non-Javadoc)
	 * @see ControlSet#compileControlsToString()
	 */
	@Override
	public String compileControlsToString() {
		final Sequence<Control<?>> failedControls = getFailedControls();
		// Returns null rather than an empty string when every control passes.
		if(failedControls.isEmpty()) return null;
		
		String htmlMessage = "<html><head>"
				+ "<STYLE type=\"text/css\">"
				+ "dt img{width: 10px;height: 10px;}"
				+ "dt { font-weight: bold; }"
				+ "dd:before {content: '-';}"
				+ "dd{margin-left:20px;}"
				+ "</style></head>";
		
		final List2<Control<?>> errors = new SmartList<Control<?>>();
		final List2<Control<?>> warnings = new SmartList<Control<?>>();
		final List2<Control<?>> informations = new SmartList<Control<?>>();
		
		// The three enum values cover every failed control. Output is grouped as errors, then
		// warnings, then information.
		for (final Control<?> control : failedControls) {
			if(control.getGravity() == ControlGravity.ERROR) {
				errors.add(control);
			} else if(control.getGravity() == ControlGravity.WARNING) {
				warnings.add(control);
			} else if(control.getGravity() == ControlGravity.INFORMATION) {
				informations.add(control);
			}
		}
		
		htmlMessage += "<dl>";
		if(!errors.isEmpty()){
			// The icon path is a relative file URL with a backslash separator, resolved against
			// the working directory.
			htmlMessage+="<dt><img src=\"file:"+"picture\\error_message_layered_icon.png\"> &nbsp; "+ControlGravity.ERROR.toString()+"</dt>";
			
			for (final Control<?> control : errors) {
				htmlMessage += "<dd>";
				if(control.getSecondConcernedObject() != null) {
					// Names and messages are inserted unescaped; only html and /html tags are
					// stripped. The "-" is added here in addition to the CSS dd:before dash.
					htmlMessage += "-" + removeHtmlTagFromString(
							" [" + control.getControllable().getClassName() + " \"" + control.getControllable().getName() + "\""
							+ "/" + control.getSecondConcernedObject().getClassName() + " \"" + control.getSecondConcernedObject().getName() + "\"] "
							+ control.getMessage()
							);
				} else {
					htmlMessage += "-" + removeHtmlTagFromString(
							" [" + control.getControllable().getClassName() + " \"" + control.getControllable().getName() + "\"] "
							+ control.getMessage()
							);
				}
				htmlMessage+="</dd>";
			}
		}
		if(!warnings.isEmpty()){
			htmlMessage+="<dt><img src=\"file:"+"picture\\warning_message_layered_icon.png\"> &nbsp; "+ControlGravity.WARNING.toString()+"</dt>";
			
			for (final Control<?> control : warnings) {
				htmlMessage += "<dd>";
				if(control.getSecondConcernedObject() != null) {
					htmlMessage += "-" + removeHtmlTagFromString(
							" [" + control.getControllable().getClassName() + " \"" + control.getControllable().getName() + "\""
							+ "/" + control.getSecondConcernedObject().getClassName() + " \"" + control.getSecondConcernedObject().getName() + "\"] "
							+ control.getMessage()
							);
				} else {
					htmlMessage += "-" + removeHtmlTagFromString(
							" [" + control.getControllable().getClassName() + " \"" + control.getControllable().getName() + "\"] "
							+ control.getMessage()
							);
				}
				htmlMessage+="</dd>";
			}
		}
		if(!informations.isEmpty()){
			htmlMessage+="<dt><img src=\"file:"+"picture\\info_message_layered_icon.png\"> &nbsp; "+ControlGravity.INFORMATION.toString()+"</dt>";
			
			for (final Control<?> control : informations) {
				htmlMessage += "<dd>";
				if(control.getSecondConcernedObject() != null) {
					htmlMessage += "-" + removeHtmlTagFromString(
							" [" + control.getControllable().getClassName() + " \"" + control.getControllable().getName() + "\""
							+ "/" + control.getSecondConcernedObject().getClassName() + " \"" + control.getSecondConcernedObject().getName() + "\"] "
							+ control.getMessage()
							);
				} else {
					htmlMessage += "-" + removeHtmlTagFromString(
							" [" + control.getControllable().getClassName() + " \"" + control.getControllable().getName() + "\"] "
							+ control.getMessage()
							);
				}
				htmlMessage+="</dd>";
			}
		}
		htmlMessage += "</dl>";
		return htmlMessage;
	}
	
	/*
	 * (non-Javadoc)
	 * @see ControlSet#getWorstGravity()
	 */
	@Override
	public ControlGravity getWorstGravity() {
		return getWorstGravity(getFailedControls());
	}
	
	/**
	 * Returns the most higher level of the specified {@link Sequence} of {@link Control} objects.
	 * @see ControlGravity
	 * @param controls a {@link Sequence} of {@link Control} objects
	 * @return the most higher level of the specified {@link ControlGravity} objects, or null if the {@link Sequence} is empty.
	 */
	public static ControlGravity getWorstGravity(final Sequence<Control<?>> controls) {
		// An empty sequence gives null, not a gravity.
		if(controls.isEmpty()) return null;
		
		ControlGravity worstControlGravity = controls.getFirst().getGravity();
		for (int i = 1 ; i < controls.size() ; ++i) {
			if(worstControlGravity.isWorse(controls.get(i).getGravity())) worstControlGravity = controls.get(i).getGravity();
			// ERROR cannot be exceeded, so the scan stops at the first one.
			if(worstControlGravity.isTheWorst()) return worstControlGravity;
		}
		return worstControlGravity;
	}
	
	/**
	 * Remove the html tags from the specified {@link String} by replacing any substring matching {@code <html>|</html>} by the blank string.
	 * @param string the {@link String} to convert
	 * @return a new {@link String} corresponding of the specified character sequence without html tags
	 */
	private static String removeHtmlTagFromString(String string) {
		// The regex is case-sensitive, so only lowercase html and /html tags are removed.
		string = string.replaceAll("<html>|</html>", ""); // Supprime toutes les balises html
		
		return string;
	}
}
