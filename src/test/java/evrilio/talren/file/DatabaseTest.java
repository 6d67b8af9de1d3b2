package evrilio.talren.file;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.lang.reflect.Method;
import java.nio.file.Files;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

import evrilio.talren.business.Project;
import evrilio.talren.business.StandardProject;
import evrilio.talren.business.StandardSafetyFactorSet;
import evrilio.talren.business.StandardSoilLayer;
import evrilio.talren.business.soilaction.RealNail;

/**
 * The soil layer, reinforcement and safety factor set databases: an entry exported from a project
 * (cloned without owner, as the property panels do) is written to the database file at once and is
 * found again when the file is read back, as at the next start.
 */
public class DatabaseTest {

    private static final String[] FILES = {"database2.xml", "database3.xml", "database1_fr.xml", "database1_en.xml"};

    @Before
    public void setAsideExistingDatabases() {
        for (String name : FILES) {
            new File(name + ".test-backup").delete();
            if (new File(name).exists()) {
                assertTrue(new File(name).renameTo(new File(name + ".test-backup")));
            }
        }
    }

    @After
    public void restoreExistingDatabases() {
        for (String name : FILES) {
            new File(name).delete();
            new File(name + ".test-backup").renameTo(new File(name));
        }
    }

    /** Reads the database file again into the same database, as its class does when it is loaded. */
    private static void readBack(Object database) throws Exception {
        Method load = database.getClass().getDeclaredMethod("load");
        load.setAccessible(true);
        load.invoke(database);
    }

    @Test
    public void exportedEntriesAreSavedAndReadBack() throws Exception {
        Project project = new StandardProject(Files.createTempDirectory("db").resolve("p.t5p").toFile());

        StandardSoilLayer soilLayer = new StandardSoilLayer(project, "Argile test");
        soilLayer.setCohesion(12.5);
        soilLayer.setFrictionAngle(27);
        SoilLayerDatabase soilLayers = SoilLayerDatabase.getDatabase();
        soilLayers.removeSoilLayers();
        soilLayers.addSoilLayer((StandardSoilLayer) soilLayer.cloneSoilLayer(null));

        RealNail nail = new RealNail(project, "Clou test");
        nail.setHorizontalSpacing(1.5);
        ReinforcementDatabase reinforcements = ReinforcementDatabase.getDatabase();
        reinforcements.removeNails();
        reinforcements.addNail(nail.cloneNail(null, false));

        StandardSafetyFactorSet safetyFactorSet = new StandardSafetyFactorSet(project, "Jeu test");
        safetyFactorSet.setGammaPhi(1.25);
        safetyFactorSet.setGammaPhiEntered(true);
        SafetyFactorSetDatabase safetyFactorSets = SafetyFactorSetDatabase.getDatabase();
        safetyFactorSets.removeSafetyFactorSets();
        safetyFactorSets.addSafetyFactorSet(safetyFactorSet.cloneSafetyFactorSet(null));

        readBack(soilLayers);
        readBack(reinforcements);
        readBack(safetyFactorSets);

        assertEquals(1, soilLayers.getSoilLayerCount());
        assertEquals("Argile test", soilLayers.getSoilLayer(0).getName());
        assertEquals(12.5, soilLayers.getSoilLayer(0).getCohesion(), 1e-9);
        assertEquals(27, soilLayers.getSoilLayer(0).getFrictionAngle(), 1e-9);
        assertEquals(1, reinforcements.getNailCount());
        assertEquals("Clou test", reinforcements.getNail(0).getName());
        assertEquals(1.5, reinforcements.getNail(0).getHorizontalSpacing(), 1e-9);
        assertEquals(1, safetyFactorSets.getSafetyFactorSetCount());
        assertEquals("Jeu test", safetyFactorSets.getSafetyFactorSet(0).getName());
        assertEquals(1.25, safetyFactorSets.getSafetyFactorSet(0).getGammaPhi(), 1e-9);
    }
}
