/*
 * Builds and runs the application's single main window: a menu and tool strip at the top, a
 * history strip at the bottom, and in the centre either the project investigator when no project
 * is open or a split view of graphics, staging tree and property panel when one is. The project
 * lifecycle methods (new, open, close, revert, save, save as) install or clear the current project
 * through ProjectUtils, swap the centre component and then call updateAll, which refreshes each
 * panel according to an UpdateType. A global key dispatcher and a mouse motion listener keep the
 * Ctrl, Shift and Alt state that the graphical panel reads, and route keys either to that panel or
 * to menu accelerators. A background CursorManager thread animates the wait cursor while wait mode
 * is on, and the lifecycle methods switch that mode around long work. A project must be closed
 * before another is created or opened, and those methods throw IllegalStateException otherwise.
 */
package evrilio.talren.gui;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Cursor;
import java.awt.GraphicsConfiguration;
import java.awt.GraphicsDevice;
import java.awt.GraphicsEnvironment;
import java.awt.HeadlessException;
import java.awt.KeyEventDispatcher;
import java.awt.KeyboardFocusManager;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.Toolkit;
import java.awt.Window;
import java.awt.datatransfer.DataFlavor;
import java.awt.dnd.DnDConstants;
import java.awt.dnd.DropTarget;
import java.awt.dnd.DropTargetDropEvent;
import java.awt.event.ComponentAdapter;
import java.awt.event.ComponentEvent;
import java.awt.event.InputEvent;
import java.awt.event.KeyEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.awt.event.WindowFocusListener;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.text.DateFormat;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import javax.swing.BorderFactory;
import javax.swing.JFrame;
import javax.swing.JMenuItem;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JPopupMenu;
import javax.swing.JSplitPane;
import javax.swing.KeyStroke;
import javax.swing.MenuElement;
import javax.swing.SwingUtilities;
import javax.swing.border.Border;

import org.jdom.JDOMException;
import org.jdom.input.SAXBuilder;
import org.jdom.output.Format;
import org.jdom.output.XMLOutputter;

import evrilio.common.Common;
import evrilio.common.Common.LoggerProxy.ButtonContext;
import evrilio.common.Common.LoggerProxy.ButtonContext.ButtonAction;
import evrilio.common.Common.LoggerProxy.ButtonContext.ButtonAction.ButtonActionContext;
import evrilio.common.DllLink;
import evrilio.common.DuplicateMap;
import evrilio.common.EasterEggException;
import evrilio.common.LicenseException;
import evrilio.common.List2;
import evrilio.common.LoggedFrame;
import evrilio.common.LoggedThread;
import evrilio.common.MessagedThrowable;
import evrilio.common.Resource;
import evrilio.common.Sequence;
import evrilio.common.SmartList;
import evrilio.common.Timer;
import evrilio.common.VetoException;
import evrilio.common.projectinvestigator.ProjectInvestigator;
import evrilio.common.result.UnavailableResultContainerException;
import evrilio.common.xml.DefaultReferenceContainer;
import evrilio.common.xml.ReferenceContainer;
import evrilio.common.xml.ReferenceNotFoundException;
import evrilio.common.xml.Root;
import evrilio.common.xml.SmartElement;
import evrilio.common.xml.XMLUtils;
import evrilio.talren.business.Project;
import evrilio.talren.business.ProjectUtils;
import evrilio.talren.business.Segment;
import evrilio.talren.business.Situation;
import evrilio.talren.business.Stage;
import evrilio.talren.business.StandardProject;
import evrilio.talren.business.result.AbstractResultManager;
import evrilio.talren.file.Config;
import evrilio.talren.file.DXFDecoder;
import evrilio.talren.file.DecoderException;
import evrilio.talren.file.P2DDecoder;
import evrilio.talren.file.P2DXDecoder;
import evrilio.talren.file.PLXDecoder;
import evrilio.talren.file.PRJDecoder;
import evrilio.talren.file.TALDecoder;
import evrilio.talren.gui.image.Image;
import evrilio.talren.gui.print.printshot.PrintShotManager;
import evrilio.talren.gui.propertypanel.EmptyPropertyPanel;
import evrilio.talren.gui.propertypanel.PropertyPanel;
import evrilio.talren.gui.undo.TalrenEdit;
import evrilio.talren.gui.undo.TalrenUndoManager;
import evrilio.talren.gui.undo.component.Field;
import evrilio.talren.gui.wizard.TechnicalSupportWizard;

/**
 * The constructor is private and is reached only through getMainFrame, so the window, its
 * listeners and its background threads are created once per run, on the first call.
 */
@Common.MainFrame
public final class MainFrame extends LoggedFrame {

    // ATTRIBUTES
    
    private final JPanel mainPanel;
    /**
     * Whenever updateAll runs with no project, all edits are discarded, so undo history never
     * carries over from one project to the next.
     */
    private final TalrenUndoManager undoManager = new TalrenUndoManager();
    /**
     * Fills the centre of the window whenever no project is open, and is swapped with
     * mainSplitPane each time a project is installed or cleared.
     */
    private final ProjectInvestigator projectInvestigator;
    /**
     * Holds the graphical panel on the left and workSplitPane on the right. It is built in the
     * constructor but is added to the window only once a project is open.
     */
    private final JSplitPane mainSplitPane;
    /**
     * Staging tree on top, current property panel below; setPropertyPanel replaces the bottom
     * component.
     */
    private final JSplitPane workSplitPane;
    private final GraphicalPanel graphicalPanel;
    private final StagingPanel stagingPanel;
    /**
     * Not final because setPropertyPanel swaps it for whichever panel matches the current
     * selection, and for an EmptyPropertyPanel when no project is open.
     */
    private PropertyPanel propertyPanel;
    private final MenuPanel menuPanel;
    private final ToolPanel toolPanel;
    private final CartouchePanel cartouchePanel;
    /**
     * saveProject sets it to the undo manager's last done edit, so it marks the undo position that
     * matches the file on disk. New, open, revert and close all clear it.
     */
    private TalrenEdit savedEdit = null; // Must be initialized to avoid a usage before its set
    /**
     * Reset by newProject, by each successful open path and by closeProject. revertProject leaves
     * it as it is.
     */
    private Date lastOpeningDate = new Date();
    /**
     * Final but assigned late in the constructor, after the graphical panel exists, because the
     * CursorManager constructor reads the paint panel's cursor.
     */
    private final CursorManager cursorManager;
    private final FocusHelper focusHelper;
    /**
     * These three flags are written by the key dispatcher and by the mouse motion listener, and
     * are cleared whenever the window regains focus. The graphical panel is redrawn each time one
     * of them changes.
     */
    private boolean ctrlDown = false;
    private boolean shiftDown = false;
    private boolean altDown = false;
    private final PrintShotManager printShotManager = new PrintShotManager();

    // SINGLETON PATTERN
    
    private static MainFrame mainFrame = null;
    /**
     * Set only after the constructor has returned inside getMainFrame, so code that runs during
     * construction still sees false.
     */
    private static boolean mainFrameInitialized = false;

    // CONSTANTS
    
    public static final String TALREN_VERSION = "5.2.10";
    /**
     * Passed to DllLink.login at start-up: the LT code when Launcher reports LT mode, otherwise
     * the standard code.
     */
    public static final int TALREN_FEATURE_CODE = 9;
    public static final int TALREN_LT_FEATURE_CODE = 10;
    /**
     * Hot spot of every animated wait cursor built by CursorManager.
     */
    public static final Point STANDARD_HOT_SPOT_POINT = new Point(9, 9);
    /**
     * Chooses the native XML loading path in openProject, and is appended by showSaveDialog to
     * names that lack it.
     */
    public static final String TALREN_PROJECT_EXTENSION = ".t5p";
    public static final String TALREN_RESULT_EXTENSION = ".t5r";
    public static final String PDF_EXTENSION = ".pdf";
    public static final Border STANDARD_LINE_BORDER = BorderFactory.createLineBorder(Color.LIGHT_GRAY);
    public static final Color ULTRA_DARK_BACKGROUND_COLOR = new Color(21, 44, 68);
    public static final Color DARK_BACKGROUND_COLOR = new Color(112, 148, 188);
    public static final Color BACKGROUND_COLOR = new Color(180, 205, 233);
    public static final Color LIGHT_BACKGROUND_COLOR = new Color(205, 220, 237);

    // CONSTRUCTORS
    
    private MainFrame() {
        // Order matters here: panels are built first, then bounds are restored, listeners and
        // hooks installed, the frame shown, divider proportions applied, and only then the cursor
        // manager and focus helper created.
        super();
        
        // Main panel
        mainPanel = new JPanel(new BorderLayout());
        // The content pane uses a BorderLayout with the buttons to the north, the history strip to
        // the south and the swappable workspace in the centre.
        setContentPane(mainPanel);
        
        // Investigator
        projectInvestigator = new ProjectInvestigator(new TalrenInterface());
        
        // North panel
        JPanel buttonPanel = new JPanel(new BorderLayout());
        // The menu panel sits on the west of the north strip and the tool panel takes the rest of
        // its width.
        menuPanel = new MenuPanel();
        buttonPanel.add(menuPanel, BorderLayout.WEST);
        toolPanel = new ToolPanel();
        buttonPanel.add(toolPanel, BorderLayout.CENTER);
        mainPanel.add(buttonPanel, BorderLayout.NORTH);
        
        // License login
        if (Launcher.getLastGoodLicenseType() != null) {
            // A login is tried only when Launcher already knows a license type. A LicenseException
            // marks the key as unavailable, and construction goes on either way.
            try {
                DllLink.login(Launcher.getLastGoodLicenseType(), Launcher.isLtMode() ? TALREN_LT_FEATURE_CODE : TALREN_FEATURE_CODE);
            } catch (LicenseException e) {
                Launcher.setKeyNotAvailable();
            }
        }
        // The history strip is created right after the license step, so its first line announces
        // the opening in LT or standard wording.
        cartouchePanel = new CartouchePanel();
        if (Launcher.isLtMode()) {
            cartouchePanel.addHistoryLine(Resource.getLabel("ouverture_talren_lt") + "...");
        } else {
            cartouchePanel.addHistoryLine(Resource.getLabel("ouverture_talren") + "...");
        }
        mainPanel.add(cartouchePanel , BorderLayout.SOUTH);
        
        // Project panel
        graphicalPanel = new GraphicalPanel();
        
        // Staging panel
        stagingPanel = new StagingPanel();

        // Property panel
        propertyPanel = new EmptyPropertyPanel();
        // A property panel that is not a Component leaves the bottom half of the split empty, and
        // setPropertyPanel applies the same rule later.
        if (propertyPanel instanceof Component) {
            workSplitPane = new JSplitPane(JSplitPane.VERTICAL_SPLIT, stagingPanel, (Component)propertyPanel);
        } else {
            workSplitPane = new JSplitPane(JSplitPane.VERTICAL_SPLIT, stagingPanel, null);
        }
        workSplitPane.setDoubleBuffered(true);
        workSplitPane.setOneTouchExpandable(true);
        // Resize weight 0.30 gives the staging tree 30% of any extra height and the property panel
        // the other 70%.
        workSplitPane.setResizeWeight(0.30);
        workSplitPane.setDividerSize(15);
        
        // Main split view panel
        mainSplitPane = new JSplitPane(JSplitPane.HORIZONTAL_SPLIT, graphicalPanel, workSplitPane);
        mainSplitPane.setDoubleBuffered(true);
        mainSplitPane.setOneTouchExpandable(true);
        // Resize weight 0.76 gives the graphical panel 76% of any extra width when the window
        // grows.
        mainSplitPane.setResizeWeight(0.76);
        mainSplitPane.setDividerSize(15);

        // No project is open at start-up, so the investigator takes the centre rather than the
        // split view.
        mainPanel.add(projectInvestigator , BorderLayout.CENTER);
        
        // The title is set now, before the frame is shown, and updateAll sets it again after every
        // refresh.
        updateTitle();
        
        // Window size
        Rectangle mainFrameBounds = Config.getConfig().getMainFrameBounds();

        // title bar in screen ?
        try {
            // Checks that the saved title bar position still falls on a connected screen, so the
            // window cannot open where it cannot be grabbed.
            GraphicsEnvironment graphicsEnvironment = GraphicsEnvironment.getLocalGraphicsEnvironment();
            GraphicsDevice[] screenDevices = graphicsEnvironment.getScreenDevices();
            // The probe is the horizontal middle of the title bar, 10 pixels below its top edge.
            // For bounds x=3000, y=100, width=1200 the probe is (3600, 110); if no screen's bounds
            // contain it, x and y become 0 while width and height are kept.
            Point titleBarPoint = new Point(mainFrameBounds.x + mainFrameBounds.width/2, mainFrameBounds.y + 10);
            boolean titleBarVisible = false;
            for (GraphicsDevice screenDevice : screenDevices) {
                GraphicsConfiguration configuration = screenDevice.getDefaultConfiguration();
                if (configuration.getBounds().contains(titleBarPoint)) {
                    titleBarVisible = true;
                    break;
                }
            }
            // The corrected position is written back to the configuration straight away, so the
            // next start does not repeat the reset.
            if (!titleBarVisible) {
                mainFrameBounds.x = 0;
                mainFrameBounds.y = 0;
                Config.getConfig().setMainFrameBounds(mainFrameBounds);
                Common.getLogger().info("Main frame coordinates has been reset because of off-screen location");
            }
        } catch (HeadlessException e) {}

        // When there is no display, HeadlessException skips the check above and the saved bounds
        // are applied unchanged.
        setBounds(mainFrameBounds);
        
        // Maximizing after setBounds keeps the saved normal bounds in place for when the user
        // restores the window.
        if (Config.getConfig().isMainFrameMaximized()) {
            setExtendedState(JFrame.MAXIMIZED_BOTH);
        }

        // The close button does nothing by itself. windowClosing decides, and a cancelled save
        // prompt keeps the application running.
        setDefaultCloseOperation(JFrame.DO_NOTHING_ON_CLOSE);

        // Event handling
        
        WindowAdapter windowAdapter = new WindowAdapter() {
            // closeProject may throw VetoException when the user cancels or a save fails; the
            // catch below then returns without exiting.
            public void windowClosing(WindowEvent e) {
                try {
                    // The file name is read before closeProject because closing clears the current
                    // project.
                    if (!ProjectUtils.getProject().isNull()) {
                        String project = ProjectUtils.getProject().getFile().getName();
                        closeProject();
                        cartouchePanel.addHistoryLine(Resource.getLabel("projet_ferme", new String[] {"%p", project}));
                    }

                    if (Launcher.isLtMode()) {
                        cartouchePanel.addHistoryLine(Resource.getLabel("fermeture_talren_lt"));
                    } else {
                        cartouchePanel.addHistoryLine(Resource.getLabel("fermeture_talren"));
                    }
                    // Reached only when there is no project or the close went through.
                    Common.exit(0);
                } catch (VetoException e1) {}
            }

            // Only MAXIMIZED_BOTH and NORMAL update the saved flag, so iconifying or maximizing in
            // one direction leaves it unchanged.
            public void windowStateChanged(WindowEvent e) {
                if (e.getNewState() == JFrame.MAXIMIZED_BOTH) {
                    Config.getConfig().setMainFrameMaximized(true);
                } else if (e.getNewState() == JFrame.NORMAL) {
                    Config.getConfig().setMainFrameMaximized(false);
                }
            }
            
            // Key releases that happen while another window is active never reach the dispatcher,
            // which acts only for this window, so the modifier flags are cleared on return to
            // avoid stuck modifiers.
            public void windowGainedFocus(WindowEvent e) {
                ctrlDown = false;
                shiftDown = false;
                altDown = false;
            }
        };
        // One adapter serves three listener kinds, because WindowAdapter implements the window,
        // window state and window focus listener interfaces.
        addWindowListener(windowAdapter);
        addWindowStateListener(windowAdapter);
        addWindowFocusListener(windowAdapter);
        
        // Every move or resize stores the frame bounds, so the configuration always holds the
        // latest geometry for the next start.
        addComponentListener(new ComponentAdapter() {
            public void componentMoved(ComponentEvent e) {
                Config.getConfig().setMainFrameBounds(getBounds());
            }
            
            // A resize also relays out the menu panel and queues a refresh of the investigator
            // bullets.
            public void componentResized(ComponentEvent e) {
                Config.getConfig().setMainFrameBounds(getBounds());
                menuPanel.update();
                projectInvestigator.updateBulletsLater();
            }
        });
        
        // Mouse motion carries the modifier state too, so moving or dragging over the frame brings
        // the flags back in line even when a key event was missed.
        addMouseMotionListener(new MouseAdapter() {
            private void mouseActionned(MouseEvent e) {
                boolean mustUpdate = false;
                
                boolean oldValue = ctrlDown;
                // Each flag is true only when its mask bit is set in the event modifiers. For
                // example, with Ctrl and Shift held, ctrlDown and shiftDown become true and
                // altDown false.
                ctrlDown = (e.getModifiers() & InputEvent.CTRL_MASK) == InputEvent.CTRL_MASK;
                if (oldValue != ctrlDown) {
                    mustUpdate = true;
                }
                oldValue = shiftDown;
                shiftDown = (e.getModifiers() & InputEvent.SHIFT_MASK) == InputEvent.SHIFT_MASK;
                if (oldValue != shiftDown) {
                    mustUpdate = true;
                }
                oldValue = altDown;
                altDown = (e.getModifiers() & InputEvent.ALT_MASK) == InputEvent.ALT_MASK;
                if (oldValue != altDown) {
                    mustUpdate = true;
                }
                
                // The graphical panel is redrawn only when at least one flag changed, not on every
                // motion event.
                if (mustUpdate) {
                    graphicalPanel.update(false);
                }
            }

            public void mouseMoved(MouseEvent e) {
                mouseActionned(e);
            }
            
            public void mouseDragged(MouseEvent e) {
                mouseActionned(e);
            }
        });
        
        // Set application icon image
        setIconImage(Toolkit.getDefaultToolkit().createImage(Image.class.getResource("talren_icon.png")));
        
        // Set the key stroke manager enabled
        KeyboardFocusManager.getCurrentKeyboardFocusManager().addKeyEventDispatcher(new KeyEventDispatcher() {
            // Runs for every key event in the application. Returning true consumes the event so no
            // component gets it; returning false lets normal dispatch go on.
            public synchronized boolean dispatchKeyEvent(KeyEvent e) {
                KeyboardFocusManager currentKeyboardFocusManager = KeyboardFocusManager.getCurrentKeyboardFocusManager();
                // Events aimed at dialogs or other windows pass through untouched.
                if (currentKeyboardFocusManager.getActiveWindow() == MainFrame.this) {
                    
                    // The escape key is processed by the graphical panel if a text zone has not the focus
                    // or if the text zone is virgin

                    if (e.getID() == KeyEvent.KEY_TYPED) {
                        // Typed events are not processed here
                    } else {
                        // Any non-typed Escape event, pressed or released, switches wait mode off
                        // before anything else happens.
                        if (e.getKeyCode() == KeyEvent.VK_ESCAPE) {
                            cursorManager.setWaitMode(false);
                            if (e.getID() == KeyEvent.KEY_PRESSED) {
                                Component focusOwner = currentKeyboardFocusManager.getFocusOwner();
                                // A Field that has focus and holds an edit keeps Escape for
                                // itself; otherwise the graphical panel handles it. The false
                                // return still lets the event reach the focus owner.
                                if (!(focusOwner instanceof Field) || (focusOwner instanceof Field && ((Field)focusOwner).isVirgin())) {
                                    graphicalPanel.processKeyEvent2(e);
                                    // After this return, the later graphical-panel routing and
                                    // accelerator scan do not run for this event.
                                    return false;
                                }
                            }
                        }
                        // Pressing or releasing Ctrl sets the flag from the event type and redraws
                        // only when the state actually changed. Shift and Alt below follow the
                        // same rule.
                        if (e.getKeyCode() == KeyEvent.VK_CONTROL) {
                            boolean oldValue = ctrlDown;
                            ctrlDown = e.getID() == KeyEvent.KEY_PRESSED;
                            if (oldValue != ctrlDown) {
                                graphicalPanel.update(false);
                            }
                        }
                        if (e.getKeyCode() == KeyEvent.VK_SHIFT) {
                                boolean oldValue = shiftDown;
                            shiftDown = e.getID() == KeyEvent.KEY_PRESSED;
                            if (oldValue != shiftDown) {
                                graphicalPanel.update(false);
                            }
                        }
                        // Unlike Ctrl and Shift, every Alt press or release is consumed here,
                        // whether or not the state changed.
                        if (e.getKeyCode() == KeyEvent.VK_ALT) {
                            boolean oldValue = altDown;
                            altDown = e.getID() == KeyEvent.KEY_PRESSED;
                            if (oldValue != altDown) {
                                graphicalPanel.update(false);
                            }
                            // Always return true with Alt key to avoid menu to be selected
                            return true;
                        }
                    }

                    // Keys are given to the graphical panel when it has the focus
                    
                    if (((currentKeyboardFocusManager.getFocusOwner() == graphicalPanel.getPaintPanelAsJComponent())
                            || (currentKeyboardFocusManager.getFocusOwner() == graphicalPanel))
                            && e.getID() != KeyEvent.KEY_TYPED) {
                        // When the paint panel or the graphical panel owns the focus, that panel
                        // sees pressed and released keys first; a true result consumes the event
                        // and skips the accelerator scan.
                        if (graphicalPanel.processKeyEvent2(e)) {
                            return true;
                        }
                    }
                    
                    if (e.getID() != KeyEvent.KEY_PRESSED) {
                        // Do not process these events because all the processing is on KEY_PRESSED
                        return false;
                    }
                    
                    // Process some specials key
                    
                    if (e.isControlDown() && e.isAltDown() && e.isShiftDown() && e.getKeyCode() == KeyEvent.VK_E) {
                        // Ctrl+Alt+Shift+E logs an error built from a new exception instance, with
                        // this frame as the parent.
                        Common.getLogger().error(new EasterEggException(), MainFrame.this);
                    } else if (e.isControlDown() && e.isAltDown() && e.isShiftDown() && e.getKeyCode() == KeyEvent.VK_O) {
                        // Ctrl+Alt+Shift+O forces wait mode on and Ctrl+Alt+Shift+P forces it off,
                        // by hand, whatever work is running.
                        getCursorManager().setWaitMode(true);
                    } else if (e.isControlDown() && e.isAltDown() && e.isShiftDown() && e.getKeyCode() == KeyEvent.VK_P) {
                        getCursorManager().setWaitMode(false);
                    } else if (e.isControlDown()) {
                        // With Ctrl held, menu accelerators are resolved here by scanning the
                        // direct items of each popup menu of the menu panel, in order.
                        JPopupMenu[] popupMenus = menuPanel.getPopupMenus();
                        for (JPopupMenu popupMenu : popupMenus) {
                            for (MenuElement menuElement : popupMenu.getSubElements()) {
                                if (menuElement instanceof JMenuItem) {
                                    JMenuItem menuItem = (JMenuItem)menuElement;
                                    KeyStroke accelerator = menuItem.getAccelerator();
                                    // Only accelerators that include Ctrl are considered, and only
                                    // the key code is compared; other modifiers are not. Ctrl+S
                                    // therefore clicks the first enabled item in scan order whose
                                    // accelerator is Ctrl plus S.
                                    if (accelerator != null && (accelerator.getModifiers() & InputEvent.CTRL_MASK) == InputEvent.CTRL_MASK) {
                                        if (accelerator.getKeyCode() == e.getKeyCode()) {
                                            if (menuItem.isEnabled()) {
                                                // doClick runs the item's actions as though the user
                                                // had clicked it, and the event is then consumed.
                                                // Disabled items are skipped so the scan can reach a
                                                // later enabled match.
                                                menuItem.doClick();
                                                return true;
                                            }
                                        }
                                    }
                                }
                            }
                        }
                    }
                }
                // Keys that match nothing continue through normal Swing dispatch.
                return false;
            }
        });
        
        // Cursor mode management on error
        Common.addTaskAfterError(new Runnable() {
            // After any reported error, wait mode is switched off so the animated cursor does not
            // stay stuck. Any Throwable is swallowed so this hook cannot raise an error of its
            // own.
            public void run() {
                try {
                    cursorManager.setWaitMode(false);
                } catch (Throwable e) {} // Do nothing
            }
        });
        
        // Add support button
        Common.addErrorButton(new ButtonContext(Resource.getLabel("envoyer_support") + "...", Resource.getLabel("cliquez_pour_envoyer_un_mail"), new ButtonAction() {
            // Adds a support button to error dialogs. The confirmation dialog is shown only for
            // OutOfMemoryError.
            public void run(ButtonActionContext context) {
                // Starting at 0, which equals JOptionPane.YES_OPTION, lets every other throwable
                // go straight to the wizard. For OutOfMemoryError the user's answer replaces it,
                // and No (1) or closing the dialog (-1) skip the wizard.
                int res = 0;
                if (context.getThrowable() instanceof OutOfMemoryError) {
                    res = JOptionPane.showConfirmDialog(context.getDialog(), Resource.getLabel("erreur_memoire_confirmation"), Resource.getLabel("attention"), JOptionPane.YES_NO_OPTION);
                }
                if (res == JOptionPane.YES_OPTION) {
                    // The button is disabled only after the wizard reports success, so a failed
                    // send can be tried again from the same dialog.
                    if (new TechnicalSupportWizard(context.getDialog(), context.getThrowable()).isSuccessful()) {
                        context.getButton().setEnabled(false);
                    }
                }
            }
        }));
        
        // Environment save when emergency
        Common.setEmergencyTask(new Runnable() {
            // If a project is open, it is saved when the emergency task runs and the save is noted
            // in the history strip. Every exception is swallowed so the emergency path continues.
            public void run() {
                try {
                    if (!ProjectUtils.getProject().isNull()) {
                        saveProject();
                        cartouchePanel.addHistoryLine(Resource.getLabel("projet_enregistre", new String[] {"%p", ProjectUtils.getProject().getFile().getName()}));
                    }
                } catch (Exception e) {} // just do nothing
            }
        });
        
        // Garbage thread
        new LoggedThread((Window)null, "garbageCleaner") {
            // Background thread that asks for a garbage collection, sleeps 30723 ms and repeats
            // for the whole run. It leaves the loop only when interrupted.
            public void run2() {
                try {
                    while (true) {
                        System.gc();
                        sleep(30723);
                    }
                } catch (InterruptedException e) {}
            }
        }.start();
        
        // The frame is shown before the divider proportions are set, because
        // JSplitPane.setDividerLocation(double) has no effect until the split pane has a size on
        // screen.
        setVisible(true);
        
        // The graphical panel gets 68% of the main split's width and the staging tree 25% of the
        // work split's height. Continuous layout redraws the panes while a divider is being
        // dragged.
        mainSplitPane.setDividerLocation(0.68);
        mainSplitPane.setContinuousLayout(true);
        workSplitPane.setDividerLocation(0.25);
        workSplitPane.setContinuousLayout(true);
        // The first full refresh, with zoom, runs once the frame is visible and the dividers are
        // placed.
        updateAll(UpdateType.ALL_WITH_ZOOM);
        
        // Created only now because its constructor reads the paint panel cursor and starts the
        // animation thread at once.
        cursorManager = new CursorManager();
        
        // Its constructor registers a focus listener on this frame, so it must be created after
        // the frame exists.
        focusHelper = new FocusHelper();

        // Drop acceptance
        setDropTarget(new TalrenProjectDropTarget());
        
        // Deferring the bullet refresh to the event queue lets it run after the constructor has
        // finished and the pending layout work is done.
        SwingUtilities.invokeLater(new Runnable() {
            public void run() {
                // Update project investigator bullets
                projectInvestigator.updateBullets();
            }
        });
        
        if (Launcher.isLtMode()) {
            cartouchePanel.addHistoryLine(Resource.getLabel("talren_lt_pret") + " !");
        } else {
            cartouchePanel.addHistoryLine(Resource.getLabel("talren_pret") + " !");
        }
    }

    // ACCESSORS

    public static synchronized MainFrame getMainFrame() {
        // Synchronized, so two threads calling at once cannot both build a frame.
        if (mainFrame == null) {
            mainFrame = new MainFrame();
        }
        // Set on every call, and after construction, so isMainFrameInitialized is true only once
        // the constructor has returned.
        mainFrameInitialized = true;
        return mainFrame;
    }

    public static boolean isMainFrameInitialized() {
        return mainFrameInitialized;
    }
    
    public CursorManager getCursorManager() {
        return cursorManager;
    }

    public FocusHelper getFocusHelper() {
        return focusHelper;
    }

    public boolean isCtrlDown() {
        return ctrlDown;
    }
    
    public boolean isShiftDown() {
        return shiftDown;
    }

    public boolean isAltDown() {
        return altDown;
    }
    
    public void updateTitle() {
        // An LT suffix is added in LT mode, then the project's absolute path and a trailing
        // asterisk when it is modified. A modified project at /data/dam.t5p adds " -
        // /data/dam.t5p*".
        String title = "Talren" + (Launcher.isLtMode() ? " LT" : "") + " v" + TALREN_VERSION;
        if (!ProjectUtils.getProject().isNull()) {
            title += " - " + ProjectUtils.getProject().getFile().getAbsolutePath();
            if (ProjectUtils.getProject().isModified()) {
                title += "*";
            }
        }
        // Only one mode suffix is added, checked in order validation, script, kernel, so
        // validation mode wins when several are set.
        if (Launcher.isValidationMode()) {
            title += " - Mode validation automatique";
        } else if (Launcher.isScriptMode()) {
            title += " - Mode script";
        } else if (Launcher.isKernelMode()) {
            title += " - Mode spécial kernel";
        }
        setTitle(title);
    }
    
    /**
     * Shorthand for a full refresh without recomputing the zoom.
     */
    public void updateAll() {
        updateAll(UpdateType.ALL);
    }
    
    public void updateAll(UpdateType updateType) {
        // With no project, the undo history is dropped. With one, the geometry check runs first so
        // the panels below never show segments with dangling points.
        if (ProjectUtils.getProject().isNull()) {
            undoManager.discardAllEdits();
        } else {
            controlGeometry();
        }

        // Only ALL and ALL_WITH_ZOOM rebuild the staging tree; ALL_WITHOUT_TREE and JUST_GRAPHICS
        // leave it as it is.
        if (updateType == UpdateType.ALL || updateType == UpdateType.ALL_WITH_ZOOM) {
            stagingPanel.update();
        }
        
        // JUST_GRAPHICS skips the menus, history strip, property panel and WhatIsWrongDialog, and
        // redraws only the graphics, title and frame.
        if (updateType != UpdateType.JUST_GRAPHICS) {
            menuPanel.update(true);
            cartouchePanel.update();
        }
        
        // The flag is true only for ALL_WITH_ZOOM.
        graphicalPanel.update(updateType == UpdateType.ALL_WITH_ZOOM);
        
        // With no project, the empty property panel and the dialog disposal apply whatever the
        // update type, so a closed project never leaves stale details on screen.
        if (ProjectUtils.getProject().isNull()) {
            setPropertyPanel(new EmptyPropertyPanel());
            WhatIsWrongDialog.disposeWhatIsWrongDialog();
        } else {
            if (updateType != UpdateType.JUST_GRAPHICS) {
                propertyPanel.update();
                WhatIsWrongDialog.updateWhatIsWrongDialog();
            }
        }
        
        updateTitle();
        
        repaint();
    }
    
    public void controlGeometry() {
        // Finds each segment whose first or second point is not among the project's points,
        // removes it, and rebuilds the polygons and geometry after every removal.
        Timer.start();
        List2<Segment> anormalSegments = null;
        try {
            Sequence<evrilio.talren.business.Point> points = ProjectUtils.getProject().getPoints();
            for (Segment segment : ProjectUtils.getProject().getSegments()) {
                boolean found1 = false;
                for (evrilio.talren.business.Point point : points) {
                    // Comparison is by reference, so a segment that points to an equal but
                    // different Point object counts as abnormal. The second point is checked only
                    // when the first one was found.
                    if (segment.getPoint1() == point) {
                        found1 = true;
                        break;
                    }
                }
                if (!found1) {
                    // The list is created only when a first abnormal segment turns up, so a null
                    // list means the geometry passed the check.
                    if (anormalSegments == null) {
                        anormalSegments = new SmartList<Segment>();
                    }
                    anormalSegments.add(segment);
                } else {
                    boolean found2 = false;
                    for (evrilio.talren.business.Point point : points) {
                        if (segment.getPoint2() == point) {
                            found2 = true;
                            break;
                        }
                    }
                    if (!found2) {
                        if (anormalSegments == null) {
                            anormalSegments = new SmartList<Segment>();
                        }
                        anormalSegments.add(segment);
                    }
                }
            }
            if (anormalSegments != null) {
                // Removal happens in a separate pass, after the scan, so the project's segment
                // list is not changed while it is being iterated.
                for (Segment segment : anormalSegments) {
                    Common.getLogger().warn("A segment (" + segment.getName() + ") has been found with at least one point not in the project ("  + segment.getPoint1().toString() + " - " + segment.getPoint2().toString() + ")");
                    ProjectUtils.getProject().removeSegment(segment);
                    ProjectUtils.getProject().runPolygonization();
                    ProjectUtils.getProject().refreshGeometry();
                }
            }
        } finally {
            // A label is passed only when something was removed; the clean case passes null.
            Timer.stop(anormalSegments != null ? "controlGeometry()" : null);
        }
    }

    public TalrenUndoManager getUndoManager() {
        return undoManager;
    }
    
    public PrintShotManager getPrintShotManager() {
        return printShotManager;
    }

    public TalrenEdit getSavedEdit() {
        return savedEdit;
    }

    public Date getLastOpeningDate() {
        return lastOpeningDate;
    }

    public CartouchePanel getCartouchePanel() {
        return cartouchePanel;
    }

    public MenuPanel getMenuPanel() {
        return menuPanel;
    }

    public GraphicalPanel getGraphicalPanel() {
        return graphicalPanel;
    }

    public StagingPanel getStagingPanel() {
        return stagingPanel;
    }

    public PropertyPanel getPropertyPanel() {
        return propertyPanel;
    }

    // MUTATORS

    public void setPropertyPanel(PropertyPanel propertyPanel) {
        // The panel is logged by simple class name each time it changes.
        Common.getLogger().debug("Changement du volet de propriétés en " + propertyPanel.getClass().getSimpleName());
        this.propertyPanel = propertyPanel;
        // The divider location is read before the swap and restored after revalidation, so
        // changing the bottom component keeps the split where the user left it.
        int dividerLocation = workSplitPane.getDividerLocation();
        if (propertyPanel instanceof Component) {
            workSplitPane.setBottomComponent((Component)propertyPanel);
        } else {
            workSplitPane.setBottomComponent(null);
        }
        workSplitPane.revalidate();
        workSplitPane.setDividerLocation(dividerLocation);
        
        // The menus are refreshed because their enabled state can depend on the current property
        // panel.
        menuPanel.update(true);
    }
    
    // METHODS
    
    public void newProject() throws VetoException {
        // Callers must close the current project first, as windowClosing and dropFiles do.
        if (!ProjectUtils.getProject().isNull()) {
            throw new IllegalStateException("The current project must be closed before creating a new one");
        }

        // (1) Create a new project file
        File projectFile = showSaveDialog(Resource.getLabel("nouveau_projet"));
        
        // VetoException signals a cancelled file chooser to the caller, so no project is created.
        if (projectFile == null) {
            throw new VetoException();
        }
        
        // (2) Initialize the application with this project file

        cursorManager.setWaitMode(true);
        try {
            // Open the new project
            Project project = new StandardProject(projectFile);
            // The new project starts out modified, which puts an asterisk in the title and makes
            // closeProject offer to save it.
            project.setAsModified(project);
            
            savedEdit = null;

            lastOpeningDate = new Date();
            
            // The project is installed before the panels swap, so components laid out or repainted
            // next already see it.
            ProjectUtils.setProject(project);
    
            // Both centre candidates are removed before the split view is added, which works
            // whichever of the two was showing, since Container.remove ignores a component that is
            // not a child.
            mainPanel.remove(mainSplitPane);
            mainPanel.remove(projectInvestigator);
            mainPanel.add(mainSplitPane, BorderLayout.CENTER);
            mainPanel.revalidate();
            mainPanel.repaint();

            // Polygons and geometry are built before the refresh so the graphical panel draws
            // computed shapes.
            project.runPolygonization();
            project.refreshGeometry();
            
            // Update history
            Config.getConfig().addRecentProjectFile(projectFile);

            // The zoomed refresh fits the view to the new project.
            updateAll(UpdateType.ALL_WITH_ZOOM);
            
            if (!ProjectUtils.getProject().isNull()) {
                stagingPanel.setProjectNodeSelected();
            }
        } catch (UnavailableResultContainerException e) {
            cursorManager.setWaitMode(false);
            // If the result container cannot be obtained, a message names the user and system
            // holding the lock when that is known, or shows the raw exception otherwise. The
            // method then vetoes.
            if (e.getLockInfo() != null) {
                JOptionPane.showMessageDialog(this, Resource.getLabel("fichier_ouvert_par", new String[] {"%u", e.getLockInfo().getAttributeValue2("userName"), "%s", e.getLockInfo().getAttributeValue2("systemName")}) + " : " + projectFile.getAbsolutePath(), Resource.getLabel("erreur"), JOptionPane.ERROR_MESSAGE);
            } else {
                JOptionPane.showMessageDialog(this, Resource.getLabel("fichier_deja_ouvert") + " : " + projectFile.getAbsolutePath() + "\n\n" + e.toString(), Resource.getLabel("erreur"), JOptionPane.ERROR_MESSAGE);
            }
            throw new VetoException();
        }
    }
    
    public void openProject() throws VetoException {
        // Same precondition as newProject; the file chooser opens only when no project is loaded.
        if (!ProjectUtils.getProject().isNull()) {
            throw new IllegalStateException("The current project must be closed before opening a new one");
        }

        // (1) Find the project to open
        File projectFile = showOpenDialog(Resource.getLabel("ouvrir_projet"));
        
        // A cancelled chooser vetoes; otherwise opening and all its error reporting happen in
        // openProject(File, boolean).
        if (projectFile == null) {
            throw new VetoException();
        }
        
        // (2) Initialize the application with this project file
        openProject(projectFile);
    }
    
    public void openExampleProject() throws VetoException {
        // Same flow as openProject(), but the chooser starts in the examples directory and offers
        // only two filters.
        if (!ProjectUtils.getProject().isNull()) {
            throw new IllegalStateException("The current project must be closed before opening a new one");
        }

        // (1) Find the example project to open
        File projectFile = showOpenExampleDialog(Resource.getLabel("ouvrir_projet_exemple"));
        
        if (projectFile == null) {
            throw new VetoException();
        }
        
        // (2) Initialize the application with this example project file
        openProject(projectFile);
    }

    public void openProject(File projectFile) {
        // Interactive open: problems are shown in dialogs or logged, and the returned messages are
        // ignored.
        openProject(projectFile, false);
    }

    /**
     * Loads a project chosen by its file extension. In validation mode nothing is shown; problems
     * are collected as OpeningMessage objects and returned. Otherwise they go to dialogs or the
     * error logger, and the returned array is always empty, because every add below sits inside a
     * validationMode branch.
     */
    public OpeningMessage[] openProject(File projectFile, boolean validationMode) {
        if (!ProjectUtils.getProject().isNull()) {
            throw new IllegalStateException("The current project must be closed before opening a new one");
        }
        
        if (projectFile == null) {
            throw new IllegalArgumentException("Project file must be not null");
        }

        // The zoom lock is released so the zoomed refresh after loading can fit the view to the
        // new project.
        menuPanel.setZoomLocked(false);

        List2<OpeningMessage> openingMessages = new SmartList<OpeningMessage>();
        
        cursorManager.setWaitMode(true);
        Common.getLogger().debug("Ouverture du projet " + projectFile.getName() + "...");

        // Extensions are matched case-insensitively with Locale.ROOT, so "DAM.T5P" takes this
        // branch whatever the user's locale.
        if (projectFile.getName().toLowerCase(Locale.ROOT).endsWith(TALREN_PROJECT_EXTENSION)) {
            ReferenceContainer referenceContainer = new DefaultReferenceContainer();
            referenceContainer.addReference("file", projectFile);
            SmartElement projectElement = null;
            FileInputStream fileInputStream = null;
            try {
                try {
                    // The file is added to the recent list before parsing, so a file that fails to
                    // load still shows up there.
                    Config.getConfig().addRecentProjectFile(projectFile);
                    fileInputStream = new FileInputStream(projectFile);
                    // The SAX builder reads the root element, which is converted into a
                    // SmartElement tree and then imported as a StandardProject with the "file"
                    // reference resolved from the container.
                    SAXBuilder builder = new SAXBuilder();
                    // External entities are not resolved
                    builder.setFeature("http://xml.org/sax/features/external-general-entities", false);
                    builder.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
                    projectElement = XMLUtils.convertXMLTree(builder.build(fileInputStream).getRootElement());
                    // The stream is closed as soon as parsing ends; the finally block closes it
                    // again for the failure paths, which has no effect once it is closed.
                    fileInputStream.close();
                    Project project = (Project)XMLUtils.importFromXML(StandardProject.class, projectElement, referenceContainer);
                    if (project.isExampleFile()) {
                        Common.getLogger().info("C'est un fichier exemple");
                    }
                    // savedEdit and the opening date are reset before the project is installed;
                    // the same sequence recurs in each decoder branch below.
                    savedEdit = null;
                    lastOpeningDate = new Date();
                    ProjectUtils.setProject(project);
                    mainPanel.remove(mainSplitPane);
                    mainPanel.remove(projectInvestigator);
                    mainPanel.add(mainSplitPane, BorderLayout.CENTER);
                    mainPanel.revalidate();
                    mainPanel.repaint();
                    
                    project.runPolygonization();
                    project.refreshGeometry();

                    updateAll(UpdateType.ALL_WITH_ZOOM);
                } catch (UnavailableResultContainerException e) {
                    // Every failure path switches wait mode off. On success, selecting the
                    // project node at the end of this method switches it off.
                    cursorManager.setWaitMode(false);
                    if (validationMode) {
                        if (e.getLockInfo() != null) {
                            openingMessages.add(new OpeningMessage(Resource.getLabel("fichier_ouvert_par", new String[] {"%u", e.getLockInfo().getAttributeValue2("userName"), "%s", e.getLockInfo().getAttributeValue2("systemName")}) + " : " + projectFile.getAbsolutePath(), Resource.getLabel("erreur"), JOptionPane.ERROR_MESSAGE));
                        } else {
                            openingMessages.add(new OpeningMessage(Resource.getLabel("fichier_deja_ouvert") + " : " + projectFile.getAbsolutePath() + "\n\n" + e.toString(), Resource.getLabel("erreur"), JOptionPane.ERROR_MESSAGE));
                        }
                    } else {
                        if (e.getLockInfo() != null) {
                            JOptionPane.showMessageDialog(this, Resource.getLabel("fichier_ouvert_par", new String[] {"%u", e.getLockInfo().getAttributeValue2("userName"), "%s", e.getLockInfo().getAttributeValue2("systemName")}) + " : " + projectFile.getAbsolutePath(), Resource.getLabel("erreur"), JOptionPane.ERROR_MESSAGE);
                        } else {
                            JOptionPane.showMessageDialog(this, Resource.getLabel("fichier_deja_ouvert") + " : " + projectFile.getAbsolutePath() + "\n\n" + e.toString(), Resource.getLabel("erreur"), JOptionPane.ERROR_MESSAGE);
                        }
                    }
                } catch (IOException e) {
                    cursorManager.setWaitMode(false);
                    if (validationMode) {
                        openingMessages.add(new OpeningMessage(Resource.getLabel("fichier_existe_pas") + " : " + projectFile.getAbsolutePath() + "\n\n" + e.toString(), Resource.getLabel("erreur"), JOptionPane.ERROR_MESSAGE));
                    } else {
                        JOptionPane.showMessageDialog(this, Resource.getLabel("fichier_existe_pas") + " : " + projectFile.getAbsolutePath() + "\n\n" + e.toString(), Resource.getLabel("erreur"), JOptionPane.ERROR_MESSAGE);
                    }
                } catch (JDOMException e) {
                    cursorManager.setWaitMode(false);
                    if (validationMode) {
                        openingMessages.add(new OpeningMessage(Resource.getLabel("erreur_parsing_xml") + " : " + projectFile.getAbsolutePath(), Resource.getLabel("erreur"), JOptionPane.ERROR_MESSAGE));
                    } else {
                        Common.getLogger().error(new MessagedThrowable(Resource.getLabel("erreur_parsing_xml") + " : " + projectFile.getAbsolutePath(), e), this);
                    }
                } catch (ReferenceNotFoundException e) {
                    cursorManager.setWaitMode(false);
                    if (validationMode) {
                        if (e.referenceClassSpecified()) {
                            openingMessages.add(new OpeningMessage(Resource.getLabel("reference_non_trouvee") + " (\"" + e.getReferenceName() + "\"/" + e.getReferenceClass().getSimpleName() + ")", Resource.getLabel("erreur"), JOptionPane.ERROR_MESSAGE));
                        } else {
                            openingMessages.add(new OpeningMessage(Resource.getLabel("reference_non_trouvee") + " (\"" + e.getReferenceName() + "\")", Resource.getLabel("erreur"), JOptionPane.ERROR_MESSAGE));
                        }
                    } else {
                        if (e.referenceClassSpecified()) {
                            Common.getLogger().error(new MessagedThrowable(Resource.getLabel("reference_non_trouvee") + " (\"" + e.getReferenceName() + "\"/" + e.getReferenceClass().getSimpleName() + ")", e), this);
                        } else {
                            Common.getLogger().error(new MessagedThrowable(Resource.getLabel("reference_non_trouvee") + " (\"" + e.getReferenceName() + "\")", e), this);
                        }
                    }
                } catch (Exception e) {
                    cursorManager.setWaitMode(false);
                    String suppl = "";
                    if (projectElement != null) {
                        // If the root element was parsed before the failure, the message gets the
                        // version attribute read from the file and the running version, to help
                        // tell the two apart.
                        suppl += " [fileVersion=" + projectElement.getAttributeValue2("talrenVersion") + "/" + "talrenVersion=" + TALREN_VERSION + "]";
                    }
                    if (validationMode) {
                        openingMessages.add(new OpeningMessage(Resource.getLabel("erreur_interne_inconnue") + " : " + e.getClass().getSimpleName() + suppl, Resource.getLabel("erreur"), JOptionPane.ERROR_MESSAGE));
                    } else {
                        Common.getLogger().error(new MessagedThrowable(Resource.getLabel("erreur_interne_inconnue") + suppl, e), this);
                    }
                }
            } finally {
                try {
                    if (fileInputStream != null) {
                        fileInputStream.close();
                    }
                } catch (IOException e) {} // Do nothing if it fails
            }
        } else if (projectFile.getName().toLowerCase(Locale.ROOT).endsWith(".prj")) {
            // Each decoder branch follows one pattern: decode, record the decoded project's own
            // file in the recent list, show or collect the decoder's messages, install the
            // project, swap the centre to the split view, build geometry and refresh with zoom.
            try {
                PRJDecoder decoder = new PRJDecoder(projectFile);
                Project project = decoder.getProject();
                // The recent entry uses the file the decoded project reports, which may differ
                // from the file that was read.
                Config.getConfig().addRecentProjectFile(project.getFile());
                // Decoder messages are handled before the project is installed, so in interactive
                // mode the user reads the warnings before the workspace appears.
                for (OpeningMessage openingMessage : decoder.getOpeningMessages()) {
                    if (validationMode) {
                        openingMessages.add(openingMessage);
                    } else {
                        JOptionPane.showMessageDialog(this, openingMessage.getMessage(), openingMessage.getTitle(), openingMessage.getMessageType());
                    }
                }
                savedEdit = null;
                lastOpeningDate = new Date();
                ProjectUtils.setProject(project);
                mainPanel.remove(mainSplitPane);
                mainPanel.remove(projectInvestigator);
                mainPanel.add(mainSplitPane, BorderLayout.CENTER);
                mainPanel.revalidate();
                mainPanel.repaint();
                
                project.runPolygonization();
                project.refreshGeometry();
                
                updateAll(UpdateType.ALL_WITH_ZOOM);
            } catch (DecoderException e) {
                cursorManager.setWaitMode(false);
                if (validationMode) {
                    openingMessages.add(new OpeningMessage(Resource.getLabel("projet_illisible") + " : " + projectFile.getAbsolutePath() + "\n\n" + e.getMessage(), Resource.getLabel("erreur"), JOptionPane.ERROR_MESSAGE));
                } else {
                    JOptionPane.showMessageDialog(this, Resource.getLabel("projet_illisible") + " : " + projectFile.getAbsolutePath() + "\n\n" + e.getMessage(), Resource.getLabel("erreur"), JOptionPane.ERROR_MESSAGE);
                }
            } catch (Exception e) {
                cursorManager.setWaitMode(false);
                if (validationMode) {
                    openingMessages.add(new OpeningMessage(Resource.getLabel("erreur_interne_inconnue") + " : " + e.getClass().getSimpleName(), Resource.getLabel("erreur"), JOptionPane.ERROR_MESSAGE));
                } else {
                    Common.getLogger().error(new MessagedThrowable(Resource.getLabel("erreur_interne_inconnue"), e), this);
                }
            }
        } else if (projectFile.getName().toLowerCase(Locale.ROOT).endsWith(".plx")) {
            try {
                PLXDecoder decoder = new PLXDecoder(projectFile);
                Project project = decoder.getProject();
                Config.getConfig().addRecentProjectFile(project.getFile());
                for (OpeningMessage openingMessage : decoder.getOpeningMessages()) {
                    if (validationMode) {
                        openingMessages.add(openingMessage);
                    } else {
                        JOptionPane.showMessageDialog(this, openingMessage.getMessage(), openingMessage.getTitle(), openingMessage.getMessageType());
                    }
                }
                savedEdit = null;
                lastOpeningDate = new Date();
                ProjectUtils.setProject(project);
                mainPanel.remove(mainSplitPane);
                mainPanel.remove(projectInvestigator);
                mainPanel.add(mainSplitPane, BorderLayout.CENTER);
                mainPanel.revalidate();
                mainPanel.repaint();
                
                project.runPolygonization();
                project.refreshGeometry();
                
                updateAll(UpdateType.ALL_WITH_ZOOM);
            } catch (DecoderException e) {
                cursorManager.setWaitMode(false);
                if (validationMode) {
                    openingMessages.add(new OpeningMessage(Resource.getLabel("projet_illisible") + " : " + projectFile.getAbsolutePath() + "\n\n" + e.getMessage(), Resource.getLabel("erreur"), JOptionPane.ERROR_MESSAGE));
                } else {
                    JOptionPane.showMessageDialog(this, Resource.getLabel("projet_illisible") + " : " + projectFile.getAbsolutePath() + "\n\n" + e.getMessage(), Resource.getLabel("erreur"), JOptionPane.ERROR_MESSAGE);
                }
            } catch (Exception e) {
                cursorManager.setWaitMode(false);
                if (validationMode) {
                    openingMessages.add(new OpeningMessage(Resource.getLabel("erreur_interne_inconnue") + " : " + e.getClass().getSimpleName(), Resource.getLabel("erreur"), JOptionPane.ERROR_MESSAGE));
                } else {
                    Common.getLogger().error(new MessagedThrowable(Resource.getLabel("erreur_interne_inconnue"), e), this);
                }
            }
        } else if (projectFile.getName().toLowerCase(Locale.ROOT).endsWith(".p2d")) {
            // A name ending in ".p2dx" does not end in ".p2d", so this branch and the next never
            // compete for the same file.
            try {
                P2DDecoder decoder = new P2DDecoder(projectFile);
                Project project = decoder.getProject();
                Config.getConfig().addRecentProjectFile(project.getFile());
                for (OpeningMessage openingMessage : decoder.getOpeningMessages()) {
                    if (validationMode) {
                        openingMessages.add(openingMessage);
                    } else {
                        JOptionPane.showMessageDialog(this, openingMessage.getMessage(), openingMessage.getTitle(), openingMessage.getMessageType());
                    }
                }
                savedEdit = null;
                lastOpeningDate = new Date();
                ProjectUtils.setProject(project);
                mainPanel.remove(mainSplitPane);
                mainPanel.remove(projectInvestigator);
                mainPanel.add(mainSplitPane, BorderLayout.CENTER);
                mainPanel.revalidate();
                mainPanel.repaint();
                
                project.runPolygonization();
                project.refreshGeometry();
                
                updateAll(UpdateType.ALL_WITH_ZOOM);
            } catch (DecoderException e) {
                cursorManager.setWaitMode(false);
                if (validationMode) {
                    openingMessages.add(new OpeningMessage(Resource.getLabel("projet_illisible") + " : " + projectFile.getAbsolutePath() + "\n\n" + e.getMessage(), Resource.getLabel("erreur"), JOptionPane.ERROR_MESSAGE));
                } else {
                    JOptionPane.showMessageDialog(this, Resource.getLabel("projet_illisible") + " : " + projectFile.getAbsolutePath() + "\n\n" + e.getMessage(), Resource.getLabel("erreur"), JOptionPane.ERROR_MESSAGE);
                }
            } catch (Exception e) {
                cursorManager.setWaitMode(false);
                if (validationMode) {
                    openingMessages.add(new OpeningMessage(Resource.getLabel("erreur_interne_inconnue") + " : " + e.getClass().getSimpleName(), Resource.getLabel("erreur"), JOptionPane.ERROR_MESSAGE));
                } else {
                    Common.getLogger().error(new MessagedThrowable(Resource.getLabel("erreur_interne_inconnue"), e), this);
                }
            }
        } else if (projectFile.getName().toLowerCase(Locale.ROOT).endsWith(".p2dx")) {
            try {
                P2DXDecoder decoder = new P2DXDecoder(projectFile);
                Project project = decoder.getProject();
                Config.getConfig().addRecentProjectFile(project.getFile());
                for (OpeningMessage openingMessage : decoder.getOpeningMessages()) {
                    if (validationMode) {
                        openingMessages.add(openingMessage);
                    } else {
                        JOptionPane.showMessageDialog(this, openingMessage.getMessage(), openingMessage.getTitle(), openingMessage.getMessageType());
                    }
                }
                savedEdit = null;
                lastOpeningDate = new Date();
                ProjectUtils.setProject(project);
                mainPanel.remove(mainSplitPane);
                mainPanel.remove(projectInvestigator);
                mainPanel.add(mainSplitPane, BorderLayout.CENTER);
                mainPanel.revalidate();
                mainPanel.repaint();
                
                project.runPolygonization();
                project.refreshGeometry();
                
                updateAll(UpdateType.ALL_WITH_ZOOM);
            } catch (DecoderException e) {
                cursorManager.setWaitMode(false);
                if (validationMode) {
                    openingMessages.add(new OpeningMessage(Resource.getLabel("projet_illisible") + " : " + projectFile.getAbsolutePath() + "\n\n" + e.getMessage(), Resource.getLabel("erreur"), JOptionPane.ERROR_MESSAGE));
                } else {
                    JOptionPane.showMessageDialog(this, Resource.getLabel("projet_illisible") + " : " + projectFile.getAbsolutePath() + "\n\n" + e.getMessage(), Resource.getLabel("erreur"), JOptionPane.ERROR_MESSAGE);
                }
            } catch (Exception e) {
                cursorManager.setWaitMode(false);
                if (validationMode) {
                    openingMessages.add(new OpeningMessage(Resource.getLabel("erreur_interne_inconnue") + " : " + e.getClass().getSimpleName(), Resource.getLabel("erreur"), JOptionPane.ERROR_MESSAGE));
                } else {
                    Common.getLogger().error(new MessagedThrowable(Resource.getLabel("erreur_interne_inconnue"), e), this);
                }
            }
        } else if (projectFile.getName().toLowerCase(Locale.ROOT).endsWith(".tal")) {
            try {
                TALDecoder decoder = new TALDecoder(projectFile);
                Project project = decoder.getProject();
                Config.getConfig().addRecentProjectFile(project.getFile());
                for (OpeningMessage openingMessage : decoder.getOpeningMessages()) {
                    if (validationMode) {
                        openingMessages.add(openingMessage);
                    } else {
                        JOptionPane.showMessageDialog(this, openingMessage.getMessage(), openingMessage.getTitle(), openingMessage.getMessageType());
                    }
                }
                savedEdit = null;
                lastOpeningDate = new Date();
                ProjectUtils.setProject(project);
                mainPanel.remove(mainSplitPane);
                mainPanel.remove(projectInvestigator);
                mainPanel.add(mainSplitPane, BorderLayout.CENTER);
                mainPanel.revalidate();
                mainPanel.repaint();
                
                project.runPolygonization();
                project.refreshGeometry();
                
                updateAll(UpdateType.ALL_WITH_ZOOM);
            } catch (DecoderException e) {
                cursorManager.setWaitMode(false);
                if (validationMode) {
                    openingMessages.add(new OpeningMessage(Resource.getLabel("projet_illisible") + " : " + projectFile.getAbsolutePath() + "\n\n" + e.getMessage(), Resource.getLabel("erreur"), JOptionPane.ERROR_MESSAGE));
                } else {
                    JOptionPane.showMessageDialog(this, Resource.getLabel("projet_illisible") + " : " + projectFile.getAbsolutePath() + "\n\n" + e.getMessage(), Resource.getLabel("erreur"), JOptionPane.ERROR_MESSAGE);
                }
            } catch (Exception e) {
                cursorManager.setWaitMode(false);
                if (validationMode) {
                    openingMessages.add(new OpeningMessage(Resource.getLabel("erreur_interne_inconnue") + " : " + e.getClass().getSimpleName(), Resource.getLabel("erreur"), JOptionPane.ERROR_MESSAGE));
                } else {
                    Common.getLogger().error(new MessagedThrowable(Resource.getLabel("erreur_interne_inconnue"), e), this);
                }
            }
        } else if (projectFile.getName().toLowerCase(Locale.ROOT).endsWith(".dxf")) {
            try {
                DXFDecoder decoder = new DXFDecoder(projectFile);
                Project project = decoder.getProject();
                Config.getConfig().addRecentProjectFile(project.getFile());
                for (OpeningMessage openingMessage : decoder.getOpeningMessages()) {
                    if (validationMode) {
                        openingMessages.add(openingMessage);
                    } else {
                        JOptionPane.showMessageDialog(this, openingMessage.getMessage(), openingMessage.getTitle(), openingMessage.getMessageType());
                    }
                }
                savedEdit = null;
                lastOpeningDate = new Date();
                ProjectUtils.setProject(project);
                mainPanel.remove(mainSplitPane);
                mainPanel.remove(projectInvestigator);
                mainPanel.add(mainSplitPane, BorderLayout.CENTER);
                mainPanel.revalidate();
                mainPanel.repaint();
                
                project.runPolygonization();
                project.refreshGeometry();
                
                updateAll(UpdateType.ALL_WITH_ZOOM);
            } catch (DecoderException e) {
                cursorManager.setWaitMode(false);
                if (validationMode) {
                    openingMessages.add(new OpeningMessage(Resource.getLabel("projet_illisible") + " : " + projectFile.getAbsolutePath() + "\n\n" + e.getMessage(), Resource.getLabel("erreur"), JOptionPane.ERROR_MESSAGE));
                } else {
                    JOptionPane.showMessageDialog(this, Resource.getLabel("projet_illisible") + " : " + projectFile.getAbsolutePath() + "\n\n" + e.getMessage(), Resource.getLabel("erreur"), JOptionPane.ERROR_MESSAGE);
                }
            } catch (Exception e) {
                cursorManager.setWaitMode(false);
                if (validationMode) {
                    openingMessages.add(new OpeningMessage(Resource.getLabel("erreur_interne_inconnue") + " : " + e.getClass().getSimpleName(), Resource.getLabel("erreur"), JOptionPane.ERROR_MESSAGE));
                } else {
                    Common.getLogger().error(new MessagedThrowable(Resource.getLabel("erreur_interne_inconnue"), e), this);
                }
            }
        } else {
            // An unknown extension installs nothing, so the project stays null and the
            // investigator stays in the centre.
            cursorManager.setWaitMode(false);
            if (validationMode) {
                openingMessages.add(new OpeningMessage(Resource.getLabel("format_inconnu") + " : " + projectFile.getAbsolutePath(), Resource.getLabel("erreur"), JOptionPane.ERROR_MESSAGE));
            } else {
                JOptionPane.showMessageDialog(this, Resource.getLabel("format_inconnu") + " : " + projectFile.getAbsolutePath(), Resource.getLabel("erreur"), JOptionPane.ERROR_MESSAGE);
            }
        }

        // The node is selected only when some branch actually installed a project.
        if (!ProjectUtils.getProject().isNull()) {
            stagingPanel.setProjectNodeSelected();
        }
        
        // An empty array means nothing was collected, which is always the case outside validation
        // mode.
        return openingMessages.toArray(new OpeningMessage[openingMessages.size()]);
    }
    
    public void closeProject() throws VetoException {
        // Precondition: a project must be open.
        if (ProjectUtils.getProject().isNull()) {
            throw new IllegalStateException("No project to close");
        }

        // (1) Save if necessary and / or authorized
        
        Object[] options = {Resource.getLabel("enregistrer"), Resource.getLabel("ne_pas_enregistrer"), Resource.getLabel("annuler")};
        int response;
        // Example files are never offered for saving and are treated as "don't save".
        if (ProjectUtils.getProject().isExampleFile()) {
            response = JOptionPane.NO_OPTION;
        } else {
            // The dialog returns the index of the chosen option: 0 (save) equals YES_OPTION, 1
            // (don't save) NO_OPTION, 2 (cancel) CANCEL_OPTION, and -1 when the dialog is closed.
            // An unmodified project skips the dialog as NO_OPTION.
            response = ProjectUtils.getProject().isModified() ? JOptionPane.showOptionDialog(this, Resource.getLabel("voulez_vous_enregistrer"), Resource.getLabel("projet_modifié"), JOptionPane.YES_NO_CANCEL_OPTION, JOptionPane.QUESTION_MESSAGE, null, options, options[0]) : JOptionPane.NO_OPTION;
        }
        
        // Cancel or closing the dialog vetoes, so the project stays open and windowClosing does
        // not exit.
        if (response == JOptionPane.CANCEL_OPTION || response == JOptionPane.CLOSED_OPTION) {
            throw new VetoException();
        }
        
        if (response == JOptionPane.YES_OPTION) {
            try {
                cursorManager.setWaitMode(true);
                saveProject();
                cartouchePanel.addHistoryLine(Resource.getLabel("projet_enregistre", new String[] {"%p", ProjectUtils.getProject().getFile().getName()}));
            } catch (IOException e) {
                cursorManager.setWaitMode(false);
                JOptionPane.showMessageDialog(getMainFrame(), Resource.getLabel("fichier_impossible_ecrire") + " : " + ProjectUtils.getProject().getFile().getAbsolutePath() + "\n\n" + e.toString(), Resource.getLabel("erreur"), JOptionPane.ERROR_MESSAGE);
                // A failed save also vetoes, so unsaved work is never dropped by a close.
                throw new VetoException();
            }
        }
        
        // (2) Close the project and reset the application
        
        savedEdit = null;

        // From here on the close cannot be vetoed.
        lastOpeningDate = new Date();

        // Clear print shots
        printShotManager.clear();
        
        // A failure to close the result container is only logged, so the close goes on.
        try {
            if (ProjectUtils.getProject().resultContainerExists()) {
                ProjectUtils.getProject().getResultContainer().close();
            }
        } catch (IOException e) {
            Common.getLogger().warn("Cannot close the result container");
        }

        // Delete all files in the temporary directory for computing results
        try {
            // Every file in the shared temporary results directory is deleted. If the directory
            // cannot be listed, the exception is swallowed and the close continues.
            for (File file : new File(AbstractResultManager.TMP_DIRECTORY_PATH).listFiles()) {
                file.delete();
            }
        } catch (Exception e) {} // Do nothing if it fails
        
        // Clearing the project before the swap makes updateAll below take its no-project branches:
        // the undo history is discarded and the empty property panel is set.
        ProjectUtils.setProject(null);

        mainPanel.remove(mainSplitPane);
        mainPanel.remove(projectInvestigator);
        mainPanel.add(projectInvestigator , BorderLayout.CENTER);
        // The bullets are refreshed before the investigator is shown again.
        projectInvestigator.updateBullets();
        mainPanel.revalidate();
        mainPanel.repaint();
        
        updateAll(UpdateType.ALL_WITH_ZOOM);
        // A garbage collection is requested once the old project has been dropped.
        System.gc();
        // Wait mode is switched off only here, at the very end, which also covers the save branch
        // that switched it on.
        cursorManager.setWaitMode(false);
    }
    
    public void revertProject() throws VetoException {
        // Discards all unsaved changes by reloading the project's file from disk.
        if (ProjectUtils.getProject().isNull()) {
            throw new IllegalStateException("No project to revert");
        }
        
        // (0) Ask for confirmation
        
        Object[] options = {Resource.getLabel("restaurer"), Resource.getLabel("annuler")};
        
        int response;
        // For an example file the response is NO_OPTION, which the next check turns into a veto,
        // so example projects cannot be reverted.
        if (ProjectUtils.getProject().isExampleFile()) {
            response = JOptionPane.NO_OPTION;
        } else {
            response = JOptionPane.showOptionDialog(this, Resource.getLabel("restaurer_question"), Resource.getLabel("restaurer_projet_2"), JOptionPane.YES_NO_OPTION, JOptionPane.QUESTION_MESSAGE, null, options, options[0]);
        }
        
        if (response != JOptionPane.YES_OPTION) {
            throw new VetoException();
        }
        
        // (1) Close the project and reset the application but save the previous file object
        
        cursorManager.setWaitMode(true);
        
        // The file is captured before the project is cleared, because ProjectUtils holds no
        // project afterwards.
        File projectFile = ProjectUtils.getProject().getFile();
                
        // Errors closing the result container are ignored here, unlike closeProject, which logs
        // them.
        try {
            if (ProjectUtils.getProject().resultContainerExists()) {
                ProjectUtils.getProject().getResultContainer().close();
            }
        } catch (IOException e) {}

        // Unlike closeProject, this path does not clear print shots, empty the temporary directory
        // or reset the opening date.
        ProjectUtils.setProject(null);

        mainPanel.remove(mainSplitPane);
        mainPanel.remove(projectInvestigator);
        mainPanel.add(projectInvestigator , BorderLayout.CENTER);
        projectInvestigator.updateBullets();
        mainPanel.revalidate();
        mainPanel.repaint();
        
        // The investigator shows briefly between the unload and the reload.
        updateAll(UpdateType.ALL_WITH_ZOOM);
        System.gc();
        
        // (2) Reopen project

        ReferenceContainer referenceContainer = new DefaultReferenceContainer();
        // The reload always goes through the XML parser, whatever the file's extension.
        referenceContainer.addReference("file", projectFile);
        FileInputStream fileInputStream = null;
        try {
            try {
                fileInputStream = new FileInputStream(projectFile);
                SAXBuilder builder = new SAXBuilder();
                // External entities are not resolved
                builder.setFeature("http://xml.org/sax/features/external-general-entities", false);
                builder.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
                Project project = (Project)XMLUtils.importFromXML(StandardProject.class, XMLUtils.convertXMLTree(builder.build(fileInputStream).getRootElement()), referenceContainer);
                fileInputStream.close();
                // Only savedEdit is reset; the recent file list and the opening date are left
                // unchanged.
                savedEdit = null;
                ProjectUtils.setProject(project);
                mainPanel.remove(mainSplitPane);
                mainPanel.remove(projectInvestigator);
                mainPanel.add(mainSplitPane, BorderLayout.CENTER);
                mainPanel.revalidate();
                mainPanel.repaint();
                
                project.runPolygonization();
                project.refreshGeometry();

                updateAll(UpdateType.ALL_WITH_ZOOM);
            } catch (UnavailableResultContainerException e) {
                cursorManager.setWaitMode(false);
                if (e.getLockInfo() != null) {
                    JOptionPane.showMessageDialog(this, Resource.getLabel("fichier_ouvert_par", new String[] {"%u", e.getLockInfo().getAttributeValue2("userName"), "%s", e.getLockInfo().getAttributeValue2("systemName")}) + " : " + projectFile.getAbsolutePath(), Resource.getLabel("erreur"), JOptionPane.ERROR_MESSAGE);
                } else {
                    JOptionPane.showMessageDialog(this, Resource.getLabel("fichier_deja_ouvert") + " : " + projectFile.getAbsolutePath() + "\n\n" + e.toString(), Resource.getLabel("erreur"), JOptionPane.ERROR_MESSAGE);
                }
            } catch (IOException e) {
                cursorManager.setWaitMode(false);
                JOptionPane.showMessageDialog(this, Resource.getLabel("fichier_existe_pas") + " : " + projectFile.getAbsolutePath() + "\n\n" + e.toString(), Resource.getLabel("erreur"), JOptionPane.ERROR_MESSAGE);
            } catch (JDOMException e) {
                cursorManager.setWaitMode(false);
                Common.getLogger().error(new MessagedThrowable(Resource.getLabel("erreur_parsing_xml") + " : " + projectFile.getAbsolutePath(), e), this);
            } catch (ReferenceNotFoundException e) {
                cursorManager.setWaitMode(false);
                if (e.referenceClassSpecified()) {
                    Common.getLogger().error(new MessagedThrowable(Resource.getLabel("reference_non_trouvee") + " (\"" + e.getReferenceName() + "\"/" + e.getReferenceClass().getSimpleName() + ")", e), this);
                } else {
                    Common.getLogger().error(new MessagedThrowable(Resource.getLabel("reference_non_trouvee") + " (\"" + e.getReferenceName() + "\")", e), this);
                }
            } catch (Exception e) {
                cursorManager.setWaitMode(false);
                Common.getLogger().error(new MessagedThrowable(Resource.getLabel("erreur_interne_inconnue"), e), this);
            }
        } finally {
            try {
                if (fileInputStream != null) {
                    fileInputStream.close();
                }
            } catch (IOException e) {} // Do nothing if it fails
        }

        // If the reload failed, the project stays null and the investigator stays in the centre.
        if (!ProjectUtils.getProject().isNull()) {
            stagingPanel.setProjectNodeSelected();
        }
    }
    
    public void saveProject() throws IOException {
        // Precondition: a project must be open. IOException from file creation or writing goes to
        // the caller.
        if (ProjectUtils.getProject().isNull()) {
            throw new IllegalStateException("No project to save");
        }
        
        // (1) Save project
        
        File projectFile = ProjectUtils.getProject().getFile();
        // The output stream below would also create the file; creating it here first makes the
        // file exist before the history event is recorded.
        if (!projectFile.exists()) {
            projectFile.createNewFile();
        }
        
        // The history event is added before the export so it is part of the file written below. If
        // writing then fails, the event stays in memory and the modified flag is not reset.
        DuplicateMap<String, Object> eventAttributes = new DuplicateMap<String, Object>();
        eventAttributes.put("type", "save");
        eventAttributes.put("talrenVersion", TALREN_VERSION + (Launcher.isLtMode() ? " (LT)" : ""));
        // The timestamp uses the default locale's date-time format.
        eventAttributes.put("date", DateFormat.getDateTimeInstance().format(new Date()));
        eventAttributes.put("user", System.getProperties().getProperty("user.name"));
        ProjectUtils.getProject().addHistoryEvent(eventAttributes);
        
        // Opening the stream truncates the existing file, so a failure during output can leave it
        // partly written.
        FileOutputStream fileOutputStream = new FileOutputStream(projectFile);
        try {
            // Pretty format with a four-space indent.
            XMLOutputter outputter = new XMLOutputter(Format.getPrettyFormat().setIndent("    "));
            outputter.output(Root.plant(ProjectUtils.getProject().exportToXML("project")), fileOutputStream);
        } finally {
            try {
                fileOutputStream.close();
            } catch (IOException e) {} // Do nothing
        }
        
        // Clearing the modified flag and recording the last done edit together mark the current
        // undo position as the saved state.
        ProjectUtils.getProject().resetModified();
        savedEdit = undoManager.getLastDoneEdit();
        
        // (2) Update staging panel and property panel
        updateAll();
    }
    
    public void saveProjectAs() throws VetoException {
        // Precondition: a project must be open.
        if (ProjectUtils.getProject().isNull()) {
            throw new IllegalStateException("No project to save as");
        }
        
        // (1) Find a new file for this project
        
        File projectFile = showSaveDialog(Resource.getLabel("enregistrer_projet_sous"));
        
        if (projectFile == null) {
            throw new VetoException();
        }
        
        // (2) Save (see saveProject)
        cursorManager.setWaitMode(true);
        
        try {
            // setFile throws IOException when the new file cannot be taken over, for example when
            // it is already open; the method then vetoes and the old file stays in use.
            ProjectUtils.getProject().setFile(projectFile);
        } catch (IOException e) {
            cursorManager.setWaitMode(false);
            JOptionPane.showMessageDialog(this, Resource.getLabel("fichier_deja_ouvert") + " : " + projectFile.getAbsolutePath() + "\n\n" + e.toString(), Resource.getLabel("erreur"), JOptionPane.ERROR_MESSAGE);
            throw new VetoException();
        }
            
        // After Save As the project is no longer an example, so later closes prompt to save
        // normally.
        ProjectUtils.getProject().resetExampleFile();
        
        // Delete all result files
        try {
            // Result files tied to the old file are removed for every situation of every stage.
            // Any error is only logged, so the save goes on.
            for (Stage stage : ProjectUtils.getProject().getStages()) {
                for (Situation situation : stage.getSituations()) {
                    situation.removeResultFiles();
                }
            }
        } catch (Exception e) {
            Common.getLogger().warn("Error when deleting the result files (" + e.toString() + ")");
        }
        
        try {
            // saveProject writes to the new file set above and refreshes the panels.
            saveProject();
            cartouchePanel.addHistoryLine(Resource.getLabel("projet_enregistre", new String[] {"%p", ProjectUtils.getProject().getFile().getName()}));
        } catch (IOException e) {
            cursorManager.setWaitMode(false);
            JOptionPane.showMessageDialog(getMainFrame(), Resource.getLabel("fichier_impossible_ecrire") + " : " + ProjectUtils.getProject().getFile().getAbsolutePath() + "\n\n" + e.toString(), Resource.getLabel("erreur"), JOptionPane.ERROR_MESSAGE);
            throw new VetoException();
        }
        
        updateAll();
        // Wait mode ends only after a successful save; the failure paths switch it off before
        // vetoing.
        cursorManager.setWaitMode(false);
    }
    
    public File showOpenDialog(String dialogTitle) {
        // Eight filters are offered, with the all-types filter last and preselected, and a project
        // previewer is attached to the chooser.
        TalrenFileFilter[] fileFilters = new TalrenFileFilter[] {
                TalrenFileFilter.TALREN_V5_FILE_FILTER,
                TalrenFileFilter.TALREN_4_FILE_FILTER,
                TalrenFileFilter.TALREN_97_FILE_FILTER,
                TalrenFileFilter.PLAXIS_AE_FILE_FILTER,
                TalrenFileFilter.PLAXIS_2010_FILE_FILTER,
                TalrenFileFilter.PLAXIS_8_FILE_FILTER,
                TalrenFileFilter.AUTOCAD_DXF_FILE_FILTER,
                TalrenFileFilter.ALL_TYPES_FILE_FILTER};
        // Without a remembered directory, null is passed and the chooser picks its own starting
        // place.
        String lastDirectoryUsedName = Config.getConfig().getLastDirectoryUsed();
        File lastDirectoryUsed = lastDirectoryUsedName == null ? null : new File(lastDirectoryUsedName);
        File choosenFile = new FileChooser(this, dialogTitle, FileChooser.FileChooserType.OPEN_DIALOG, lastDirectoryUsed, fileFilters, TalrenFileFilter.ALL_TYPES_FILE_FILTER, new TalrenProjectVisualizer()).getSelectedFile();
        if (choosenFile != null) {
            String choosenFileName = choosenFile.getAbsolutePath();
            try {
                // The parent directory of the chosen file is remembered: "/data/p/dam.t5p" stores
                // "/data/p". Any exception, such as a path without a separator, is ignored and the
                // file is still returned.
                Config.getConfig().setLastDirectoryUsed(choosenFileName.substring(0, choosenFileName.lastIndexOf(File.separator)));
            } catch (Exception e) {} // Do nothing
            return choosenFile;
        } else {
            return null;
        }
    }
    
    public File showOpenExampleDialog(String dialogTitle) {
        TalrenFileFilter[] fileFilters = new TalrenFileFilter[] {
                TalrenFileFilter.TALREN_V5_FILE_FILTER,
                TalrenFileFilter.ALL_TYPES_FILE_FILTER};
        // Always starts in the relative "Exemples" directory, resolved against the working
        // directory. The last used directory is neither read nor updated here.
        File choosenFile = new FileChooser(this, dialogTitle, FileChooser.FileChooserType.OPEN_DIALOG, new File("Exemples" + File.separator), fileFilters, TalrenFileFilter.ALL_TYPES_FILE_FILTER, new TalrenProjectVisualizer()).getSelectedFile();
        return choosenFile;
    }
    
    public File showSaveDialog(String dialogTitle) {
        // The starting directory is read once, before the loop, so a repeated chooser opens where
        // the first one did even though the configuration is updated on each pass.
        String lastDirectoryUsedName = Config.getConfig().getLastDirectoryUsed();
        File lastDirectoryUsed = lastDirectoryUsedName == null ? null : new File(lastDirectoryUsedName);
        
        // Loop until the given name is OK
        String choosenFileName = null;
        boolean ok = false;
        // The loop ends when the user cancels, picks a new name, or agrees to overwrite. Declining
        // to overwrite shows the chooser again.
        while (!ok) {
            // Let the user choose a file
            File choosenFile = new FileChooser(this, dialogTitle, FileChooser.FileChooserType.SAVE_DIALOG, lastDirectoryUsed, new TalrenFileFilter[] {TalrenFileFilter.TALREN_V5_FILE_FILTER}, TalrenFileFilter.TALREN_V5_FILE_FILTER).getSelectedFile();
            if (choosenFile != null) {
                choosenFileName = choosenFile.getAbsolutePath();
            } else {
                // Cancel ends the loop with a null name, and the method returns null.
                ok = true;
                choosenFileName = null;
                continue;
            }
            
            try {
                // As in showOpenDialog, the chosen file's parent directory is remembered and
                // failures are ignored.
                Config.getConfig().setLastDirectoryUsed(choosenFileName.substring(0, choosenFileName.lastIndexOf(File.separator)));
            } catch (Exception e) {} // Do nothing
            
            // Append the talren project extension if necessary
            if (!choosenFileName.toLowerCase(Locale.ROOT).endsWith(TALREN_PROJECT_EXTENSION)) {
                // The extension is added unless the name already ends with it, whatever its case:
                // "dam" becomes "dam.t5p", and "dam.T5P" is kept.
                choosenFileName += TALREN_PROJECT_EXTENSION;
            }

            // If the file already exists, the user asks to overwrite the project file
            if (new File(choosenFileName).exists()) {
                // Only YES_OPTION ends the loop here; No or closing the dialog loops back to the
                // chooser.
                int overwrite = JOptionPane.showConfirmDialog(this, Resource.getLabel("fichier_existe_deja_voulez_vous_ecraser"), Resource.getLabel("enregistrer_sous"), JOptionPane.YES_NO_OPTION);
                ok = overwrite == JOptionPane.YES_OPTION;
                
                if (ok) {
                    // Delete associated results
                    String associatedDirectoryString = choosenFileName.substring(0, choosenFileName.lastIndexOf(File.separator));
                    // The results directory is a sibling named after the upper-cased base name:
                    // "/data/p/dam.t5p" gives "/data/p/DAM". The last dot is always the
                    // extension's, since the extension was ensured above.
                    associatedDirectoryString += File.separator + choosenFileName.substring(choosenFileName.lastIndexOf(File.separator) + 1, choosenFileName.lastIndexOf(".")).toUpperCase();
                    File associatedDirectory = new File(associatedDirectoryString);
                    // A missing directory makes listFiles return null and nothing is deleted. Only
                    // entries directly inside are removed; File.delete does not remove a directory
                    // that still has contents.
                    File[] resultFiles = associatedDirectory.listFiles();
                    if (resultFiles != null) {
                        for (File resultFile : resultFiles) {
                            resultFile.delete();
                        }
                    }
                }
            } else {
                ok = true;
            }
            
            // Add the selected name to the history
            Config.getConfig().addRecentProjectFile(new File(choosenFileName));
            // The recent entry and the refresh happen on every pass, including a pass where the
            // user declined to overwrite.
            updateAll();
        }
        
        // The file returned always ends with the project extension, or is null on cancel.
        return choosenFileName == null ? null : new File(choosenFileName);
    }
    
    // DnD
    
    public void dropFiles(List2<File> files) {
        // Drops of more than one file, or of none, are ignored.
        if (files.size() == 1) {
            try {
                if (!ProjectUtils.getProject().isNull()) {
                    String project = ProjectUtils.getProject().getFile().getName();
                    // If the user cancels closing the current project, the VetoException ends the
                    // whole drop and nothing is opened.
                    closeProject();
                    cartouchePanel.addHistoryLine(Resource.getLabel("projet_ferme", new String[] {"%p", project}));
                }
    
                // If it is a link, get the link target file
                File file = files.getFirst();
                // A shortcut file is replaced by its target when FileChooser can resolve it;
                // otherwise the shortcut itself is passed on.
                if (file.isFile() && file.getAbsolutePath().toLowerCase(Locale.ROOT).endsWith(".lnk")) {
                    File newFile = FileChooser.getLinkedFile(file);
                    if (newFile != null) {
                        file = newFile;
                    }
                }
                // The interactive open reports its own errors; a history line is added only when a
                // project ended up loaded.
                openProject(file);
                if (!ProjectUtils.getProject().isNull()) {
                    cartouchePanel.addHistoryLine(Resource.getLabel("projet_ouvert", new String[] {"%p", ProjectUtils.getProject().getFile().getName()}));
                }
            } catch (VetoException e) {}
        }
    }

    /**
     * Installed on the frame, so files dropped anywhere on the window are opened through
     * dropFiles.
     */
    private class TalrenProjectDropTarget extends DropTarget {
        public synchronized void drop(DropTargetDropEvent evt) {
            try {
                // The drop is accepted as a copy before the data is read.
                evt.acceptDrop(DnDConstants.ACTION_COPY);
                // The file list flavour is copied into a SmartList for dropFiles. Any exception,
                // including a drop that carries no file list, is silently ignored.
                dropFiles(new SmartList<File>((List<File>)evt.getTransferable().getTransferData(DataFlavor.javaFileListFlavor)));
            } catch (Exception e) {}
        }
    }
    
    // INNER COMPONENT CLASSES

    public class FocusHelper {
        /**
         * Set when the window loses focus, cleared when it regains focus or when
         * resetWindowLostFocus is called, so callers can tell whether focus left since their last
         * reset.
         */
        private boolean windowLostFocus = false;
        
        /**
         * The listener is registered on the enclosing frame as soon as the helper is built, which
         * is why the constructor creates the helper only after the frame exists.
         */
        private FocusHelper() {
            addWindowFocusListener(new WindowFocusListener() {
                public void windowGainedFocus(WindowEvent e) {
                    windowLostFocus = false;
                }

                public void windowLostFocus(WindowEvent e) {
                    windowLostFocus = true;
                }
            });
        }

        /**
         * True if the window lost focus after the last gain or reset.
         */
        public boolean isWindowLostFocus() {
            return windowLostFocus;
        }
        
        /**
         * Lets a caller start a fresh check without waiting for the window to regain focus.
         */
        public void resetWindowLostFocus() {
            windowLostFocus = false;
        }
    }
    
    /**
     * Thread that animates the frame cursor while wait mode is on, and in normal mode puts back
     * the default cursor if something else changed it.
     */
    public class CursorManager extends LoggedThread {
        /**
         * Animation frame counter; the loop cycles it from 1 to 21, and setWaitMode(true) resets
         * it to 0 so a new wait starts at frame 1.
         */
        private int count;
        /**
         * Written from the event thread and read by the animation loop on every tick.
         */
        private boolean waitMode;
        /**
         * The cursor the paint panel should have outside wait mode, restored when waiting ends.
         */
        private Cursor paintPanelCursor;
        
        /**
         * Starts the thread at once, at maximum priority, so the animation keeps ticking while the
         * event thread is busy with long work.
         */
        public CursorManager() {
            super((Window)null, "cursorManager");
            setPriority(Thread.MAX_PRIORITY);
            count = 0;
            waitMode = false;
            // The paint panel must already exist here, because its current cursor is taken as the
            // initial cursor to restore.
            paintPanelCursor = MainFrame.this.getGraphicalPanel().getPaintPanel().getCursor();
            start();
        }
        
        /**
         * While waiting, the new cursor is only stored and the paint panel keeps a null cursor; it
         * is applied at once otherwise.
         */
        public void setPaintPanelCursor(Cursor paintPanelCursor) {
            this.paintPanelCursor = paintPanelCursor;
            if (waitMode) {
                MainFrame.this.getGraphicalPanel().getPaintPanel().setCursor(null);
            } else {
                MainFrame.this.getGraphicalPanel().getPaintPanel().setCursor(paintPanelCursor);
            }
        }
        
        /**
         * Wait mode can be switched from the key dispatcher, the error hook and each lifecycle
         * method, and the latest call wins.
         */
        public void setWaitMode(boolean waitMode) {
            this.waitMode = waitMode;
            if (waitMode) {
                // A null cursor makes the paint panel show its parent's cursor, so the animated
                // frame cursor also appears over the graphics.
                MainFrame.this.getGraphicalPanel().getPaintPanel().setCursor(null);
                count = 0;
            } else {
                // Clearing the frame cursor returns it to the default, and the paint panel gets
                // its stored cursor back.
                MainFrame.this.setCursor(null);
                MainFrame.this.getGraphicalPanel().getPaintPanel().setCursor(paintPanelCursor);
            }
        }
        
        /**
         * Wakes every 125 ms: in wait mode it shows the next frame; otherwise it resets the frame
         * cursor whenever it is not the default cursor.
         */
        public void run2() {
            try {
                while (true) {
                    sleep(125);
                    if (waitMode) {
                        count++;
                        // After 21 the counter wraps to 1, so one full animation cycle takes 21 ×
                        // 125 = 2625 ms.
                        if (count > 21) {
                            count = 1;
                        }
                        try {
                            // The frame image name is read by reflection from the Image field
                            // named "WAIT" plus the frame number plus "_CURSOR", and the cursor is
                            // built with the standard hot spot. Any failure is logged at info
                            // level and the next tick tries again.
                            MainFrame.this.setCursor(Toolkit.getDefaultToolkit().createCustomCursor(Image.getImage((String)Image.class.getField("WAIT" + count + "_CURSOR").get(null)), STANDARD_HOT_SPOT_POINT, null));
                        } catch (Throwable t) {
                            Common.getLogger().info("setCursor => " + t.toString());
                        }
                    } else {
                        // Outside wait mode, any frame cursor other than the default is reset to
                        // null and the paint panel's stored cursor is applied again; a failure
                        // there is ignored.
                        if (MainFrame.this.getCursor() != Cursor.getDefaultCursor()) {
                            Common.getLogger().info("Correction curseur foireux " + MainFrame.this.getCursor().toString());
                            MainFrame.this.setCursor(null);
                            try {
                                MainFrame.this.getGraphicalPanel().getPaintPanel().setCursor(paintPanelCursor);
                            } catch (Exception e) {} // Do nothing if it fails
                        }
                    }
                }
            } catch (InterruptedException e) {}
        }
    }
    
    /**
     * Immutable holder of the three arguments JOptionPane.showMessageDialog needs, so openProject
     * can return problems in validation mode and decoders can hand over their warnings.
     */
    public static class OpeningMessage {
        private final String message;
        private final String title;
        private final int messageType;

        /**
         * messageType takes JOptionPane message constants such as ERROR_MESSAGE.
         */
        public OpeningMessage(String message, String title, int messageType) {
            this.message = message;
            this.title = title;
            this.messageType = messageType;
        }

        public String getMessage() {
            return message;
        }

        public String getTitle() {
            return title;
        }
        
        public int getMessageType() {
            return messageType;
        }
    }
    
    // ENUMERATIONS
    
    public enum UpdateType {
        /**
         * Full refresh, and the only value that passes true to graphicalPanel.update.
         */
        ALL_WITH_ZOOM,
        /**
         * Full refresh, including the staging tree, with false passed to graphicalPanel.update.
         */
        ALL,
        /**
         * Like ALL but skips stagingPanel.update; menus, history strip, property panel and
         * graphics are still refreshed.
         */
        ALL_WITHOUT_TREE,
        /**
         * Refreshes the geometry check, graphics, title and repaint only.
         */
        JUST_GRAPHICS;
    }
}
