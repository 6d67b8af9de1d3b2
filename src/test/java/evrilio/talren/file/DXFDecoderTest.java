package evrilio.talren.file;

import static org.junit.Assert.assertEquals;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * An AutoCAD .dxf drawing read by DXFDecoder.
 */
public class DXFDecoderTest {

    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    @Test
    public void aDrawingThatEndsWithoutEofKeepsItsLines() throws Exception {
        // One line from (0, 0) to (10, 5); the file stops after it, with no ENDSEC nor EOF
        File dxf = folder.newFile("talus.dxf");
        // Group codes come in pairs: 10 and 20 give the start x and y, while 11 and 21 give the
        // end. The final empty string leaves a trailing newline.
        Files.write(dxf.toPath(), String.join("\n", "0", "SECTION", "2", "ENTITIES", "0", "LINE", "8", "0",
                "10", "0.0", "20", "0.0", "11", "10.0", "21", "5.0", "").getBytes(StandardCharsets.ISO_8859_1));

        assertEquals(2, new DXFDecoder(dxf).getProject().getPointCount());
    }
}
