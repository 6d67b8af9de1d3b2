package evrilio.talren.gui.task;

import evrilio.common.GUIFactory;
import evrilio.common.ProgressMonitor;
import evrilio.common.Resource;
import evrilio.common.Tools;
import evrilio.common.task.SimpleTask;
import evrilio.common.task.Styles;
import evrilio.common.task.Text;
import evrilio.common.task.VariableText;
import evrilio.talren.business.Situation;

/**
 * Recalcule les isovaleurs des coefficients de sécurité sur les centres des surfaces de rupture
 * d'une situation (après un changement des bornes ou du mode d'affichage).
 */
public class CompileIsovalueForFailureSurfaceTask extends SimpleTask
{
    private static final VariableText.Key COMPILATION_KEY = new VariableText.DefaultKey("failureSurfaceIsovalue");

    private final Situation situation;
    private final ProgressMonitor progressMonitor;

    /**
     * @param situation La situation dont les résultats sont chargés.
     */
    public CompileIsovalueForFailureSurfaceTask(final Situation situation)
    {
        super(true);
        this.situation = situation;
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
            this.situation.getStandardResultManager().compileIsovalue(this.progressMonitor, this.whiteboard);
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
