package evrilio.talren.file;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.lang.reflect.Method;
import java.net.URL;
import java.net.URLClassLoader;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

/**
 * The settings are saved to talren.conf by each setter and read back when the class is loaded
 * again. Each load runs in a class loader of its own, since Config reads its file only once,
 * when its class is initialised.
 */
public class ConfigTest {

    private final File configFile = new File("talren.conf");
    private final File backupFile = new File("talren.conf.test-backup");

    @Before
    public void setAsideExistingConfig() {
        // A leftover backup from an interrupted run is removed first, since renameTo onto an
        // existing file can fail.
        backupFile.delete();
        if (configFile.exists()) {
            assertTrue(configFile.renameTo(backupFile));
        }
    }

    @After
    public void restoreExistingConfig() {
        // The file written by the test is removed whether or not one existed before.
        configFile.delete();
        if (backupFile.exists()) {
            backupFile.renameTo(configFile);
        }
    }

    /** Loads Config afresh and returns its single instance. */
    private static Object freshConfig() throws Exception {
        URL[] urls = {
            Config.class.getProtectionDomain().getCodeSource().getLocation(),
            org.jdom.Element.class.getProtectionDomain().getCodeSource().getLocation()
        };
        // The platform loader does not see the application classes, so Config and org.jdom are
        // loaded again from these locations and Config reads its file once more. The result is a
        // different class from Config here, hence Object and reflection.
        ClassLoader loader = new URLClassLoader(urls, ClassLoader.getPlatformClassLoader());
        Class<?> configClass = Class.forName(Config.class.getName(), true, loader);
        return configClass.getMethod("getConfig").invoke(null);
    }

    /**
     * This calls the first public method with this name and argument count, so overloads of the
     * same arity are not told apart.
     */
    private static Object call(Object target, String name, Object... arguments) throws Exception {
        for (Method method : target.getClass().getMethods()) {
            if (method.getName().equals(name) && method.getParameterCount() == arguments.length) {
                return method.invoke(target, arguments);
            }
        }
        throw new NoSuchMethodException(name);
    }

    /**
     * The settings of the advanced parameters dialog, and the recent projects as opening and saving
     * add them: a project added again becomes the newest, not a second entry.
     */
    @Test
    public void settingsAreSavedAndReadBack() throws Exception {
        Object config = freshConfig();
        call(config, "setForceAFifth", true);
        call(config, "setShowScrollBars", true);
        call(config, "addRecentProjectFile", new File("a.t5p"));
        call(config, "addRecentProjectFile", new File("b.t5p"));
        call(config, "addRecentProjectFile", new File("a.t5p"));
        assertTrue(configFile.exists());

        Object readBack = freshConfig();
        assertEquals(true, call(readBack, "isForceAFifth"));
        assertEquals(true, call(readBack, "isShowScrollBars"));
        // Adding a.t5p a second time leaves two entries, and the re-added one comes last.
        assertEquals(2, call(readBack, "getRecentProjectFileCount"));
        assertEquals(new File("b.t5p").getAbsoluteFile(), call(readBack, "getRecentProjectFile", 0));
        assertEquals(new File("a.t5p").getAbsoluteFile(), call(readBack, "getRecentProjectFile", 1));
    }
}
