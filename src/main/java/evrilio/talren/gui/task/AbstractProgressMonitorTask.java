package evrilio.talren.gui.task;

import evrilio.common.GUIFactory;
import evrilio.common.ProgressMonitor;
import evrilio.common.Resource;
import evrilio.common.Tools;
import evrilio.common.task.SimpleTask;
import evrilio.common.task.Styles;
import evrilio.common.task.Text;
import evrilio.common.task.VariableText;

/**
 * Tâche qui fait un travail suivi par un moniteur de progression : elle affiche un libellé suivi du
 * pourcentage d'avancement, et l'arrêt de la tâche arrête le moniteur.
 */
public abstract class AbstractProgressMonitorTask extends SimpleTask
{
    private final VariableText.Key key;
    private final String label;
    /**
     * This field is protected so that work() in subclasses can report progress to it.
     */
    protected final ProgressMonitor progressMonitor;

    /**
     * @param key La clé du texte variable qui affiche l'avancement.
     * @param label La clé du libellé affiché devant l'avancement.
     */
    protected AbstractProgressMonitorTask(final VariableText.Key key, final String label)
    {
        super(true);
        this.key = key;
        this.label = label;
        this.progressMonitor = new ProgressMonitor();
    }

    /**
     * Fait le travail de la tâche, en donnant son avancement au moniteur de progression.
     */
    protected abstract void work() throws Exception;

    @Override
    public void stop()
    {
        // Marking the monitor as stopped lets a running work() observe the stop request through
        // it.
        super.stop();
        this.progressMonitor.setStopped();
    }

    @Override
    public void run()
    {
        try
        {
            this.whiteboard.addContent(new VariableText(Resource.getLabel(this.label) + "...", Styles.NORMAL_STYLE, this.key));
            // An exception from work() is shown on the whiteboard in error style and sets onError.
            // finished is set in every case, so the task always ends.
            work();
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
        // This method can be called before a whiteboard is attached, and nothing is shown in that
        // case.
        if (this.whiteboard == null)
        {
            return;
        }
        this.whiteboard.setVariableText(this.key, Tools.formatValue(this.progressMonitor.getPercentage(), GUIFactory.DECIMAL_FORMATTER_0) + "%");
    }
}
