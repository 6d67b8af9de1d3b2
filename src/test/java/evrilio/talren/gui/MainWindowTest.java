package evrilio.talren.gui;

import static evrilio.talren.gui.GuiTestSupport.onEdt;
import static org.junit.Assert.assertTrue;

import java.io.File;

import org.junit.After;
import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.ClassRule;
import org.junit.Rule;
import org.junit.rules.TemporaryFolder;
import org.junit.rules.Timeout;

import evrilio.talren.business.ProjectUtils;

/**
 * What the test classes of the main window share: the program as Launcher starts it, one main
 * window for the whole class (it is a singleton), and no project open before and after each test.
 * The settings file of the folder the tests run from is set aside while the class runs, and put
 * back after it. Runs under Xvfb.
 */
public abstract class MainWindowTest {

    /**
     * Static: one folder serves every test of a class, and projects made by newProject and
     * openExample go there.
     */
    @ClassRule
    public static final TemporaryFolder folder = new TemporaryFolder();

    /** A job that loops in the event thread fails instead of hanging the build. */
    @Rule
    public final Timeout timeout = Timeout.seconds(120);

    protected static MainFrame frame;

    /** The settings (recent projects among them), which the program reads and writes as it runs. */
    private static final File CONFIG_FILE = new File("talren.conf");
    private static final File CONFIG_BACKUP = new File("talren.conf.test-backup");

    @BeforeClass
    public static void start() throws Exception {
        // A leftover backup is removed first, because renameTo may fail when its target exists.
        CONFIG_BACKUP.delete();
        // When a settings file exists, moving it aside must succeed. Otherwise the tests would run
        // on it and overwrite it.
        assertTrue(!CONFIG_FILE.exists() || CONFIG_FILE.renameTo(CONFIG_BACKUP));
        // Other tests of this run may leave a project set without a window
        ProjectUtils.setProject(null);
        // Started with no arguments.
        Launcher.main(new String[0]);
        frame = MainFrame.getMainFrame();
    }

    @AfterClass
    public static void restoreConfig() {
        // The settings written by the tests go. If no backup was made, renameTo does nothing and
        // no settings file remains.
        CONFIG_FILE.delete();
        CONFIG_BACKUP.renameTo(CONFIG_FILE);
    }

    /** Closes the project left open by another test, without the save prompt. */
    @Before
    @After
    public void closeProject() throws Exception {
        onEdt(() -> {
            if (!ProjectUtils.getProject().isNull()) {
                ProjectUtils.getProject().resetModified();
                frame.closeProject();
            }
            return null;
        });
    }
}
