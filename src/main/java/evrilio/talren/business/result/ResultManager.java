package evrilio.talren.business.result;

import java.io.InputStream;
import java.util.Date;

import evrilio.common.Sequence;
import evrilio.talren.business.Calculable;
import evrilio.talren.business.ModificationSource;

/**
 * This class has the ability to store and restore results for a Calculable
 * 
 */
public interface ResultManager<M extends ResultManager,
                                 E extends Enum<E> & ResultManager.ResultFileExtension>
extends ModificationSource {
    
    /**
     * Returns the Calculable whose results this manager stores and restores; clones are bound to
     * another one through cloneResultManager.
     */
    Calculable  getCalculable();
    
    /**
     * Tells whether results are set as loaded.
     */
    boolean areResultsLoaded();
    
    /**
     * Removes all the result files that exist.
     * @return false if it failed to delete actual result files or if there is
     * an active results manager
     */
    boolean removeResultFiles();
    
    /**
     * Removes all the result files that exist.
     * @param force if true, results will be removed even if there is an active
     * results manager
     * @return false if it failed to delete actual result files or if there is
     * an active results manager and force is false
     */
    boolean removeResultFiles(boolean force);
    
    /**
     * @return true if result files exist and are not empty
     */
    boolean resultFilesExist();
    
    /**
     * @return the size of result files or -1 if an error occurs
     */
    long getResultSize();
    
    /**
     * @return an InputStream from a result file, producing result data that can
     * be used in the context of this results manager and only in that.
     */
    InputStream getResultFileInputStream(E extension);
    
    /**
     * Lists every extension whose file makes up the stored results, the main one included.
     */
    Sequence<E> getExtensions();
    
    /**
     * The extension whose file dates the results, as read by getResultDate.
     */
    E getMainExtension();
    
    /**
     * @return the date of the file associated to main extension. May return
     * invalid date if this does not rely on files to store its results.
     */
    Date getResultDate();
    
    /**
     * Clones a ResultManager, with a Calculable as parameter
     * @return the clone ResultManager
     */
    M cloneResultManager(Calculable newCalculable);
    
    /**
     * Implemented by the extension enum E, so each constant can give the file suffix it stands
     * for.
     */
    public interface ResultFileExtension {
        String getStringExtension();
    }
}
