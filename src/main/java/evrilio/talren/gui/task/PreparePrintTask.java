/*
 * Builds the data and result print items offered by the print wizard, walking the project, then
 * each stage and its situations. For graphics, the project's and each situation's current stage or
 * situation is set temporarily, and a default graphics shot is created where none exists. The
 * current selection is restored afterwards. Result pages are added only for situations whose
 * results are loaded, and a staging map of thumbnails, six per page, is appended to the data
 * items. The two arrays stay null until the whole walk succeeds; percentage tracks situations done
 * and is read by updateMessages.
 */
package evrilio.talren.gui.task;

import java.awt.print.PageFormat;

import evrilio.common.List2;
import evrilio.common.Resource;
import evrilio.common.SmartList;
import evrilio.common.task.SimpleTask;
import evrilio.common.task.Styles;
import evrilio.common.task.Text;
import evrilio.common.task.VariableText;
import evrilio.common.GUIFactory;
import evrilio.common.Tools;
import evrilio.talren.business.Project;
import evrilio.talren.business.ProjectUtils;
import evrilio.talren.business.Situation;
import evrilio.talren.business.Stage;
import evrilio.talren.gui.MainFrame;
import evrilio.talren.gui.print.Printable;
import evrilio.talren.gui.print.block.ThumbnailBlock;
import evrilio.talren.gui.print.page.GraphicsPage;
import evrilio.talren.gui.print.page.ThumbnailPage;
import evrilio.talren.gui.print.printitem.GraphicsPrintItem;
import evrilio.talren.gui.print.printitem.PrintItem;
import evrilio.talren.gui.print.printitem.StagingMapPrintItem;
import evrilio.talren.gui.print.printshot.GraphicsPrintShot;
import evrilio.talren.gui.print.printshot.PrintShot;

/**
 * Prépare ce que l'assistant d'impression propose : les pages de données du projet, de ses phases
 * et de ses situations, les graphiques (un cliché par défaut est créé pour le projet et pour chaque
 * situation qui n'en a pas) et les pages de résultats des situations calculées.
 */
public class PreparePrintTask extends SimpleTask
{
    /**
     * Links the variable text added in run to the updates made in updateMessages.
     */
    private static final VariableText.Key PREPARATION_KEY = new VariableText.DefaultKey("preparePrint");
    /**
     * Nombre de vignettes par page du plan de phasage (trois par rangée).
     */
    private static final int THUMBNAILS_PER_PAGE = 6;

    /**
     * Null tant que la préparation n'est pas finie.
     */
    private volatile PrintItem<?>[] dataPrintItems;
    /**
     * Null until run completes; written just before dataPrintItems.
     */
    private volatile PrintItem<?>[] resultsPrintItems;
    /**
     * Volatile because run writes it while updateMessages reads it from another thread.
     */
    private volatile double percentage;

    public PreparePrintTask()
    {
        super(true);
        this.dataPrintItems = null;
        this.resultsPrintItems = null;
        this.percentage = 0.d;
    }

    /**
     * Les clichés graphiques existants d'un objet imprimable, dans l'ordre du gestionnaire de
     * clichés.
     *
     * @param printable Le projet ou la situation.
     *
     * @return Les clichés.
     */
    public static GraphicsPrintShot[] getGraphicsPrintShotsForPrintable(final Printable<?> printable)
    {
        // Shots are kept in the order the print shot manager returns them.
        final List2<GraphicsPrintShot> printShots = new SmartList<GraphicsPrintShot>();
        for (final PrintShot printShot : MainFrame.getMainFrame().getPrintShotManager().getPrintShots())
        {
            // Matches by identity, so only shots attached to this exact object are returned.
            if (printShot instanceof GraphicsPrintShot && printShot.getPrintable() == printable)
            {
                printShots.add((GraphicsPrintShot) printShot);
            }
        }
        return printShots.toArray(new GraphicsPrintShot[printShots.size()]);
    }

    /**
     * @return Les éléments de données, null si la préparation n'a pas abouti.
     */
    public PrintItem<?>[] getDataPrintItems()
    {
        return this.dataPrintItems;
    }

    /**
     * @return Les éléments de résultats, null si la préparation n'a pas abouti.
     */
    public PrintItem<?>[] getResultsPrintItems()
    {
        return this.resultsPrintItems;
    }

    @Override
    public void run()
    {
        try
        {
            this.whiteboard.addContent(new VariableText(Resource.getLabel("assistant_impression") + "...", Styles.NORMAL_STYLE, PREPARATION_KEY));
            final Project project = ProjectUtils.getProject();
            final List2<PrintItem<?>> data = new SmartList<PrintItem<?>>();
            final List2<PrintItem<?>> results = new SmartList<PrintItem<?>>();

            // Counted up front so that progress can be expressed per situation over the whole
            // project.
            int situationCount = 0;
            for (final Stage stage : project.getStages())
            {
                situationCount += stage.getSituations().size();
            }
            int done = 0;

            // Projet
            data.add(project.getPrintItem(Project.ProjectPrintType.DATA));
            // The current stage is cleared while the project's graphics item is built; the finally
            // block restores it even if building fails.
            final Stage currentStage = project.getCurrentStage();
            project.setCurrentStage(null);
            try
            {
                data.add(getGraphicsPrintItem(project));
            }
            finally
            {
                project.setCurrentStage(currentStage);
            }

            // Phases et situations
            for (final Stage stage : project.getStages())
            {
                if (this.stopped.get())
                {
                    // A stop returns with both arrays still null, so the getters report that no
                    // preparation is available.
                    return;
                }
                data.add(stage.getPrintItem(Stage.StagePrintType.DATA));
                for (final Situation situation : stage.getSituations())
                {
                    if (this.stopped.get())
                    {
                        return;
                    }
                    // Les pages de données chargent les résultats s'il y en a
                    data.add(situation.getPrintItem(Situation.SituationPrintType.DATA));
                    // The situation and its stage are made current for the graphics item, then the
                    // previous situation and the original project stage are restored in the
                    // finally block.
                    final Situation currentSituation = stage.getCurrentSituation();
                    project.setCurrentStage(stage);
                    stage.setCurrentSituation(situation);
                    try
                    {
                        data.add(getGraphicsPrintItem(situation));
                    }
                    finally
                    {
                        stage.setCurrentSituation(currentSituation);
                        project.setCurrentStage(currentStage);
                    }
                    // Only situations whose results are loaded get result pages; print types that
                    // return null are skipped.
                    if (situation.getStandardResultManager().areResultsLoaded())
                    {
                        for (final Situation.SituationPrintType printType : new Situation.SituationPrintType[] {
                            Situation.SituationPrintType.RESULTS_BY_FAILURE_SURFACE,
                            Situation.SituationPrintType.RESULTS_BY_REINFORCEMENTS,
                            Situation.SituationPrintType.RESULTS_BY_SLICE})
                        {
                            final PrintItem<?> printItem = situation.getPrintItem(printType);
                            if (printItem != null)
                            {
                                results.add(printItem);
                            }
                        }
                    }
                    done++;
                    // Math.max guards a project with no situations; for example, 3 situations done
                    // out of 8 gives 37.5.
                    this.percentage = 100.d * done / Math.max(1, situationCount);
                }
            }
            // Plan de phasage : une vignette par situation, la première image de ses clichés
            final List2<ThumbnailPage> stagingMapPages = new SmartList<ThumbnailPage>();
            // Reassigned rather than cleared, so each completed page keeps its own list.
            List2<ThumbnailBlock> thumbnails = new SmartList<ThumbnailBlock>();
            for (final Stage stage : project.getStages())
            {
                for (final Situation situation : stage.getSituations())
                {
                    final GraphicsPrintShot[] printShots = getGraphicsPrintShotsForPrintable(situation);
                    // A situation without graphics shots gets no thumbnail; only its first shot's
                    // image is used.
                    if (printShots.length > 0)
                    {
                        thumbnails.add(new ThumbnailBlock(stage.getName() + " / " + situation.getName(), printShots[0].getImage().getBufferedImage()));
                    }
                    // The size grows by one at most per situation, so an equality test is enough;
                    // for example, 14 thumbnails give pages of 6, 6 and 2.
                    if (thumbnails.size() == THUMBNAILS_PER_PAGE)
                    {
                        stagingMapPages.add(new ThumbnailPage(project, Resource.getLabel("plan_phasage"), thumbnails, PageFormat.LANDSCAPE));
                        thumbnails = new SmartList<ThumbnailBlock>();
                    }
                }
            }
            // Flushes the last, partly filled page.
            if (!thumbnails.isEmpty())
            {
                stagingMapPages.add(new ThumbnailPage(project, Resource.getLabel("plan_phasage"), thumbnails, PageFormat.LANDSCAPE));
            }
            // The staging map item is added only when at least one situation has a thumbnail.
            if (!stagingMapPages.isEmpty())
            {
                data.add(new StagingMapPrintItem(project, Resource.getLabel("plan_phasage"), stagingMapPages.toArray(new ThumbnailPage[stagingMapPages.size()])));
            }

            // Results are published before data, so a caller that sees non-null data also sees the
            // results array.
            this.resultsPrintItems = results.toArray(new PrintItem<?>[results.size()]);
            this.dataPrintItems = data.toArray(new PrintItem<?>[data.size()]);
        }
        catch (final Exception e)
        {
            // The arrays stay null and onError marks the failure.
            this.whiteboard.addContent(new Text(e.toString(), Styles.ERROR_STYLE));
            e.printStackTrace();
            this.onError = true;
        }
        // Reached after success or an exception, not after a stop, which returns earlier.
        this.percentage = 100.d;
        this.finished = true;
    }

    /**
     * L'élément graphique d'un objet imprimable, une page par cliché ; le cliché par défaut est
     * créé s'il n'y en a aucun (le projet et la situation courants doivent être ceux de l'objet).
     */
    private static GraphicsPrintItem getGraphicsPrintItem(final Printable<?> printable)
    {
        // Returns one page per shot; when there is none, a default shot is registered and the list
        // is read again so that the new shot is included.
        GraphicsPrintShot[] printShots = getGraphicsPrintShotsForPrintable(printable);
        if (printShots.length == 0)
        {
            // The default shot is built for the current project and situation, which run sets
            // before calling this method.
            MainFrame.getMainFrame().getPrintShotManager().add(new GraphicsPrintShot(printable));
            printShots = getGraphicsPrintShotsForPrintable(printable);
        }
        final GraphicsPage[] pages = new GraphicsPage[printShots.length];
        for (int i = 0; i < pages.length; i++)
        {
            pages[i] = new GraphicsPage(printShots[i]);
        }
        return new GraphicsPrintItem(printable, printable.getName(), pages);
    }

    @Override
    public void updateMessages()
    {
        if (this.whiteboard == null)
        {
            return;
        }
        // Shows the percentage of situations processed.
        this.whiteboard.setVariableText(PREPARATION_KEY, Tools.formatValue(this.percentage, GUIFactory.DECIMAL_FORMATTER_0) + "%");
    }
}
