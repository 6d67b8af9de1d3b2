package evrilio.talren.gui;

import static evrilio.talren.gui.GuiTestSupport.onEdt;

import org.junit.After;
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
 * Runs under Xvfb.
 */
public abstract class MainWindowTest {

    @ClassRule
    public static final TemporaryFolder folder = new TemporaryFolder();

    /** A job that loops in the event thread fails instead of hanging the build. */
    @Rule
    public final Timeout timeout = Timeout.seconds(120);

    protected static MainFrame frame;

    @BeforeClass
    public static void start() throws Exception {
        // Other tests of this run may leave a project set without a window
        ProjectUtils.setProject(null);
        Launcher.main(new String[0]);
        frame = MainFrame.getMainFrame();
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
