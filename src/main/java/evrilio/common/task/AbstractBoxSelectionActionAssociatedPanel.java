package evrilio.common.task;

import java.awt.BorderLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JPanel;
import javax.swing.Timer;

/**
 * The panel shown in the information area of the dialog while a {@link Box} is selected. It can
 * refresh itself while the tasks run, until the dialog disposes it.
 */
public abstract class AbstractBoxSelectionActionAssociatedPanel extends JPanel {
	/**
	 * Delay between two refreshes, in milliseconds.
	 */
	private static final int REFRESH_DELAY = 500;
	/**
	 * Null while no refresh runs; autoRefresh() creates it at most once, so calling it again
	 * starts no second timer.
	 */
	private Timer refreshTimer;

	/**
	 * Create an empty panel with a border layout.
	 */
	public AbstractBoxSelectionActionAssociatedPanel() {
		super(new BorderLayout());
		this.refreshTimer = null;
	}

	/**
	 * Update the panel from the state of the tasks and results.
	 */
	public abstract void updatePanel();

	/**
	 * Update the panel regularly until it is disposed.
	 *
	 * @return This panel.
	 */
	public AbstractBoxSelectionActionAssociatedPanel autoRefresh() {
		if (this.refreshTimer == null) {
			this.refreshTimer = new Timer(REFRESH_DELAY, new ActionListener() {
				@Override
				public void actionPerformed(final ActionEvent e) {
					updatePanel();
				}
			});
			// A Swing timer fires on the event dispatch thread, so updatePanel() can change the
			// components directly. It keeps firing until disposePanel() stops it.
			this.refreshTimer.start();
		}
		return this;
	}

	/**
	 * Stop the refreshes; called when the panel is removed from the dialog.
	 */
	public void disposePanel() {
		// Does nothing without a running timer; after it, autoRefresh() can start a new one.
		if (this.refreshTimer != null) {
			this.refreshTimer.stop();
			this.refreshTimer = null;
		}
	}
}
