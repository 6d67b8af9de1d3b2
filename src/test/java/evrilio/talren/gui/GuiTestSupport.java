/*
 * Static helpers shared by the main window tests. onEdt runs code on the Swing thread and rethrows
 * on the test thread whatever it throws. await polls the showing windows until a matching
 * component appears. The button click is queued, so a dialog it opens is reached afterwards with
 * await. newProject, openExample and drawTriangle act on the main frame as a user would. describe
 * flattens a project into one text so that two projects can be compared by their names.
 */
package evrilio.talren.gui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.fail;

import java.awt.Component;
import java.awt.Container;
import java.awt.Dialog;
import java.awt.Window;
import java.awt.event.InputEvent;
import java.awt.event.MouseEvent;
import java.io.File;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.util.concurrent.Callable;
import java.util.concurrent.atomic.AtomicReference;
import java.util.function.Predicate;

import javax.swing.AbstractButton;
import javax.swing.JComponent;
import javax.swing.JFileChooser;
import javax.swing.JOptionPane;
import javax.swing.SwingUtilities;

import evrilio.common.VetoException;
import evrilio.talren.business.Point;
import evrilio.talren.business.Polygon;
import evrilio.talren.business.Project;
import evrilio.talren.business.ProjectUtils;
import evrilio.talren.business.SafetyFactorSet;
import evrilio.talren.business.Segment;
import evrilio.talren.business.Situation;
import evrilio.talren.business.SoilLayer;
import evrilio.talren.business.Stage;
import evrilio.talren.gui.tool.GeometryCreationTool;

/**
 * What the tests of the main window share: acting on the Swing thread, creating a project and
 * drawing as a user does, and answering the dialogs that a job opens.
 */
public final class GuiTestSupport {

    /**
     * Only static members, so no instance is made.
     */
    private GuiTestSupport() {}


    /** Creates a new project as the "new" menu does, naming its file in the save dialog. */
    public static File newProject(File directory, String name) throws Exception {
        // The returned file carries the project extension, even though the name typed into the
        // chooser does not.
        File file = new File(directory, name + MainFrame.TALREN_PROJECT_EXTENSION);
        // Queued for the same reason as the button click: the call opens the save dialog that is
        // searched for below. A VetoException is ignored.
        SwingUtilities.invokeLater(() -> {
            try {
                MainFrame.getMainFrame().newProject();
            } catch (VetoException e) {}
        });
        JFileChooser chooser = null;
        // Up to 200 tries 50 ms apart, about 10 seconds. If no chooser shows in that time, chooser
        // stays null and the next step fails.
        for (int i = 0; i < 200 && chooser == null; i++) {
            Thread.sleep(50);
            chooser = onEdt(() -> {
                for (Window window : Window.getWindows()) {
                    // Only showing windows are searched, because the two-argument find does not
                    // check visibility.
                    JFileChooser found = window.isShowing() ? find(window, JFileChooser.class) : null;
                    if (found != null) {
                        return found;
                    }
                }
                return null;
            });
        }
        // Copied into a local that is never reassigned, since the lambda below can only capture
        // such a variable.
        JFileChooser dialogChooser = chooser;
        SwingUtilities.invokeAndWait(() -> {
            // Typed without its extension: the program adds it
            dialogChooser.setSelectedFile(new File(directory, name));
            dialogChooser.approveSelection();
        });
        // Waits the same 10 seconds at most, reading on the Swing thread each time whether the
        // current project still reports isNull.
        for (int i = 0; i < 200 && onEdt(() -> ProjectUtils.getProject().isNull()); i++) {
            Thread.sleep(50);
        }
        assertFalse(ProjectUtils.getProject().isNull());
        return file;
    }

    /** The example project (a clay slope, P1 to P6, xmax 30, one stage and one situation), from a copy. */
    public static Project openExample(File directory) throws Exception {
        // A copy is opened so that the example file under the working directory is left untouched.
        // openProject must return an empty array.
        File copy = File.createTempFile("exemple", MainFrame.TALREN_PROJECT_EXTENSION, directory);
        Files.copy(new File("Exemples/talus_argileux.t5p").toPath(), copy.toPath(), StandardCopyOption.REPLACE_EXISTING);
        assertEquals(0, onEdt(() -> MainFrame.getMainFrame().openProject(copy, true)).length);
        return ProjectUtils.getProject();
    }

    /** Draws a closed triangle with the geometry creation tool. */
    public static void drawTriangle() throws Exception {
        // The geometry node and the creation tool are selected on the Swing thread before any
        // click.
        onEdt(() -> {
            MainFrame.getMainFrame().getStagingPanel().setGeometryNodeSelected();
            MainFrame.getMainFrame().getMenuPanel().setSelectedTool(GeometryCreationTool.class);
            return null;
        });
        JComponent paintPanel = MainFrame.getMainFrame().getGraphicalPanel().getPaintPanelAsJComponent();
        int w = paintPanel.getWidth();
        int h = paintPanel.getHeight();
        // On an 800 by 600 panel the vertices are (200, 300), (400, 150) and (600, 300). A fourth
        // click back on (200, 300) closes the shape, and a double click at the same spot follows.
        click(paintPanel, w / 4, h / 2, 1);
        click(paintPanel, w / 2, h / 4, 1);
        click(paintPanel, 3 * w / 4, h / 2, 1);
        click(paintPanel, w / 4, h / 2, 1);
        click(paintPanel, w / 4, h / 2, 2);
    }

    /**
     * Press, release and click are dispatched directly, one after the other, on the Swing thread
     * with the same time and click count. Only the press carries the button-1 mask.
     */
    public static void click(Component component, int x, int y, int clickCount) throws Exception {
        onEdt(() -> {
            long when = System.currentTimeMillis();
            component.dispatchEvent(new MouseEvent(component, MouseEvent.MOUSE_PRESSED, when, InputEvent.BUTTON1_DOWN_MASK, x, y, clickCount, false, MouseEvent.BUTTON1));
            component.dispatchEvent(new MouseEvent(component, MouseEvent.MOUSE_RELEASED, when, 0, x, y, clickCount, false, MouseEvent.BUTTON1));
            component.dispatchEvent(new MouseEvent(component, MouseEvent.MOUSE_CLICKED, when, 0, x, y, clickCount, false, MouseEvent.BUTTON1));
            return null;
        });
    }

    /** The point of the drawing panel where the given real point is drawn. */
    public static java.awt.Point pixelOf(double x, double y) {
        JComponent paintPanel = MainFrame.getMainFrame().getGraphicalPanel().getPaintPanelAsJComponent();
        // The real point is offset by half the panel's size, with y negated because screen y grows
        // downwards. The result goes through the panel's affine transform, then 6.75 is added to
        // both coordinates before rounding. With a 400 by 300 panel and an identity transform, (0,
        // 0) becomes (200, 150), then (206.75, 156.75), then (207, 157).
        java.awt.geom.Point2D point = new java.awt.geom.Point2D.Double(x + paintPanel.getWidth() / 2.0, -y + paintPanel.getHeight() / 2.0);
        MainFrame.getMainFrame().getGraphicalPanel().getAffineTransform().transform(point, point);
        return new java.awt.Point((int) Math.round(point.getX() + 6.75), (int) Math.round(point.getY() + 6.75));
    }

    /** Everything that a save must keep, by names, as one text. */
    public static String describe(Project project) {
        // The order is points, segments, soil layers, then polygons with their project layer. Each
        // stage follows with the layer of every polygon in that stage and its situations with
        // their safety factor set. A missing layer or set is written as "null".
        StringBuilder text = new StringBuilder();
        for (Point point : project.getPoints()) {
            text.append("point ").append(point.getName()).append(' ').append(point.getX()).append(' ').append(point.getY()).append('\n');
        }
        for (Segment segment : project.getSegments()) {
            text.append("segment ").append(segment.getName()).append(' ').append(segment.getPoint1().getName()).append(' ').append(segment.getPoint2().getName()).append('\n');
        }
        for (SoilLayer soilLayer : project.getSoilLayers()) {
            text.append("soil layer ").append(soilLayer.getName()).append('\n');
        }
        for (Polygon polygon : project.getPolygons()) {
            SoilLayer soilLayer = project.getAffectedSoilLayerForPolygon(polygon);
            text.append("polygon ").append(polygon.getSegments().size()).append(' ').append(soilLayer == null ? null : soilLayer.getName()).append('\n');
        }
        for (Stage stage : project.getStages()) {
            text.append("stage ").append(stage.getName()).append('\n');
            for (Polygon polygon : project.getPolygons()) {
                SoilLayer soilLayer = stage.getAffectedSoilLayerForPolygon(polygon);
                text.append("  polygon ").append(soilLayer == null ? null : soilLayer.getName()).append('\n');
            }
            for (Situation situation : stage.getSituations()) {
                SafetyFactorSet safetyFactorSet = situation.getSafetyFactorSet();
                text.append("  situation ").append(situation.getName()).append(' ').append(safetyFactorSet == null ? null : safetyFactorSet.getName()).append('\n');
            }
        }
        return text.toString();
    }

    /**
     * A depth-first search that returns the first component of the type, starting with the given
     * component and going through children in order, or null when there is none. Unlike the
     * three-argument find, it ignores visibility.
     */
    public static <T> T find(Component component, Class<T> type) {
        if (type.isInstance(component)) {
            return type.cast(component);
        }
        if (component instanceof Container) {
            for (Component child : ((Container) component).getComponents()) {
                T found = find(child, type);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /**
     * Must be called off the Swing thread, since invokeAndWait refuses to run from it. Exceptions
     * and errors are caught separately and rethrown here. A failed assertion inside the callable
     * therefore reaches the test as an AssertionError, not wrapped in an
     * InvocationTargetException. The result is null when the callable returns null.
     */
    public static <T> T onEdt(Callable<T> callable) throws Exception {
        AtomicReference<T> result = new AtomicReference<T>();
        AtomicReference<Exception> failure = new AtomicReference<Exception>();
        AtomicReference<Error> error = new AtomicReference<Error>();
        SwingUtilities.invokeAndWait(() -> {
            try {
                result.set(callable.call());
            } catch (Exception e) {
                failure.set(e);
            } catch (Error e) {
                error.set(e);
            }
        });
        if (error.get() != null) {
            throw error.get();
        }
        if (failure.get() != null) {
            throw failure.get();
        }
        return result.get();
    }

    // - Acting on the dialogs ---------------------------------------------------------------------

    /** Waits for a component of the given type in a showing dialog. */
    public static <T extends Component> T await(Class<T> type, Predicate<T> accepted) throws Exception {
        // Searches only windows that are dialogs.
        return await(window -> window instanceof Dialog, type, accepted);
    }

    /** Waits for a component of the given type in a showing window of those given. */
    public static <T extends Component> T await(Predicate<Window> windows, Class<T> type, Predicate<T> accepted) throws Exception {
        // Each scan runs on the Swing thread, with a 60-second deadline and 100 ms between scans.
        // Once a match is found, the remaining windows are skipped. When nothing is found, fail
        // throws, so the final return is never reached.
        long end = System.currentTimeMillis() + 60000;
        while (System.currentTimeMillis() < end) {
            AtomicReference<T> found = new AtomicReference<>();
            SwingUtilities.invokeAndWait(() -> {
                for (Window window : Window.getWindows()) {
                    if (found.get() == null && windows.test(window) && window.isShowing()) {
                        found.set(find(window, type, accepted));
                    }
                }
            });
            if (found.get() != null) {
                return found.get();
            }
            Thread.sleep(100);
        }
        fail("No window showing a " + type.getSimpleName());
        return null;
    }

    public static <T extends Component> T find(Component component, Class<T> type, Predicate<T> accepted) {
        // A component matches only if it has the type, is showing and passes the predicate.
        // Otherwise its children are searched depth-first.
        if (type.isInstance(component) && component.isShowing() && accepted.test(type.cast(component))) {
            return type.cast(component);
        }
        if (component instanceof Container) {
            for (Component child : ((Container) component).getComponents()) {
                T found = find(child, type, accepted);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    public static AbstractButton awaitButton(String text) throws Exception {
        // A button in a showing dialog whose text equals the given text exactly.
        return await(AbstractButton.class, b -> text.equals(b.getText()));
    }

    /** Clicks later, since the click may open a modal dialog. */
    public static void click(AbstractButton button) {
        // Returns at once; the caller then awaits whatever the click shows.
        SwingUtilities.invokeLater(button::doClick);
    }

    public static void dismiss(JOptionPane optionPane) throws Exception {
        // Disposes of the window that holds the option pane, so the dialog closes without any of
        // its buttons being pressed.
        SwingUtilities.invokeAndWait(() -> SwingUtilities.getWindowAncestor(optionPane).dispose());
    }
}
