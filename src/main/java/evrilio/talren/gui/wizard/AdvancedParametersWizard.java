/*
 * Builds and shows a settings dialog with two tabs: one for the open project and one for
 * application-wide settings. Each project control is an undoable widget with an anonymous source
 * whose getter and setter call ProjectUtils.getProject() at the moment of use, so reads and writes
 * reach whichever project is current then. The general controls are plain check boxes and a button
 * that write straight to Config.getConfig(), and the scroll-bar option also refreshes the main
 * frame's graphical panel. All the work happens in the constructor, which ends by making the
 * dialog visible, so creating the object is all a caller does.
 */
package evrilio.talren.gui.wizard;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JSeparator;
import javax.swing.JTabbedPane;
import javax.swing.SwingConstants;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

import evrilio.common.GUIFactory;
import evrilio.common.LoggedDialog;
import evrilio.common.MeshLayout;
import evrilio.common.Resource;
import evrilio.talren.business.PaintMode;
import evrilio.talren.business.ProjectUtils;
import evrilio.talren.file.Config;
import evrilio.talren.gui.MainFrame;
import evrilio.talren.gui.NullTabPreviewPainter;
import evrilio.talren.gui.ScaleParameterDialog;
import evrilio.talren.gui.undo.component.DoubleField;
import evrilio.talren.gui.undo.component.IntegerField;
import evrilio.talren.gui.undo.component.UndoableCheckBox;
import evrilio.talren.gui.undo.component.UndoableComboBox;

@SuppressWarnings("serial")
public class AdvancedParametersWizard extends LoggedDialog
{
    /**
     * The project-tab controls are kept as final fields that are set only when a project is open
     * and are null otherwise, so any code that reads them must handle null.
     */
    private final UndoableCheckBox gridEnabledCheckBox;
    private final DoubleField gridSizeField;
    private final UndoableCheckBox rulesEnabledCheckBox;
    private final UndoableCheckBox snapToGridCheckBox;
    private final UndoableCheckBox snapToGeometryCheckBox;
    private final IntegerField snapToGridStepField;
    private final IntegerField snapToGeometryStepField;
    private final UndoableCheckBox showPointNamesCheckBox;
    private final UndoableCheckBox showSegmentNamesCheckBox;
    private final UndoableCheckBox showPolygonNamesCheckBox;
    private final UndoableCheckBox showLoadNamesCheckBox;
    private final UndoableCheckBox showReinforcementNamesCheckBox;
    private final UndoableComboBox<PaintMode> paintModeComboBox;
    private final JButton projectDefaultScaleParameterButton;
    /**
     * The three general-tab fields from here down are built on every path, whether or not a
     * project is open.
     */
    private final JCheckBox forceAFifthCheckBox;
    private final JCheckBox showScrollBarsCheckBox;
    private final JButton generalDefaultScaleParameterButton;
    
    /**
     * Builds the close button first, then the project tab when a project is open, then the general
     * tab, wiring each control as it is created. Tab order follows from this: with a project, its
     * tab comes first; without one, the general tab is the only tab.
     */
    public AdvancedParametersWizard()
    {
        super(MainFrame.getMainFrame(), Resource.getLabel("parametres_avances"), true);
        
        // The dialog has a fixed 640 by 400 size and is centred over the main frame. Closing it
        // through the window frame disposes it, just as the close button does.
        setResizable(false);
        setSize(640, 400);
        setLocationRelativeTo(MainFrame.getMainFrame());
        setDefaultCloseOperation(DISPOSE_ON_CLOSE);
        
        JPanel mainPanel = new JPanel(new BorderLayout());
        setContentPane(mainPanel);
        
        JPanel buttonPanel = new JPanel();
        mainPanel.add(buttonPanel, BorderLayout.SOUTH);
        
        // The close button only disposes the dialog. The general check boxes write to Config as
        // soon as they change, so closing has nothing left to save for them.
        JButton closeButton = new JButton(Resource.getLabel("fermer"));
        closeButton.addActionListener(
            new ActionListener()
            {
                @Override
                public void actionPerformed(ActionEvent e)
                {
                    dispose();
                }
            });
        buttonPanel.add(closeButton);
        
        JTabbedPane tabbedPane = new JTabbedPane();
        tabbedPane.putClientProperty("lafwidgets.tabbedpanePreviewPainter", new NullTabPreviewPainter());
        mainPanel.add(tabbedPane, BorderLayout.CENTER);
        
        // The project tab is built only when isNull() reports false for the current project.
        // Because the fields are final, every one of them must be assigned on both branches, which
        // is why the else branch sets them to null.
        if (!ProjectUtils.getProject().isNull())
        {
            // The MeshZone arguments read as column, row, column span and row span. Column 8 holds
            // a vertical separator across all 10 rows, columns 0–7 hold the left-hand settings and
            // columns 9–16 hold the name-display toggles, which gives 17 columns. Paired cells
            // split the 8 left columns: (0,0,3,1) plus (3,0,5,1) for the grid toggle and its size,
            // and (0,2,4,1) plus (4,2,4,1) for a snap toggle and its step.
            JPanel projectPanel = new JPanel(new MeshLayout(17, 10));
            tabbedPane.add(Resource.getLabel("parametres_projet_courant"), projectPanel);
            
            projectPanel.add(new JSeparator(SwingConstants.VERTICAL), new MeshLayout.MeshZone(8, 0, 1, 10));
            
            // Every project check box follows this pattern: an anonymous source whose getValue and
            // setValue fetch the project afresh on each call, a display label, and a second label
            // key specific to that control.
            gridEnabledCheckBox = new UndoableCheckBox(
                new UndoableCheckBox.BooleanSource()
                {
                    @Override
                    public boolean getValue()
                    {
                        return ProjectUtils.getProject().isGridEnabled();
                    }
                    
                    @Override
                    public void setValue(boolean value)
                    {
                        ProjectUtils.getProject().setGridEnabled(value);
                    }
                },
                Resource.getLabel("affichage_grille"),
                Resource.getLabel("modification_affichage_grille"));
            
            // Each control is wrapped in its own FlowLayout panel, so it is laid out at its
            // preferred size inside its mesh cell. Toggles are aligned left; label-and-field pairs
            // are aligned right, next to the toggle they belong to.
            JPanel tempPanel = new JPanel(new FlowLayout(FlowLayout.LEFT));
            tempPanel.add(gridEnabledCheckBox);
            projectPanel.add(tempPanel, new MeshLayout.MeshZone(0, 0, 3, 1));
            
            gridSizeField = new DoubleField(
                new DoubleField.DoubleSource()
                {
                    @Override
                    public double getValue()
                    {
                        return ProjectUtils.getProject().getGridSize();
                    }
                    
                    @Override
                    public void setValue(double value)
                    {
                        ProjectUtils.getProject().setGridSize(value);
                    }
                },
                0.001,
                1000,
                0.5,
                GUIFactory.DECIMAL_FORMATTER_000,
                Resource.getLabel("modification_taille_grille"));
            // FlowLayout sizes each child at its preferred size, so an explicit preferred size (60
            // wide here, 40 for the step fields) keeps these fields compact.
            gridSizeField.setPreferredSize(new Dimension(60, 24));
            
            tempPanel = new JPanel(new FlowLayout(FlowLayout.RIGHT));
            tempPanel.add(new JLabel(Resource.getLabel("taille_grille")));
            tempPanel.add(gridSizeField);
            projectPanel.add(tempPanel, new MeshLayout.MeshZone(3, 0, 5, 1));
            
            // The rules toggle is alone on row 1 and spans all 8 left columns.
            rulesEnabledCheckBox = new UndoableCheckBox(
                new UndoableCheckBox.BooleanSource()
                {
                    @Override
                    public boolean getValue()
                    {
                        return ProjectUtils.getProject().isRulesEnabled();
                    }
                    
                    @Override
                    public void setValue(boolean value)
                    {
                        ProjectUtils.getProject().setRulesEnabled(value);
                    }
                },
                Resource.getLabel("affichage_regles"),
                Resource.getLabel("modification_affichage_regles"));
            
            tempPanel = new JPanel(new FlowLayout(FlowLayout.LEFT));
            tempPanel.add(rulesEnabledCheckBox);
            projectPanel.add(tempPanel, new MeshLayout.MeshZone(0, 1, 8, 1));
            
            // The snap-to-grid toggle and its step field share row 2. The geometry pair below
            // repeats the same layout on row 3.
            snapToGridCheckBox = new UndoableCheckBox(
                new UndoableCheckBox.BooleanSource()
                {
                    @Override
                    public boolean getValue()
                    {
                        return ProjectUtils.getProject().isSnapToGrid();
                    }
                    
                    @Override
                    public void setValue(boolean value)
                    {
                        ProjectUtils.getProject().setSnapToGrid(value);
                    }
                },
                Resource.getLabel("magnetise_sur_grille"),
                Resource.getLabel("modification_magnetisation_grille"));
            
            tempPanel = new JPanel(new FlowLayout(FlowLayout.LEFT));
            tempPanel.add(snapToGridCheckBox);
            projectPanel.add(tempPanel, new MeshLayout.MeshZone(0, 2, 4, 1));
            
            snapToGridStepField = new IntegerField(
                new IntegerField.IntegerSource()
                {
                    @Override
                    public int getValue()
                    {
                        return ProjectUtils.getProject().getSnapToGridStep();
                    }
                    
                    @Override
                    public void setValue(int value)
                    {
                        ProjectUtils.getProject().setSnapToGridStep(value);
                    }
                },
                0,
                1000,
                Resource.getLabel("modification_distance_magnetisation_grille"));
            snapToGridStepField.setPreferredSize(new Dimension(40,24));
            
            tempPanel = new JPanel(new FlowLayout(FlowLayout.RIGHT));
            tempPanel.add(new JLabel(Resource.getLabel("pas_magnetisation_grille")));
            tempPanel.add(snapToGridStepField);
            projectPanel.add(tempPanel, new MeshLayout.MeshZone(4, 2, 4, 1));
            
            snapToGeometryCheckBox = new UndoableCheckBox(
                new UndoableCheckBox.BooleanSource()
                {
                    @Override
                    public boolean getValue()
                    {
                        return ProjectUtils.getProject().isSnapToGeometry();
                    }
                    
                    @Override
                    public void setValue(boolean value)
                    {
                        ProjectUtils.getProject().setSnapToGeometry(value);
                    }
                },
                Resource.getLabel("magnetise_sur_geometrie"),
                Resource.getLabel("modification_magnetisation_geometrie"));
            // The geometry-snap check box is created and wired like the others but is disabled, so
            // its flag can't be changed from this dialog. The step field next to it stays enabled.
            snapToGeometryCheckBox.setEnabled(false);
            
            tempPanel = new JPanel(new FlowLayout(FlowLayout.LEFT));
            tempPanel.add(snapToGeometryCheckBox);
            projectPanel.add(tempPanel, new MeshLayout.MeshZone(0, 3, 4, 1));
            
            snapToGeometryStepField = new IntegerField(
                new IntegerField.IntegerSource()
                {
                    @Override
                    public int getValue()
                    {
                        return ProjectUtils.getProject().getSnapToGeometryStep();
                    }
                    
                    @Override
                    public void setValue(int value)
                    {
                        ProjectUtils.getProject().setSnapToGeometryStep(value);
                    }
                },
                0,
                1000,
                Resource.getLabel("modification_distance_magnetisation_geometrie"));
            snapToGeometryStepField.setPreferredSize(new Dimension(40,24));
            
            tempPanel = new JPanel(new FlowLayout(FlowLayout.RIGHT));
            tempPanel.add(new JLabel(Resource.getLabel("pas_magnetisation_geometrie")));
            tempPanel.add(snapToGeometryStepField);
            projectPanel.add(tempPanel, new MeshLayout.MeshZone(4, 3, 4, 1));
            
            // The right-hand half lists five name-display toggles on rows 0 to 4, each spanning
            // columns 9–16.
            showPointNamesCheckBox = new UndoableCheckBox(
                new UndoableCheckBox.BooleanSource()
                {
                    @Override
                    public boolean getValue()
                    {
                        return ProjectUtils.getProject().getShowPointNames();
                    }
                    
                    @Override
                    public void setValue(boolean value)
                    {
                        ProjectUtils.getProject().setShowPointNames(value);
                    }
                },
                Resource.getLabel("affichage_noms_points"),
                Resource.getLabel("modification_noms_points"));
            
            tempPanel = new JPanel(new FlowLayout(FlowLayout.LEFT));
            tempPanel.add(showPointNamesCheckBox);
            projectPanel.add(tempPanel, new MeshLayout.MeshZone(9, 0, 8, 1));
            
            showSegmentNamesCheckBox = new UndoableCheckBox(
                new UndoableCheckBox.BooleanSource()
                {
                    @Override
                    public boolean getValue()
                    {
                    	return ProjectUtils.getProject().getShowSegmentNames();
                    }
                    
                    @Override
                    public void setValue(boolean value)
                    {
                    	ProjectUtils.getProject().setShowSegmentNames(value);
                    }
                },
                Resource.getLabel("affichage_noms_segments"),
                Resource.getLabel("modification_noms_segments"));
            
            tempPanel = new JPanel(new FlowLayout(FlowLayout.LEFT));
            tempPanel.add(showSegmentNamesCheckBox);
            projectPanel.add(tempPanel, new MeshLayout.MeshZone(9, 1, 8, 1));
            
            showPolygonNamesCheckBox = new UndoableCheckBox(
                new UndoableCheckBox.BooleanSource()
                {
                    @Override
                    public boolean getValue()
                    {
                    	return ProjectUtils.getProject().getShowPolygonNames();
                    }
                    
                    @Override
                    public void setValue(boolean value)
                    {
                    	ProjectUtils.getProject().setShowPolygonNames(value);
                    }
                },
                Resource.getLabel("affichage_noms_polygones"),
                Resource.getLabel("modification_noms_polygones"));
            
            tempPanel = new JPanel(new FlowLayout(FlowLayout.LEFT));
            tempPanel.add(showPolygonNamesCheckBox);
            projectPanel.add(tempPanel, new MeshLayout.MeshZone(9, 2, 8, 1));
            
            showLoadNamesCheckBox = new UndoableCheckBox(
                new UndoableCheckBox.BooleanSource()
                {
                    @Override
                    public boolean getValue()
                    {
                    	return ProjectUtils.getProject().getShowLoadNames();
                    }
                    
                    @Override
                    public void setValue(boolean value)
                    {
                    	ProjectUtils.getProject().setShowLoadNames(value);
                    }
                },
                Resource.getLabel("affichage_noms_charges"),
                Resource.getLabel("modification_noms_charges"));
            
            tempPanel = new JPanel(new FlowLayout(FlowLayout.LEFT));
            tempPanel.add(showLoadNamesCheckBox);
            projectPanel.add(tempPanel, new MeshLayout.MeshZone(9, 3, 8, 1));
            
            showReinforcementNamesCheckBox = new UndoableCheckBox(
                new UndoableCheckBox.BooleanSource()
                {
                    @Override
                    public boolean getValue()
                    {
                    	return ProjectUtils.getProject().getShowReinforcementNames();
                    }
                    
                    @Override
                    public void setValue(boolean value)
                    {
                    	ProjectUtils.getProject().setShowReinforcementNames(value);
                    }
                },
                Resource.getLabel("affichage_noms_renforcements"),
                Resource.getLabel("modification_noms_renforcements"));
            
            tempPanel = new JPanel(new FlowLayout(FlowLayout.LEFT));
            tempPanel.add(showReinforcementNamesCheckBox);
            projectPanel.add(tempPanel, new MeshLayout.MeshZone(9, 4, 8, 1));
            
            // The choices come from PaintMode.values(), so every constant of that enum appears in
            // declaration order, and a new constant shows up here with no extra code.
            paintModeComboBox = new UndoableComboBox<PaintMode>(
                new UndoableComboBox.ObjectSource<PaintMode>()
                {
                    @Override
                    public PaintMode getValue()
                    {
                        return ProjectUtils.getProject().getPaintMode();
                    }
                    
                    @Override
                    public void setValue(PaintMode value)
                    {
                        ProjectUtils.getProject().setPaintMode(value);
                    }
                },
                PaintMode.values(),
                Resource.getLabel("modification_mode_remplissage"));
            
            // The label and the combo box sit in separate panels on row 4, so the label is at the
            // left in columns 0–3 and the box at the right in columns 4–7.
            tempPanel = new JPanel(new FlowLayout(FlowLayout.LEFT));
            JLabel tempLabel = new JLabel(Resource.getLabel("mode_remplissage"));
            tempPanel.add(tempLabel);
            projectPanel.add(tempPanel, new MeshLayout.MeshZone(0, 4, 4, 1));
            
            tempPanel = new JPanel(new FlowLayout(FlowLayout.RIGHT));
            tempPanel.add(paintModeComboBox);
            projectPanel.add(tempPanel, new MeshLayout.MeshZone(4, 4, 4, 1));
            
            projectDefaultScaleParameterButton = new JButton(Resource.getLabel("definir"));
            // Opens a ScaleParameterDialog on the current project. It then calls updateAll on the
            // main frame once that constructor returns, so the frame is refreshed after the
            // project's defaults have been edited.
            projectDefaultScaleParameterButton.addActionListener(
                new ActionListener()
                {
                    @Override
                    public void actionPerformed(ActionEvent e)
                    {
                        new ScaleParameterDialog(
                            AdvancedParametersWizard.this,
                            Resource.getLabel("parametres_defaut_echelle_projet"),
                            ProjectUtils.getProject());
                        MainFrame.getMainFrame().updateAll();
                    }
                });
            // Setting both the maximum and the preferred size pins the button at 68 by 25, the
            // same as the button on the general tab.
            projectDefaultScaleParameterButton.setMaximumSize(new Dimension(68, 25));
            projectDefaultScaleParameterButton.setPreferredSize(new Dimension(68, 25));
            
            tempPanel = new JPanel(new FlowLayout(FlowLayout.LEFT));
            tempLabel = new JLabel(Resource.getLabel("definir_parametres_defaut_impressions_projet"));
            tempPanel.add(tempLabel);
            // The explanation label spans rows 5 and 6 in columns 0–5. The button beside it spans
            // the same two rows in columns 6–7.
            projectPanel.add(tempPanel, new MeshLayout.MeshZone(0, 5, 6, 2));
            
            tempPanel = new JPanel(new FlowLayout(FlowLayout.RIGHT));
            // Adds 2 pixels of empty space above the button within its two-row cell.
            tempPanel.setBorder(BorderFactory.createEmptyBorder(2, 0, 0, 0));
            tempPanel.add(projectDefaultScaleParameterButton);
            projectPanel.add(tempPanel, new MeshLayout.MeshZone(6, 5, 2, 2));
        }
        else
        {
            // Without a project, each project field is set to null explicitly. A final field must
            // be definitely assigned on every constructor path, so removing any of these lines is
            // a compile error.
            this.gridEnabledCheckBox = null;
            this.gridSizeField = null;
            this.rulesEnabledCheckBox = null;
            this.snapToGridCheckBox = null;
            this.snapToGeometryCheckBox = null;
            this.snapToGridStepField = null;
            this.snapToGeometryStepField = null;
            this.showPointNamesCheckBox = null;
            this.showSegmentNamesCheckBox = null;
            this.showPolygonNamesCheckBox = null;
            this.showLoadNamesCheckBox = null;
            this.showReinforcementNamesCheckBox = null;
            this.paintModeComboBox = null;
            this.projectDefaultScaleParameterButton = null;
        }
        
        // The general tab uses the same 17-by-10 mesh and the same column-8 separator, though all
        // its controls sit in the left 8 columns.
        JPanel generalPanel = new JPanel(new MeshLayout(17, 10));
        tabbedPane.add(Resource.getLabel("parametres_generaux"), generalPanel);
        
        generalPanel.add(new JSeparator(SwingConstants.VERTICAL), new MeshLayout.MeshZone(8, 0, 1, 10));
        
        // Starts from the global configuration value. Every item change writes the new selection
        // straight back to Config, with no undo entry and no refresh of the main frame.
        forceAFifthCheckBox = new JCheckBox(Resource.getLabel("forcer_cinquieme"), Config.getConfig().isForceAFifth());
        forceAFifthCheckBox.setToolTipText(Resource.getLabel("forcer_cinquieme_tip"));
        forceAFifthCheckBox.addItemListener(
            new ItemListener()
            {
                @Override
                public void itemStateChanged(ItemEvent e)
                {
                    Config.getConfig().setForceAFifth(forceAFifthCheckBox.isSelected());
                }
            });

        JPanel tempPanel = new JPanel(new FlowLayout(FlowLayout.LEFT));
        tempPanel.add(forceAFifthCheckBox);
        generalPanel.add(tempPanel, new MeshLayout.MeshZone(0, 0, 8, 1));
        
        // Also starts from Config. The item listener stores the choice, then calls update(true) on
        // the graphical panel and ensurePaintableIsVisible with the current project.
        showScrollBarsCheckBox = new JCheckBox(Resource.getLabel("afficher_barres_defilement"), Config.getConfig().isShowScrollBars());
        
        showScrollBarsCheckBox.addItemListener(
            new ItemListener()
            {
                @Override
                public void itemStateChanged(ItemEvent e)
                {
                    // The configuration is written first, so the refresh that follows runs after
                    // the new value is stored.
                    Config.getConfig().setShowScrollBars(showScrollBarsCheckBox.isSelected());
                    
                    MainFrame.getMainFrame().getGraphicalPanel().update(true);
                    MainFrame.getMainFrame().getGraphicalPanel().ensurePaintableIsVisible(ProjectUtils.getProject());
                }
            });
        
        // A ChangeListener fires on every change to the button model, including rollover, press
        // and arm, not only on selection. The graphical panel is therefore refreshed on those
        // events too, and a click triggers refreshes from both this listener and the item
        // listener.
        showScrollBarsCheckBox.addChangeListener(
            new ChangeListener()
            {
                @Override
                public void stateChanged(ChangeEvent e)
                {
                    MainFrame.getMainFrame().getGraphicalPanel().update(true);
                    MainFrame.getMainFrame().getGraphicalPanel().ensurePaintableIsVisible(ProjectUtils.getProject());
                }
            });
        
        tempPanel = new JPanel(new FlowLayout(FlowLayout.LEFT));
        tempPanel.add(showScrollBarsCheckBox);
        generalPanel.add(tempPanel, new MeshLayout.MeshZone(0, 1, 8, 1));
        
        // Laid out like the project button, but it edits Config.getConfig() and triggers no
        // main-frame update afterwards.
        generalDefaultScaleParameterButton = new JButton(Resource.getLabel("definir"));
        generalDefaultScaleParameterButton.addActionListener(
            new ActionListener()
            {
                @Override
                public void actionPerformed(ActionEvent e)
                {
                    new ScaleParameterDialog(
                        AdvancedParametersWizard.this,
                        Resource.getLabel("parametres_defaut_echelle_global"),
                        Config.getConfig());
                }
            });
        generalDefaultScaleParameterButton.setMaximumSize(new Dimension(68, 25));
        generalDefaultScaleParameterButton.setPreferredSize(new Dimension(68, 25));
        
        tempPanel = new JPanel(new FlowLayout(FlowLayout.LEFT));
        JLabel tempLabel = new JLabel(Resource.getLabel("definir_parametres_defaut_impressions_general"));
        tempPanel.add(tempLabel);
        generalPanel.add(tempPanel, new MeshLayout.MeshZone(0, 2, 6, 2));
        
        tempPanel = new JPanel(new FlowLayout(FlowLayout.RIGHT));
        tempPanel.setBorder(BorderFactory.createEmptyBorder(2, 0, 0, 0));
        tempPanel.add(generalDefaultScaleParameterButton);
        generalPanel.add(tempPanel, new MeshLayout.MeshZone(6, 2, 2, 2));
        
        // The dialog is made visible only after both tabs are filled in, so it first appears
        // complete.
        setVisible(true);
    }
    
}
