package evrilio.talren.business.result;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Date;

import evrilio.common.Common;
import evrilio.talren.business.Calculable;
import evrilio.talren.business.Situation;

/**
 * Looks up result files for one calculable in three places: the per-process tmp directory, the t5r
 * result container, and the working directory under the STU- prefix.
 */
public abstract class AbstractResultManager<M extends AbstractResultManager,
        E extends Enum<E> & ResultManager.ResultFileExtension>
        implements ResultManager<M, E> {

    protected final Calculable calculable;

    protected AbstractResultManager(Calculable calculable) {
        this.calculable = calculable;
    }

    protected final static String OLD_STU_PREFIX = "STU-";

    /**
     * Temporary directory of this instance
     */
    public final static String TMP_DIRECTORY_PATH;


    static {
        // One directory per process ID, so instances running side by side don't share result
        // files.
        File dir =
                new File(System.getProperty("java.io.tmpdir"), "Evrilio"
                        + File.separator + "Talren v5" + File.separator
                        + Common.getPID());
        dir.mkdirs();
        // deleteOnExit only removes the directory if it is empty when the JVM exits.
        dir.deleteOnExit();
        TMP_DIRECTORY_PATH = dir.getAbsolutePath();
        Common.getLogger().info(
                "Tmp directory created for this instance : "
                        + TMP_DIRECTORY_PATH);
    }

    @Override
    public Calculable getCalculable() {
        return calculable;
    }

    /**
     * Unloads and removes result files. If current working directory is
     * empty, it deletes it.
     * 
     * @return true if it has deleted one file at least
     */
    @Override
    public boolean removeResultFiles() {
        return removeResultFiles(false);
    }

    /**
     * Removes result files. If current working directory is
     * empty, it deletes it.
     * 
     * @param onlyFiles if true, data are not unloaded
     * @return true if it has deleted one file at least
     */
    @Override
    public boolean removeResultFiles(boolean onlyFiles) {
        // Unloading happens before any file is deleted, so loaded data no longer refers to files
        // that are gone.
        if (!onlyFiles) {
            unloadResults();
        }

        boolean hasDeleted = false;

        // deletes calculation files from the tmp directory
        for (ResultFileExtension extension : getExtensions()) {
            // The |= keeps the flag true once any deletion in any location has succeeded.
            hasDeleted |= deleteFile(new File(TMP_DIRECTORY_PATH + File.separator
                    + calculable.getSerial() + extension.getStringExtension()));
        }

        // deletes result file inside the t5r file
        if (calculable.getResultContainerStorage().resultContainerExists()) {
            for (ResultFileExtension extension : getExtensions()) {
                try {
                    hasDeleted |= calculable.getResultContainerStorage()
                            .getResultContainer()
                            .deleteFile(calculable.getSerial()
                                    + extension.getStringExtension());
                } catch (IOException e) {
                    // nothing to do
                }
            }
        }

        // deletes calculation files from the current working directory
        File cwd = calculable.getResultContainerStorage().getWorkingDirectory();
        if (cwd.exists()) {
            for (ResultFileExtension extension : getExtensions()) {
                // The old .prr name is renamed to .rrp first so that the loop below deletes it
                // under its new name.
                if (extension == StandardResultManager.StandardResultFileExtension.RRP) {
                    // Small renaming for old .prr file
                    convertPRR2RRP();
                }
                hasDeleted |= deleteFile(new File(cwd.getAbsolutePath()
                        + File.separator + OLD_STU_PREFIX + calculable.getSerial()
                        + extension.getStringExtension()));
            }
            // delete directory if empty
            File[] content = cwd.listFiles();
            // listFiles returns null on an I/O error or when cwd is not a directory; this is
            // treated the same as empty.
            if (content == null || (content.length == 0)) {
                cwd.delete();
            }
        }

        return hasDeleted;
    }

    abstract protected void unloadResults();

    /**
     * Deletes file, trying up to three times
     * 
     * @param deleteFile file to delete
     * @return true if it has deleted the file
     */
    private static boolean deleteFile(File deleteFile) {
        // A missing file returns false, so it never counts as deleted.
        if (!deleteFile.exists())
            return false;

        boolean hasBeenDeleted = false;
        for (int i = 0; i < 3; i++) {
            hasBeenDeleted = deleteFile.delete();
            if (hasBeenDeleted) {
                break;
            }
            try {
                Thread.sleep(50);
            } catch (InterruptedException exception) {
                break;
            }
        }

        if (!hasBeenDeleted) {
            Common.getLogger().info("Unable to delete the file " + deleteFile.getAbsolutePath());
        }

        return hasBeenDeleted;
    }

    /**
     * Returns true if all result files needed by this method exist.
     * 
     * @return true if all result files needed by this method exist.
     */
    @Override
    public boolean resultFilesExist() {

        if (calculable.getResultContainerStorage().resultContainerExists()) {
            boolean all = true;
            for (ResultFileExtension extension : getExtensions()) {
                try {
                    if (!calculable.getResultContainerStorage()
                                   .getResultContainer().fileExists(calculable.getSerial()
                                                                    + extension.getStringExtension())) {
                        all = false;
                        break;
                    }
                } catch (IOException e) {
                    // nothing to do
                }
            }
            if (all)
                return true;
        }

        // look in the tmp directory
        boolean all = true;
        for (ResultFileExtension extension : getExtensions()) {
            File resultFile =
                    new File(TMP_DIRECTORY_PATH + File.separator
                            + calculable.getSerial() + extension.getStringExtension());
            if (!resultFile.exists()) {
                all = false;
                break;
            }
        }
        if (all)
            return true;

        for (ResultFileExtension extension : getExtensions()) {
            if (extension == StandardResultManager.StandardResultFileExtension.RRP) {
                // Small renaming for old .prr file
                convertPRR2RRP();
            }
            File resultFile =
                    new File(
                            calculable.getResultContainerStorage().getWorkingDirectory().getAbsolutePath()
                            + File.separator
                            + OLD_STU_PREFIX
                            + calculable.getSerial() + extension.getStringExtension());
            if (!resultFile.exists())
                return false;
        }

        return true;
    }

    /**
     * result size
     */
    @Override
    public long getResultSize() {

        long size = 0;

        if (calculable.getResultContainerStorage().resultContainerExists()) {
            boolean resultFilesExist = false;
            for (ResultFileExtension extension : getExtensions()) {
                String fileName = calculable.getSerial()
                        + extension.getStringExtension();
                try {
                    if (calculable.getResultContainerStorage()
                            .getResultContainer().fileExists(fileName)) {
                        size += calculable.getResultContainerStorage()
                                .getResultContainer().getFileSize(fileName);
                        resultFilesExist = true;
                    }
                } catch (IOException e) {
                    // nothing to do
                }
            }
            if (resultFilesExist)
                return size;
        }

        boolean resultFilesExist = false;
        for (ResultFileExtension extension : getExtensions()) {
            File resultFile = new File(TMP_DIRECTORY_PATH + File.separator
                    + calculable.getSerial() + extension.getStringExtension());
            if (resultFile.exists()) {
                size += resultFile.length();
                resultFilesExist = true;
            }
        }
        if (resultFilesExist)
            return size;

        // File not in t5r, let's look in the cwd
        for (ResultFileExtension extension : getExtensions()) {
            if (extension == StandardResultManager.StandardResultFileExtension.RRP) {
                // Small renaming for old .prr file
                convertPRR2RRP();
            }
            final File resultFile = new File(
                    calculable.getResultContainerStorage().getWorkingDirectory().getAbsolutePath()
                    + File.separator + OLD_STU_PREFIX + calculable.getSerial()
                    + extension.getStringExtension());
            if (resultFile.exists()) {
                size += resultFile.length();
            }
        }
        return size;
    }

    /**
     * Use with caution : this method provides an opened InputStream on the
     * result file.
     */
    @Override
    public InputStream getResultFileInputStream(E extension) {
        // TMP
        final File tmpFile = new File(TMP_DIRECTORY_PATH + File.separator
                + calculable.getSerial() + extension.getStringExtension());
        if (tmpFile.exists()) {
            try {
                return new FileInputStream(tmpFile);
            } catch (Exception e) {
                return null;
            }
        }

        // T5R
        if (calculable.getResultContainerStorage().resultContainerExists()) {
            final String fileName = calculable.getSerial()
                    + extension.getStringExtension();
            try {
                if (calculable.getResultContainerStorage()
                        .getResultContainer().fileExists(fileName)) {
                    return calculable.getResultContainerStorage()
                            .getResultContainer().getFileInputStream(fileName);
                }
            } catch (IOException e) {
                Common.getLogger().warn(
                        extension.getStringExtension()
                                + " file was not found in t5r file for situation "
                                + calculable.getSerial());
                return null;
            }
        }

        // CWD
        if (extension == StandardResultManager.StandardResultFileExtension.RRP) {
            // Small renaming for old .prr file
            convertPRR2RRP();
        }
        final File file =
                new File(calculable.getResultContainerStorage()
                        .getWorkingDirectory().getAbsolutePath()
                        + File.separator
                        + OLD_STU_PREFIX
                        + calculable.getSerial() + extension.getStringExtension());
        if (file.exists()) {
            try {
                return new FileInputStream(file);
            } catch (Exception e) {
                return null;
            }
        }

        Common.getLogger().warn(
                extension.getStringExtension()
                        + " file was not found for situation "
                        + calculable.getSerial());

        return null;
    }

    // Renames an old .prr result file of the working directory to .rrp
    private void convertPRR2RRP() {

        final File cwd =
                calculable.getResultContainerStorage().getWorkingDirectory();
        try {
            final File prrFile =
                    new File(cwd.getAbsolutePath() + File.separator
                            + OLD_STU_PREFIX + calculable.getSerial() + ".prr");
            if (prrFile.exists()) {
                final File rrpFile =
                        new File(cwd.getAbsolutePath() + File.separator
                                + OLD_STU_PREFIX + calculable.getSerial()
                                + ".rrp");
                prrFile.renameTo(rrpFile);
                Common.getLogger().info(
                        "Old PRR file has been renamed to RRP file");
            }
        } catch (Exception e) {
            Common.getLogger().warn(
                    "Unable to rename old PRR file to RRP file");
        }
    }

    /**
     * Modification time of the main result file, from the same three locations. If none has it,
     * the current time is returned.
     */
    @Override
    public Date getResultDate() {
        E mainExtension = getMainExtension();
        final File resultFile =
                new File(TMP_DIRECTORY_PATH + File.separator
                        + calculable.getSerial() + mainExtension.getStringExtension());
        if (resultFile.exists()) {
            return new Date(resultFile.lastModified());
        }

        if (calculable.getResultContainerStorage().resultContainerExists()) {

            final String fileName = calculable.getSerial()
                    + mainExtension.getStringExtension();
            try {
                if (calculable.getResultContainerStorage()
                        .getResultContainer().fileExists(fileName)) {
                    return calculable.getResultContainerStorage()
                            .getResultContainer().getFileModificationDate(
                                    fileName);
                }
            } catch (IOException e) {
                // nothing to do
            }
        }

        if (mainExtension == StandardResultManager.StandardResultFileExtension.RRP) {
            // Small renaming for old .prr file
            convertPRR2RRP();
        }
        final File resultFileInCwd =
                new File(calculable.getResultContainerStorage()
                        .getWorkingDirectory().getAbsolutePath()
                        + File.separator
                        + OLD_STU_PREFIX
                        + calculable.getSerial()
                        + mainExtension.getStringExtension());
        if (resultFileInCwd.exists()) {
            return new Date(resultFileInCwd.lastModified());
        }

        return new Date();
    }

    /**
     * Returns true if current result cache has to be removed from tmp dir in
     * order to be rebuilt.
     * 
     * @return true if current result cache has to be removed from tmp dir in
     *         order to be rebuilt.
     */
    @Override
    public boolean shouldRemoveResultFiles(Situation situation) {
        return false;
    }
}
