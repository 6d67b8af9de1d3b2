package evrilio.talren.gui.task;

import java.awt.Color;

import evrilio.common.task.AbstractBoxSelectionActionAssociatedPanel;
import evrilio.common.task.BoxSelectionAction;
import evrilio.common.task.Task;
import evrilio.common.task.TaskGroup;
import evrilio.talren.business.Situation;
import evrilio.talren.gui.MainFrame;
import evrilio.talren.gui.propertypanel.Level1ResultSummaryPanel;

/**
 * A task representing simpler sub-tasks: writing an input file, calculating with these
 * inputs and decoding the results.
 */
public class Level1CalculationTaskGroup extends TaskGroup {

    /**
     * The situation to be calculated.
     */
    private final Situation situation;


    /**
     * Constructor.
     * @param situation   specifies the situation to be calculated
     * @param fastResult  specifies whether we are only interested in the fast result
     */
    public Level1CalculationTaskGroup(
            final Situation situation,
            final boolean fastResult) {
        // The tasks run in this order, and each needs the output of the one before. The fast path
        // writes a reduced input file and decodes only the critical failure surface. The full path
        // writes the complete input, decodes the standard result and then compresses it.
        super(
                (fastResult) ? (
                        new Task[] {
                            new WriteInputFileTask(situation, false),
                            new KernelTask(situation),
                            new DecodeCriticalFailureSurfaceResultTask(situation)}
                ) : (
                        new Task[] {
                            new WriteInputFileTask(situation, true),
                            new KernelTask(situation),
                            new DecodeStandardResultTask(situation, true),
                            new CompressStandardResultTask(situation)})
        );
        this.situation = situation;
    }

    public Color getBoxColor() {
        // Uses the colour for this class at index 0.
        return TaskDialog.getColorForInnerTask(this.getClass(), 0);
    }

    /**
     * Gets the action associated with the box, providing a panel containing the summary of results.
     * @return  the action
     */
    protected BoxSelectionAction getBoxSelectionAction() {
        return new BoxSelectionAction() {
            public AbstractBoxSelectionActionAssociatedPanel getAssociatedPanel() {
                // The summary panel receives the sub-tasks so it can show their results and
                // refresh itself.
                return new Level1ResultSummaryPanel(situation, getTasks()).autoRefresh();
            }
            public void action() {
                // The situation is selected in the staging panel only after all sub-tasks are
                // finished, so a partial result is never shown.
                if (isFinished()) {
                    MainFrame.getMainFrame().getStagingPanel().setSelectedSituation(situation);
                }
            }
        };
    }

}
