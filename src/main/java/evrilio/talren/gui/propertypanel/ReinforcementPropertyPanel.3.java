package evrilio.talren.gui.propertypanel;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.KeyEventDispatcher;
import java.awt.KeyboardFocusManager;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.awt.event.KeyEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.io.File;
import java.lang.reflect.Array;
import java.util.Collections;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JMenuItem;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JPopupMenu;
import javax.swing.ListCellRenderer;
import javax.swing.border.Border;
import evrilio.common.GUIFactory;
import evrilio.common.List2;
import evrilio.common.Resource;
import evrilio.common.Sequence;
import evrilio.common.SmartCardLayout;
import evrilio.common.SmartList;
import evrilio.common.Tools;
import evrilio.talren.business.Edge;
import evrilio.talren.business.Point;
import evrilio.talren.business.PointUtils;
import evrilio.talren.business.ProjectUtils;
import evrilio.talren.business.Segment;
import evrilio.talren.business.soilaction.AnchorFamily;
import evrilio.talren.business.soilaction.AnchorUtils;
import evrilio.talren.business.soilaction.CompoundReinforcement;
import evrilio.talren.business.soilaction.ConcreteAnchor;
import evrilio.talren.business.soilaction.ConcreteNail;
import evrilio.talren.business.soilaction.ConcreteReinforcement;
import evrilio.talren.business.soilaction.ConcreteStrip;
import evrilio.talren.business.soilaction.ConcreteStrut;
import evrilio.talren.business.soilaction.NailFamily;
import evrilio.talren.business.soilaction.NailUtils;
import evrilio.talren.business.soilaction.RealAnchor;
import evrilio.talren.business.soilaction.RealNail;
import evrilio.talren.business.soilaction.RealReinforcement;
import evrilio.talren.business.soilaction.RealStrip;
import evrilio.talren.business.soilaction.RealStrut;
import evrilio.talren.business.soilaction.ReinforcementFamily;
import evrilio.talren.business.soilaction.StripFamily;
import evrilio.talren.business.soilaction.StripUtils;
import evrilio.talren.business.soilaction.StrutFamily;
import evrilio.talren.business.soilaction.StrutUtils;
import evrilio.talren.file.Config;
import evrilio.talren.gui.FileChooser;
import evrilio.talren.gui.MainFrame;
import evrilio.talren.gui.TalrenFileFilter;
import evrilio.talren.gui.image.Image;
import evrilio.talren.gui.tool.AnchorModificationTool;
import evrilio.talren.gui.tool.CompleteSelectionTool;
import evrilio.talren.gui.tool.NailModificationTool;
import evrilio.talren.gui.tool.StripModificationTool;
import evrilio.talren.gui.tool.StrutModificationTool;
import evrilio.talren.gui.undo.ConcreteAnchorAdditionEdit;
import evrilio.talren.gui.undo.ConcreteAnchorDeletionEdit;
import evrilio.talren.gui.undo.ConcreteNailAdditionEdit;
import evrilio.talren.gui.undo.ConcreteNailDeletionEdit;
import evrilio.talren.gui.undo.ConcreteStripAdditionEdit;
import evrilio.talren.gui.undo.ConcreteStripDeletionEdit;
import evrilio.talren.gui.undo.ConcreteStrutAdditionEdit;
import evrilio.talren.gui.undo.ConcreteStrutDeletionEdit;
import evrilio.talren.gui.undo.RealReinforcementToFamilyConversionEdit;
import evrilio.talren.gui.wizard.ClipboardImportWizard;
import evrilio.talren.gui.wizard.TXTImportWizard;

/**
 * Reinforcement property panel class. This panel handles both project and database reinforcements
 * for each type of reinforcement. To each type of reinforcement corresponds
 * a ReinforcementTab object.
 */
public class ReinforcementPropertyPanel extends AbstractPropertyPanel
{
    /** Color of button panel to display that the reinforcements in the panel are in the project */
    private static final Color REINFORCEMENT_PROJECT_COLOR = OBJECT_PROJECT_COLOR;

    /** Color of button panel to display that the reinforcements in the panel are in the database */
    private static final Color REINFORCEMENT_DATABASE_COLOR = OBJECT_DATABASE_COLOR;

    /**
     * Records which side, project or database, the field cards and the import or export buttons
     * currently act on.
     */
    private enum State
    {
        REINFORCEMENT_PROJECT_SELECTED, REINFORCEMENT_DATABASE_SELECTED;
    }

    /**
     * One tab per reinforcement kind; CR is the project (concrete) type and RR the real type
     * stored in the database, and both combo boxes are filled once here from those sources.
     */
    private abstract class ReinforcementTab<CR extends ConcreteReinforcement, RR extends RealReinforcement> extends JPanel
    {
        private State currentState;

        /** Labels of reinforcement fields */
        private final String[] labels;

        /** The reinforcements in project for this tab */
        private GUIFactory.PJComboBox<CR> reinforcementsFromProjectComboBox;

        /** The reinforcements in the database for this tab */
        private GUIFactory.PJComboBox<RR> reinforcementsFromDatabaseComboBox;

        /** Button to add a new standard reinforcement */
        private final JButton addReinforcementButton;

        /** Button to duplicate a reinforcement */
        private final JButton duplicateReinforcementButton;

        /** Button to transform a reinforcement into a family */
        private final JButton transformToFamilyButton;

        /** Button to delete a reinforcement */
        private final JButton deleteReinforcementButton;

        /** Button to delete all reinforcements of the same type as the selected reinforcement */
        private final JButton deleteAllReinforcementButton;

        /** Button to import reinforcements the selected format */
        private final JButton importButton;

        /** Button to delete a reinforcement or a family from the database */
        private final JButton deleteReinforcementDatabaseButton;

        /** Button to import reinforcements from the database to the project*/
        private final JButton import2ProjectButton;

        /** Button to export reinforcements from the project to the database */
        private final JButton export2DatabaseButton;

        /** Panel containing the import button */
        private final JPanel import2ProjectButtonPanel;

        /** Panel containing the export button */
        private final JPanel export2DatabaseButtonPanel;

        /** Button to state that the edit fields are linked to a reinforcement in the project */
        private final JButton projectReinforcementButton;

        /** Label to state that the edit fields are linked to a reinforcement in the project */
        private final JLabel projectReinforcementLabel;

        /** Button to state that the edit fields are linked to a reinforcement in the database */
        private final JButton databaseReinforcementButton;

        /** Label to state that the edit fields are linked to a reinforcement in the database */
        private final JLabel databaseReinforcementLabel;

        /** Layout for the fields panel */
        private final SmartCardLayout smartCardLayout;

        /** Panel containing the fields of the edited reinforcement */
        private final JPanel reinforcementFieldsCardLayout;

        /** Panel decoration of the import button state showing if the reinforcements are in the project */
        private final JPanel connectProjectPanel;

        /** Panel decoration of the import button state showing if the reinforcements are in the database */
        private final JPanel connectDatabasePanel;

        /** Fields of empty reinforcement in the project */
        private final ReinforcementFields emptyProjectReinforcementFields;

        /** Fields of empty reinforcement in the database */
        private final ReinforcementFields emptyDatabaseReinforcementFields;

        /** Panel containing the reinforcements from database combo box */
        private final JPanel reinforcementsFromDatabaseComboBoxPanel;

        /** Panel containing the reinforcements from project combo box */
        private final JPanel reinforcementsFromProjectComboBoxPanel;

        /** Panel with reinforcements from database */
        private final JPanel reinforcementsFromDataBasePanel;

        /** Panel with reinforcements from project */
        private final JPanel reinforcementsFromProjectPanel;

        /**
         * Constructor of the ReinforcementTab.
         */
        public ReinforcementTab()
        {
            Border buttonsPanelBorder = BorderFactory.createLineBorder(Color.GRAY);

            emptyProjectReinforcementFields = createEmptyProjectReinforcementFields();
            emptyDatabaseReinforcementFields = createEmptyDatabaseReinforcementFields();

            setLayout(new BorderLayout());

            // Create labels
            labels = createReinforcementLabels();

            reinforcementsFromProjectPanel = new JPanel(new BorderLayout());
            reinforcementsFromProjectPanel.setBorder(buttonsPanelBorder);

            // Create a card layout to put the parameter panels (project and database)
            smartCardLayout = new SmartCardLayout();
            reinforcementFieldsCardLayout = new JPanel(smartCardLayout);

            reinforcementsFromDataBasePanel = new JPanel(new BorderLayout());
            reinforcementsFromDataBasePanel.setBorder(buttonsPanelBorder);

            Sequence<CR> concreteReinforcementsFromProject = getConcreteReinforcementsFromProject();
            // Array.newInstance builds an array of the concrete reinforcement class itself, since
            // a generic CR[] cannot be created directly; an empty project sequence gives an empty
            // combo box.
            reinforcementsFromProjectComboBox = GUIFactory.createComboBox(concreteReinforcementsFromProject.toArray((CR[]) Array.newInstance(getConcreteReinforcementClass(), concreteReinforcementsFromProject.size())));
            reinforcementsFromProjectComboBox.setRenderer(new ReinforcementComboBoxRenderer(reinforcementsFromProjectComboBox.getRenderer()));
            reinforcementsFromProjectComboBox.setPreferredSize(new Dimension(getWidth(), 25));
            reinforcementsFromProjectComboBox.setOpaque(true);

            CR selectedReinforcement = reinforcementsFromProjectComboBox.getSelectedItem2();
            if (selectedReinforcement != null)
            {
                reinforcementsFromProjectComboBox.setToolTipText(selectedReinforcement.getName());
            }

            // Panel containing the project combo box
            reinforcementsFromProjectComboBoxPanel = new JPanel(new BorderLayout());
            reinforcementsFromProjectComboBoxPanel.setOpaque(false);
            reinforcementsFromProjectComboBoxPanel.add(reinforcementsFromProjectComboBox, BorderLayout.CENTER);

            // Button to add a new reinforcement
            addReinforcementButton = GUIFactory.createButton(Image.getIcon("add_icon.png"), Resource.getLabel(labels[1]));

            // Button to duplicate an existing reinforcement
            duplicateReinforcementButton = GUIFactory.createButton(Image.getIcon("duplicate_icon.png"), Resource.getLabel(labels[15]));

            // Button to transform the selected reinforcement into a family
            transformToFamilyButton = GUIFactory.createButton(Image.getIcon("to_family_icon.png"), Resource.getLabel("transformer_famille"));

            // Button to delete the selected reinforcement
            deleteReinforcementButton = GUIFactory.createButton(Image.getIcon("delete_trash_icon.png"), Resource.getLabel(labels[3]));

            // Button to delete all reinforcements of the same type as the selected reinforcement
            deleteAllReinforcementButton = GUIFactory.createButton(Image.getIcon("delete_trashes_icon.png"), Resource.getLabel(labels[16]));

            // Button to import reinforcements from the selected format
            importButton = GUIFactory.createButton("", Image.getIcon("general_import_icon.png"), Resource.getLabel(labels[19]));

            // Button to import current reinforcement in the project
            import2ProjectButton = GUIFactory.createButton(Resource.getLabel("importer_bouton"), Image.getIcon("import_icon.png"), Resource.getLabel(labels[5]));

            // Button to export selected reinforcements to the database
            export2DatabaseButton = GUIFactory.createButton(Resource.getLabel("exporter_bouton"), Image.getIcon("export_icon.png"), Resource.getLabel(labels[7]));

            // Panel containing the import button
            import2ProjectButtonPanel = new JPanel(new FlowLayout(FlowLayout.CENTER, 1, 1));
            import2ProjectButtonPanel.setBorder(BorderFactory.createEmptyBorder(5, 0, 0, 0));
            import2ProjectButtonPanel.setOpaque(false);
            import2ProjectButtonPanel.add(import2ProjectButton);

            // Panel containing the export button
            export2DatabaseButtonPanel = new JPanel(new FlowLayout(FlowLayout.CENTER, 1, 1));
            export2DatabaseButtonPanel.setBorder(BorderFactory.createEmptyBorder(5, 0, 0, 0));
            export2DatabaseButtonPanel.setOpaque(false);
            export2DatabaseButtonPanel.add(export2DatabaseButton);

            // Colored left borders marking the project side and the database side
            connectProjectPanel = new JPanel();
            connectProjectPanel.setOpaque(false);
            connectProjectPanel.setBorder(BorderFactory.createMatteBorder(0, 5, 0, 0, REINFORCEMENT_PROJECT_COLOR));
            connectDatabasePanel = new JPanel();
            connectDatabasePanel.setOpaque(false);
            connectDatabasePanel.setBorder(BorderFactory.createMatteBorder(0, 5, 0, 0, REINFORCEMENT_DATABASE_COLOR));

            // Project button text, with the reinforcement count and the compiled count when they differ
            int projectCount = getConcreteReinforcementsFromProject().size();
            int compiledProjectCount = getCompiledReinforcementCountFromProject();
            // The count shows as "(n)" when every project reinforcement compiles to one item, and
            // as "(n ⇒ m)" when the compiled count differs, for example 3 families compiling to 12
            // items show "(3 ⇒ 12)"; with no reinforcements nothing is appended.
            String projectButtonText = "<html>" + Resource.getLabel(labels[8]) + (projectCount > 0 ? ((projectCount != compiledProjectCount) ? (" (" + projectCount + " &rArr; " + compiledProjectCount + ")") : (" (" + projectCount + ")")) : "") + "</html>";

            JPanel projectReinforcementPanel = new JPanel(new BorderLayout());
            projectReinforcementPanel.setOpaque(false);

            JPanel databaseReinforcementButtonPanel = new JPanel(new BorderLayout());
            databaseReinforcementButtonPanel.setOpaque(false);

            JPanel projectReinforcementButtonPanel = new JPanel(new FlowLayout(FlowLayout.LEFT));
            projectReinforcementButtonPanel.setOpaque(false);
            projectReinforcementButton = GUIFactory.createButton(projectButtonText, Image.getIcon("project_icon.png"), Resource.getLabel(labels[9]));
            projectReinforcementButtonPanel.add(projectReinforcementButton);
            projectReinforcementLabel = new JLabel(projectButtonText);
            projectReinforcementLabel.setIcon(Image.getIcon("project_icon.png"));
            projectReinforcementLabel.setToolTipText(Resource.getLabel(labels[9]));
            projectReinforcementLabel.setBorder(BorderFactory.createEmptyBorder(3, 10, 0, 0));
            projectReinforcementButtonPanel.add(projectReinforcementLabel);

            databaseReinforcementButton = GUIFactory.createButton(Resource.getLabel(labels[10]), Image.getIcon("database_icon.png"), Resource.getLabel(labels[11]));
            JPanel dataBaseReinforcementButtonFlowLayoutPanel = new JPanel(new FlowLayout(FlowLayout.LEFT));
            dataBaseReinforcementButtonFlowLayoutPanel.setOpaque(false);
            dataBaseReinforcementButtonFlowLayoutPanel.add(databaseReinforcementButton);
            databaseReinforcementLabel = new JLabel(Resource.getLabel(labels[10]));
            databaseReinforcementLabel.setIcon(Image.getIcon("database_icon.png"));
            databaseReinforcementLabel.setToolTipText(Resource.getLabel(labels[11]));
            databaseReinforcementLabel.setBorder(BorderFactory.createEmptyBorder(3, 10, 0, 0));
            dataBaseReinforcementButtonFlowLayoutPanel.add(databaseReinforcementLabel);

            // Create border panel for project reinforcement combo box
            JPanel projectReinforcementButtonsPanel = new JPanel(new FlowLayout(FlowLayout.LEFT, 1, 5));
            projectReinforcementButtonsPanel.setOpaque(false);
            projectReinforcementButtonsPanel.add(addReinforcementButton);
            projectReinforcementButtonsPanel.add(duplicateReinforcementButton);
            projectReinforcementButtonsPanel.add(transformToFamilyButton);
            projectReinforcementButtonsPanel.add(deleteReinforcementButton);
            projectReinforcementButtonsPanel.add(deleteAllReinforcementButton);
            projectReinforcementButtonsPanel.add(importButton);

            // Add tab components to the project part
            projectReinforcementPanel.add(projectReinforcementButtonsPanel, BorderLayout.EAST);
            projectReinforcementPanel.add(projectReinforcementButtonPanel, BorderLayout.WEST);
            reinforcementsFromProjectPanel.add(projectReinforcementPanel, BorderLayout.CENTER);
            reinforcementsFromProjectPanel.add(reinforcementsFromProjectComboBoxPanel, BorderLayout.SOUTH);

            JPanel importPanel = new JPanel(new BorderLayout());
            importPanel.setOpaque(false);
            importPanel.setPreferredSize(new Dimension(getWidth(), 35));
            importPanel.add(import2ProjectButtonPanel, BorderLayout.CENTER);
            importPanel.add(connectProjectPanel, BorderLayout.WEST);

            // Create reinforcements combobox
            reinforcementsFromDatabaseComboBox = GUIFactory.createComboBox(getReinforcementsFromDatabase());
            reinforcementsFromDatabaseComboBox.setOpaque(true);
            reinforcementsFromDatabaseComboBox.setRenderer(new ReinforcementComboBoxRenderer(reinforcementsFromDatabaseComboBox.getRenderer()));

            RR selectedDatabaseReinforcement = reinforcementsFromDatabaseComboBox.getSelectedItem2();
            if (selectedDatabaseReinforcement != null)
            {
                reinforcementsFromDatabaseComboBox.setToolTipText(selectedDatabaseReinforcement.getName());
            }

            // Button to delete the selected database reinforcement
            deleteReinforcementDatabaseButton = GUIFactory.createButton(Image.getIcon("delete_trash_icon.png"), Resource.getLabel(labels[13]));

            // Fill panel of database buttons
            JPanel databaseDeleteButtons = new JPanel(new FlowLayout(FlowLayout.LEFT, 1, 5));
            databaseDeleteButtons.setOpaque(false);
            databaseDeleteButtons.add(deleteReinforcementDatabaseButton);

            // Panel containing the database combo box
            reinforcementsFromDatabaseComboBoxPanel = new JPanel(new BorderLayout());
            reinforcementsFromDatabaseComboBox.setPreferredSize(new Dimension(getWidth(), 25));
            reinforcementsFromDatabaseComboBoxPanel.add(reinforcementsFromDatabaseComboBox, BorderLayout.SOUTH);
            reinforcementsFromDatabaseComboBoxPanel.setOpaque(false);

            JPanel exportPanel = new JPanel(new BorderLayout());
            exportPanel.setOpaque(false);
            exportPanel.setPreferredSize(new Dimension(getWidth(), 35));
            exportPanel.add(export2DatabaseButtonPanel, BorderLayout.CENTER);
            exportPanel.add(connectDatabasePanel, BorderLayout.WEST);

            // Fill reinforcement from database panel
            databaseReinforcementButtonPanel.add(dataBaseReinforcementButtonFlowLayoutPanel, BorderLayout.WEST);
            databaseReinforcementButtonPanel.add(databaseDeleteButtons, BorderLayout.EAST);
            reinforcementsFromDataBasePanel.add(databaseReinforcementButtonPanel, BorderLayout.NORTH);
            reinforcementsFromDataBasePanel.add(reinforcementsFromDatabaseComboBoxPanel, BorderLayout.CENTER);

            // Fill card layout with empty fields in the database and in the project
            reinforcementFieldsCardLayout.add(emptyDatabaseReinforcementFields, emptyDatabaseReinforcementFields.hashCode() + "");
            reinforcementFieldsCardLayout.add(emptyProjectReinforcementFields, emptyProjectReinforcementFields.hashCode() + "");

            // The state is set before configureLayoutForProjectReinforcement so that the layout is
            // configured for the project side; on an empty project the selected item passed in is
            // null.
            currentState = State.REINFORCEMENT_PROJECT_SELECTED;

            configureLayoutForProjectReinforcement(reinforcementsFromProjectComboBox.getSelectedItem2());

            // Add panels to property panel and show them
            add(reinforcementsFromProjectPanel, BorderLayout.NORTH);
            JPanel centerPanel = new JPanel(new BorderLayout());
            centerPanel.setBackground(MainFrame.LIGHT_BACKGROUND_COLOR);
            centerPanel.add(importPanel, BorderLayout.NORTH);
            centerPanel.add(reinforcementFieldsCardLayout, BorderLayout.CENTER);
            centerPanel.add(exportPanel, BorderLayout.SOUTH);
            add(reinforcementsFromDataBasePanel, BorderLayout.SOUTH);
            add(centerPanel, BorderLayout.CENTER);

            //=============================================================================================================
            // LISTENERS
            //=============================================================================================================
            projectReinforcementButton.addMouseListener(new ReinforcementsFromProjectComboBoxMouseListener());
            projectReinforcementLabel.addMouseListener(new ReinforcementsFromProjectComboBoxMouseListener());

            // Listener to detect which element is selected from the reinforcements in the project combo box
            reinforcementsFromProjectComboBox.addItemListener(new ItemListener()
            {
                public void itemStateChanged(ItemEvent e)
                {
                    // Both states lead to the project state, so any selection change in the
                    // project combo box moves the panel to the project side, whatever side was
                    // active.
                    switch (currentState)
                    {
                        case REINFORCEMENT_PROJECT_SELECTED:
                        case REINFORCEMENT_DATABASE_SELECTED:
                            setCurrentState(State.REINFORCEMENT_PROJECT_SELECTED);
                                break;

                        default:
                            break;
                    }
                }
            });

            // Listener to detect the click on a reinforcement of the project reinforcement combo box
            reinforcementsFromProjectComboBox.addMouseListener(new MouseAdapter()
            {
                public void mousePressed(MouseEvent e)
                {
                    // Only a non-null selection selects its paintable and the matching
                    // modification tool; an empty combo box leaves the graphical panel untouched.
                    CR reinforcement = reinforcementsFromProjectComboBox.getSelectedItem2();
                    if (reinforcement != null)
                    {
                        MainFrame.getMainFrame().getGraphicalPanel().setSelectedPaintable(reinforcement);
                        MainFrame.getMainFrame().getMenuPanel().setSelectedTool(getReinforcementModificationToolClass(reinforcementsFromProjectComboBox.getSelectedItem2()));
                    }
                }
            });

            databaseReinforcementButton.addMouseListener(new ReinforcementsFromDatabaseComboBoxMouseListener());
            databaseReinforcementLabel.addMouseListener(new ReinforcementsFromDatabaseComboBoxMouseListener());

            // Listener to detect which element is selected from the reinforcements in the database combo box
            reinforcementsFromDatabaseComboBox.addItemListener(new ItemListener()
            {
                public void itemStateChanged(ItemEvent e)
                {
                    // Both states lead to the database state, so any selection change in the
                    // database combo box moves the panel to the database side.
                    switch (currentState)
                    {
                        case REINFORCEMENT_PROJECT_SELECTED:
                        case REINFORCEMENT_DATABASE_SELECTED:
                            setCurrentState(State.REINFORCEMENT_DATABASE_SELECTED);
                                break;

                        default:
                            break;
                    }
                }
            });

            // Listener to detect the click on a reinforcement of the database reinforcement combo box
            reinforcementsFromDatabaseComboBox.addMouseListener(new MouseAdapter()
            {
                public void mousePressed(MouseEvent e)
                {
                    // Database reinforcements are not drawn in the project, so clicking there
                    // clears the graphical selection and returns to the complete selection tool.
                    MainFrame.getMainFrame().getGraphicalPanel().setSelectedPaintable(null);
                    MainFrame.getMainFrame().getMenuPanel().setSelectedTool(CompleteSelectionTool.class);
                }
            });

            /** action of addReinforcementButton in java.swing component */
            addReinforcementButton.addActionListener(new ActionListener()
            {
                public void actionPerformed(ActionEvent e)
                {
                    JPopupMenu popupMenu = new JPopupMenu();
                    JMenuItem addSingleMenuItem = new JMenuItem(Resource.getLabel(labels[17]));
                    popupMenu.add(addSingleMenuItem);
                    addSingleMenuItem.addActionListener(new ActionListener()
                    {
                        public void actionPerformed(ActionEvent e)
                        {
                            // Naming starts at count + 1 and increases until no project
                            // reinforcement has that name, so deletions that left gaps never
                            // produce a duplicate name.
                            int nameNumber = getConcreteReinforcementsFromProject().size() + 1;
                            String name = Resource.getLabel(labels[14], new String[]{"%n", nameNumber + ""});
                            while (projectReinforcementAlreadyExisted(name))
                            {
                                nameNumber++;
                                name = Resource.getLabel(labels[14], new String[]{"%n", nameNumber + ""});
                            }
                            CR reinforcement = getNewReinforcementInstance(name);

                            // The edit's doo() applies the addition and returns the edit, which is
                            // then recorded for undo; the tool and selection are switched
                            // afterwards so that they refer to an object already in the project.
                            if (reinforcement instanceof RealNail)
                            {
                                MainFrame.getMainFrame().getUndoManager().addEdit(new ConcreteNailAdditionEdit((RealNail) reinforcement).doo());
                                MainFrame.getMainFrame().getMenuPanel().setSelectedTool(NailModificationTool.class);
                                MainFrame.getMainFrame().getGraphicalPanel().setSelectedPaintable((RealNail) reinforcement);
                                MainFrame.getMainFrame().updateAll();
                            }
                            else if (reinforcement instanceof RealAnchor)
                            {
                                MainFrame.getMainFrame().getUndoManager().addEdit(new ConcreteAnchorAdditionEdit((RealAnchor) reinforcement).doo());
                                MainFrame.getMainFrame().getMenuPanel().setSelectedTool(AnchorModificationTool.class);
                                MainFrame.getMainFrame().getGraphicalPanel().setSelectedPaintable((RealAnchor) reinforcement);
                                MainFrame.getMainFrame().updateAll();
                            }
                            else if (reinforcement instanceof RealStrip)
                            {
                                MainFrame.getMainFrame().getUndoManager().addEdit(new ConcreteStripAdditionEdit((RealStrip) reinforcement).doo());
                                MainFrame.getMainFrame().getMenuPanel().setSelectedTool(StripModificationTool.class);
                                MainFrame.getMainFrame().getGraphicalPanel().setSelectedPaintable((RealStrip) reinforcement);
                                MainFrame.getMainFrame().updateAll();
                            }
                            else if (reinforcement instanceof RealStrut)
                            {
                                MainFrame.getMainFrame().getUndoManager().addEdit(new ConcreteStrutAdditionEdit((RealStrut) reinforcement).doo());
                                MainFrame.getMainFrame().getMenuPanel().setSelectedTool(StrutModificationTool.class);
                                MainFrame.getMainFrame().getGraphicalPanel().setSelectedPaintable((RealStrut) reinforcement);
                                MainFrame.getMainFrame().updateAll();
                            }

                            reinforcementsFromProjectComboBox.setSelectedItem2(reinforcement);
                        }
                    });

                    JMenuItem addFamilyMenuItem = new JMenuItem(Resource.getLabel(labels[18]));
                    popupMenu.add(addFamilyMenuItem);
                    addFamilyMenuItem.addActionListener(new ActionListener()
                    {
                        public void actionPerformed(ActionEvent e)
                        {
                            int nameNumber = getConcreteReinforcementsFromProject().size() + 1;
                            String name = Resource.getLabel("famille_n", new String[]{"%n", nameNumber + ""});
                            while (projectReinforcementAlreadyExisted(name))
                            {
                                nameNumber++;
                                name = Resource.getLabel("famille_n", new String[]{"%n", nameNumber + ""});
                            }
                            // Families share the project numbering count but use their own name
                            // pattern; after adding one, the graphical selection is cleared and
                            // the complete selection tool is set instead of a modification tool.
                            CR reinforcement = (CR) getNewReinforcementFamilyInstance(name);

                            if (reinforcement instanceof NailFamily)
                            {
                                MainFrame.getMainFrame().getUndoManager().addEdit(new ConcreteNailAdditionEdit((NailFamily) reinforcement).doo());
                                MainFrame.getMainFrame().getMenuPanel().setSelectedTool(CompleteSelectionTool.class);
                                MainFrame.getMainFrame().getGraphicalPanel().setSelectedPaintable(null);
                                MainFrame.getMainFrame().updateAll();
                            }
                            else if (reinforcement instanceof AnchorFamily)
                            {
                                MainFrame.getMainFrame().getUndoManager().addEdit(new ConcreteAnchorAdditionEdit((AnchorFamily) reinforcement).doo());
                                MainFrame.getMainFrame().getMenuPanel().setSelectedTool(CompleteSelectionTool.class);
                                MainFrame.getMainFrame().getGraphicalPanel().setSelectedPaintable(null);
                                MainFrame.getMainFrame().updateAll();
                            }
                            else if (reinforcement instanceof StripFamily)
                            {
                                MainFrame.getMainFrame().getUndoManager().addEdit(new ConcreteStripAdditionEdit((StripFamily) reinforcement).doo());
                                MainFrame.getMainFrame().getMenuPanel().setSelectedTool(CompleteSelectionTool.class);
                                MainFrame.getMainFrame().getGraphicalPanel().setSelectedPaintable(null);
                                MainFrame.getMainFrame().updateAll();
                            }
                            else if (reinforcement instanceof StrutFamily)
                            {
                                MainFrame.getMainFrame().getUndoManager().addEdit(new ConcreteStrutAdditionEdit((StrutFamily) reinforcement).doo());
                                MainFrame.getMainFrame().getMenuPanel().setSelectedTool(CompleteSelectionTool.class);
                                MainFrame.getMainFrame().getGraphicalPanel().setSelectedPaintable(null);
                                MainFrame.getMainFrame().updateAll();
                            }

                            // The new family is selected in the combo box only after updateAll,
                            // which refreshes the project content it lists.
                            reinforcementsFromProjectComboBox.setSelectedItem2(reinforcement);
                        }
                    });
                    popupMenu.show(addReinforcementButton, 0, addReinforcementButton.getHeight());
                }
            });

            /** action of duplicateReinforcementButton button in java.swing component */
            duplicateReinforcementButton.addActionListener(new ActionListener()
            {
                public void actionPerformed(ActionEvent e)
                {
                    CR reinforcement = reinforcementsFromProjectComboBox.getSelectedItem2();
                    if (reinforcement instanceof RealNail)
                    {
                        // The clone is attached to the current project; the meaning of the boolean
                        // argument is not shown here.
                        RealNail nail = ((RealNail) reinforcement).cloneNail(ProjectUtils.getProject(), true);
                        nail.setName(NailUtils.generateNextNailName());
                        // The copy is offset one unit lower in Y so that it does not sit exactly
                        // on top of its source; it gets the next generated name of its type.
                        nail.setPointY(((RealNail) reinforcement).getPointY() - 1);
                        MainFrame.getMainFrame().getUndoManager().addEdit(new ConcreteNailAdditionEdit(nail).doo());
                        MainFrame.getMainFrame().getMenuPanel().setSelectedTool(NailModificationTool.class);
                        MainFrame.getMainFrame().getGraphicalPanel().setSelectedPaintable(nail);
                        MainFrame.getMainFrame().updateAll();
                        reinforcementsFromProjectComboBox.setSelectedItem2(nail);

                    }
                    else if (reinforcement instanceof RealAnchor)
                    {
                        RealAnchor anchor = ((RealAnchor) reinforcement).cloneAnchor(ProjectUtils.getProject(), true);
                        anchor.setName(AnchorUtils.generateNextAnchorName());
                        anchor.setPointY(((RealAnchor) reinforcement).getPointY() - 1);
                        MainFrame.getMainFrame().getUndoManager().addEdit(new ConcreteAnchorAdditionEdit(anchor).doo());
                        MainFrame.getMainFrame().getMenuPanel().setSelectedTool(AnchorModificationTool.class);
                        MainFrame.getMainFrame().getGraphicalPanel().setSelectedPaintable(anchor);
                        MainFrame.getMainFrame().updateAll();
                        reinforcementsFromProjectComboBox.setSelectedItem2(anchor);
                    }
                    else if (reinforcement instanceof RealStrip)
                    {
                        RealStrip strip = ((RealStrip) reinforcement).cloneStrip(ProjectUtils.getProject(), true);
                        strip.setName(StripUtils.generateNextStripName());
                        strip.setPointY(((RealStrip) reinforcement).getPointY() - 1);
                        MainFrame.getMainFrame().getUndoManager().addEdit(new ConcreteStripAdditionEdit(strip).doo());
                        MainFrame.getMainFrame().getMenuPanel().setSelectedTool(StripModificationTool.class);
                        MainFrame.getMainFrame().getGraphicalPanel().setSelectedPaintable(strip);
                        MainFrame.getMainFrame().updateAll();
                        reinforcementsFromProjectComboBox.setSelectedItem2(strip);
                    }
                    else if (reinforcement instanceof RealStrut)
                    {
                        RealStrut strut = ((RealStrut) reinforcement).cloneStrut(ProjectUtils.getProject(), true);
                        strut.setName(StrutUtils.generateNextStrutName());
                        strut.setPointY(((RealStrut) reinforcement).getPointY() - 1);
                        MainFrame.getMainFrame().getUndoManager().addEdit(new ConcreteStrutAdditionEdit(strut).doo());
                        MainFrame.getMainFrame().getMenuPanel().setSelectedTool(StrutModificationTool.class);
                        MainFrame.getMainFrame().getGraphicalPanel().setSelectedPaintable(strut);
                        MainFrame.getMainFrame().updateAll();
                        reinforcementsFromProjectComboBox.setSelectedItem2(strut);
                    }
                }
            });

            /** action of transformToFamilyButton button in java.swing component */
            transformToFamilyButton.addActionListener(new ActionListener()
            {
                public void actionPerformed(ActionEvent e)
                {
                    // The selected item is cast to the real reinforcement type, so this action
                    // assumes the selection is a real reinforcement and not a family or null.
                    RR realReinforcement = (RR) reinforcementsFromProjectComboBox.getSelectedItem2();
                    ReinforcementFamily<?, ?> family = realReinforcement.transformToFamily();

                    // Orient the family increments along the segment closest to its initial point
                    List2<Segment> segments = new SmartList<Segment>(ProjectUtils.getProject().getSegments());
                    // With no segments the family keeps the increments given by transformToFamily.
                    if (!segments.isEmpty())
                    {
                        // Segments are sorted by distance to the family's initial point, so the
                        // first one is the nearest.
                        Collections.sort(segments, new Edge.EdgeDistanceComparator(family.getPointOperator().getInitialPoint()));
                        Segment bestSegment = segments.getFirst();
                        Point bestPoint = null;
                        // For a vertical segment the end with the lower Y is chosen; otherwise the
                        // end with the greater X is chosen. The angle then runs from the other end
                        // to that point.
                        if (bestSegment.getPoint1().getX() == bestSegment.getPoint2().getX())
                        {
                            if (bestSegment.getPoint1().getY() < bestSegment.getPoint2().getY())
                            {
                                bestPoint = bestSegment.getPoint1();
                            }
                            else
                            {
                                bestPoint = bestSegment.getPoint2();
                            }
                        }
                        else
                        {
                            if (bestSegment.getPoint1().getX() > bestSegment.getPoint2().getX())
                            {
                                bestPoint = bestSegment.getPoint1();
                            }
                            else
                            {
                                bestPoint = bestSegment.getPoint2();
                            }
                        }
                        double absoluteAngle = PointUtils.getAbsoluteAngle(bestSegment.getOtherPoint(bestPoint), bestPoint);
                        // The increment is the unit vector of that angle, truncated with the
                        // six-decimal formatter; for example, an angle of 0 gives (1, 0) and an
                        // angle of π/2 gives (0, 1).
                        family.getPointOperator().setXIncrement(Tools.truncateValue(Math.cos(absoluteAngle), GUIFactory.DECIMAL_FORMATTER_000000));
                        family.getPointOperator().setYIncrement(Tools.truncateValue(Math.sin(absoluteAngle), GUIFactory.DECIMAL_FORMATTER_000000));
                    }

                    // One undoable edit replaces the real reinforcement by the family, so that
                    // undo restores the original object.
                    MainFrame.getMainFrame().getUndoManager().addEdit(new RealReinforcementToFamilyConversionEdit(realReinforcement, family).doo());
                    MainFrame.getMainFrame().updateAll();

                    reinforcementsFromProjectComboBox.setSelectedItem2(family);
                }
            });

            /** action of deleteReinforcementButton button in java.swing component */
            deleteReinforcementButton.addActionListener(new ActionListener()
            {
                public void actionPerformed(ActionEvent e)
                {
                    CR reinforcement = reinforcementsFromProjectComboBox.getSelectedItem2();
                    if (reinforcement instanceof ConcreteAnchor)
                    {
                        MainFrame.getMainFrame().getUndoManager().addEdit(new ConcreteAnchorDeletionEdit((ConcreteAnchor) reinforcement).doo());
                        MainFrame.getMainFrame().updateAll();
                    }
                    else if (reinforcement instanceof ConcreteNail)
                    {
                        MainFrame.getMainFrame().getUndoManager().addEdit(new ConcreteNailDeletionEdit((ConcreteNail) reinforcement).doo());
                        MainFrame.getMainFrame().updateAll();
                    }
                    else if (reinforcement instanceof ConcreteStrip)
                    {
                        MainFrame.getMainFrame().getUndoManager().addEdit(new ConcreteStripDeletionEdit((ConcreteStrip) reinforcement).doo());
                        MainFrame.getMainFrame().updateAll();
                    }
                    else if (reinforcement instanceof ConcreteStrut)
                    {
                        MainFrame.getMainFrame().getUndoManager().addEdit(new ConcreteStrutDeletionEdit((ConcreteStrut) reinforcement).doo());
                        MainFrame.getMainFrame().updateAll();
                    }

                    // The item is removed from the combo box after the deletion edit; if nothing
                    // is selected, no edit is made and removeItem receives null.
                    reinforcementsFromProjectComboBox.removeItem(reinforcement);
                }
            });

            /** action of deleteAllReinforcementButton button in java.swing component */
            deleteAllReinforcementButton.addActionListener(new ActionListener()
            {
                public void actionPerformed(ActionEvent e)
                {
                    // The confirmation and the bulk deletion depend on the type of the selected
                    // item; with nothing selected the button does nothing.
                    CR reinforcement = reinforcementsFromProjectComboBox.getSelectedItem2();
                    if (reinforcement instanceof ConcreteAnchor)
                    {
                        int rep = JOptionPane.showConfirmDialog(
                            deleteAllReinforcementButton,
                            Resource.getLabel("voulez_vous_supprimer_tous_tirants"),
                            Resource.getLabel("supprimer_tous_titre"),
                            JOptionPane.YES_NO_OPTION);

                        if (rep == JOptionPane.YES_OPTION)
                        {
                            // Each reinforcement of the type is deleted by its own undoable edit,
                            // so undoing restores them one at a time; updateAll runs only once,
                            // after the loop.
                            for (ConcreteAnchor anchor : ProjectUtils.getProject().getConcreteReinforcements(ConcreteAnchor.class))
                            {
                                MainFrame.getMainFrame().getUndoManager().addEdit(new ConcreteAnchorDeletionEdit(anchor).doo());
                            }

                            MainFrame.getMainFrame().updateAll();
                        }
                    }
                    else if (reinforcement instanceof ConcreteNail)
                    {
                        int rep = JOptionPane.showConfirmDialog(
                            deleteAllReinforcementButton,
                            Resource.getLabel("voulez_vous_supprimer_tous_clous"),
                            Resource.getLabel("supprimer_tous_titre"),
                            JOptionPane.YES_NO_OPTION);

                        if (rep == JOptionPane.YES_OPTION)
                        {
                            for (ConcreteNail nail : ProjectUtils.getProject().getConcreteReinforcements(ConcreteNail.class))
                            {
                                MainFrame.getMainFrame().getUndoManager().addEdit(new ConcreteNailDeletionEdit(nail).doo());
                            }

                            MainFrame.getMainFrame().updateAll();
                        }
                    }
                    else if (reinforcement instanceof ConcreteStrip)
                    {
                        int rep = JOptionPane.showConfirmDialog(
                            deleteAllReinforcementButton,
                            Resource.getLabel("voulez_vous_supprimer_tous_bandes"),
                            Resource.getLabel("supprimer_tous_titre"),
                            JOptionPane.YES_NO_OPTION);

                        if (rep == JOptionPane.YES_OPTION)
                        {
                            for (ConcreteStrip strip : ProjectUtils.getProject().getConcreteReinforcements(ConcreteStrip.class))
                            {
                                MainFrame.getMainFrame().getUndoManager().addEdit(new ConcreteStripDeletionEdit(strip).doo());
                            }

                            MainFrame.getMainFrame().updateAll();
                        }
                    }
                    else if (reinforcement instanceof ConcreteStrut)
                    {
                        int rep = JOptionPane.showConfirmDialog(
                            deleteAllReinforcementButton,
                            Resource.getLabel("voulez_vous_supprimer_tous_butons"),
                            Resource.getLabel("supprimer_tous_titre"),
                            JOptionPane.YES_NO_OPTION);

                        if (rep == JOptionPane.YES_OPTION)
                        {
                            for (ConcreteStrut strut : ProjectUtils.getProject().getConcreteReinforcements(ConcreteStrut.class))
                            {
                                MainFrame.getMainFrame().getUndoManager().addEdit(new ConcreteStrutDeletionEdit(strut).doo());
                            }

                            MainFrame.getMainFrame().updateAll();
                        }
                    }
                }
            });

            /** action of importButton button in java.swing component */
            importButton.addActionListener(new ActionListener()
            {
                public void actionPerformed(ActionEvent e)
                {
                    JPopupMenu popupMenu = new JPopupMenu();
                    JMenuItem menuItem = new JMenuItem(Resource.getLabel(labels[20]), Image.getIcon("import_from_clipboard_icon.png"));
                    menuItem.addActionListener(new ActionListener()
                    {
                        public void actionPerformed(ActionEvent e)
                        {
                            new ClipboardImportWizard(getImportWorker());
                        }
                    });
                    popupMenu.add(menuItem);
                    menuItem = new JMenuItem(Resource.getLabel(labels[21]), Image.getIcon("import_from_text_icon.png"));
                    menuItem.addActionListener(new ActionListener()
                    {
                        public void actionPerformed(ActionEvent e)
                        {
                            String lastDirectoryUsedName = Config.getConfig().getLastDirectoryUsed();
                            // When no directory has been used yet, null is passed so that the
                            // chooser opens at its default location.
                            File lastDirectoryUsed = lastDirectoryUsedName == null ? null : new File(lastDirectoryUsedName);

                            FileChooser fileChooser = new FileChooser(
                                MainFrame.getMainFrame(),
                                Resource.getLabel("ouvrir_fichier"),
                                FileChooser.FileChooserType.OPEN_DIALOG,
                                lastDirectoryUsed,
                                new TalrenFileFilter[]{TalrenFileFilter.TXT_FILE_FILTER},
                                TalrenFileFilter.TXT_FILE_FILTER);
                            File selectedFile = fileChooser.getSelectedFile();
                            // A cancelled chooser yields null and no import wizard is opened.
                            if (selectedFile != null)
                            {
                                new TXTImportWizard(getImportWorker(), selectedFile);
                            }
                        }
                    });
                    popupMenu.add(menuItem);
                    popupMenu.show(importButton, 0, importButton.getHeight());
                }
            });

            /** action of deleteReinforcementDatabaseButton button in java.swing component */
            deleteReinforcementDatabaseButton.addActionListener(new ActionListener()
            {
                public void actionPerformed(ActionEvent e)
                {
                    RR reinforcementToRemove = reinforcementsFromDatabaseComboBox.getSelectedItem2();

                    // The item is removed from the database before it is removed from the combo
                    // box, so it must be read first while it is still selected.
                    removeDatabaseReinforcement(reinforcementToRemove);
                    reinforcementsFromDatabaseComboBox.removeItem(reinforcementToRemove);
                    MainFrame.getMainFrame().updateAll();
                    setCurrentState(State.REINFORCEMENT_DATABASE_SELECTED);
                }
            });

            /** action of import2ProjectButton button in java.swing component */
            import2ProjectButton.addActionListener(new ActionListener()
            {
                public void actionPerformed(ActionEvent e)
                {
                    switch (currentState)
                    {
                        case REINFORCEMENT_PROJECT_SELECTED:
                        case REINFORCEMENT_DATABASE_SELECTED:
                            // Both states import the item selected in the database combo box,
                            // cloned into the current project, so the database item stays
                            // unchanged.
                            RR reinforcement = cloneReinforcement(reinforcementsFromDatabaseComboBox.getSelectedItem2(), ProjectUtils.getProject(), false);
                            if (reinforcement instanceof RealNail)
                            {
                                MainFrame.getMainFrame().getUndoManager().addEdit(new ConcreteNailAdditionEdit((RealNail) reinforcement).doo());
                                MainFrame.getMainFrame().getGraphicalPanel().setSelectedPaintable((RealNail) reinforcement);
                                MainFrame.getMainFrame().updateAll();
                            }
                            else if (reinforcement instanceof RealAnchor)
                            {
                                MainFrame.getMainFrame().getUndoManager().addEdit(new ConcreteAnchorAdditionEdit((RealAnchor) reinforcement).doo());
                                MainFrame.getMainFrame().getGraphicalPanel().setSelectedPaintable((RealAnchor) reinforcement);
                                MainFrame.getMainFrame().updateAll();
                            }
                            else if (reinforcement instanceof RealStrip)
                            {
                                MainFrame.getMainFrame().getUndoManager().addEdit(new ConcreteStripAdditionEdit((RealStrip) reinforcement).doo());
                                MainFrame.getMainFrame().getGraphicalPanel().setSelectedPaintable((RealStrip) reinforcement);
                                MainFrame.getMainFrame().updateAll();
                            }
                            else if (reinforcement instanceof RealStrut)
                            {
                                MainFrame.getMainFrame().getUndoManager().addEdit(new ConcreteStrutAdditionEdit((RealStrut) reinforcement).doo());
                                MainFrame.getMainFrame().getGraphicalPanel().setSelectedPaintable((RealStrut) reinforcement);
                                MainFrame.getMainFrame().updateAll();
                            }

                            // The panel goes back to the project state after the project combo box
                            // points at the imported clone.
                            reinforcementsFromProjectComboBox.setSelectedItem2(reinforcement);
                            MainFrame.getMainFrame().updateAll();
                            setCurrentState(State.REINFORCEMENT_PROJECT_SELECTED);
                            break;

                        default:
                            break;
                    }
                }
            });

            /** action of export2DatabaseButton button in java.swing component */
            export2DatabaseButton.addActionListener(new ActionListener()
            {
                public void actionPerformed(ActionEvent e)
                {
                    switch (currentState)
                    {
                        case REINFORCEMENT_PROJECT_SELECTED:
                            // Families are not exported, so the export ends here without changing
                            // state.
                            if (reinforcementsFromProjectComboBox.getSelectedItem2() instanceof CompoundReinforcement)
                            {
                                // Families are not exported to the database
                                return;
                            }

                            // The clone passes null as the project, which keeps the database copy
                            // separate from the project object.
                            RR reinforcement = cloneReinforcement((RR) reinforcementsFromProjectComboBox.getSelectedItem2(), null, false);
                            addDatabaseReinforcement(reinforcement);
                            reinforcementsFromDatabaseComboBox.addItem(reinforcement);
                            // The item added last is assumed to be at index count − 1, which holds
                            // only when the database count includes the new item and addItem
                            // appends it at the end.
                            reinforcementsFromDatabaseComboBox.setSelectedIndex(getDatabaseReinforcementCount() - 1);
                            MainFrame.getMainFrame().updateAll();
                            setCurrentState(State.REINFORCEMENT_DATABASE_SELECTED);
                            break;

                        default:
                            break;
                    }
                }
            });

            // Listener catching the tab key to change the focus when the focus is on database reinforcement buton or export2database button
            // The dispatchKeyEvent method is called for every key event
            KeyboardFocusManager.getCurrentKeyboardFocusManager().addKeyEventDispatcher(new KeyEventDispatcher()
            {
                public boolean dispatchKeyEvent(KeyEvent e)
                {
                    // Unregister once another project is loaded
                    if (project != ProjectUtils.getProject())
                    {
                        // Removing itself from inside dispatchKeyEvent is what keeps a panel built
                        // for an earlier project from intercepting keys after a new one is loaded;
                        // returning false lets the event continue to the next dispatcher.
                        KeyboardFocusManager.getCurrentKeyboardFocusManager().removeKeyEventDispatcher(this);
                        return false;
                    }

                    // Shift+Tab is left untouched so backward focus traversal keeps its default
                    // order.
                    if (e.isShiftDown()) return false;

                    if (e.getID() == KeyEvent.KEY_RELEASED)
                    {
                        if (e.getKeyCode() == KeyEvent.VK_TAB)
                        {
                            // Only Tab released on the database reinforcement button or on the
                            // export button is redirected, wrapping focus back to the add button;
                            // the event is then consumed by returning true.
                            if ((KeyboardFocusManager.getCurrentKeyboardFocusManager().getFocusOwner() == databaseReinforcementButton)
                                || (KeyboardFocusManager.getCurrentKeyboardFocusManager().getFocusOwner() == export2DatabaseButton))
                            {
                                addReinforcementButton.requestFocusInWindow();
                                return true;
                            }
                        }
                    }

                    return false; // Pass the KeyEvent to the next KeyEventDispatcher in the chain, or to the current focused component
                }
            });
        }

        /** Renderer showing the reinforcement name, prefixed for families */
        protected class ReinforcementComboBoxRenderer implements ListCellRenderer
        {
            private final ListCellRenderer renderer;
            public ReinforcementComboBoxRenderer(ListCellRenderer aRenderer)
            {
                renderer = aRenderer;
            }
            public Component getListCellRendererComponent(JList aList, Object aValue, int anIndex, boolean anIsSelected, boolean aCellHasFocus)
            {
                // The delegate renderer is assumed to return a JLabel; only the text and tooltip
                // are replaced, so the look-and-feel styling is kept.
                JLabel label = (JLabel) renderer.getListCellRendererComponent(aList, aValue, anIndex, anIsSelected, aCellHasFocus);
                if (aValue instanceof ConcreteReinforcement)
                {
                    String labelText = ((ConcreteReinforcement) aValue).getName();
                    // Families are shown with a "famille" label before their name so that they can
                    // be told apart from single reinforcements in the combo box.
                    if (aValue instanceof CompoundReinforcement)
                    {
                        labelText = Resource.getLabel("famille") + " " + labelText;
                    }
                    label.setText(labelText);
                    label.setToolTipText(labelText);
                }

                return label;
            }
        }
    }
}
