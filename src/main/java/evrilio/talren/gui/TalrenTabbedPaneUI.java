/*
 * Supplies a Substance tabbed-pane UI delegate. Each install and uninstall override only calls the
 * matching inherited __org__jvnet__substance__SubstanceTabbedPaneUI__ method, and installUI first
 * fills lafWidgets from the widget repository.
 */
package evrilio.talren.gui;

import javax.swing.JComponent;
import javax.swing.plaf.ComponentUI;

import org.jvnet.lafwidget.LafWidgetRepository;
import org.jvnet.substance.SubstanceTabbedPaneUI;
import org.jvnet.substance.utils.SubstanceCoreUtilities;

public class TalrenTabbedPaneUI extends SubstanceTabbedPaneUI {

	@Override
	public void installUI(JComponent jcomponent) {
		// The widgets matching this component are stored before the delegated install runs, so
		// lafWidgets is already set during it.
		this.lafWidgets = LafWidgetRepository.getRepository().
				getMatchingWidgets(jcomponent);
		__org__jvnet__substance__SubstanceTabbedPaneUI__installUI(jcomponent);
	}

	@Override
	protected void installComponents() {
		__org__jvnet__substance__SubstanceTabbedPaneUI__installComponents();

	}

	@Override
	public void uninstallUI(JComponent jcomponent) {
		__org__jvnet__substance__SubstanceTabbedPaneUI__uninstallUI(jcomponent);
	}

	@Override
	protected void installListeners() {
		__org__jvnet__substance__SubstanceTabbedPaneUI__installListeners();
	}

	@Override
	protected void installDefaults() {

		__org__jvnet__substance__SubstanceTabbedPaneUI__installDefaults();
	}


	@Override
	protected void uninstallComponents() {
		__org__jvnet__substance__SubstanceTabbedPaneUI__uninstallComponents();
	}


	@Override
	protected void uninstallListeners() {
		__org__jvnet__substance__SubstanceTabbedPaneUI__uninstallListeners();
	}

	@Override
	protected void uninstallDefaults() {
		__org__jvnet__substance__SubstanceTabbedPaneUI__uninstallDefaults();
	}

	/**
	 * Swing's UI manager looks up this static factory by name. It checks the creating thread for
	 * the component, then returns a new delegate on each call.
	 */
	public static ComponentUI createUI(JComponent comp) {
		SubstanceCoreUtilities.testComponentCreationThreadingViolation(comp);
		return new TalrenTabbedPaneUI();
	}
}
