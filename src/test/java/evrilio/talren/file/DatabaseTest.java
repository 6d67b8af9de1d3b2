package evrilio.talren.file;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.lang.reflect.Method;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

import evrilio.talren.business.Project;
import evrilio.talren.business.StandardProject;
import evrilio.talren.business.StandardSafetyFactorSet;

/**
 * The safety factor set database (the soil layer and reinforcement ones are tested through their
 * panels): a set exported from a project (cloned without owner, as the property panel does) is
 * written to the database file at once and is found again when the file is read back, as at the
 * next start.
 */
public class DatabaseTest {

    /** The French and English files, and the older name that the French one is renamed from. */
    private static final String[] FILES = {"database1_fr.xml", "database1_en.xml", "database1.xml"};

    /**
     * Database files already in the working directory are moved aside and put back afterwards, so
     * the test never overwrites them.
     */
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
            // Where no backup exists, renameTo simply fails and no file is left.
            new File(name + ".test-backup").renameTo(new File(name));
        }
    }

    /** Reads the database file again into the same database, as its class does when it is loaded. */
    private static void readBack(Object database) throws Exception {
        // load is private. It is called on the same instance, so the result shows what a restart
        // would read.
        Method load = database.getClass().getDeclaredMethod("load");
        load.setAccessible(true);
        load.invoke(database);
    }

    @Test
    public void anExportedSafetyFactorSetIsSavedAndReadBack() throws Exception {
        Project project = new StandardProject(Files.createTempDirectory("db").resolve("p.t5p").toFile());

        StandardSafetyFactorSet safetyFactorSet = new StandardSafetyFactorSet(project, "Jeu test");
        safetyFactorSet.setGammaPhi(1.25);
        safetyFactorSet.setGammaPhiEntered(true);
        SafetyFactorSetDatabase safetyFactorSets = SafetyFactorSetDatabase.getDatabase();
        // Starting from an empty database makes the counts below exact.
        safetyFactorSets.removeSafetyFactorSets();
        // The owner-less clone is what goes into the database, as the property panel exports it,
        // and adding it writes the file.
        safetyFactorSets.addSafetyFactorSet(safetyFactorSet.cloneSafetyFactorSet(null));

        readBack(safetyFactorSets);

        // There is one set, not two, so reading back replaces the sets in memory rather than
        // adding to them.
        assertEquals(1, safetyFactorSets.getSafetyFactorSetCount());
        assertEquals("Jeu test", safetyFactorSets.getSafetyFactorSet(0).getName());
        assertEquals(1.25, safetyFactorSets.getSafetyFactorSet(0).getGammaPhi(), 1e-9);
    }

    @Test
    public void aSetThatCannotBeReadDoesNotHideTheSetsAfterIt() throws Exception {
        Project project = new StandardProject(Files.createTempDirectory("db").resolve("p.t5p").toFile());
        SafetyFactorSetDatabase safetyFactorSets = SafetyFactorSetDatabase.getDatabase();
        safetyFactorSets.removeSafetyFactorSets();
        safetyFactorSets.addSafetyFactorSet(new StandardSafetyFactorSet(project, "Jeu 1").cloneSafetyFactorSet(null));
        safetyFactorSets.addSafetyFactorSet(new StandardSafetyFactorSet(project, "Jeu 2").cloneSafetyFactorSet(null));
        // The first set of the file gets a value that is not a number
        Path file = new File(FILES[0]).exists() ? Paths.get(FILES[0]) : Paths.get(FILES[1]);
        String text = new String(Files.readAllBytes(file), StandardCharsets.UTF_8);
        // replaceFirst changes only the first gammaMin attribute, which belongs to the first set.
        Files.write(file, text.replaceFirst("gammaMin=\"[^\"]*\"", "gammaMin=\"x\"").getBytes(StandardCharsets.UTF_8));

        readBack(safetyFactorSets);

        assertEquals(1, safetyFactorSets.getSafetyFactorSetCount());
        assertEquals("Jeu 2", safetyFactorSets.getSafetyFactorSet(0).getName());
    }
}
