package evrilio.talren.gui.undo;

import evrilio.talren.gui.undo.component.BlankableDoubleField;

/**
 * Undoable blanking of a blankable double field: the source is marked as not entered, its value is
 * kept.
 */
public class BlankableDoubleFieldBlankEdit extends AbstractFieldBlankEdit
{
    private final BlankableDoubleField.BlankableDoubleSource source;

    public BlankableDoubleFieldBlankEdit(BlankableDoubleField.BlankableDoubleSource source, String presentationName)
    {
        super(presentationName);
        this.source = source;
    }

    @Override
    protected void setEntered(boolean entered)
    {
        // Only the entered flag is set; the value of the source is left as it is.
        source.setEntered(entered);
    }
}
