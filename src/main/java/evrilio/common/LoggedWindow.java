package evrilio.common;

import java.awt.Window;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;

import javax.swing.JWindow;

/**
 * A window without decorations whose opening and closing are written in the log.
 */
public class LoggedWindow extends JWindow {
	/**
	 * Constructor.
	 *
	 * @param owner The window that owns this one.
	 */
	public LoggedWindow(final Window owner) {
		super(owner);
		this.addWindowListener(new WindowAdapter() {
			@Override
			public void windowOpened(final WindowEvent e) {
				// A JWindow has no title, so the class name identifies it in the log; an anonymous
				// subclass gives an empty name.
				Common.getLogger().debug("Window opened: " + LoggedWindow.this.getClass().getSimpleName());
			}

			@Override
			public void windowClosed(final WindowEvent e) {
				Common.getLogger().debug("Window closed: " + LoggedWindow.this.getClass().getSimpleName());
			}
		});
	}
}
