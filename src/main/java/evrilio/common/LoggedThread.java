package evrilio.common;

import java.awt.Window;

/**
 * A thread (or a runnable handed to the event queue) whose work, written in {@link #run2()}, is
 * logged when it fails instead of being lost.
 */
public abstract class LoggedThread extends Thread {
	/**
	 * The window over which a failure is reported; may be null.
	 */
	private final Window window;

	/**
	 * Constructor.
	 *
	 * @param window The window over which a failure is reported, or null.
	 * @param name The name of the thread.
	 */
	public LoggedThread(final Window window, final String name) {
		super(name);
		this.window = window;
	}

	/**
	 * Final so subclasses put their work in run2, and every failure, errors included, is logged
	 * over the window instead of lost.
	 */
	@Override
	public final void run() {
		try {
			run2();
		} catch (final Throwable t) {
			Common.getLogger().error(t, this.window);
		}
	}

	/**
	 * The work of the thread.
	 */
	public abstract void run2();
}
