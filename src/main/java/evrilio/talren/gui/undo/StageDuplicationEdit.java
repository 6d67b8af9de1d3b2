package evrilio.talren.gui.undo;

import evrilio.common.Resource;
import evrilio.talren.business.Stage;

/**
 * Une duplication de phase annulable : la copie est ajoutee a un indice donne de la liste des
 * phases.
 */
public class StageDuplicationEdit
    extends StageAdditionEdit
{
    /** Le nom de la phase dupliquee. */
    private final String duplicatedStageName;

    /**
     * @param stage la copie ajoutee
     * @param index l'indice de la copie dans la liste des phases
     * @param duplicatedStage la phase dupliquee
     */
    public StageDuplicationEdit (final Stage stage, final int index, final Stage duplicatedStage)
    {
        // Undo and redo are inherited: undo removes the copy at its index and redo puts it back.
        super (stage, index);
        // Only the source stage's name is kept, read now, for the label.
        duplicatedStageName = duplicatedStage.getName ();
    }

    /** {@inheritDoc} */
    public String getPresentationName ()
    {
        return Resource.getLabel ("dupliquer_phase_en", new String[] { "%p1", duplicatedStageName, "%p2", stageName });
    }

    /** {@inheritDoc} */
    public String getDoneMessage ()
    {
        return Resource.getLabel ("phase_dupliquee");
    }
}
