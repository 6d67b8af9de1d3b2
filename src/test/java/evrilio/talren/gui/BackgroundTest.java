/*
 * Drives the main window through the background image of a project. It adds an image through the
 * file chooser, sets the origin's abscissa, saves and reopens, then deletes the image. It also
 * checks that the transparency threshold keeps colours for both RGB and indexed images, and that a
 * measured length of zero leaves the scale unchanged. frame and folder come from MainWindowTest.
 * Buttons are matched by the label that Resource gives for a key, so the tests follow the current
 * language.
 */
package evrilio.talren.gui;

import static evrilio.talren.gui.GuiTestSupport.click;
import static evrilio.talren.gui.GuiTestSupport.find;
import static evrilio.talren.gui.GuiTestSupport.newProject;
import static evrilio.talren.gui.GuiTestSupport.onEdt;
import static evrilio.talren.gui.GuiTestSupport.pixelOf;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;

import java.awt.Component;
import java.awt.Point;
import java.awt.event.InputEvent;
import java.awt.event.MouseEvent;
import java.awt.image.BufferedImage;
import java.io.File;

import javax.imageio.ImageIO;
import javax.swing.AbstractButton;
import javax.swing.JComponent;
import javax.swing.JFileChooser;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;

import org.junit.Test;

import evrilio.common.Resource;
import evrilio.talren.business.Background;
import evrilio.talren.business.ProjectUtils;
import evrilio.talren.business.StandardBackground;
import evrilio.talren.gui.propertypanel.BackgroundPropertyPanel;
import evrilio.talren.gui.tool.BackgroundModificationTool;
import evrilio.talren.gui.undo.component.DoubleField;

/**
 * The background image job of the project's properties: an image added from the file dialog,
 * moved with the origin field, saved and opened again, then deleted.
 */
public class BackgroundTest extends MainWindowTest {

    /** Opens the background panel as the project's properties do, and returns its button named by the key. */
    private static AbstractButton showBackgroundPanel(String buttonKey) throws Exception {
        // The project node is selected on the Swing thread before the "definir" button is looked
        // for.
        onEdt(() -> {
            frame.getStagingPanel().setProjectNodeSelected();
            return null;
        });
        // click queues the press, so the panel appears later; this is why its button is awaited
        // rather than read at once.
        click(awaitInFrame("definir"));
        return awaitInFrame(buttonKey);
    }

    /** Waits for the main window's button named by the key. */
    private static AbstractButton awaitInFrame(String key) throws Exception {
        // Searches only the main frame, while the two-argument await searches dialogs. A button
        // matches when its text equals the label for the key.
        return GuiTestSupport.await(window -> window == frame, AbstractButton.class, b -> Resource.getLabel(key).equals(b.getText()));
    }

    @Test
    public void anImageIsAddedMovedSavedOpenedAgainAndDeleted() throws Exception {
        File image = new File(folder.getRoot(), "plan.png");
        // A 40 by 20 black PNG; only the file itself matters here.
        ImageIO.write(new BufferedImage(40, 20, BufferedImage.TYPE_INT_RGB), "png", image);
        File file = newProject(folder.getRoot(), "fond");

        click(showBackgroundPanel("ajouter_fond_plan"));
        // Any file chooser in a showing dialog is accepted. Selecting the file and approving it on
        // the Swing thread stands for the user picking it.
        JFileChooser chooser = GuiTestSupport.await(JFileChooser.class, c -> true);
        SwingUtilities.invokeAndWait(() -> {
            chooser.setSelectedFile(image);
            chooser.approveSelection();
        });
        // The delete button shows up only once a background exists, so it marks the end of the
        // addition.
        awaitInFrame("supprimer_fond_plan");
        Background added = ProjectUtils.getProject().getBackground();
        assertNotNull(added);
        assertEquals(image.getAbsoluteFile(), added.getImageFile().getAbsoluteFile());
        // Kept so that the scale can be compared after the project is reopened.
        double xScale = added.getXScale();

        // The origin's abscissa is the first field of the panel, typed and confirmed with Enter
        onEdt(() -> {
            // find searches depth-first, so the first DoubleField in component order is taken.
            // postActionEvent fires its action listeners the way Enter does.
            DoubleField xField = find((java.awt.Component) frame.getPropertyPanel(), DoubleField.class);
            xField.setText("12.5");
            xField.postActionEvent();
            return null;
        });
        assertEquals(12.5, added.getOriginX(), 1e-9);

        // Saved and closed in one Swing call, then opened in a separate one.
        onEdt(() -> {
            frame.saveProject();
            frame.closeProject();
            return null;
        });
        onEdt(() -> frame.openProject(file, true));
        Background opened = ProjectUtils.getProject().getBackground();
        assertNotNull(opened);
        assertEquals(image.getAbsoluteFile(), opened.getImageFile().getAbsoluteFile());
        assertEquals(12.5, opened.getOriginX(), 1e-9);
        assertEquals(xScale, opened.getXScale(), 1e-9);

        // The project was reopened, so the panel is opened again to reach its delete button.
        AbstractButton delete = showBackgroundPanel("supprimer_fond_plan");
        click(delete);
        awaitInFrame("ajouter_fond_plan");
        assertNull(ProjectUtils.getProject().getBackground());
        // After the deletion, the property panel still shows the background panel.
        assertEquals(BackgroundPropertyPanel.class, frame.getPropertyPanel().getClass());
    }

    @Test
    public void aThresholdKeepsTheColoursOfAnRgbOrIndexedImage() throws Exception {
        newProject(folder.getRoot(), "seuil");
        // The same checks run once for each image type.
        for (int type : new int[] {BufferedImage.TYPE_INT_RGB, BufferedImage.TYPE_BYTE_INDEXED}) {
            File image = new File(folder.getRoot(), "couleurs" + type + ".png");
            BufferedImage colours = new BufferedImage(2, 1, type);
            // CC, 66 and 33 are each levels of the colour cube in the default TYPE_BYTE_INDEXED
            // palette, so the indexed image also stores this colour exactly. Pixel (1, 0) stays
            // black, as it was created.
            colours.setRGB(0, 0, 0xFFCC6633);
            ImageIO.write(colours, "png", image);
            StandardBackground background = new StandardBackground(ProjectUtils.getProject(), image);
            background.setTransparencyThreshold(0.1);
            BufferedImage usable = (BufferedImage) background.getPainterHelper().getUsableImage();
            // The coloured pixel stays as it is and opaque; the black one, under the threshold, turns transparent
            assertEquals(0xFFCC6633, usable.getRGB(0, 0));
            // >>> 24 keeps only the alpha byte, and 0 means fully transparent.
            assertEquals(0, usable.getRGB(1, 0) >>> 24);
        }
    }

    /**
     * Press and drag carry the button-1 mask; release carries none, as a real button release
     * reports.
     */
    private static void mouse(Component component, int id, Point point) {
        component.dispatchEvent(new MouseEvent(component, id, System.currentTimeMillis(), id == MouseEvent.MOUSE_RELEASED ? 0 : InputEvent.BUTTON1_DOWN_MASK,
                point.x, point.y, 1, false, MouseEvent.BUTTON1));
    }

    @Test
    public void aMeasuredLengthGivenAsZeroLeavesTheScale() throws Exception {
        File image = new File(folder.getRoot(), "mesure.png");
        ImageIO.write(new BufferedImage(40, 20, BufferedImage.TYPE_INT_RGB), "png", image);
        newProject(folder.getRoot(), "mesure");
        click(showBackgroundPanel("ajouter_fond_plan"));
        JFileChooser chooser = GuiTestSupport.await(JFileChooser.class, c -> true);
        SwingUtilities.invokeAndWait(() -> {
            chooser.setSelectedFile(image);
            chooser.approveSelection();
        });
        awaitInFrame("supprimer_fond_plan");
        Background background = ProjectUtils.getProject().getBackground();
        // The scale before measuring, which both scales must still equal at the end.
        double scale = background.getXScale();

        // A line measured across the image with the background tool, its true length typed as 0
        JComponent paintPanel = frame.getGraphicalPanel().getPaintPanelAsJComponent();
        Point[] ends = onEdt(() -> {
            frame.getMenuPanel().setSelectedTool(BackgroundModificationTool.class);
            // Both ends are 10 scaled units below the origin, at 10 and 30 units to its right, so
            // the line measures 20 times the scale. pixelOf turns each end into a point of the
            // drawing panel.
            double y = background.getOriginY() - 10 * scale;
            return new Point[] {pixelOf(background.getOriginX() + 10 * scale, y), pixelOf(background.getOriginX() + 30 * scale, y)};
        });
        // The three events are queued rather than awaited, since the release opens the dialog
        // whose text field is awaited next.
        SwingUtilities.invokeLater(() -> {
            mouse(paintPanel, MouseEvent.MOUSE_PRESSED, ends[0]);
            mouse(paintPanel, MouseEvent.MOUSE_DRAGGED, ends[1]);
            mouse(paintPanel, MouseEvent.MOUSE_RELEASED, ends[1]);
        });
        JTextField length = GuiTestSupport.await(JTextField.class, f -> true);
        onEdt(() -> {
            length.setText("0");
            length.postActionEvent();
            return null;
        });
        // A delta of 0.0 requires the scales to be exactly equal. They are read on the Swing
        // thread.
        assertEquals(scale, onEdt(() -> background.getXScale()), 0.0);
        assertEquals(scale, onEdt(() -> background.getYScale()), 0.0);
    }
}
