/*
 * Builds a modal dialog for editing the graphics print shots kept by the main frame's print shot
 * manager, one tab per print item whose printable is a Project or a Situation. The constructor
 * first drops invalid shots, then gives each tab a list of the shots for its printable and a
 * configuration panel for the selected shot. Edits in that panel only mark changes as pending;
 * validation writes the bounds into the shot and rebuilds its preview while the project's current
 * stage and situation are switched and then restored. Both the OK button and the window close
 * button run okAction, which settles pending edits, rebuilds each item's graphics pages from the
 * remaining shots, refreshes the print wizard and disposes the dialog.
 */
package evrilio.talren.gui.print.printshot;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.GridLayout;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.text.SimpleDateFormat;

import javax.swing.BorderFactory;
import javax.swing.DefaultListCellRenderer;
import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.SwingConstants;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;

import org.jdesktop.swingx.border.DropShadowBorder;

import evrilio.common.GUIFactory;
import evrilio.common.GraphicalBounds;
import evrilio.common.LoggedDialog;
import evrilio.common.MeshLayout;
import evrilio.common.Resource;
import evrilio.common.Sequence;
import evrilio.common.Tools;
import evrilio.talren.business.KutchScale;
import evrilio.talren.business.Project;
import evrilio.talren.business.ProjectUtils;
import evrilio.talren.business.ScaleChoiceType;
import evrilio.talren.business.Situation;
import evrilio.talren.business.Stage;
import evrilio.talren.gui.MainFrame;
import evrilio.talren.gui.ScaleParameterDialog;
import evrilio.talren.gui.image.Image;
import evrilio.talren.gui.print.PrintWizard;
import evrilio.talren.gui.print.page.GraphicsPage;
import evrilio.talren.gui.print.printitem.PrintItem;
import evrilio.talren.gui.task.CompressStandardResultTask;
import evrilio.talren.gui.task.PreparePrintTask;

/**
 * Dialog to configure the graphics print shots.
 * It presents a tabbedPane, with one tab for each PrintItem. Each tab is populated with a list of
 * graphics print shots for that item, and a panel to configure the selected graphics print shot.
 */
public class GraphicsConfigurationDialog extends LoggedDialog {

    /*
        Fields.
     */

    private final PrintItem<?>[] printItems;
    /**
     * Holds one PrintItemTab per tab; okAction walks its child components to reach each tab's
     * current configuration panel.
     */
    private final GUIFactory.PJTabbedPane tabbedPane;


    /*
        Constructor.
     */

    public GraphicsConfigurationDialog(PrintItem<?>[] printItems) {
        // The owner is the print wizard window only when it really is a PrintWizard, otherwise
        // null; the third argument makes the dialog modal.
        super(
            getSpecificallyPrintWizard(),
            Resource.getLabel("configuration_impression_graphiques"), true
        );

        // Kept so okAction can reset the pages of every item it was given, including items whose
        // printable got no tab.
        this.printItems = printItems;

        // 1. We first delete all invalid print shots.
        for (PrintShot printShot : MainFrame.getMainFrame().getPrintShotManager().getPrintShots()) {
            // Shots whose isValid returns false are removed from the manager before any list is
            // built, so no tab ever shows them.
            if (!printShot.isValid()) {
                MainFrame.getMainFrame().getPrintShotManager().remove(printShot);
            }
        }

        // 2. We create the main panel.
        JPanel mainPanel = new JPanel(new BorderLayout());
        setContentPane(mainPanel);

        // 3. We add a tab per print items.
        tabbedPane = new GUIFactory.PJTabbedPane();
        // A printable that is neither a Project nor a Situation gets no tab.
        for (PrintItem<?> printItem : printItems) {
            if (printItem.getPrintable() instanceof Project) {
                tabbedPane.addTab(
                    Resource.getLabel("projet"),
                    Image.getIcon("project_icon.png"),
                    new PrintItemTab(printItem)
                );
            } else if (printItem.getPrintable() instanceof Situation) {
                // The tab title comes from a label template in which %s1 is replaced by the
                // examinable's name and %s2 by the situation's name.
                tabbedPane.addTab(Resource.getLabel(
                        "nom_phase_et_nom_situation",
                        "%s1", ((Situation) printItem.getPrintable()).getExaminable().getName(),
                        "%s2", ((Situation) printItem.getPrintable()).getName()
                    ),
                    Image.getIcon("situation_icon.png"),
                    new PrintItemTab(printItem)
                );
            }
        }
        // The tabbed pane fills the centre and the OK button sits in the south band.
        mainPanel.add(tabbedPane, BorderLayout.CENTER);

        // 4. We add a button panel.
        JPanel buttonPanel = new JPanel();
        JButton okButton = new JButton(Resource.getLabel("ok"));
        // OK does not close the dialog directly; okAction settles pending edits first and then
        // disposes it.
        okButton.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                okAction();
            }
        });
        buttonPanel.add(okButton);
        mainPanel.add(buttonPanel, BorderLayout.SOUTH);

        // 5. We set a proper dialog size.
        setSize(new Dimension(1100, 700));
        // Centred over the print wizard window; setResizable(false) below keeps the 1100 by 700
        // size fixed.
        setLocationRelativeTo(PrintWizard.getPrintWizard());
        setResizable(false);

        // 6. We define DO_NOTHING_ON_CLOSE behaviour to override to perform ok action.
        setDefaultCloseOperation(JDialog.DO_NOTHING_ON_CLOSE);
        // Since the default close operation does nothing, this listener is the only close path, so
        // the title bar close button commits exactly as OK does. Because the dialog is modal, the
        // setVisible(true) call that follows blocks until okAction disposes it.
        addWindowListener(new WindowAdapter() {
            @Override
            public void windowClosing(WindowEvent e) {
                okAction();
            }
        });

        // 7. We display this dialog.
        setVisible(true);

    }

    /**
     * Static because it is evaluated inside the super(...) argument, before the instance exists;
     * it narrows the wizard window to PrintWizard or returns null.
     */
    private static PrintWizard getSpecificallyPrintWizard() {
        Window window = PrintWizard.getPrintWizard();
        if (window instanceof PrintWizard) {
            return (PrintWizard) window;
        } else {
            return null;
        }
    }



    /*
        Action.
     */

    private void okAction() {

        // 1. We ask the last configuration panel of each tab to validate or cancel its pending changes.
        for (Component c : tabbedPane.getComponents()) {
            // Only PrintItemTab children are handled; other components of the tabbed pane are
            // skipped.
            if (c instanceof PrintItemTab) {
                PrintItemTab tab = (PrintItemTab) c;
                if (tab.lastConfigurationPanel != null) {
                    // ensureValidationIsMade returns at once when nothing is pending, and
                    // otherwise shows a yes/no prompt, so the user may see one prompt per tab with
                    // unsaved edits.
                    tab.lastConfigurationPanel.ensureValidationIsMade();
                }
            }
        }

        // 2. For each print item, we set its graphics pages according to the graphics print shots still existing for
        // this print item.
        for (PrintItem<?> printItem : printItems) {
            // Shots are queried again here, so any deletions or duplications made in the tabs
            // count; each shot yields one page, in list order, so three remaining shots give three
            // GraphicsPage objects.
            GraphicsPrintShot[] printShots = PreparePrintTask.getGraphicsPrintShotsForPrintable(printItem.getPrintable());
            GraphicsPage[] pages = new GraphicsPage[printShots.length];
            for (int i = 0; i < pages.length; i++) {
                pages[i] = new GraphicsPage(printShots[i]);
            }
            // The item's pages are replaced by the new array.
            printItem.setPagesSpecial(pages);
        }

        // 3. We refresh the PrintWizard, if it exists.
        Window window = PrintWizard.getPrintWizard();
        // The wizard is refreshed only when the window is a PrintWizard; updatePages,
        // resizeAndRefresh and updatePrintWizard run in that order.
        if (window instanceof PrintWizard) {
            ((PrintWizard) window).updatePages();
            ((PrintWizard) window).resizeAndRefresh();
            ((PrintWizard) window).updatePrintWizard();
        }

        // 4. We close this dialog.
        dispose();

    }



    /*****************************************************************************************************************
        Class PrintItemTab.
     *****************************************************************************************************************/

    /**
     * Each print item is represented by a tab in the tabbed pane. Such a tab is represented by a JPanel.
     */
    private class PrintItemTab extends JPanel {

        /*
            Fields.
         */

        private final PrintItem<?> printItem;
        /**
         * Raw JList whose entries are GraphicsPrintShot objects; the selection listener, the
         * renderer and the panel buttons all cast them back.
         */
        private final JList printShotList;
        /**
         * Kept as a field so the delete, duplicate and validate handlers can revalidate it after
         * the list data changes.
         */
        private final JScrollPane printShotListScrollPane;
        /**
         * The panel currently shown in the centre, replaced on every settled selection change;
         * okAction and the selection listener call ensureValidationIsMade on it before it is
         * replaced or the dialog closes.
         */
        private PrintShotConfigurationPanel lastConfigurationPanel;


        /*
            Constructor.
         */

        private PrintItemTab(final PrintItem<?> printItem) {

            // 1. We create this tab.
            super(new BorderLayout());
            // The print item whose printable decides which shots are listed and which stage or
            // situation context validation and duplication switch to.
            this.printItem = printItem;

            // 2. We create the list of graphics print shots that can be associated to a given print item.
            printShotList = new JList(PreparePrintTask.getGraphicsPrintShotsForPrintable(printItem.getPrintable()));
            // The extra right padding of 15 keeps cell text clear of the scroll bar.
            printShotList.setBorder(BorderFactory.createEmptyBorder(5, 5, 5, 15));
            printShotList.setCellRenderer(new PrintShotRenderer());
            // On each settled change, the old panel's pending edits are validated or discarded,
            // the old panel is removed, and a new one is built for the selected shot. When the
            // selection is cleared, getSelectedValue returns null and a placeholder panel is built
            // instead.
            printShotList.getSelectionModel().addListSelectionListener(new ListSelectionListener() {
                public synchronized void valueChanged(ListSelectionEvent e) {
                    // Intermediate events during a mouse drag are ignored, so only one panel is
                    // built per selection change.
                    if (e.getValueIsAdjusting()) {return;}
                    if (lastConfigurationPanel != null) {
                        lastConfigurationPanel.ensureValidationIsMade();
                        remove(lastConfigurationPanel);
                    }
                    // Panels are never reused; each selection builds a fresh one, so the snapshot
                    // values it captures come from the shot as it is at that moment.
                    lastConfigurationPanel = new PrintShotConfigurationPanel((GraphicsPrintShot) printShotList.getSelectedValue());
                    add(lastConfigurationPanel, BorderLayout.CENTER);
                    revalidate();
                    repaint();
                }
            });

            // 3. We create a scroll pane and add it at the left of this tab, around the list of graphics print shots.
            printShotListScrollPane = GUIFactory.createWheelFastScrollPane(printShotList, 20, 31);
            // Removing the scroll pane border leaves only the list's cell borders visible.
            printShotListScrollPane.setBorder(null);
            // Minimum and preferred widths are both 350, so BorderLayout keeps the list column at
            // that width.
            printShotListScrollPane.setMinimumSize(new Dimension(350, 200));
            printShotListScrollPane.setPreferredSize(new Dimension(350, 200));
            // The list takes the west side and the configuration panel takes the centre.
            add(printShotListScrollPane, BorderLayout.WEST);

            // 4. Right away, we add an empty PrintShotConfigurationPanel.
            lastConfigurationPanel = new PrintShotConfigurationPanel(null);
            // The placeholder, built with a null shot, shows only the "select a shot" label; with
            // no shots for this printable it stays as the only content.
            add(lastConfigurationPanel, BorderLayout.CENTER);


            // 5. We set selected index for this list, which will lead to displaying a PrintShotConfigurationPanel.
            if (printShotList.getModel().getSize() > 0) {
                // Selecting index 0 fires the selection listener added above, which swaps in a
                // panel for the first shot.
                printShotList.setSelectedIndex(0);
                // The panel built here ends up in lastConfigurationPanel, so later selection
                // changes and okAction act on this one.
                lastConfigurationPanel = new PrintShotConfigurationPanel((GraphicsPrintShot) printShotList.getSelectedValue());
                add(lastConfigurationPanel, BorderLayout.CENTER);
                revalidate();
                repaint();
            }

        }



        /*****************************************************************************************************************
            Class PrintShotConfigurationPanel.
         *****************************************************************************************************************/

        /**
         * Each print shot is represented by a JPanel to let the user configure it.
         */
        private class PrintShotConfigurationPanel extends JPanel {

            /*
                Fields.
             */

            private final GraphicsPrintShot printShot;
            /**
             * Both buttons are enabled together by any edit and disabled together by validation or
             * cancellation; the enabled state of validationButton is the pending-changes flag read
             * by ensureValidationIsMade.
             */
            private final JButton validationButton;
            private final JButton cancellationButton;
            /**
             * The spinners hold bounds that are not yet saved; the shot's bounds change only when
             * the validation handler runs.
             */
            private final GUIFactory.PJSpinner xMinSpinner, xMaxSpinner;
            private final GUIFactory.PJSpinner yMinSpinner, yMaxSpinner;
            /**
             * Paints the shot's current image, stretched to the component's size.
             */
            private final JComponent previewComponent;
            private final JLabel scaleLabel;
            /**
             * The last committed values, restored by the cancellation handler and refreshed after
             * each validation.
             */
            private double previousXMin, previousXMax, previousYMin, previousYMax;
            private ScaleChoiceType previousScaleChoiceType;
            /**
             * Stored as the reference the shot returns; cancellation hands the same object back to
             * the shot.
             */
            private Sequence<KutchScale> previousSelectedKutchScales;
            private double previousManualScale;



            /*
                Constructor.
             */

            private PrintShotConfigurationPanel(final GraphicsPrintShot printShot) {

                // 1. We create this panel.
                super(new GridLayout(1, 1));
                // With a null shot, mainPanel is still filled but never added, so only the italic
                // label is visible and none of the handlers that use printShot can be reached.
                this.printShot = printShot;

                // 2. We configure values to reinstall in case of cancellation.
                if (printShot != null) {
                    // Snapshot of the shot's state, so cancellation can restore it if the user
                    // edits and then cancels before the first validation.
                    previousXMin = printShot.getXMinBound();
                    previousXMax = printShot.getXMaxBound();
                    previousYMin = printShot.getYMinBound();
                    previousYMax = printShot.getYMaxBound();
                    previousScaleChoiceType = printShot.getScaleChoiceType();
                    previousSelectedKutchScales = printShot.getSelectedKutchScales();
                    previousManualScale = printShot.getManualScale();
                } else {
                    // Defaults for the placeholder panel; its scale settings come from the
                    // project.
                    previousXMin = 0D;
                    previousXMax = 1D;
                    previousYMin = 0D;
                    previousYMax = 1D;
                    previousScaleChoiceType = ProjectUtils.getProject().getScaleChoiceType();
                    previousSelectedKutchScales = ProjectUtils.getProject().getSelectedKutchScales();
                    previousManualScale = ProjectUtils.getProject().getManualScale();
                }

                // 3. We create this configuration panel that will be added to this panel, or the eventual warning label if no print shot.
                final JPanel mainPanel = new JPanel(new MeshLayout(20, 15));
                // Only a real shot gets the configuration content and the shadowed border.
                if (printShot != null) {
                    add(mainPanel);
                    setBorder(BorderFactory.createCompoundBorder(
                        new DropShadowBorder(Color.BLACK, 5, 0.5f, 5, true, true, true, true),
                        BorderFactory.createEmptyBorder(5, 5, 5, 5)
                    ));
                } else {
                    // The placeholder label is centred both ways and set in italics.
                    JLabel label = new JLabel(Resource.getLabel("veuillez_selectionner_cliche"));
                    label.setFont(label.getFont().deriveFont(Font.ITALIC));
                    label.setHorizontalAlignment(SwingConstants.CENTER);
                    label.setVerticalAlignment(SwingConstants.CENTER);
                    add(label);
                }


                // --------- IV) VALIDATION BUTTON ---------

                validationButton = new JButton(Resource.getLabel("valider_changements"), Image.getIcon("activation_icon.png"));
                // Commits the spinner bounds and the scale settings, rebuilds the preview, and
                // clears the pending flag.
                validationButton.addActionListener(new ActionListener() {
                    @Override
                    public void actionPerformed(ActionEvent e) {
                        // Wait mode is switched off again at the end of this handler, after the
                        // repaints.
                        MainFrame.getMainFrame().getCursorManager().setWaitMode(true);
                        // A. We retrieve new bounds, check for consistency, then save them.
                        double xMin = (double) xMinSpinner.getValue();
                        double xMax = (double) xMaxSpinner.getValue();
                        double yMin = (double) yMinSpinner.getValue();
                        double yMax = (double) yMaxSpinner.getValue();
                        // An inverted or empty range is repaired by pushing the maximum one unit
                        // above the minimum; for example, xMin 5 and xMax 3 become xMax 6, and the
                        // spinner is updated to show it.
                        if (xMax <= xMin) {
                            xMax = xMin + 1D;
                            // setValue fires the spinner's change listener, which enables both
                            // buttons again; step C disables them afterwards, so that step has to
                            // come last.
                            xMaxSpinner.setValue(xMax);
                        }
                        if (yMax <= yMin) {
                            yMax = yMin + 1D;
                            yMaxSpinner.setValue(yMax);
                        }
                        // Each committed bound also becomes the new cancellation snapshot.
                        printShot.setXMinBound(xMin); previousXMin = xMin;
                        printShot.setXMaxBound(xMax); previousXMax = xMax;
                        printShot.setYMinBound(yMin); previousYMin = yMin;
                        printShot.setYMaxBound(yMax); previousYMax = yMax;
                        // The scale settings are read back from the shot because the scale
                        // parameter dialog works on the shot directly, and the snapshot must match
                        // what was accepted.
                        previousScaleChoiceType = printShot.getScaleChoiceType();
                        previousSelectedKutchScales = printShot.getSelectedKutchScales();
                        previousManualScale = printShot.getManualScale();
                        // B. The image is updated based on the new bounds.
                        if (printItem.getPrintable() instanceof Project) {
                            Project project = (Project) printItem.getPrintable();
                            //
                            // B.1. We set the currentStage to null to get the whole project.
                            Stage tempCurrentStage = project.getCurrentStage();
                            // A null current stage is used for the whole project; the stage is
                            // restored right after the preview is rebuilt.
                            project.setCurrentStage(null);
                            //
                            // B.2. We update the preview image.
                            printShot.updatePreviewImage();
                            //
                            // B.3. We restore the project's current stage.
                            project.setCurrentStage(tempCurrentStage);
                        } else {
                            // Any printable other than a Project is treated as a Situation whose
                            // examinable is a Stage.
                            Situation situation = (Situation) printItem.getPrintable();
                            //
                            // B.1. We set the project's current stage to the relevant one, and the matching stage's
                            // current situation to the relevant one.
                            Stage tempCurrentStage = ProjectUtils.getProject().getCurrentStage();
                            // The project's current stage is switched first, and then that stage's
                            // current situation, so both point at the item being printed.
                            ProjectUtils.getProject().setCurrentStage((Stage) situation.getExaminable());
                            // The stage's own current situation is saved so it can be put back
                            // after the preview is built.
                            Situation tempCurrentSituation = ((Stage) situation.getExaminable()).getCurrentSituation();
                            ((Stage) situation.getExaminable()).setCurrentSituation(situation);
                            //
                            // B.2. We update the preview image.
                            printShot.updatePreviewImage();
                            //
                            // B.3. We restore the project's current stage and situation.
                            ((Stage) situation.getExaminable()).setCurrentSituation(tempCurrentSituation);
                            // Restoration runs in the reverse order of the switch: the situation
                            // first, then the project's stage.
                            ProjectUtils.getProject().setCurrentStage(tempCurrentStage);
                        }
                        // C. We update information and disable the validation and cancellation buttons accordingly.
                        scaleLabel.setText(
                            Resource.getLabel("echelle_retenue") + " : 1:" + Tools.formatValue(
                                printShot.getAppliedScale(), GUIFactory.INTEGER_FORMATTER
                            )
                        );
                        // The pending flag is cleared after any setValue calls above, so the
                        // change events they caused do not leave the buttons enabled.
                        validationButton.setEnabled(false);
                        cancellationButton.setEnabled(false);
                        // The list is refreshed so the renderer redraws the shot's modification
                        // and memory lines.
                        printShotListScrollPane.revalidate();
                        printShotList.repaint();
                        previewComponent.repaint();
                        MainFrame.getMainFrame().getCursorManager().setWaitMode(false);
                    }
                });
                // A new panel starts with nothing pending.
                validationButton.setEnabled(false);
                validationButton.setToolTipText(Resource.getLabel("validation_tip"));
                // Each control is wrapped by createPanel before it is placed in its MeshLayout
                // zone.
                mainPanel.add(createPanel(validationButton), new MeshLayout.MeshZone(14, 4, 6, 1));

                // --------- V) CANCELLATION BUTTON ---------

                cancellationButton = new JButton(Resource.getLabel("annuler_changements"), Image.getIcon("delete_cross_icon.png"));
                // Reverts the spinners to the last committed bounds and puts the scale settings
                // back into the shot; the shot's bounds are not touched because they change only
                // on validation.
                cancellationButton.addActionListener(new ActionListener() {
                    @Override
                    public void actionPerformed(ActionEvent e) {
                        // These setValue calls fire the spinners' change listeners and enable both
                        // buttons, which is why the buttons are disabled at the end of this
                        // handler.
                        xMinSpinner.setValue(previousXMin);
                        xMaxSpinner.setValue(previousXMax);
                        yMinSpinner.setValue(previousYMin);
                        yMaxSpinner.setValue(previousYMax);
                        printShot.setScaleChoiceType(previousScaleChoiceType);
                        printShot.setSelectedKutchScales(previousSelectedKutchScales);
                        printShot.setManualScale(previousManualScale);
                        validationButton.setEnabled(false);
                        cancellationButton.setEnabled(false);
                    }
                });
                // Disabled until a spinner, reset or scale change makes an edit pending.
                cancellationButton.setEnabled(false);
                cancellationButton.setToolTipText(Resource.getLabel("annulation_tip"));
                mainPanel.add(createPanel(cancellationButton), new MeshLayout.MeshZone(14, 3, 6, 1));


                // --------- VI) X AND Y BOUNDS ---------

                xMinSpinner = GUIFactory.createSpinnerNum(
                    printShot != null ? printShot.getXMinBound() : 0D,
                    -1E100, 1E100, ProjectUtils.getProject().getGridSize(),
                    30, GUIFactory.DECIMAL_FORMATTER_000
                );
                // Minimum and preferred size are both 80 by 24, so the spinner keeps a fixed width
                // in its cell.
                xMinSpinner.setMinimumSize(new Dimension(80, 24));
                xMinSpinner.setPreferredSize(new Dimension(80, 24));
                // Any value change marks edits as pending, including the programmatic ones made by
                // reset, cancellation and the bound repair.
                xMinSpinner.addChangeListener(new ChangeListener() {
                    @Override
                    public void stateChanged(ChangeEvent e) {
                        validationButton.setEnabled(true);
                        cancellationButton.setEnabled(true);
                    }
                });
                // The tooltip names the bound, since the spinners have no label of their own.
                xMinSpinner.setToolTipText(Resource.getLabel("borne_x_min"));
                mainPanel.add(createPanel(xMinSpinner), new MeshLayout.MeshZone(1, 2, 4, 1));
                //
                xMaxSpinner = GUIFactory.createSpinnerNum(
                    printShot != null ? printShot.getXMaxBound() : 10D,
                    -1E100, 1E100, ProjectUtils.getProject().getGridSize(),
                    30, GUIFactory.DECIMAL_FORMATTER_000
                );
                // Without a shot the maximum defaults to 10 and the minimum to 0, although this
                // panel is never shown in that case.
                xMaxSpinner.setMinimumSize(new Dimension(80, 24));
                xMaxSpinner.setPreferredSize(new Dimension(80, 24));
                xMaxSpinner.addChangeListener(new ChangeListener() {
                    @Override
                    public void stateChanged(ChangeEvent e) {
                        validationButton.setEnabled(true);
                        cancellationButton.setEnabled(true);
                    }
                });
                xMaxSpinner.setToolTipText(Resource.getLabel("borne_x_max"));
                mainPanel.add(createPanel(xMaxSpinner), new MeshLayout.MeshZone(5, 2, 4, 1));
                //
                yMinSpinner = GUIFactory.createSpinnerNum(
                    printShot != null ? printShot.getYMinBound() : 0D,
                    -1E100, 1E100, ProjectUtils.getProject().getGridSize(),
                    30, GUIFactory.DECIMAL_FORMATTER_000);
                yMinSpinner.setMinimumSize(new Dimension(80, 24));
                yMinSpinner.setPreferredSize(new Dimension(80, 24));
                // Same pending-change hookup as the x spinners.
                yMinSpinner.addChangeListener(new ChangeListener() {
                    @Override
                    public void stateChanged(ChangeEvent e) {
                        validationButton.setEnabled(true);
                        cancellationButton.setEnabled(true);
                    }
                });
                yMinSpinner.setToolTipText(Resource.getLabel("borne_y_min"));
                mainPanel.add(createPanel(yMinSpinner), new MeshLayout.MeshZone(3, 3, 4, 1));
                //
                yMaxSpinner = GUIFactory.createSpinnerNum(
                    printShot != null ? printShot.getYMaxBound() : 10D,
                    -1E100, 1E100, ProjectUtils.getProject().getGridSize(),
                    30, GUIFactory.DECIMAL_FORMATTER_000
                );
                yMaxSpinner.setMinimumSize(new Dimension(80, 24));
                yMaxSpinner.setPreferredSize(new Dimension(80, 24));
                yMaxSpinner.addChangeListener(new ChangeListener() {
                    @Override
                    public void stateChanged(ChangeEvent e) {
                        validationButton.setEnabled(true);
                        cancellationButton.setEnabled(true);
                    }
                });
                yMaxSpinner.setToolTipText(Resource.getLabel("borne_y_max"));
                // The y maximum spinner is placed above the y minimum spinner, and the x spinners
                // sit between them.
                mainPanel.add(createPanel(yMaxSpinner), new MeshLayout.MeshZone(3, 1, 4, 1));


                // --------- VII) PREVIEW COMPONENT ---------

                previewComponent = new JComponent() {
                    // The image is inset to clear the titled border: 10 px on each side and 15 px
                    // at the top, 7 px at the bottom. For example, a 500 by 300 component draws
                    // the image at (10, 15) with a size of 480 by 278.
                    @Override
                    protected void paintComponent(Graphics g) {
                        super.paintComponent(g);
                        Graphics2D g2d = (Graphics2D) g;
                        g2d.drawImage(printShot.getImage().getBufferedImage(), 10, 15, getWidth()-20, getHeight()-22, this);
                    }
                };
                previewComponent.setBorder(BorderFactory.createTitledBorder(Resource.getLabel("apercu")));
                // The preview takes the largest mesh zone of the panel.
                mainPanel.add(previewComponent, new MeshLayout.MeshZone(0, 5, 20, 10));


                // --------- VIII) DELETE PRINT SHOT BUTTON ---------

                JButton deleteButton = new JButton(Resource.getLabel("bouton_supprimer"), Image.getIcon("delete_trash_icon.png"));
                deleteButton.setToolTipText(Resource.getLabel("supprimer_tip"));
                deleteButton.addActionListener(new ActionListener() {
                    @Override
                    public void actionPerformed(ActionEvent e) {
                        // The selected index is read before the list is rebuilt, so a neighbouring
                        // entry can be selected afterwards.
                        int index = printShotList.getSelectedIndex();
                        // The shot is removed from the shared manager, so okAction and every later
                        // list query no longer see it.
                        MainFrame.getMainFrame().getPrintShotManager().remove(printShot);
                        // Clearing the selection fires the list listener, which replaces this
                        // panel with the placeholder.
                        printShotList.clearSelection();
                        printShotList.setListData(PreparePrintTask.getGraphicsPrintShotsForPrintable(printItem.getPrintable()));
                        printShotListScrollPane.revalidate();
                        printShotList.repaint();
                        // A neighbour is selected: deleting index 2 of 3 shots leaves 2, and
                        // min(2, 1) selects index 1. An index of -1 means nothing was selected, so
                        // nothing is reselected.
                        if (printShotList.getModel().getSize() > 0 && index > -1) {
                            printShotList.setSelectedIndex(Math.min(index, printShotList.getModel().getSize()-1));
                        }
                    }
                });
                // We enable deleteButton only if there is more than one print shot.
                deleteButton.setEnabled (printShotList.getModel().getSize() > 1);
                // The delete button's enabled state is computed only when the panel is built, but
                // every selection change builds a new panel, so the state follows the current list
                // size.
                mainPanel.add(createPanel(deleteButton), new MeshLayout.MeshZone(16, 1, 4, 1));


                // --------- IX) DUPLICATE PRINT SHOT BUTTON ---------

                JButton duplicateButton = new JButton(Resource.getLabel("dupliquer"), Image.getIcon("duplicate_icon.png"));
                duplicateButton.setToolTipText(Resource.getLabel("dupliquer_tip"));
                // Pending edits are settled first, so the copy is made from the committed state;
                // the copy is then created with the same stage and situation switch that
                // validation uses.
                duplicateButton.addActionListener(new ActionListener() {
                    @Override
                    public void actionPerformed(ActionEvent e) {
                        // 1. We ensure that eventual modifications are made before duplicating.
                        ensureValidationIsMade();
                        // 2. We create a duplicate of the selected print shot.
                        if (printItem.getPrintable() instanceof Project) {
                            Project project = (Project) printItem.getPrintable();
                            //
                            // B.1. We set the currentStage to null to get the whole project.
                            Stage tempCurrentStage = project.getCurrentStage();
                            project.setCurrentStage(null);
                            //
                            // B.2. We add a duplicate of the print shot.
                            MainFrame.getMainFrame().getPrintShotManager().add(new GraphicsPrintShot(printShot));
                            //
                            // B.3. We restore the project's current stage.
                            project.setCurrentStage(tempCurrentStage);
                        } else {
                            // As in validation, the printable is taken to be a Situation whose
                            // examinable is a Stage.
                            Situation situation = (Situation) printItem.getPrintable();
                            //
                            // B.1. We set the project's current stage to the relevant one, and the matching stage's
                            // current situation to the relevant one.
                            Stage tempCurrentStage = ProjectUtils.getProject().getCurrentStage();
                            ProjectUtils.getProject().setCurrentStage((Stage) situation.getExaminable());
                            Situation tempCurrentSituation = ((Stage) situation.getExaminable()).getCurrentSituation();
                            ((Stage) situation.getExaminable()).setCurrentSituation(situation);
                            //
                            // B.2. We add a duplicate of the print shot.
                            MainFrame.getMainFrame().getPrintShotManager().add(new GraphicsPrintShot(printShot));
                            //
                            // B.3. We restore the project's current stage and situation.
                            ((Stage) situation.getExaminable()).setCurrentSituation(tempCurrentSituation);
                            // The project's stage is restored last, after the stage's situation.
                            ProjectUtils.getProject().setCurrentStage(tempCurrentStage);
                        }
                        // 3. We reset the list with the full list of graphics print shots for this print item.
                        printShotList.clearSelection();
                        // The list is reloaded from the manager, and the last entry is then
                        // selected, which fires the selection listener and opens a panel for that
                        // entry.
                        printShotList.setListData(PreparePrintTask.getGraphicsPrintShotsForPrintable(printItem.getPrintable()));
                        printShotListScrollPane.revalidate();
                        printShotList.repaint();
                        // 4. We select at last the created item.
                        printShotList.setSelectedIndex(printShotList.getModel().getSize() - 1);
                    }
                });
                mainPanel.add(createPanel(duplicateButton), new MeshLayout.MeshZone(16, 0, 4, 1));


                // 1. MODIFY SCALE PARAMETER BUTTONS

                JButton scaleParameterButton = new JButton(Resource.getLabel("modifier_parametres_echelle"));
                // Once the scale parameter dialog's constructor returns, edits are marked pending
                // whether or not anything changed, so cancellation can restore the saved scale
                // settings.
                scaleParameterButton.addActionListener(new ActionListener() {
                    @Override
                    public void actionPerformed(ActionEvent e) {
                        new ScaleParameterDialog(
                            GraphicsConfigurationDialog.this,
                            Resource.getLabel("parametres_echelle_cliche"),
                            printShot
                        );
                        validationButton.setEnabled(true);
                        cancellationButton.setEnabled(true);
                    }
                });
                // The scale button and the applied-scale label share one row of the mesh.
                mainPanel.add(createPanel(scaleParameterButton), new MeshLayout.MeshZone(0, 4, 6, 1));


                // 2. APPLIED SCALE LABEL

                scaleLabel = createLabel(
                    Resource.getLabel("echelle_retenue") + " : 1:" + (printShot != null ?
                            Tools.formatValue(printShot.getAppliedScale(), GUIFactory.INTEGER_FORMATTER) :
                            "1"
                    ),
                    new Dimension(140, 24)
                );
                // The label reads "1:" followed by the applied scale formatted as an integer, for
                // example 1:500; it is refreshed only by the validation handler.
                mainPanel.add(createPanel(scaleLabel), new MeshLayout.MeshZone(6, 4, 5, 1));


                // X) VERY LAST ADDITIONS

                mainPanel.add(
                    createPanel(createLabel(Resource.getLabel("dimensions_scene") + " :", new Dimension(320, 24))),
                    new MeshLayout.MeshZone(0, 0, 10, 1)
                );

                // We add at last the reset button, which resets the graphical bounds for the associated printable
                // item. Actually, it sets proper values in the x and y min and max spinners.
                JButton resetViewButton = new JButton(Resource.getLabel("reinitialiser") , Image.getIcon("zoom_init_icon.png"));
                // Reset only fills the spinners with the printable's graphical bounds, computed
                // with a null argument; the shot itself changes only when the user validates.
                resetViewButton.setToolTipText(Resource.getLabel("reinitialiser_tip"));
                resetViewButton.addActionListener(new ActionListener() {
                    @Override
                    public void actionPerformed(ActionEvent e) {
                        // Validation afterwards still applies the max-above-min repair to these
                        // values.
                        GraphicalBounds graphicalBounds = printItem.getPrintable().getGraphicalBounds(null);
                        xMinSpinner.setValue(graphicalBounds.getXMin());
                        xMaxSpinner.setValue(graphicalBounds.getXMax());
                        yMinSpinner.setValue(graphicalBounds.getYMin());
                        yMaxSpinner.setValue(graphicalBounds.getYMax());
                        validationButton.setEnabled(true);
                        cancellationButton.setEnabled(true);
                    }
                });
                // Placed in the same row as the y minimum spinner.
                mainPanel.add(createPanel(resetViewButton), new MeshLayout.MeshZone(9, 2, 4, 1));

            }



            /*
                If changes are pending, asks the user whether to validate or to cancel them.
             */

            private void ensureValidationIsMade() {

                // If the validationButton is not enabled, then nothing happens. We quit now.
                if (!validationButton.isEnabled()) {return;}

                // Otherwise, we display a confirmation option (save modifications or not).
                String s;
                // s names the printable in the prompt: the project, or the situation with its name
                // in quotes.
                if (printItem.getPrintable() instanceof Project) {
                    s = Resource.getLabel("le_projet");
                } else {
                    s = Resource.getLabel("la_situation") + " \"" + printItem.getPrintable().getName() + "\"";
                }
                // Yes clicks the validation button, so the same handler runs synchronously; No, or
                // closing the prompt, clicks cancellation and reverts to the snapshot.
                if (
                    JOptionPane.showConfirmDialog(
                        GraphicsConfigurationDialog.this,
                        Resource.getLabel("confirmation_fermer_sans_valider", "%p", s),
                        Resource.getLabel("confirmation"),
                        JOptionPane.YES_NO_OPTION
                    ) == JOptionPane.YES_OPTION
                ) {
                    // . if yes, we validate changes.
                    validationButton.doClick();
                } else {
                    // . if not, we cancel changes.
                    cancellationButton.doClick();
                }

            }

        }

    }



    /*****************************************************************************************************************
        Class PrintShotRenderer.
     *****************************************************************************************************************/

    /**
     * To render each print shot in the list by adding date information.
     */
    private static class PrintShotRenderer extends DefaultListCellRenderer {
        /**
         * Builds a three-line HTML cell: how the shot was created, its creation date with the
         * modification date if it was modified, and its memory size.
         */
        @Override
        public Component getListCellRendererComponent(JList list, Object value, int index, boolean isSelected, boolean cellHasFocus) {
            // The super call sets the selection colours and font; the border and text are then
            // replaced.
            super.getListCellRendererComponent(list, value, index, isSelected, cellHasFocus);
            setBorder(BorderFactory.createCompoundBorder(
                BorderFactory.createLineBorder(Color.DARK_GRAY),
                BorderFactory.createEmptyBorder(10, 10, 10, 10))
            );
            // Every list entry is expected to be a GraphicsPrintShot.
            GraphicsPrintShot printShot = (GraphicsPrintShot) value;
            String s = "<html><center>";
            if (printShot.isDefaultPrintShot()) {
                s += Resource.getLabel("cliche_cree_automatiquement");
            } else {
                s += Resource.getLabel("cliche_cree_par_utilisateur");
            }
            s += "<br/>";
            // getDateTimeInstance formats with the default locale's date and time style.
            s += (Resource.getLabel("cree_le") + " " + SimpleDateFormat.getDateTimeInstance().format(printShot.getCreationDate()));
            if (printShot.isModified()) {
                s += (", " + Resource.getLabel("modifie_le") + " " + SimpleDateFormat.getDateTimeInstance().format(printShot.getModificationDate()));
            }
            s += "<br/>";
            // The memory amount is formatted by the same byte-size helper as the compression task.
            s += Resource.getLabel("taille_en_memoire") + " : " + CompressStandardResultTask.formatByteSize(printShot.getMemoryAmount());
            s += "</center></html>";
            setText(s);
            // The renderer returns its single shared label, reconfigured for each cell.
            return this;
        }
    }



    /*
        To create some needed component.
     */

    private static JLabel createLabel(String text, Dimension dimensions) {
        // The label is right-aligned with a fixed minimum and preferred size, so texts line up on
        // their right edge.
        JLabel label = new JLabel(text);
        label.setHorizontalAlignment(SwingConstants.RIGHT);
        label.setMinimumSize(dimensions);
        label.setPreferredSize(dimensions);
        return label;
    }

    /**
     * Places component1 on the left and component2 in the centre inside a light grey line border.
     */
    private static JPanel createBorderedPanel(JComponent component1, JComponent component2) {
        JPanel panel = new JPanel(new BorderLayout());
        panel.setBorder(BorderFactory.createLineBorder(Color.LIGHT_GRAY));
        panel.add(component1, BorderLayout.WEST);
        panel.add(component2, BorderLayout.CENTER);
        return panel;
    }

    /**
     * Wrapping a component in a JPanel, whose default layout is FlowLayout, lays it out at its
     * preferred size inside its mesh zone.
     */
    private static JPanel createPanel(JComponent component) {
        JPanel panel = new JPanel();
        panel.add(component);
        return panel;
    }


}
