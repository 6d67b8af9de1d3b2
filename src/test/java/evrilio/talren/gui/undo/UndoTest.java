/*
 * Each test drives the main frame's undo manager on the event thread and compares the text from
 * describe for the project before and after each step. An edit is built, applied with doo(),
 * recorded with addEdit, and then updateAll is called, in that order. The undo and redo helpers
 * follow the same pattern, so the check runs against the state the edits produce. The tests cover
 * a segment split, a point deletion with its segments, an undo back to the saved state, and an
 * anchor whose length drops to zero.
 */
package evrilio.talren.gui.undo;

import static evrilio.talren.gui.GuiTestSupport.click;
import static evrilio.talren.gui.GuiTestSupport.describe;
import static evrilio.talren.gui.GuiTestSupport.drawTriangle;
import static evrilio.talren.gui.GuiTestSupport.newProject;
import static evrilio.talren.gui.GuiTestSupport.onEdt;
import static evrilio.talren.gui.GuiTestSupport.pixelOf;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.awt.geom.Point2D;

import javax.swing.JComponent;

import org.junit.Test;

import evrilio.talren.business.Point;
import evrilio.talren.business.Project;
import evrilio.talren.business.ProjectUtils;
import evrilio.talren.business.Segment;
import evrilio.talren.business.soilaction.RealAnchor;
import evrilio.talren.gui.MainFrame;
import evrilio.talren.gui.MainWindowTest;

/**
 * The undo manager as the menu's undo and redo use it, on edits made as the geometry tool makes
 * them: an undo gives back the exact previous geometry, and the saved state is known again.
 */
public class UndoTest extends MainWindowTest {

    private static void undo() throws Exception {
        // Runs on the event thread and waits for it there, so the assertions that follow see the
        // model after the undo and after the views are refreshed.
        onEdt(() -> {
            MainFrame.getMainFrame().getUndoManager().undo();
            MainFrame.getMainFrame().updateAll();
            return null;
        });
    }

    private static void redo() throws Exception {
        // Mirror of undo(): redo and refresh on the event thread, then wait before returning.
        onEdt(() -> {
            MainFrame.getMainFrame().getUndoManager().redo();
            MainFrame.getMainFrame().updateAll();
            return null;
        });
    }

    @Test
    public void undoGivesBackTheExactPreviousGeometry() throws Exception {
        newProject(folder.getRoot(), "undone");
        drawTriangle();
        Project project = ProjectUtils.getProject();
        String triangle = describe(project);

        // A click on the middle of a segment splits it in two
        Segment segment = project.getSegment(0);
        Point2D middle = segment.getCenter();
        // The model-to-pixel conversion runs on the event thread, and its result is passed back
        // out as the return value of onEdt.
        java.awt.Point pixel = onEdt(() -> pixelOf(middle.getX(), middle.getY()));
        JComponent paintPanel = MainFrame.getMainFrame().getGraphicalPanel().getPaintPanelAsJComponent();
        click(paintPanel, pixel.x, pixel.y, 1);
        click(paintPanel, pixel.x, pixel.y, 2);
        // The triangle's 3 points and 3 segments become 4 and 4: one new point at the middle, and
        // the old segment replaced by two halves.
        assertEquals(4, project.getPoints().size());
        assertEquals(4, project.getSegments().size());
        String split = describe(project);
        undo();
        assertEquals(triangle, describe(project));
        redo();
        assertEquals(split, describe(project));
        // Undo again so that the deletion below starts from the plain triangle.
        undo();

        // A point deleted with its segments, as the Delete key of the tool does it
        onEdt(() -> {
            Point point = project.getPoint(1);
            // doo() applies the deletion and returns the edit, and addEdit records it so undo()
            // can revert it. The point's linked segments are passed in so that they are removed
            // and restored with the point.
            MainFrame.getMainFrame().getUndoManager().addEdit(new PointDeletionEdit(point, point.getLinkedSegments()).doo());
            MainFrame.getMainFrame().updateAll();
            return null;
        });
        // Removing point 1 of the triangle also removes its two segments: 3 points become 2, 3
        // segments become 1, and no closed polygon remains.
        assertEquals(2, project.getPoints().size());
        assertEquals(1, project.getSegments().size());
        assertEquals(0, project.getPolygonCount());
        undo();
        assertEquals(triangle, describe(project));
    }

    @Test
    public void undoingBackToTheSavedStateClearsTheModifiedMark() throws Exception {
        newProject(folder.getRoot(), "marked");
        drawTriangle();
        Project project = ProjectUtils.getProject();
        onEdt(() -> {
            MainFrame.getMainFrame().saveProject();
            return null;
        });
        // Saving sets the reference state that the undo steps below are compared against.
        assertFalse(project.isModified());

        onEdt(() -> {
            MainFrame.getMainFrame().getUndoManager().addEdit(new SlopeReversalEdit().doo());
            MainFrame.getMainFrame().updateAll();
            return null;
        });
        assertTrue(project.isModified());
        undo();
        assertFalse(project.isModified());
        redo();
        assertTrue(project.isModified());
        undo();
        // This second undo steps past the saved state, back into the drawing, so the project
        // counts as modified again.
        undo();
        assertTrue(project.isModified());
    }

    @Test
    public void undoingAnAnchorBroughtToZeroLengthGivesBackItsParts() throws Exception {
        newProject(folder.getRoot(), "anchored");
        RealAnchor anchor = onEdt(() -> {
            RealAnchor created = new RealAnchor(ProjectUtils.getProject(), "T1");
            created.setUngroutedLength(6.0);
            created.setGroutedLength(4.0);
            // Its tail dropped on its head, as the anchor tool makes the edit
            MainFrame.getMainFrame().getUndoManager().addEdit(new AnchorTailModificationEdit(created, 0.0, 20.0).doo());
            return created;
        });
        // The edit moves the tail onto the head, so both lengths become exactly zero, down from 6
        // + 4 = 10.
        assertEquals(0.0, anchor.getUngroutedLength() + anchor.getGroutedLength(), 0.0);
        undo();
        assertEquals(6.0, anchor.getUngroutedLength(), 1e-9);
        assertEquals(4.0, anchor.getGroutedLength(), 1e-9);
        // A redo followed by another undo checks that the lengths 6 and 4 come back on a second
        // cycle too.
        redo();
        undo();
        assertEquals(6.0, anchor.getUngroutedLength(), 1e-9);
        assertEquals(4.0, anchor.getGroutedLength(), 1e-9);
    }
}
