package evrilio.talren.gui.undo;

import evrilio.common.Resource;

/**
 * An edit whose presentation name and done message are two fixed labels.
 */
abstract class AbstractLabelledEdit extends IndependantTalrenEdit
{
    /**
     * Resource keys, looked up on every call rather than at construction.
     */
    private final String presentationLabel;
    private final String doneLabel;

    /**
     * @param presentationLabel the label of the presentation name
     * @param doneLabel the label of the done message
     */
    protected AbstractLabelledEdit(String presentationLabel, String doneLabel)
    {
        this.presentationLabel = presentationLabel;
        this.doneLabel = doneLabel;
    }

    @Override
    public String getPresentationName()
    {
        return Resource.getLabel(presentationLabel);
    }

    @Override
    public String getDoneMessage()
    {
        return Resource.getLabel(doneLabel);
    }
}
