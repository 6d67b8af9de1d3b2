package evrilio.talren.gui.task;

import evrilio.common.GUIFactory;
import evrilio.common.Resource;
import evrilio.common.Tools;
import evrilio.common.task.SimpleTask;
import evrilio.common.task.Styles;
import evrilio.common.task.Text;
import evrilio.common.task.VariableText;
import evrilio.talren.business.Situation;
import evrilio.talren.business.result.StandardResultManager;
import evrilio.talren.file.GeneralRENDecoder;

/**
 * Lit en une fois, dans le fichier REN, les efforts dans les renforts de toutes les surfaces de
 * rupture d'une situation, et les donne à chaque surface.
 */
public class DecodeAllReinforcementStressesTask extends SimpleTask
{
    private static final VariableText.Key READING_KEY = new VariableText.DefaultKey("allStresses");

    private final Situation situation;
    private final GeneralRENDecoder renDecoder;

    /**
     * @param situation La situation dont les résultats sont chargés.
     */
    public DecodeAllReinforcementStressesTask(final Situation situation)
    {
        super(true);
        this.situation = situation;
        // Built here rather than in run, so that stop() and updateMessages() have a decoder even
        // before run starts.
        this.renDecoder = new GeneralRENDecoder(situation.getStandardResultManager());
    }

    @Override
    public void stop()
    {
        super.stop();
        // Forwarding the stop lets a long decode end early instead of running to the end of the
        // file.
        this.renDecoder.stop();
    }

    @Override
    public void run()
    {
        try
        {
            this.whiteboard.addContent(new VariableText(Resource.getLabel("lecture_stress") + "...", Styles.NORMAL_STYLE, READING_KEY));
            this.renDecoder.decode();
            // After a stop, nothing read so far is handed to the surfaces.
            if (this.stopped.get())
            {
                return;
            }
            final StandardResultManager resultManager = this.situation.getStandardResultManager();
            // Surface i of the manager gets the decoder's surface i + 1: with 3 surfaces, indices
            // 0, 1, 2 take 1, 2, 3.
            for (int i = 0; i < resultManager.getFailureSurfaceCount(); i++)
            {
                // Les surfaces sont numérotées à partir de 1 dans le fichier
                resultManager.getFailureSurface(i).setReinforcementStresses(this.renDecoder.getReinforcementStresses(i + 1));
            }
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
        // Polled for progress, possibly before a whiteboard has been given to the task.
        if (this.whiteboard == null)
        {
            return;
        }
        this.whiteboard.setVariableText(READING_KEY, Tools.formatValue(this.renDecoder.getPercentage(), GUIFactory.DECIMAL_FORMATTER_0) + "%");
    }
}
