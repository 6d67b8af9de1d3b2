/*
 * Moves a computed situation's result files from the temporary directory into the project's result
 * container, one file per extension known to the standard result manager. run adds a progress line
 * to the whiteboard, then loops over the extensions and updates a volatile percentage after each
 * one; updateMessages reads that percentage to refresh the same line through COMPRESSION_KEY. A
 * failure is logged and shown as a warning but does not set onError. The percentage is forced to
 * 100 and finished is set in every case.
 */
package evrilio.talren.gui.task;

import java.io.File;

import evrilio.common.Common;
import evrilio.common.GUIFactory;
import evrilio.common.Resource;
import evrilio.common.Sequence;
import evrilio.common.Tools;
import evrilio.common.result.ResultContainer;
import evrilio.common.task.SimpleTask;
import evrilio.common.task.Styles;
import evrilio.common.task.Text;
import evrilio.common.task.VariableText;
import evrilio.talren.business.Situation;
import evrilio.talren.business.result.AbstractResultManager;
import evrilio.talren.business.result.StandardResultManager;

/**
 * Range les fichiers de résultats d'un calcul, écrits par le noyau dans le dossier temporaire, dans
 * le conteneur de résultats compressé du projet (fichier .t5r), pour qu'ils soient gardés avec lui.
 */
public class CompressStandardResultTask extends SimpleTask
{
    /**
     * Links the variable text added in run to the updates made in updateMessages.
     */
    private static final VariableText.Key COMPRESSION_KEY = new VariableText.DefaultKey("compression");
    /**
     * Each step is a factor of 1024; the last unit caps the loop, so sizes beyond it stay
     * expressed in that unit.
     */
    private static final String[] BYTE_UNITS = new String[] {"o", "Ko", "Mo", "Go", "To"};

    private final Situation situation;
    /**
     * Volatile because run writes it while updateMessages reads it from another thread.
     */
    private volatile double percentage;

    /**
     * @param situation La situation calculée.
     */
    public CompressStandardResultTask(final Situation situation)
    {
        super(false);
        this.situation = situation;
        this.percentage = 0.d;
    }

    /**
     * Ecrit une taille en octets avec l'unité qui convient, par exemple "512 o" ou "1,25 Mo".
     *
     * @param size La taille en octets.
     *
     * @return La taille écrite.
     */
    public static String formatByteSize(final long size)
    {
        double value = size;
        int unit = 0;
        // Example: 1310720 becomes 1280 with unit 1, then 1.25 with unit 2 ("Mo"), which is
        // formatted with two decimals.
        while (value >= 1024.d && unit < BYTE_UNITS.length - 1)
        {
            value /= 1024.d;
            unit++;
        }
        // Below 1024 the loop never runs, so the exact long is printed without decimals, for
        // example 512 gives "512 o"; negative sizes also take this branch.
        if (unit == 0)
        {
            return size + " " + BYTE_UNITS[0];
        }
        return Tools.formatValue(value, GUIFactory.DECIMAL_FORMATTER_00) + " " + BYTE_UNITS[unit];
    }

    @Override
    public void run()
    {
        try
        {
            this.whiteboard.addContent(new VariableText(Resource.getLabel("compression_resultats") + "...", Styles.NORMAL_STYLE, COMPRESSION_KEY));
            final StandardResultManager resultManager = this.situation.getStandardResultManager();
            final Sequence<StandardResultManager.StandardResultFileExtension> extensions = resultManager.getExtensions();
            // The container is fetched lazily, only when the first existing file is found, so
            // nothing is opened when no result file exists.
            ResultContainer resultContainer = null;
            int done = 0;
            for (final StandardResultManager.StandardResultFileExtension extension : extensions)
            {
                // Stopping is checked before each file; files already put stay in the container.
                if (this.stopped.get())
                {
                    break;
                }
                // The file name is the situation serial followed by the extension string, inside
                // the temporary result directory.
                final File resultFile = new File(AbstractResultManager.TMP_DIRECTORY_PATH + File.separator + this.situation.getSerial() + extension.getStringExtension());
                if (resultFile.exists())
                {
                    if (resultContainer == null)
                    {
                        resultContainer = this.situation.getResultContainerStorage().getResultContainer();
                    }
                    resultContainer.putFile(resultFile);
                }
                done++;
                // Counts every extension, present or not; for example, after 2 of 4 extensions the
                // value is 50.
                this.percentage = 100.d * done / extensions.size();
            }
        }
        catch (final Exception e)
        {
            // Les résultats restent lisibles dans le dossier temporaire
            Common.getLogger().warn("Unable to store the result files: " + e.toString());
            // A warning rather than an error style, and onError stays false.
            this.whiteboard.addContent(new Text(e.toString(), Styles.WARNING_STYLE));
        }
        // Set even after a stop or an exception, so the displayed progress always ends at 100%.
        this.percentage = 100.d;
        this.finished = true;
    }

    @Override
    public void updateMessages()
    {
        if (this.whiteboard == null)
        {
            return;
        }
        this.whiteboard.setVariableText(COMPRESSION_KEY, Tools.formatValue(this.percentage, GUIFactory.DECIMAL_FORMATTER_0) + "%");
    }
}
