/*
 * Drives the shared main window through the Swing thread, using onEdt for every read or change of
 * components, and checks results on disk and on screen. Recent projects are found as
 * tooltip-bearing components nested in ProjectInvestigator, then opened by a synthetic click.
 * Grave and ordinary errors are thrown from LoggedThread workers, and the tests wait for the
 * windows they raise. Each test closes the windows it opens with a click so later tests start from
 * the main frame alone.
 */
package evrilio.talren.gui;

import static evrilio.talren.gui.GuiTestSupport.await;
import static evrilio.talren.gui.GuiTestSupport.awaitButton;
import static evrilio.talren.gui.GuiTestSupport.click;
import static evrilio.talren.gui.GuiTestSupport.drawTriangle;
import static evrilio.talren.gui.GuiTestSupport.find;
import static evrilio.talren.gui.GuiTestSupport.newProject;
import static evrilio.talren.gui.GuiTestSupport.onEdt;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import java.awt.Component;
import java.awt.Container;
import java.awt.Window;
import java.awt.event.InputEvent;
import java.awt.event.MouseEvent;
import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

import javax.swing.AbstractButton;
import javax.swing.JComponent;
import javax.swing.JFileChooser;
import javax.swing.JLabel;
import javax.swing.JMenu;
import javax.swing.JMenuItem;
import javax.swing.JPopupMenu;

import org.junit.Test;

import evrilio.common.LoggedThread;
import evrilio.common.Resource;
import evrilio.common.projectinvestigator.ProjectInvestigator;
import evrilio.talren.business.ProjectUtils;

/**
 * The start page's recent projects, the emergency save after a grave error on a worker thread,
 * and the help jobs (about box, error report), on the main window as Launcher starts it. The
 * emergency save runs once in a program's life: only one test here reports an Error.
 */
public class StartPageAndHelpTest extends MainWindowTest {

    @Test
    public void theStartPageListsRecentProjectsNewestFirstAndOpensOne() throws Exception {
        // The newer project is made second, so it must head the list.
        File older = newProject(folder.getRoot(), "older");
        saveAndClose();
        File newer = newProject(folder.getRoot(), "newer");
        saveAndClose();

        // Collected on the Swing thread, since the component tree is read there.
        List<JComponent> bullets = onEdt(() -> {
            List<JComponent> found = new ArrayList<>();
            collectProjectBullets(find(frame, ProjectInvestigator.class), found);
            return found;
        });
        List<String> paths = new ArrayList<>();
        for (JComponent bullet : bullets) {
            paths.add(bullet.getToolTipText());
        }
        // The whole path list is the failure message, so a wrong order shows every entry.
        assertEquals(paths.toString(), newer.getAbsolutePath(), paths.get(0));
        assertEquals(older.getAbsolutePath(), paths.get(1));

        JComponent olderBullet = bullets.get(1);
        onEdt(() -> {
            // A single BUTTON1 click at (10, 10), inside the bullet, dispatched straight to it.
            olderBullet.dispatchEvent(new MouseEvent(olderBullet, MouseEvent.MOUSE_CLICKED, System.currentTimeMillis(), 0, 10, 10, 1, false, MouseEvent.BUTTON1));
            return null;
        });
        // Checked as soon as the dispatch returns, so the bullet's handler must open the project
        // on the Swing thread itself.
        assertEquals(older, ProjectUtils.getProject().getFile());
    }

    private static void saveAndClose() throws Exception {
        // Save and close run in one Swing task, so no other event runs between them.
        onEdt(() -> {
            frame.saveProject();
            frame.closeProject();
            return null;
        });
    }

    /** The bullets of the recent projects, in their order on the page: those with a path. */
    private static void collectProjectBullets(Component component, List<JComponent> found) {
        // Matches only components that are JComponents, have a tooltip, and are of a class nested
        // in ProjectInvestigator (name starting with "ProjectInvestigator$").
        if (component instanceof JComponent && ((JComponent) component).getToolTipText() != null && component.getClass().getName().startsWith(ProjectInvestigator.class.getName() + "$")) {
            found.add((JComponent) component);
        }
        // Pre-order, depth-first, so matches come in page order; matched components are searched
        // too.
        if (component instanceof Container) {
            for (Component child : ((Container) component).getComponents()) {
                collectProjectBullets(child, found);
            }
        }
    }

    @Test
    public void aModifiedProjectIsSavedWhenAWorkerThreadReportsAGraveError() throws Exception {
        File file = newProject(folder.getRoot(), "emergency");
        drawTriangle();
        // Guards the precondition: without a modification there is nothing for the emergency save
        // to write.
        assertTrue(ProjectUtils.getProject().isModified());

        new LoggedThread(null, "worker") {
            @Override
            public void run2() {
                // An Error, not an Exception, so the grave-error path runs.
                throw new OutOfMemoryError("worker out of memory");
            }
        }.start();
        // The error window comes after the emergency save
        AbstractButton ok = awaitButton(Resource.getLabel("ok"));
        assertFalse(ProjectUtils.getProject().isModified());
        String saved = new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8);
        // With limit -1 trailing empty pieces are kept, so pieces minus one counts the
        // occurrences; "a<point b<point c<point " gives 4 pieces, so 3 points, those of the
        // triangle.
        assertEquals(3, saved.split("<point ", -1).length - 1);
        // The message with %p replaced by the file's name; a cartouche label must end with it.
        String savedLine = Resource.getLabel("projet_enregistre", new String[] {"%p", file.getName()});
        assertNotNull(onEdt(() -> find(frame.getCartouchePanel(), JLabel.class, label -> label.getText().endsWith(savedLine))));
        // The recent projects menu, built again by the save, has items that Swing can draw
        int items = onEdt(() -> {
            int count = 0;
            for (JPopupMenu popupMenu : frame.getMenuPanel().getPopupMenus()) {
                for (Component component : popupMenu.getComponents()) {
                    if (component instanceof JMenu && Resource.getLabel("ouvrir_projet_recent").equals(((JMenu) component).getText())) {
                        for (Component item : ((JMenu) component).getMenuComponents()) {
                            // Every entry must be a JMenuItem, or the cast fails; a non-null UI
                            // delegate is what lets Swing draw it.
                            assertNotNull(((JMenuItem) item).getUI());
                            count++;
                        }
                    }
                }
            }
            return count;
        });
        assertTrue(items > 0);
        // Closes the error window before the next test.
        click(ok);
    }

    @Test
    public void theAboutBoxOpensAndTheErrorReportSavedToAFileHoldsTheStackTrace() throws Exception {
        // The about box, from the help menu
        AbstractButton helpButton = onEdt(() -> find(frame.getMenuPanel(), AbstractButton.class, b -> Resource.getLabel("aide").equals(b.getText())));
        onEdt(() -> {
            // A press with BUTTON1_DOWN_MASK set, not a click, is sent to the help button.
            helpButton.dispatchEvent(new MouseEvent(helpButton, MouseEvent.MOUSE_PRESSED, System.currentTimeMillis(), InputEvent.BUTTON1_DOWN_MASK, 5, 5, 1, false, MouseEvent.BUTTON1));
            return null;
        });
        AbstractButton about = onEdt(() -> {
            // The help menu's popup may be in a window of its own, so every showing window is
            // searched.
            for (Window window : Window.getWindows()) {
                AbstractButton found = window.isShowing() ? find(window, AbstractButton.class, b -> Resource.getLabel("a_propos_talren").equals(b.getText())) : null;
                if (found != null) {
                    return found;
                }
            }
            return null;
        });
        click(about);
        // The always-true test takes the first AboutDialog found.
        AboutDialog aboutDialog = await(AboutDialog.class, d -> true);
        click(awaitButton(Resource.getLabel("fermer")));
        // Up to 100 polls of 50 ms, about five seconds, for the dialog to hide.
        for (int i = 0; i < 100 && onEdt(aboutDialog::isShowing); i++) {
            Thread.sleep(50);
        }
        assertFalse(onEdt(aboutDialog::isShowing));

        // An error on a worker thread, its report saved from the error window
        new LoggedThread(null, "worker") {
            @Override
            public void run2() {
                throw new IllegalStateException("worker failed");
            }
        }.start();
        // The button's label is the resource text followed by "...".
        click(awaitButton(Resource.getLabel("envoyer_support") + "..."));
        click(awaitButton(Resource.getLabel("enregistrer_rapport")));
        JFileChooser chooser = await(JFileChooser.class, c -> true);
        File report = new File(folder.getRoot(), "rapport.txt");
        onEdt(() -> {
            chooser.setSelectedFile(report);
            chooser.approveSelection();
            return null;
        });
        // Written on the Swing thread once the chooser returns
        onEdt(() -> null);
        String text = new String(Files.readAllBytes(report.toPath()), StandardCharsets.UTF_8);
        assertTrue(text, text.contains("java.lang.IllegalStateException: worker failed"));
        // The trace holds a frame of the anonymous worker class, named StartPageAndHelpTest$ and a
        // number.
        assertTrue(text, text.contains("at " + StartPageAndHelpTest.class.getName() + "$"));
        click(awaitButton(Resource.getLabel("ok")));
    }
}
