/*
 * Runs a sequence of tasks one after another on a background thread and shows their output as a
 * scrollable drawing of a shared list of boxes. The constructor builds the window, starts that
 * thread and then shows the dialog. For each task, the thread hands it a whiteboard over mainList,
 * starts it on its own thread and polls it every 50 ms to refresh messages and repaint; it moves
 * on only when the task finishes without error and without a stop request. Clicking a box selects
 * it and swaps that box's panel into the single-slot info panel. In blocked mode the dialog stays
 * open after the run with an enabled close button; otherwise it disposes itself when the tasks end
 * or are stopped.
 */
package evrilio.common.task;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Font;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.GridLayout;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.RenderingHints;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.event.MouseWheelEvent;

import javax.swing.BorderFactory;
import javax.swing.Icon;
import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JToggleButton;
import javax.swing.SwingConstants;
import javax.swing.SwingUtilities;
import javax.swing.WindowConstants;

import evrilio.common.Common;
import evrilio.common.LoggedDialog;
import evrilio.common.LoggedThread;
import evrilio.common.Resource;

/**
 * This class represents a dialog that will show the status of a {@link Task}.
 */
public abstract class TaskDialog extends LoggedDialog {
	/**
	 * Run in array order; the worker thread indexes it with currentTaskIndex.
	 */
	private final Task[] tasks;
	/**
	 * Index of the task being run, or -1 before the loop starts and after it ends; the stop button
	 * uses -1 to skip stopping a task.
	 */
	private int currentTaskIndex;
	/**
	 * Set by the stop button or at the end of the run; the worker checks it after each task
	 * finishes to decide whether to break out of the loop.
	 */
	private boolean stopped;
	/**
	 * Holds everything drawn in drawComponent; each task writes into it through its own
	 * whiteboard.
	 */
	private final List mainList;
	/**
	 * Box currently highlighted, so that a new click can clear its selection before selecting
	 * another; null when no box is selected.
	 */
	private Box lastSelectedBox;
	private final JComponent drawComponent;
	private final JScrollPane drawScrollPane;
	/**
	 * Always holds exactly one AbstractBoxSelectionActionAssociatedPanel, which the stop, close
	 * and click handlers cast from getComponent(0) and dispose before replacing it or closing.
	 */
	private final JPanel infoPanel;
	private final JButton stopButton;
	private final JButton closeButton;
	private final JToggleButton hookButton;
	/**
	 * True keeps the dialog open after the run, with a close button and the info panel; false
	 * makes it close on its own.
	 */
	private final boolean blockedMode;
	/**
	 * Static and overwritten by each constructor; Styles reads it once, when that class is
	 * initialized.
	 */
	private static String defaultFontName = "";

	/**
	 * Create the dialog
	 *
	 * @param tasks The tasks to execute one after each other.
	 */
	public TaskDialog(final JFrame parent, final boolean multiTaskMode, final boolean blockedMode, final Task... tasks) {
		super(parent, Resource.getLabel("taches_en_cours") + "...", true);
		// Records the label font name before anything else, so that Styles, if first used after
		// this point, builds its styles with it.
		defaultFontName = new JLabel("").getFont().getName();
		this.tasks = tasks;
		this.currentTaskIndex = -1;
		this.stopped = false;
		this.blockedMode = blockedMode;
		this.mainList = new List();
		this.lastSelectedBox = null;

		final JPanel mainPanel = new JPanel(new BorderLayout());
		this.setContentPane(mainPanel);

		final JPanel southPanel = new JPanel(new BorderLayout());
		southPanel.setBorder(null);
		mainPanel.add(southPanel, BorderLayout.SOUTH);

		final JPanel subSouthPanel = new JPanel(new BorderLayout());
		subSouthPanel.setBorder(null);
		southPanel.add(subSouthPanel, BorderLayout.CENTER);

		final JPanel buttonPanel = new JPanel();
		buttonPanel.setBorder(BorderFactory.createEmptyBorder(0, 0, 5, 0));
		subSouthPanel.add(buttonPanel, BorderLayout.SOUTH);

		this.stopButton = new JButton(Resource.getLabel("stopper"));
		buttonPanel.add(this.stopButton);
		this.stopButton.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(final ActionEvent e) {
				// The flag is set first so the worker loop exits once the task in progress ends;
				// an index of -1 means no task has started, so there is nothing to stop.
				TaskDialog.this.stopped = true;
				if (TaskDialog.this.currentTaskIndex != -1) {
					TaskDialog.this.tasks[TaskDialog.this.currentTaskIndex].stop();
				}
				// Without blocked mode there is no close button, so stopping also disposes the
				// info panel's content and closes the window at once.
				if (!TaskDialog.this.blockedMode) {
					((AbstractBoxSelectionActionAssociatedPanel) TaskDialog.this.infoPanel.getComponent(0)).disposePanel();
					TaskDialog.this.dispose();
				}
			}
		});

		this.closeButton = new JButton(Resource.getLabel("fermer"));
		if (blockedMode) {
			buttonPanel.add(this.closeButton);
		}
		// Stays disabled until the worker finishes; the button is only added to the window in
		// blocked mode.
		this.closeButton.setEnabled(false);
		this.closeButton.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(final ActionEvent e) {
				((AbstractBoxSelectionActionAssociatedPanel) TaskDialog.this.infoPanel.getComponent(0)).disposePanel();
				TaskDialog.this.dispose();
			}
		});

		// Starts selected, so the view follows new output from the first message onwards.
		this.hookButton = new JToggleButton(getHookButtonIcon(), true);
		this.hookButton.setToolTipText(Resource.getLabel("accrocher_fin_liste"));
		// Hidden until the vertical scroll bar appears; the scroll pane's revalidate override
		// switches it on and off.
		this.hookButton.setVisible(false);
		this.hookButton.setPreferredSize(new Dimension(25, 25));
		this.hookButton.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(final ActionEvent e) {
				if (TaskDialog.this.hookButton.isSelected()) {
					SwingUtilities.invokeLater(new Runnable() {
						@Override
						public void run() {
							// Scrolls a 20 by 20 rectangle placed 10 pixels above the bottom edge
							// into view, which brings the end of the list into sight once the
							// click has been handled.
							TaskDialog.this.drawComponent.scrollRectToVisible(new Rectangle(new Point(0, TaskDialog.this.drawComponent.getHeight() - 10), new Dimension(20, 20)));
						}
					});
				}
			}
		});

		final JPanel hookPanel = new JPanel();
		hookPanel.setPreferredSize(new Dimension(30, 40));
		hookPanel.setBorder(null);
		hookPanel.add(this.hookButton);
		southPanel.add(hookPanel, BorderLayout.EAST);

		this.drawComponent = new JComponent() {
			@Override
			protected void paintComponent(final Graphics g) {
				super.paintComponent(g);
				final Graphics2D g2d = (Graphics2D) g;
				g2d.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);
				g2d.setRenderingHint(RenderingHints.KEY_STROKE_CONTROL, RenderingHints.VALUE_STROKE_PURE);
				g2d.setRenderingHint(RenderingHints.KEY_RENDERING, RenderingHints.VALUE_RENDER_QUALITY);
				g2d.setRenderingHint(RenderingHints.KEY_INTERPOLATION, RenderingHints.VALUE_INTERPOLATION_BILINEAR);
				g2d.setRenderingHint(RenderingHints.KEY_DITHERING, RenderingHints.VALUE_DITHER_ENABLE);
				g2d.setRenderingHint(RenderingHints.KEY_TEXT_ANTIALIASING, RenderingHints.VALUE_TEXT_ANTIALIAS_LCD_HRGB);
				// The list is drawn from a 10-pixel margin, which matches the 20 pixels added in
				// getPreferredSize.
				TaskDialog.this.mainList.paint(g2d, new Point(10, 10));
			}

			@Override
			public Dimension getPreferredSize() {
				final Dimension dimensions = TaskDialog.this.mainList.getDimensions();
				// For example, a 400 by 300 list gives 420 by 320, leaving 10 pixels on each side,
				// so the scroll range grows as content is added.
				return new Dimension(dimensions.width + 20, dimensions.height + 20);
			}
		};

		this.drawScrollPane = new JScrollPane(this.drawComponent) {
			@Override
			public void revalidate() {
				super.revalidate();
				// revalidate can run while JScrollPane's constructor is still assembling the pane,
				// before its vertical bar exists; this check skips those calls.
				if (this.getVerticalScrollBar() != null) {
					SwingUtilities.invokeLater(new Runnable() {
						@Override
						public void run() {
							// The hook button is only useful when there is something to scroll, so
							// its visibility follows the scroll bar's.
							TaskDialog.this.hookButton.setVisible(getVerticalScrollBar().isVisible());
							if (TaskDialog.this.hookButton.isSelected()) {
								// Posted again so the scroll happens after the layout started by
								// revalidate has set the new height.
								SwingUtilities.invokeLater(new Runnable() {
									@Override
									public void run() {
										TaskDialog.this.drawComponent.scrollRectToVisible(new Rectangle(new Point(0, TaskDialog.this.drawComponent.getHeight() - 10), new Dimension(20, 20)));
									}
								});
							}
							((JPanel) TaskDialog.this.hookButton.getParent()).revalidate();
						}
					});
				}
			}
		};
		// Each wheel notch or arrow click moves the view by 15 pixels.
		this.drawScrollPane.getVerticalScrollBar().setUnitIncrement(15);

		final MouseAdapter mouseAdapter = new MouseAdapter() {
			// Any press or wheel movement turns following off, so the next refresh does not pull a
			// manually scrolled view back to the end.
			private synchronized void action() {
				if (TaskDialog.this.hookButton.isSelected()) {
					TaskDialog.this.hookButton.setSelected(false);
					TaskDialog.this.hookButton.repaint();
				}
			}

			@Override
			public void mouseWheelMoved(final MouseWheelEvent e) {
				this.action();
			}

			@Override
			public void mousePressed(final MouseEvent e) {
				this.action();
			}

			@Override
			public synchronized void mouseReleased(final MouseEvent e) {
				// Only left clicks on the pane itself select a box; clicks on the scroll bar
				// arrive with a JScrollBar as the component and only clear the hook.
				if (SwingUtilities.isLeftMouseButton(e) && e.getComponent() instanceof JScrollPane) {
					if (TaskDialog.this.lastSelectedBox != null) {
						TaskDialog.this.lastSelectedBox.setSelected(false);
					}
					// Event coordinates are relative to the scroll pane, so the viewport offset is
					// added to map them into list space: a click at (50, 30) with the view
					// scrolled to y 200 looks up (50, 230).
					TaskDialog.this.lastSelectedBox = TaskDialog.this.mainList.getBoxAt(new Point(e.getX() + TaskDialog.this.drawScrollPane.getViewport().getViewPosition().x, e.getY() + TaskDialog.this.drawScrollPane.getViewport().getViewPosition().y));

					if (TaskDialog.this.lastSelectedBox != null) {
						TaskDialog.this.lastSelectedBox.setSelected(true);
						((AbstractBoxSelectionActionAssociatedPanel) TaskDialog.this.infoPanel.getComponent(0)).disposePanel();
						TaskDialog.this.infoPanel.remove(0);
						TaskDialog.this.infoPanel.add(TaskDialog.this.lastSelectedBox.getBoxSelectionAction().getAssociatedPanel());
						TaskDialog.this.infoPanel.revalidate();
						// The box's action runs after the new panel has been laid out; any
						// exception it throws is dropped.
						SwingUtilities.invokeLater(new Runnable() {
							@Override
							public void run() {
								try {
									TaskDialog.this.lastSelectedBox.getBoxSelectionAction().action();
								} catch (Exception e) {
								}
							}
						});
					} else {
						((AbstractBoxSelectionActionAssociatedPanel) TaskDialog.this.infoPanel.getComponent(0)).disposePanel();
						TaskDialog.this.infoPanel.remove(0);
						// Clicking empty space clears the selection and puts the placeholder back.
						TaskDialog.this.infoPanel.add(new EmptyPanel());
						TaskDialog.this.infoPanel.revalidate();
					}
					// Repaints so the selection change on the boxes shows at once.
					TaskDialog.this.drawComponent.repaint();
				}
			}
		};
		this.drawScrollPane.addMouseListener(mouseAdapter);
		this.drawScrollPane.getVerticalScrollBar().addMouseListener(mouseAdapter);
		this.drawScrollPane.addMouseWheelListener(mouseAdapter);

		final JPanel tempPanel = new JPanel(new GridLayout(1, 1));
		tempPanel.setBorder(BorderFactory.createEmptyBorder(5, 5, 5, 5));
		tempPanel.add(this.drawScrollPane);
		mainPanel.add(tempPanel, BorderLayout.CENTER);

		this.infoPanel = new JPanel(new GridLayout(1, 1));
		this.infoPanel.setBorder(BorderFactory.createTitledBorder(Resource.getLabel("informations")));
		this.infoPanel.setPreferredSize(new Dimension(300, 100));
		// Seeds the single slot so the casts on getComponent(0) always find a panel.
		this.infoPanel.add(new EmptyPanel());
		if (blockedMode) {
			mainPanel.add(this.infoPanel, BorderLayout.WEST);
		}
		// Blocked mode is 300 pixels wider, which is the preferred width of the info panel placed
		// on the west side.
		this.setSize(blockedMode ? 900 : 600, 600);
		this.setLocationRelativeTo(this.getParent());
		this.setResizable(false);
		// The window cannot be closed from its frame while tasks run; this changes to
		// DISPOSE_ON_CLOSE once the loop ends.
		this.setDefaultCloseOperation(WindowConstants.DO_NOTHING_ON_CLOSE);
		new LoggedThread(this, "taskThread") {
			@Override
			public void run2() {
				try {
					// Task loop
					TaskDialog.this.currentTaskIndex = 0;
					// Executing one after the other each task.
					while (TaskDialog.this.currentTaskIndex < TaskDialog.this.tasks.length) {
						// Refreshing the window
						TaskDialog.this.drawScrollPane.revalidate();
						// Refreshes before each task so that output from the previous task is
						// shown.
						TaskDialog.this.repaint();
						// Print the messages from the task into the current object.
						final Whiteboard whiteboard = new DefaultWhiteboard(TaskDialog.this.mainList);
						TaskDialog.this.tasks[TaskDialog.this.currentTaskIndex].setWhiteboard(whiteboard);
						// Update the messages at the beginning of the task
						TaskDialog.this.tasks[TaskDialog.this.currentTaskIndex].updateMessages();
						// Executing the task as a thread.
						new Thread(TaskDialog.this.tasks[TaskDialog.this.currentTaskIndex], "thread/" + TaskDialog.this.tasks[TaskDialog.this.currentTaskIndex].getClass().getSimpleName()).start();
						// Waiting for the end of the task.
						while (!TaskDialog.this.tasks[TaskDialog.this.currentTaskIndex].isFinished()) {
							// Polls every 50 ms on this worker thread, pulling the task's messages
							// and repainting, until isFinished reports true.
							TaskDialog.this.drawScrollPane.revalidate();
							TaskDialog.this.repaint();
							TaskDialog.this.tasks[TaskDialog.this.currentTaskIndex].updateMessages();
							Thread.sleep(50);
						}
						// Update the messages at the end of the task
						TaskDialog.this.tasks[TaskDialog.this.currentTaskIndex].updateMessages();
						// Called only after the final updateMessages, once the task has finished.
						whiteboard.dryInk();
						// Quiting the loop if the current task encounter problems.
						if (TaskDialog.this.tasks[TaskDialog.this.currentTaskIndex].isOnError() || TaskDialog.this.stopped) {
							// An error or a stop request ends the run here, and the remaining
							// tasks are never started.
							break;
						}
						TaskDialog.this.currentTaskIndex++;
					}
					// Reached when all tasks are done, after an error or after a stop; -1 tells
					// the stop button that no task is running. An empty task array comes straight
					// here.
					TaskDialog.this.currentTaskIndex = -1;
					TaskDialog.this.stopped = true;
					// The Swing components are updated on the event thread: close is enabled, stop
					// is disabled and updateMainFrame is called once.
					SwingUtilities.invokeLater(new Runnable() {
						@Override
						public void run() {
							TaskDialog.this.closeButton.setEnabled(true);
							TaskDialog.this.setDefaultCloseOperation(WindowConstants.DISPOSE_ON_CLOSE);
							TaskDialog.this.stopButton.setEnabled(false);
							TaskDialog.this.drawScrollPane.revalidate();
							TaskDialog.this.repaint();
							TaskDialog.this.updateMainFrame();
						}
					});
					// The completion line is added in END_STYLE even when the run ended early
					// because of an error or a stop.
					TaskDialog.this.mainList.addContent(new Text(Resource.getLabel("toutes_taches_terminees") + ".", Styles.END_STYLE));
					TaskDialog.this.mainList.setConsumed();
					TaskDialog.this.setTitle(Resource.getLabel("taches_terminees"));

					// Without blocked mode the window closes itself as soon as the run ends.
					if (!TaskDialog.this.blockedMode) {
						((AbstractBoxSelectionActionAssociatedPanel) TaskDialog.this.infoPanel.getComponent(0)).disposePanel();
						TaskDialog.this.dispose();
					}
				} catch (final InterruptedException e) {
				}
			}
		}.start();
		// Shown last, after the worker has started, so the loop is already running when the window
		// appears.
		this.setVisible(true);
	}

	@Override
	public void setVisible(final boolean visible) {
		// Any Throwable raised while showing the window is logged through Common's logger instead
		// of reaching the caller.
		try {
			super.setVisible(visible);
		} catch (final Throwable t) {
			Common.getLogger().error(t, this);
		}
	}

	/**
	 * Get the icon for the button that hooks the view to the end of the list.
	 *
	 * @return The button's icon.
	 */
	protected abstract Icon getHookButtonIcon();

	/**
	 * Action done to update the main frame when the tasks are finished.
	 */
	protected abstract void updateMainFrame();

	/**
	 * Get the name of the default font.
	 *
	 * @return The name of the default font.
	 */
	public static String getDefaultFontName() {
		// Returns whatever the most recently constructed dialog stored.
		return defaultFontName;
	}

	/**
	 * Placeholder shown in the info panel when no box is selected; updatePanel has nothing to
	 * refresh.
	 */
	private static class EmptyPanel extends AbstractBoxSelectionActionAssociatedPanel {
		private EmptyPanel() {
			this.setLayout(new FlowLayout());
			final JLabel label = new JLabel(Resource.getLabel("veuillez_selectionner_bulle"));
			label.setFont(label.getFont().deriveFont(Font.ITALIC));
			label.setHorizontalAlignment(SwingConstants.CENTER);
			this.add(label);
			this.setBorder(BorderFactory.createEmptyBorder(20, 0, 0, 0));
		}

		@Override
		public void updatePanel() {
		}
	}
}
