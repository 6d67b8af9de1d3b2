package evrilio.talren.gui.undo;

import evrilio.common.Resource;
import evrilio.talren.business.soilaction.SoilAction;
import evrilio.talren.gui.MainFrame;

/**
 * Common part of the edits that add or remove a single reinforcement or load, or a compound family,
 * from the project: the names and messages, and the clearing of the selection.
 */
abstract class AbstractConcreteSoilActionEdit extends IndependantTalrenEdit
{
    protected final SoilAction soilAction;
    protected final ConcreteSoilActionList list;
    private final String soilActionName;
    private final Class<?> singleClass;
    private final String namePlaceholder;
    private final String singleLabel;
    private final String familyLabel;
    private final String singleDoneLabel;
    private final String familyDoneLabel;

    /**
     * @param soilAction the single element or family
     * @param list the project's list that holds it
     * @param singleClass the class of the single elements; any other is a family
     * @param namePlaceholder the placeholder of the name in the presentation labels
     * @param singleLabel the presentation label of a single element
     * @param familyLabel the presentation label of a family
     * @param singleDoneLabel the done message of a single element
     * @param familyDoneLabel the done message of a family
     */
    protected AbstractConcreteSoilActionEdit(SoilAction soilAction, ConcreteSoilActionList list, Class<?> singleClass,
        String namePlaceholder, String singleLabel, String familyLabel, String singleDoneLabel, String familyDoneLabel)
    {
        this.soilAction = soilAction;
        this.list = list;
        // The name is captured now, so the labels keep it even if the element is later renamed or
        // removed.
        soilActionName = soilAction.getName();
        this.singleClass = singleClass;
        this.namePlaceholder = namePlaceholder;
        this.singleLabel = singleLabel;
        this.familyLabel = familyLabel;
        this.singleDoneLabel = singleDoneLabel;
        this.familyDoneLabel = familyDoneLabel;
    }

    /**
     * The selection is cleared if the element, or any member of a family, is currently selected,
     * so no removed object stays selected.
     */
    protected void clearSelection()
    {
        // A family is iterated over its members. Since only one paintable is selected at a time,
        // the loop stops at the first match.
        if(soilAction instanceof Iterable)
        {
            for(Object member: (Iterable<?>)soilAction)
            {
                if(MainFrame.getMainFrame().getGraphicalPanel().getSelectedPaintable() == member)
                {
                    MainFrame.getMainFrame().getGraphicalPanel().setSelectedPaintable(null);
                    break;
                }
            }
        }
        else if(MainFrame.getMainFrame().getGraphicalPanel().getSelectedPaintable() == soilAction)
        {
            MainFrame.getMainFrame().getGraphicalPanel().setSelectedPaintable(null);
        }
    }

    @Override
    public String getPresentationName()
    {
        // Any object that is not an instance of singleClass is treated as a family.
        if(singleClass.isInstance(soilAction))
        {
            // namePlaceholder in the label is replaced by the name captured at construction.
            return Resource.getLabel(singleLabel, new String[] {namePlaceholder, soilActionName});
        }
        else
        {
            return Resource.getLabel(familyLabel, new String[] {namePlaceholder, soilActionName});
        }
    }

    @Override
    public String getDoneMessage()
    {
        if(singleClass.isInstance(soilAction))
        {
            return Resource.getLabel(singleDoneLabel);
        }
        else
        {
            return Resource.getLabel(familyDoneLabel);
        }
    }
}
