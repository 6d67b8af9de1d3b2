package evrilio.talren.gui.task;

import evrilio.common.GUIFactory;
import evrilio.common.ProgressMonitor;
import evrilio.common.Resource;
import evrilio.common.Tools;
import evrilio.common.task.SimpleTask;
import evrilio.common.task.Styles;
import evrilio.common.task.Text;
import evrilio.common.task.VariableText;
import evrilio.talren.business.Stage;

/**
 * Recalcule les isovaleurs des pressions interstitielles sur le maillage d'une phase (après un
 * changement de ses noeuds, de ses triangles ou des bornes d'affichage).
 */
public class CompileIsovalueForInterstitialPressureMeshTask extends SimpleTask
{
    private static final VariableText.Key COMPILATION_KEY = new VariableText.DefaultKey("interstitialPressureIsovalue");

    private final Stage stage;
    private final ProgressMonitor progressMonitor;

    /**
     * @param stage La phase dont le maillage porte les pressions interstitielles.
     */
    public CompileIsovalueForInterstitialPressureMeshTask(final Stage stage)
    {
        super(true);
        this.stage = stage;
        this.progressMonitor = new ProgressMonitor();
    }

    @Override
    public void stop()
    {
        super.stop();
        this.progressMonitor.setStopped();
    }

    @Override
    public void run()
    {
        try
        {
            this.whiteboard.addContent(new VariableText(Resource.getLabel("isovaleurs") + "...", Styles.NORMAL_STYLE, COMPILATION_KEY));
            this.stage.compileIsovalue(this.progressMonitor, this.whiteboard);
        }
        catch (final Exception e)
        {
            this.whiteboard.addContent(new Text(e.toString(), Styles.ERROR_STYLE));
            e.printStackTrace();
            this.onError = true;
        }
        this.finished = true;
    }

    @Override
    public void updateMessages()
    {
        if (this.whiteboard == null)
        {
            return;
        }
        this.whiteboard.setVariableText(COMPILATION_KEY, Tools.formatValue(this.progressMonitor.getPercentage(), GUIFactory.DECIMAL_FORMATTER_0) + "%");
    }
}
