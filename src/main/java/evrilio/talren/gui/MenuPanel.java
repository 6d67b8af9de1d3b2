/*
 * Builds the top strip of the main window inside one non-floating JToolBar: three drop-down menus
 * (file, project, help) opened from toolbar buttons, then groups of shortcut, zoom, context-tool
 * and calculation buttons. Menu and button handlers forward to the main frame singleton and to the
 * current project from ProjectUtils, and most of them append a line to the cartouche panel's
 * history. The update methods recompute the enabled state of every control and rebuild the
 * recent-projects submenu from the project, the undo manager and the config. They also rebuild the
 * tool buttons from the node selected in the staging panel. The tool buttons and the window-zoom
 * toggle share the currentTool field, and each switch unloads the previous tool before loading the
 * next. The calculation and result methods are static, so they can be started for any given stage
 * or situation.
 */
package evrilio.talren.gui;

import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Point;
import java.awt.Toolkit;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.InputEvent;
import java.awt.event.KeyEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.geom.AffineTransform;
import java.io.File;
import java.io.IOException;

import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.ButtonGroup;
import javax.swing.JButton;
import javax.swing.JMenu;
import javax.swing.JMenuItem;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JPopupMenu;
import javax.swing.JToggleButton;
import javax.swing.JToolBar;
import javax.swing.KeyStroke;
import javax.swing.SwingUtilities;
import javax.swing.event.PopupMenuEvent;
import javax.swing.undo.UndoManager;

import evrilio.common.Common;
import evrilio.common.GUIFactory;
import evrilio.common.List2;
import evrilio.common.Resource;
import evrilio.common.SmartList;
import evrilio.common.Tools;
import evrilio.common.VetoException;
import evrilio.common.event.ActionListenerWithArguments;
import evrilio.common.event.PopupMenuAdapter;
import evrilio.common.task.Task;
import evrilio.common.task.TaskList;
import evrilio.talren.business.CalculationMethod;
import evrilio.talren.business.Paintable;
import evrilio.talren.business.ProjectUtils;
import evrilio.talren.business.Situation;
import evrilio.talren.business.Stage;
import evrilio.talren.business.paintinfo.PaintInfo;
import evrilio.talren.business.paintinfo.PaintInfoBuilder;
import evrilio.talren.business.result.FailureCircle;
import evrilio.talren.business.result.FailurePolyline;
import evrilio.talren.business.result.FailureSpiral;
import evrilio.talren.business.soilaction.SingleAnchor;
import evrilio.talren.business.soilaction.SingleDistributedLoad;
import evrilio.talren.business.soilaction.SingleLinearLoad;
import evrilio.talren.business.soilaction.SingleNail;
import evrilio.talren.business.soilaction.SingleStrip;
import evrilio.talren.business.soilaction.SingleStrut;
import evrilio.talren.business.variability.VariabilityManager;
import evrilio.talren.file.Config;
import evrilio.talren.gui.image.Image;
import evrilio.talren.gui.print.PrintWizard;
import evrilio.talren.gui.propertypanel.GeometryPropertyPanel;
import evrilio.talren.gui.propertypanel.StagePropertyPanel;
import evrilio.talren.gui.propertypanel.StandardResultPropertyPanel;
import evrilio.talren.gui.propertypanel.VariabilityResultPropertyPanel;
import evrilio.talren.gui.tablemodel.AnchorTableModel;
import evrilio.talren.gui.tablemodel.DistributedLoadTableModel;
import evrilio.talren.gui.tablemodel.LinearLoadTableModel;
import evrilio.talren.gui.tablemodel.NailTableModel;
import evrilio.talren.gui.tablemodel.SoilLayerTableModel;
import evrilio.talren.gui.tablemodel.StripTableModel;
import evrilio.talren.gui.tablemodel.StrutTableModel;
import evrilio.talren.gui.task.DecodeStandardResultTask;
import evrilio.talren.gui.task.DecodeVariabilityResultTask;
import evrilio.talren.gui.task.EarthPressureWizardTaskGroup;
import evrilio.talren.gui.task.Level4CalculationTaskGroup;
import evrilio.talren.gui.task.PreparePrintTask;
import evrilio.talren.gui.task.TaskDialog;
import evrilio.talren.gui.tool.ComboPoint;
import evrilio.talren.gui.tool.Tool;
import evrilio.talren.gui.tool.ToolContextBuilder;
import evrilio.talren.gui.tool.ToolSet;
import evrilio.talren.gui.tool.WindowZoomTool;
import evrilio.talren.gui.tree.TalrenNode;
import evrilio.talren.gui.undo.SlopeReversalEdit;
import evrilio.talren.gui.wizard.AdvancedParametersWizard;
import evrilio.talren.gui.wizard.HistoryWizard;
import evrilio.talren.gui.wizard.SummaryWizard;

/**
 * Every control is created in the constructor and kept in a final field so that update can enable,
 * disable, hide or relabel it later. The constructor ends by calling update, so the initial states
 * come from the project state at that moment.
 */
public class MenuPanel extends JPanel
{
	private final JToolBar menuBar = new JToolBar();
	
	private final JButton fileButton;
	private final JPopupMenu filePopupMenu;
	private final JMenuItem newMenuItem, openMenuItem, openExampleMenuItem;
	private final JMenu openRecentsMenu;
	private final JMenuItem revertMenuItem, closeMenuItem, saveMenuItem, saveAsMenuItem, printMenuItem, quitMenuItem;
	
	private final JButton projectButton;
	private final JPopupMenu projectPopupMenu;
	private final JMenuItem undoMenuItem, redoMenuItem, viewHistoryMenuItem;
	private final JMenuItem viewGeometryMenuItem, viewSoilLayersMenuItem, viewLoadsMenuItem, viewReinforcementsMenuItem;
	private final JMenuItem reverseSlopeMenuItem;
	private final JMenuItem deletePrintShotsMenuItem;
	private final JMenuItem advancedParametersMenuItem;
	
	private final JButton helpButton;
	private final JPopupMenu helpPopupMenu;
	private final JMenuItem helpMenuItem, aboutMenuItem;
	
	/**
	 * Time in milliseconds at which any of the three popups last began to close. It is shared by
	 * all three menus so the mousePressed handlers can tell a press that just closed a menu from a
	 * fresh press.
	 */
	private long lastTimeBecomeInvisible;
	/**
	 * Which menu was opened last: 1 for file, 2 for project, 10 for help. It is only compared for
	 * equality, together with lastTimeBecomeInvisible, in the press filter.
	 */
	private int lastOpenedMenuIndex;
	/**
	 * Horizontal strut between the tool group and the calculation group. update resizes it from
	 * the window width so the calculation group is pushed toward the right end, and hides it when
	 * there is not enough room.
	 */
	private final Box.Filler filler;
	
	private final JButton newButton, openButton, feelingLuckyButton, saveButton, printButton;
	private final JButton undoButton, redoButton;
	private final JPanel shortcutPanel;
	
	private final JPanel zoomPanel;
	private final JButton zoomInitButton;
	private final JToggleButton zoomLockButton;
	private final JButton zoomOutButton, zoomInButton;
	private final WindowZoomButton windowZoomButton;
	private final JButton zoomToSelectedPaintableButton;
	
	/**
	 * Tool whose load was last called and which must receive unload on the next switch; null when
	 * none is active. It is written by setToolsInToolPanel, ToolButton and WindowZoomButton, so
	 * every writer unloads the old value before overwriting it.
	 */
	private Tool currentTool;
	private final JPanel toolPanel;
	/**
	 * Keeps at most one ToolButton selected. Buttons are removed from the group before the tool
	 * panel is emptied so that stale buttons do not remain in it.
	 */
	private final ButtonGroup toolButtonGroup;
	
	private final JPanel calculationPanel;
	private final JButton calculateButton, calculateAllSituationsButton, calculateAllStagesButton, goToResultsButton;
	
	/**
	 * Shared empty tool list, passed to setToolsInToolPanel to clear the tool panel.
	 */
	public static final Tool<?>[] EMPTY_TOOLS = new Tool[0];
	
	/**
	 * Screen size read once when the class loads. The wide summary tables use its width minus 50
	 * pixels.
	 */
	private static final Dimension SCREEN_SIZE = Toolkit.getDefaultToolkit().getScreenSize();
	
	public MenuPanel()
	{
		menuBar.setFloatable(false);
		menuBar.setBackground(new Color(228, 233, 238));
		menuBar.setOpaque(false);
		add(menuBar);
		
		
		filePopupMenu = new JPopupMenu();
		// The file button's selected look follows the popup's visibility, and the closing time is
		// recorded for the press filter below.
		filePopupMenu.addPopupMenuListener(new PopupMenuAdapter()
		{
			@Override
			public void popupMenuWillBecomeInvisible(final PopupMenuEvent e)
			{
				lastTimeBecomeInvisible = System.currentTimeMillis();
				fileButton.setSelected(false);
			}
			
			@Override
			public void popupMenuWillBecomeVisible(final PopupMenuEvent e)
			{
				fileButton.setSelected(true);
			}
		});
		fileButton = GUIFactory.createUnderButton(Image.getIcon("file_menu_icon.png"), "fichier", null);
		menuBar.add(fileButton);
		fileButton.addMouseListener(new MouseAdapter()
		{
			@Override
			public void mousePressed(final MouseEvent e)
			{
				// A press opens the menu unless this same menu was the last one opened and a menu
				// closed less than 100 ms ago, so a press that itself caused the popup to close
				// does not reopen it at once. Example: the menu closes at t=1000 and the press is
				// handled at t=1020 with index 1, so the menu stays shut. A press at t=1200 opens
				// it again.
				if ((lastOpenedMenuIndex != 1) || (System.currentTimeMillis() - lastTimeBecomeInvisible > 100))
				{
					lastOpenedMenuIndex = 1;
					filePopupMenu.show(fileButton, 0, fileButton.getHeight());
				}
			}
			
			@Override
			public void mouseEntered(final MouseEvent e)
			{
				// While any of the three popups is open, hovering over a different menu button
				// opens that button's menu, so the pointer can slide across the buttons as on a
				// menu bar.
				if (isPopupMenuOpened() && !filePopupMenu.isVisible())
				{
					lastOpenedMenuIndex = 1;
					filePopupMenu.show(fileButton, 0, fileButton.getHeight());
				}
			}
		});
		// Each menu item that has a toolbar twin calls the same private action method (newAction,
		// openAction, saveAction or printAction), so both entry points behave alike.
		newMenuItem = new JMenuItem(Resource.getLabel("nouveau_projet") + "...", Image.getIcon("new_icon.png"));
		newMenuItem.setAccelerator(KeyStroke.getKeyStroke(KeyEvent.VK_N, InputEvent.CTRL_DOWN_MASK));
		newMenuItem.addActionListener(new ActionListener()
		{
			@Override
			public void actionPerformed(final ActionEvent e)
			{
				newAction();
			}
		});
		filePopupMenu.add(newMenuItem);
		openMenuItem = new JMenuItem(Resource.getLabel("ouvrir_projet") + "...", Image.getIcon("open_icon.png"));
		openMenuItem.setAccelerator(KeyStroke.getKeyStroke(KeyEvent.VK_O, InputEvent.CTRL_DOWN_MASK));
		openMenuItem.addActionListener(new ActionListener()
		{
			@Override
			public void actionPerformed(final ActionEvent e)
			{
				openAction();
			}
		});
		filePopupMenu.add(openMenuItem);
		openExampleMenuItem = new JMenuItem(Resource.getLabel("ouvrir_projet_exemple") + "...", Image.getIcon("open_example_icon.png"));
		openExampleMenuItem.setAccelerator(KeyStroke.getKeyStroke(KeyEvent.VK_M, InputEvent.CTRL_DOWN_MASK));
		openExampleMenuItem.addActionListener(new ActionListener()
		{
			@Override
			public void actionPerformed(final ActionEvent e)
			{
				openExampleAction();
			}
		});
		filePopupMenu.add(openExampleMenuItem);
		// The recent-projects submenu starts empty and its items are rebuilt from Config on each
		// update call.
		openRecentsMenu = new JMenu(Resource.getLabel("ouvrir_projet_recent"));
		openRecentsMenu.setIcon(Image.getIcon("open_recent_icon.png"));
		filePopupMenu.add(openRecentsMenu);
		revertMenuItem = new JMenuItem(Resource.getLabel("restaurer_projet"), Image.getIcon("revert_icon.png"));
		revertMenuItem.setAccelerator(KeyStroke.getKeyStroke(KeyEvent.VK_K, InputEvent.CTRL_DOWN_MASK));
		revertMenuItem.addActionListener(new ActionListener()
		{
			@Override
			public void actionPerformed(final ActionEvent e)
			{
				// A VetoException from revertProject ends the handler before the history line is
				// added, so a refused revert leaves no trace in the history.
				try
				{
					MainFrame.getMainFrame().revertProject();
					MainFrame.getMainFrame().getCartouchePanel().addHistoryLine(Resource.getLabel("projet_restaure", new String[] {"%p", ProjectUtils.getProject().getFile().getName()}));
				}
				catch (final VetoException vetoEx)
				{
				}
			}
		});
		filePopupMenu.add(revertMenuItem);
		closeMenuItem = new JMenuItem(Resource.getLabel("fermer_projet"), Image.getIcon("close_icon.png"));
		closeMenuItem.setAccelerator(KeyStroke.getKeyStroke(KeyEvent.VK_W, InputEvent.CTRL_DOWN_MASK));
		closeMenuItem.addActionListener(new ActionListener()
		{
			@Override
			public void actionPerformed(final ActionEvent e)
			{
				try
				{
					// The file name is read before closeProject, while the closing project is
					// still current. The history line is written only after closing went through
					// without a veto.
					final String project = ProjectUtils.getProject().getFile().getName();
					MainFrame.getMainFrame().closeProject();
					MainFrame.getMainFrame().getCartouchePanel().addHistoryLine(Resource.getLabel("projet_ferme", new String[] {"%p", project}));
				}
				catch (final VetoException vetoEx)
				{
				}
			}
		});
		filePopupMenu.add(closeMenuItem);
		filePopupMenu.addSeparator();
		saveMenuItem = new JMenuItem(Resource.getLabel("enregistrer_projet"), Image.getIcon("save_icon.png"));
		saveMenuItem.setAccelerator(KeyStroke.getKeyStroke(KeyEvent.VK_S, InputEvent.CTRL_DOWN_MASK));
		saveMenuItem.addActionListener(new ActionListener()
		{
			@Override
			public void actionPerformed(final ActionEvent e)
			{
				saveAction();
			}
		});
		filePopupMenu.add(saveMenuItem);
		saveAsMenuItem = new JMenuItem(Resource.getLabel("enregistrer_projet_sous") + "...", Image.getIcon("save_as_icon.png"));
		saveAsMenuItem.setAccelerator(KeyStroke.getKeyStroke(KeyEvent.VK_R, InputEvent.CTRL_DOWN_MASK));
		saveAsMenuItem.addActionListener(new ActionListener()
		{
			@Override
			public void actionPerformed(final ActionEvent e)
			{
				try
				{
					MainFrame.getMainFrame().saveProjectAs();
				}
				catch (final VetoException vetoEx)
				{
				}
			}
		});
		filePopupMenu.add(saveAsMenuItem);
		filePopupMenu.addSeparator();
		printMenuItem = new JMenuItem(Resource.getLabel("imprimer_projet") + "...", Image.getIcon("print_icon.png"));
		printMenuItem.setAccelerator(KeyStroke.getKeyStroke(KeyEvent.VK_P, InputEvent.CTRL_DOWN_MASK));
		printMenuItem.addActionListener(new ActionListener()
		{
			@Override
			public void actionPerformed(final ActionEvent e)
			{
				printAction();
			}
		});
		filePopupMenu.add(printMenuItem);
		filePopupMenu.addSeparator();
		quitMenuItem = new JMenuItem(Resource.getLabel("quitter"), Image.getIcon("quit_icon.png"));
		quitMenuItem.setAccelerator(KeyStroke.getKeyStroke(KeyEvent.VK_Q, InputEvent.CTRL_DOWN_MASK));
		quitMenuItem.addActionListener(new ActionListener()
		{
			@Override
			public void actionPerformed(final ActionEvent e)
			{
				try
				{
					// Quitting first closes any open project. A VetoException from closeProject
					// skips both the history lines and Common.exit, so the application keeps
					// running.
					if (!ProjectUtils.getProject().isNull())
					{
						final String project = ProjectUtils.getProject().getFile().getName();
						MainFrame.getMainFrame().closeProject();
						MainFrame.getMainFrame().getCartouchePanel().addHistoryLine(Resource.getLabel("projet_ferme", new String[] {"%p", project}));
					}
					// Launcher.isLtMode chooses which of two shutdown texts is written to the
					// history before exiting.
					if (Launcher.isLtMode())
					{
						MainFrame.getMainFrame().getCartouchePanel().addHistoryLine(Resource.getLabel("fermeture_talren_lt"));
					}
					else
					{
						MainFrame.getMainFrame().getCartouchePanel().addHistoryLine(Resource.getLabel("fermeture_talren"));
					}
					Common.exit(0);
				}
				catch (final VetoException vetoEx)
				{
				}
			}
		});
		filePopupMenu.add(quitMenuItem);
		
		projectPopupMenu = new JPopupMenu();
		projectPopupMenu.addPopupMenuListener(new PopupMenuAdapter()
		{
			@Override
			public void popupMenuWillBecomeInvisible(final PopupMenuEvent e)
			{
				lastTimeBecomeInvisible = System.currentTimeMillis();
				projectButton.setSelected(false);
			}
			
			@Override
			public void popupMenuWillBecomeVisible(final PopupMenuEvent e)
			{
				projectButton.setSelected(true);
			}
		});
		projectButton = GUIFactory.createUnderButton(Image.getIcon("project_icon.png"), "projet", null);
		menuBar.add(projectButton);
		projectButton.addMouseListener(new MouseAdapter()
		{
			@Override
			public void mousePressed(final MouseEvent e)
			{
				if ((lastOpenedMenuIndex != 2) || (System.currentTimeMillis() - lastTimeBecomeInvisible > 100))
				{
					lastOpenedMenuIndex = 2;
					projectPopupMenu.show(projectButton, 0, projectButton.getHeight());
				}
			}
			
			@Override
			public void mouseEntered(final MouseEvent e)
			{
				if (isPopupMenuOpened() && !projectPopupMenu.isVisible())
				{
					lastOpenedMenuIndex = 2;
					projectPopupMenu.show(projectButton, 0, projectButton.getHeight());
				}
			}
		});
		undoMenuItem = new JMenuItem(Resource.getLabel("annuler"), Image.getIcon("undo_icon.png"));
		undoMenuItem.setAccelerator(KeyStroke.getKeyStroke(KeyEvent.VK_Z, InputEvent.CTRL_DOWN_MASK));
		undoMenuItem.addActionListener(new ActionListener()
		{
			@Override
			public void actionPerformed(final ActionEvent e)
			{
				// The presentation name is read before undo, because afterwards the manager
				// describes the next edit in line; the history line therefore names the edit just
				// undone. updateAll then refreshes the screens, including this panel's undo and
				// redo texts.
				final String actionString = MainFrame.getMainFrame().getUndoManager().getUndoPresentationName();
				MainFrame.getMainFrame().getUndoManager().undo();
				MainFrame.getMainFrame().getCartouchePanel().addHistoryLine(Resource.getLabel("action_annulee", new String[] {"%a", Tools.convertToPretty(actionString)}));
				MainFrame.getMainFrame().updateAll();
			}
		});
		projectPopupMenu.add(undoMenuItem);
		redoMenuItem = new JMenuItem(Resource.getLabel("refaire"), Image.getIcon("redo_icon.png"));
		redoMenuItem.setAccelerator(KeyStroke.getKeyStroke(KeyEvent.VK_Y, InputEvent.CTRL_DOWN_MASK));
		redoMenuItem.addActionListener(new ActionListener()
		{
			@Override
			public void actionPerformed(final ActionEvent e)
			{
				// Same order as undo: the name of the edit about to be redone is captured before
				// redo changes it.
				final String actionString = MainFrame.getMainFrame().getUndoManager().getRedoPresentationName();
				MainFrame.getMainFrame().getUndoManager().redo();
				MainFrame.getMainFrame().getCartouchePanel().addHistoryLine(Resource.getLabel("action_retablie", new String[] {"%a", Tools.convertToPretty(actionString)}));
				MainFrame.getMainFrame().updateAll();
			}
		});
		projectPopupMenu.add(redoMenuItem);
		viewHistoryMenuItem = new JMenuItem(Resource.getLabel("voir_historique") + "...", Image.getIcon("view_history_icon.png"));
		viewHistoryMenuItem.setAccelerator(KeyStroke.getKeyStroke(KeyEvent.VK_H, InputEvent.CTRL_DOWN_MASK));
		viewHistoryMenuItem.addActionListener(new ActionListener()
		{
			@Override
			public void actionPerformed(final ActionEvent e)
			{
				new HistoryWizard();
			}
		});
		projectPopupMenu.add(viewHistoryMenuItem);
		projectPopupMenu.addSeparator();
		viewGeometryMenuItem = new JMenuItem(Resource.getLabel("tableau_recapitulatif_geometrie") + "...", Image.getIcon("geometry_icon.png"));
		viewGeometryMenuItem.setEnabled(false);
		viewGeometryMenuItem.addActionListener(new ActionListener()
		{
			@Override
			public void actionPerformed(final ActionEvent e)
			{
				// The dialog gets one tab per non-empty category, each titled with its label
				// followed by the count in parentheses; for example, 12 points give a tab title
				// ending in (12). update enables this item only when at least one of the two
				// counts is positive.
				final SummaryWizard summaryWizard = new SummaryWizard(Resource.getLabel("tableau_recapitulatif_geometrie"), new Dimension(300, 400));
				if (ProjectUtils.getProject().getPointCount() > 0)
				{
					summaryWizard.addTab(Resource.getLabel("points") + " (" + ProjectUtils.getProject().getPointCount() + ")", Image.getIcon("points_icon.png"), new SummaryWizard.NonReadOnlyDirectTableModelBridge(new GeometryPropertyPanel.PointTableModel()));
				}
				if (ProjectUtils.getProject().getSegmentCount() > 0)
				{
					summaryWizard.addTab(Resource.getLabel("segments") + " (" + ProjectUtils.getProject().getSegmentCount() + ")", Image.getIcon("segments_icon.png"), new GeometryPropertyPanel.SegmentTableModel());
				}
				summaryWizard.setVisible(true);
			}
		});
		projectPopupMenu.add(viewGeometryMenuItem);
		viewSoilLayersMenuItem = new JMenuItem(Resource.getLabel("tableau_recapitulatif_couches_sol") + "...", Image.getIcon("soil_layers_icon.png"));
		viewSoilLayersMenuItem.setEnabled(false);
		viewSoilLayersMenuItem.addActionListener(new ActionListener()
		{
			@Override
			public void actionPerformed(final ActionEvent e)
			{
				// The soil layer table takes the screen width minus 50 pixels. On a 1920 pixel
				// wide screen the dialog is 1870 by 400.
				final SummaryWizard summaryWizard = new SummaryWizard(Resource.getLabel("tableau_recapitulatif_couches_sol"), new Dimension(SCREEN_SIZE.width - 50, 400));
				if (ProjectUtils.getProject().getSoilLayerCount() > 0)
				{
					summaryWizard.addTab(Resource.getLabel("couches_sol") + " (" + ProjectUtils.getProject().getSoilLayerCount() + ")", Image.getIcon("soil_layers_icon.png"), new SoilLayerTableModel());
				}
				summaryWizard.setVisible(true);
			}
		});
		projectPopupMenu.add(viewSoilLayersMenuItem);
		viewLoadsMenuItem = new JMenuItem(Resource.getLabel("tableau_recapitulatif_charges") + "...", Image.getIcon("loads_icon.png"));
		viewLoadsMenuItem.setEnabled(false);
		viewLoadsMenuItem.addActionListener(new ActionListener()
		{
			@Override
			public void actionPerformed(final ActionEvent e)
			{
				final SummaryWizard summaryWizard = new SummaryWizard(Resource.getLabel("tableau_recapitulatif_charges"), new Dimension(600, 400));
				// Counts come from getCompiledLoadCount for each load class, and a tab is added
				// only for a load type with at least one compiled load. The count variable is
				// reused for the second type.
				int count = ProjectUtils.getProject().getCompiledLoadCount(SingleDistributedLoad.class);
				if (count > 0)
				{
					summaryWizard.addTab(Resource.getLabel("charges_reparties") + " (" + count + ")", Image.getIcon("distributed_loads_icon.png"), new DistributedLoadTableModel());
				}
				count = ProjectUtils.getProject().getCompiledLoadCount(SingleLinearLoad.class);
				if (count > 0)
				{
					summaryWizard.addTab(Resource.getLabel("charges_lineaires") + " (" + count + ")", Image.getIcon("linear_loads_icon.png"), new LinearLoadTableModel());
				}
				summaryWizard.setVisible(true);
			}
		});
		projectPopupMenu.add(viewLoadsMenuItem);
		viewReinforcementsMenuItem = new JMenuItem(Resource.getLabel("tableau_recapitulatif_renforcements") + "...", Image.getIcon("reinforcements_icon.png"));
		viewReinforcementsMenuItem.setEnabled(false);
		viewReinforcementsMenuItem.addActionListener(new ActionListener()
		{
			@Override
			public void actionPerformed(final ActionEvent e)
			{
				final SummaryWizard summaryWizard = new SummaryWizard(Resource.getLabel("tableau_recapitulatif_renforcements"), new Dimension(SCREEN_SIZE.width - 50, 400));
				// Four reinforcement types are checked in turn with the same count variable. Each
				// non-empty type adds one tab, so the dialog shows between zero and four tabs.
				int count = ProjectUtils.getProject().getCompiledReinforcementCount(SingleNail.class);
				if (count > 0)
				{
					summaryWizard.addTab(Resource.getLabel("clous") + " (" + count + ")", Image.getIcon("nails_icon.png"), new NailTableModel());
				}
				count = ProjectUtils.getProject().getCompiledReinforcementCount(SingleAnchor.class);
				if (count > 0)
				{
					summaryWizard.addTab(Resource.getLabel("tirants") + " (" + count + ")", Image.getIcon("anchors_icon.png"), new AnchorTableModel());
				}
				count = ProjectUtils.getProject().getCompiledReinforcementCount(SingleStrip.class);
				if (count > 0)
				{
					summaryWizard.addTab(Resource.getLabel("bandes") + " (" + count + ")", Image.getIcon("strips_icon.png"), new StripTableModel());
				}
				count = ProjectUtils.getProject().getCompiledReinforcementCount(SingleStrut.class);
				if (count > 0)
				{
					summaryWizard.addTab(Resource.getLabel("butons") + " (" + count + ")", Image.getIcon("struts_icon.png"), new StrutTableModel());
				}
				summaryWizard.setVisible(true);
			}
		});
		projectPopupMenu.add(viewReinforcementsMenuItem);
		projectPopupMenu.addSeparator();
		reverseSlopeMenuItem = new JMenuItem(Resource.getLabel("retourner_coupe_sol"), Image.getIcon("reverse_slope_icon.png"));
		reverseSlopeMenuItem.setAccelerator(KeyStroke.getKeyStroke(KeyEvent.VK_I, InputEvent.CTRL_DOWN_MASK));
		reverseSlopeMenuItem.setEnabled(false);
		reverseSlopeMenuItem.addActionListener(new ActionListener()
		{
			@Override
			public void actionPerformed(final ActionEvent e)
			{
				// The edit produced by doo is registered with the undo manager, so the reversal
				// appears in the undo and redo entries. updateAll then refreshes the display and
				// this panel.
				MainFrame.getMainFrame().getUndoManager().addEdit(new SlopeReversalEdit().doo());
				MainFrame.getMainFrame().updateAll();
			}
		});
		projectPopupMenu.add(reverseSlopeMenuItem);
		projectPopupMenu.addSeparator();
		deletePrintShotsMenuItem = new JMenuItem(Resource.getLabel("supprimer_cliches_impression"), Image.getIcon("delete_print_shot_icon.png"));
		deletePrintShotsMenuItem.setAccelerator(KeyStroke.getKeyStroke(KeyEvent.VK_U, InputEvent.CTRL_DOWN_MASK));
		deletePrintShotsMenuItem.setEnabled(false);
		deletePrintShotsMenuItem.addActionListener(new ActionListener()
		{
			@Override
			public void actionPerformed(final ActionEvent e)
			{
				// Print shots are cleared at once, with no confirmation and no undo entry added
				// here.
				MainFrame.getMainFrame().getPrintShotManager().clear();
				MainFrame.getMainFrame().updateAll();
			}
		});
		projectPopupMenu.add(deletePrintShotsMenuItem);
		projectPopupMenu.addSeparator();
		advancedParametersMenuItem = new JMenuItem(Resource.getLabel("parametres_avances") + "...", Image.getIcon("advanced_properties_icon.png"));
		advancedParametersMenuItem.setAccelerator(KeyStroke.getKeyStroke(KeyEvent.VK_J, InputEvent.CTRL_DOWN_MASK));
		advancedParametersMenuItem.addActionListener(new ActionListener()
		{
			@Override
			public void actionPerformed(final ActionEvent e)
			{
				new AdvancedParametersWizard();
			}
		});
		projectPopupMenu.add(advancedParametersMenuItem);
		
		helpPopupMenu = new JPopupMenu();
		helpPopupMenu.addPopupMenuListener(new PopupMenuAdapter()
		{
			@Override
			public void popupMenuWillBecomeInvisible(final PopupMenuEvent e)
			{
				lastTimeBecomeInvisible = System.currentTimeMillis();
				helpButton.setSelected(false);
			}
			
			@Override
			public void popupMenuWillBecomeVisible(final PopupMenuEvent e)
			{
				helpButton.setSelected(true);
			}
		});
		helpButton = GUIFactory.createUnderButton(Image.getIcon("help_menu_icon.png"), "aide", null);
		menuBar.add(helpButton);
		helpButton.addMouseListener(new MouseAdapter()
		{
			@Override
			public void mousePressed(final MouseEvent e)
			{
				// The help menu takes part in the same press filter as the file and project menus,
				// using index 10.
				if ((lastOpenedMenuIndex != 10) || (System.currentTimeMillis() - lastTimeBecomeInvisible > 100))
				{
					lastOpenedMenuIndex = 10;
					helpPopupMenu.show(helpButton, 0, helpButton.getHeight());
				}
			}
			
			@Override
			public void mouseEntered(final MouseEvent e)
			{
				if (isPopupMenuOpened() && !helpPopupMenu.isVisible())
				{
					lastOpenedMenuIndex = 10;
					helpPopupMenu.show(helpButton, 0, helpButton.getHeight());
				}
			}
		});
		helpMenuItem = new JMenuItem(Resource.getLabel("aide_talren"));
		helpMenuItem.setEnabled(false);
		helpPopupMenu.add(helpMenuItem);
		aboutMenuItem = new JMenuItem(Resource.getLabel("a_propos_talren"));
		aboutMenuItem.addActionListener(new ActionListener()
		{
			@Override
			public void actionPerformed(final ActionEvent e)
			{
				new AboutDialog(MainFrame.getMainFrame());
			}
		});
		helpPopupMenu.addSeparator();
		helpPopupMenu.add(aboutMenuItem);
		
		menuBar.addSeparator();
		menuBar.add(Box.createHorizontalStrut(10));
		
		// Shortcut group. update hides it when the window is too narrow; see the width rule there.
		shortcutPanel=new JPanel(new FlowLayout(FlowLayout.LEFT, 0, 0));
		shortcutPanel.setOpaque(false);
		shortcutPanel.setBorder(BorderFactory.createTitledBorder(Resource.getLabel("raccourcis")));
		menuBar.add(shortcutPanel);
		
		// The toolbar buttons repeat menu actions without accelerators. update sets their enabled
		// states separately from those of the matching menu items.
		newButton = new JButton(Image.getIcon("new_icon.png"));
		newButton.setToolTipText(Resource.getLabel("cree_nouveau_projet") + "...");
		newButton.addActionListener(new ActionListener()
		{
			@Override
			public void actionPerformed(final ActionEvent e)
			{
				newAction();
			}
		});
		shortcutPanel.add(newButton);
		shortcutPanel.add(Box.createHorizontalStrut(10));
		openButton = new JButton(Image.getIcon("open_icon.png"));
		openButton.setToolTipText(Resource.getLabel("ouvre_projet_existant") + "...");
		openButton.addActionListener(new ActionListener()
		{
			@Override
			public void actionPerformed(final ActionEvent e)
			{
				openAction();
			}
		});
		shortcutPanel.add(openButton);
		shortcutPanel.add(Box.createHorizontalStrut(10));
		// Reopens the recent project with the highest index, which is also the one listed first in
		// the recent submenu. update disables this button when the recent list is empty.
		feelingLuckyButton = new JButton(Image.getIcon("feeling_lucky_icon.png"));
		feelingLuckyButton.setToolTipText(Resource.getLabel("ouvre_dernier_projet"));
		feelingLuckyButton.addActionListener(new ActionListener()
		{
			@Override
			public void actionPerformed(final ActionEvent e)
			{
				feelingLuckyAction();
			}
		});
		shortcutPanel.add(feelingLuckyButton);
		shortcutPanel.add(Box.createHorizontalStrut(10));
		saveButton = new JButton(Image.getIcon("save_icon.png"));
		saveButton.setToolTipText(Resource.getLabel("enregistre_projet"));
		saveButton.addActionListener(new ActionListener()
		{
			@Override
			public void actionPerformed(final ActionEvent e)
			{
				saveAction();
			}
		});
		shortcutPanel.add(saveButton);
		shortcutPanel.add(Box.createHorizontalStrut(10));
		printButton = new JButton(Image.getIcon("print_icon.png"));
		printButton.setToolTipText(Resource.getLabel("imprime_projet") + "...");
		printButton.addActionListener(new ActionListener()
		{
			@Override
			public void actionPerformed(final ActionEvent e)
			{
				printAction();
			}
		});
		shortcutPanel.add(printButton);
		shortcutPanel.add(Box.createHorizontalStrut(10));
		// Same handler body as undoMenuItem, written out a second time, so a change to one needs
		// copying to the other.
		undoButton = new JButton(Image.getIcon("undo_icon.png"));
		undoButton.setToolTipText(Resource.getLabel("annuler"));
		undoButton.addActionListener(new ActionListener()
		{
			@Override
			public void actionPerformed(final ActionEvent e)
			{
				final String actionString = MainFrame.getMainFrame().getUndoManager().getUndoPresentationName();
				MainFrame.getMainFrame().getUndoManager().undo();
				MainFrame.getMainFrame().getCartouchePanel().addHistoryLine(Resource.getLabel("action_annulee", new String[] {"%a", Tools.convertToPretty(actionString)}));
				MainFrame.getMainFrame().updateAll();
			}
		});
		shortcutPanel.add(undoButton);
		shortcutPanel.add(Box.createHorizontalStrut(10));
		redoButton = new JButton(Image.getIcon("redo_icon.png"));
		redoButton.setToolTipText(Resource.getLabel("refaire"));
		redoButton.addActionListener(new ActionListener()
		{
			@Override
			public void actionPerformed(final ActionEvent e)
			{
				final String actionString = MainFrame.getMainFrame().getUndoManager().getRedoPresentationName();
				MainFrame.getMainFrame().getUndoManager().redo();
				MainFrame.getMainFrame().getCartouchePanel().addHistoryLine(Resource.getLabel("action_retablie", new String[] {"%a", Tools.convertToPretty(actionString)}));
				MainFrame.getMainFrame().updateAll();
			}
		});
		shortcutPanel.add(redoButton);
		
		menuBar.add(Box.createHorizontalStrut(10));
		
		zoomPanel = new JPanel(new FlowLayout(FlowLayout.LEFT, 0, 0));
		zoomPanel.setOpaque(false);
		zoomPanel.setBorder(BorderFactory.createTitledBorder(Resource.getLabel("zoom")));
		menuBar.add(zoomPanel);
		
		zoomInitButton = new JButton(Image.getIcon("zoom_init_icon.png"));
		zoomInitButton.setToolTipText(Resource.getLabel("reinitialise_zoom"));
		zoomInitButton.addActionListener(new ActionListener()
		{
			@Override
			public void actionPerformed(final ActionEvent e)
			{
				zoomInitAction();
			}
		});
		zoomPanel.add(zoomInitButton);
		zoomPanel.add(Box.createHorizontalStrut(10));
		// This toggle has no listener of its own. Other code reads and sets it through
		// isZoomLocked and setZoomLocked.
		zoomLockButton = new JToggleButton(Image.getIcon("zoom_lock_icon.png"));
		zoomLockButton.setToolTipText(Resource.getLabel("bloque_zoom"));
		zoomPanel.add(zoomLockButton);
		zoomPanel.add(Box.createHorizontalStrut(10));
		zoomOutButton = new JButton(Image.getIcon("zoom_out_icon_2.png"));
		zoomOutButton.setToolTipText(Resource.getLabel("zoom_out"));
		zoomOutButton.addActionListener(new ActionListener()
		{
			@Override
			public void actionPerformed(final ActionEvent e)
			{
				// An active window zoom is ended first. doClick fires its listener, which unloads
				// the zoom tool and reloads the tool that was active before it.
				if (windowZoomButton.isSelected())
				{
					windowZoomButton.doClick();
				}
				// Scales by 10/11 (about 0.909) around the centre of the paint panel; on an 800 by
				// 600 panel the fixed point is (400, 300). One zoom out followed by one zoom in
				// returns to the same scale, since 10/11 times 11/10 is 1.
				MainFrame.getMainFrame().getGraphicalPanel().scale(10. / 11.,
					new Point(MainFrame.getMainFrame().getGraphicalPanel().getPaintPanel().getWidth() / 2, MainFrame.getMainFrame().getGraphicalPanel().getPaintPanel().getHeight() / 2));
			}
		});
		zoomPanel.add(zoomOutButton);
		zoomPanel.add(Box.createHorizontalStrut(10));
		zoomInButton = new JButton(Image.getIcon("zoom_in_icon_2.png"));
		zoomInButton.setToolTipText(Resource.getLabel("zoom_in"));
		zoomInButton.addActionListener(new ActionListener()
		{
			@Override
			public void actionPerformed(final ActionEvent e)
			{
				if (windowZoomButton.isSelected())
				{
					windowZoomButton.doClick();
				}
				MainFrame.getMainFrame().getGraphicalPanel().scale(11. / 10.,
					new Point(MainFrame.getMainFrame().getGraphicalPanel().getPaintPanel().getWidth() / 2, MainFrame.getMainFrame().getGraphicalPanel().getPaintPanel().getHeight() / 2));
			}
		});
		zoomPanel.add(zoomInButton);
		zoomPanel.add(Box.createHorizontalStrut(10));
		// Toggle that temporarily replaces the current tool with a window-zoom tool; see
		// WindowZoomButton.
		windowZoomButton = new WindowZoomButton();
		zoomPanel.add(windowZoomButton);
		zoomPanel.add(Box.createHorizontalStrut(10));
		zoomToSelectedPaintableButton = new JButton(Image.getIcon("zoom_to_selected_paintable_icon.png"));
		zoomToSelectedPaintableButton.setToolTipText(Resource.getLabel("zoom_objet_selectionne"));
		zoomToSelectedPaintableButton.addActionListener(new ActionListener()
		{
			@Override
			public void actionPerformed(final ActionEvent e)
			{
				zoomToSelectedPaintableAction();
				zoomToSelectedPaintableAction();
			}
		});
		zoomPanel.add(zoomToSelectedPaintableButton);
		
		toolButtonGroup = new ButtonGroup();
		toolPanel = new JPanel(new FlowLayout(FlowLayout.LEFT, 0, 0));
		toolPanel.setOpaque(false);
		toolPanel.setBorder(BorderFactory.createTitledBorder(Resource.getLabel("outils_disponibles")));
		// A fixed preferred size of 300 by 54 keeps the tool group's preferred width the same
		// whatever number of tools it shows.
		toolPanel.setPreferredSize(new Dimension(300, 54));
		menuBar.add(Box.createHorizontalStrut(10));
		menuBar.add(toolPanel);
		
		currentTool = null;
		// With the tool panel still empty and an empty list, setToolsInToolPanel finds the two
		// lists equal and returns at once. The call therefore only confirms the empty starting
		// state next to currentTool = null.
		this.setToolsInToolPanel(EMPTY_TOOLS);

		// createHorizontalStrut returns a Box.Filler, so the cast holds. The reference is kept so
		// update can call changeShape on it.
		filler = (Box.Filler)Box.createHorizontalStrut(10);
		menuBar.add(filler);
		
		calculationPanel = new JPanel(new FlowLayout(FlowLayout.LEFT, 0, 0));
		calculationPanel.setOpaque(false);
		calculationPanel.setBorder(BorderFactory.createTitledBorder(Resource.getLabel("calcul")));
		menuBar.add(calculationPanel);
		
		calculateButton = new JButton(Image.getIcon("calculate_icon.png"));
		calculateButton.setToolTipText(Resource.getLabel("calcule_situation_courante"));
		calculateButton.addActionListener(new ActionListener()
		{
			@Override
			public void actionPerformed(final ActionEvent e)
			{
				// The three guards make the button do nothing without an open project, a current
				// stage or a current situation. update normally disables it in those cases as
				// well.
				if (ProjectUtils.getProject().isNull())
				{
					return;
				}
				
				final Stage currentStage = ProjectUtils.getProject().getCurrentStage();
				if (currentStage == null)
				{
					return;
				}
				
				final Situation currentSituation = currentStage.getCurrentSituation();
				if (currentSituation == null)
				{
					return;
				}
				
				calculateAction(currentSituation);
			}
		});
		calculationPanel.add(calculateButton);
		calculationPanel.add(Box.createHorizontalStrut(10));
		calculateAllSituationsButton = new JButton(Image.getIcon("calculate_all_situations_icon.png"));
		calculateAllSituationsButton.setToolTipText(Resource.getLabel("calcule_toutes_situations"));
		calculateAllSituationsButton.addActionListener(new ActionListener()
		{
			@Override
			public void actionPerformed(final ActionEvent e)
			{
				if (ProjectUtils.getProject().isNull())
				{
					return;
				}
				
				final Stage currentStage = ProjectUtils.getProject().getCurrentStage();
				if (currentStage == null)
				{
					return;
				}
				
				calculateAllSituationsAction(currentStage);
			}
		});
		calculationPanel.add(calculateAllSituationsButton);
		calculationPanel.add(Box.createHorizontalStrut(10));
		calculateAllStagesButton = new JButton(Image.getIcon("calculate_all_stages_icon.png"));
		calculateAllStagesButton.setToolTipText(Resource.getLabel("calcule_toutes_phases"));
		calculateAllStagesButton.addActionListener(new ActionListener()
		{
			@Override
			public void actionPerformed(final ActionEvent e)
			{
				if (ProjectUtils.getProject().isNull())
				{
					return;
				}
				
				calculateAllStagesAction();
			}
		});
		calculationPanel.add(calculateAllStagesButton);
		
		calculationPanel.add(Box.createHorizontalStrut(10));
		goToResultsButton = new JButton(Image.getIcon("results_icon.png"));
		goToResultsButton.setToolTipText(Resource.getLabel("accede_resultats"));
		goToResultsButton.addActionListener(new ActionListener()
		{
			@Override
			public void actionPerformed(final ActionEvent e)
			{
				if (ProjectUtils.getProject().isNull())
				{
					return;
				}
				
				final Stage currentStage = ProjectUtils.getProject().getCurrentStage();
				if (currentStage == null)
				{
					return;
				}
				
				final Situation currentSituation = currentStage.getCurrentSituation();
				if (currentSituation == null)
				{
					return;
				}
				
				goToResultsAction(currentSituation);
			}
		});
		calculationPanel.add(goToResultsButton);
		
		// Runs the first update only once every field is assigned, since update reads nearly all
		// of them.
		this.update();
	}
	
	/**
	 * Replaces the tool buttons with one ToggleButton per tool and a 10 pixel strut per
	 * SEPARATOR_TOOL entry. It returns true when the caller should still select a default tool. It
	 * returns false if the requested list equals the one already shown, in which case nothing is
	 * rebuilt, or if the current tool reappears in the new list and is reselected. It is
	 * synchronized on this panel, like update(boolean).
	 */
	private synchronized boolean setToolsInToolPanel(final Tool<?>[] tools)
	{
		// The shown tools are read back from the components. Any component that is not a
		// ToolButton is a strut, so it maps to SEPARATOR_TOOL, and the two lists are then compared
		// position by position with equals.
		final Component[] currentToolButtons = this.toolPanel.getComponents();
		final Tool<?>[] currentTools = new Tool[currentToolButtons.length];
		for (int i = 0; i < currentTools.length; i++)
		{
			if (currentToolButtons[i] instanceof ToolButton)
			{
				currentTools[i] = ((ToolButton)currentToolButtons[i]).getTool();
			}
			else
			{
				currentTools[i] = Tool.SEPARATOR_TOOL;
			}
		}
		
		// Example: the panel shows [A, strut, B] and tools is [A, SEPARATOR_TOOL, B]. All three
		// positions match, so nothing is rebuilt and the current tool keeps running without an
		// unload.
		if (tools.length == currentTools.length)
		{
			boolean allEqual = true;
			for (int i = 0; i < tools.length; i++)
			{
				if (!tools[i].equals(currentTools[i]))
				{
					allEqual = false;
					break;
				}
			}
			if (allEqual)
			{
				return false;
			}
		}
		
		// Once the lists differ, the current tool is unloaded before its button is removed.
		// currentTool still points at it, so the loop below can recognise it among the new tools.
		if (this.currentTool != null)
		{
			this.currentTool.unload();
		}
		for (final Component component : this.toolPanel.getComponents())
		{
			if (component instanceof ToolButton)
			{
				this.toolButtonGroup.remove((ToolButton)component);
			}
		}
		this.toolPanel.removeAll();
		
		boolean defaultToolMustBeSelectedThen = true;
		boolean toolButtonClicked = false;
		for (final Tool<?> tool : tools)
		{
			if (tool == Tool.SEPARATOR_TOOL)
			{
				this.toolPanel.add(Box.createHorizontalStrut(10));
			}
			else
			{
				final ToolButton toolButton = new ToolButton(tool);
				this.toolButtonGroup.add(toolButton);
				this.toolPanel.add(toolButton);
				// When the old tool is found again, currentTool is set to null first, because the
				// button's listener unloads any non-null currentTool and the old tool was already
				// unloaded above. doClick then selects the button and loads the tool again. Only
				// the first equal tool is clicked.
				if (!toolButtonClicked && tool.equals(this.currentTool))
				{
					this.currentTool = null;
					toolButton.doClick();
					toolButtonClicked = true;
					defaultToolMustBeSelectedThen = false;
				}
			}
		}
		// If the old tool is absent, the first button is clicked, but only when the first
		// component is a button rather than a strut. The method still returns true, so
		// updateToolsFromSelectedNode may then switch to the node's default tool.
		if (!toolButtonClicked && (this.toolPanel.getComponentCount() > 0) && (this.toolPanel.getComponent(0) instanceof ToolButton))
		{
			((ToolButton)this.toolPanel.getComponent(0)).doClick();
		}
		// An empty new list leaves no tool loaded, so the already unloaded old tool is dropped.
		if (this.toolPanel.getComponentCount() == 0)
		{
			this.currentTool = null;
		}
		
		// The parent is cast to JToolBar because the constructor adds toolPanel to menuBar. Moving
		// the panel into another container would break this cast.
		this.toolPanel.revalidate();
		((JToolBar)this.toolPanel.getParent()).revalidate();
		
		return defaultToolMustBeSelectedThen;
	}
	
	/**
	 * Builds the tool list from the node selected in the staging panel. Both the tools and the
	 * separator positions are asked for with the current property panel as argument. No selection
	 * clears the tools.
	 */
	private void updateToolsFromSelectedNode()
	{
		final TalrenNode node = MainFrame.getMainFrame().getStagingPanel().getSelectedNode();
		
		if (node == null)
		{
			this.setToolsInToolPanel(EMPTY_TOOLS);
			
		}
		else
		{
			final List2<Tool<?>> tools = new SmartList<Tool<?>>();
			final ToolSet toolSet = node.getToolSet();
			
			final Tool<?>[] toolArray = toolSet.getTools(MainFrame.getMainFrame().getPropertyPanel());
			for (final Tool<?> tool : toolArray)
			{
				tools.add(tool);
			}
			final int[] separatorIndices = toolSet.getSeparatorIndices(MainFrame.getMainFrame().getPropertyPanel());
			// Separators are inserted from the last index to the first, so each insertion does not
			// shift the positions still to come. Example: tools [A, B, C, D] with separator
			// indices [1, 3]. Inserting at 3 gives [A, B, C, S, D], then inserting at 1 gives [A,
			// S, B, C, S, D]. The indices therefore refer to positions in toolArray.
			for (int i = separatorIndices.length - 1; i >= 0 ; i--)
			{
				tools.add(separatorIndices[i], Tool.SEPARATOR_TOOL);
			}
			
			final boolean defaultToolMustBeSelectedThen = setToolsInToolPanel(tools.toArray(new Tool[tools.size()]));
			
			// The default tool class is applied only when setToolsInToolPanel did not keep the
			// previous tool and the node offers at least one tool. setSelectedTool then clicks the
			// matching button, whose listener unloads the first-button tool clicked just before.
			if (defaultToolMustBeSelectedThen && (toolArray.length > 0))
			{
				this.setSelectedTool(toolSet.getDefaultToolClass(MainFrame.getMainFrame().getPropertyPanel()));
			}
		}
	}
	
	/**
	 * Clicks the first tool button whose tool class equals toolClass exactly; a subclass does not
	 * match. A null class, or no match, leaves the current selection unchanged.
	 */
	public void setSelectedTool(final Class<? extends Tool<?>> toolClass)
	{
		if (toolClass == null)
		{
			return;
		}
		
		final Component[] components = this.toolPanel.getComponents();
		for (final Component component : components)
		{
			if (component instanceof ToolButton)
			{
				final ToolButton toolButton = (ToolButton)component;
				if (toolButton.getTool().getClass().equals(toolClass))
				{
					toolButton.doClick();
					return;
				}
			}
		}
	}
	
	/**
	 * May return null, or the window-zoom tool while that toggle is on.
	 */
	public Tool getCurrentTool()
	{
		return this.currentTool;
	}

	/**
	 * Closes any open project, logging its name, then asks the main frame for a new project. A
	 * VetoException from either step stops the sequence silently, so if closing is vetoed no new
	 * project is created. The creation line is added only when ProjectUtils reports a non-null
	 * project afterwards.
	 */
	private void newAction()
	{
		try
		{
			if (!ProjectUtils.getProject().isNull())
			{
				final String project = ProjectUtils.getProject().getFile().getName();
				MainFrame.getMainFrame().closeProject();
				MainFrame.getMainFrame().getCartouchePanel().addHistoryLine(Resource.getLabel("projet_ferme", new String[] {"%p", project}));
			}
			MainFrame.getMainFrame().newProject();
			if (!ProjectUtils.getProject().isNull())
			{
				MainFrame.getMainFrame().getCartouchePanel().addHistoryLine(Resource.getLabel("projet_cree", new String[] {"%p", ProjectUtils.getProject().getFile().getName()}));
			}
		}
		catch (final VetoException vetoEx)
		{
		}
	}
	
	/**
	 * Same close-then-open sequence as newAction, calling openProject without a file. The opened
	 * project's name is logged only when a project is current afterwards.
	 */
	private void openAction()
	{
		try
		{
			if (!ProjectUtils.getProject().isNull())
			{
				final String project = ProjectUtils.getProject().getFile().getName();
				MainFrame.getMainFrame().closeProject();
				MainFrame.getMainFrame().getCartouchePanel().addHistoryLine(Resource.getLabel("projet_ferme", new String[] {"%p", project}));
			}
			MainFrame.getMainFrame().openProject();
			if (!ProjectUtils.getProject().isNull())
			{
				MainFrame.getMainFrame().getCartouchePanel().addHistoryLine(Resource.getLabel("projet_ouvert", new String[] {"%p", ProjectUtils.getProject().getFile().getName()}));
			}
		}
		catch (final VetoException vetoEx)
		{
		}
	}
	
	/**
	 * Same sequence as openAction, but the main frame opens its example project instead.
	 */
	private void openExampleAction()
	{
		try
		{
			if (!ProjectUtils.getProject().isNull())
			{
				final String project = ProjectUtils.getProject().getFile().getName();
				MainFrame.getMainFrame().closeProject();
				MainFrame.getMainFrame().getCartouchePanel().addHistoryLine(Resource.getLabel("projet_ferme", new String[] {"%p", project}));
			}
			MainFrame.getMainFrame().openExampleProject();
			if (!ProjectUtils.getProject().isNull())
			{
				MainFrame.getMainFrame().getCartouchePanel().addHistoryLine(Resource.getLabel("projet_ouvert", new String[] {"%p", ProjectUtils.getProject().getFile().getName()}));
			}
		}
		catch (final VetoException vetoEx)
		{
		}
	}
	
	/**
	 * Reopens the recent project at index count - 1. If that lookup or the opening throws
	 * IndexOutOfBoundsException, the inner catch ends the action quietly, after any open project
	 * has already been closed.
	 */
	private void feelingLuckyAction()
	{
		try
		{
			if (!ProjectUtils.getProject().isNull())
			{
				final String project = ProjectUtils.getProject().getFile().getName();
				MainFrame.getMainFrame().closeProject();
				MainFrame.getMainFrame().getCartouchePanel().addHistoryLine(Resource.getLabel("projet_ferme", new String[] {"%p", project}));
			}
			try
			{
				MainFrame.getMainFrame().openProject(Config.getConfig().getRecentProjectFile(Config.getConfig().getRecentProjectFileCount()-1));
				if (!ProjectUtils.getProject().isNull())
				{
					MainFrame.getMainFrame().getCartouchePanel().addHistoryLine(Resource.getLabel("projet_ouvert", new String[] {"%p", ProjectUtils.getProject().getFile().getName()}));
				}
			}
			catch (final IndexOutOfBoundsException indexEx)
			{
			}
		}
		catch (final VetoException vetoEx)
		{
		}
	}
	
	/**
	 * Switches the wait cursor on around saveProject. On IOException an error dialog shows the
	 * file's absolute path and the exception text, and the cursor is reset there. The history line
	 * is written only after a successful save.
	 */
	private void saveAction()
	{
		try
		{
			MainFrame.getMainFrame().getCursorManager().setWaitMode(true);
			MainFrame.getMainFrame().saveProject();
			MainFrame.getMainFrame().getCartouchePanel().addHistoryLine(Resource.getLabel("projet_enregistre", new String[] {"%p", ProjectUtils.getProject().getFile().getName()}));
			MainFrame.getMainFrame().getCursorManager().setWaitMode(false);
		}
		catch (final IOException ex)
		{
			JOptionPane.showMessageDialog(MainFrame.getMainFrame(), Resource.getLabel("fichier_impossible_ecrire") + " : " + ProjectUtils.getProject().getFile().getAbsolutePath()
				+ "\n\n" + ex.toString(), Resource.getLabel("erreur"), JOptionPane.ERROR_MESSAGE);
			MainFrame.getMainFrame().getCursorManager().setWaitMode(false);
		}
	}
	
	/**
	 * Runs PreparePrintTask in a TaskDialog. The print wizard opens only when the task produced
	 * data items, that is when getDataPrintItems is not null. Any Throwable resets the cursor and
	 * goes to the logger with the main frame as parent.
	 */
	private void printAction()
	{
		MainFrame.getMainFrame().getCursorManager().setWaitMode(true);
		try
		{
			final PreparePrintTask task = new PreparePrintTask();
			new TaskDialog(false, false, task);
			MainFrame.getMainFrame().getCursorManager().setWaitMode(false);
			if (task.getDataPrintItems() != null)
			{
				new PrintWizard(task.getDataPrintItems(), task.getResultsPrintItems());
			}
		}
		catch (final Throwable t)
		{
			MainFrame.getMainFrame().getCursorManager().setWaitMode(false);
			Common.getLogger().error(t, MainFrame.getMainFrame());
		}
	}	
	
	/**
	 * Window zoom is ended through doClick, which reloads the previous tool, before the graphical
	 * panel is refreshed with update(true).
	 */
	public void zoomInitAction()
	{
		if (this.windowZoomButton.isSelected())
		{
			this.windowZoomButton.doClick();
		}
		MainFrame.getMainFrame().getGraphicalPanel().update(true);
	}
	
	/**
	 * Fits the view to the selected paintable. Its bounds are computed for the current view: a
	 * PaintInfo is built from the current affine transform, its X scale and the paint panel size,
	 * then passed to getGraphicalBounds. zoomToBounds receives the result with false. Without a
	 * selection, nothing happens beyond ending window zoom.
	 */
	public void zoomToSelectedPaintableAction()
	{
		if (this.windowZoomButton.isSelected())
		{
			this.windowZoomButton.doClick();
		}
		final Paintable selectedPaintable = MainFrame.getMainFrame().getGraphicalPanel().getSelectedPaintable();
		if (selectedPaintable == null)
		{
			return;
		}
		
		final AffineTransform affineTransform = MainFrame.getMainFrame().getGraphicalPanel().getAffineTransform();
		final Dimension dimensions = MainFrame.getMainFrame().getGraphicalPanel().getPaintPanelAsJComponent().getSize();
		final PaintInfo paintInfo = PaintInfoBuilder.builder(affineTransform.getScaleX()).setCurrentAffineTransform(affineTransform).setPaintZoneDimensions(dimensions)
			.setRealBoundsFrom(affineTransform, dimensions).setSelectedPaintable(selectedPaintable).build();
		
		MainFrame.getMainFrame().getGraphicalPanel().zoomToBounds(selectedPaintable.getGraphicalBounds(paintInfo), false);
	}
	
	/**
	 * Saves the project and logs the save, runs the calculation for one situation in a TaskDialog,
	 * then saves again without a history line. If the first save fails, an error dialog appears
	 * and nothing is calculated. A calculation exception is logged, and the second save still
	 * runs.
	 */
	public static void calculateAction(final Situation situation)
	{
		try
		{
			MainFrame.getMainFrame().saveProject();
			MainFrame.getMainFrame().getCartouchePanel().addHistoryLine(Resource.getLabel("projet_enregistre", new String[] {"%p", ProjectUtils.getProject().getFile().getName()}));
		}
		catch (final IOException ex)
		{
			JOptionPane.showMessageDialog(MainFrame.getMainFrame(), Resource.getLabel("fichier_impossible_ecrire") + " : " + ProjectUtils.getProject().getFile().getAbsolutePath()
				+ "\n\n" + ex.toString(), Resource.getLabel("erreur"), JOptionPane.ERROR_MESSAGE);
			return;
		}
		
		try
		{
			new TaskDialog(true, true, new Level4CalculationTaskGroup(situation));
		}
		catch (final Exception ex)
		{
			Common.getLogger().error(ex, MainFrame.getMainFrame());
		}
		
		try
		{
			MainFrame.getMainFrame().saveProject();
		}
		catch (final IOException ex)
		{
			JOptionPane.showMessageDialog(MainFrame.getMainFrame(), Resource.getLabel("fichier_impossible_ecrire") + " : " + ProjectUtils.getProject().getFile().getAbsolutePath()
				+ "\n\n" + ex.toString(), Resource.getLabel("erreur"), JOptionPane.ERROR_MESSAGE);
			return;
		}
	}
	
	/**
	 * Same save, run and save sequence as calculateAction, applied to a whole stage. When the
	 * stage uses the earth-pressure wizard and the file
	 * StagePropertyPanel.A_P_PRESSURE_WIZARD_FILE exists, one EarthPressureWizardTaskGroup covers
	 * the stage. Otherwise each situation gets its own Level4CalculationTaskGroup, and all of them
	 * run in one TaskList.
	 */
	public static void calculateAllSituationsAction(final Stage stage)
	{
		try
		{
			MainFrame.getMainFrame().saveProject();
			MainFrame.getMainFrame().getCartouchePanel().addHistoryLine(Resource.getLabel("projet_enregistre", new String[] {"%p", ProjectUtils.getProject().getFile().getName()}));
		}
		catch (final IOException ex)
		{
			JOptionPane.showMessageDialog(MainFrame.getMainFrame(), Resource.getLabel("fichier_impossible_ecrire") + " : " + ProjectUtils.getProject().getFile().getAbsolutePath()
				+ "\n\n" + ex.toString(), Resource.getLabel("erreur"), JOptionPane.ERROR_MESSAGE);
			return;
		}
		
		try
		{
			// Both conditions are needed: if the wizard file is missing, a wizard stage falls back
			// to the per-situation calculation.
			if (stage.isEarthPressureWizard() && StagePropertyPanel.A_P_PRESSURE_WIZARD_FILE.exists())
			{
				new TaskDialog(true, true, new EarthPressureWizardTaskGroup(stage));
			}
			else
			{
				final List2<Task> tasks = new SmartList<Task>();
				for (final Situation situation : stage.getSituations())
				{
					tasks.add(new Level4CalculationTaskGroup(situation));
				}
				new TaskDialog(true, true, new TaskList(tasks));
			}
		}
		catch (final Exception ex)
		{
			Common.getLogger().error(ex, MainFrame.getMainFrame());
		}
		
		try
		{
			MainFrame.getMainFrame().saveProject();
		}
		catch (final IOException ex)
		{
			JOptionPane.showMessageDialog(MainFrame.getMainFrame(), Resource.getLabel("fichier_impossible_ecrire") + " : " + ProjectUtils.getProject().getFile().getAbsolutePath()
				+ "\n\n" + ex.toString(), Resource.getLabel("erreur"), JOptionPane.ERROR_MESSAGE);
			return;
		}
	}
	
	/**
	 * Collects tasks for every stage of the project with the same per-stage rule as
	 * calculateAllSituationsAction, then runs them all in a single TaskList in one dialog.
	 * Example: stage S1 (wizard, file present) and stage S2 (three situations) give four tasks,
	 * one wizard group and three calculation groups.
	 */
	public static void calculateAllStagesAction()
	{
		try
		{
			MainFrame.getMainFrame().saveProject();
			MainFrame.getMainFrame().getCartouchePanel().addHistoryLine(Resource.getLabel("projet_enregistre", new String[] {"%p", ProjectUtils.getProject().getFile().getName()}));
		}
		catch (final IOException ex)
		{
			JOptionPane.showMessageDialog(MainFrame.getMainFrame(), Resource.getLabel("fichier_impossible_ecrire") + " : " + ProjectUtils.getProject().getFile().getAbsolutePath()
				+ "\n\n" + ex.toString(), Resource.getLabel("erreur"), JOptionPane.ERROR_MESSAGE);
			return;
		}
		
		try
		{
			final List2<Task> tasks = new SmartList<Task>();
			for (final Stage stage : ProjectUtils.getProject().getStages())
			{
				if (stage.isEarthPressureWizard() && StagePropertyPanel.A_P_PRESSURE_WIZARD_FILE.exists())
				{
					tasks.add(new EarthPressureWizardTaskGroup(stage));
				}
				else
				{
					for (final Situation situation : stage.getSituations())
					{
						tasks.add(new Level4CalculationTaskGroup(situation));
					}
				}
			}
			new TaskDialog(true, true, new TaskList(tasks));
		}
		catch (final Exception ex)
		{
			Common.getLogger().error(ex, MainFrame.getMainFrame());
		}
		
		try
		{
			MainFrame.getMainFrame().saveProject();
		}
		catch (final IOException ex)
		{
			JOptionPane.showMessageDialog(MainFrame.getMainFrame(), Resource.getLabel("fichier_impossible_ecrire") + " : " + ProjectUtils.getProject().getFile().getAbsolutePath()
				+ "\n\n" + ex.toString(), Resource.getLabel("erreur"), JOptionPane.ERROR_MESSAGE);
			return;
		}
	}
	
	/**
	 * Shows the results of one situation in the main frame's property panel. Result files are
	 * decoded first when they exist on disk and are not yet loaded. Any exception is logged.
	 */
	public static void goToResultsAction(final Situation situation)
	{
		try
		{
			if (situation.getVariabilityManager().getStudyType() == VariabilityManager.StudyType.NONE)
			{
				// Decoding runs only when results are not loaded and the files exist. Otherwise
				// the failure surface count below reflects whatever is already in memory.
				if (!situation.areResultFilesLoaded() && situation.resultFilesExist())
				{
					new TaskDialog(false, false, new DecodeStandardResultTask(situation, false));
				}
				
				// Only the class of failure surface 0 picks the panel type. For circles and
				// polylines the choice also depends on whether the method is PERTURBATIONS, while
				// a spiral uses one type whatever the method. With no surface, or a surface of
				// another class, the property panel is left unchanged.
				if (situation.getStandardResultManager().getFailureSurfaceCount() > 0)
				{
					if (situation.getStandardResultManager().getFailureSurface(0) instanceof FailureCircle)
					{
						if (situation.getCalculationMethod().equals(CalculationMethod.PERTURBATIONS))
						{
							MainFrame.getMainFrame().setPropertyPanel(new StandardResultPropertyPanel(StandardResultPropertyPanel.DisplayTableType.PERTURBATIONS_CIRCULAR_SURFACE, situation));
						}
						else
						{
							MainFrame.getMainFrame().setPropertyPanel(new StandardResultPropertyPanel(StandardResultPropertyPanel.DisplayTableType.NON_PERTURBATIONS_CIRCULAR_SURFACE, situation));
						}
					}
					else if (situation.getStandardResultManager().getFailureSurface(0) instanceof FailurePolyline)
					{
						if (situation.getCalculationMethod().equals(CalculationMethod.PERTURBATIONS))
						{
							MainFrame.getMainFrame().setPropertyPanel(new StandardResultPropertyPanel(StandardResultPropertyPanel.DisplayTableType.PERTURBATIONS_POLYGONAL_SURFACE, situation));
						}
						else
						{
							MainFrame.getMainFrame().setPropertyPanel(new StandardResultPropertyPanel(StandardResultPropertyPanel.DisplayTableType.NON_PERTURBATIONS_POLYGONAL_SURFACE, situation));
						}
					}
					else if (situation.getStandardResultManager().getFailureSurface(0) instanceof FailureSpiral)
					{
						MainFrame.getMainFrame().setPropertyPanel(new StandardResultPropertyPanel(StandardResultPropertyPanel.DisplayTableType.YIELD_DESIGN_LOGARITHMIC_SPIRAL_SURFACE, situation));
					}
				}
			}
			else
			{
				// A variability study always ends on the variability result panel, whether or not
				// decoding took place.
				if (!situation.areResultFilesLoaded() && situation.resultFilesExist())
				{
					new TaskDialog(false, false, new DecodeVariabilityResultTask(situation));
				}
				MainFrame.getMainFrame().setPropertyPanel(new VariabilityResultPropertyPanel(situation));
			}
		}
		catch (final Exception ex)
		{
			Common.getLogger().error(ex, MainFrame.getMainFrame());
		}
	}
	
	/**
	 * Full refresh, including the tool buttons.
	 */
	public void update()
	{
		this.update(true);
	}
	
	/**
	 * Recomputes every control from the current project, the undo manager and the config. With
	 * updateTools false, the tool buttons are kept while a project is open, but with no project
	 * they are always cleared. Synchronized on this panel, together with setToolsInToolPanel.
	 */
	public synchronized void update(final boolean updateTools)
	{
		// The recent submenu is rebuilt from scratch on each call, listing the highest index
		// first. A file that no longer exists keeps its entry but is shown struck through using
		// HTML. Each item stores its File as argument 0 and runs the close-then-open sequence on
		// it.
		this.openRecentsMenu.removeAll();
		for (int i = Config.getConfig().getRecentProjectFileCount() - 1; i >= 0; i--)
		{
			final File recentProjectFile = Config.getConfig().getRecentProjectFile(i);
			
			final JMenuItem menuItem;
			if (recentProjectFile.exists())
			{
				menuItem = new JMenuItem(recentProjectFile.getAbsolutePath());
			}
			else
			{
				menuItem = new JMenuItem("<html><strike>" + recentProjectFile.getAbsolutePath() + "</strike></html>");
			}
			menuItem.addActionListener(new ActionListenerWithArguments(new Object[] {recentProjectFile})
			{
				@Override
				public void actionPerformed(final ActionEvent e)
				{
					try
					{
						if (!ProjectUtils.getProject().isNull())
						{
							final String project = ProjectUtils.getProject().getFile().getName();
							MainFrame.getMainFrame().closeProject();
							MainFrame.getMainFrame().getCartouchePanel().addHistoryLine(Resource.getLabel("projet_ferme", new String[] {"%p", project}));
						}
						MainFrame.getMainFrame().openProject((File)this.getArgument(0));
						if (!ProjectUtils.getProject().isNull())
						{
							MainFrame.getMainFrame().getCartouchePanel().addHistoryLine(Resource.getLabel("projet_ouvert", new String[] {"%p", ProjectUtils.getProject().getFile().getName()}));
						}
					}
					catch (final VetoException vetoEx)
					{
					}
				}
			});
			this.openRecentsMenu.add(menuItem);
		}
		// An empty recent list gets a single disabled placeholder item.
		if (Config.getConfig().getRecentProjectFileCount() == 0)
		{
			final JMenuItem menuItem = new JMenuItem(Resource.getLabel("pas_fichier_recent"));
			menuItem.setEnabled(false);
			this.openRecentsMenu.add(menuItem);
		}
		
		// Revert needs an open, modified project whose file exists on disk. Save needs an open,
		// modified project. Close, save as and print only need an open project.
		this.revertMenuItem.setEnabled(!ProjectUtils.getProject().isNull() && ProjectUtils.getProject().isModified() && ProjectUtils.getProject().getFile().exists());
		this.closeMenuItem.setEnabled(!ProjectUtils.getProject().isNull());
		this.saveMenuItem.setEnabled(!ProjectUtils.getProject().isNull() && ProjectUtils.getProject().isModified());
		this.feelingLuckyButton.setEnabled(Config.getConfig().getRecentProjectFileCount() > 0);
		this.saveButton.setEnabled(!ProjectUtils.getProject().isNull() && ProjectUtils.getProject().isModified());
		this.saveAsMenuItem.setEnabled(!ProjectUtils.getProject().isNull());
		this.printMenuItem.setEnabled(!ProjectUtils.getProject().isNull());
		this.printButton.setEnabled(!ProjectUtils.getProject().isNull());
		
		// update already runs from the constructor, so the undo manager is read only once
		// isMainFrameInitialized is true. Until then, undo and redo stay disabled.
		if (MainFrame.isMainFrameInitialized())
		{
			final UndoManager undoManager = MainFrame.getMainFrame().getUndoManager();
			
			this.undoMenuItem.setEnabled(!ProjectUtils.getProject().isNull() && undoManager.canUndo());
			this.undoButton.setEnabled(!ProjectUtils.getProject().isNull() && undoManager.canUndo());
			this.redoMenuItem.setEnabled(!ProjectUtils.getProject().isNull() && undoManager.canRedo());
			this.redoButton.setEnabled(!ProjectUtils.getProject().isNull() && undoManager.canRedo());
			
			String text;
			// With an edit pending, the text is the undo label, a colon and the pretty form of the
			// presentation name, wrapped in html. The menu item and the tooltip share the same
			// text.
			if (undoManager.canUndo())
			{
				text = "<html>" + Resource.getLabel("annuler") + " : " + Tools.convertToPretty(undoManager.getUndoPresentationName()) + "</html>";
				this.undoMenuItem.setText(text);
				this.undoButton.setToolTipText(text);
			}
			else
			{
				text = Resource.getLabel("annuler");
				this.undoMenuItem.setText(text);
				this.undoButton.setToolTipText(text);
			}
			if (undoManager.canRedo())
			{
				text = "<html>" + Resource.getLabel("refaire") + " : " + Tools.convertToPretty(undoManager.getRedoPresentationName()) + "</html>";
				this.redoMenuItem.setText(text);
				this.redoButton.setToolTipText(text);
			}
			else
			{
				text = Resource.getLabel("refaire");
				this.redoMenuItem.setText(text);
				this.redoButton.setToolTipText(text);
			}
		}
		else
		{
			this.undoMenuItem.setEnabled(false);
			this.undoButton.setEnabled(false);
			this.redoMenuItem.setEnabled(false);
			this.redoButton.setEnabled(false);
		}
		
		this.viewHistoryMenuItem.setEnabled(!ProjectUtils.getProject().isNull());
		// Each summary item needs at least one object of its kind. The geometry summary accepts
		// either points or segments.
		this.viewGeometryMenuItem.setEnabled(!ProjectUtils.getProject().isNull() && (ProjectUtils.getProject().getPointCount() > 0 || ProjectUtils.getProject().getSegmentCount() > 0));
		this.viewSoilLayersMenuItem.setEnabled(!ProjectUtils.getProject().isNull() && ProjectUtils.getProject().getSoilLayerCount() > 0);
		this.viewLoadsMenuItem.setEnabled(!ProjectUtils.getProject().isNull() && ProjectUtils.getProject().getConcreteLoadCount() > 0);
		this.viewReinforcementsMenuItem.setEnabled(!ProjectUtils.getProject().isNull() && ProjectUtils.getProject().getConcreteReinforcementCount() > 0);
		this.reverseSlopeMenuItem.setEnabled(!ProjectUtils.getProject().isNull());
		this.deletePrintShotsMenuItem.setEnabled(!ProjectUtils.getProject().isNull());
		
		if (!ProjectUtils.getProject().isNull())
		{
			final Stage currentStage = ProjectUtils.getProject().getCurrentStage();
			if (currentStage != null)
			{
				final Situation currentSituation = currentStage.getCurrentSituation();
				if (currentSituation != null)
				{
					// Single calculation follows the validity of the current situation alone.
					this.calculateButton.setEnabled(currentSituation.isValidForCalculation());
					// Results can be opened when result files exist on disk or are already loaded
					// in memory.
					this.goToResultsButton.setEnabled(currentSituation.resultFilesExist() || currentSituation.areResultFilesLoaded());
				}
				else
				{
					this.calculateButton.setEnabled(false);
					this.goToResultsButton.setEnabled(false);
				}
				
				// Calculate-all-situations is enabled only when the current stage has at least one
				// situation and every one of them is valid for calculation. Example: three
				// situations with the second invalid disables it, and zero situations also disable
				// it.
				boolean situationsValidForCalculation = true;
				for (final Situation situation : currentStage.getSituations())
				{
					if (!situation.isValidForCalculation())
					{
						situationsValidForCalculation = false;
						break;
					}
				}
				if (currentStage.getSituationCount() == 0)
				{
					situationsValidForCalculation = false;
				}
				this.calculateAllSituationsButton.setEnabled(situationsValidForCalculation);
			}
			else
			{
				this.calculateButton.setEnabled(false);
				this.calculateAllSituationsButton.setEnabled(false);
				this.goToResultsButton.setEnabled(false);
			}
			
			// Calculate-all-stages needs at least one stage and every situation of every stage
			// valid. At the first invalid situation, the inner break leaves the situation loop and
			// the outer check leaves the stage loop. A stage with no situations does not disable
			// the button on its own.
			boolean situationsValidForCalculation = true;
			for (final Stage stage : ProjectUtils.getProject().getStages())
			{
				for (final Situation situation : stage.getSituations())
				{
					if (!situation.isValidForCalculation())
					{
						situationsValidForCalculation = false;
						break;
					}
				}
				if (!situationsValidForCalculation)
				{
					break;
				}
			}
			if (ProjectUtils.getProject().getStageCount() == 0)
			{
				situationsValidForCalculation = false;
			}
			this.calculateAllStagesButton.setEnabled(situationsValidForCalculation);
		}
		else
		{
			this.calculateButton.setEnabled(false);
			this.calculateAllSituationsButton.setEnabled(false);
			this.calculateAllStagesButton.setEnabled(false);
			this.goToResultsButton.setEnabled(false);
		}
		
		// Without a project, the tool panel is emptied whatever updateTools says.
		if (ProjectUtils.getProject().isNull())
		{
			this.setToolsInToolPanel(EMPTY_TOOLS);
		}
		else
		{
			if (updateTools)
			{
				this.updateToolsFromSelectedNode();
			}
		}
		
		this.zoomInitButton.setEnabled(!ProjectUtils.getProject().isNull());
		this.zoomLockButton.setEnabled(!ProjectUtils.getProject().isNull());
		// When no project is open, the lock is both disabled and released, so isZoomLocked then
		// reports false.
		if (!this.zoomLockButton.isEnabled())
		{
			this.zoomLockButton.setSelected(false);
		}
		this.zoomInButton.setEnabled(!ProjectUtils.getProject().isNull());
		this.zoomOutButton.setEnabled(!ProjectUtils.getProject().isNull());
		
		this.windowZoomButton.setEnabled(!ProjectUtils.getProject().isNull());
		
		// Zoom-to-selection also needs a paintable currently selected in the graphical panel.
		this.zoomToSelectedPaintableButton.setEnabled(!ProjectUtils.getProject().isNull() && (MainFrame.getMainFrame().getGraphicalPanel().getSelectedPaintable() != null));
		// setSelected(false) fires no action event, so unlike doClick it does not run the
		// WindowZoomButton listener.
		if (ProjectUtils.getProject().isNull() && this.windowZoomButton.isSelected())
		{
			this.windowZoomButton.setSelected(false);
		}
		
		// The filler width is the window width minus 1194 pixels, and 6 more on Windows 7 or 8.
		// Example: a 1400 pixel window gives 206 elsewhere and 200 on those systems. If the result
		// is negative, the shortcut group is hidden and the width is recomputed with 255 pixels
		// added back, so a 1100 pixel window gives -94, then 161. If it is still negative, the
		// filler and the calculation group are hidden too.
		final Window ancestor = SwingUtilities.getWindowAncestor(this);
		int fillerWidth;
		if (ancestor == null)
		{
			// Before the panel sits in a window, the base width is 0. That keeps everything
			// visible, except on Windows 7 or 8, where the 6 pixel deduction makes it negative.
			fillerWidth = 0;
		}
		else
		{
			fillerWidth = ancestor.getWidth() - 1194;
		}
		if (System.getProperty("os.name").contains("Windows 7") || System.getProperty("os.name").contains("Windows 8"))
		{
			fillerWidth -= 6;
		}
		
		this.shortcutPanel.setVisible(fillerWidth >= 0);
		
		if (fillerWidth < 0)
		{
			if (ancestor == null)
			{
				fillerWidth = 0;
			}
			else
			{
				fillerWidth = ancestor.getWidth() - 1194 + 255;
			}
			if (System.getProperty("os.name").contains("Windows 7") || System.getProperty("os.name").contains("Windows 8"))
			{
				fillerWidth -= 6;
			}
		}
		// changeShape sets the minimum and preferred width to fillerWidth and lets the maximum
		// height grow, so the toolbar leaves a gap of that width before the calculation group.
		this.filler.changeShape(new Dimension(fillerWidth, 0), new Dimension(fillerWidth, 0), new Dimension(fillerWidth, Short.MAX_VALUE));
		this.filler.setVisible(fillerWidth >= 0);
		this.calculationPanel.setVisible(fillerWidth >= 0);
		
		// Revalidating and repainting make the new visibility and filler size take effect.
		this.menuBar.revalidate();
		this.revalidate();
		this.repaint();
	}
	
	public boolean isFileMenuFocusOwner()
	{
		return this.fileButton.isFocusOwner();
	}
	
	/**
	 * True while any of the three popups is showing. The mouseEntered handlers use it to switch
	 * menus on hover.
	 */
	private boolean isPopupMenuOpened()
	{
		return (this.filePopupMenu.isVisible() || this.projectPopupMenu.isVisible() || this.helpPopupMenu.isVisible());
	}
	
	/**
	 * Returns a new array on each call, in file, project, help order.
	 */
	public JPopupMenu[] getPopupMenus()
	{
		return new JPopupMenu[]{this.filePopupMenu, this.projectPopupMenu, this.helpPopupMenu};
	}
	
	public boolean isZoomLocked()
	{
		return this.zoomLockButton.isSelected();
	}
	
	public void setZoomLocked(final boolean locked)
	{
		this.zoomLockButton.setSelected(locked);
	}
	
	/**
	 * Ends window zoom through doClick, so the previous tool is reloaded, and reports whether
	 * window zoom was active.
	 */
	public boolean disableWindowZoomIfSelected()
	{
		if (this.windowZoomButton.isSelected())
		{
			this.windowZoomButton.doClick();
			return true;
		}
		return false;
	}
	
	/**
	 * Clicks the zoom-to-selection button only while update has left it enabled, that is with an
	 * open project and a selected paintable at the last update.
	 */
	public void doZoomToSelectedPaintable()
	{
		if (this.zoomToSelectedPaintableButton.isEnabled())
		{
			this.zoomToSelectedPaintableButton.doClick();
		}
	}
	
	/**
	 * Struts count as well as tool buttons.
	 */
	public boolean hasTools()
	{
		return (this.toolPanel.getComponentCount() > 0);
	}
	
	/**
	 * Precondition: the panel holds at least one component and the first is a ToolButton;
	 * otherwise the index lookup or the cast throws. hasTools checks only the first half of this.
	 */
	public boolean isFirstToolSelected()
	{
		return ((ToolButton)this.toolPanel.getComponent(0)).isSelected();
	}
	
	/**
	 * Same precondition as isFirstToolSelected. The click loads the first tool through the
	 * ToolButton listener.
	 */
	public void selectFirstTool()
	{
		((ToolButton)this.toolPanel.getComponent(0)).doClick();
	}
	
	
	/**
	 * Toggle button bound to one tool; selecting it makes that tool the current one.
	 * setToolsInToolPanel recreates these buttons whenever the tool list changes.
	 */
	private class ToolButton extends JToggleButton
	{
		private final Tool<?> tool;
		
		private ToolButton(final Tool<?> tool)
		{
			super(tool.getIcon());
			
			this.tool = tool;
			this.setToolTipText(tool.getTooltip());
			this.addActionListener(new ActionListener()
			{
				public void actionPerformed(final ActionEvent e)
				{
					// Events that leave the button unselected are ignored, so loading happens only
					// on selection.
					if (!isSelected())
					{
						return;
					}
					
					// setSelected is used here rather than doClick, so the window-zoom listener
					// does not run and its saved previous tool is not reloaded. If window zoom was
					// active, its tool is the currentTool unloaded just below.
					windowZoomButton.setSelected(false);
					
					if (currentTool != null)
					{
						currentTool.unload();
					}
					currentTool = tool;
					
					Common.getLogger().debug("Chargement de l'outil " + currentTool.getClass().getSimpleName());
					currentTool.load();
					
					// After loading, the selection is cleared when the new tool rejects it through
					// shouldRemainSelected. Otherwise the same paintable is passed back through
					// setSelectedPaintable, so the graphical panel receives a selection call on
					// every tool change.
					if ((MainFrame.getMainFrame().getGraphicalPanel().getSelectedPaintable() != null) && !currentTool.shouldRemainSelected(MainFrame.getMainFrame().getGraphicalPanel().getSelectedPaintable()))
					{
						MainFrame.getMainFrame().getGraphicalPanel().setSelectedPaintable(null);
					}
					else
					{
						MainFrame.getMainFrame().getGraphicalPanel().setSelectedPaintable(MainFrame.getMainFrame().getGraphicalPanel().getSelectedPaintable());
					}
					
					Point mousePosition;
					// getMousePosition returns null when the pointer is outside the paint panel,
					// and any exception is treated the same way. Focus and cursor are then left as
					// they are.
					try
					{
						mousePosition = MainFrame.getMainFrame().getGraphicalPanel().getPaintPanel().getMousePosition();
					}
					catch (final Exception ex)
					{
						mousePosition = null;
					}
					if (mousePosition != null)
					{
						MainFrame.getMainFrame().getGraphicalPanel().getPaintPanel().requestFocusInWindow();
						
						// The cursor image comes from the new tool. It is given the pointer both
						// in panel coordinates and as converted by getRealCoordinates, the
						// selection, and a PaintInfo built from the current transform and panel
						// size. The custom cursor uses MainFrame.STANDARD_HOT_SPOT_POINT.
						if (MainFrame.isMainFrameInitialized())
						{
							final AffineTransform affineTransform = MainFrame.getMainFrame().getGraphicalPanel().getCurrentAffineTransform();
							final Dimension paintPanelSize = MainFrame.getMainFrame().getGraphicalPanel().getPaintPanelAsJComponent().getSize();
							final Paintable selectedPaintable = MainFrame.getMainFrame().getGraphicalPanel().getSelectedPaintable();
							final PaintInfo paintInfo = PaintInfoBuilder.builder(affineTransform.getScaleX()).setCurrentAffineTransform(affineTransform).setPaintZoneDimensions(paintPanelSize)
								.setRealBoundsFrom(affineTransform, paintPanelSize).setSelectedPaintable(selectedPaintable).setMousePosition(mousePosition).build();
							
							MainFrame.getMainFrame().getCursorManager().setPaintPanelCursor(
								Toolkit.getDefaultToolkit().createCustomCursor(currentTool.getCursorImage(ToolContextBuilder.builder().setPoint(
									new ComboPoint(mousePosition, MainFrame.getMainFrame().getGraphicalPanel().getPaintPanel().getRealCoordinates(mousePosition)))
									.setSelectedPaintable(selectedPaintable).setPaintInfo(paintInfo).buildForGetCursorImage()), MainFrame.STANDARD_HOT_SPOT_POINT, null));
						}
						
						repaint();
					}
				}
			});
		}
		
		private Tool<?> getTool()
		{
			return this.tool;
		}
	}
	
	/**
	 * Toggle that swaps in a WindowZoomTool while selected and restores the tool that was current
	 * before when deselected. previousTool holds that tool between the two clicks.
	 */
	private class WindowZoomButton extends JToggleButton
	{
		private final WindowZoomTool tool = new WindowZoomTool();
		private Tool previousTool;
		
		private WindowZoomButton()
		{
			// The icon comes from a separate WindowZoomTool instance; the tool field is the
			// instance that is loaded and unloaded.
			super(new WindowZoomTool().getIcon());
			this.setToolTipText(this.tool.getTooltip());
			this.previousTool = null;
			this.addActionListener(new ActionListener()
			{
				public void actionPerformed(final ActionEvent e)
				{
					// On deselection, the zoom tool is unloaded and previousTool becomes current
					// again. With no previous tool, the listener stops with currentTool null, so
					// no tool is loaded.
					if (!isSelected())
					{
						if (currentTool != null)
						{
							currentTool.unload();
						}
						currentTool = previousTool;
						if (currentTool == null)
						{
							return;
						}
						
						Common.getLogger().debug("Chargement de l'outil " + currentTool.getClass().getSimpleName());
						currentTool.load();
						
						// Same focus and cursor refresh as in ToolButton, here for the restored
						// tool.
						Point mousePosition;
						try
						{
							mousePosition = MainFrame.getMainFrame().getGraphicalPanel().getPaintPanel().getMousePosition();
						}
						catch (final Exception ex)
						{
							mousePosition = null;
						}
						if (mousePosition != null)
						{
							MainFrame.getMainFrame().getGraphicalPanel().getPaintPanel().requestFocusInWindow();
							
							if (MainFrame.isMainFrameInitialized())
							{
								final AffineTransform affineTransform = MainFrame.getMainFrame().getGraphicalPanel().getCurrentAffineTransform();
								final Dimension paintPanelSize = MainFrame.getMainFrame().getGraphicalPanel().getPaintPanelAsJComponent().getSize();
								final Paintable selectedPaintable = MainFrame.getMainFrame().getGraphicalPanel().getSelectedPaintable();
								final PaintInfo paintInfo = PaintInfoBuilder.builder(affineTransform.getScaleX()).setCurrentAffineTransform(affineTransform).setPaintZoneDimensions(paintPanelSize)
									.setRealBoundsFrom(affineTransform, paintPanelSize).setSelectedPaintable(selectedPaintable).setMousePosition(mousePosition).build();
								
								MainFrame.getMainFrame().getCursorManager().setPaintPanelCursor(
									Toolkit.getDefaultToolkit().createCustomCursor(currentTool.getCursorImage(ToolContextBuilder.builder().setPoint(
										new ComboPoint(mousePosition, MainFrame.getMainFrame().getGraphicalPanel().getPaintPanel().getRealCoordinates(mousePosition)))
										.setSelectedPaintable(MainFrame.getMainFrame().getGraphicalPanel().getSelectedPaintable()).setPaintInfo(paintInfo).buildForGetCursorImage()),
										MainFrame.STANDARD_HOT_SPOT_POINT, null));
							}
							
							repaint();
						}
					}
					else
					{
						// On selection, the current tool is unloaded and remembered, then the zoom
						// tool is loaded. previousTool is overwritten on each selection, so it
						// holds only the tool that was current at the latest one.
						if (currentTool != null)
						{
							currentTool.unload();
						}
						previousTool = currentTool;
						currentTool = tool;
						
						Common.getLogger().debug("Chargement de l'outil " + currentTool.getClass().getSimpleName());
						currentTool.load();
						
						// Cursor refresh for the zoom tool, done only while the pointer is over
						// the paint panel.
						Point mousePosition;
						try
						{
							mousePosition = MainFrame.getMainFrame().getGraphicalPanel().getPaintPanel().getMousePosition();
						}
						catch (final Exception ex)
						{
							mousePosition = null;
						}
						if (mousePosition != null)
						{
							MainFrame.getMainFrame().getGraphicalPanel().getPaintPanel().requestFocusInWindow();
							
							if (MainFrame.isMainFrameInitialized())
							{
								final AffineTransform affineTransform = MainFrame.getMainFrame().getGraphicalPanel().getCurrentAffineTransform();
								final Dimension paintPanelSize = MainFrame.getMainFrame().getGraphicalPanel().getPaintPanelAsJComponent().getSize();
								final Paintable selectedPaintable = MainFrame.getMainFrame().getGraphicalPanel().getSelectedPaintable();
								final PaintInfo paintInfo = PaintInfoBuilder.builder(affineTransform.getScaleX()).setCurrentAffineTransform(affineTransform).setPaintZoneDimensions(paintPanelSize)
									.setRealBoundsFrom(affineTransform, paintPanelSize).setSelectedPaintable(selectedPaintable).setMousePosition(mousePosition).build();
								
								MainFrame.getMainFrame().getCursorManager().setPaintPanelCursor(
									Toolkit.getDefaultToolkit().createCustomCursor(currentTool.getCursorImage(ToolContextBuilder.builder().setPoint(
										new ComboPoint(mousePosition, MainFrame.getMainFrame().getGraphicalPanel().getPaintPanel().getRealCoordinates(mousePosition)))
										.setSelectedPaintable(selectedPaintable).setPaintInfo(paintInfo).buildForGetCursorImage()),
										MainFrame.STANDARD_HOT_SPOT_POINT, null));
							}
							
							repaint();
						}
					}
				}
			});
		}
	}
}
