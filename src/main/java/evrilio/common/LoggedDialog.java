package evrilio.common;

import java.awt.Window;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;

import javax.swing.JDialog;

/**
 * A dialog whose opening and closing are written in the log.
 */
public class LoggedDialog extends JDialog {
	/**
	 * Constructor.
	 *
	 * @param owner The window that owns the dialog.
	 * @param title The title.
	 * @param modal True if the dialog blocks its owner while it is shown.
	 */
	public LoggedDialog(final Window owner, final String title, final boolean modal) {
		// Modal dialogs take the default modality type, which is application modal; the others are
		// modeless.
		super(owner, title, modal ? DEFAULT_MODALITY_TYPE : ModalityType.MODELESS);
		// windowClosed fires only once the dialog is disposed, not when it is merely hidden.
		this.addWindowListener(new WindowAdapter() {
			@Override
			public void windowOpened(final WindowEvent e) {
				Common.getLogger().debug("Dialog opened: " + LoggedDialog.this.getTitle());
			}

			@Override
			public void windowClosed(final WindowEvent e) {
				Common.getLogger().debug("Dialog closed: " + LoggedDialog.this.getTitle());
			}
		});
	}
}
