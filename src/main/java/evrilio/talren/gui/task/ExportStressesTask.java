package evrilio.talren.gui.task;

import evrilio.common.GUIFactory;
import evrilio.common.ProgressMonitor;
import evrilio.common.Resource;
import evrilio.common.Tools;
import evrilio.common.model.ReadOnlyDirectTableModel;
import evrilio.common.task.SimpleTask;
import evrilio.common.task.Styles;
import evrilio.common.task.Text;
import evrilio.common.task.VariableText;
import evrilio.talren.gui.MainFrame;
import evrilio.talren.gui.wizard.SummaryWizard;

/**
 * Exporte le tableau des efforts dans les renforts, vers le presse-papiers ou vers un fichier Excel
 * choisi par l'utilisateur.
 */
public class ExportStressesTask extends SimpleTask
{
    private static final VariableText.Key EXPORT_KEY = new VariableText.DefaultKey("exportStresses");

    private final ReadOnlyDirectTableModel tableModel;
    private final boolean excel;
    private final ProgressMonitor progressMonitor;

    /**
     * @param tableModel Le tableau des efforts.
     * @param excel True pour un fichier Excel, false pour le presse-papiers.
     */
    public ExportStressesTask(final ReadOnlyDirectTableModel tableModel, final boolean excel)
    {
        super(true);
        this.tableModel = tableModel;
        this.excel = excel;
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
            this.whiteboard.addContent(new VariableText(Resource.getLabel("exportation") + "...", Styles.NORMAL_STYLE, EXPORT_KEY));
            if (this.excel)
            {
                SummaryWizard.exportToExcel(this.tableModel, MainFrame.getMainFrame(), this.progressMonitor, false);
            }
            else
            {
                SummaryWizard.exportToClipboard(this.tableModel, MainFrame.getMainFrame(), this.progressMonitor, false);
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
        if (this.whiteboard == null)
        {
            return;
        }
        this.whiteboard.setVariableText(EXPORT_KEY, Tools.formatValue(this.progressMonitor.getPercentage(), GUIFactory.DECIMAL_FORMATTER_0) + "%");
    }
}
