package evrilio.talren.gui.task;

import evrilio.common.task.VariableText;
import evrilio.talren.business.Situation;

/**
 * Recalcule les isovaleurs des coefficients de sécurité sur les centres des surfaces de rupture
 * d'une situation (après un changement des bornes ou du mode d'affichage).
 */
public class CompileIsovalueForFailureSurfaceTask extends AbstractProgressMonitorTask
{
    /**
     * Each task type has its own key, so its progress line stays separate from other tasks' lines.
     * Both isovalue tasks use the label key "isovaleurs".
     */
    private static final VariableText.Key COMPILATION_KEY = new VariableText.DefaultKey("failureSurfaceIsovalue");

    private final Situation situation;

    /**
     * @param situation La situation dont les résultats sont chargés.
     */
    public CompileIsovalueForFailureSurfaceTask(final Situation situation)
    {
        super(COMPILATION_KEY, "isovaleurs");
        this.situation = situation;
    }

    @Override
    protected void work() throws Exception
    {
        // The result manager receives the monitor, which carries progress and stop requests, and
        // the whiteboard, which takes its messages.
        this.situation.getStandardResultManager().compileIsovalue(this.progressMonitor, this.whiteboard);
    }
}
