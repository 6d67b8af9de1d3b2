package evrilio.talren.gui.undo;

import evrilio.talren.gui.undo.component.BlankableIntegerField;

/**
 * Undoable blanking of a blankable integer field: the source is marked as not entered, its value is
 * kept.
 */
public class BlankableIntegerFieldBlankEdit extends AbstractFieldBlankEdit
{
    private final BlankableIntegerField.BlankableIntegerSource source;

    public BlankableIntegerFieldBlankEdit(BlankableIntegerField.BlankableIntegerSource source, String presentationName)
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
