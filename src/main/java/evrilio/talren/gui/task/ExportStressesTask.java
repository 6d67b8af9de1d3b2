package evrilio.talren.gui.task;

import evrilio.common.model.ReadOnlyDirectTableModel;
import evrilio.common.task.VariableText;
import evrilio.talren.gui.MainFrame;
import evrilio.talren.gui.wizard.SummaryWizard;

/**
 * Exporte le tableau des efforts dans les renforts, vers le presse-papiers ou vers un fichier Excel
 * choisi par l'utilisateur.
 */
public class ExportStressesTask extends AbstractProgressMonitorTask
{
    private static final VariableText.Key EXPORT_KEY = new VariableText.DefaultKey("exportStresses");

    private final ReadOnlyDirectTableModel tableModel;
    private final boolean excel;

    /**
     * @param tableModel Le tableau des efforts.
     * @param excel True pour un fichier Excel, false pour le presse-papiers.
     */
    public ExportStressesTask(final ReadOnlyDirectTableModel tableModel, final boolean excel)
    {
        // The key and label are shown by the parent class while work runs.
        super(EXPORT_KEY, "exportation");
        this.tableModel = tableModel;
        this.excel = excel;
    }

    @Override
    protected void work() throws Exception
    {
        // Both targets use the main frame as parent and share this task's progress monitor, so
        // progress shows either way.
        if (this.excel)
        {
            SummaryWizard.exportToExcel(this.tableModel, MainFrame.getMainFrame(), this.progressMonitor, false);
        }
        else
        {
            SummaryWizard.exportToClipboard(this.tableModel, MainFrame.getMainFrame(), this.progressMonitor, false);
        }
    }
}
