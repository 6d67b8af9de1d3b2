/*
 * Integer text field that clamps committed values to [min, max] and records each change as an
 * undoable edit built by an EditProvider. Typed text goes through formatValue. commitEdit then
 * either shows the error colour, or writes the clamped value back and, when it differs from
 * lastCommitedValue, performs the edit and refreshes the main frame. Ctrl plus the mouse wheel
 * steps the committed value by one, and updateValueFromSource takes in the source's value without
 * creating an edit.
 */
package evrilio.talren.gui.undo.component;

import java.awt.event.InputEvent;
import java.awt.event.MouseWheelEvent;
import java.awt.event.MouseWheelListener;

import evrilio.talren.gui.MainFrame;
import evrilio.talren.gui.undo.IntegerFieldEdit;
import evrilio.talren.gui.undo.TalrenEdit;

public class IntegerField extends AbstractIntegerField<IntegerField.IntegerSource> {
    /**
     * Builds the edit for each committed change, and the short constructor supplies one that
     * creates an IntegerFieldEdit.
     */
    private final EditProvider editProvider;

    /**
     * Creates {@link AbstractIntegerField} of [min, max] with default {@link EditProvider} implementation providing
     * {@link IntegerFieldEdit}s.
     */
    public IntegerField(IntegerSource source, int min, int max, String editPresentationName) {
        this(source, min, max, editPresentationName, new EditProvider() {
            public TalrenEdit getEdit(int oldValue, int value, IntegerSource source, String editPresentationName) {
                return new IntegerFieldEdit(oldValue, value, source, editPresentationName);
            }
        });
    }

    /**
     * Creates {@link AbstractIntegerField} with given custom edit provider.
     */
    public IntegerField(IntegerSource source, int min, int max, String editPresentationName, EditProvider editProvider) {
        super(source, min, max, editPresentationName);
        this.editProvider = editProvider;
        // Shows lastCommitedValue as it stands after the superclass constructor.
        this.setText("" + lastCommitedValue);
        addMouseWheelListener(new MouseWheelListener() {
            public void mouseWheelMoved(MouseWheelEvent e) {
                if (!IntegerField.this.isEnabled()) {
                    return;
                }

                // Without Ctrl the wheel event is ignored here.
                if ((e.getModifiers() & InputEvent.CTRL_MASK) != InputEvent.CTRL_MASK) {
                    return;
                }

                if (!commitEdit()) {//Invalid text field prevents editing
                    return;
                }

                // Listeners are told after this first commit even when it changed nothing, and
                // again after the step below, so one wheel notch can notify them twice.
                for (FieldChangeListener fieldChangeListener : getFieldChangeListeners()) {
                    fieldChangeListener.fieldChanged(new FieldChangedEvent(IntegerField.this));
                }

                // Negative rotation steps up, and positive or zero steps down, each clamped: with
                // max 5 and a committed 5, stepping up gives 6, which is clamped to 5, so
                // commitEdit finds no change and records no edit.
                if (e.getWheelRotation() < 0) {
                    int newValue = lastCommitedValue + 1;
                    if (newValue > IntegerField.this.max) {
                        newValue = IntegerField.this.max;
                    }
                    setText("" + newValue);
                    if (commitEdit()) {
                        for (FieldChangeListener fieldChangeListener : getFieldChangeListeners()) {
                            fieldChangeListener.fieldChanged(new FieldChangedEvent(IntegerField.this));
                        }
                    }
                }
                else {
                    int newValue = lastCommitedValue - 1;
                    if (newValue < IntegerField.this.min) {
                        newValue = IntegerField.this.min;
                    }
                    setText("" + newValue);
                    if (commitEdit()) {
                        for (FieldChangeListener fieldChangeListener : getFieldChangeListeners()) {
                            fieldChangeListener.fieldChanged(new FieldChangedEvent(IntegerField.this));
                        }
                    }
                }
            }
        });
    }

    @Override
    protected boolean commitEdit() {
        // Before the main frame exists, the text is accepted as it is, with nothing validated or
        // recorded.
        if (!MainFrame.isMainFrameInitialized()) {
            return true;
        }
        String text = getText();
        int value = formatValue(text);
        // formatValue signals unreadable text with Integer.MAX_VALUE: the field turns red, takes
        // focus if visible, selects the text for retyping and stays marked as edited.
        if (value == Integer.MAX_VALUE) {
            setBackground(ERROR_COLOR);
            if (isVisible()) {
                requestFocusInWindow();
            }
            selectAll();
            virgin = false;
            return false;
        }
        // Readable values are clamped rather than rejected: with min 0 and max 10, the text "15"
        // becomes 10 and the field shows "10".
        if (value < min) {
            value = min;
        }
        if (value > max) {
            value = max;
        }
        setBackground(NORMAL_COLOR);
        String formattedValue = "" + value;
        setText(formattedValue);
        if (value != lastCommitedValue) {//If value changed, commit
            int oldValue = lastCommitedValue;
            lastCommitedValue = value;// Set lastCommitedValue before doo()
            // Without a presentation name the edit is still performed but is not registered with
            // the undo manager.
            if (editPresentationName != null) {
                MainFrame.getMainFrame().getUndoManager().addEdit(editProvider.getEdit(oldValue, value, source, editPresentationName).doo());
            }
            else {
                editProvider.getEdit(oldValue, value, source, editPresentationName).doo();
            }
            // The main frame refreshes only when the committed value changed.
            MainFrame.getMainFrame().updateAll();
        }
        this.selectAll();
        virgin = true;
        return true;
    }

    @Override
    protected void cancelEdit() {
        setBackground(NORMAL_COLOR);
        setText("" + lastCommitedValue);
        selectAll();
        virgin = true;
    }

    @Override
    public void updateValueFromSource() {
        // The source value is clamped the same way as typed text, but no edit is created and no
        // listener is notified.
        int value = source.getValue();
        if (value < min) {
            value = min;
        }
        if (value > max) {
            value = max;
        }
        if (value != lastCommitedValue) {
            lastCommitedValue = value;
        }
        setBackground(NORMAL_COLOR);
        setText("" + lastCommitedValue);
        selectAll();
        virgin = true;
    }

    public static interface IntegerSource extends AbstractIntegerField.AbstractIntegerSource {
    }

    /**
     * Lets callers choose which edit records a change, from the old and new committed values.
     */
    public static interface EditProvider {
        TalrenEdit getEdit(int oldValue, int value, IntegerSource source, String editPresentationName);
    }
}
