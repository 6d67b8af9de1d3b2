package evrilio.common;

import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;

import javax.swing.JFrame;

/**
 * A frame whose opening and closing are written in the log.
 */
public class LoggedFrame extends JFrame {
	/**
	 * Create a frame with no title.
	 */
	public LoggedFrame() {
		super();
		// The title is read at each event, so a title set after construction is the one logged.
		this.addWindowListener(new WindowAdapter() {
			@Override
			public void windowOpened(final WindowEvent e) {
				Common.getLogger().debug("Frame opened: " + LoggedFrame.this.getTitle());
			}

			@Override
			public void windowClosed(final WindowEvent e) {
				Common.getLogger().debug("Frame closed: " + LoggedFrame.this.getTitle());
			}
		});
	}
}
