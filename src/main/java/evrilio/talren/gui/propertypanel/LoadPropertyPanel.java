/*
 * Builds the load property panel: a tabbed pane with a tab for distributed loads and a tab for
 * linear loads. Each tab pairs a combo box of the project's loads with buttons to add, duplicate,
 * convert to a family, delete, delete all and import, above a card panel that caches one property
 * form per load. Each project change is wrapped in an edit run with doo() and registered with the
 * main frame's undo manager, then followed by updateAll. Selection stays in step with the
 * graphical panel: a real load becomes the selected paintable with its modification tool, while
 * families and empty lists fall back to the complete selection tool. Static import workers tell
 * the clipboard and text import wizards how to create, fill and add loads.
 */
package evrilio.talren.gui.propertypanel;

import java.awt.BorderLayout;
import java.awt.CardLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Font;
import java.awt.GridLayout;
import java.awt.KeyEventDispatcher;
import java.awt.KeyboardFocusManager;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.awt.event.KeyEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.geom.Point2D;
import java.io.File;
import java.util.Collections;

import javax.swing.BorderFactory;
import javax.swing.DefaultComboBoxModel;
import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JMenuItem;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JPopupMenu;
import javax.swing.JScrollPane;
import javax.swing.JSeparator;
import javax.swing.JTabbedPane;
import javax.swing.ListCellRenderer;
import javax.swing.SwingConstants;
import javax.swing.Timer;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

import org.jdesktop.swingx.border.DropShadowBorder;

import evrilio.common.Formatter;
import evrilio.common.GUIFactory;
import evrilio.common.List2;
import evrilio.common.MeshLayout;
import evrilio.common.Resource;
import evrilio.common.Sequence;
import evrilio.common.SmartCardLayout;
import evrilio.common.SmartList;
import evrilio.common.Tools;
import evrilio.talren.business.CalculationMethod;
import evrilio.talren.business.Edge;
import evrilio.talren.business.Paintable;
import evrilio.talren.business.Point;
import evrilio.talren.business.PointUtils;
import evrilio.talren.business.ProjectUtils;
import evrilio.talren.business.Segment;
import evrilio.talren.business.control.ConcreteDistributedLoadEmptyPoint1XError;
import evrilio.talren.business.control.ConcreteDistributedLoadEmptyPoint1YError;
import evrilio.talren.business.control.ConcreteDistributedLoadEmptyPoint2XError;
import evrilio.talren.business.control.ConcreteDistributedLoadEmptyPoint2YError;
import evrilio.talren.business.control.ConcreteLinearLoadEmptyPointXError;
import evrilio.talren.business.control.ConcreteLinearLoadEmptyPointYError;
import evrilio.talren.business.control.ControlSet;
import evrilio.talren.business.control.DefaultControlSet;
import evrilio.talren.business.control.RealDistributedLoadNegativeAngleError;
import evrilio.talren.business.control.RealDistributedLoadPoint1NotOnSegmentError;
import evrilio.talren.business.control.RealDistributedLoadPoint1XOutsideXMaxError;
import evrilio.talren.business.control.RealDistributedLoadPoint1XOutsideXMinError;
import evrilio.talren.business.control.RealDistributedLoadPoint2NotOnSegmentError;
import evrilio.talren.business.control.RealDistributedLoadPoint2XOutsideXMaxError;
import evrilio.talren.business.control.RealDistributedLoadPoint2XOutsideXMinError;
import evrilio.talren.business.control.RealDistributedLoadReversedPointsError;
import evrilio.talren.business.control.RealLinearLoadPointXOutsideXMaxError;
import evrilio.talren.business.control.RealLinearLoadPointXOutsideXMinError;
import evrilio.talren.business.control.RealLoadEmptyNameError;
import evrilio.talren.business.soilaction.CompoundLoad;
import evrilio.talren.business.soilaction.ConcreteDistributedLoad;
import evrilio.talren.business.soilaction.ConcreteLinearLoad;
import evrilio.talren.business.soilaction.ConcreteLoad;
import evrilio.talren.business.soilaction.DistributedLoadFamily;
import evrilio.talren.business.soilaction.DistributedLoadUtils;
import evrilio.talren.business.soilaction.LinearLoadFamily;
import evrilio.talren.business.soilaction.LinearLoadUtils;
import evrilio.talren.business.soilaction.RealDistributedLoad;
import evrilio.talren.business.soilaction.RealLinearLoad;
import evrilio.talren.business.soilaction.SingleDistributedLoad;
import evrilio.talren.business.soilaction.SingleLinearLoad;
import evrilio.talren.business.variability.AvailableParameter;
import evrilio.talren.business.variability.ParameterDescriptor;
import evrilio.talren.file.Config;
import evrilio.talren.gui.FileChooser;
import evrilio.talren.gui.MainFrame;
import evrilio.talren.gui.NullTabPreviewPainter;
import evrilio.talren.gui.TalrenFileFilter;
import evrilio.talren.gui.image.Image;
import evrilio.talren.gui.tool.CompleteSelectionTool;
import evrilio.talren.gui.tool.DistributedLoadModificationTool;
import evrilio.talren.gui.tool.LinearLoadModificationTool;
import evrilio.talren.gui.undo.ConcreteDistributedLoadAdditionEdit;
import evrilio.talren.gui.undo.ConcreteDistributedLoadDeletionEdit;
import evrilio.talren.gui.undo.ConcreteLinearLoadAdditionEdit;
import evrilio.talren.gui.undo.ConcreteLinearLoadDeletionEdit;
import evrilio.talren.gui.undo.FamilySizeEdit;
import evrilio.talren.gui.undo.RealLoadToFamilyConversionEdit;
import evrilio.talren.gui.undo.TalrenEdit;
import evrilio.talren.gui.undo.component.BlankableDoubleField;
import evrilio.talren.gui.undo.component.DoubleField;
import evrilio.talren.gui.undo.component.FamilyBlankablePointField;
import evrilio.talren.gui.undo.component.FamilyComponent;
import evrilio.talren.gui.undo.component.FamilyDoubleField;
import evrilio.talren.gui.undo.component.Field;
import evrilio.talren.gui.undo.component.IntegerField;
import evrilio.talren.gui.undo.component.UndoableTextComponent;
import evrilio.talren.gui.undo.component.UndoableTextField;
import evrilio.talren.gui.undo.component.VariabilityDoubleField;
import evrilio.talren.gui.wizard.AbstractImportWizard;
import evrilio.talren.gui.wizard.ClipboardImportWizard;
import evrilio.talren.gui.wizard.TXTImportWizard;

/**
 * The only state kept at this level is tabbedPane. Each tab reads the project through
 * ProjectUtils.getProject() whenever it needs data, so load lists live only in the combo boxes and
 * the cached cards.
 */
public class LoadPropertyPanel extends AbstractPropertyPanel
{
    /**
     * Tab 0 is always the DistributedLoadTab and tab 1 the LinearLoadTab. setSelectedLoad,
     * TabbedPaneChangeListener and update() all rely on these fixed indexes when they cast
     * getComponentAt results or call setTitleAt.
     */
    private final JTabbedPane tabbedPane = new JTabbedPane();

    /**
     * Builds the panel with no load preselected; setSelectedLoad then falls through both type
     * tests and leaves tab and combo selections unchanged.
     */
    public LoadPropertyPanel()
    {
        this(null);
    }

    /**
     * Builds both tabs and preselects the given load before the TabbedPaneChangeListener is
     * attached. Any tab switch made during construction therefore triggers no tool change and no
     * paintable selection in the graphical panel.
     */
    public LoadPropertyPanel(ConcreteLoad concreteLoad)
    {
        tabbedPane.putClientProperty("lafwidgets.tabbedpanePreviewPainter", new NullTabPreviewPainter());
        JPanel loadPropertyPanel = new BackButtonAndTitlePanel(GUIFactory.createLabel("surcharges_titre", "surcharges"), null);

        // Tab title suffix. count1 is the number of concrete distributed loads, real loads and
        // families alike, and count2 the compiled SingleDistributedLoad count. With count1 = 2 and
        // count2 = 5 the title reads "label (2 ⇒ 5)". With 3 and 3 it reads "label (3)". With
        // count1 = 0 no suffix is added, whatever count2 is.
        int count1 = ProjectUtils.getProject().getConcreteLoadCount(ConcreteDistributedLoad.class);
        int count2 = ProjectUtils.getProject().getCompiledLoadCount(SingleDistributedLoad.class);
        // The title is wrapped in HTML so that the &rArr; entity renders as an arrow; the plain
        // label is passed again as the tab's tooltip.
        tabbedPane.addTab(
                "<html>" + Resource.getLabel("surcharges_reparties")
                        + (count1 > 0 ? (count1 != count2 ? " (" + count1 + " &rArr; " + count2 + ")" : " (" + count1 + ")") : "")
                        + "</html>",
                null, new DistributedLoadTab(), Resource.getLabel("surcharges_reparties"));
        // The linear tab title follows the same rule, reusing count1 and count2 for concrete
        // linear loads and compiled SingleLinearLoad objects.
        count1 = ProjectUtils.getProject().getConcreteLoadCount(ConcreteLinearLoad.class);
        count2 = ProjectUtils.getProject().getCompiledLoadCount(SingleLinearLoad.class);
        tabbedPane.addTab(
                "<html>" + Resource.getLabel("surcharges_lineaires")
                        + (count1 > 0 ? (count1 != count2 ? " (" + count1 + " &rArr; " + count2 + ")" : " (" + count1 + ")") : "")
                        + "</html>",
                null, new LinearLoadTab(), Resource.getLabel("surcharges_lineaires"));

        // The tabbed pane fills the centre of the titled panel, under the back-button-and-title
        // strip.
        loadPropertyPanel.add(tabbedPane, BorderLayout.CENTER);
        this.setBorder(BorderFactory.createTitledBorder(BorderFactory.createLineBorder(Color.GRAY), Resource.getLabel("propriete_projet")));
        add(loadPropertyPanel);

        // No TabbedPaneChangeListener exists yet, so the tab switch made inside setSelectedLoad
        // reaches no listener of that class.
        setSelectedLoad(concreteLoad);

        // Attached last. From here on, every user tab switch re-synchronises the selected tool and
        // the selected paintable with the load shown in the new tab.
        tabbedPane.addChangeListener(new TabbedPaneChangeListener());
    }

    /**
     * Shows the tab and form of the given load without touching the graphical panel. It detaches
     * every TabbedPaneChangeListener, switches tab and combo selection silently, configures the
     * card, and re-attaches the same listener instances. A null load, or a load of neither type,
     * changes nothing between detach and re-attach. The method is synchronized on this panel
     * instance.
     */
    public synchronized void setSelectedLoad(ConcreteLoad load)
    {
        // tabbedPane is set by a field initializer. It can only be null if this method runs before
        // that initializer, as an overridden method called from a superclass constructor would.
        if (tabbedPane == null)
            return;

        // The listener array is captured before any removal, so the very same objects can be added
        // back in the same order at the end.
        ChangeListener[] changeListeners = tabbedPane.getChangeListeners();
        for (ChangeListener changeListener : changeListeners)
            if (changeListener.getClass().equals(TabbedPaneChangeListener.class))
                tabbedPane.removeChangeListener(changeListener);

        // Distributed loads are shown in tab 0. getIndexOf looks the load object up in the combo's
        // DefaultComboBoxModel.
        if (load instanceof ConcreteDistributedLoad)
        {
            // This tab switch reaches no TabbedPaneChangeListener, because every listener of that
            // class was removed just above.
            tabbedPane.setSelectedIndex(0);
            // Nor do the combo box's listeners: they would choose the modification tool
            DistributedLoadTab tab = (DistributedLoadTab) tabbedPane.getComponentAt(0);
            tab.distributedLoadComboBox.setSelectedIndexWithoutNotifyingItemListeners(((DefaultComboBoxModel<?>) tab.distributedLoadComboBox.getModel()).getIndexOf(load));
            // The card is configured here directly, because the silent combo selection skips the
            // item listener that normally does it.
            tab.configureLayoutForDistributedLoad((ConcreteDistributedLoad) load);
        }
        else if (load instanceof ConcreteLinearLoad)
        {
            // Linear loads are shown in tab 1, with the same silent combo selection and explicit
            // card configuration as the distributed branch.
            tabbedPane.setSelectedIndex(1);
            LinearLoadTab tab = (LinearLoadTab) tabbedPane.getComponentAt(1);
            tab.linearLoadComboBox.setSelectedIndexWithoutNotifyingItemListeners(((DefaultComboBoxModel<?>) tab.linearLoadComboBox.getModel()).getIndexOf(load));
            tab.configureLayoutForLinearLoad((ConcreteLinearLoad) load);
        }

        // Restores exactly the TabbedPaneChangeListener instances removed earlier, so later user
        // tab switches update the graphical panel again.
        for (ChangeListener changeListener : changeListeners)
            if (changeListener.getClass().equals(TabbedPaneChangeListener.class))
                tabbedPane.addChangeListener(changeListener);
    }

    /**
     * Always true. Invalid load values are reported by the forms' error borders and tooltips,
     * never by this check.
     */
    @Override
    public boolean isCorrect()
    {
        return true;
    }

    /**
     * Runs on each tab switch made while it is attached. For the newly shown tab it selects the
     * load currently chosen in that tab's combo as the graphical panel's paintable, with the
     * matching modification tool. When that tab has no loads, or its first load is a family, it
     * leaves CompleteSelectionTool active with nothing selected.
     */
    private class TabbedPaneChangeListener implements ChangeListener
    {
        @Override
        public void stateChanged(ChangeEvent e)
        {
            // Index 0 is the distributed tab. Any other index is handled as the linear tab, the
            // only other tab added by the constructor.
            if (tabbedPane.getSelectedIndex() == 0)
            {
                // Si un outil d'édition de surcharge est sélectionné on le déselectionne et on sélectionne un outil de sélection globale
                // que l'on applique ensuite à la surcharge courante de l'onglet

                Sequence<ConcreteDistributedLoad> distributedLoads = ProjectUtils.getProject().getConcreteLoads(ConcreteDistributedLoad.class);
                // With no distributed loads, or when the project's first distributed load is a
                // family, the graphical panel is left with no selected paintable.
                if (distributedLoads.isEmpty() || distributedLoads.getFirst() instanceof DistributedLoadFamily)
                {
                    MainFrame.getMainFrame().getMenuPanel().setSelectedTool(CompleteSelectionTool.class);
                    MainFrame.getMainFrame().getGraphicalPanel().setSelectedPaintable(null);
                }
                else
                {
                    // CompleteSelectionTool is chosen before the paintable changes.
                    // DistributedLoadModificationTool is only chosen after the new load has become
                    // the selected paintable.
                    MainFrame.getMainFrame().getMenuPanel().setSelectedTool(CompleteSelectionTool.class);
                    try
                    {
                        // A combo index maps to the same index in the project's sequence. Both the
                        // constructor and update() fill the combo from getConcreteLoads in
                        // sequence order. Example: combo index 2 selects distributedLoads.get(2).
                        MainFrame.getMainFrame().getGraphicalPanel().setSelectedPaintable(
                                distributedLoads.get(((DistributedLoadTab) tabbedPane.getComponentAt(0)).getDistributedLoadComboBox().getSelectedIndex()));
                    }
                    catch (IndexOutOfBoundsException ex)
                    {
                        // L'index renvoyé par le getSelectedIndex est hors Sequence de surcharges ; 
                        // on sait que la combobox est en train d'être rafraichie après une action utilisateur donc c'est normal
                    }

                    // Reached even after the caught exception, so the modification tool is chosen
                    // whether or not a paintable could be set.
                    MainFrame.getMainFrame().getMenuPanel().setSelectedTool(DistributedLoadModificationTool.class);
                }
            }
            else
            {
                // Si un outil d'édition de surcharge est sélectionné on le déselectionne et on sélectionne un outil de sélection globale
                // que l'on applique ensuite à la surcharge courante de l'onglet

                Sequence<ConcreteLinearLoad> linearLoads = ProjectUtils.getProject().getConcreteLoads(ConcreteLinearLoad.class);
                // Linear counterpart of the rule above: with no linear loads, or a family first in
                // the sequence, nothing is selected.
                if (linearLoads.isEmpty() || linearLoads.getFirst() instanceof LinearLoadFamily)
                {
                    MainFrame.getMainFrame().getMenuPanel().setSelectedTool(CompleteSelectionTool.class);
                    MainFrame.getMainFrame().getGraphicalPanel().setSelectedPaintable(null);
                }
                else
                {
                    MainFrame.getMainFrame().getMenuPanel().setSelectedTool(CompleteSelectionTool.class);
                    try
                    {
                        // Relies on the linear combo listing the loads in the same order as
                        // getConcreteLoads(ConcreteLinearLoad.class).
                        MainFrame.getMainFrame().getGraphicalPanel().setSelectedPaintable(
                                linearLoads.get(((LinearLoadTab) tabbedPane.getComponentAt(1)).getLinearLoadComboBox().getSelectedIndex()));
                    }
                    catch (IndexOutOfBoundsException ex)
                    {
                        // L'index renvoyé par le getSelectedIndex est hors Sequence de surcharges ; 
                        // on sait que la combobox est en train d'être rafraichie après une action utilisateur donc c'est normal
                    }

                    // Chosen only after the paintable has been set, as in the distributed branch.
                    MainFrame.getMainFrame().getMenuPanel().setSelectedTool(LinearLoadModificationTool.class);
                }
            }
        }
    }

    /**
     * Tab for distributed loads. It holds a combo listing them, a row of action buttons, and a
     * card panel that caches one DistributedACardLayout per load shown so far.
     * configureLayoutForDistributedLoad chooses the visible card and the enabled state of the
     * buttons. update() rebuilds the combo from the project and refreshes every cached card.
     */
    private class DistributedLoadTab extends JPanel
    {
        /**
         * Its item order matches the project's distributed-load sequence. TabbedPaneChangeListener
         * uses that to turn a combo index back into a load.
         */
        private final GUIFactory.PJComboBox<ConcreteDistributedLoad> distributedLoadComboBox;
        private final JButton addDistributedLoadButton;
        private final JButton duplicateDistributedLoadButton;
        private final JButton transformToFamilyButton;
        private final JButton deleteDistributedLoadButton;
        private final JButton deleteAllDistributedLoadButton;
        private final JButton importButton;
        /**
         * Holds one card per load, named by the decimal string of the load's hashCode, plus
         * empty-state panels added under an empty name.
         */
        private final JPanel cardLayoutPanel;
        /**
         * The same object as cardLayoutPanel's layout, kept typed so that containsCard can be
         * asked before a card is created.
         */
        private final SmartCardLayout smartCardLayout;
        /**
         * Global Tab-key hook. It is registered in addNotify, removed in removeNotify, and also
         * removes itself once the current project is no longer this panel's project.
         */
        private final KeyEventDispatcher tabKeyDispatcher;

        public DistributedLoadTab()
        {
            // Combobox des surcharges réparties

            Sequence<ConcreteDistributedLoad> concreteLoads = ProjectUtils.getProject().getConcreteLoads(ConcreteDistributedLoad.class);
            // The combo is filled from the project's sequence in its order; later refills in
            // update() keep that same order.
            distributedLoadComboBox = GUIFactory.createComboBox(concreteLoads.toArray(new ConcreteDistributedLoad[concreteLoads.size()]));
            // With no loads there is no selected item, so the combo starts disabled with no
            // tooltip.
            if (distributedLoadComboBox.getSelectedItem2() != null)
            {
                distributedLoadComboBox.setToolTipText(distributedLoadComboBox.getSelectedItem2().getName());
                distributedLoadComboBox.setEnabled(true);
            }
            else
            {
                distributedLoadComboBox.setToolTipText(null);
                distributedLoadComboBox.setEnabled(false);
            }
            distributedLoadComboBox.addFocusListener(PropertyPanel.VISIBILITY_FOCUS_LISTENER);
            // Wraps the renderer the combo already has, so only the text and tooltip of load
            // entries change.
            distributedLoadComboBox.setRenderer(new DistributedLoadComboBoxRenderer(distributedLoadComboBox.getRenderer()));
            JPanel distributedLoadsComboBox_panel = new JPanel(new BorderLayout());
            distributedLoadsComboBox_panel.add(distributedLoadComboBox, BorderLayout.CENTER);

            // Boutons associés à la combobox des surcharges réparties

            JPanel distributedLoadButtonsPanel = new JPanel(new FlowLayout(FlowLayout.LEFT, 1, 1));
            addDistributedLoadButton = GUIFactory.createButton(Image.getIcon("add_icon.png"), Resource.getLabel("ajouter_surcharge_repartie_tip"));
            duplicateDistributedLoadButton = GUIFactory.createButton(Image.getIcon("duplicate_icon.png"), Resource.getLabel("dupliquer_surcharge_repartie_tip"));
            transformToFamilyButton = GUIFactory.createButton(Image.getIcon("to_family_icon.png"), Resource.getLabel("transformer_famille"));
            deleteDistributedLoadButton = GUIFactory.createButton(Image.getIcon("delete_trash_icon.png"), Resource.getLabel("supprimer_surcharge_repartie_tip"));
            deleteAllDistributedLoadButton = GUIFactory.createButton(Image.getIcon("delete_trashes_icon.png"), Resource.getLabel("supprimer_tous_surcharges_reparties_tip"));
            // The import button carries an icon with empty text; its popup offers clipboard or
            // text-file import.
            importButton = GUIFactory.createButton("", Image.getIcon("general_import_icon.png"), Resource.getLabel("importer_charges_depuis"));
            distributedLoadButtonsPanel.add(addDistributedLoadButton);
            distributedLoadButtonsPanel.add(duplicateDistributedLoadButton);
            distributedLoadButtonsPanel.add(transformToFamilyButton);
            distributedLoadButtonsPanel.add(deleteDistributedLoadButton);
            distributedLoadButtonsPanel.add(deleteAllDistributedLoadButton);
            distributedLoadButtonsPanel.add(importButton);
            addDistributedLoadButton.addFocusListener(PropertyPanel.VISIBILITY_FOCUS_LISTENER);
            duplicateDistributedLoadButton.addFocusListener(PropertyPanel.VISIBILITY_FOCUS_LISTENER);
            transformToFamilyButton.addFocusListener(PropertyPanel.VISIBILITY_FOCUS_LISTENER);
            deleteDistributedLoadButton.addFocusListener(PropertyPanel.VISIBILITY_FOCUS_LISTENER);
            deleteAllDistributedLoadButton.addFocusListener(PropertyPanel.VISIBILITY_FOCUS_LISTENER);
            importButton.addFocusListener(PropertyPanel.VISIBILITY_FOCUS_LISTENER);

            // Panel des propriétés des surcharges

            smartCardLayout = new SmartCardLayout();
            cardLayoutPanel = new JPanel(smartCardLayout);

            // The first card is set up before the layout is assembled and before any listener
            // exists, so building the tab changes no tool. With no loads it shows the empty-state
            // message and disables the buttons.
            configureLayoutForDistributedLoad((ConcreteDistributedLoad) distributedLoadComboBox.getSelectedItem2());

            // Panel de la sélection des surcharges réparties et des propriétés des surcharges réparties

            JPanel distributedLoadsPanel = new JPanel(new BorderLayout(1, 5));
            distributedLoadsPanel.add(distributedLoadsComboBox_panel, BorderLayout.NORTH);
            // The button row is placed east of the combo, in the same north strip.
            distributedLoadsComboBox_panel.add(distributedLoadButtonsPanel, BorderLayout.EAST);
            distributedLoadsPanel.add(cardLayoutPanel, BorderLayout.CENTER);

            JScrollPane jScrollPane = GUIFactory.createWheelFastScrollPane(distributedLoadsPanel, 20, 30);
            jScrollPane.setBorder(BorderFactory.createEmptyBorder());
            // A 1×1 GridLayout makes the scroll pane fill the whole tab.
            this.setLayout(new GridLayout(1, 1));
            this.add(jScrollPane);

            // Runs on user selection in the combo; JComboBox fires one event for the deselected
            // item and one for the selected item, and both read the current selection. It shows
            // the card of the chosen load. A real load becomes the selected paintable with
            // DistributedLoadModificationTool. A family clears the selection and gets
            // CompleteSelectionTool. A null selection, as while the combo is being emptied, does
            // nothing.
            distributedLoadComboBox.addItemListener(new ItemListener()
            {
                @Override
                public void itemStateChanged(ItemEvent event)
                {
                    ConcreteDistributedLoad concreteDistributedLoad = (ConcreteDistributedLoad) distributedLoadComboBox.getSelectedItem2();
                    if (concreteDistributedLoad != null)
                    {
                        configureLayoutForDistributedLoad(concreteDistributedLoad);
                        if (concreteDistributedLoad instanceof RealDistributedLoad)
                        {
                            MainFrame.getMainFrame().getGraphicalPanel().setSelectedPaintable((Paintable) concreteDistributedLoad);
                            MainFrame.getMainFrame().getMenuPanel().setSelectedTool(DistributedLoadModificationTool.class);
                        }
                        else
                        {
                            MainFrame.getMainFrame().getGraphicalPanel().setSelectedPaintable(null);
                            MainFrame.getMainFrame().getMenuPanel().setSelectedTool(CompleteSelectionTool.class);
                        }
                    }
                }
            });

            // Pressing the combo applies the same tool and selection rule without touching the
            // card. Clicking it therefore restores the modification tool for the current load even
            // when the selection does not change and no item event fires.
            distributedLoadComboBox.addMouseListener(new MouseAdapter()
            {
                @Override
                public void mousePressed(MouseEvent e)
                {
                    ConcreteDistributedLoad concreteDistributedLoad = (ConcreteDistributedLoad) distributedLoadComboBox.getSelectedItem2();

                    if (concreteDistributedLoad != null)
                    {
                        if (concreteDistributedLoad instanceof RealDistributedLoad)
                        {
                            MainFrame.getMainFrame().getGraphicalPanel().setSelectedPaintable((Paintable) concreteDistributedLoad);
                            MainFrame.getMainFrame().getMenuPanel().setSelectedTool(DistributedLoadModificationTool.class);
                        }
                        else
                        {
                            MainFrame.getMainFrame().getGraphicalPanel().setSelectedPaintable(null);
                            MainFrame.getMainFrame().getMenuPanel().setSelectedTool(CompleteSelectionTool.class);
                        }
                    }
                }
            });

            // Opens a popup under the button that offers two creations: a single real distributed
            // load or a distributed load family.
            addDistributedLoadButton.addActionListener(new ActionListener()
            {
                @Override
                public void actionPerformed(ActionEvent e)
                {
                    JPopupMenu popupMenu = new JPopupMenu();

                    JMenuItem addSingleMenuItem = new JMenuItem(Resource.getLabel("ajouter_surcharge_repartie_seule"));
                    popupMenu.add(addSingleMenuItem);
                    addSingleMenuItem.addActionListener(new ActionListener()
                    {
                        @Override
                        public void actionPerformed(ActionEvent e)
                        {
                            // The new real load is named with the next name generated for
                            // distributed loads.
                            RealDistributedLoad distributedLoad = new RealDistributedLoad(ProjectUtils.getProject(), DistributedLoadUtils.generateNextDistributedLoadName());

                            Point2D smartPoint = PropertyPanelUtils.getSmartPointForNewObjects();
                            // The load is centred on the smart point and spans a fifth of the
                            // project width. Example: with xMin 0 and xMax 50 the width is 50, so
                            // a smart point at (20, 5) gives point 1 at (15, 5) and point 2 at
                            // (25, 5). Math.abs keeps the span positive even if xMax is below
                            // xMin.
                            double projectWidth = Math.abs(ProjectUtils.getProject().getXMax() - ProjectUtils.getProject().getXMin());
                            distributedLoad.setPoint1(smartPoint.getX() - projectWidth / 10., smartPoint.getY());
                            distributedLoad.setPoint2(smartPoint.getX() + projectWidth / 10., smartPoint.getY());

                            // doo() performs the addition, and the value it returns is registered
                            // with the undo manager so the creation can be undone.
                            MainFrame.getMainFrame().getUndoManager().addEdit(new ConcreteDistributedLoadAdditionEdit(distributedLoad).doo());

                            // The modification tool is chosen before the new load becomes the
                            // selected paintable, and updateAll then refreshes the main frame.
                            MainFrame.getMainFrame().getMenuPanel().setSelectedTool(DistributedLoadModificationTool.class);
                            MainFrame.getMainFrame().getGraphicalPanel().setSelectedPaintable(distributedLoad);
                            MainFrame.getMainFrame().updateAll();

                            // Selecting the new load in the combo comes last, after updateAll.
                            distributedLoadComboBox.setSelectedItem2(distributedLoad);
                        }
                    });

                    JMenuItem addFamilyMenuItem = new JMenuItem(Resource.getLabel("ajouter_famille_surcharges_reparties"));
                    popupMenu.add(addFamilyMenuItem);
                    addFamilyMenuItem.addActionListener(new ActionListener()
                    {
                        @Override
                        public void actionPerformed(ActionEvent e)
                        {
                            // Families are created without a name; a unique name schema is chosen
                            // just below.
                            DistributedLoadFamily distributedLoadFamily = new DistributedLoadFamily(ProjectUtils.getProject());

                            // On génère un nom de famille qui n'existe pas

                            boolean ok;
                            String name;
                            // Tries "famille_n" with %n replaced by count, starting at the current
                            // number of distributed loads plus one, and increments until no
                            // distributed load has that name. Example: with 2 loads, one already
                            // named with count 3, the loop tries 3, finds it taken, and settles on
                            // 4.
                            int count = ProjectUtils.getProject().getConcreteLoadCount(ConcreteDistributedLoad.class) + 1;
                            do
                            {
                                name = Resource.getLabel("famille_n", new String[]
                                {
                                    "%n",
                                    "" + count
                                });
                                boolean exists = false;
                                for (ConcreteDistributedLoad concreteDistributedLoad : ProjectUtils.getProject().getConcreteLoads(ConcreteDistributedLoad.class))
                                    if (concreteDistributedLoad.getName().equals(name))
                                    {
                                        exists = true;
                                        break;
                                    }

                                ok = !exists;
                                if (exists)
                                    ++count;
                            }
                            while (!ok);

                            // For a family, the name is held as the schema of its name operator,
                            // the same text its name field edits.
                            distributedLoadFamily.getNameOperator().setSchema(name);

                            Point2D smartPoint = PropertyPanelUtils.getSmartPointForNewObjects();
                            double projectWidth = Math.abs(ProjectUtils.getProject().getXMax() - ProjectUtils.getProject().getXMin());
                            // The family's initial points use the same placement as a single load:
                            // smart point x minus and plus a tenth of the project width, at the
                            // smart point's y.
                            distributedLoadFamily.getPoint1Operator().setInitialPoint(new Point2D.Double(smartPoint.getX() - projectWidth / 10., smartPoint.getY()));
                            distributedLoadFamily.getPoint2Operator().setInitialPoint(new Point2D.Double(smartPoint.getX() + projectWidth / 10., smartPoint.getY()));

                            // The family addition goes through the same undoable edit as a real
                            // load.
                            MainFrame.getMainFrame().getUndoManager().addEdit(new ConcreteDistributedLoadAdditionEdit(distributedLoadFamily).doo());

                            // Families are never made the selected paintable in this class; the
                            // complete selection tool is chosen with nothing selected, as the item
                            // listener does for families.
                            MainFrame.getMainFrame().getMenuPanel().setSelectedTool(CompleteSelectionTool.class);
                            MainFrame.getMainFrame().getGraphicalPanel().setSelectedPaintable(null);
                            MainFrame.getMainFrame().updateAll();

                            distributedLoadComboBox.setSelectedItem2(distributedLoadFamily);
                        }
                    });

                    // Shows the popup right below the button's bottom edge.
                    popupMenu.show(addDistributedLoadButton, 0, addDistributedLoadButton.getHeight());
                }
            });

            // Duplicates the selected load as a new real load.
            duplicateDistributedLoadButton.addActionListener(new ActionListener()
            {
                @Override
                public void actionPerformed(ActionEvent e)
                {
                    ConcreteDistributedLoad concreteDistributedLoad = (ConcreteDistributedLoad) distributedLoadComboBox.getSelectedItem2();

                    // Only a real load is duplicated. For a family or an empty selection the
                    // button does nothing, and configureLayoutForDistributedLoad also keeps it
                    // disabled in those cases.
                    if (!(concreteDistributedLoad instanceof RealDistributedLoad))
                        return;

                    RealDistributedLoad realDistributedLoad = (RealDistributedLoad) concreteDistributedLoad;
                    // The clone is built for the current project and then renamed, so the copy
                    // never keeps the original's name.
                    RealDistributedLoad copy = ((RealDistributedLoad) concreteDistributedLoad).cloneDistributedLoad(ProjectUtils.getProject(), true);
                    copy.setName(DistributedLoadUtils.generateNextDistributedLoadName());
                    // Both x coordinates move by one length unit so the copy does not sit on top
                    // of the original. Example: points at x = 10 and x = 14 give a copy at x = 11
                    // and x = 15, with the same y values.
                    copy.setPoint1X(realDistributedLoad.getPoint1X() + 1);
                    copy.setPoint2X(realDistributedLoad.getPoint2X() + 1);
                    MainFrame.getMainFrame().getUndoManager().addEdit(new ConcreteDistributedLoadAdditionEdit(copy).doo());

                    MainFrame.getMainFrame().getMenuPanel().setSelectedTool(DistributedLoadModificationTool.class);
                    MainFrame.getMainFrame().getGraphicalPanel().setSelectedPaintable(copy);
                    MainFrame.getMainFrame().updateAll();

                    distributedLoadComboBox.setSelectedItem2(copy);
                }
            });

            // Replaces the selected real load with a family built from it, then sets the family's
            // point increments along the nearest segment.
            transformToFamilyButton.addActionListener(new ActionListener()
            {
                @Override
                public void actionPerformed(ActionEvent e)
                {
                    ConcreteDistributedLoad concreteDistributedLoad = (ConcreteDistributedLoad) distributedLoadComboBox.getSelectedItem2();

                    // Only a real load can be converted; for anything else the button does
                    // nothing.
                    if (!(concreteDistributedLoad instanceof RealDistributedLoad))
                        return;

                    RealDistributedLoad realDistributedLoad = (RealDistributedLoad) concreteDistributedLoad;
                    // The cast relies on transformToFamily returning a DistributedLoadFamily for a
                    // real distributed load.
                    DistributedLoadFamily distributedLoadFamily = (DistributedLoadFamily) realDistributedLoad.transformToFamily();

                    // On incémente le point initial de la famille d'origine le long de la pente du segment le plus proche du point initial de la 
                    // surcharge répartie réelle d'origine.
                    // L'angle de pente sera mémorisé dans la X-incrémentation et l'Y-incrémentation des points des familles.

                    List2<Segment> segments = new SmartList(ProjectUtils.getProject().getSegments());	//On ne veut pas être asservi sur consolidated segments
                    // With no segments in the project, the family keeps whatever increments
                    // transformToFamily gave it.
                    if (!segments.isEmpty())
                    {
                        // After sorting by distance to the family's initial point 1, getFirst is
                        // the segment nearest that point.
                        Collections.sort(segments, new Edge.EdgeDistanceComparator(distributedLoadFamily.getPoint1Operator().getInitialPoint()));
                        Segment bestSegment = segments.getFirst();

                        Point bestPoint = null;
                        // Chooses the end the increment direction heads toward: for a vertical
                        // segment the end with the smaller Y, otherwise the end with the larger X.
                        // Example: for a segment from (2, 5) to (8, 1), the X values differ and 8
                        // > 2, so the best point is (8, 1).
                        if (bestSegment.getPoint1().getX() == bestSegment.getPoint2().getX())
                        {
                            // Cas d'un segment vertical => on démarre du point le plus haut
                            if (bestSegment.getPoint1().getY() < bestSegment.getPoint2().getY())
                                bestPoint = bestSegment.getPoint1();
                            else
                                bestPoint = bestSegment.getPoint2();
                        }
                        else if (bestSegment.getPoint1().getX() > bestSegment.getPoint2().getX())
                            bestPoint = bestSegment.getPoint1();          // Cas standard =>on démarre du point d'abscisse la plus grande
                        else
                            bestPoint = bestSegment.getPoint2();

                        // The angle is taken from the other end toward the best point. It is used
                        // below with Math.cos and Math.sin, so it is in radians.
                        double absoluteAngle = PointUtils.getAbsoluteAngle(bestSegment.getOtherPoint(bestPoint), bestPoint);

                        // Ne pas utiliser de valeurs derrière la virgule trop grande, sinon on obtient par exemple :
                        // 1.2246249076814169E-16

                        distributedLoadFamily.getPoint1Operator().setXIncrement(Tools.truncateValue(Math.cos(absoluteAngle), GUIFactory.DECIMAL_FORMATTER_000000));
                        distributedLoadFamily.getPoint1Operator().setYIncrement(Tools.truncateValue(Math.sin(absoluteAngle), GUIFactory.DECIMAL_FORMATTER_000000));
                        distributedLoadFamily.getPoint2Operator().setXIncrement(Tools.truncateValue(Math.cos(absoluteAngle), GUIFactory.DECIMAL_FORMATTER_000000));
                        distributedLoadFamily.getPoint2Operator().setYIncrement(Tools.truncateValue(Math.sin(absoluteAngle), GUIFactory.DECIMAL_FORMATTER_000000));
                    }

                    // The conversion is a single edit registered with the undo manager, followed
                    // by one updateAll.
                    MainFrame.getMainFrame().getUndoManager().addEdit(new RealLoadToFamilyConversionEdit(realDistributedLoad, distributedLoadFamily).doo());
                    MainFrame.getMainFrame().updateAll();

                    // On sélectionne le nouvel objet dans la combobox

                    distributedLoadComboBox.setSelectedItem2(distributedLoadFamily);
                }
            });

            // Deletes the load selected in the combo.
            deleteDistributedLoadButton.addActionListener(new ActionListener()
            {
                @Override
                public void actionPerformed(ActionEvent e)
                {
                    ConcreteDistributedLoad concreteDistributedLoad = (ConcreteDistributedLoad) distributedLoadComboBox.getSelectedItem2();

                    // On enlève l'item de la combobox car sinon en rafraichissant elle en remettra automatiquement un puisqu'elle n'est pas vide

                    distributedLoadComboBox.removeItem(concreteDistributedLoad);

                    // The deletion edit runs only after the item has left the combo, and updateAll
                    // then refreshes the main frame.
                    MainFrame.getMainFrame().getUndoManager().addEdit(new ConcreteDistributedLoadDeletionEdit(concreteDistributedLoad).doo());
                    MainFrame.getMainFrame().updateAll();
                }
            });

            // Deletes every distributed load after the user confirms.
            deleteAllDistributedLoadButton.addActionListener(new ActionListener()
            {
                @Override
                public void actionPerformed(ActionEvent e)
                {
                    int rep = JOptionPane.showConfirmDialog(deleteAllDistributedLoadButton, Resource.getLabel("voulez_vous_supprimer_tous_surcharges_reparties"),
                            Resource.getLabel("supprimer_tous_titre"), JOptionPane.YES_NO_OPTION);
                    // Only an explicit "Yes" goes on with the deletion; "No" or closing the dialog
                    // cancels.
                    if (rep != JOptionPane.YES_OPTION)
                        return;

                    // Each load gets its own deletion edit, registered one after another;
                    // updateAll runs once after the loop.
                    Sequence<ConcreteDistributedLoad> distributedLoads = ProjectUtils.getProject().getConcreteLoads(ConcreteDistributedLoad.class);
                    for (ConcreteDistributedLoad concreteDistributedLoad : distributedLoads)
                        MainFrame.getMainFrame().getUndoManager().addEdit(new ConcreteDistributedLoadDeletionEdit(concreteDistributedLoad).doo());
                    MainFrame.getMainFrame().updateAll();
                }
            });

            // Opens a popup offering import from the clipboard or from a text file, both driven by
            // DISTRIBUTED_LOAD_IMPORT_WORKER.
            importButton.addActionListener(new ActionListener()
            {
                @Override
                public void actionPerformed(ActionEvent e)
                {
                    JPopupMenu popupMenu = new JPopupMenu();

                    JMenuItem menuItem = new JMenuItem(Resource.getLabel("importer_charges_depuis_presse_papiers"), Image.getIcon("import_from_clipboard_icon.png"));
                    menuItem.addActionListener(new ActionListener()
                    {
                        public void actionPerformed(ActionEvent e)
                        {
                            // Creating the wizard is all this item does; the instance is not kept.
                            // The worker tells it how to create, fill and add loads.
                            new ClipboardImportWizard<ConcreteDistributedLoad>(DISTRIBUTED_LOAD_IMPORT_WORKER);
                        }
                    });
                    popupMenu.add(menuItem);

                    menuItem = new JMenuItem(Resource.getLabel("importer_charges_depuis_txt"), Image.getIcon("import_from_text_icon.png"));
                    menuItem.addActionListener(new ActionListener()
                    {
                        public void actionPerformed(ActionEvent e)
                        {
                            // The chooser starts in the last directory recorded in the
                            // configuration, or with a null start directory when none is recorded.
                            String lastDirectoryUsedName = Config.getConfig().getLastDirectoryUsed();
                            File lastDirectoryUsed = lastDirectoryUsedName == null ? null : new File(lastDirectoryUsedName);
                            File selectedFile = new FileChooser(MainFrame.getMainFrame(), Resource.getLabel("ouvrir_fichier"), FileChooser.FileChooserType.OPEN_DIALOG, lastDirectoryUsed,
                                    new TalrenFileFilter[]
                                    {
                                        TalrenFileFilter.TXT_FILE_FILTER
                                    },
                                    TalrenFileFilter.TXT_FILE_FILTER).getSelectedFile();
                            // When the chooser returns no file, no wizard is opened.
                            if (selectedFile != null)
                                new TXTImportWizard<ConcreteDistributedLoad>(DISTRIBUTED_LOAD_IMPORT_WORKER, selectedFile);
                        }
                    });
                    popupMenu.add(menuItem);

                    popupMenu.show(importButton, 0, importButton.getHeight());
                }
            });

            // Gestion du focus après appuis sur la touche "TAB"

            tabKeyDispatcher = new KeyEventDispatcher()
            {
                // Redirects a plain Tab pressed on the last field of the visible form to the add
                // button, so focus leaves the form instead of cycling inside it. Returning true
                // consumes the event; returning false lets normal dispatch go on.
                @Override
                public boolean dispatchKeyEvent(KeyEvent e)
                {
                    // project is this panel's inherited project field. Once the current project is
                    // a different one, the dispatcher unregisters itself and lets the event
                    // through.
                    if (project != ProjectUtils.getProject())
                    {
                        KeyboardFocusManager.getCurrentKeyboardFocusManager().removeKeyEventDispatcher(this);
                        return false;
                    }

                    // Shift+Tab passes through untouched, so backward traversal keeps its usual
                    // behaviour.
                    if (e.isShiftDown())
                        return false;

                    // Only the visible card, the one currently shown by the card layout, is
                    // inspected.
                    for (Component c : cardLayoutPanel.getComponents())
                        if (c.isVisible() && c instanceof DistributedACardLayout)
                        {
                            DistributedACardLayout distributedACardLayout = ((DistributedACardLayout) c);
                            // When the angle field is enabled it is the form's last field, and a
                            // plain Tab pressed there moves focus to the add button.
                            if (distributedACardLayout.angleField.isEnabled())
                            {
                                if (e.getID() == KeyEvent.KEY_PRESSED && KeyboardFocusManager.getCurrentKeyboardFocusManager().getFocusOwner() == distributedACardLayout.angleField
                                        && e.getKeyCode() == KeyEvent.VK_TAB)
                                {
                                    addDistributedLoadButton.requestFocusInWindow();
                                    return true;
                                }
                            }
                            else if (e.getID() == KeyEvent.KEY_PRESSED && KeyboardFocusManager.getCurrentKeyboardFocusManager().getFocusOwner() == distributedACardLayout.valeurDroiteField
                                    && e.getKeyCode() == KeyEvent.VK_TAB)
                            {
                                // When the angle field is disabled, the right-side value field is
                                // the last one and gets the same redirect.
                                addDistributedLoadButton.requestFocusInWindow();
                                return true;
                            }
                        }

                    // Any other key event continues through normal dispatch.
                    return false;
                }
            };
        }

        /**
         * The keyboard focus manager is global, so the Tab hook is added only while this tab is
         * displayable. removeNotify removes it again.
         */
        @Override
        public void addNotify()
        {
            super.addNotify();
            KeyboardFocusManager.getCurrentKeyboardFocusManager().addKeyEventDispatcher(tabKeyDispatcher);
        }

        /**
         * Unregisters the hook before the tab leaves the hierarchy, so the global focus manager no
         * longer calls it.
         */
        @Override
        public void removeNotify()
        {
            KeyboardFocusManager.getCurrentKeyboardFocusManager().removeKeyEventDispatcher(tabKeyDispatcher);
            super.removeNotify();
        }

        /**
         * Read by TabbedPaneChangeListener to find the selected combo index.
         */
        public GUIFactory.PJComboBox<ConcreteDistributedLoad> getDistributedLoadComboBox()
        {
            return distributedLoadComboBox;
        }

        /**
         * Shows the card for the given load, creating and caching it on first use, and sets the
         * enabled state and tooltip of the combo and buttons to match.
         */
        private void configureLayoutForDistributedLoad(ConcreteDistributedLoad concreteDistributedLoad)
        {
            // The empty state needs both a null load and no distributed loads in the project. Each
            // time this branch runs, a new empty-state panel is added under the empty card name,
            // and all buttons except add and import are disabled.
            if (concreteDistributedLoad == null && ProjectUtils.getProject().getConcreteLoads(ConcreteDistributedLoad.class).isEmpty())
            {
                JPanel empty = new JPanel(new FlowLayout(FlowLayout.CENTER));
                empty.add(new JLabel(Resource.getLabel("veuillez_creer_une_surcharge_repartie")));
                cardLayoutPanel.add(empty, "");
                duplicateDistributedLoadButton.setEnabled(false);
                transformToFamilyButton.setEnabled(false);
                deleteDistributedLoadButton.setEnabled(false);
                deleteAllDistributedLoadButton.setEnabled(false);
                distributedLoadComboBox.setEnabled(false);
                distributedLoadComboBox.setToolTipText(null);
            }
            else
            {
                // Cards are created lazily and cached by the load's hashCode string. A load whose
                // hashCode is 12345 gets the card "12345", and later selections of that load show
                // that same card.
                if (!smartCardLayout.containsCard("" + concreteDistributedLoad.hashCode()))
                    cardLayoutPanel.add(new DistributedACardLayout(concreteDistributedLoad), "" + concreteDistributedLoad.hashCode());
                ((CardLayout) cardLayoutPanel.getLayout()).show(cardLayoutPanel, "" + concreteDistributedLoad.hashCode());

                // On désactive le bouton de duplication pour les familles de surcharges

                duplicateDistributedLoadButton.setEnabled(concreteDistributedLoad instanceof RealDistributedLoad);
                // Converting to a family applies only to real loads, like duplication, while
                // delete and delete-all also work on families.
                transformToFamilyButton.setEnabled(concreteDistributedLoad instanceof RealDistributedLoad);
                deleteDistributedLoadButton.setEnabled(true);
                deleteAllDistributedLoadButton.setEnabled(true);
                distributedLoadComboBox.setEnabled(true);
                // The combo tooltip shows the name of the load whose card is shown.
                distributedLoadComboBox.setToolTipText(concreteDistributedLoad.getName());
            }
        }

        // Renderer pour la combobox avec les familles de surcharges

        private class DistributedLoadComboBoxRenderer implements ListCellRenderer
        {
            /**
             * The delegate is the combo's previous renderer. getListCellRendererComponent casts
             * its result to JLabel.
             */
            private final ListCellRenderer renderer;

            public DistributedLoadComboBoxRenderer(ListCellRenderer renderer)
            {
                this.renderer = renderer;
            }

            /**
             * Lets the delegate set colours and selection look, then replaces the text and tooltip
             * of distributed loads. Example: a family whose name is "F2" is shown as the "famille"
             * label, a space and "F2", while a real load shows just its name. Other values keep
             * the delegate's text.
             */
            public Component getListCellRendererComponent(JList list, Object value, int index, boolean isSelected, boolean cellHasFocus)
            {
                JLabel label = (JLabel) renderer.getListCellRendererComponent(list, value, index, isSelected, cellHasFocus);
                if (value instanceof ConcreteDistributedLoad)
                {
                    String string = ((ConcreteDistributedLoad) value).getName();
                    if (value instanceof CompoundLoad)
                        string = Resource.getLabel("famille") + " " + string;

                    label.setText(string);
                    label.setToolTipText(string);
                }

                return label;
            }
        }

        // Les différentes propriétés d'une surcharge répartie

        public class DistributedACardLayout extends JPanel
        {
            /**
             * The load this card edits, fixed for the card's life. Every field source reads and
             * writes it through getDistributedLoad.
             */
            private final ConcreteDistributedLoad concreteDistributedLoad;
            private final JPanel meshPanel;
            /**
             * Null for real loads; only a family has a size field.
             */
            private final IntegerField familySizeField;
            private final UndoableTextField nameField;
            private final BlankableDoubleField pointGaucheXField;
            private final BlankableDoubleField pointGaucheYField;
            private final DoubleField valeurGaucheField;
            private final DoubleField angleField;
            private final BlankableDoubleField pointDroitXField;
            private final BlankableDoubleField pointDroitYField;
            private final DoubleField valeurDroiteField;

            private final JPanel valeurGauche_spinner_panel;
            private final JPanel valeurDroite_spinner_panel;
            private final JPanel angle_spinner_panel;
            private final JPanel jPanel_nameField;
            private final JPanel pointGaucheX_spinner_panel;
            private final JPanel pointDroiteX_spinner_panel;
            private final JPanel pointGaucheY_spinner_panel;
            private final JPanel pointDroiteY_spinner_panel;

            /**
             * Builds the form for one distributed load. Each value field is bound through a source
             * that reads and writes either the real load or the family's operators. The Tab chain
             * runs from family size, when present, to name, and from X1, Y1 and Q1 through X2, Y2
             * and Q2 to the angle or back to the name.
             */
            public DistributedACardLayout(ConcreteDistributedLoad concreteDistributedLoad)
            {
                super(new BorderLayout());

                this.concreteDistributedLoad = concreteDistributedLoad;

                // The zones used below span 6 columns and 14 rows: row 0 heading and family size,
                // row 1 name, rows 3 to 6 the left point, rows 8 to 11 the right point, row 13 the
                // angle, and separators on rows 2, 7 and 12.
                meshPanel = new JPanel(new MeshLayout(6, 14));

                // Description de la famille

                JPanel introductionLabelPanel = new JPanel(new FlowLayout(FlowLayout.LEFT));
                introductionLabelPanel.setOpaque(false);
                // The bold heading states whether this card edits a single load or a family.
                final JLabel label = new JLabel(Resource.getLabel(concreteDistributedLoad instanceof RealDistributedLoad ?
                        "surcharge_repartie_seule" : "famille_surcharges_reparties"));
                label.setFont(label.getFont().deriveFont(Font.BOLD));
                introductionLabelPanel.add(label);
                meshPanel.add(introductionLabelPanel, new MeshLayout.MeshZone(0, 0, 3, 1));

                // Taille de la famille (uniquement si c'est une famille)

                if (concreteDistributedLoad instanceof DistributedLoadFamily)
                {
                    JPanel familySizeLabelPanel = new JPanel(new FlowLayout(FlowLayout.RIGHT));
                    familySizeLabelPanel.add(GUIFactory.createLabel2(Resource.getLabel("taille_famille"), Resource.getLabel("tip_taille_famille")));
                    familySizeLabelPanel.setOpaque(false);
                    familySizeLabelPanel.setBorder(BorderFactory.createEmptyBorder(0, 0, 0, 22));
                    JPanel familySizeFieldPanel = new JPanel(new BorderLayout());
                    // The family size accepts whole numbers from 1 to Integer.MAX_VALUE. The edit
                    // provider wraps each change in a FamilySizeEdit so it can be undone.
                    familySizeField = new IntegerField(new IntegerField.IntegerSource()
                    {
                        @Override
                        public int getValue()
                        {
                            return ((DistributedLoadFamily) getDistributedLoad()).getSize();
                        }

                        @Override
                        public void setValue(int value)
                        {
                            ((DistributedLoadFamily) getDistributedLoad()).setSize(value);
                        }
                    }, 1, Integer.MAX_VALUE, Resource.getLabel("modification_taille_famille"), new IntegerField.EditProvider()
                    {
                        @Override
                        public TalrenEdit getEdit(int oldValue, int value, IntegerField.IntegerSource source, String editPresentationName)
                        {
                            return new FamilySizeEdit(oldValue, value, source, editPresentationName);
                        }
                    });
                    familySizeField.addFocusListener(PropertyPanel.VISIBILITY_FOCUS_LISTENER);
                    familySizeField.addFocusListener(new PaintableSelectorFocusListener(getDistributedLoad()));
                    familySizeFieldPanel.add(familySizeField, BorderLayout.CENTER);
                    familySizeFieldPanel.setBorder(BorderFactory.createLineBorder(getBackground()));
                    familySizeFieldPanel.setPreferredSize(new Dimension(5, getHeight()));
                    meshPanel.add(familySizeLabelPanel, new MeshLayout.MeshZone(3, 0, 2, 1));
                    meshPanel.add(familySizeFieldPanel, new MeshLayout.MeshZone(5, 0, 1, 1));
                }
                else
                    familySizeField = null;

                // Nom

                JPanel namePanel = new JPanel(new FlowLayout(FlowLayout.LEFT));
                JLabel name = GUIFactory.createLabel2(Resource.getLabel("name"), Resource.getLabel("name"));
                namePanel.add(name);

                // A real load edits its name directly, while a family edits the schema of its name
                // operator, the same text set when the family was created.
                nameField = new UndoableTextField(new UndoableTextComponent.TextSource()
                {
                    @Override
                    public String getText()
                    {
                        if (getDistributedLoad() instanceof RealDistributedLoad)
                            return getDistributedLoad().getName();
                        else
                            return ((DistributedLoadFamily) getDistributedLoad()).getNameOperator().getSchema();

                    }

                    @Override
                    public void setText(String text)
                    {
                        if (getDistributedLoad() instanceof RealDistributedLoad)
                            ((RealDistributedLoad) getDistributedLoad()).setName(text);
                        else
                            ((DistributedLoadFamily) getDistributedLoad()).getNameOperator().setSchema(text);
                    }
                }, Resource.getLabel("modification_nom_surcharge_repartie"));
                // For a family, the size field hands focus on to the name field.
                if (getDistributedLoad() instanceof DistributedLoadFamily)
                    familySizeField.setNextComponent(nameField);
                jPanel_nameField = new JPanel(new BorderLayout());
                nameField.setPreferredSize(new Dimension(jPanel_nameField.getWidth(), jPanel_nameField.getHeight()));
                jPanel_nameField.add(nameField, BorderLayout.CENTER);
                nameField.addFocusListener(PropertyPanel.VISIBILITY_FOCUS_LISTENER);
                nameField.addFocusListener(new PaintableSelectorFocusListener(getDistributedLoad()));

                // Point gauche

                JPanel pointGauchePanel = new JPanel(new FlowLayout(FlowLayout.LEFT));
                JLabel pointGauche = GUIFactory.createLabel("point_gauche_surcharge_repartie", "point_gauche_surcharge_repartie_tip");
                pointGauchePanel.add(pointGauche);

                // X1 Field

                JPanel pointGaucheXPanel = new JPanel(new FlowLayout(FlowLayout.LEFT));
                JLabel pointGaucheX = GUIFactory.createLabel2(Resource.getLabel("x_m", new String[]
                {
                    "%m",
                    ProjectUtils.getProject().getUnitSystem().getLengthUnitString()
                }), Resource.getLabel("point_gauche_x_surcharge_repartie_tip"));
                pointGaucheXPanel.add(pointGaucheX);

                // On ne peut pas utiliser un VariabilityDoubleField car un point n'est pas concerné par la variabilité.
                BlankableDoubleField.BlankableDoubleSource blankableDoubleSource = new BlankableDoubleField.BlankableDoubleSource()
                {
                    @Override
                    public double getValue()
                    {
                        // Any load that is not a RealDistributedLoad is treated as a
                        // DistributedLoadFamily, whose value is the initial point of its point-1
                        // operator.
                        if (getDistributedLoad() instanceof RealDistributedLoad)
                            return ((RealDistributedLoad) getDistributedLoad()).getPoint1X();
                        else
                            return ((DistributedLoadFamily) getDistributedLoad()).getPoint1Operator().getInitialPointX();
                    }

                    @Override
                    public void setValue(double value)
                    {
                        if (getDistributedLoad() instanceof RealDistributedLoad)
                            ((RealDistributedLoad) getDistributedLoad()).setPoint1X(value);
                        else
                            ((DistributedLoadFamily) getDistributedLoad()).getPoint1Operator().setInitialPointX(value);
                    }

                    // The entered flag is read and written on the load itself, for real loads and
                    // families alike, not on the point operator.
                    public boolean isEntered()
                    {
                        return getDistributedLoad().isPoint1XEntered();
                    }

                    public void setEntered(boolean entered)
                    {
                        getDistributedLoad().setPoint1XEntered(entered);
                    }
                };
                // Real loads get a plain blankable field, and families get a
                // FamilyBlankablePointField bound to the point-1 operator's X coordinate. Both
                // accept values from -1E100 to 1E100 with a step of 1.
                if (getDistributedLoad() instanceof RealDistributedLoad)
                    pointGaucheXField = new BlankableDoubleField(blankableDoubleSource,
                            -1E100, 1E100, 1.,
                            PropertyPanel.METER_DECIMAL_FORMATTER, Resource.getLabel("modification_point_gauche_x_surcharge_repartie"));
                else
                    pointGaucheXField = new FamilyBlankablePointField(blankableDoubleSource, -1E100, 1E100, 1.,
                            PropertyPanel.METER_DECIMAL_FORMATTER, Resource.getLabel("modification_point_gauche_x_surcharge_repartie"),
                            ((DistributedLoadFamily) getDistributedLoad()).getPoint1Operator(), FamilyComponent.PointOperatorPlugin.Coordinate.X);
                pointGaucheXField.addFocusListener(PropertyPanel.VISIBILITY_FOCUS_LISTENER);
                pointGaucheXField.addFocusListener(new PaintableSelectorFocusListener(getDistributedLoad()));
                pointGaucheX_spinner_panel = new JPanel(new BorderLayout());
                pointGaucheX_spinner_panel.setBorder(BorderFactory.createLineBorder(getBackground()));
                pointGaucheX_spinner_panel.add(pointGaucheXField, BorderLayout.CENTER);
                pointGaucheX_spinner_panel.setPreferredSize(new Dimension(5, getHeight()));

                // Y1 Field

                JPanel pointGaucheYPanel = new JPanel(new FlowLayout(FlowLayout.LEFT));
                JLabel pointGaucheY = GUIFactory.createLabel2(Resource.getLabel("y_m", new String[]
                {
                    "%m",
                    ProjectUtils.getProject().getUnitSystem().getLengthUnitString()
                }), Resource.getLabel("point_gauche_y_surcharge_repartie_tip"));
                pointGaucheYPanel.add(pointGaucheY);

                // On ne peut pas utiliser un VariabilityDoubleField car un point n'est pas concerné par la variabilité.
                blankableDoubleSource = new BlankableDoubleField.BlankableDoubleSource()
                {
                    @Override
                    public double getValue()
                    {
                        if (getDistributedLoad() instanceof RealDistributedLoad)
                            return ((RealDistributedLoad) getDistributedLoad()).getPoint1Y();
                        else
                            return ((DistributedLoadFamily) getDistributedLoad()).getPoint1Operator().getInitialPointY();
                    }

                    @Override
                    public void setValue(double value)
                    {
                        if (getDistributedLoad() instanceof RealDistributedLoad)
                            ((RealDistributedLoad) getDistributedLoad()).setPoint1Y(value);
                        else
                            ((DistributedLoadFamily) getDistributedLoad()).getPoint1Operator().setInitialPointY(value);
                    }

                    public boolean isEntered()
                    {
                        return getDistributedLoad().isPoint1YEntered();
                    }

                    public void setEntered(boolean entered)
                    {
                        getDistributedLoad().setPoint1YEntered(entered);
                    }
                };
                // Same split for Y1: a plain blankable field for a real load, or a family point
                // field bound to the Y coordinate of the point-1 operator.
                if (getDistributedLoad() instanceof RealDistributedLoad)
                    pointGaucheYField = new BlankableDoubleField(blankableDoubleSource,
                            -1E100, 1E100, 1.,
                            PropertyPanel.METER_DECIMAL_FORMATTER, Resource.getLabel("modification_point_gauche_y_surcharge_repartie"));
                else
                    pointGaucheYField = new FamilyBlankablePointField(blankableDoubleSource, -1E100, 1E100, 1.,
                            PropertyPanel.METER_DECIMAL_FORMATTER, Resource.getLabel("modification_point_gauche_y_surcharge_repartie"),
                            ((DistributedLoadFamily) getDistributedLoad()).getPoint1Operator(), FamilyComponent.PointOperatorPlugin.Coordinate.Y);
                // Tab from X1 goes to Y1; the following setNextComponent calls continue the chain
                // field by field.
                pointGaucheXField.setNextComponent(pointGaucheYField);
                pointGaucheYField.addFocusListener(PropertyPanel.VISIBILITY_FOCUS_LISTENER);
                pointGaucheYField.addFocusListener(new PaintableSelectorFocusListener(getDistributedLoad()));
                pointGaucheY_spinner_panel = new JPanel(new BorderLayout());
                pointGaucheY_spinner_panel.setBorder(BorderFactory.createLineBorder(getBackground()));
                pointGaucheY_spinner_panel.add(pointGaucheYField, BorderLayout.CENTER);
                pointGaucheY_spinner_panel.setPreferredSize(new Dimension(5, getHeight()));

                // Q1 Field

                JPanel valeurGauchePanel = new JPanel(new FlowLayout(FlowLayout.LEFT));
                JLabel valeurGauche = GUIFactory.createLabel2(Resource.getLabel("q_unite_gauche", new String[]
                {
                    "%q",
                    ProjectUtils.getProject().getUnitSystem().getPressureUnitString()
                }), Resource.getLabel("q_unite_gauche_tip"));
                valeurGauchePanel.add(valeurGauche);

                DoubleField.DoubleSource doubleSource = new DoubleField.DoubleSource()
                {
                    @Override
                    public double getValue()
                    {
                        if (getDistributedLoad() instanceof RealDistributedLoad)
                            return ((RealDistributedLoad) getDistributedLoad()).getQ1();
                        else
                            return ((DistributedLoadFamily) getDistributedLoad()).getQ1Operator().getInitialValue();
                    }

                    @Override
                    public void setValue(double value)
                    {
                        if (getDistributedLoad() instanceof RealDistributedLoad)
                            ((RealDistributedLoad) getDistributedLoad()).setQ1(value);
                        else
                            ((DistributedLoadFamily) getDistributedLoad()).getQ1Operator().setInitialValue(value);
                    }
                };
                // Q1 of a real load is a variability parameter, so its field is built from the
                // AvailableParameter found for this load and DISTRIBUTED_LOAD_Q1. A family's Q1 is
                // bound to its Q1 operator instead.
                if (getDistributedLoad() instanceof RealDistributedLoad)
                    valeurGaucheField = new VariabilityDoubleField(doubleSource, AvailableParameter.findAvailableParameter(
                            (RealDistributedLoad) concreteDistributedLoad, ParameterDescriptor.DISTRIBUTED_LOAD_Q1));
                else
                    valeurGaucheField = new FamilyDoubleField(doubleSource, ParameterDescriptor.DISTRIBUTED_LOAD_Q1,
                            ((DistributedLoadFamily) getDistributedLoad()).getQ1Operator());

                pointGaucheYField.setNextComponent(valeurGaucheField);
                valeurGaucheField.addFocusListener(PropertyPanel.VISIBILITY_FOCUS_LISTENER);
                valeurGaucheField.addFocusListener(new PaintableSelectorFocusListener(getDistributedLoad()));
                valeurGauche_spinner_panel = new JPanel(new BorderLayout());
                valeurGauche_spinner_panel.setBorder(BorderFactory.createLineBorder(getBackground()));
                valeurGauche_spinner_panel.add(valeurGaucheField, BorderLayout.CENTER);
                valeurGauche_spinner_panel.setPreferredSize(new Dimension(5, getHeight()));

                // The name label takes two columns and the name field the remaining four of row 1.
                meshPanel.add(namePanel, new MeshLayout.MeshZone(0, 1, 2, 1));
                meshPanel.add(jPanel_nameField, new MeshLayout.MeshZone(2, 1, 4, 1));

                meshPanel.add(new JSeparator(SwingConstants.HORIZONTAL), new MeshLayout.MeshZone(0, 2, 6, 1));

                // The left-point block puts labels in columns 0 and 1 and fields in columns 2 and
                // 3, leaving columns 4 and 5 empty.
                meshPanel.add(pointGauchePanel, new MeshLayout.MeshZone(0, 3, 6, 1));
                meshPanel.add(pointGaucheXPanel, new MeshLayout.MeshZone(0, 4, 2, 1));
                meshPanel.add(pointGaucheX_spinner_panel, new MeshLayout.MeshZone(2, 4, 2, 1));
                meshPanel.add(pointGaucheYPanel, new MeshLayout.MeshZone(0, 5, 2, 1));
                meshPanel.add(pointGaucheY_spinner_panel, new MeshLayout.MeshZone(2, 5, 2, 1));
                meshPanel.add(valeurGauchePanel, new MeshLayout.MeshZone(0, 6, 2, 1));
                meshPanel.add(valeurGauche_spinner_panel, new MeshLayout.MeshZone(2, 6, 2, 1));

                // Point droite

                JPanel pointDroitePanel = new JPanel(new FlowLayout(FlowLayout.LEFT));
                JLabel pointDroite = GUIFactory.createLabel("point_droite_surcharge_repartie", "point_droite_surcharge_repartie_tip");
                pointDroitePanel.add(pointDroite);

                // X2 Field

                JPanel pointDroiteXPanel = new JPanel(new FlowLayout(FlowLayout.LEFT));
                JLabel pointDroiteX = GUIFactory.createLabel2(Resource.getLabel("x_m", new String[]
                {
                    "%m",
                    ProjectUtils.getProject().getUnitSystem().getLengthUnitString()
                }), Resource.getLabel("point_droite_x_surcharge_repartie_tip"));
                pointDroiteXPanel.add(pointDroiteX);

                // On ne peut pas utiliser un VariabilityDoubleField car un point n'est pas concerné par la variabilité.
                blankableDoubleSource = new BlankableDoubleField.BlankableDoubleSource()
                {
                    @Override
                    public double getValue()
                    {
                        if (getDistributedLoad() instanceof RealDistributedLoad)
                            return ((RealDistributedLoad) getDistributedLoad()).getPoint2X();
                        else
                            return ((DistributedLoadFamily) getDistributedLoad()).getPoint2Operator().getInitialPointX();
                    }

                    @Override
                    public void setValue(double value)
                    {
                        if (getDistributedLoad() instanceof RealDistributedLoad)
                            ((RealDistributedLoad) getDistributedLoad()).setPoint2X(value);
                        else
                            ((DistributedLoadFamily) getDistributedLoad()).getPoint2Operator().setInitialPointX(value);
                    }

                    public boolean isEntered()
                    {
                        return getDistributedLoad().isPoint2XEntered();
                    }

                    public void setEntered(boolean entered)
                    {
                        getDistributedLoad().setPoint2XEntered(entered);
                    }
                };
                // X2 follows the X1 pattern, bound to the point-2 operator for a family.
                if (getDistributedLoad() instanceof RealDistributedLoad)
                    pointDroitXField = new BlankableDoubleField(blankableDoubleSource,
                            -1E100, 1E100, 1.,
                            PropertyPanel.METER_DECIMAL_FORMATTER, Resource.getLabel("modification_point_droite_x_surcharge_repartie"));
                else
                    pointDroitXField = new FamilyBlankablePointField(blankableDoubleSource, -1E100, 1E100, 1.,
                            PropertyPanel.METER_DECIMAL_FORMATTER, Resource.getLabel("modification_point_droite_x_surcharge_repartie"),
                            ((DistributedLoadFamily) getDistributedLoad()).getPoint2Operator(), FamilyComponent.PointOperatorPlugin.Coordinate.X);
                // Tab from Q1 continues to X2, so the left point is completed before the right
                // one.
                valeurGaucheField.setNextComponent(pointDroitXField);
                pointDroitXField.addFocusListener(PropertyPanel.VISIBILITY_FOCUS_LISTENER);
                pointDroitXField.addFocusListener(new PaintableSelectorFocusListener(getDistributedLoad()));
                pointDroiteX_spinner_panel = new JPanel(new BorderLayout());
                pointDroiteX_spinner_panel.setBorder(BorderFactory.createLineBorder(getBackground()));
                pointDroiteX_spinner_panel.add(pointDroitXField, BorderLayout.CENTER);
                pointDroiteX_spinner_panel.setPreferredSize(new Dimension(5, getHeight()));

                // Y2 Field

                JPanel pointDroiteYPanel = new JPanel(new FlowLayout(FlowLayout.LEFT));
                JLabel pointDroiteY = GUIFactory.createLabel2(Resource.getLabel("y_m", new String[]
                {
                    "%m",
                    ProjectUtils.getProject().getUnitSystem().getLengthUnitString()
                }), Resource.getLabel("point_droite_y_surcharge_repartie_tip"));
                pointDroiteYPanel.add(pointDroiteY);

                // On ne peut pas utiliser un VariabilityDoubleField car un point n'est pas concerné par la variabilité.
                blankableDoubleSource = new BlankableDoubleField.BlankableDoubleSource()
                {
                    @Override
                    public double getValue()
                    {
                        if (getDistributedLoad() instanceof RealDistributedLoad)
                            return ((RealDistributedLoad) getDistributedLoad()).getPoint2Y();
                        else
                            return ((DistributedLoadFamily) getDistributedLoad()).getPoint2Operator().getInitialPointY();
                    }

                    @Override
                    public void setValue(double value)
                    {
                        if (getDistributedLoad() instanceof RealDistributedLoad)
                            ((RealDistributedLoad) getDistributedLoad()).setPoint2Y(value);
                        else
                            ((DistributedLoadFamily) getDistributedLoad()).getPoint2Operator().setInitialPointY(value);
                    }

                    public boolean isEntered()
                    {
                        return getDistributedLoad().isPoint2YEntered();
                    }

                    public void setEntered(boolean entered)
                    {
                        getDistributedLoad().setPoint2YEntered(entered);
                    }
                };
                // Y2 follows the Y1 pattern, bound to the point-2 operator's Y coordinate for a
                // family.
                if (getDistributedLoad() instanceof RealDistributedLoad)
                    pointDroitYField = new BlankableDoubleField(blankableDoubleSource,
                            -1E100, 1E100, 1.,
                            PropertyPanel.METER_DECIMAL_FORMATTER, Resource.getLabel("modification_point_droite_y_surcharge_repartie"));
                else
                    pointDroitYField = new FamilyBlankablePointField(blankableDoubleSource, -1E100, 1E100, 1.,
                            PropertyPanel.METER_DECIMAL_FORMATTER, Resource.getLabel("modification_point_droite_y_surcharge_repartie"),
                            ((DistributedLoadFamily) getDistributedLoad()).getPoint2Operator(), FamilyComponent.PointOperatorPlugin.Coordinate.Y);
                pointDroitXField.setNextComponent(pointDroitYField);
                pointDroitYField.addFocusListener(PropertyPanel.VISIBILITY_FOCUS_LISTENER);
                pointDroitYField.addFocusListener(new PaintableSelectorFocusListener(getDistributedLoad()));
                pointDroiteY_spinner_panel = new JPanel(new BorderLayout());
                pointDroiteY_spinner_panel.setBorder(BorderFactory.createLineBorder(getBackground()));
                pointDroiteY_spinner_panel.add(pointDroitYField, BorderLayout.CENTER);
                pointDroiteY_spinner_panel.setPreferredSize(new Dimension(5, getHeight()));

                // Q2 Field

                JPanel valeurDroitePanel = new JPanel(new FlowLayout(FlowLayout.LEFT));
                JLabel valeurDroite = GUIFactory.createLabel2(Resource.getLabel("q_unite_droite", new String[]
                {
                    "%q",
                    ProjectUtils.getProject().getUnitSystem().getPressureUnitString()
                }), Resource.getLabel("q_unite_droite_tip"));
                valeurDroitePanel.add(valeurDroite);

                doubleSource = new DoubleField.DoubleSource()
                {
                    @Override
                    public double getValue()
                    {
                        if (getDistributedLoad() instanceof RealDistributedLoad)
                            return ((RealDistributedLoad) getDistributedLoad()).getQ2();
                        else
                            return ((DistributedLoadFamily) getDistributedLoad()).getQ2Operator().getInitialValue();
                    }

                    @Override
                    public void setValue(double value)
                    {
                        if (getDistributedLoad() instanceof RealDistributedLoad)
                            ((RealDistributedLoad) getDistributedLoad()).setQ2(value);
                        else
                            ((DistributedLoadFamily) getDistributedLoad()).getQ2Operator().setInitialValue(value);
                    }
                };
                // Q2 is built like Q1, using DISTRIBUTED_LOAD_Q2 for a real load and the Q2
                // operator for a family.
                if (getDistributedLoad() instanceof RealDistributedLoad)
                    valeurDroiteField = new VariabilityDoubleField(doubleSource, AvailableParameter.findAvailableParameter(
                            (RealDistributedLoad) concreteDistributedLoad, ParameterDescriptor.DISTRIBUTED_LOAD_Q2));
                else
                    valeurDroiteField = new FamilyDoubleField(doubleSource, ParameterDescriptor.DISTRIBUTED_LOAD_Q2,
                            ((DistributedLoadFamily) getDistributedLoad()).getQ2Operator());
                pointDroitYField.setNextComponent(valeurDroiteField);
                // The field after Q2 is chosen when focus moves on, not when the form is built:
                // the angle if it is enabled, otherwise the name.
                valeurDroiteField.setNextComponent(new Field.NextComponentSelector()
                {
                    @Override
                    public JComponent getNextComponent()
                    {
                        if (angleField.isEnabled())
                            return angleField;
                        else
                            return nameField;
                    }
                });
                valeurDroiteField.addFocusListener(PropertyPanel.VISIBILITY_FOCUS_LISTENER);
                valeurDroiteField.addFocusListener(new PaintableSelectorFocusListener(getDistributedLoad()));
                valeurDroite_spinner_panel = new JPanel(new BorderLayout());
                valeurDroite_spinner_panel.setBorder(BorderFactory.createLineBorder(getBackground()));
                valeurDroite_spinner_panel.add(valeurDroiteField, BorderLayout.CENTER);
                valeurDroite_spinner_panel.setPreferredSize(new Dimension(5, getHeight()));

                meshPanel.add(new JSeparator(SwingConstants.HORIZONTAL), new MeshLayout.MeshZone(0, 7, 6, 1));

                meshPanel.add(pointDroitePanel, new MeshLayout.MeshZone(0, 8, 6, 1));
                meshPanel.add(pointDroiteXPanel, new MeshLayout.MeshZone(0, 9, 2, 1));
                meshPanel.add(pointDroiteX_spinner_panel, new MeshLayout.MeshZone(2, 9, 2, 1));
                meshPanel.add(pointDroiteYPanel, new MeshLayout.MeshZone(0, 10, 2, 1));
                meshPanel.add(pointDroiteY_spinner_panel, new MeshLayout.MeshZone(2, 10, 2, 1));
                meshPanel.add(valeurDroitePanel, new MeshLayout.MeshZone(0, 11, 2, 1));
                meshPanel.add(valeurDroite_spinner_panel, new MeshLayout.MeshZone(2, 11, 2, 1));

                // Angle Field

                // On ne peut pas utiliser un VariabilityDoubleField car un angle n'est pas concerné par la variabilité.
                JPanel anglePanel = new JPanel(new FlowLayout(FlowLayout.LEFT));
                JLabel angle = GUIFactory.createLabel2(Resource.getLabel("angle_degree", new String[]
                {
                    "%d",
                    ProjectUtils.getProject().getUnitSystem().getAngleUnitString()
                }), Resource.getLabel("angle_horizontale_surcharge_tip"));
                anglePanel.add(angle);

                doubleSource = new DoubleField.DoubleSource()
                {
                    @Override
                    public double getValue()
                    {
                        if (getDistributedLoad() instanceof RealDistributedLoad)
                            return ((RealDistributedLoad) getDistributedLoad()).getAngle();
                        else
                            return ((DistributedLoadFamily) getDistributedLoad()).getAngleOperator().getInitialValue();
                    }

                    @Override
                    public void setValue(double value)
                    {
                        if (getDistributedLoad() instanceof RealDistributedLoad)
                            ((RealDistributedLoad) getDistributedLoad()).setAngle(value);
                        else
                            ((DistributedLoadFamily) getDistributedLoad()).getAngleOperator().setInitialValue(value);
                    }
                };
                // Angles are limited to -360 to 360 with a step of 1. A family's angle is its
                // angle operator's initial value.
                if (getDistributedLoad() instanceof RealDistributedLoad)
                    angleField = new DoubleField(doubleSource, -360., 360., 1.,
                            PropertyPanel.ANGLE_DECIMAL_FORMATTER, Resource.getLabel("modification_angle_horizontale_surcharge"));
                else
                    angleField = new FamilyDoubleField(doubleSource, -360., 360., 1.,
                            PropertyPanel.ANGLE_DECIMAL_FORMATTER, Resource.getLabel("modification_angle_horizontale_surcharge"),
                            ((DistributedLoadFamily) getDistributedLoad()).getAngleOperator());
                // Tab from the angle goes back to the name field.
                angleField.setNextComponent(nameField);
                angleField.addFocusListener(PropertyPanel.VISIBILITY_FOCUS_LISTENER);
                angleField.addFocusListener(new PaintableSelectorFocusListener(getDistributedLoad()));
                angle_spinner_panel = new JPanel(new BorderLayout());
                angle_spinner_panel.setBorder(BorderFactory.createLineBorder(getBackground()));
                angle_spinner_panel.add(angleField, BorderLayout.CENTER);
                angle_spinner_panel.setPreferredSize(new Dimension(5, getHeight()));
                // The angle can be edited only when the project's default calculation method is
                // YIELD_DESIGN; otherwise the field is disabled and its tooltip gives the reason.
                // The test runs when the card is built, and update() does not repeat it.
                if (ProjectUtils.getProject().getDefaultCalculationMethod().equals(CalculationMethod.YIELD_DESIGN))
                {
                    angleField.setEnabled(true);
                    angleField.setToolTipText(null);
                }
                else
                {
                    angleField.setEnabled(false);
                    angleField.setToolTipText(Resource.getLabel("il_n_est_possible_de_modifier_l_angle_dans_le_cas_calcul_rupture"));
                }

                meshPanel.add(new JSeparator(SwingConstants.HORIZONTAL), new MeshLayout.MeshZone(0, 12, 6, 1));
                meshPanel.add(anglePanel, new MeshLayout.MeshZone(0, 13, 2, 1));
                meshPanel.add(angle_spinner_panel, new MeshLayout.MeshZone(2, 13, 2, 1));

                // Placed at NORTH so that the rows keep their preferred height instead of
                // stretching to fill the card.
                add(meshPanel, BorderLayout.NORTH);

                // Error borders and tooltips are set once here and recomputed on each update().
                updateBordersAndTooltips();
            }

            public ConcreteDistributedLoad getDistributedLoad()
            {
                return concreteDistributedLoad;
            }

            /**
             * Pulls the current model values into each value field, then recomputes the error
             * borders and tooltips from the load's controls.
             */
            public void update()
            {
                nameField.updateTextFromSource();
                pointGaucheXField.updateValueFromSource();
                pointGaucheYField.updateValueFromSource();
                valeurGaucheField.updateValueFromSource();
                angleField.updateValueFromSource();
                pointDroitXField.updateValueFromSource();
                pointDroitYField.updateValueFromSource();
                valeurDroiteField.updateValueFromSource();

                updateBordersAndTooltips();
            }

            /**
             * Runs the load's controls once and marks each field panel and tooltip with the errors
             * related to that field. A field shows an error only if one of the listed control
             * classes is in the set.
             */
            private void updateBordersAndTooltips()
            {
                // A fresh DefaultControlSet is filled on each call, so errors cleared since the
                // last call no longer show.
                ControlSet controlSet = getDistributedLoad().getControls(new DefaultControlSet());

                PropertyPanelUtils.updateBorder(jPanel_nameField, getBackground(), controlSet, RealLoadEmptyNameError.class);
                PropertyPanelUtils.updateTooltip(nameField, controlSet, RealLoadEmptyNameError.class);
                // Reversed points mark both X fields, and a point that is not on a segment marks
                // both its X and its Y. An empty X1 marks X1 only.
                PropertyPanelUtils.updateBorder(pointGaucheX_spinner_panel, getBackground(), controlSet,
                        RealDistributedLoadPoint1XOutsideXMinError.class, RealDistributedLoadPoint1XOutsideXMaxError.class,
                        RealDistributedLoadReversedPointsError.class, RealDistributedLoadPoint1NotOnSegmentError.class,
                        ConcreteDistributedLoadEmptyPoint1XError.class);
                PropertyPanelUtils.updateTooltip(pointGaucheXField, controlSet,
                        RealDistributedLoadPoint1XOutsideXMinError.class, RealDistributedLoadPoint1XOutsideXMaxError.class,
                        RealDistributedLoadReversedPointsError.class, RealDistributedLoadPoint1NotOnSegmentError.class,
                        ConcreteDistributedLoadEmptyPoint1XError.class);
                PropertyPanelUtils.updateBorder(pointGaucheY_spinner_panel, getBackground(), controlSet,
                        RealDistributedLoadPoint1NotOnSegmentError.class,
                        ConcreteDistributedLoadEmptyPoint1YError.class);
                PropertyPanelUtils.updateTooltip(pointGaucheYField, controlSet,
                        RealDistributedLoadPoint1NotOnSegmentError.class,
                        ConcreteDistributedLoadEmptyPoint1YError.class);
                PropertyPanelUtils.updateBorder(pointDroiteX_spinner_panel, getBackground(), controlSet,
                        RealDistributedLoadPoint2XOutsideXMinError.class, RealDistributedLoadPoint2XOutsideXMaxError.class,
                        RealDistributedLoadReversedPointsError.class, RealDistributedLoadPoint2NotOnSegmentError.class,
                        ConcreteDistributedLoadEmptyPoint2XError.class);
                PropertyPanelUtils.updateTooltip(pointDroitXField, controlSet,
                        RealDistributedLoadPoint2XOutsideXMinError.class, RealDistributedLoadPoint2XOutsideXMaxError.class,
                        RealDistributedLoadReversedPointsError.class, RealDistributedLoadPoint2NotOnSegmentError.class,
                        ConcreteDistributedLoadEmptyPoint2XError.class);
                PropertyPanelUtils.updateBorder(pointDroiteY_spinner_panel, getBackground(), controlSet,
                        RealDistributedLoadPoint2NotOnSegmentError.class,
                        ConcreteDistributedLoadEmptyPoint2YError.class);
                PropertyPanelUtils.updateTooltip(pointDroitYField, controlSet,
                        RealDistributedLoadPoint2NotOnSegmentError.class,
                        ConcreteDistributedLoadEmptyPoint2YError.class);
                // The angle panel shows only the negative-angle error.
                PropertyPanelUtils.updateBorder(angle_spinner_panel, getBackground(), controlSet, RealDistributedLoadNegativeAngleError.class);
                PropertyPanelUtils.updateTooltip(angleField, controlSet, RealDistributedLoadNegativeAngleError.class);
            }
        }

        /**
         * Rebuilds the combo from the project, shows the card for the combo's selection, and
         * refreshes every cached card, visible or not.
         */
        public void update()
        {
            Sequence<ConcreteDistributedLoad> concreteDistributedLoads = ProjectUtils.getProject().getConcreteLoads(ConcreteDistributedLoad.class);
            if (concreteDistributedLoads.isEmpty())
            {
                // With no loads, both the combo and every card are cleared;
                // configureLayoutForDistributedLoad then adds the empty-state panel.
                distributedLoadComboBox.removeAllItems();
                cardLayoutPanel.removeAll();
            }
            else
                distributedLoadComboBox.setNewValues(concreteDistributedLoads.toArray(new ConcreteDistributedLoad[concreteDistributedLoads.size()]));
            distributedLoadComboBox.revalidate();

            // The card shown follows whatever the combo selects after its items were replaced.
            configureLayoutForDistributedLoad((ConcreteDistributedLoad) distributedLoadComboBox.getSelectedItem2());

            // On met tous les panels à jour même s'ils sont invisibles car leurs paramètres seront éventuellement redevenus visibles !

            for (Component component : cardLayoutPanel.getComponents())
                if (component instanceof DistributedACardLayout)
                    ((DistributedACardLayout) component).update();
        }
    }

    /**
     * Linear counterpart of DistributedLoadTab: combo, action buttons, and a card panel caching
     * one LinearACardLayout per load. A linear load is placed at a single point, so creation and
     * duplication move one point only.
     */
    private class LinearLoadTab extends JPanel
    {
        /**
         * Items follow the project's linear-load sequence order, which the tab change listener
         * relies on when it maps a combo index back to a load.
         */
        private final GUIFactory.PJComboBox<ConcreteLinearLoad> linearLoadComboBox;
        private final JButton addLinearLoadButton;
        private final JButton duplicateLinearLoadButton;
        private final JButton transformToFamilyButton;
        private final JButton deleteLinearLoadButton;
        private final JButton deleteAllLinearLoadButton;
        private final JButton importButton;
        /**
         * Holds one card per linear load, named by its hashCode string, plus empty-state panels
         * under an empty name.
         */
        private final JPanel cardLayoutPanel;
        private final SmartCardLayout smartCardLayout;
        /**
         * Registered in addNotify and removed in removeNotify, or by the dispatcher itself once
         * the project changes.
         */
        private final KeyEventDispatcher tabKeyDispatcher;

        public LinearLoadTab()
        {
            // Combobox des surcharges linéaires

            Sequence<ConcreteLinearLoad> concreteLoads = ProjectUtils.getProject().getConcreteLoads(ConcreteLinearLoad.class);
            linearLoadComboBox = GUIFactory.createComboBox(concreteLoads.toArray(new ConcreteLinearLoad[concreteLoads.size()]));
            // With no linear loads the combo starts disabled with no tooltip.
            if (linearLoadComboBox.getSelectedItem2() != null)
            {
                linearLoadComboBox.setToolTipText(linearLoadComboBox.getSelectedItem2().getName());
                linearLoadComboBox.setEnabled(true);
            }
            else
            {
                linearLoadComboBox.setEnabled(false);
                linearLoadComboBox.setToolTipText(null);
            }
            linearLoadComboBox.addFocusListener(PropertyPanel.VISIBILITY_FOCUS_LISTENER);
            linearLoadComboBox.setRenderer(new LinearLoadComboBoxRenderer(linearLoadComboBox.getRenderer()));

            JPanel linearLoadsComboBox_panel = new JPanel(new BorderLayout());
            linearLoadsComboBox_panel.add(linearLoadComboBox, BorderLayout.CENTER);

            // Boutons associés à la combobox des surcharges linéaires

            JPanel linearLoadButtonsPanel = new JPanel(new FlowLayout(FlowLayout.LEFT, 1, 1));
            addLinearLoadButton = GUIFactory.createButton(Image.getIcon("add_icon.png"), Resource.getLabel("ajouter_surcharge_lineaire_tip"));
            duplicateLinearLoadButton = GUIFactory.createButton(Image.getIcon("duplicate_icon.png"), Resource.getLabel("dupliquer_surcharge_lineaire_tip"));
            transformToFamilyButton = GUIFactory.createButton(Image.getIcon("to_family_icon.png"), Resource.getLabel("transformer_famille"));
            deleteLinearLoadButton = GUIFactory.createButton(Image.getIcon("delete_trash_icon.png"), Resource.getLabel("supprimer_surcharge_lineaire_tip"));
            deleteAllLinearLoadButton = GUIFactory.createButton(Image.getIcon("delete_trashes_icon.png"), Resource.getLabel("supprimer_tous_surcharge_lineaire_tip"));
            importButton = GUIFactory.createButton("", Image.getIcon("general_import_icon.png"), Resource.getLabel("importer_charges_depuis"));
            linearLoadButtonsPanel.add(addLinearLoadButton);
            linearLoadButtonsPanel.add(duplicateLinearLoadButton);
            linearLoadButtonsPanel.add(transformToFamilyButton);
            linearLoadButtonsPanel.add(deleteLinearLoadButton);
            linearLoadButtonsPanel.add(deleteAllLinearLoadButton);
            linearLoadButtonsPanel.add(importButton);
            addLinearLoadButton.addFocusListener(PropertyPanel.VISIBILITY_FOCUS_LISTENER);
            duplicateLinearLoadButton.addFocusListener(PropertyPanel.VISIBILITY_FOCUS_LISTENER);
            transformToFamilyButton.addFocusListener(PropertyPanel.VISIBILITY_FOCUS_LISTENER);
            deleteLinearLoadButton.addFocusListener(PropertyPanel.VISIBILITY_FOCUS_LISTENER);
            deleteAllLinearLoadButton.addFocusListener(PropertyPanel.VISIBILITY_FOCUS_LISTENER);
            importButton.addFocusListener(PropertyPanel.VISIBILITY_FOCUS_LISTENER);

            // Panel des propriétés des surcharges

            smartCardLayout = new SmartCardLayout();
            cardLayoutPanel = new JPanel(smartCardLayout);

            // Sets up the first card before listeners exist, so construction changes no tool.
            configureLayoutForLinearLoad((ConcreteLinearLoad) linearLoadComboBox.getSelectedItem2());

            // Panel de la sélection des surcharges linéaires et des propriétés des surcharges linéaires

            JPanel linearLoadPanel = new JPanel(new BorderLayout(1, 5));
            linearLoadPanel.add(linearLoadsComboBox_panel, BorderLayout.NORTH);
            linearLoadsComboBox_panel.add(linearLoadButtonsPanel, BorderLayout.EAST);
            linearLoadPanel.add(cardLayoutPanel, BorderLayout.CENTER);
            JScrollPane jScrollPane = GUIFactory.createWheelFastScrollPane(linearLoadPanel, 20, 30);
            jScrollPane.setBorder(BorderFactory.createEmptyBorder());
            this.setLayout(new GridLayout(1, 1));
            this.add(jScrollPane);

            // Same rule as the distributed item listener: show the card, then select a real load
            // with LinearLoadModificationTool, or clear the selection for a family. A null
            // selection is ignored.
            linearLoadComboBox.addItemListener(new ItemListener()
            {
                @Override
                public void itemStateChanged(ItemEvent e)
                {
                    ConcreteLinearLoad concreteLinearLoad = (ConcreteLinearLoad) linearLoadComboBox.getSelectedItem2();

                    if (concreteLinearLoad != null)
                    {
                        configureLayoutForLinearLoad(concreteLinearLoad);

                        if (concreteLinearLoad instanceof RealLinearLoad)
                        {
                            MainFrame.getMainFrame().getGraphicalPanel().setSelectedPaintable((Paintable) concreteLinearLoad);
                            MainFrame.getMainFrame().getMenuPanel().setSelectedTool(LinearLoadModificationTool.class);
                        }
                        else
                        {
                            MainFrame.getMainFrame().getGraphicalPanel().setSelectedPaintable(null);
                            MainFrame.getMainFrame().getMenuPanel().setSelectedTool(CompleteSelectionTool.class);
                        }
                    }
                }
            });

            // Re-applies the tool and selection rule when the combo is pressed, even if no item
            // event follows.
            linearLoadComboBox.addMouseListener(new MouseAdapter()
            {
                @Override
                public void mousePressed(MouseEvent e)
                {
                    ConcreteLinearLoad concreteLinearLoad = (ConcreteLinearLoad) linearLoadComboBox.getSelectedItem2();
                    if (concreteLinearLoad != null)
                    {
                        if (concreteLinearLoad instanceof RealLinearLoad)
                        {
                            MainFrame.getMainFrame().getGraphicalPanel().setSelectedPaintable((Paintable) concreteLinearLoad);
                            MainFrame.getMainFrame().getMenuPanel().setSelectedTool(LinearLoadModificationTool.class);
                        }
                        else
                        {
                            MainFrame.getMainFrame().getGraphicalPanel().setSelectedPaintable(null);
                            MainFrame.getMainFrame().getMenuPanel().setSelectedTool(CompleteSelectionTool.class);
                        }
                    }
                }
            });

            // Popup offering a single real linear load or a linear load family.
            addLinearLoadButton.addActionListener(new ActionListener()
            {
                @Override
                public void actionPerformed(ActionEvent e)
                {
                    JPopupMenu popupMenu = new JPopupMenu();

                    JMenuItem addSingleMenuItem = new JMenuItem(Resource.getLabel("ajouter_surcharge_lineaire_seule"));
                    popupMenu.add(addSingleMenuItem);
                    addSingleMenuItem.addActionListener(new ActionListener()
                    {
                        @Override
                        public void actionPerformed(ActionEvent e)
                        {
                            RealLinearLoad linearLoad = new RealLinearLoad(ProjectUtils.getProject(), LinearLoadUtils.generateNextLinearLoadName());
                            // The single point is placed at the smart point itself, with no width
                            // offset.
                            linearLoad.setPoint(PropertyPanelUtils.getSmartPointForNewObjects());
                            // The addition edit runs through doo(), and its result is registered
                            // for undo.
                            MainFrame.getMainFrame().getUndoManager().addEdit(new ConcreteLinearLoadAdditionEdit(linearLoad).doo());

                            MainFrame.getMainFrame().getMenuPanel().setSelectedTool(LinearLoadModificationTool.class);
                            MainFrame.getMainFrame().getGraphicalPanel().setSelectedPaintable(linearLoad);
                            MainFrame.getMainFrame().updateAll();

                            linearLoadComboBox.setSelectedItem2(linearLoad);
                        }
                    });

                    JMenuItem addFamilyMenuItem = new JMenuItem(Resource.getLabel("ajouter_famille_surcharges_lineaires"));
                    popupMenu.add(addFamilyMenuItem);
                    addFamilyMenuItem.addActionListener(new ActionListener()
                    {
                        @Override
                        public void actionPerformed(ActionEvent e)
                        {
                            LinearLoadFamily linearLoadFamily = new LinearLoadFamily(ProjectUtils.getProject());

                            // On génère un nom de famille qui n'existe pas

                            boolean ok;
                            String name;
                            // Same unique-name search as for distributed families, but counted
                            // over linear loads. Example: with 1 linear load and no load with
                            // count 2 in its name, the label is built with 2.
                            int count = ProjectUtils.getProject().getConcreteLoadCount(ConcreteLinearLoad.class) + 1;
                            do
                            {
                                name = Resource.getLabel("famille_n", new String[]
                                {
                                    "%n",
                                    "" + count
                                });
                                boolean exists = false;
                                for (ConcreteLinearLoad concreteLinearLoad : ProjectUtils.getProject().getConcreteLoads(ConcreteLinearLoad.class))
                                    if (concreteLinearLoad.getName().equals(name))
                                    {
                                        exists = true;
                                        break;
                                    }

                                ok = !exists;
                                if (exists)
                                    ++count;
                            }
                            while (!ok);

                            linearLoadFamily.getNameOperator().setSchema(name);
                            // The family's initial point is the smart point.
                            linearLoadFamily.getPointOperator().setInitialPoint(PropertyPanelUtils.getSmartPointForNewObjects());
                            MainFrame.getMainFrame().getUndoManager().addEdit(new ConcreteLinearLoadAdditionEdit(linearLoadFamily).doo());

                            // The family is not selected in the graphical panel; the complete
                            // selection tool is chosen instead.
                            MainFrame.getMainFrame().getMenuPanel().setSelectedTool(CompleteSelectionTool.class);
                            MainFrame.getMainFrame().getGraphicalPanel().setSelectedPaintable(null);
                            MainFrame.getMainFrame().updateAll();

                            linearLoadComboBox.setSelectedItem2(linearLoadFamily);
                        }
                    });

                    popupMenu.show(addLinearLoadButton, 0, addLinearLoadButton.getHeight());
                }
            });

            // Duplicates the selected real linear load; families and empty selections are ignored.
            duplicateLinearLoadButton.addActionListener(new ActionListener()
            {
                @Override
                public void actionPerformed(ActionEvent e)
                {
                    ConcreteLinearLoad concreteLinearLoad = (ConcreteLinearLoad) linearLoadComboBox.getSelectedItem2();

                    if (!(concreteLinearLoad instanceof RealLinearLoad))
                        return;

                    RealLinearLoad realLinearLoad = (RealLinearLoad) concreteLinearLoad;
                    RealLinearLoad copy = ((RealLinearLoad) concreteLinearLoad).cloneLinearLoad(ProjectUtils.getProject(), true);
                    // The copy gets a freshly generated name rather than the original's.
                    copy.setName(LinearLoadUtils.generateNextLinearLoadName());
                    // Shifts the copy one length unit to the right. Example: x = 7.5 becomes 8.5,
                    // and y is kept.
                    copy.setPointX(realLinearLoad.getPointX() + 1);
                    MainFrame.getMainFrame().getUndoManager().addEdit(new ConcreteLinearLoadAdditionEdit(copy).doo());

                    MainFrame.getMainFrame().getMenuPanel().setSelectedTool(LinearLoadModificationTool.class);
                    MainFrame.getMainFrame().getGraphicalPanel().setSelectedPaintable(copy);
                    MainFrame.getMainFrame().updateAll();

                    linearLoadComboBox.setSelectedItem2(copy);
                }
            });

            // Converts the selected real linear load to a family and sets its point increments
            // along the nearest segment.
            transformToFamilyButton.addActionListener(new ActionListener()
            {
                @Override
                public void actionPerformed(ActionEvent e)
                {
                    ConcreteLinearLoad concreteLinearLoad = (ConcreteLinearLoad) linearLoadComboBox.getSelectedItem2();

                    if (!(concreteLinearLoad instanceof RealLinearLoad))
                        return;

                    RealLinearLoad realLinearLoad = (RealLinearLoad) concreteLinearLoad;
                    // The cast relies on transformToFamily returning a LinearLoadFamily for a real
                    // linear load.
                    LinearLoadFamily linearLoadFamily = (LinearLoadFamily) realLinearLoad.transformToFamily();

                    // On incrémente le point initial de la famille d'origine le long de la pente du segment le plus proche du point initial de la 
                    // surcharge linéaire réelle d'origine.
                    // L'angle de pente sera mémorisé dans la X-incrémentation et l'Y-incrémentation des points des familles.

                    List2<Segment> segments = new SmartList(ProjectUtils.getProject().getSegments());		//On ne veut pas être asservi sur consolidated segments
                    // With no segments, the family keeps the increments given by
                    // transformToFamily.
                    if (!segments.isEmpty())
                    {
                        // Sorting by distance to the family's initial point puts the nearest
                        // segment first.
                        Collections.sort(segments, new Edge.EdgeDistanceComparator(linearLoadFamily.getPointOperator().getInitialPoint()));
                        Segment bestSegment = segments.getFirst();

                        Point bestPoint = null;
                        // Same end choice as the distributed tab: the smaller Y for a vertical
                        // segment, otherwise the larger X. Example: from (0, 0) to (4, 3) the best
                        // point is (4, 3), and the direction runs from (0, 0) toward it.
                        if (bestSegment.getPoint1().getX() == bestSegment.getPoint2().getX())
                        {
                            // Cas d'un segment vertical => on démarre du point le plus haut
                            if (bestSegment.getPoint1().getY() < bestSegment.getPoint2().getY())
                                bestPoint = bestSegment.getPoint1();
                            else
                                bestPoint = bestSegment.getPoint2();
                        }
                        else if (bestSegment.getPoint1().getX() > bestSegment.getPoint2().getX())
                            bestPoint = bestSegment.getPoint1();          // Cas standard =>on démarre du point d'abscisse la plus grande
                        else
                            bestPoint = bestSegment.getPoint2();

                        double absoluteAngle = PointUtils.getAbsoluteAngle(bestSegment.getOtherPoint(bestPoint), bestPoint);

                        // The single point operator gets the unit vector (cos, sin) of that
                        // direction, truncated like the distributed increments. Example: for the
                        // (0, 0) to (4, 3) segment, if the angle is that of the vector (4, 3), the
                        // pair is (0.8, 0.6).
                        linearLoadFamily.getPointOperator().setXIncrement(Tools.truncateValue(Math.cos(absoluteAngle), GUIFactory.DECIMAL_FORMATTER_000000));
                        linearLoadFamily.getPointOperator().setYIncrement(Tools.truncateValue(Math.sin(absoluteAngle), GUIFactory.DECIMAL_FORMATTER_000000));
                    }

                    // The real load is replaced by the family through one conversion edit.
                    MainFrame.getMainFrame().getUndoManager().addEdit(new RealLoadToFamilyConversionEdit(realLinearLoad, linearLoadFamily).doo());
                    MainFrame.getMainFrame().updateAll();

                    // On sélectionne le nouvel objet dans la combobox

                    linearLoadComboBox.setSelectedItem2(linearLoadFamily);
                }
            });

            // Deletes the selected linear load.
            deleteLinearLoadButton.addActionListener(new ActionListener()
            {
                @Override
                public void actionPerformed(ActionEvent e)
                {
                    ConcreteLinearLoad concreteLinearLoad = (ConcreteLinearLoad) linearLoadComboBox.getSelectedItem2();
                    // Removed from the combo before the deletion edit runs, as in the distributed
                    // tab.
                    linearLoadComboBox.removeItem(concreteLinearLoad);

                    MainFrame.getMainFrame().getUndoManager().addEdit(new ConcreteLinearLoadDeletionEdit(concreteLinearLoad).doo());
                    MainFrame.getMainFrame().updateAll();
                }
            });

            deleteAllLinearLoadButton.addActionListener(new ActionListener()
            {
                @Override
                public void actionPerformed(ActionEvent e)
                {
                    // Asks for confirmation before deleting all linear loads.
                    int rep = JOptionPane.showConfirmDialog(deleteAllLinearLoadButton, Resource.getLabel("voulez_vous_supprimer_tous_surcharges_lineaires"),
                            Resource.getLabel("supprimer_tous_titre"), JOptionPane.YES_NO_OPTION);
                    // Only "Yes" deletes every linear load; "No" or closing the dialog cancels.
                    if (rep != JOptionPane.YES_OPTION)
                        return;

                    // One deletion edit per linear load, then a single updateAll.
                    Sequence<ConcreteLinearLoad> linearLoads = ProjectUtils.getProject().getConcreteLoads(ConcreteLinearLoad.class);
                    for (ConcreteLinearLoad concreteLinearLoad : linearLoads)
                        MainFrame.getMainFrame().getUndoManager().addEdit(new ConcreteLinearLoadDeletionEdit(concreteLinearLoad).doo());
                    MainFrame.getMainFrame().updateAll();
                }
            });

            // Import popup for linear loads, using LINEAR_LOAD_IMPORT_WORKER.
            importButton.addActionListener(new ActionListener()
            {
                @Override
                public void actionPerformed(ActionEvent e)
                {
                    JPopupMenu popupMenu = new JPopupMenu();

                    JMenuItem menuItem = new JMenuItem(Resource.getLabel("importer_charges_depuis_presse_papiers"), Image.getIcon("import_from_clipboard_icon.png"));
                    menuItem.addActionListener(new ActionListener()
                    {
                        public void actionPerformed(ActionEvent e)
                        {
                            // Only constructs the clipboard wizard; the instance is not kept.
                            new ClipboardImportWizard<ConcreteLinearLoad>(LINEAR_LOAD_IMPORT_WORKER);
                        }
                    });
                    popupMenu.add(menuItem);

                    menuItem = new JMenuItem(Resource.getLabel("importer_charges_depuis_txt"), Image.getIcon("import_from_text_icon.png"));
                    menuItem.addActionListener(new ActionListener()
                    {
                        public void actionPerformed(ActionEvent e)
                        {
                            // Starts the chooser in the recorded last directory, if the
                            // configuration holds one.
                            String lastDirectoryUsedName = Config.getConfig().getLastDirectoryUsed();
                            File lastDirectoryUsed = lastDirectoryUsedName == null ? null : new File(lastDirectoryUsedName);
                            File selectedFile = new FileChooser(MainFrame.getMainFrame(), Resource.getLabel("ouvrir_fichier"), FileChooser.FileChooserType.OPEN_DIALOG, lastDirectoryUsed,
                                    new TalrenFileFilter[]
                                    {
                                        TalrenFileFilter.TXT_FILE_FILTER
                                    },
                                    TalrenFileFilter.TXT_FILE_FILTER).getSelectedFile();
                            // When no file is returned, no wizard is opened.
                            if (selectedFile != null)
                                new TXTImportWizard<ConcreteLinearLoad>(LINEAR_LOAD_IMPORT_WORKER, selectedFile);
                        }
                    });
                    popupMenu.add(menuItem);

                    popupMenu.show(importButton, 0, importButton.getHeight());
                }
            });

            // Gestion du focus après appuis sur la touche "TAB"

            tabKeyDispatcher = new KeyEventDispatcher()
            {
                // Sends a plain Tab pressed on the moment field of the visible card to the add
                // button and consumes it.
                @Override
                public boolean dispatchKeyEvent(KeyEvent e)
                {
                    // Removes itself and passes the event through once the current project differs
                    // from this panel's project.
                    if (project != ProjectUtils.getProject())
                    {
                        KeyboardFocusManager.getCurrentKeyboardFocusManager().removeKeyEventDispatcher(this);
                        return false;
                    }

                    // Shift+Tab keeps normal backward traversal.
                    if (e.isShiftDown())
                        return false;

                    for (Component c : cardLayoutPanel.getComponents())
                        if (c.isVisible() && c instanceof LinearACardLayout)
                        {
                            LinearACardLayout linearACardLayout = ((LinearACardLayout) c);
                            // The moment field is the last field of every linear form, so there is
                            // no enabled-angle case to test here.
                            if (e.getID() == KeyEvent.KEY_PRESSED && KeyboardFocusManager.getCurrentKeyboardFocusManager().getFocusOwner() == linearACardLayout.mField
                                    && e.getKeyCode() == KeyEvent.VK_TAB)
                            {
                                addLinearLoadButton.requestFocusInWindow();
                                return true;
                            }
                        }

                    return false;
                }
            };
        }

        /**
         * The Tab hook is registered only while this tab is displayable.
         */
        @Override
        public void addNotify()
        {
            super.addNotify();
            KeyboardFocusManager.getCurrentKeyboardFocusManager().addKeyEventDispatcher(tabKeyDispatcher);
        }

        /**
         * Removes the hook from the global focus manager before leaving the hierarchy.
         */
        @Override
        public void removeNotify()
        {
            KeyboardFocusManager.getCurrentKeyboardFocusManager().removeKeyEventDispatcher(tabKeyDispatcher);
            super.removeNotify();
        }

        /**
         * Read by TabbedPaneChangeListener to find the selected combo index.
         */
        public GUIFactory.PJComboBox<ConcreteLinearLoad> getLinearLoadComboBox()
        {
            return linearLoadComboBox;
        }

        /**
         * Shows or creates the card for the given linear load and sets the enabled state and
         * tooltips of the combo and buttons.
         */
        private void configureLayoutForLinearLoad(ConcreteLinearLoad concreteLinearLoad)
        {
            // The empty state needs a null load and no linear loads in the project. An empty-state
            // panel is added under the empty card name, and all buttons but add and import are
            // disabled.
            if (concreteLinearLoad == null && ProjectUtils.getProject().getConcreteLoads(ConcreteLinearLoad.class).isEmpty())
            {
                JPanel empty = new JPanel(new FlowLayout(FlowLayout.CENTER));
                empty.add(new JLabel(Resource.getLabel("veuillez_creer_une_surcharge_lineaire")));
                cardLayoutPanel.add(empty, "");
                duplicateLinearLoadButton.setEnabled(false);
                transformToFamilyButton.setEnabled(false);
                deleteLinearLoadButton.setEnabled(false);
                deleteAllLinearLoadButton.setEnabled(false);
                linearLoadComboBox.setEnabled(false);
                linearLoadComboBox.setToolTipText(null);
            }
            else
            {
                // Cards are cached under the load's hashCode string, so reselecting a load shows
                // its existing card.
                if (!smartCardLayout.containsCard("" + concreteLinearLoad.hashCode()))
                    cardLayoutPanel.add(new LinearACardLayout(concreteLinearLoad), "" + concreteLinearLoad.hashCode());
                ((CardLayout) cardLayoutPanel.getLayout()).show(cardLayoutPanel, "" + concreteLinearLoad.hashCode());

                // On désactive le bouton de duplication pour les familles de surcharges

                duplicateLinearLoadButton.setEnabled(concreteLinearLoad instanceof RealLinearLoad);
                // Conversion is allowed for real loads only, while deletion stays enabled for
                // families.
                transformToFamilyButton.setEnabled(concreteLinearLoad instanceof RealLinearLoad);
                deleteLinearLoadButton.setEnabled(true);
                deleteAllLinearLoadButton.setEnabled(true);
                linearLoadComboBox.setEnabled(true);
                linearLoadComboBox.setToolTipText(concreteLinearLoad.getName());
            }
        }

        private class LinearLoadComboBoxRenderer implements ListCellRenderer
        {
            /**
             * The delegate is the combo's own earlier renderer; its result is cast to JLabel.
             */
            private final ListCellRenderer renderer;

            public LinearLoadComboBoxRenderer(ListCellRenderer renderer)
            {
                this.renderer = renderer;
            }

            /**
             * Keeps the delegate's look and replaces only text and tooltip: a family gets the
             * "famille" label and a space before its name, and a real load shows its name alone.
             */
            public Component getListCellRendererComponent(JList list, Object value, int index, boolean isSelected, boolean cellHasFocus)
            {
                JLabel label = (JLabel) renderer.getListCellRendererComponent(list, value, index, isSelected, cellHasFocus);
                if (value instanceof ConcreteLinearLoad)
                {
                    String string = ((ConcreteLinearLoad) value).getName();
                    if (value instanceof CompoundLoad)
                        string = Resource.getLabel("famille") + " " + string;

                    label.setText(string);
                    label.setToolTipText(string);
                }

                return label;
            }
        }

        // Les différentes propriétés d'une surcharge linéaire

        private class LinearACardLayout extends JPanel
        {
            /**
             * The linear load edited by this card, fixed for its whole life.
             */
            private final ConcreteLinearLoad concreteLinearLoad;
            private final JPanel meshPanel;
            /**
             * Null unless the load is a family.
             */
            private final IntegerField familySizeField;
            private final UndoableTextField nameField;
            private final BlankableDoubleField xField;
            private final BlankableDoubleField yField;
            private final DoubleField qField;
            private final DoubleField angleField;
            private final DoubleField spreadAngleField;
            private final DoubleField spreadBaseWidthField;
            private final DoubleField mField;

            private final JPanel q_spinner_panel;
            private final JPanel spreadBaseWidth_spinner_panel;
            private final JPanel spreadAngle_spinner_panel;
            private final JPanel jPanel_nameField;
            private final JPanel x_spinner_panel;
            private final JPanel y_spinner_panel;

            /**
             * Builds the form for one linear load. Tab runs from family size, when present, to
             * name, and from X through Y, Q, angle, spread base width and spread angle to the
             * moment, then back to the name.
             */
            public LinearACardLayout(ConcreteLinearLoad concreteLinearLoad)
            {
                super(new BorderLayout());

                this.concreteLinearLoad = concreteLinearLoad;

                // The zones used span 6 columns and 13 rows: row 0 heading, row 1 name, rows 3 to
                // 6 X, Y, Q and angle, row 8 the diffusion heading, rows 9 and 10 the spread
                // fields, row 12 the moment, and separators on rows 2, 7 and 11.
                meshPanel = new JPanel(new MeshLayout(6, 13));

                // Description de la famille

                JPanel introductionLabelPanel = new JPanel(new FlowLayout(FlowLayout.LEFT));
                introductionLabelPanel.setOpaque(false);
                final JLabel label = new JLabel(Resource.getLabel(concreteLinearLoad instanceof RealLinearLoad ?
                        "surcharge_lineaire_seule" : "famille_surcharges_lineaires"));
                label.setFont(label.getFont().deriveFont(Font.BOLD));
                introductionLabelPanel.add(label);
                meshPanel.add(introductionLabelPanel, new MeshLayout.MeshZone(0, 0, 3, 1));

                // Taille de la famille (uniquement si c'est une famille)

                if (concreteLinearLoad instanceof LinearLoadFamily)
                {
                    JPanel familySizeLabelPanel = new JPanel(new FlowLayout(FlowLayout.RIGHT));
                    familySizeLabelPanel.add(GUIFactory.createLabel2(Resource.getLabel("taille_famille"), Resource.getLabel("tip_taille_famille")));
                    familySizeLabelPanel.setOpaque(false);
                    familySizeLabelPanel.setBorder(BorderFactory.createEmptyBorder(0, 0, 0, 22));
                    JPanel familySizeFieldPanel = new JPanel(new BorderLayout());
                    // Family size from 1 to Integer.MAX_VALUE, changed through an undoable
                    // FamilySizeEdit.
                    familySizeField = new IntegerField(new IntegerField.IntegerSource()
                    {
                        @Override
                        public int getValue()
                        {
                            return ((LinearLoadFamily) getLinearLoad()).getSize();
                        }

                        @Override
                        public void setValue(int value)
                        {
                            ((LinearLoadFamily) getLinearLoad()).setSize(value);
                        }
                    }, 1, Integer.MAX_VALUE, Resource.getLabel("modification_taille_famille"), new IntegerField.EditProvider()
                    {
                        @Override
                        public TalrenEdit getEdit(int oldValue, int value, IntegerField.IntegerSource source, String editPresentationName)
                        {
                            return new FamilySizeEdit(oldValue, value, source, editPresentationName);
                        }
                    });
                    familySizeField.addFocusListener(PropertyPanel.VISIBILITY_FOCUS_LISTENER);
                    familySizeField.addFocusListener(new PaintableSelectorFocusListener(getLinearLoad()));
                    familySizeFieldPanel.add(familySizeField, BorderLayout.CENTER);
                    familySizeFieldPanel.setBorder(BorderFactory.createLineBorder(getBackground()));
                    familySizeFieldPanel.setPreferredSize(new Dimension(5, getHeight()));
                    meshPanel.add(familySizeLabelPanel, new MeshLayout.MeshZone(3, 0, 2, 1));
                    meshPanel.add(familySizeFieldPanel, new MeshLayout.MeshZone(5, 0, 1, 1));
                }
                else
                    familySizeField = null;

                // Nom

                JPanel namePanel = new JPanel(new FlowLayout(FlowLayout.LEFT));
                JLabel name = GUIFactory.createLabel2(Resource.getLabel("name"), Resource.getLabel("name"));
                namePanel.add(name);

                // A real load edits its name, while a family edits its name operator's schema.
                nameField = new UndoableTextField(new UndoableTextComponent.TextSource()
                {
                    @Override
                    public String getText()
                    {
                        if (getLinearLoad() instanceof RealLinearLoad)
                            return getLinearLoad().getName();
                        else
                            return ((LinearLoadFamily) getLinearLoad()).getNameOperator().getSchema();

                    }

                    @Override
                    public void setText(String text)
                    {
                        if (getLinearLoad() instanceof RealLinearLoad)
                            ((RealLinearLoad) getLinearLoad()).setName(text);
                        else
                            ((LinearLoadFamily) getLinearLoad()).getNameOperator().setSchema(text);
                    }
                }, Resource.getLabel("modification_nom_surcharge_lineaire"));
                // For a family, Tab from the size field goes to the name.
                if (getLinearLoad() instanceof LinearLoadFamily)
                    familySizeField.setNextComponent(nameField);
                jPanel_nameField = new JPanel(new BorderLayout());
                nameField.setPreferredSize(new Dimension(jPanel_nameField.getWidth(), jPanel_nameField.getHeight()));
                jPanel_nameField.add(nameField, BorderLayout.CENTER);
                nameField.addFocusListener(PropertyPanel.VISIBILITY_FOCUS_LISTENER);
                nameField.addFocusListener(new PaintableSelectorFocusListener(getLinearLoad()));

                // X

                JPanel xPanel = new JPanel(new FlowLayout(FlowLayout.LEFT));
                JLabel x = GUIFactory.createLabel2(Resource.getLabel("x_m", new String[]
                {
                    "%m",
                    ProjectUtils.getProject().getUnitSystem().getLengthUnitString()
                }), Resource.getLabel("x_charge_lineaire_tip"));
                xPanel.add(x);

                // On ne peut pas utiliser un VariabilityDoubleField car un point n'est pas concerné par la variabilité.
                BlankableDoubleField.BlankableDoubleSource blankableDoubleSource = new BlankableDoubleField.BlankableDoubleSource()
                {
                    public double getValue()
                    {
                        // Any load that is not a RealLinearLoad is treated as a LinearLoadFamily,
                        // whose X is its point operator's initial X.
                        if (getLinearLoad() instanceof RealLinearLoad)
                            return ((RealLinearLoad) getLinearLoad()).getPointX();
                        else
                            return ((LinearLoadFamily) getLinearLoad()).getPointOperator().getInitialPointX();
                    }

                    public void setValue(double value)
                    {
                        if (getLinearLoad() instanceof RealLinearLoad)
                            ((RealLinearLoad) getLinearLoad()).setPointX(value);
                        else
                            ((LinearLoadFamily) getLinearLoad()).getPointOperator().setInitialPointX(value);
                    }

                    // The entered flag lives on the load itself for both real loads and families.
                    public boolean isEntered()
                    {
                        return getLinearLoad().isPointXEntered();
                    }

                    public void setEntered(boolean entered)
                    {
                        getLinearLoad().setPointXEntered(entered);
                    }
                };

                // A real load gets a plain blankable field, and a family gets a
                // FamilyBlankablePointField bound to the X coordinate of its point operator; the
                // range is -1E100 to 1E100 with a step of 1.
                if (getLinearLoad() instanceof RealLinearLoad)
                    xField = new BlankableDoubleField(blankableDoubleSource,
                            -1E100, 1E100, 1.,
                            PropertyPanel.METER_DECIMAL_FORMATTER, Resource.getLabel("modification_x_surcharge_lineaire"));
                else
                    xField = new FamilyBlankablePointField(blankableDoubleSource, -1E100, 1E100, 1.,
                            PropertyPanel.METER_DECIMAL_FORMATTER, Resource.getLabel("modification_x_surcharge_lineaire"),
                            ((LinearLoadFamily) getLinearLoad()).getPointOperator(), FamilyComponent.PointOperatorPlugin.Coordinate.X);
                xField.addFocusListener(PropertyPanel.VISIBILITY_FOCUS_LISTENER);
                xField.addFocusListener(new PaintableSelectorFocusListener(getLinearLoad()));
                x_spinner_panel = new JPanel(new BorderLayout());
                x_spinner_panel.setBorder(BorderFactory.createLineBorder(getBackground()));
                x_spinner_panel.add(xField, BorderLayout.CENTER);
                x_spinner_panel.setPreferredSize(new Dimension(5, getHeight()));

                // Y

                JPanel yPanel = new JPanel(new FlowLayout(FlowLayout.LEFT));
                JLabel y = GUIFactory.createLabel2(Resource.getLabel("y_m", new String[]
                {
                    "%m",
                    ProjectUtils.getProject().getUnitSystem().getLengthUnitString()
                }), Resource.getLabel("y_charge_lineaire_tip"));
                yPanel.add(y);

                // On ne peut pas utiliser un VariabilityDoubleField car un point n'est pas concerné par la variabilité.
                blankableDoubleSource = new BlankableDoubleField.BlankableDoubleSource()
                {
                    public double getValue()
                    {
                        if (getLinearLoad() instanceof RealLinearLoad)
                            return ((RealLinearLoad) getLinearLoad()).getPointY();
                        else
                            return ((LinearLoadFamily) getLinearLoad()).getPointOperator().getInitialPointY();
                    }

                    public void setValue(double value)
                    {
                        if (getLinearLoad() instanceof RealLinearLoad)
                            ((RealLinearLoad) getLinearLoad()).setPointY(value);
                        else
                            ((LinearLoadFamily) getLinearLoad()).getPointOperator().setInitialPointY(value);
                    }

                    public boolean isEntered()
                    {
                        return getLinearLoad().isPointYEntered();
                    }

                    public void setEntered(boolean entered)
                    {
                        getLinearLoad().setPointYEntered(entered);
                    }
                };

                // Same split for Y, bound to the point operator's Y coordinate for a family.
                if (getLinearLoad() instanceof RealLinearLoad)
                    yField = new BlankableDoubleField(blankableDoubleSource,
                            -1E100, 1E100, 1.,
                            PropertyPanel.METER_DECIMAL_FORMATTER, Resource.getLabel("modification_y_surcharge_lineaire"));
                else
                    yField = new FamilyBlankablePointField(blankableDoubleSource, -1E100, 1E100, 1.,
                            PropertyPanel.METER_DECIMAL_FORMATTER, Resource.getLabel("modification_y_surcharge_lineaire"),
                            ((LinearLoadFamily) getLinearLoad()).getPointOperator(), FamilyComponent.PointOperatorPlugin.Coordinate.Y);
                // Tab from X goes to Y.
                xField.setNextComponent(yField);
                yField.addFocusListener(PropertyPanel.VISIBILITY_FOCUS_LISTENER);
                yField.addFocusListener(new PaintableSelectorFocusListener(getLinearLoad()));
                y_spinner_panel = new JPanel(new BorderLayout());
                y_spinner_panel.setBorder(BorderFactory.createLineBorder(getBackground()));
                y_spinner_panel.add(yField, BorderLayout.CENTER);
                y_spinner_panel.setPreferredSize(new Dimension(5, getHeight()));

                // Q

                JPanel qPanel = new JPanel(new FlowLayout(FlowLayout.LEFT));
                // Q of a linear load is labelled with the force unit, while distributed Q values
                // use the pressure unit.
                JLabel q = GUIFactory.createLabel2(Resource.getLabel("q_unite", new String[]
                {
                    "%q",
                    ProjectUtils.getProject().getUnitSystem().getForceUnitString()
                }), Resource.getLabel("q_unite_tip"));
                qPanel.add(q);

                DoubleField.DoubleSource doubleSource = new DoubleField.DoubleSource()
                {
                    @Override
                    public double getValue()
                    {
                        if (getLinearLoad() instanceof RealLinearLoad)
                            return ((RealLinearLoad) getLinearLoad()).getQ();
                        else
                            return ((LinearLoadFamily) getLinearLoad()).getQOperator().getInitialValue();
                    }

                    @Override
                    public void setValue(double value)
                    {
                        if (getLinearLoad() instanceof RealLinearLoad)
                            ((RealLinearLoad) getLinearLoad()).setQ(value);
                        else
                            ((LinearLoadFamily) getLinearLoad()).getQOperator().setInitialValue(value);
                    }
                };
                // Q of a real load is a variability parameter found with LINEAR_LOAD_Q, while a
                // family binds it to its Q operator.
                if (getLinearLoad() instanceof RealLinearLoad)
                    qField = new VariabilityDoubleField(doubleSource, AvailableParameter.findAvailableParameter(
                            (RealLinearLoad) concreteLinearLoad, ParameterDescriptor.LINEAR_LOAD_Q));
                else
                    qField = new FamilyDoubleField(doubleSource, ParameterDescriptor.LINEAR_LOAD_Q,
                            ((LinearLoadFamily) getLinearLoad()).getQOperator());
                yField.setNextComponent(qField);
                qField.addFocusListener(PropertyPanel.VISIBILITY_FOCUS_LISTENER);
                qField.addFocusListener(new PaintableSelectorFocusListener(getLinearLoad()));
                q_spinner_panel = new JPanel(new BorderLayout());
                q_spinner_panel.setBorder(BorderFactory.createLineBorder(getBackground()));
                q_spinner_panel.add(qField, BorderLayout.CENTER);
                q_spinner_panel.setPreferredSize(new Dimension(5, getHeight()));

                // Angle

                JPanel anglePanel = new JPanel(new FlowLayout(FlowLayout.LEFT));
                JLabel angle = GUIFactory.createLabel2(Resource.getLabel("angle_degree", new String[]
                {
                    "%d",
                    ProjectUtils.getProject().getUnitSystem().getAngleUnitString()
                }), Resource.getLabel("angle_horizontale_surcharge_tip"));
                anglePanel.add(angle);

                doubleSource = new DoubleField.DoubleSource()
                {
                    @Override
                    public double getValue()
                    {
                        if (getLinearLoad() instanceof RealLinearLoad)
                            return ((RealLinearLoad) getLinearLoad()).getAngle();
                        else
                            return ((LinearLoadFamily) getLinearLoad()).getAngleOperator().getInitialValue();
                    }

                    @Override
                    public void setValue(double value)
                    {
                        if (getLinearLoad() instanceof RealLinearLoad)
                            ((RealLinearLoad) getLinearLoad()).setAngle(value);
                        else
                            ((LinearLoadFamily) getLinearLoad()).getAngleOperator().setInitialValue(value);
                    }
                };
                // Angle range -360 to 360 with a step of 1. Unlike the distributed form, this
                // field is never disabled by the calculation method.
                if (getLinearLoad() instanceof RealLinearLoad)
                    angleField = new DoubleField(doubleSource, -360., 360., 1.,
                            PropertyPanel.ANGLE_DECIMAL_FORMATTER, Resource.getLabel("modification_angle_surcharge_lineaire"));
                else
                    angleField = new FamilyDoubleField(doubleSource, -360., 360., 1.,
                            PropertyPanel.ANGLE_DECIMAL_FORMATTER, Resource.getLabel("modification_angle_surcharge_lineaire"),
                            ((LinearLoadFamily) getLinearLoad()).getAngleOperator());
                // Tab from Q goes to the angle, then on to the spread fields.
                qField.setNextComponent(angleField);
                angleField.addFocusListener(PropertyPanel.VISIBILITY_FOCUS_LISTENER);
                angleField.addFocusListener(new PaintableSelectorFocusListener(getLinearLoad()));
                JPanel angle_spinner_panel = new JPanel(new BorderLayout());
                angle_spinner_panel.setBorder(BorderFactory.createLineBorder(getBackground()));
                angle_spinner_panel.add(angleField, BorderLayout.CENTER);
                angle_spinner_panel.setPreferredSize(new Dimension(5, getHeight()));

                // Name label in columns 0 and 1, name field across columns 2 to 5.
                meshPanel.add(namePanel, new MeshLayout.MeshZone(0, 1, 2, 1));
                meshPanel.add(jPanel_nameField, new MeshLayout.MeshZone(2, 1, 4, 1));

                meshPanel.add(new JSeparator(SwingConstants.HORIZONTAL), new MeshLayout.MeshZone(0, 2, 6, 1));

                meshPanel.add(xPanel, new MeshLayout.MeshZone(0, 3, 2, 1));
                meshPanel.add(x_spinner_panel, new MeshLayout.MeshZone(2, 3, 2, 1));
                meshPanel.add(yPanel, new MeshLayout.MeshZone(0, 4, 2, 1));
                meshPanel.add(y_spinner_panel, new MeshLayout.MeshZone(2, 4, 2, 1));
                meshPanel.add(qPanel, new MeshLayout.MeshZone(0, 5, 2, 1));
                meshPanel.add(q_spinner_panel, new MeshLayout.MeshZone(2, 5, 2, 1));
                meshPanel.add(anglePanel, new MeshLayout.MeshZone(0, 6, 2, 1));
                meshPanel.add(angle_spinner_panel, new MeshLayout.MeshZone(2, 6, 2, 1));

                // SpreadBaseWidth Field

                // Diffusion
                JPanel diffusionPanel = new JPanel(new FlowLayout(FlowLayout.LEFT));
                JLabel diffusion = GUIFactory.createLabel("diffusion_surcharge_lineaire", "diffusion_surcharge_lineaire_tip");
                diffusionPanel.add(diffusion);

                // Largeur de la base
                JPanel spreadBaseWidthPanel = new JPanel(new FlowLayout(FlowLayout.LEFT));
                JLabel baseWidth = GUIFactory.createLabel2(Resource.getLabel("largeur_base_diffusion_m", new String[]
                {
                    "%m",
                    ProjectUtils.getProject().getUnitSystem().getLengthUnitString()
                }), Resource.getLabel("largeur_base_diffusion_m_tip"));
                spreadBaseWidthPanel.add(baseWidth);

                // The spread base width source clamps negative input to 0 and flashes the field's
                // border red. Its timer field belongs to this source, so the base-width field and
                // the spread-angle field each animate separately.
                doubleSource = new DoubleField.DoubleSource()
                {
                    // animation de la bordure d'erreur lorsqu'une valeur négative est saisie
                    private Timer timer;

                    @Override
                    public double getValue()
                    {
                        if (getLinearLoad() instanceof RealLinearLoad)
                            return ((RealLinearLoad) getLinearLoad()).getSpreadBaseWidth();
                        else
                            return ((LinearLoadFamily) getLinearLoad()).getSpreadBaseWidthOperator().getInitialValue();
                    }

                    @Override
                    public void setValue(double value)
                    {
                        // Negative input is stored as 0. Example: -2.5 is written as 0 and the
                        // border flashes.
                        if (value < 0d)
                        {
                            value = 0d;
                            // A flash still running is stopped first, so two timers never fight
                            // over the same border.
                            if (timer != null && timer.isRunning())
                                timer.stop();
                            // Ticks every 200 ms on the Swing event thread, each tick drawing a
                            // red drop shadow with the current opacity.
                            timer = new Timer(200, new ActionListener()
                            {
                                private float opacity = 1f;

                                @Override
                                public void actionPerformed(ActionEvent evt)
                                {
                                    // The source is created before spreadBaseWidth_spinner_panel
                                    // is assigned, so the panel is tested for null before it is
                                    // used.
                                    if (spreadBaseWidth_spinner_panel != null)
                                    {
                                        DropShadowBorder errorNotificationBorder = new DropShadowBorder(Color.RED, 2, 1, 2, true, true, true, true);
                                        errorNotificationBorder.setShadowOpacity(opacity);
                                        spreadBaseWidth_spinner_panel.setBorder(errorNotificationBorder);
                                    }
                                    // Opacity starts at 1 and drops by 0.1 per tick. Once it is no
                                    // longer positive, the timer stops and the plain border
                                    // returns, so the flash lasts about ten ticks, roughly two
                                    // seconds.
                                    if (opacity > 0)
                                        opacity -= 0.1f;
                                    else
                                    {
                                        timer.stop();
                                        spreadBaseWidth_spinner_panel.setBorder(BorderFactory.createLineBorder(getBackground()));
                                    }
                                }
                            });
                            // The static error border shows at once; the first tick, 200 ms later,
                            // replaces it with the fading shadow.
                            spreadBaseWidth_spinner_panel.setBorder(ERROR_NOTIFICATION_BORDER);
                            timer.start();
                        }

                        // The value written is the clamped one, so the load never receives a
                        // negative base width through this field.
                        if (getLinearLoad() instanceof RealLinearLoad)
                            ((RealLinearLoad) getLinearLoad()).setSpreadBaseWidth(value);
                        else
                            ((LinearLoadFamily) getLinearLoad()).getSpreadBaseWidthOperator().setInitialValue(value);
                    }
                };
                // The field is limited to 0 to 1e100 with a step of 1, using the length formatter.
                if (getLinearLoad() instanceof RealLinearLoad)
                    spreadBaseWidthField = new DoubleField(doubleSource, 0, 1e100, 1.,
                            PropertyPanel.METER_DECIMAL_FORMATTER, Resource.getLabel("modification_largeur_base_surcharge_lineaire"));
                else
                    spreadBaseWidthField = new FamilyDoubleField(doubleSource, 0, 1e100, 1.,
                            PropertyPanel.METER_DECIMAL_FORMATTER, Resource.getLabel("modification_largeur_base_surcharge_lineaire"),
                            ((LinearLoadFamily) getLinearLoad()).getSpreadBaseWidthOperator());
                // Tab from the angle goes to the spread base width.
                angleField.setNextComponent(spreadBaseWidthField);
                spreadBaseWidthField.addFocusListener(PropertyPanel.VISIBILITY_FOCUS_LISTENER);
                spreadBaseWidthField.addFocusListener(new PaintableSelectorFocusListener(getLinearLoad()));
                spreadBaseWidth_spinner_panel = new JPanel(new BorderLayout());
                spreadBaseWidth_spinner_panel.setBorder(BorderFactory.createLineBorder(getBackground()));
                spreadBaseWidth_spinner_panel.add(spreadBaseWidthField, BorderLayout.CENTER);
                spreadBaseWidth_spinner_panel.setPreferredSize(new Dimension(5, getHeight()));

                // Angle du côté de la "pente"
                JPanel spreadAnglePanel = new JPanel(new FlowLayout(FlowLayout.LEFT));
                JLabel spreadAngle = GUIFactory.createLabel2(Resource.getLabel("angle_degree", new String[]
                {
                    "%d",
                    ProjectUtils.getProject().getUnitSystem().getAngleUnitString()
                }), Resource.getLabel("angle_diffusion_unite_tip"));
                spreadAnglePanel.add(spreadAngle);

                // The spread angle source follows the same clamp-and-flash pattern as the base
                // width, with its own timer.
                doubleSource = new DoubleField.DoubleSource()
                {
                    // animation de la bordure d'erreur lorsqu'une valeur négative est saisie
                    private Timer timer;

                    @Override
                    public double getValue()
                    {
                        if (getLinearLoad() instanceof RealLinearLoad)
                            return ((RealLinearLoad) getLinearLoad()).getSpreadAngle();
                        else
                            return ((LinearLoadFamily) getLinearLoad()).getSpreadAngleOperator().getInitialValue();
                    }

                    @Override
                    public void setValue(double value)
                    {
                        // Example: a spread angle of -10 is stored as 0, and the spread-angle
                        // panel flashes red.
                        if (value < 0d)
                        {
                            value = 0d;
                            if (timer != null && timer.isRunning())
                                timer.stop();
                            // Same 200 ms fade as the base width field, applied to
                            // spreadAngle_spinner_panel.
                            timer = new Timer(200, new ActionListener()
                            {
                                private float opacity = 1f;

                                @Override
                                public void actionPerformed(ActionEvent evt)
                                {
                                    if (spreadAngle_spinner_panel != null)
                                    {
                                        DropShadowBorder errorNotificationBorder = new DropShadowBorder(Color.RED, 2, 1, 2, true, true, true, true);
                                        errorNotificationBorder.setShadowOpacity(opacity);
                                        spreadAngle_spinner_panel.setBorder(errorNotificationBorder);
                                    }
                                    if (opacity > 0)
                                        opacity -= 0.1f;
                                    else
                                    {
                                        timer.stop();
                                        spreadAngle_spinner_panel.setBorder(BorderFactory.createLineBorder(getBackground()));
                                    }
                                }
                            });
                            // The static error border shows immediately, before the first fading
                            // tick.
                            spreadAngle_spinner_panel.setBorder(ERROR_NOTIFICATION_BORDER);
                            timer.start();
                        }

                        // Writes the clamped value to the real load or to the family's spread
                        // angle operator.
                        if (getLinearLoad() instanceof RealLinearLoad)
                            ((RealLinearLoad) getLinearLoad()).setSpreadAngle(value);
                        else
                            ((LinearLoadFamily) getLinearLoad()).getSpreadAngleOperator().setInitialValue(value);
                    }
                };
                // Spread angle range 0 to 1e100, formatted as an angle.
                if (getLinearLoad() instanceof RealLinearLoad)
                    spreadAngleField = new DoubleField(doubleSource, 0, 1e100, 1.,
                            PropertyPanel.ANGLE_DECIMAL_FORMATTER, Resource.getLabel("modification_angle_diffusion_surcharge_lineaire"));
                else
                    spreadAngleField = new FamilyDoubleField(doubleSource, 0, 1e100, 1.,
                            PropertyPanel.ANGLE_DECIMAL_FORMATTER, Resource.getLabel("modification_angle_diffusion_surcharge_lineaire"),
                            ((LinearLoadFamily) getLinearLoad()).getSpreadAngleOperator());
                // Tab from the base width goes to the spread angle.
                spreadBaseWidthField.setNextComponent(spreadAngleField);
                spreadAngleField.addFocusListener(PropertyPanel.VISIBILITY_FOCUS_LISTENER);
                spreadAngleField.addFocusListener(new PaintableSelectorFocusListener(getLinearLoad()));
                spreadAngle_spinner_panel = new JPanel(new BorderLayout());
                spreadAngle_spinner_panel.setBorder(BorderFactory.createLineBorder(getBackground()));
                spreadAngle_spinner_panel.add(spreadAngleField, BorderLayout.CENTER);
                spreadAngle_spinner_panel.setPreferredSize(new Dimension(5, getHeight()));

                meshPanel.add(new JSeparator(SwingConstants.HORIZONTAL), new MeshLayout.MeshZone(0, 7, 6, 1));
                meshPanel.add(diffusionPanel, new MeshLayout.MeshZone(0, 8, 6, 1));
                meshPanel.add(spreadBaseWidthPanel, new MeshLayout.MeshZone(0, 9, 2, 1));
                meshPanel.add(spreadBaseWidth_spinner_panel, new MeshLayout.MeshZone(2, 9, 2, 1));
                meshPanel.add(spreadAnglePanel, new MeshLayout.MeshZone(0, 10, 2, 1));
                meshPanel.add(spreadAngle_spinner_panel, new MeshLayout.MeshZone(2, 10, 2, 1));
                meshPanel.add(new JSeparator(SwingConstants.HORIZONTAL), new MeshLayout.MeshZone(0, 11, 6, 1));

                // M

                JPanel mPanel = new JPanel(new FlowLayout(FlowLayout.LEFT));
                JLabel m = GUIFactory.createLabel2(Resource.getLabel("m_unite", new String[]
                {
                    "%m",
                    ProjectUtils.getProject().getUnitSystem().getMomentUnitString()
                }), Resource.getLabel("m_unite_tip"));
                mPanel.add(m);

                // The moment value is read from the real load or from the family's M operator.
                doubleSource = new DoubleField.DoubleSource()
                {
                    @Override
                    public double getValue()
                    {
                        if (getLinearLoad() instanceof RealLinearLoad)
                            return ((RealLinearLoad) getLinearLoad()).getM();
                        else
                            return ((LinearLoadFamily) getLinearLoad()).getMOperator().getInitialValue();
                    }

                    @Override
                    public void setValue(double value)
                    {
                        if (getLinearLoad() instanceof RealLinearLoad)
                            ((RealLinearLoad) getLinearLoad()).setM(value);
                        else
                            ((LinearLoadFamily) getLinearLoad()).getMOperator().setInitialValue(value);
                    }
                };
                // The moment of a real load is a variability parameter found with LINEAR_LOAD_M,
                // while a family binds it to its M operator.
                if (getLinearLoad() instanceof RealLinearLoad)
                    mField = new VariabilityDoubleField(doubleSource, AvailableParameter.findAvailableParameter(
                            (RealLinearLoad) concreteLinearLoad, ParameterDescriptor.LINEAR_LOAD_M));
                else
                    mField = new FamilyDoubleField(doubleSource, ParameterDescriptor.LINEAR_LOAD_M,
                            ((LinearLoadFamily) getLinearLoad()).getMOperator());
                // The moment follows the spread angle in the Tab chain.
                spreadAngleField.setNextComponent(mField);
                // Tab from the moment wraps back to the name, unless tabKeyDispatcher consumes a
                // plain Tab there first.
                mField.setNextComponent(nameField);
                mField.addFocusListener(PropertyPanel.VISIBILITY_FOCUS_LISTENER);
                mField.addFocusListener(new PaintableSelectorFocusListener(getLinearLoad()));
                JPanel m_spinner_panel = new JPanel(new BorderLayout());
                m_spinner_panel.setBorder(BorderFactory.createLineBorder(getBackground()));
                m_spinner_panel.add(mField, BorderLayout.CENTER);
                m_spinner_panel.setPreferredSize(new Dimension(5, getHeight()));

                meshPanel.add(mPanel, new MeshLayout.MeshZone(0, 12, 2, 1));
                meshPanel.add(m_spinner_panel, new MeshLayout.MeshZone(2, 12, 2, 1));

                // Placed at NORTH so rows keep their preferred height.
                add(meshPanel, BorderLayout.NORTH);

                updateBordersAndTooltips();
            }

            public ConcreteLinearLoad getLinearLoad()
            {
                return concreteLinearLoad;
            }

            /**
             * Pulls model values into each value field, then recomputes the error borders and
             * tooltips.
             */
            public void update()
            {
                nameField.updateTextFromSource();
                xField.updateValueFromSource();
                yField.updateValueFromSource();
                qField.updateValueFromSource();
                angleField.updateValueFromSource();
                spreadAngleField.updateValueFromSource();
                spreadBaseWidthField.updateValueFromSource();
                mField.updateValueFromSource();

                updateBordersAndTooltips();
            }

            /**
             * Only the name, X and Y fields show control errors in the linear form.
             */
            private void updateBordersAndTooltips()
            {
                // A fresh DefaultControlSet is filled on each call, so errors cleared since the
                // last call disappear.
                ControlSet controlSet = getLinearLoad().getControls(new DefaultControlSet());
                PropertyPanelUtils.updateBorder(jPanel_nameField, getBackground(), controlSet, RealLoadEmptyNameError.class);
                PropertyPanelUtils.updateTooltip(nameField, controlSet, RealLoadEmptyNameError.class);
                PropertyPanelUtils.updateBorder(x_spinner_panel, getBackground(), controlSet,
                        RealLinearLoadPointXOutsideXMinError.class, RealLinearLoadPointXOutsideXMaxError.class,
                        ConcreteLinearLoadEmptyPointXError.class);
                PropertyPanelUtils.updateTooltip(xField, controlSet,
                        RealLinearLoadPointXOutsideXMinError.class, RealLinearLoadPointXOutsideXMaxError.class,
                        ConcreteLinearLoadEmptyPointXError.class);
                // Y shows only the empty-coordinate error, with no range check as X has.
                PropertyPanelUtils.updateBorder(y_spinner_panel, getBackground(), controlSet, ConcreteLinearLoadEmptyPointYError.class);
                PropertyPanelUtils.updateTooltip(yField, controlSet, ConcreteLinearLoadEmptyPointYError.class);
            }
        }

        /**
         * Rebuilds the linear combo from the project, shows the selected load's card, and
         * refreshes every cached card.
         */
        public void update()
        {
            Sequence<ConcreteLinearLoad> concreteLinearLoads = ProjectUtils.getProject().getConcreteLoads(ConcreteLinearLoad.class);
            // With no linear loads, the combo and cards are cleared; configureLayoutForLinearLoad
            // then adds the empty-state panel.
            if (concreteLinearLoads.isEmpty())
            {
                linearLoadComboBox.removeAllItems();
                cardLayoutPanel.removeAll();
            }
            else
                linearLoadComboBox.setNewValues(concreteLinearLoads.toArray(new ConcreteLinearLoad[concreteLinearLoads.size()]));
            linearLoadComboBox.revalidate();

            // The card shown follows the combo's selection after its items were replaced.
            configureLayoutForLinearLoad((ConcreteLinearLoad) linearLoadComboBox.getSelectedItem2());

            // On met tous les panels à jour même s'ils sont invisibles car leurs paramètres seront éventuellement redevenus visibles !

            for (Component component : cardLayoutPanel.getComponents())
                if (component instanceof LinearACardLayout)
                    ((LinearACardLayout) component).update();
        }
    }

    /**
     * Refreshes both tabs, then rebuilds both titles with the constructor's count rule. Example: 4
     * concrete distributed loads compiling into 9 single loads give "(4 ⇒ 9)".
     */
    @Override
    public void update()
    {
        // Same null guard as setSelectedLoad; the titles below call tabbedPane without it.
        if (tabbedPane != null)
        {
            // Each tab is reached by its type rather than its index, and each is refreshed once.
            for (Component component : tabbedPane.getComponents())
            {
                if (component instanceof DistributedLoadTab)
                    ((DistributedLoadTab) component).update();
                if (component instanceof LinearLoadTab)
                    ((LinearLoadTab) component).update();
            }
        }

        int count1 = ProjectUtils.getProject().getConcreteLoadCount(ConcreteDistributedLoad.class);
        int count2 = ProjectUtils.getProject().getCompiledLoadCount(SingleDistributedLoad.class);
        tabbedPane.setTitleAt(0, "<html>" + Resource.getLabel("surcharges_reparties")
                + (count1 > 0 ? (count1 != count2 ? " (" + count1 + " &rArr; " + count2 + ")" : " (" + count1 + ")") : "")
                + "</html>");
        count1 = ProjectUtils.getProject().getConcreteLoadCount(ConcreteLinearLoad.class);
        count2 = ProjectUtils.getProject().getCompiledLoadCount(SingleLinearLoad.class);
        tabbedPane.setTitleAt(1, "<html>" + Resource.getLabel("surcharges_lineaires")
                + (count1 > 0 ? (count1 != count2 ? " (" + count1 + " &rArr; " + count2 + ")" : " (" + count1 + ")") : "")
                + "</html>");

        // Repaints after the titles change.
        repaint();
    }

    /**
     * Tells the import wizards how distributed loads are counted, removed, created, added and
     * filled. It is a static field, so one instance is shared by every panel.
     */
    private static final AbstractImportWizard.ImportWorker<ConcreteDistributedLoad> DISTRIBUTED_LOAD_IMPORT_WORKER =
            new AbstractImportWizard.ImportWorker<ConcreteDistributedLoad>()
    {
        @Override
        public boolean objectsExist()
        {
            // True as soon as at least one distributed load exists, real load or family.
            return ProjectUtils.getProject().getConcreteLoadCount(ConcreteDistributedLoad.class) > 0;
        }

        @Override
        public void removeObjects(AbstractImportWizard.ImportWorker.ImportReport importReport)
        {
            // Removes every distributed load, each through its own undoable deletion edit.
            for (ConcreteDistributedLoad concreteDistributedLoad : ProjectUtils.getProject().getConcreteLoads(ConcreteDistributedLoad.class))
                MainFrame.getMainFrame().getUndoManager().addEdit(new ConcreteDistributedLoadDeletionEdit(concreteDistributedLoad).doo());
        }

        @Override
        public ConcreteDistributedLoad createObject(AbstractImportWizard.ImportWorker.ImportReport importReport)
        {
            // Every object created for import is a new RealDistributedLoad with a generated name,
            // so the field workers below can cast to RealDistributedLoad.
            return new RealDistributedLoad(ProjectUtils.getProject(), DistributedLoadUtils.generateNextDistributedLoadName());
        }

        @Override
        public void addObject(ConcreteDistributedLoad distributedLoad, AbstractImportWizard.ImportWorker.ImportReport importReport)
        {
            // Each imported load is added through an undoable addition edit.
            MainFrame.getMainFrame().getUndoManager().addEdit(new ConcreteDistributedLoadAdditionEdit(distributedLoad).doo());
        }

        @Override
        public void finalizeImport(AbstractImportWizard.ImportWorker.ImportReport importReport)
        {
            // Refreshes the main frame once, after the whole import.
            MainFrame.getMainFrame().updateAll();
        }

        @Override
        public AbstractImportWizard.ImportWorker.FieldWorker<ConcreteDistributedLoad>[] getFieldWorkers()
        {
            // The workers are read when this method is called, after class initialization, so the
            // static fields declared further down are already set. The raw array lets
            // LOAD_NAME_FIELD_WORKER, typed for ConcreteLoad, sit beside the distributed-load
            // workers.
            return new AbstractImportWizard.ImportWorker.FieldWorker[]
                    {
                        LOAD_NAME_FIELD_WORKER,
                        DISTRIBUTED_LOAD_X1_FIELD_WORKER,
                        DISTRIBUTED_LOAD_Y1_FIELD_WORKER,
                        DISTRIBUTED_LOAD_Q1_FIELD_WORKER,
                        DISTRIBUTED_LOAD_X2_FIELD_WORKER,
                        DISTRIBUTED_LOAD_Y2_FIELD_WORKER,
                        DISTRIBUTED_LOAD_Q2_FIELD_WORKER,
                        DISTRIBUTED_LOAD_ANGLE_FIELD_WORKER
                    };
        }
    };

    /**
     * Shared by both import workers. Its value is the input text, unchanged.
     */
    private static final AbstractImportWizard.ImportWorker.FieldWorker<ConcreteLoad> LOAD_NAME_FIELD_WORKER = new AbstractImportWizard.ImportWorker.FieldWorker<ConcreteLoad>()
    {
        @Override
        public String getName()
        {
            return Resource.getLabel("nom");
        }

        @Override
        public String formatValue(String value)
        {
            // The name is used exactly as typed, with no trimming or formatting.
            return value;
        }

        @Override
        public ConcreteLoad setValueOnObject(String userInput, ConcreteLoad load,
                AbstractImportWizard.ImportWorker.ImportReport importReport)
        {
            // Ce champ est partagé entre l'import des surcharges réparties et celui des surcharges linéaires
            if (load instanceof RealDistributedLoad)
                ((RealDistributedLoad) load).setName(userInput);
            else if (load instanceof RealLinearLoad)
                ((RealLinearLoad) load).setName(userInput);
            // Loads that are neither real distributed nor real linear loads are returned with
            // their name unchanged.
            return load;
        }
    };

    /**
     * Reads X1 with the length formatter and writes it to point 1.
     */
    private static final AbstractImportWizard.ImportWorker.FieldWorker<ConcreteDistributedLoad> DISTRIBUTED_LOAD_X1_FIELD_WORKER = new AbstractImportWizard.ImportWorker.NumberFieldWorker<ConcreteDistributedLoad>()
    {
        @Override
        public String getName()
        {
            return Resource.getLabel("x1");
        }

        @Override
        protected Formatter getFormatter()
        {
            // Coordinates use the same length formatter as the form fields.
            return PropertyPanel.METER_DECIMAL_FORMATTER;
        }

        @Override
        protected ConcreteDistributedLoad setValueOnObject(double number, ConcreteDistributedLoad distributedLoad,
                AbstractImportWizard.ImportWorker.ImportReport importReport)
        {
            ((RealDistributedLoad) distributedLoad).setPoint1X(number);
            distributedLoad.setPoint1XEntered(true);    // Si le champ a été mentionné dans l'entête, il a été saisi.
            return distributedLoad;
        }
    };

    /**
     * Reads Y1 with the length formatter and writes it to point 1.
     */
    private static final AbstractImportWizard.ImportWorker.FieldWorker<ConcreteDistributedLoad> DISTRIBUTED_LOAD_Y1_FIELD_WORKER = new AbstractImportWizard.ImportWorker.NumberFieldWorker<ConcreteDistributedLoad>()
    {
        @Override
        public String getName()
        {
            return Resource.getLabel("y1");
        }

        @Override
        protected Formatter getFormatter()
        {
            return PropertyPanel.METER_DECIMAL_FORMATTER;
        }

        @Override
        protected ConcreteDistributedLoad setValueOnObject(double number, ConcreteDistributedLoad distributedLoad,
                AbstractImportWizard.ImportWorker.ImportReport importReport)
        {
            ((RealDistributedLoad) distributedLoad).setPoint1Y(number);
            distributedLoad.setPoint1YEntered(true);    // Si le champ a été mentionné dans l'entête, il a été saisi.
            return distributedLoad;
        }
    };

    /**
     * Q1 uses the formatter of its parameter descriptor, the same descriptor the form's
     * variability field is built from.
     */
    private static final AbstractImportWizard.ImportWorker.FieldWorker<ConcreteDistributedLoad> DISTRIBUTED_LOAD_Q1_FIELD_WORKER = new AbstractImportWizard.ImportWorker.NumberFieldWorker<ConcreteDistributedLoad>()
    {
        @Override
        public String getName()
        {
            return Resource.getLabel("q1");
        }

        @Override
        protected Formatter getFormatter()
        {
            return ParameterDescriptor.DISTRIBUTED_LOAD_Q1.getFieldHelper().getFieldFormatter();
        }

        @Override
        protected ConcreteDistributedLoad setValueOnObject(double number, ConcreteDistributedLoad distributedLoad,
                AbstractImportWizard.ImportWorker.ImportReport importReport)
        {
            ((RealDistributedLoad) distributedLoad).setQ1(number);
            // Q1 has no entered flag, so nothing besides the value is set.
            return distributedLoad;
        }
    };

    /**
     * Reads X2 and writes it to point 2.
     */
    private static final AbstractImportWizard.ImportWorker.FieldWorker<ConcreteDistributedLoad> DISTRIBUTED_LOAD_X2_FIELD_WORKER = new AbstractImportWizard.ImportWorker.NumberFieldWorker<ConcreteDistributedLoad>()
    {
        @Override
        public String getName()
        {
            return Resource.getLabel("x2");
        }

        @Override
        protected Formatter getFormatter()
        {
            return PropertyPanel.METER_DECIMAL_FORMATTER;
        }

        @Override
        protected ConcreteDistributedLoad setValueOnObject(double number, ConcreteDistributedLoad distributedLoad,
                AbstractImportWizard.ImportWorker.ImportReport importReport)
        {
            ((RealDistributedLoad) distributedLoad).setPoint2X(number);
            distributedLoad.setPoint2XEntered(true);    // Si le champ a été mentionné dans l'entête, il a été saisi.
            return distributedLoad;
        }
    };

    /**
     * Reads Y2 and writes it to point 2.
     */
    private static final AbstractImportWizard.ImportWorker.FieldWorker<ConcreteDistributedLoad> DISTRIBUTED_LOAD_Y2_FIELD_WORKER = new AbstractImportWizard.ImportWorker.NumberFieldWorker<ConcreteDistributedLoad>()
    {
        @Override
        public String getName()
        {
            return Resource.getLabel("y2");
        }

        @Override
        protected Formatter getFormatter()
        {
            return PropertyPanel.METER_DECIMAL_FORMATTER;
        }

        @Override
        protected ConcreteDistributedLoad setValueOnObject(double number, ConcreteDistributedLoad distributedLoad,
                AbstractImportWizard.ImportWorker.ImportReport importReport)
        {
            ((RealDistributedLoad) distributedLoad).setPoint2Y(number);
            distributedLoad.setPoint2YEntered(true);    // Si le champ a été mentionné dans l'entête, il a été saisi.
            return distributedLoad;
        }
    };

    /**
     * Q2 uses its parameter descriptor's formatter, like Q1.
     */
    private static final AbstractImportWizard.ImportWorker.FieldWorker<ConcreteDistributedLoad> DISTRIBUTED_LOAD_Q2_FIELD_WORKER = new AbstractImportWizard.ImportWorker.NumberFieldWorker<ConcreteDistributedLoad>()
    {
        @Override
        public String getName()
        {
            return Resource.getLabel("q2");
        }

        @Override
        protected Formatter getFormatter()
        {
            return ParameterDescriptor.DISTRIBUTED_LOAD_Q2.getFieldHelper().getFieldFormatter();
        }

        @Override
        protected ConcreteDistributedLoad setValueOnObject(double number, ConcreteDistributedLoad distributedLoad,
                AbstractImportWizard.ImportWorker.ImportReport importReport)
        {
            ((RealDistributedLoad) distributedLoad).setQ2(number);
            return distributedLoad;
        }
    };

    /**
     * Reads the angle with the angle formatter and writes it unchanged to the real load.
     */
    private static final AbstractImportWizard.ImportWorker.FieldWorker<ConcreteDistributedLoad> DISTRIBUTED_LOAD_ANGLE_FIELD_WORKER = new AbstractImportWizard.ImportWorker.NumberFieldWorker<ConcreteDistributedLoad>()
    {
        @Override
        public String getName()
        {
            return Resource.getLabel("angle");
        }

        @Override
        protected Formatter getFormatter()
        {
            return PropertyPanel.ANGLE_DECIMAL_FORMATTER;
        }

        @Override
        protected ConcreteDistributedLoad setValueOnObject(double number, ConcreteDistributedLoad distributedLoad,
                AbstractImportWizard.ImportWorker.ImportReport importReport)
        {
            ((RealDistributedLoad) distributedLoad).setAngle(number);
            return distributedLoad;
        }
    };

    /**
     * Linear counterpart of the distributed import worker, sharing LOAD_NAME_FIELD_WORKER.
     */
    private static final AbstractImportWizard.ImportWorker<ConcreteLinearLoad> LINEAR_LOAD_IMPORT_WORKER =
            new AbstractImportWizard.ImportWorker<ConcreteLinearLoad>()
    {
        @Override
        public boolean objectsExist()
        {
            // True when at least one linear load exists.
            return ProjectUtils.getProject().getConcreteLoadCount(ConcreteLinearLoad.class) > 0;
        }

        @Override
        public void removeObjects(AbstractImportWizard.ImportWorker.ImportReport importReport)
        {
            // Removes every linear load, one undoable deletion edit each.
            for (ConcreteLinearLoad concreteLinearLoad : ProjectUtils.getProject().getConcreteLoads(ConcreteLinearLoad.class))
                MainFrame.getMainFrame().getUndoManager().addEdit(new ConcreteLinearLoadDeletionEdit(concreteLinearLoad).doo());
        }

        @Override
        public ConcreteLinearLoad createObject(AbstractImportWizard.ImportWorker.ImportReport importReport)
        {
            // Import always creates real linear loads, which is why the linear field workers cast
            // to RealLinearLoad.
            return new RealLinearLoad(ProjectUtils.getProject(), LinearLoadUtils.generateNextLinearLoadName());
        }

        @Override
        public void addObject(ConcreteLinearLoad linearLoad, AbstractImportWizard.ImportWorker.ImportReport importReport)
        {
            // Each imported linear load is added through an undoable addition edit.
            MainFrame.getMainFrame().getUndoManager().addEdit(new ConcreteLinearLoadAdditionEdit(linearLoad).doo());
        }

        @Override
        public void finalizeImport(AbstractImportWizard.ImportWorker.ImportReport importReport)
        {
            // One refresh after the whole import.
            MainFrame.getMainFrame().updateAll();
        }

        @Override
        public AbstractImportWizard.ImportWorker.FieldWorker<ConcreteLinearLoad>[] getFieldWorkers()
        {
            // Read at call time, after every static worker is initialized. Order: name, X, Y, Q,
            // angle, spread base width, spread angle, moment.
            return new AbstractImportWizard.ImportWorker.FieldWorker[]
                    {
                        LOAD_NAME_FIELD_WORKER,
                        LINEAR_LOAD_X_FIELD_WORKER,
                        LINEAR_LOAD_Y_FIELD_WORKER,
                        LINEAR_LOAD_Q_FIELD_WORKER,
                        LINEAR_LOAD_ANGLE_FIELD_WORKER,
                        LINEAR_LOAD_SPREAD_BASE_WIDTH_FIELD_WORKER,
                        LINEAR_LOAD_SPREAD_ANGLE_FIELD_WORKER,
                        LINEAR_LOAD_M_FIELD_WORKER
                    };
        }
    };

    /**
     * Reads the point's X with the length formatter.
     */
    private static final AbstractImportWizard.ImportWorker.FieldWorker<ConcreteLinearLoad> LINEAR_LOAD_X_FIELD_WORKER = new AbstractImportWizard.ImportWorker.NumberFieldWorker<ConcreteLinearLoad>()
    {
        @Override
        public String getName()
        {
            return Resource.getLabel("x");
        }

        @Override
        protected Formatter getFormatter()
        {
            return PropertyPanel.METER_DECIMAL_FORMATTER;
        }

        @Override
        protected ConcreteLinearLoad setValueOnObject(double number, ConcreteLinearLoad linearLoad,
                AbstractImportWizard.ImportWorker.ImportReport importReport)
        {
            ((RealLinearLoad) linearLoad).setPointX(number);
            // Marking the coordinate as entered follows the distributed X1 and Y1 workers.
            linearLoad.setPointXEntered(true);
            return linearLoad;
        }
    };

    /**
     * Reads the point's Y with the length formatter.
     */
    private static final AbstractImportWizard.ImportWorker.FieldWorker<ConcreteLinearLoad> LINEAR_LOAD_Y_FIELD_WORKER = new AbstractImportWizard.ImportWorker.NumberFieldWorker<ConcreteLinearLoad>()
    {
        @Override
        public String getName()
        {
            return Resource.getLabel("y");
        }

        @Override
        protected Formatter getFormatter()
        {
            return PropertyPanel.METER_DECIMAL_FORMATTER;
        }

        @Override
        protected ConcreteLinearLoad setValueOnObject(double number, ConcreteLinearLoad linearLoad,
                AbstractImportWizard.ImportWorker.ImportReport importReport)
        {
            ((RealLinearLoad) linearLoad).setPointY(number);
            // Y is marked as entered, like X.
            linearLoad.setPointYEntered(true);
            return linearLoad;
        }
    };

    /**
     * Q uses the LINEAR_LOAD_Q descriptor's formatter.
     */
    private static final AbstractImportWizard.ImportWorker.FieldWorker<ConcreteLinearLoad> LINEAR_LOAD_Q_FIELD_WORKER = new AbstractImportWizard.ImportWorker.NumberFieldWorker<ConcreteLinearLoad>()
    {
        @Override
        public String getName()
        {
            return Resource.getLabel("q");
        }

        @Override
        protected Formatter getFormatter()
        {
            return ParameterDescriptor.LINEAR_LOAD_Q.getFieldHelper().getFieldFormatter();
        }

        @Override
        protected ConcreteLinearLoad setValueOnObject(double number, ConcreteLinearLoad linearLoad,
                AbstractImportWizard.ImportWorker.ImportReport importReport)
        {
            ((RealLinearLoad) linearLoad).setQ(number);
            return linearLoad;
        }
    };

    /**
     * Reads the angle with the angle formatter.
     */
    private static final AbstractImportWizard.ImportWorker.FieldWorker<ConcreteLinearLoad> LINEAR_LOAD_ANGLE_FIELD_WORKER = new AbstractImportWizard.ImportWorker.NumberFieldWorker<ConcreteLinearLoad>()
    {
        @Override
        public String getName()
        {
            return Resource.getLabel("angle");
        }

        @Override
        protected Formatter getFormatter()
        {
            return PropertyPanel.ANGLE_DECIMAL_FORMATTER;
        }

        @Override
        protected ConcreteLinearLoad setValueOnObject(double number, ConcreteLinearLoad linearLoad,
                AbstractImportWizard.ImportWorker.ImportReport importReport)
        {
            ((RealLinearLoad) linearLoad).setAngle(number);
            return linearLoad;
        }
    };

    /**
     * Reads the spread base width with the length formatter and writes it directly with
     * setSpreadBaseWidth, without the form's field source in between.
     */
    private static final AbstractImportWizard.ImportWorker.FieldWorker<ConcreteLinearLoad> LINEAR_LOAD_SPREAD_BASE_WIDTH_FIELD_WORKER = new AbstractImportWizard.ImportWorker.NumberFieldWorker<ConcreteLinearLoad>()
    {
        @Override
        public String getName()
        {
            return Resource.getLabel("larg_base_diff");
        }

        @Override
        protected Formatter getFormatter()
        {
            return PropertyPanel.METER_DECIMAL_FORMATTER;
        }

        @Override
        protected ConcreteLinearLoad setValueOnObject(double number, ConcreteLinearLoad distributedLoad,
                AbstractImportWizard.ImportWorker.ImportReport importReport)
        {
            ((RealLinearLoad) distributedLoad).setSpreadBaseWidth(number);
            return distributedLoad;
        }
    };

    /**
     * Reads the spread angle with the angle formatter and writes it directly to the real load.
     */
    private static final AbstractImportWizard.ImportWorker.FieldWorker<ConcreteLinearLoad> LINEAR_LOAD_SPREAD_ANGLE_FIELD_WORKER = new AbstractImportWizard.ImportWorker.NumberFieldWorker<ConcreteLinearLoad>()
    {
        @Override
        public String getName()
        {
            return Resource.getLabel("angle_diff");
        }

        @Override
        protected Formatter getFormatter()
        {
            return PropertyPanel.ANGLE_DECIMAL_FORMATTER;
        }

        @Override
        protected ConcreteLinearLoad setValueOnObject(double number, ConcreteLinearLoad distributedLoad,
                AbstractImportWizard.ImportWorker.ImportReport importReport)
        {
            ((RealLinearLoad) distributedLoad).setSpreadAngle(number);
            return distributedLoad;
        }
    };

    /**
     * The moment uses the LINEAR_LOAD_M descriptor's formatter.
     */
    private static final AbstractImportWizard.ImportWorker.FieldWorker<ConcreteLinearLoad> LINEAR_LOAD_M_FIELD_WORKER = new AbstractImportWizard.ImportWorker.NumberFieldWorker<ConcreteLinearLoad>()
    {
        @Override
        public String getName()
        {
            return Resource.getLabel("m");
        }

        @Override
        protected Formatter getFormatter()
        {
            return ParameterDescriptor.LINEAR_LOAD_M.getFieldHelper().getFieldFormatter();
        }

        @Override
        protected ConcreteLinearLoad setValueOnObject(double number, ConcreteLinearLoad linearLoad,
                AbstractImportWizard.ImportWorker.ImportReport importReport)
        {
            ((RealLinearLoad) linearLoad).setM(number);
            return linearLoad;
        }
    };
}
