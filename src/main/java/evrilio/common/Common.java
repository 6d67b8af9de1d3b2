/*
 * Central logging and error reporting for the application, plus small process and platform
 * queries. Callers log through the single LoggerProxy. Its error path copies, under one shared
 * lock, the tasks and extra buttons registered through the static add methods, then runs those
 * tasks. For a throwable whose unwrapped cause is an Error, it hands the emergency task to the
 * Swing thread once. Finally it queues a modeless error dialog unless the environment is headless.
 * Registration may happen from any thread, because all access to the three shared registries
 * synchronizes on the task list.
 */
package evrilio.common;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.GraphicsEnvironment;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;
import javax.swing.SwingUtilities;
import javax.swing.UIManager;

/**
 * Services communs à toute l'application : le journal (avec sa fenêtre d'erreur), la sortie, le
 * numéro du processus et le type du système.
 */
public final class Common
{
    /**
     * Marque la classe de la fenêtre principale de l'application.
     */
    @Retention(RetentionPolicy.RUNTIME)
    @Target(ElementType.TYPE)
    public @interface MainFrame
    {
    }

    /**
     * One proxy for the whole application, built over the logger named "evrilio"; getLogger always
     * returns this instance.
     */
    private static final LoggerProxy LOGGER = new LoggerProxy(Logger.getLogger("evrilio"));

    /**
     * Tâches lancées après chaque erreur signalée à l'utilisateur.
     */
    private static final List2<Runnable> TASKS_AFTER_ERROR = new SmartList<Runnable>();

    /**
     * Boutons ajoutés à la fenêtre d'erreur.
     */
    private static final List2<LoggerProxy.ButtonContext> ERROR_BUTTONS = new SmartList<LoggerProxy.ButtonContext>();

    /**
     * Tâche de sauvegarde d'urgence, lancée une seule fois à la première erreur grave (Error).
     */
    private static Runnable emergencyTask = null;

    private Common()
    {
    }

    public static LoggerProxy getLogger()
    {
        return LOGGER;
    }

    /**
     * Termine l'application avec le code donné.
     */
    public static void exit(int status)
    {
        // Logged first because System.exit does not return; the status ends up in the message,
        // e.g. "Exit (1)".
        LOGGER.info("Exit (" + status + ")");
        System.exit(status);
    }

    /**
     * Renvoie le numéro du processus courant.
     */
    public static long getPID()
    {
        // ProcessHandle.current() describes the running JVM process; its pid is the operating
        // system's process number.
        return ProcessHandle.current().pid();
    }

    /**
     * Indique si le système (la machine virtuelle) est en 64 bits.
     */
    public static boolean is64BitOS()
    {
        // HotSpot JVMs set this property to "32" or "64"; it tells the data model of the running
        // JVM.
        String dataModel = System.getProperty("sun.arch.data.model");
        if (dataModel != null)
        {
            return dataModel.equals("64");
        }
        // Used when the property is absent: any os.arch containing "64", such as "amd64" or
        // "aarch64", counts as 64-bit, and a missing os.arch reads as empty and gives false.
        return System.getProperty("os.arch", "").contains("64");
    }

    public static void setEmergencyTask(Runnable task)
    {
        // Written under the same lock as the task and button lists, so that error() reads and
        // clears it atomically.
        synchronized (TASKS_AFTER_ERROR)
        {
            emergencyTask = task;
        }
    }

    public static void addTaskAfterError(Runnable task)
    {
        synchronized (TASKS_AFTER_ERROR)
        {
            TASKS_AFTER_ERROR.add(task);
        }
    }

    public static void addErrorButton(LoggerProxy.ButtonContext buttonContext)
    {
        synchronized (TASKS_AFTER_ERROR)
        {
            // Only dialogs opened by errors reported after this call carry the button, since
            // error() copies the list at the moment it is called.
            ERROR_BUTTONS.add(buttonContext);
        }
    }

    /**
     * Journal de l'application. Les erreurs sont en plus montrées à l'utilisateur dans une fenêtre
     * qui porte les boutons ajoutés par {@link Common#addErrorButton(ButtonContext)}.
     */
    public static final class LoggerProxy
    {
        private final Logger logger;

        private LoggerProxy(Logger logger)
        {
            this.logger = logger;
        }

        public void debug(String message)
        {
            log(Level.FINE, message, null);
        }

        public void info(String message)
        {
            log(Level.INFO, message, null);
        }

        public void warn(String message)
        {
            log(Level.WARNING, message, null);
        }

        /**
         * Journalise au nom de l'appelant (la première classe hors de ce journal).
         */
        private void log(Level level, String message, Throwable throwable)
        {
            // Checked before walking the stack, so discarded messages cost nothing; e.g. debug
            // when the effective level is INFO.
            if (!logger.isLoggable(level))
            {
                return;
            }
            // Takes the first frame whose class name does not start with LoggerProxy's name, which
            // also skips its inner and anonymous classes; for LOGGER.info called from exit, the
            // source is Common.exit.
            StackWalker.StackFrame caller = StackWalker.getInstance().walk(frames -> frames
                    .filter(frame -> !frame.getClassName().startsWith(LoggerProxy.class.getName()))
                    .findFirst()).orElse(null);
            // logp takes the source explicitly, so records name the real caller instead of this
            // proxy; when no frame is found the source stays null.
            logger.logp(level, caller == null ? null : caller.getClassName(), caller == null ? null : caller.getMethodName(), message, throwable);
        }

        public void error(Throwable throwable)
        {
            error(throwable, null);
        }

        public void error(Throwable throwable, Component parent)
        {
            error(throwable, parent, new Runnable[0]);
        }

        /**
         * Journalise l'erreur, lance les tâches après erreur enregistrées puis celles données (et
         * la sauvegarde d'urgence pour une erreur grave), enfin montre la fenêtre d'erreur
         * au-dessus du composant donné.
         */
        public void error(final Throwable throwable, final Component parent, Runnable[] tasksAfterThisError)
        {
            // The throwable must not be null, since its message is read first; a null message is
            // logged as the text "null".
            log(Level.SEVERE, String.valueOf(throwable.getMessage()), throwable);

            Runnable[] tasks;
            Runnable emergency = null;
            final ButtonContext[] buttons;
            // The lists are copied and the emergency task taken under the lock, and everything
            // runs after it is released, so tasks never hold the lock and additions made meanwhile
            // only affect later errors.
            synchronized (TASKS_AFTER_ERROR)
            {
                tasks = TASKS_AFTER_ERROR.toArray(new Runnable[TASKS_AFTER_ERROR.size()]);
                buttons = ERROR_BUTTONS.toArray(new ButtonContext[ERROR_BUTTONS.size()]);
                // The emergency task is cleared as it is taken, so even concurrent errors run it
                // at most once. E.g. a MessagedThrowable wrapping an OutOfMemoryError unwraps to
                // an Error and takes it, while a plain RuntimeException leaves it in place.
                if (getRootCause(throwable) instanceof Error && emergencyTask != null)
                {
                    emergency = emergencyTask;
                    emergencyTask = null;
                }
            }
            // These run one after the other on the thread that reports the error.
            for (Runnable task : tasks)
            {
                runQuietly(task);
            }
            for (Runnable task : tasksAfterThisError)
            {
                runQuietly(task);
            }
            if (emergency != null)
            {
                // The emergency save updates the windows: on the Swing thread, before the error window
                final Runnable emergencySave = emergency;
                // The event queue runs runnables in posting order, and this one is posted before
                // the dialog's.
                SwingUtilities.invokeLater(new Runnable()
                {
                    public void run()
                    {
                        runQuietly(emergencySave);
                    }
                });
            }

            // Without a display no dialog can be shown; the tasks have already run and the
            // emergency save is already posted.
            if (GraphicsEnvironment.isHeadless())
            {
                return;
            }
            // Built on the Swing thread, as Swing components must be; the buttons are the copy
            // taken under the lock.
            SwingUtilities.invokeLater(new Runnable()
            {
                public void run()
                {
                    showErrorDialog(throwable, parent, buttons);
                }
            });
        }

        /**
         * Catches every Throwable, Errors included, and logs it as a warning, so one failing task
         * stops neither the others nor the dialog.
         */
        private void runQuietly(Runnable task)
        {
            try
            {
                task.run();
            }
            catch (Throwable t)
            {
                log(Level.WARNING, "Task after error failed", t);
            }
        }

        /**
         * Unwraps only MessagedThrowable layers. A MessagedThrowable around a MessagedThrowable
         * around an IOException gives the IOException, but an IOException caused by an Error stays
         * the IOException.
         */
        private static Throwable getRootCause(Throwable throwable)
        {
            Throwable cause = throwable;
            while (cause instanceof MessagedThrowable && cause.getCause() != null)
            {
                cause = cause.getCause();
            }
            return cause;
        }

        private static void showErrorDialog(final Throwable throwable, Component parent, ButtonContext[] buttons)
        {
            // The owner is the parent itself when it is a window, otherwise its enclosing window,
            // which is null for a component not in any window. This JDialog constructor makes a
            // modeless dialog, so setVisible does not block.
            Window owner = parent == null ? null : (parent instanceof Window ? (Window) parent : SwingUtilities.getWindowAncestor(parent));
            final JDialog dialog = new JDialog(owner, Resource.getLabel("erreur"));

            // A MessagedThrowable shows only its message; any other throwable shows toString,
            // which adds the class name, e.g. "java.io.IOException: disk full".
            String message = throwable instanceof MessagedThrowable ? throwable.getMessage() : throwable.toString();
            // The message is escaped before each \n becomes <br/>, so "a<b\nc" displays on two
            // lines with a literal "<" while the inserted line breaks still work as HTML.
            JLabel messageLabel = new JLabel("<html>" + escape(String.valueOf(message)).replace("\n", "<br/>") + "</html>", UIManager.getIcon("OptionPane.errorIcon"), JLabel.LEFT);
            messageLabel.setIconTextGap(12);

            JTextArea traceArea = new JTextArea(Tools.getStringifiedThrowableTrace(throwable, 0, Integer.MAX_VALUE));
            traceArea.setEditable(false);
            // Keeps the view at the start of the trace.
            traceArea.setCaretPosition(0);
            JScrollPane traceScrollPane = new JScrollPane(traceArea);
            // A fixed preferred size of 560 by 200 pixels keeps the size pack() computes bounded,
            // however long the trace; the scroll pane shows the rest.
            traceScrollPane.setPreferredSize(new Dimension(560, 200));

            JPanel buttonPanel = new JPanel(new FlowLayout(FlowLayout.RIGHT));
            for (final ButtonContext buttonContext : buttons)
            {
                final JButton button = new JButton(buttonContext.getText());
                button.setToolTipText(buttonContext.getToolTip());
                // Each button gets its own context, so its action knows which button was clicked
                // and can close or change the dialog.
                final ButtonContext.ButtonAction.ButtonActionContext context = new ButtonContext.ButtonAction.ButtonActionContext()
                {
                    public Throwable getThrowable()
                    {
                        // Unwraps one MessagedThrowable layer so the action sees the underlying
                        // cause; unlike getRootCause, it stops after one level.
                        return throwable instanceof MessagedThrowable && throwable.getCause() != null ? throwable.getCause() : throwable;
                    }

                    public JDialog getDialog()
                    {
                        return dialog;
                    }

                    public JButton getButton()
                    {
                        return button;
                    }
                };
                button.addActionListener(new ActionListener()
                {
                    public void actionPerformed(ActionEvent e)
                    {
                        // Runs on the Swing thread during the click; the dialog stays open unless
                        // the action disposes it.
                        buttonContext.getAction().run(context);
                    }
                });
                buttonPanel.add(button);
            }
            // OK always comes after the registered buttons and only closes the dialog.
            JButton okButton = new JButton(Resource.getLabel("ok"));
            okButton.addActionListener(new ActionListener()
            {
                public void actionPerformed(ActionEvent e)
                {
                    dialog.dispose();
                }
            });
            buttonPanel.add(okButton);

            JPanel contentPanel = new JPanel(new BorderLayout(10, 10));
            contentPanel.setBorder(BorderFactory.createEmptyBorder(10, 10, 10, 10));
            contentPanel.add(messageLabel, BorderLayout.NORTH);
            contentPanel.add(traceScrollPane, BorderLayout.CENTER);
            contentPanel.add(buttonPanel, BorderLayout.SOUTH);
            dialog.setContentPane(contentPanel);
            // Pressing Enter triggers OK and closes the dialog.
            dialog.getRootPane().setDefaultButton(okButton);
            dialog.pack();
            // Centred on the owner, or on the screen when there is none.
            dialog.setLocationRelativeTo(owner);
            dialog.setVisible(true);
        }

        private static String escape(String text)
        {
            // "&" is replaced first, so the entities produced for "<" and ">" are not escaped a
            // second time.
            return text.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;");
        }

        /**
         * Bouton supplémentaire de la fenêtre d'erreur : texte, bulle d'aide et action.
         */
        public static class ButtonContext
        {
            private final String text;
            private final String toolTip;
            private final ButtonAction action;

            public ButtonContext(String text, String toolTip, ButtonAction action)
            {
                this.text = text;
                this.toolTip = toolTip;
                this.action = action;
            }

            public String getText()
            {
                return text;
            }

            public String getToolTip()
            {
                return toolTip;
            }

            public ButtonAction getAction()
            {
                return action;
            }

            /**
             * Action d'un bouton de la fenêtre d'erreur.
             */
            public interface ButtonAction
            {
                void run(ButtonActionContext context);

                /**
                 * Ce que l'action peut lire : l'erreur montrée, la fenêtre et le bouton cliqué.
                 */
                public interface ButtonActionContext
                {
                    Throwable getThrowable();

                    JDialog getDialog();

                    JButton getButton();
                }
            }
        }
    }
}
