/*
 * Loads a situation's results without changing the display: the RRP decoder fills the standard
 * result manager and reports its progress through READING_KEY. When the decoder also provides a
 * CRI decoder and results were loaded, the reinforcement stresses of the critical failure surface
 * are read and attached. A failure in that second step is only logged. A missing result is
 * reported on the whiteboard, and any other exception sets onError.
 */
package evrilio.talren.gui.task;

import evrilio.common.Common;
import evrilio.common.GUIFactory;
import evrilio.common.Resource;
import evrilio.common.Tools;
import evrilio.common.task.SimpleTask;
import evrilio.common.task.Styles;
import evrilio.common.task.Text;
import evrilio.common.task.VariableText;
import evrilio.talren.business.Situation;
import evrilio.talren.file.CRIDecoder;
import evrilio.talren.file.DecoderException;
import evrilio.talren.file.RENDecoder;
import evrilio.talren.file.RRPDecoder;

/**
 * Lit les résultats d'une situation (fichier .rrp, puis les efforts dans les renforts de la surface
 * critique), sans rien changer à l'affichage : pour les tâches qui ont besoin des résultats, comme
 * l'impression.
 */
public class SimpleDecodeResultTask extends SimpleTask
{
    /**
     * Links the variable text added in run to the updates made in updateMessages.
     */
    private static final VariableText.Key READING_KEY = new VariableText.DefaultKey("simpleReading");

    private final Situation situation;
    private final RRPDecoder rrpDecoder;

    /**
     * @param situation La situation.
     * @param calculateBounds True si les bornes des isovaleurs doivent être calculées.
     */
    public SimpleDecodeResultTask(final Situation situation, final boolean calculateBounds)
    {
        super(false);
        this.situation = situation;
        // calculateBounds is passed to the decoder, which fills the situation's standard result
        // manager.
        this.rrpDecoder = new RRPDecoder(calculateBounds, situation.getStandardResultManager(), true);
    }

    @Override
    public void stop()
    {
        // Forwarding the stop lets a decode in progress end early, not just the task's own checks.
        super.stop();
        this.rrpDecoder.stop();
    }

    @Override
    public void run()
    {
        try
        {
            this.whiteboard.addContent(new VariableText(Resource.getLabel("depouillement_resultats") + "...", Styles.NORMAL_STYLE, READING_KEY));
            this.rrpDecoder.decode(this.whiteboard);
            final CRIDecoder criDecoder = this.rrpDecoder.getCRIDecoder();
            // Stresses are read only when the CRI decoder exists, the task was not stopped and the
            // RRP step actually loaded results.
            if (criDecoder != null && !this.stopped.get() && this.situation.getStandardResultManager().areResultsLoaded())
            {
                try
                {
                    // The critical surface index comes from the CRI decoder, so the stresses read
                    // are those of that surface.
                    final RENDecoder renDecoder = new RENDecoder(this.situation.getStandardResultManager(), criDecoder.getCriticalSurfaceIndex());
                    renDecoder.decode();
                    this.situation.getStandardResultManager().getCriticalFailureSurface().setReinforcementStresses(renDecoder.getReinforcementStresses());
                }
                catch (DecoderException | NullPointerException e)
                {
                    // Only logged: the RRP results stay loaded and the task is not marked in
                    // error.
                    Common.getLogger().warn("SimpleDecodeResultTask : " + e.toString());
                }
            }
            // Shown as an error message, but onError is not set in this case.
            if (!this.situation.getStandardResultManager().areResultsLoaded())
            {
                this.whiteboard.addContent(new Text(Resource.getLabel("pas_de_resultats") + ".", Styles.ERROR_STYLE));
            }
        }
        catch (final Exception e)
        {
            Common.getLogger().warn("SimpleDecodeResultTask : " + e.toString());
            this.whiteboard.addContent(new Text(e.toString(), Styles.ERROR_STYLE));
            // Set only for exceptions outside the stress-reading step.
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
        // Progress comes only from the RRP decoder; the stress-reading step does not advance it.
        this.whiteboard.setVariableText(READING_KEY, Tools.formatValue(this.rrpDecoder.getPercentage(), GUIFactory.DECIMAL_FORMATTER_0) + "%");
    }
}
