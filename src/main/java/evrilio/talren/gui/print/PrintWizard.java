/*
 * Builds a modal dialog for PDF export. The user picks print items in a list filtered by a
 * situation/stage scope, previews the resulting pages one at a time on a zoomable sheet, adds or
 * edits comment blocks on modifiable pages, and saves every selected page to a PDF file. The scope
 * combo box drives updateTree, which fills itemListPanel. updatePages then collects the pages of
 * the checked panels into pages. resizeAndRefresh fits the current page into the preview, and
 * updatePrintWizard enables the buttons and repaints. The handlers call these four steps in that
 * order because each step reads what the previous one set. The export runs on a shared
 * single-thread executor while a cancel dialog is shown.
 */
package evrilio.talren.gui.print;

import de.rototor.pdfbox.graphics2d.PdfBoxGraphics2D;
import de.rototor.pdfbox.graphics2d.PdfBoxGraphics2DFontTextDrawer;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.GridLayout;
import java.awt.RenderingHints;
import java.awt.Toolkit;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ComponentAdapter;
import java.awt.event.ComponentEvent;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.event.MouseMotionAdapter;
import java.awt.event.MouseWheelEvent;
import java.awt.event.MouseWheelListener;
import java.awt.geom.AffineTransform;
import java.awt.geom.NoninvertibleTransformException;
import java.awt.geom.Point2D;
import java.io.File;
import java.text.DecimalFormat;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;

import javax.swing.AbstractButton;
import javax.swing.BorderFactory;
import javax.swing.BoxLayout;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComponent;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.SwingConstants;
import javax.swing.SwingUtilities;
import javax.swing.border.EmptyBorder;

import org.apache.pdfbox.pdmodel.PDPage;
import org.apache.pdfbox.pdmodel.PDPageContentStream;
import org.apache.pdfbox.pdmodel.common.PDRectangle;
import org.apache.pdfbox.pdmodel.graphics.form.PDFormXObject;
import org.apache.pdfbox.util.Matrix;

import evrilio.common.Common;
import evrilio.common.GUIFactory;
import evrilio.common.List2;
import evrilio.common.LoggedDialog;
import evrilio.common.Resource;
import evrilio.common.SmartList;
import evrilio.common.model.LabelModel;
import evrilio.common.model.ReadOnlyLabelModel;
import evrilio.talren.business.Project;
import evrilio.talren.business.ProjectUtils;
import evrilio.talren.business.Situation;
import evrilio.talren.business.Stage;
import evrilio.talren.file.Config;
import evrilio.talren.gui.FileChooser;
import evrilio.talren.gui.MainFrame;
import evrilio.talren.gui.TalrenFileFilter;
import evrilio.talren.gui.image.Image;
import evrilio.talren.gui.print.block.Block;
import evrilio.talren.gui.print.block.ModifiableTextBlock;
import evrilio.talren.gui.print.block.TextBlockModificationWizard;
import evrilio.talren.gui.print.page.ModifiablePage;
import evrilio.talren.gui.print.page.Page;
import evrilio.talren.gui.print.pdf.PDFDocument;
import evrilio.talren.gui.print.printitem.DataPrintItem;
import evrilio.talren.gui.print.printitem.FailureSurfaceResultsPrintItem;
import evrilio.talren.gui.print.printitem.GraphicsPrintItem;
import evrilio.talren.gui.print.printitem.PrintItem;
import evrilio.talren.gui.print.printitem.ReinforcementResultsPrintItem;
import evrilio.talren.gui.print.printitem.SliceResultsPrintItem;
import evrilio.talren.gui.print.printitem.StagingMapPrintItem;
import evrilio.talren.gui.print.printshot.GraphicsConfigurationDialog;

/**
 * The dialog is modal and owned by the main frame, and the constructor ends with setVisible(true).
 * The constructor therefore returns only after the dialog has been closed.
 */
public class PrintWizard extends LoggedDialog {

    private final Sheet sheet;
    private final JPanel itemListPanel;
    private final JScrollPane itemListPanelScrollPane;
    private final JButton previousButton;
    private final JButton nextButton;
    private final JLabel scaleLabel;
    private final JPanel rightPanel;
    private final JButton printButton;
    private final JButton addCommentButton;
    private final JButton modifyCommentButton;
    /**
     * Index into pages of the page shown in the preview. updatePages resets it to 0. The
     * navigation buttons keep it between 0 and totalPageCount - 1 because updatePrintWizard
     * disables them at either end.
     */
    private int currentPageIndex = 0;
    /**
     * Copy of pages.size() taken by the last updatePages. The value 0 means there is nothing to
     * preview or save.
     */
    private int totalPageCount = 0;
    private final JLabel pageNumberLabel;
    private final JLabel pageNumberLabel2;

    /**
     * Pages of the checked item panels. Data items come first, then results items, each in array
     * order. Navigation, preview and export all index into this list.
     */
    private final List2<Page> pages = new SmartList<Page>();

    /**
     * Current zoom factor from page units to preview pixels. The initial 0.72 shows as "72%".
     * resizeAndRefresh overwrites it with the fit-to-panel value, and the mouse wheel multiplies
     * it but never takes it below scaleLimit.
     */
    private double scale = 0.72;
    /**
     * Fit-to-panel factor computed by resizeAndRefresh, used as the lower bound for wheel zoom.
     */
    private double scaleLimit = 0.72;
    private final GUIFactory.PJComboBox<PrintConfiguration> printConfigurationComboBox;
    /**
     * Items supplied by the caller. dataPrintItems is read without a null check, while
     * resultsPrintItems may be null or empty, in which case the list shows noResultsLabel instead
     * of any results panels.
     */
    private final PrintItem<?>[] dataPrintItems;
    private final PrintItem<?>[] resultsPrintItems;
    private final JLabel dataLabel;
    private final JLabel resultsLabel;
    private final JLabel noResultsLabel;

    /**
     * Pixels subtracted from the preview panel size before the page is fitted. The vertical fit
     * also removes another 30 pixels for the labels above the sheet.
     */
    private static final double COEFFICIENT_X = 20;
    private static final double COEFFICIENT_Y = 20;

    /**
     * The field is static, so every wizard shares this one thread and queued exports run one after
     * another.
     */
    private static final ExecutorService EXECUTOR_SERVICE = Executors.newSingleThreadExecutor();

    public PrintWizard(PrintItem<?>[] data, PrintItem<?>[] results) {

        super(MainFrame.getMainFrame(), Resource.getLabel("assistant_impression"), true);

        dataPrintItems = data;
        resultsPrintItems = results;
        dataLabel = new JLabel(" " + Resource.getLabel("donnees") + " :");
        dataLabel.setHorizontalTextPosition(AbstractButton.LEFT);
        resultsLabel = new JLabel(" " + Resource.getLabel("resultats") + " :");
        resultsLabel.setHorizontalTextPosition(AbstractButton.LEFT);
        noResultsLabel = new JLabel("    " + Resource.getLabel("aucun_resultat"));
        // The panel has no layout here; updateTree gives it a one-column GridLayout with one row
        // per component each time it rebuilds the list.
        itemListPanel = new JPanel(null);
        itemListPanelScrollPane = GUIFactory.createWheelFastScrollPane(itemListPanel);
        itemListPanelScrollPane.setBorder(null);

        JPanel treePanel = new JPanel(new BorderLayout(2, 1));
        treePanel.setBorder(BorderFactory.createTitledBorder(Resource.getLabel("choix_impression")));
        treePanel.setMinimumSize(new Dimension(330, 350));
        treePanel.setMaximumSize(new Dimension(330, 350));
        treePanel.add(itemListPanelScrollPane, BorderLayout.CENTER);
        JPanel comboBoxBorderLayoutPanel = new JPanel(new BorderLayout());

        GUIFactory.PJLabel label = GUIFactory.createLabel2(Resource.getLabel("imprimer"), null);

        JPanel labelPanel = new JPanel(new FlowLayout(FlowLayout.LEFT));
        labelPanel.add(label);
        comboBoxBorderLayoutPanel.add(labelPanel, BorderLayout.WEST);

        // Chooses the combo options and default from the stage count, the current stage, its
        // situation count and its current situation. Example: 3 stages, a current stage with 2
        // situations and a current situation give all three options with the current situation as
        // default. One stage with one situation gives ALL_STAGES alone, and the box is disabled.
        PrintConfiguration[] printConfigurations;
        PrintConfiguration defaultPrintConfiguration;
        boolean shouldEditPrintConfigurationComboBox;
        // With no stages, only the all-stages scope is offered.
        if (ProjectUtils.getProject().getStageCount() == 0) {
            printConfigurations = new PrintConfiguration[]{PrintConfiguration.ALL_STAGES};
            defaultPrintConfiguration = PrintConfiguration.ALL_STAGES;
            shouldEditPrintConfigurationComboBox = false;
        } else if (ProjectUtils.getProject().getStageCount() == 1) {
            // With exactly one stage, the two stage scopes would select the same items. When a
            // narrower choice exists, the options are current situation and current stage;
            // otherwise ALL_STAGES stands alone.
            if (ProjectUtils.getProject().getCurrentStage() == null) {
                printConfigurations = new PrintConfiguration[]{PrintConfiguration.ALL_STAGES};
                defaultPrintConfiguration = PrintConfiguration.ALL_STAGES;
                shouldEditPrintConfigurationComboBox = false;
            } else if (ProjectUtils.getProject().getCurrentStage().getSituationCount() <= 1) {
                printConfigurations = new PrintConfiguration[]{PrintConfiguration.ALL_STAGES};
                defaultPrintConfiguration = PrintConfiguration.ALL_STAGES;
                shouldEditPrintConfigurationComboBox = false;
            } else {
                if (ProjectUtils.getProject().getCurrentStage().getCurrentSituation() == null) {
                    printConfigurations = new PrintConfiguration[]{PrintConfiguration.ALL_STAGES};
                    defaultPrintConfiguration = PrintConfiguration.ALL_STAGES;
                    shouldEditPrintConfigurationComboBox = false;
                } else {
                    printConfigurations =
                            new PrintConfiguration[]{
                                    PrintConfiguration.CURRENT_SITUATION_ONLY,
                                    PrintConfiguration.CURRENT_STAGE_ONLY
                            };
                    defaultPrintConfiguration = PrintConfiguration.CURRENT_SITUATION_ONLY;
                    shouldEditPrintConfigurationComboBox = true;
                }
            }
        } else {
            // With several stages, a current stage allows the current-stage and all-stages scopes.
            // The current-situation scope is added only when that stage has more than one
            // situation and one of them is current.
            if (ProjectUtils.getProject().getCurrentStage() == null) {
                printConfigurations = new PrintConfiguration[]{PrintConfiguration.ALL_STAGES};
                defaultPrintConfiguration = PrintConfiguration.ALL_STAGES;
                shouldEditPrintConfigurationComboBox = false;
            } else if (ProjectUtils.getProject().getCurrentStage().getSituationCount() <= 1) {
                printConfigurations =
                        new PrintConfiguration[]{
                                PrintConfiguration.CURRENT_STAGE_ONLY,
                                PrintConfiguration.ALL_STAGES
                        };
                defaultPrintConfiguration = PrintConfiguration.CURRENT_STAGE_ONLY;
                shouldEditPrintConfigurationComboBox = true;
            } else if (ProjectUtils.getProject().getCurrentStage().getCurrentSituation() == null) {
                printConfigurations =
                        new PrintConfiguration[]{
                                PrintConfiguration.CURRENT_STAGE_ONLY,
                                PrintConfiguration.ALL_STAGES
                        };
                defaultPrintConfiguration = PrintConfiguration.CURRENT_STAGE_ONLY;
                shouldEditPrintConfigurationComboBox = true;
            } else {
                printConfigurations =
                        new PrintConfiguration[]{
                                PrintConfiguration.CURRENT_SITUATION_ONLY,
                                PrintConfiguration.CURRENT_STAGE_ONLY,
                                PrintConfiguration.ALL_STAGES
                        };
                defaultPrintConfiguration = PrintConfiguration.CURRENT_SITUATION_ONLY;
                shouldEditPrintConfigurationComboBox = true;
            }
        }

        // The item listener is attached only afterwards. This initial selection therefore does not
        // run the rebuild chain, which reads sheet before sheet exists.
        printConfigurationComboBox = GUIFactory.createComboBox(printConfigurations);
        printConfigurationComboBox.setSelectedItem2(defaultPrintConfiguration);
        JPanel comboBoxPanel = new JPanel(new BorderLayout(0, 0));
        comboBoxPanel.add(printConfigurationComboBox, BorderLayout.CENTER);
        comboBoxPanel.setBorder(new EmptyBorder(2, 1, 2, 1));
        comboBoxBorderLayoutPanel.add(comboBoxPanel, BorderLayout.CENTER);
        treePanel.add(comboBoxBorderLayoutPanel, BorderLayout.NORTH);

        // The box is enabled only when more than one scope was offered; otherwise the tooltip is
        // shown instead.
        printConfigurationComboBox.setEnabled(shouldEditPrintConfigurationComboBox);
        if (!printConfigurationComboBox.isEnabled()) {
            printConfigurationComboBox.setToolTipText(Resource.getLabel("veuillez_selectionner_une_phase_ou_situation_pour_plus_options_impressions"));
        }
        // A scope change rebuilds the item list first, because updatePages finds each item's panel
        // inside itemListPanel. The new panels start unchecked, so the page list normally becomes
        // empty after the change.
        printConfigurationComboBox.addItemListener(new java.awt.event.ItemListener() {

            @Override
            public void itemStateChanged(ItemEvent e) {
                updateTree();
                updatePages();
                resizeAndRefresh();
                updatePrintWizard();
            }
        });

        JPanel optionsPanel = new JPanel();
        optionsPanel.setBorder(BorderFactory.createTitledBorder(Resource.getLabel("options")));
        optionsPanel.setMaximumSize(new Dimension(330, 200));
        optionsPanel.setMinimumSize(new Dimension(330, 200));
        printButton = GUIFactory.createButton(Resource.getLabel("enregistrement_pdf"), Image.getIcon("print_icon.png"), Resource.getLabel("enregistrement_pdf"));
        addCommentButton = GUIFactory.createButton(Resource.getLabel("ajouter_commentaire"));
        modifyCommentButton = GUIFactory.createButton(Resource.getLabel("modifier_commentaire"));
        // The button stays hidden until getBlocUnder selects a ModifiableTextBlock on the sheet.
        modifyCommentButton.setVisible(false);
        optionsPanel.add(addCommentButton);
        optionsPanel.add(modifyCommentButton);
        JPanel printPanel = new JPanel();
        printPanel.setBorder(BorderFactory.createTitledBorder(Resource.getLabel("enregistrement")));
        printPanel.setMaximumSize(new Dimension(330, 80));
        printPanel.setMinimumSize(new Dimension(330, 80));
        printPanel.add(printButton);
        // Null layout: the sheet and the scale and page labels are placed with setBounds, which
        // resizeAndRefresh recomputes.
        rightPanel = new JPanel(null);
        rightPanel.setBorder(BorderFactory.createLoweredBevelBorder());
        rightPanel.setBackground(Color.DARK_GRAY);
        rightPanel.setPreferredSize(new Dimension(700, 500));
        previousButton = GUIFactory.createButton(Image.getIcon("previous_page_icon.png"), Resource.getLabel("page_precedente"));
        nextButton = GUIFactory.createButton(Image.getIcon("next_page_icon.png"), Resource.getLabel("page_suivante"));
        previousButton.setBounds(640, 20, 35, 35);
        nextButton.setBounds(640, 450, 35, 35);
        JPanel navigationPanel = new JPanel(new FlowLayout(FlowLayout.CENTER, 40, 10));
        navigationPanel.setBorder(BorderFactory.createTitledBorder(Resource.getLabel("navigation")));
        navigationPanel.add(previousButton);
        navigationPanel.add(nextButton);
        navigationPanel.setMinimumSize(new Dimension(330, 120));
        navigationPanel.setMaximumSize(new Dimension(330, 120));

        JPanel leftPanel = new JPanel();
        leftPanel.setLayout(new BoxLayout(leftPanel, BoxLayout.PAGE_AXIS));
        leftPanel.add(navigationPanel);
        leftPanel.add(treePanel);
        leftPanel.add(optionsPanel);
        leftPanel.add(printPanel);

        leftPanel.setPreferredSize(new Dimension(325, 600));
        // Both page-number labels share this model, and the text is computed on each read. With 5
        // pages and currentPageIndex 1 it reads "2/5"; with no pages it reads "0/0".
        LabelModel pageNumberLabelModel = new ReadOnlyLabelModel() {

            @Override
            public String getText() {
                return "- " + Resource.getLabel("page") + " "
                        + (totalPageCount <= 0 ? "0" : "" + (currentPageIndex + 1)) + "/" + totalPageCount + " -";
            }
        };
        pageNumberLabel = GUIFactory.createLabel2("", Resource.getLabel("numero_de_page_actuelle"), pageNumberLabelModel);
        pageNumberLabel.setBounds(340, 6, 100, 12);
        rightPanel.add(pageNumberLabel);
        pageNumberLabel2 = GUIFactory.createLabel2("", Resource.getLabel("numero_de_page_actuelle"), pageNumberLabelModel);
        pageNumberLabel2.setHorizontalAlignment(SwingConstants.CENTER);
        pageNumberLabel2.setPreferredSize(new Dimension(280, 30));
        navigationPanel.add(pageNumberLabel2);

        // Shows "72%" until the first resizeAndRefresh replaces the scale.
        scaleLabel = GUIFactory.createLabel2("" + getScalePourcent(), Resource.getLabel("echelle_feuille"));
        scaleLabel.setBounds(20, 6, 100, 12);
        rightPanel.add(scaleLabel);
        // The sheet starts with landscape bounds at the initial scale. Its constructor reads
        // scale, which is already set by its field initializer.
        sheet = new Sheet();
        sheet.setOpaque(false);
        sheet.setPreferredSize(new Dimension(
                (int) (Page.TOTAL_WIDTH_LANDSCAPE * scale), (int) (Page.TOTAL_HEIGHT_LANDSCAPE * scale)));
        sheet.setMinimumSize(new Dimension(297, 210));
        sheet.setBounds(15, 40,
                (int) (Page.TOTAL_WIDTH_LANDSCAPE * scale), (int) (Page.TOTAL_HEIGHT_LANDSCAPE * scale));
        sheet.setBackground(Color.WHITE);

        rightPanel.add(sheet);
        JPanel mainPanel = new JPanel();
        mainPanel.setLayout(new BoxLayout(mainPanel, BoxLayout.LINE_AXIS));
        mainPanel.add(leftPanel);
        mainPanel.add(rightPanel);

        getContentPane().add(mainPanel);
        // The first build runs in the same order as the scope listener, now that sheet and all
        // labels exist.
        updateTree();
        updatePages();
        resizeAndRefresh();
        updatePrintWizard();

        // Moving to another page clears the selection, because the selected block belongs to the
        // old page. It also refits, because the new page may have a different orientation. The
        // index cannot pass the last page, since updatePrintWizard disables this button there.
        nextButton.addActionListener(new java.awt.event.ActionListener() {

            @Override
            public void actionPerformed(ActionEvent e) {
                currentPageIndex++;
                if (sheet.currentBlock != null) {
                    sheet.currentBlock.setSelected(false);
                }
                sheet.currentBlock = null;
                modifyCommentButton.setVisible(false);
                resizeAndRefresh();
                updatePrintWizard();
            }
        });
        // Mirror of the next-page handler; updatePrintWizard disables this button on the first
        // page, so the index never drops below 0.
        previousButton.addActionListener(new java.awt.event.ActionListener() {

            @Override
            public void actionPerformed(ActionEvent e) {
                currentPageIndex--;
                if (sheet.currentBlock != null) {
                    sheet.currentBlock.setSelected(false);
                }
                sheet.currentBlock = null;
                modifyCommentButton.setVisible(false);
                resizeAndRefresh();
                updatePrintWizard();
            }
        });
        printButton.addActionListener((ActionEvent e) -> printButtonAction());

        // The edit dialog runs inside sheet.addCommentaire. updatePrintWizard then repaints so
        // that a newly added block appears.
        addCommentButton.addActionListener(new java.awt.event.ActionListener() {

            @Override
            public void actionPerformed(ActionEvent e) {
                sheet.addCommentaire();
                updatePrintWizard();
            }
        });
        // The cast holds because this button is visible only while currentBlock is a
        // ModifiableTextBlock. A comment whose text is blank after editing is removed from the
        // current page, and the selection is then cleared.
        modifyCommentButton.addActionListener(new ActionListener() {

            @Override
            public void actionPerformed(ActionEvent e) {
                ModifiableTextBlock btm = (ModifiableTextBlock) sheet.currentBlock;
                new TextBlockModificationWizard(PrintWizard.this, btm);
                if (btm.getText().trim().isEmpty()) {
                    sheet.removeCommentaire(btm);
                }
                if (sheet.currentBlock != null) {
                    sheet.currentBlock.setSelected(false);
                }
                sheet.currentBlock = null;
                modifyCommentButton.setVisible(false);
                updatePrintWizard();
            }
        });
        // Each resize of the preview refits the page and resets any zoom or pan.
        rightPanel.addComponentListener(new ComponentAdapter() {

            @Override
            public void componentResized(ComponentEvent e) {
                resizeAndRefresh();
            }
        });
        // The dialog is packed, then sized to the screen minus 10 pixels in each direction with a
        // floor of 800 by 600. Because it is modal, setVisible(true) blocks until it closes.
        pack();
        setMinimumSize(new Dimension(800, 600));
        Dimension screenSize = Toolkit.getDefaultToolkit().getScreenSize();
        setSize(new Dimension(screenSize.width - 10, screenSize.height - 10));
        setLocationRelativeTo(getParent());
        setDefaultCloseOperation(JDialog.DISPOSE_ON_CLOSE);
        setVisible(true);
    }

    /**
     * Asks for a target PDF path and then renders every page of pages into one document on
     * EXECUTOR_SERVICE. Progress and cancellation go through a CancelDialog, which is shown until
     * the task ends or the user cancels.
     */
    public void printButtonAction() {

        String path = "";
        boolean ok = false;

        // The loop repeats only when the user declines to overwrite an existing file. Cancelling
        // the chooser returns null, which leaves path empty and ends the method.
        while (!ok) {
            File selectedFile = new FileChooser(
                    PrintWizard.this,
                    Resource.getLabel("menu_enregistrer_sous"),
                    FileChooser.FileChooserType.SAVE_DIALOG,
                    Config.getConfig().getLastDirectoryUsed() == null ? null : new File(
                            Config.getConfig().getLastDirectoryUsed()),
                    new TalrenFileFilter[]{
                        TalrenFileFilter.PDF_FILE_FILTER
                    }, TalrenFileFilter.PDF_FILE_FILTER).getSelectedFile();

            if (selectedFile != null) {
                path = selectedFile.getAbsolutePath();

                try {

                    String absolutePath = path;
                    // Remembers the chosen folder by cutting the path at its last backslash. A
                    // path without a backslash makes substring throw, and the empty catch lets the
                    // save carry on.
                    Config.getConfig().setLastDirectoryUsed(absolutePath.substring(0, absolutePath.lastIndexOf("\\")));

                } catch (Exception e) {
                }

                // The extension test ignores case: "report.PDF" is kept as is, while "report"
                // becomes "report.pdf". The existence check that follows uses this final path.
                if (!path.toLowerCase().endsWith(".pdf".toLowerCase())) {
                    path = path + ".pdf";
                }

                // The continue skips the ok = true below. A "yes" answer already set ok, so the
                // loop ends; a "no" answer reopens the chooser.
                if (new File(path).exists()) {
                    int overwrite = JOptionPane.showConfirmDialog(PrintWizard.this, Resource.getLabel("fichier_existe_deja_voulez_vous_ecraser"), Resource.getLabel("menu_enregistrer_sous"), JOptionPane.YES_NO_OPTION);
                    ok = (overwrite == JOptionPane.YES_OPTION);
                    continue;
                }

                ok = true;
            } else {
                ok = true;
                path = "";
            }
        }
        if (path.isEmpty()) {
            return;
        }

        // Deselects the current block and runs hit testing again at the sheet origin on the
        // current page before rendering starts.
        sheet.getBlocUnder(0, 0);

        final String path_ = path;

        // Created with the page count. Its isCancelled flag is polled by the task below and
        // checked again here once setVisible returns.
        CancelDialog cancelDialog = new CancelDialog(PrintWizard.this, pages.size());

        // The task checks isCancelled between its steps and returns early when it is set.
        // Independently, the caller interrupts the task through task.cancel(true).
        Future<?> task = EXECUTOR_SERVICE.submit(() -> {
            try {

                PDFDocument document = new PDFDocument();

                if (cancelDialog.isCancelled()) {
                    return;
                }

                for (int i = 0; i < pages.size(); i++) {

                    Page printPage = pages.get(i);
                    // Every page is an A4 media box. Pages whose orientation is 0 also get a
                    // 90-degree rotation attribute so that viewers display them sideways.
                    PDPage page = new PDPage(PDRectangle.A4);

                    // orientation 0 is landscape
                    if (printPage.getOrientation() == 0) {
                        page.setRotation(90);
                    }

                    document.addPage(page);
                    // The canvas gets the media box height as its width and the media box width as
                    // its height. Every page, portrait or not, is therefore drawn on a
                    // landscape-shaped A4 area.
                    PdfBoxGraphics2D g2d = new PdfBoxGraphics2D(document, page.getMediaBox().getHeight(), page.getMediaBox().getWidth());

                    if (cancelDialog.isCancelled()) {
                        return;
                    }

                    // A new font drawer is made for each page and given the two fonts held by the
                    // document under the family names that page drawing uses. It is closed once
                    // the page is written.
                    PdfBoxGraphics2DFontTextDrawer fontTextDrawer = new PdfBoxGraphics2DFontTextDrawer();

                    if (cancelDialog.isCancelled()) {
                        return;
                    }

                    fontTextDrawer.registerFont("Segoe UI", document.getSegoeUI());

                    fontTextDrawer.registerFont("Segoe UI Gras", document.getBoldSegoeUI());
                    g2d.setFontTextDrawer(fontTextDrawer);

                    // The fourth argument is false here and true in the on-screen preview, so
                    // pages can draw differently for export and for display.
                    printPage.drawContent(g2d, i, pages.size(), false);

                    if (cancelDialog.isCancelled()) {
                        return;
                    }

                    // dispose comes before getXFormObject because the library finishes the form
                    // object when the graphics is disposed.
                    g2d.dispose();

                    PDFormXObject xform = g2d.getXFormObject();

                    // Rotates by 90 degrees after shifting y by minus the media width W, so form
                    // point (x, y) lands at (W − y, x). The landscape canvas then fills the
                    // portrait media box: form corner (0, 0) goes to (W, 0) and the far corner
                    // goes to (0, height).
                    AffineTransform affineTransform = AffineTransform.getRotateInstance(Math.PI / 2);
                    affineTransform.concatenate(AffineTransform.getTranslateInstance(0, -page.getMediaBox().getWidth()));
                    Matrix matrix = new Matrix(affineTransform);

                    // The content stream must be closed before the next page is processed, as the
                    // steps below do.
                    PDPageContentStream contentStream = new PDPageContentStream(document, page);

                    if (cancelDialog.isCancelled()) {
                        return;
                    }

                    contentStream.transform(matrix);

                    if (cancelDialog.isCancelled()) {
                        return;
                    }

                    contentStream.drawForm(xform);

                    if (cancelDialog.isCancelled()) {
                        return;
                    }

                    contentStream.close();
                    fontTextDrawer.close();

                    if (cancelDialog.isCancelled()) {
                        return;
                    }

                    // i_ is an effectively final copy of i for the lambda. The progress text is
                    // set on the event thread, for example "page 3/10" after the third page.
                    int i_ = i;
                    SwingUtilities.invokeLater(() -> {
                        cancelDialog.setMessage(Resource.getLabel("enregistrement_pdf") + " - " + Resource.getLabel("page") + " " + (i_ + 1) + "/" + pages.size());
                    });
                }

                // Any existing file is deleted before saving; the user has already confirmed the
                // overwrite in the chooser loop.
                File file = new File(path_);
                file.delete();
                document.save(file);

                if (cancelDialog.isCancelled()) {
                    return;
                }

                // After a successful save, the document is closed, the cancel dialog is disposed,
                // and completion is reported on the event thread.
                document.close();
                cancelDialog.dispose();

                SwingUtilities.invokeLater(() -> {
                    JOptionPane.showMessageDialog(PrintWizard.this, Resource.getLabel("enregistrement_termine") + ".");
                });

            } catch (Exception ex) {
                // Errors are logged only when the export was not cancelled, so exceptions raised
                // by a cancellation interrupt are not reported.
                if (!cancelDialog.isCancelled()) {
                    SwingUtilities.invokeLater(() -> {
                        Common.getLogger().error(ex, MainFrame.getMainFrame());
                    });
                }
            }
        });

        cancelDialog.setVisible(true);

        // When the user cancelled, the running task is interrupted in addition to the flag it
        // polls.
        if (cancelDialog.isCancelled()) {
            task.cancel(true);
        }
    }

    /**
     * Rebuilds the item list for the selected scope, in this order: data label, the first project
     * data item, all project graphics in one panel, then stage data, situation data and situation
     * graphics as filtered groups. The staging map, the results label and the results grouped by
     * type follow. Each group panel checks or unchecks all of its items together.
     */
    private void updateTree() {

        Stage currentStage = ProjectUtils.getProject().getCurrentStage();
        Situation currentSituation = currentStage == null ? null : currentStage.getCurrentSituation();

        List2<JComponent> components = new SmartList<JComponent>();
        components.add(dataLabel);

        // Only the first matching item gets a panel; the loop breaks on the first match.
        PrintItem<?> printItem = null;
        for (PrintItem<?> item : dataPrintItems) {
            if (item instanceof DataPrintItem && item.getPrintable() instanceof Project) {
                printItem = item;
                break;
            }
        }
        if (printItem != null) {
            components.add(new ItemPanel(printItem));
        }
        List2<PrintItem<?>> printItems = new SmartList<PrintItem<?>>();
        for (PrintItem<?> item : dataPrintItems) {
            if (item instanceof GraphicsPrintItem && item.getPrintable() instanceof Project) {
                printItems.add(item);
            }
        }
        if (!printItems.isEmpty()) {
            components.add(new ItemPanel(printItems.toArray(new PrintItem<?>[printItems.size()])));
        }
        printItems.clear();

        // Because && binds tighter than ||, each scope is paired with its own test. All stages
        // keeps every stage item. Current stage keeps the item for the current stage. Current
        // situation keeps the stage that owns the current situation.
        for (PrintItem<?> item : dataPrintItems) {
            if (item instanceof DataPrintItem && item.getPrintable() instanceof Stage
                    && (printConfigurationComboBox.getSelectedItem2() == PrintConfiguration.ALL_STAGES
                    || printConfigurationComboBox.getSelectedItem2() == PrintConfiguration.CURRENT_STAGE_ONLY
                    && item.getPrintable() == currentStage
                    || printConfigurationComboBox.getSelectedItem2() == PrintConfiguration.CURRENT_SITUATION_ONLY
                    && isSituationOfStage(currentSituation, (Stage) item.getPrintable()))) {
                printItems.add(item);
            }
        }
        if (!printItems.isEmpty()) {
            components.add(new ItemPanel(printItems.toArray(new PrintItem<?>[printItems.size()]),
                    printConfigurationComboBox.getSelectedItem2() == PrintConfiguration.ALL_STAGES
                    ? Resource.getLabel("donnee_de_toutes_phases") : Resource.getLabel("donnee_de_la_phase_correspondante")));
        }
        printItems.clear();

        // Situation items are matched to the current stage through their getExaminable owner, and
        // to the current situation by identity.
        for (PrintItem<?> item : dataPrintItems) {
            if (item instanceof DataPrintItem && item.getPrintable() instanceof Situation
                    && (printConfigurationComboBox.getSelectedItem2() == PrintConfiguration.ALL_STAGES
                    || printConfigurationComboBox.getSelectedItem2() == PrintConfiguration.CURRENT_STAGE_ONLY
                    && ((Situation) item.getPrintable()).getExaminable() == currentStage
                    || printConfigurationComboBox.getSelectedItem2() == PrintConfiguration.CURRENT_SITUATION_ONLY
                    && item.getPrintable() == currentSituation)) {
                printItems.add(item);
            }
        }
        if (!printItems.isEmpty()) {
            components.add(new ItemPanel(printItems.toArray(new PrintItem<?>[printItems.size()]),
                    printConfigurationComboBox.getSelectedItem2() == PrintConfiguration.CURRENT_SITUATION_ONLY
                    ? Resource.getLabel("donnees_situation") : Resource.getLabel("donnee_de_toutes_situations")));
        }
        printItems.clear();

        for (PrintItem<?> item : dataPrintItems) {
            if (item instanceof GraphicsPrintItem && item.getPrintable() instanceof Situation
                    && (printConfigurationComboBox.getSelectedItem2() == PrintConfiguration.ALL_STAGES
                    || printConfigurationComboBox.getSelectedItem2() == PrintConfiguration.CURRENT_STAGE_ONLY
                    && ((Situation) item.getPrintable()).getExaminable() == currentStage
                    || printConfigurationComboBox.getSelectedItem2() == PrintConfiguration.CURRENT_SITUATION_ONLY
                    && item.getPrintable() == currentSituation)) {
                printItems.add(item);
            }
        }
        if (!printItems.isEmpty()) {
            components.add(new ItemPanel(printItems.toArray(new PrintItem<?>[printItems.size()]),
                    printConfigurationComboBox.getSelectedItem2() == PrintConfiguration.CURRENT_SITUATION_ONLY
                    ? Resource.getLabel("graphique_situation") : Resource.getLabel("graphiques_de_toutes_situations")));
        }

        printItem = null;
        for (PrintItem<?> item : dataPrintItems) {
            if (item instanceof StagingMapPrintItem && item.getPrintable() instanceof Project) {
                printItem = item;
                break;
            }
        }

        if (printItem != null) {
            components.add(new ItemPanel(printItem));
        }
        components.add(resultsLabel);

        // With no results at all, a fixed label replaces the three results groups.
        if (resultsPrintItems == null || resultsPrintItems.length == 0) {
            components.add(noResultsLabel);
        } else {
            printItems.clear();
            for (PrintItem<?> item : resultsPrintItems) {
                if (item instanceof FailureSurfaceResultsPrintItem && item.getPrintable() instanceof Situation
                        && (printConfigurationComboBox.getSelectedItem2() == PrintConfiguration.ALL_STAGES
                        || printConfigurationComboBox.getSelectedItem2() == PrintConfiguration.CURRENT_STAGE_ONLY
                        && ((Situation) item.getPrintable()).getExaminable() == currentStage
                        || printConfigurationComboBox.getSelectedItem2() == PrintConfiguration.CURRENT_SITUATION_ONLY
                        && item.getPrintable() == currentSituation)) {
                    printItems.add(item);
                }
            }
            if (!printItems.isEmpty()) {
                components.add(new ItemPanel(printItems.toArray(new PrintItem<?>[printItems.size()])));
            }
            printItems.clear();
            for (PrintItem<?> item : resultsPrintItems) {
                if (item instanceof ReinforcementResultsPrintItem && item.getPrintable() instanceof Situation
                        && (printConfigurationComboBox.getSelectedItem2() == PrintConfiguration.ALL_STAGES
                        || printConfigurationComboBox.getSelectedItem2() == PrintConfiguration.CURRENT_STAGE_ONLY
                        && ((Situation) item.getPrintable()).getExaminable() == currentStage
                        || printConfigurationComboBox.getSelectedItem2() == PrintConfiguration.CURRENT_SITUATION_ONLY
                        && item.getPrintable() == currentSituation)) {
                    printItems.add(item);
                }
            }
            if (!printItems.isEmpty()) {
                components.add(new ItemPanel(printItems.toArray(new PrintItem<?>[printItems.size()])));
            }
            printItems.clear();
            for (PrintItem<?> item : resultsPrintItems) {
                if (item instanceof SliceResultsPrintItem && item.getPrintable() instanceof Situation
                        && (printConfigurationComboBox.getSelectedItem2() == PrintConfiguration.ALL_STAGES
                        || printConfigurationComboBox.getSelectedItem2() == PrintConfiguration.CURRENT_STAGE_ONLY
                        && ((Situation) item.getPrintable()).getExaminable() == currentStage
                        || printConfigurationComboBox.getSelectedItem2() == PrintConfiguration.CURRENT_SITUATION_ONLY
                        && item.getPrintable() == currentSituation)) {
                    printItems.add(item);
                }
            }
            if (!printItems.isEmpty()) {
                components.add(new ItemPanel(printItems.toArray(new PrintItem<?>[printItems.size()])));
            }
        }
        // The rows are replaced in one pass. The GridLayout row count equals the number of
        // components, so every row gets the same height.
        itemListPanel.removeAll();
        for (JComponent component : components) {
            itemListPanel.add(component);
        }
        itemListPanel.setLayout(new GridLayout(components.size(), 1));
        itemListPanel.revalidate();
        itemListPanelScrollPane.revalidate();
    }

    /**
     * Membership uses identity, not equals. A null situation matches only if the stage's list
     * itself holds null.
     */
    private static boolean isSituationOfStage(Situation situation, Stage stage) {
        for (Situation s : stage.getSituations()) {
            if (s == situation) {
                return true;
            }
        }
        return false;
    }

    /**
     * DecimalFormat "###.##" keeps up to two decimals and drops trailing zeros: 0.72 gives "72%"
     * and 0.65432 gives "65.43%".
     */
    private String getScalePourcent() {
        return new DecimalFormat("###.##").format(scale * 100) + "%";
    }

    /**
     * Fits the current page inside rightPanel and resets zoom and pan. Example: a 700 by 500 panel
     * with a landscape page gives scaleX = 680 / landscape width and scaleY = 450 / landscape
     * height, and the smaller of the two wins. Marked synchronized like the other refresh steps.
     */
    public synchronized void resizeAndRefresh() {
        // orientation 0 is landscape
        int orientation = 0;
        // With no pages, a landscape sheet is fitted.
        if (totalPageCount > 0) {
            orientation = pages.get(currentPageIndex).getOrientation();
        }
        double scaleX = (rightPanel.getWidth() - COEFFICIENT_X) / (orientation == 0 ? Page.TOTAL_WIDTH_LANDSCAPE : Page.TOTAL_WIDTH_PORTRAIT);
        double scaleY = (rightPanel.getHeight() - COEFFICIENT_Y - 30) / (orientation == 0 ? Page.TOTAL_HEIGHT_LANDSCAPE : Page.TOTAL_HEIGHT_PORTRAIT);

        scaleLimit = Math.min(scaleX, scaleY);

        scale = scaleLimit;

        scaleLabel.setText(getScalePourcent());

        sheet.setPreferredSize(new Dimension(
                (int) ((orientation == 0 ? Page.TOTAL_WIDTH_LANDSCAPE : Page.TOTAL_WIDTH_PORTRAIT) * scale),
                (int) ((orientation == 0 ? Page.TOTAL_HEIGHT_LANDSCAPE : Page.TOTAL_HEIGHT_PORTRAIT) * scale)));

        sheet.setBounds(10, 40,
                (int) ((orientation == 0 ? Page.TOTAL_WIDTH_LANDSCAPE : Page.TOTAL_WIDTH_PORTRAIT) * scale),
                (int) ((orientation == 0 ? Page.TOTAL_HEIGHT_LANDSCAPE : Page.TOTAL_HEIGHT_PORTRAIT) * scale));

        // This call resets the sheet transform to a pure scale, which discards any pan or wheel
        // zoom.
        sheet.setScale(scale);
        // Keeps the page label near the horizontal centre of the preview as the panel width
        // changes.
        pageNumberLabel.setBounds(rightPanel.getWidth() / 2 - 10, 6, 100, 12);
    }

    /**
     * Clears the block selection because it refers to the old page list. Rebuilds pages from the
     * checked panels and returns to the first page. Items that have no panel under the current
     * scope are skipped.
     */
    public synchronized void updatePages() {

        if (sheet.currentBlock != null) {
            sheet.currentBlock.setSelected(false);
        }
        sheet.currentBlock = null;
        modifyCommentButton.setVisible(false);

        pages.clear();
        for (PrintItem<?> dataPrintItem : dataPrintItems) {
            ItemPanel itemPanelForPrintItem = getItemPanelForPrintItem(dataPrintItem);
            if (itemPanelForPrintItem != null && itemPanelForPrintItem.isChecked()) {
                for (Page page : dataPrintItem.getPages()) {
                    pages.add(page);
                }
            }
        }
        if (resultsPrintItems != null) {
            for (PrintItem<?> resultsPrintItem : resultsPrintItems) {
                ItemPanel itemPanelForPrintItem = getItemPanelForPrintItem(resultsPrintItem);
                if (itemPanelForPrintItem != null && itemPanelForPrintItem.isChecked()) {
                    for (Page page : resultsPrintItem.getPages()) {
                        pages.add(page);
                    }
                }
            }
        }
        totalPageCount = pages.size();
        currentPageIndex = 0;
    }

    /**
     * Linear search by identity over the rows of itemListPanel. It returns null when the item was
     * filtered out by updateTree or when the row is a plain label.
     */
    private ItemPanel getItemPanelForPrintItem(PrintItem<?> printItem) {
        for (int i = 0; i < itemListPanel.getComponentCount(); i++) {
            if (itemListPanel.getComponent(i) instanceof ItemPanel) {
                ItemPanel itemPanel = (ItemPanel) itemListPanel.getComponent(i);
                for (PrintItem<?> item : itemPanel.getPrintItems()) {
                    if (item == printItem) {
                        return itemPanel;
                    }
                }
            }
        }
        return null;
    }

    /**
     * Example: with 3 pages on index 2, next is disabled and previous is enabled; a single page
     * disables both. Saving needs at least one page, and commenting needs the current page to be a
     * ModifiablePage.
     */
    public synchronized void updatePrintWizard() {
        boolean prev0k = true;
        boolean suiv0k = true;
        if (currentPageIndex == totalPageCount - 1 || totalPageCount <= 0) {
            suiv0k = false;
        }
        if (currentPageIndex < 1 || totalPageCount <= 0) {
            prev0k = false;
        }
        printButton.setEnabled(totalPageCount > 0);

        addCommentButton.setEnabled(!pages.isEmpty() && pages.get(currentPageIndex) instanceof ModifiablePage);
        previousButton.setEnabled(prev0k);
        nextButton.setEnabled(suiv0k);

        repaint();
    }

    /**
     * Returns the first visible wizard among the open windows, otherwise the main frame, so
     * callers always get a window to use as a parent.
     */
    public static Window getPrintWizard() {
        for (Window window : Window.getWindows()) {
            if (window instanceof PrintWizard && window.isVisible()) {
                return (PrintWizard) window;
            }
        }
        return MainFrame.getMainFrame();
    }

    /**
     * One row of the item list: a checkbox plus a configure button covering one or several print
     * items. Checking or unchecking the box rebuilds the pages and refreshes the preview.
     */
    private class ItemPanel extends JPanel {

        private final PrintItem<?>[] printItems;
        private final JCheckBox checkBox;
        private final JButton configureButton;

        private ItemPanel(final PrintItem<?> printItem) {
            this(new PrintItem<?>[]{printItem});
        }

        private ItemPanel(final PrintItem<?> printItem, String name) {
            this(new PrintItem<?>[]{printItem}, name);
        }

        private ItemPanel(final PrintItem<?>[] printItems) {
            // The array must not be empty, because the label is taken from its first item.
            this(printItems, printItems[0].getName());
        }

        private ItemPanel(final PrintItem<?>[] printItems, String name) {
            super(new BorderLayout());
            this.printItems = printItems;
            checkBox = new JCheckBox(name);
            // The listener refers to configureButton, which is assigned later in this constructor;
            // no event fires before that assignment.
            checkBox.addItemListener(new java.awt.event.ItemListener() {

                @Override
                public void itemStateChanged(ItemEvent e) {
                    configureButton.setEnabled(checkBox.isSelected());
                    updatePages();
                    resizeAndRefresh();
                    updatePrintWizard();
                }
            });
            add(checkBox, BorderLayout.CENTER);

            configureButton = new JButton(Resource.getLabel("configurer"));
            JPanel panel = new JPanel();
            panel.add(configureButton);
            add(panel, BorderLayout.EAST);

            // The configure button is visible only for groups whose first item is a
            // GraphicsPrintItem, and enabled only while the box is checked.
            if (printItems.length > 0) {
                configureButton.setVisible(printItems[0] instanceof GraphicsPrintItem);
            }

            configureButton.setEnabled(checkBox.isSelected());
            // Dialog failures are logged against the wizard. Either way, the pages are rebuilt and
            // the preview refreshed afterwards.
            configureButton.addActionListener(new ActionListener() {

                @Override
                public void actionPerformed(ActionEvent e) {
                    try {
                        new GraphicsConfigurationDialog(printItems);
                    } catch (Exception ex) {
                        Common.getLogger().error(ex, PrintWizard.this);
                    }

                    updatePages();
                    resizeAndRefresh();
                    updatePrintWizard();
                }
            });
        }

        private PrintItem<?>[] getPrintItems() {
            return printItems;
        }

        private boolean isChecked() {
            return checkBox.isSelected();
        }
    }

    /**
     * Preview surface for the current page. affineTransform maps page units to pixels through
     * scale plus pan. A left or right press selects a block and dragging moves it. A middle-button
     * drag pans the page and the wheel zooms around the cursor. Arrow keys move the selected block
     * by one page unit.
     */
    private class Sheet extends JPanel {

        /**
         * Block selected on the current page, or null. It is cleared on page changes and by
         * updatePages.
         */
        private Block currentBlock;
        /**
         * Last mouse position in pixels; drag handlers turn the difference from it into page units
         * and then update it.
         */
        private int xClic;
        private int yClic;

        private AffineTransform affineTransform;

        /**
         * When false, dessineFeuille draws without the zoom and pan transform.
         */
        private boolean useTransform;

        private Sheet() {

            affineTransform = new AffineTransform();
            affineTransform.scale(scale, scale);
            useTransform = true;

            addMouseListener(new MouseAdapter() {

                @Override
                public void mousePressed(MouseEvent e) {
                    requestFocusInWindow();
                    xClic = e.getX();
                    yClic = e.getY();
                    if (!SwingUtilities.isMiddleMouseButton(e)) {
                        // Only the pan translation is removed here; getBlocUnder then divides by
                        // scale. Example: at scale 0.5 with translation (10, 0), a click at (110,
                        // 40) tests page point (200, 80).
                        getBlocUnder(e.getX() - (int) affineTransform.getTranslateX(), e.getY() - (int) affineTransform.getTranslateY());
                    }
                }

            });
            addMouseMotionListener(new MouseMotionAdapter() {

                @Override
                public void mouseDragged(MouseEvent e) {
                    if (!SwingUtilities.isMiddleMouseButton(e)) {
                        if (currentBlock != null) {
                            // Pixel deltas become page units by dividing by scale: a 10-pixel drag
                            // at scale 0.5 moves the block 20 units. Each step is truncated to an
                            // int, so a 1-pixel step at 0.72 moves 1 unit.
                            currentBlock.setX(currentBlock.getX() + ((int) ((e.getX() - xClic) / scale)));
                            currentBlock.setY(currentBlock.getY() + ((int) ((e.getY() - yClic) / scale)));
                            xClic = e.getX();
                            yClic = e.getY();
                        }
                    } else {
                        // Panning translates in page units, so the pixel delta is divided by scale
                        // to move the page by exactly the mouse distance.
                        affineTransform.translate((e.getX() - xClic) / scale, (e.getY() - yClic) / scale);
                        xClic = e.getX();
                        yClic = e.getY();
                    }
                    repaint();
                }
            });
            addMouseWheelListener(new MouseWheelListener() {

                @Override
                public void mouseWheelMoved(MouseWheelEvent e) {

                    // Each wheel notch multiplies or divides the scale by 1.1, so rotation −1
                    // zooms in by 10 percent. The result is then clamped up to scaleLimit.
                    scale = scale * Math.pow(1.1, -(double) e.getWheelRotation());
                    if (scale < scaleLimit) {
                        scale = scaleLimit;
                    }
                    Point2D reference = new Point2D.Double(e.getX(), e.getY());
                    Point2D p2 = null;

                    try {
                        // Keeps the page point under the cursor fixed by rebuilding the transform
                        // as translate(cursor) · scale · translate(−p). Example: the cursor at
                        // (100, 100) over page point (100, 100) still maps there after any scale,
                        // since 100 + s × (100 − 100) = 100.
                        p2 = affineTransform.inverseTransform(reference, null);
                    } catch (NoninvertibleTransformException ex) {
                        Common.getLogger().error(ex, PrintWizard.this);
                    }

                    affineTransform.setToIdentity();
                    affineTransform.translate(reference.getX(), reference.getY());
                    affineTransform.scale(scale, scale);
                    affineTransform.translate(-p2.getX(), -p2.getY());
                    scaleLabel.setText(getScalePourcent());

                    repaint();

                }
            });

            addKeyListener(new KeyAdapter() {

                @Override
                public void keyPressed(KeyEvent e) {

                    // Key presses count only after a press on the sheet has given it focus and
                    // selected a block.
                    if (currentBlock == null) {
                        return;
                    }
                    switch (e.getKeyCode()) {
                        case KeyEvent.VK_LEFT:
                            currentBlock.setX(currentBlock.getX() - 1);
                            break;
                        case KeyEvent.VK_RIGHT:
                            currentBlock.setX(currentBlock.getX() + 1);
                            break;
                        case KeyEvent.VK_UP:
                            currentBlock.setY(currentBlock.getY() - 1);
                            break;
                        case KeyEvent.VK_DOWN:
                            currentBlock.setY(currentBlock.getY() + 1);
                            break;
                    }
                    repaint();

                }
            });
        }

        /**
         * x and y are pixel offsets with the pan already removed; dividing by scale gives page
         * coordinates. The previous block is deselected before the new hit test, and the
         * comment-edit button follows the new selection.
         */
        public void getBlocUnder(int x, int y) {

            if (currentBlock != null) {
                currentBlock.setSelected(false);
            }

            if (pages.isEmpty()) {
                return;
            }

            currentBlock = pages.get(currentPageIndex).getBlockUnder((int) (x / scale), (int) (y / scale));
            if (currentBlock != null) {
                currentBlock.setSelected(true);
                modifyCommentButton.setVisible(currentBlock instanceof ModifiableTextBlock);
            } else {
                modifyCommentButton.setVisible(false);
            }
            repaint();
        }

        @Override
        public void paintComponent(Graphics g) {
            try {
                // Any error while painting a page is logged instead of escaping, so later repaints
                // still run.
                super.paintComponent(g);
                Graphics2D g2d = (Graphics2D) g;
                dessineFeuille(g2d);
            } catch (Throwable t) {
                Common.getLogger().error(t, PrintWizard.this);
            }
        }

        /**
         * Creates an empty text block and opens the edit dialog on it. The block is added to the
         * page only if its text is not blank afterwards.
         */
        void addCommentaire() {
            if (pages.get(currentPageIndex) instanceof ModifiablePage) {
                ModifiableTextBlock btm = new ModifiableTextBlock("");
                new TextBlockModificationWizard(PrintWizard.this, btm);
                if (!btm.getText().trim().isEmpty()) {
                    ((ModifiablePage) pages.get(currentPageIndex)).addBloc(btm);
                }
            }
        }

        /**
         * The current page must be a ModifiablePage, as the cast requires.
         */
        void removeCommentaire(ModifiableTextBlock btf) {
            ((ModifiablePage) pages.get(currentPageIndex)).removeBloc(btf);
        }

        public void setUseTransform(boolean useTransform) {
            this.useTransform = useTransform;
        }

        private void dessineFeuille(Graphics2D g2d) {
            // The transform is applied before the empty-page check, so an empty sheet is still
            // transformed.
            if (useTransform) {
                g2d.transform(affineTransform);
            }
            if (totalPageCount == 0) {
                return;
            }

            g2d.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);
            g2d.setRenderingHint(RenderingHints.KEY_STROKE_CONTROL, RenderingHints.VALUE_STROKE_PURE);

            g2d.setRenderingHint(RenderingHints.KEY_RENDERING, RenderingHints.VALUE_RENDER_QUALITY);
            g2d.setRenderingHint(RenderingHints.KEY_INTERPOLATION, RenderingHints.VALUE_INTERPOLATION_BICUBIC);
            g2d.setRenderingHint(RenderingHints.KEY_DITHERING, RenderingHints.VALUE_DITHER_ENABLE);
            g2d.setRenderingHint(RenderingHints.KEY_TEXT_ANTIALIASING, RenderingHints.VALUE_TEXT_ANTIALIAS_LCD_HRGB);
            // Draws with the preview flag set to true and the current page number and total, as in
            // the export loop.
            pages.get(currentPageIndex).drawContent(g2d, currentPageIndex, totalPageCount, true);
        }

        /**
         * The parameter shadows the field. Resetting to identity before scaling drops any earlier
         * pan.
         */
        public void setScale(double scale) {
            affineTransform.setToIdentity();
            affineTransform.scale(scale, scale);
        }
    }

    /**
     * Scope choices for the print list; toString supplies the label the combo box shows.
     */
    private enum PrintConfiguration {

        CURRENT_SITUATION_ONLY {
            @Override
            public String toString() {
                return Resource.getLabel("situation_courante");
            }
        },
        CURRENT_STAGE_ONLY {
            @Override
            public String toString() {
                return Resource.getLabel("phase_courante");
            }
        },
        ALL_STAGES {
            @Override
            public String toString() {
                return Resource.getLabel("toutes_les_phases_situations");
            }
        }
    }
};
