package evrilio.talren.file;

import static org.junit.Assert.assertEquals;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import org.apache.poi.poifs.filesystem.DirectoryEntry;
import org.apache.poi.poifs.filesystem.POIFSFileSystem;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import evrilio.talren.business.Polygon;
import evrilio.talren.business.Project;
import evrilio.talren.business.ProjectUtils;
import evrilio.talren.business.soilaction.RealDistributedLoad;

/**
 * A Plaxis .plx project read by PLXDecoder: points and zones from the OLE2 file, materials and a
 * surcharge from the files of its ".dta" folder.
 */
public class PLXDecoderTest {

    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    /** Lists in the text form that POIReader describes; each list is a name, a type letter and its values. */
    private static byte[] lists(Object[]... lists) {
        // The text is a header line and the list count. Each list then gives its name, its type
        // letter, a count padded to six (e.g. "     6 items"), its values one per line, and a line
        // of stars followed by a blank line.
        StringBuilder text = new StringBuilder("commentaire\n").append(lists.length).append('\n');
        for (Object[] list : lists) {
            text.append(list[0]).append('\n').append(list[1]).append('\n').append(String.format("%6d items%n", list.length - 2));
            for (int i = 2; i < list.length; i++) {
                text.append(list[i]).append('\n');
            }
            text.append("************\n\n");
        }
        return text.toString().getBytes(StandardCharsets.ISO_8859_1);
    }

    @Test
    public void zonesBecomeSegmentsPolygonsWithTheirLayerAndASurcharge() throws Exception {
        // Two zones on top of each other, the upper one of the second material
        File plx = folder.newFile("talus.plx");
        try (POIFSFileSystem fs = new POIFSFileSystem(); OutputStream out = new FileOutputStream(plx)) {
            DirectoryEntry geometry = fs.getRoot().createDirectory("Geometry");
            // These are points 1 to 6, numbered from 1: (0,0), (20,0), (20,5), (0,5), (20,10) and
            // (0,10).
            geometry.createDocument("Points", new java.io.ByteArrayInputStream(lists(
                    new Object[] {"POINTSX", "R", 0, 20, 20, 0, 20, 0},
                    new Object[] {"POINTSY", "R", 0, 0, 5, 5, 10, 10})));
            // After the first number of each cluster come four point numbers. Points 1, 2, 3, 4
            // make the lower 20 × 5 zone, and 4, 3, 5, 6 make the upper one.
            geometry.createDocument("Clusters", new java.io.ByteArrayInputStream(lists(
                    new Object[] {"CLUSTERS", "T", "1 1 2 3 4", "2 4 3 5 6"})));
            fs.writeFilesystem(out);
        }
        File dta = folder.newFolder("talus.dta");
        // There are ten blocks with one pair per block, the first value of each pair for the first
        // material. Marne gets cohesion 10 and weight 20, and Remblai gets cohesion 2 and weight
        // 18. A sine of 0.5 gives both a friction angle of 30°.
        Files.write(new File(dta, "talus.mat").toPath(), lists(
                new Object[] {"PROLAYS", "I", 1, 2},
                new Object[] {"SOILNAM", "T", "Marne", "Remblai"},
                // blocks of two: 2 sine of the friction angle, 3 cohesion, 6 its variation, 9 weight
                new Object[] {"PROLAYS", "R", 0, 0, 0, 0, 0.5, 0.5, 10, 2, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 20, 18},
                new Object[] {"COLOURS", "I", 255, 65280}));
        // This is zone 2, its third side (point 5 to point 6), followed by 10 and 15 as the end
        // intensities. The test checks that q2 is the 15.
        Files.write(new File(dta, "talus.msh").toPath(), lists(new Object[] {"SURCHARG", "T", "2 3 10 15"}));

        Project project = new PLXDecoder(plx).getProject();
        ProjectUtils.setProject(project);

        assertEquals(6, project.getPointCount());
        // The lower zone has four sides and the upper zone adds three more, since it shares the
        // side from (20,5) to (0,5).
        assertEquals(7, project.getSegmentCount());
        assertEquals(2, project.getSoilLayerCount());
        assertEquals(10, project.getSoilLayer(0).getCohesion(), 1e-9);
        assertEquals(18, project.getSoilLayer(1).getVolumicWeight(), 1e-9);
        // The two zones, beside the substratum under them
        int zones = 0;
        for (Polygon polygon : project.getPolygons()) {
            // Each zone is 20 × 5 = 100, while the other polygons, such as the substratum, have
            // other areas.
            if (Math.abs(polygon.getSurface() - 100) < 1e-6) {
                zones++;
                // Centres at y 7.5 and y 2.5 tell the two zones apart.
                boolean upper = polygon.getPolygonArea().getBounds2D().getCenterY() > 5;
                assertEquals(upper ? "Remblai" : "Marne", project.getAffectedSoilLayerForPolygon(polygon).getName());
            }
        }
        assertEquals(2, zones);
        // The third side of the upper zone, from (20, 10) to (0, 10)
        assertEquals(1, project.getConcreteLoadCount(RealDistributedLoad.class));
        RealDistributedLoad load = project.getConcreteLoads(RealDistributedLoad.class).get(0);
        assertEquals(10, load.getPoint1().getY(), 1e-9);
        assertEquals(20, load.getPoint1().getX(), 1e-9);
        assertEquals(15, load.getQ2(), 1e-9);
    }
}
