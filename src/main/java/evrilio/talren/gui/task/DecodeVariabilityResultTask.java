/*
 * Reads a situation's variability study report and hands its content to the situation's
 * variability result manager. run shows a fixed label, builds an STYDecoder for the situation and
 * lets it write to the whiteboard while decoding. After a stop nothing is stored. A null content
 * is reported as "no results", and any exception is shown and sets onError. No percentage is
 * tracked, so updateMessages does nothing.
 */
package evrilio.talren.gui.task;

import evrilio.common.Resource;
import evrilio.common.task.SimpleTask;
import evrilio.common.task.Styles;
import evrilio.common.task.Text;
import evrilio.talren.business.Situation;
import evrilio.talren.file.STYDecoder;

/**
 * Lit le rapport d'étude de variabilité d'une situation (fichier .sty) et le donne à son
 * gestionnaire de résultats de variabilité.
 */
public class DecodeVariabilityResultTask extends SimpleTask
{
    private final Situation situation;

    /**
     * @param situation La situation.
     */
    public DecodeVariabilityResultTask(final Situation situation)
    {
        super(true);
        this.situation = situation;
    }

    @Override
    public void run()
    {
        try
        {
            this.whiteboard.addContent(new Text(Resource.getLabel("depouillement_resultats") + "...", Styles.NORMAL_STYLE));
            final STYDecoder styDecoder = new STYDecoder(this.situation);
            styDecoder.decode(this.whiteboard);
            // A stop returns before the manager is touched, so any earlier variability content is
            // kept.
            if (this.stopped.get())
            {
                return;
            }
            // Null content means the decoder found nothing usable; the manager then keeps what it
            // had.
            if (styDecoder.getContent() != null)
            {
                this.situation.getVariabilityResultManager().setContent(styDecoder.getContent());
            }
            else
            {
                this.whiteboard.addContent(new Text(Resource.getLabel("pas_de_resultats") + ".", Styles.ERROR_STYLE));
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
    }
}
