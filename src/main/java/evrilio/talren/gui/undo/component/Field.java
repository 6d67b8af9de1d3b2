/*
 * Base text field whose typed text becomes a committed value through the subclass methods
 * commitEdit and cancelEdit. Focus loss, Enter and setTextAndCommit each trigger a commit. Each
 * successful commit is announced to FieldChangeListeners kept in a private EventListenerList, and
 * after Enter the focus can move to a component supplied by a NextComponentSelector. Key and caret
 * listeners clear the virgin flag once the user edits, and subclass implementations of commitEdit
 * and cancelEdit can set it again. Handling of focus loss is deferred and, inside the main frame,
 * the commit is skipped when the whole window lost focus rather than just the field.
 */
package evrilio.talren.gui.undo.component;

import java.awt.AWTEvent;
import java.awt.Color;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.KeyboardFocusManager;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.FocusEvent;
import java.awt.event.FocusListener;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;
import java.util.EventListener;

import javax.swing.JComponent;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;
import javax.swing.event.CaretEvent;
import javax.swing.event.CaretListener;
import javax.swing.event.EventListenerList;

import evrilio.common.Tools;
import evrilio.talren.gui.MainFrame;

/**
 * Base class for undoable fields.
 */
public abstract class Field<S extends Field.Source> extends JTextField implements UndoableComponent<S> {

    /**
     * Source.
     */
    protected final S source;

    /**
     * Name of possible edit on this field.
     */
    protected final String editPresentationName;

    /**
     * Provides the component that receives the focus after the field has been committed with Enter.
     */
    protected NextComponentSelector nextComponentSelector;

    /**
     * Signals whether no edit occurred so far.
     */
    protected boolean virgin;

    /**
     * Holds only FieldChangeListener entries, and each notification takes a fresh array from it.
     */
    private final EventListenerList eventListenerList;

    /**
     * Null until installPlugin is called, and paintComponent skips plugin painting while it is
     * null.
     */
    private ComponentPlugin componentPlugin;

    protected static final Color NORMAL_COLOR;
    protected static final Color ERROR_COLOR;
    static {
        NORMAL_COLOR = Color.WHITE;
        // The error background is derived from red by the Tools helper with a factor of 0.3, and
        // subclasses set it when commitEdit rejects the text.
        ERROR_COLOR = Tools.darkenOrLightenColor(Color.RED, 0.3f);
    }

    protected Field(S source, String editPresentationName) {
        super();
        // A null source is rejected here, so getSource never returns null.
        if (source == null) {
            throw new IllegalArgumentException("Source is null");
        }
        this.source = source;
        setBackground(NORMAL_COLOR);
        nextComponentSelector = null;
        this.editPresentationName = editPresentationName;
        virgin = true;
        eventListenerList = new EventListenerList();

        addFocusListener(new FocusListener() {
            // Set by each deferred focus-loss check inside the main frame when the window itself
            // had lost focus. It stays true until the next such check, and while it is true
            // focusGained does not select the text.
            private boolean mainFrameAlsoLostFocus = false;

            public void focusGained(FocusEvent e) {
                if (!mainFrameAlsoLostFocus) {
                    // Selecting everything on entry lets typing replace the value, and the caret
                    // listener ignores this full selection so it does not count as an edit.
                    selectAll();
                }
            }

            public synchronized void focusLost(FocusEvent e) {
                // The check runs later on the event thread, after the current focus event has been
                // handled.
                SwingUtilities.invokeLater(new Runnable() {
                    public void run() {
                        try {
                            // A field in any other window, or with no window ancestor, commits at
                            // once and notifies listeners without consulting the main frame's
                            // focus helper.
                            if (SwingUtilities.getWindowAncestor(Field.this) != MainFrame.getMainFrame()) {//Field lies outside the main frame
                                if (commitEdit()) {
                                    for (FieldChangeListener fieldChangeListener : getFieldChangeListeners()) {
                                        fieldChangeListener.fieldChanged(new FieldChangedEvent(Field.this));
                                    }
                                }
                                return;
                            }
                            // Blocks the event thread for 50 ms before asking the focus helper
                            // whether the main frame's window lost focus.
                            Thread.sleep(50);
                            mainFrameAlsoLostFocus = MainFrame.getMainFrame().getFocusHelper().isWindowLostFocus();
                            if (!mainFrameAlsoLostFocus) {
                                if (commitEdit()) {
                                    for (FieldChangeListener fieldChangeListener : getFieldChangeListeners()) {
                                        fieldChangeListener.fieldChanged(new FieldChangedEvent(Field.this));
                                    }
                                }
                            }
                            else {
                                // When the window lost focus and not just the field, the text is
                                // left uncommitted and the helper's flag is cleared.
                                MainFrame.getMainFrame().getFocusHelper().resetWindowLostFocus();
                            }
                        } catch (InterruptedException e) {
                        }
                    }
                });
            }
        });

        addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                // A rejected commit stops here, so no listener is told and focus does not move.
                if (!commitEdit()) {
                    return;
                }

                for (FieldChangeListener fieldChangeListener : getFieldChangeListeners()) {
                    fieldChangeListener.fieldChanged(new FieldChangedEvent(Field.this));
                }

                // Focus moves only if a selector is set and it yields a visible, enabled
                // component; otherwise focus stays in this field.
                if (nextComponentSelector != null &&
                        nextComponentSelector.getNextComponent() != null &&
                        nextComponentSelector.getNextComponent().isVisible() &&
                        nextComponentSelector.getNextComponent().isEnabled()) {
                    nextComponentSelector.getNextComponent().requestFocusInWindow();
                }
            }
        });


        addKeyListener(new KeyAdapter() {
            @Override
            public void keyPressed(KeyEvent e) {
                if (e.getKeyCode() == KeyEvent.VK_ESCAPE) {
                    cancelEdit();
                }
                else if (e.getKeyCode() != KeyEvent.VK_ENTER) {
                    setBackground(NORMAL_COLOR);
                    setVirgin(false);
                }
            }
        });

        addCaretListener(new CaretListener() {
            public void caretUpdate(CaretEvent e) {
                // Caret updates while another component owns the focus, such as those caused by
                // setText from code, do not count as edits.
                if (KeyboardFocusManager.getCurrentKeyboardFocusManager().getFocusOwner() != Field.this) {
                    return;
                }
                // For text "42", a caret at 2 with mark 0 is ignored while a caret at 1 counts as
                // an edit; empty text gives dot 0 and mark 0 and is ignored too.
                if (e.getDot() == getText().length() && e.getMark() == 0) {//Whole text selected, as when gaining focus
                    return;
                }
                setVirgin(false);
            }
        });

        this.setHorizontalAlignment(JTextField.RIGHT);
        componentPlugin = null;
    }

    public S getSource() {
        return source;
    }

    public String getEditPresentationName() {
        return editPresentationName;
    }

    /**
     * Tries to commit text in the field.
     *
     * @return <code>true</code> if changes were commited successfully
     */
    protected abstract boolean commitEdit();

    /**
     * Resets this field to the last commited value.
     */
    protected abstract void cancelEdit();

    /**
     * @param nextComponent component that receives the focus after the field has been committed with Enter
     */
    public void setNextComponent(JComponent nextComponent) {
        // Passing null gives a selector whose component is null, so Enter then moves focus
        // nowhere.
        this.nextComponentSelector = new SimpleNextComponentSelector(nextComponent);
    }

    /**
     * @param nextComponentSelector provides the component that receives the focus after the field has been committed
     *        with Enter
     */
    public void setNextComponent(NextComponentSelector nextComponentSelector) {
        this.nextComponentSelector = nextComponentSelector;
    }

    /**
     * @return <code>true</code> if no edit occurred so far
     */
    public boolean isVirgin() {
        return virgin;
    }

    private void setVirgin(boolean virgin) {
        this.virgin = virgin;
    }

    public void setTextAndCommit(String text) {
        // cancelEdit runs first so the field leaves any error state and starts from the last
        // committed value, and listeners hear of the change only if the new text commits.
        cancelEdit();
        this.setText(text);
        if (commitEdit()) {
            for (FieldChangeListener fieldChangeListener : getFieldChangeListeners()) {
                fieldChangeListener.fieldChanged(new FieldChangedEvent(this));
            }
        }
    }

    public void addFieldChangeListener(FieldChangeListener fieldChangeListener) {
        // EventListenerList keeps duplicates, so a listener added twice is notified twice.
        eventListenerList.add(FieldChangeListener.class, fieldChangeListener);
    }

    public void removeFieldChangeListener(FieldChangeListener fieldChangeListener) {
        eventListenerList.remove(FieldChangeListener.class, fieldChangeListener);
    }

    public FieldChangeListener[] getFieldChangeListeners() {
        return eventListenerList.getListeners(FieldChangeListener.class);
    }

    /**
     * Installs a plugin that receives mouse events and paints above this component, replacing any previous one.
     */
    public synchronized void installPlugin(ComponentPlugin componentPlugin) {
        // The previous plugin's mouse and mouse-motion registrations are removed first, so only
        // the newest plugin receives events.
        if (this.componentPlugin != null) {
            this.removeMouseListener(this.componentPlugin);
            this.removeMouseMotionListener(this.componentPlugin);
        }

        this.componentPlugin = componentPlugin;
        addMouseListener(this.componentPlugin);
        addMouseMotionListener(this.componentPlugin);
    }

    @Override
    protected void paintComponent(Graphics g) {
        // The plugin draws after the text field paints itself, so its drawing appears on top.
        super.paintComponent(g);
        if (componentPlugin != null) {
            componentPlugin.paintPlugin((Graphics2D)g);
        }
    }

    public static interface Source extends UndoableComponent.Source {
    }

    public static interface NextComponentSelector {
        JComponent getNextComponent();
    }

    public static class SimpleNextComponentSelector implements NextComponentSelector {
        private final JComponent nextComponent;

        public SimpleNextComponentSelector(JComponent nextComponent) {
            this.nextComponent = nextComponent;
        }

        public JComponent getNextComponent() {
            return nextComponent;
        }
    }

    public static interface FieldChangeListener extends EventListener {
        void fieldChanged(FieldChangedEvent e);
    }

    public static class FieldChangedEvent extends AWTEvent {
        public FieldChangedEvent(Field source) {
            super(source, 701);
        }
    }

}
