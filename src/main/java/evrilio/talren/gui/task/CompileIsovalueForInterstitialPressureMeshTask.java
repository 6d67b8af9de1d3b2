package evrilio.talren.gui.task;

import evrilio.common.task.VariableText;
import evrilio.talren.business.Stage;

/**
 * Recalcule les isovaleurs des pressions interstitielles sur le maillage d'une phase (après un
 * changement de ses noeuds, de ses triangles ou des bornes d'affichage).
 */
public class CompileIsovalueForInterstitialPressureMeshTask extends AbstractProgressMonitorTask
{
    /**
     * Each task type has its own key, so its progress line stays separate from other tasks' lines.
     * Both isovalue tasks use the label key "isovaleurs".
     */
    private static final VariableText.Key COMPILATION_KEY = new VariableText.DefaultKey("interstitialPressureIsovalue");

    private final Stage stage;

    /**
     * @param stage La phase dont le maillage porte les pressions interstitielles.
     */
    public CompileIsovalueForInterstitialPressureMeshTask(final Stage stage)
    {
        super(COMPILATION_KEY, "isovaleurs");
        this.stage = stage;
    }

    @Override
    protected void work() throws Exception
    {
        // The stage receives the monitor, which carries progress and stop requests, and the
        // whiteboard, which takes its messages.
        this.stage.compileIsovalue(this.progressMonitor, this.whiteboard);
    }
}
