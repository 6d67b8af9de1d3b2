/*
 * Makes one change to a numeric field undoable and lets quick successive changes to the same field
 * fold into a single step. The edit remembers the value before the change, the value after it, the
 * source the value is written to, and when it was made. addEdit absorbs a later edit on the same
 * source by taking its new value and time. The original old value is kept, so one undo returns to
 * the state before the whole burst.
 */
package evrilio.talren.gui.undo;

import java.text.ParseException;

import javax.swing.undo.CannotRedoException;
import javax.swing.undo.CannotUndoException;
import javax.swing.undo.UndoableEdit;

import evrilio.common.Formatter;
import evrilio.common.Tools;
import evrilio.talren.gui.undo.component.DoubleField;

public class DoubleFieldEdit extends AbstractTalrenEdit {

    /**
     * Set at creation and moved forward on each merge, so the two-second window slides from the
     * latest merged edit rather than from the first one.
     */
    private long time;
    private final double oldValue;
    /**
     * This is not final because a merge replaces it with the absorbed edit's value.
     */
    private double newValue;
    private final DoubleField.DoubleSource doubleSource;
    private final String presentationName;
    private final Formatter formatter;

    public DoubleFieldEdit(double oldValue,
                           double newValue,
                           DoubleField.DoubleSource doubleSource,
                           String presentationName,
                           Formatter formatter) {
        time = System.currentTimeMillis();
        this.oldValue = oldValue;
        this.newValue = newValue;
        this.doubleSource = doubleSource;
        this.presentationName = presentationName;
        this.formatter = formatter;
    }

    public void undo() throws CannotUndoException {
        if (!canUndo()) {
            throw new CannotUndoException();
        }
        done = false;
        doubleSource.setValue(oldValue);
    }

    public void redo() throws CannotRedoException {
        if (!canRedo()) {
            throw new CannotRedoException();
        }
        doubleSource.setValue(newValue);
        done = true;
    }

    /**
     * Merges a later edit on the same source made within two seconds of this one
     */
    @Override
    public boolean addEdit(UndoableEdit anEdit) {
        // Any other edit type is refused and stays a separate step.
        if (!(anEdit instanceof DoubleFieldEdit)) {
            return false;
        }

        DoubleFieldEdit e = (DoubleFieldEdit) anEdit;

        // Sources are compared by identity, so edits on two different sources never merge even if
        // they hold equal values.
        if (e.doubleSource != doubleSource) {
            return false;
        }

        // For example, edits at t=0, 1500 and 3000 ms all merge, because each gap is 1500. Without
        // the time update below, the third would be measured from 0 and refused. A negative gap
        // also passes this test.
        if (e.time - time < 2000) {
            time = e.time;
            newValue = e.newValue;

            return true;
        } else {
            return false;
        }
    }

    public String getPresentationName() {
        return presentationName + " (" + Tools.formatValue(newValue, formatter) + ")";
    }

    public String getDoneMessage() {
        if (presentationName != null) {
            String formattedValue;
            try {
                // If formatting fails, "NaN" is shown instead of failing the message.
                formattedValue = formatter.valueToString(newValue);
            } catch (ParseException pe) {
                formattedValue = "NaN";
            }
            return Tools.convertToPretty(presentationName) + " (" + formattedValue + ")";
        } else {
            // Without a presentation name there is no message.
            return null;
        }
    }

}
