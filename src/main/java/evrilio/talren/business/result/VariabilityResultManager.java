/*
 * Keeps variability results for a Calculable as one XML element, together with two settings: a
 * threshold and a reliability class. Results count as loaded exactly when that element is
 * non-null. It is filled through setContent and cleared by unloadResults. The two setters flag the
 * calculable as modified only when the value really changes. Cloning carries the settings over but
 * not the content. STY is the only file extension, so it is also the main one.
 */
package evrilio.talren.business.result;

import java.util.Locale;

import evrilio.common.Sequence;
import evrilio.common.SmartList;
import evrilio.common.xml.SmartElement;
import evrilio.common.xml.XMLExportableEnum;
import evrilio.talren.business.Calculable;

public class VariabilityResultManager
        extends AbstractResultManager<VariabilityResultManager,
                                      VariabilityResultManager.VariabilityResultFileExtension> {
    
    // If this is null, it means that results are not imported yet
    private SmartElement content = null;
    
    /**
     * Defaults of 20 and RC2 apply whenever the one-argument constructor is used, including inside
     * cloneResultManager.
     */
    private double              threshold       = 20d;
    private ReliabilityClass    reliabilityClass = ReliabilityClass.RC2;
    
    public VariabilityResultManager(Calculable calculable) {
        super(calculable);
    }
    
    /**
     * Chains to the single-argument constructor so the superclass setup runs first. It then
     * overwrites the defaults directly, so building a manager this way never marks the calculable
     * as modified.
     */
    public VariabilityResultManager(Calculable calculable,
                                    double     threshold,
                                    ReliabilityClass reliabilityClass) {
        this(calculable);
        this.threshold         = threshold;
        this.reliabilityClass  = reliabilityClass;
    }
    
    @Override
    public boolean areResultsLoaded() {
        return content != null;
    }
    
    @Override
    protected void unloadResults() {
        content = null;
    }
    
    @Override
    public VariabilityResultManager cloneResultManager(Calculable newCalculable) {
        // Only the threshold and reliability class are copied. The clone's content stays null, so
        // areResultsLoaded is false on it until results are set again.
        VariabilityResultManager variabilityResultManager =
                new VariabilityResultManager(newCalculable);
        variabilityResultManager.threshold        = threshold;
        variabilityResultManager.reliabilityClass = reliabilityClass;
        return variabilityResultManager;
    }
    
    @Override
    public Sequence<VariabilityResultFileExtension> getExtensions() {
        // Builds a new list from every constant of the enum on each call; with the single constant
        // this is a one-element sequence holding STY.
        return new SmartList<>(VariabilityResultFileExtension.values());
    }
    
    @Override
    public VariabilityResultFileExtension getMainExtension() {
        return VariabilityResultFileExtension.STY;
    }
    
    public SmartElement getContent() {
        return content;
    }
    
    public void setContent(SmartElement content) {
        this.content = content;
    }
    
    public double getThreshold() {
        return threshold;
    }
    
    public void setThreshold(double threshold) {
        // The value is compared before it is assigned, so setting the current value again does not
        // flag the calculable as modified. The notification is sent with a null argument.
        if (this.threshold != threshold) {
            calculable.setAsModified(null);
        }
        this.threshold = threshold;
    }
    
    public ReliabilityClass getReliabilityClass() {
        return reliabilityClass;
    }
    
    public void setReliabilityClass(ReliabilityClass reliabilityClass) {
        if (reliabilityClass != this.reliabilityClass) {
            calculable.setAsModified(null);
        }
        this.reliabilityClass = reliabilityClass;
    }
    
    public enum VariabilityResultFileExtension
    implements ResultManager.ResultFileExtension {
        STY;
        
        @Override
        public String getStringExtension() {
            // For STY this yields ".sty". Lowercasing with Locale.ROOT keeps the result the same
            // whatever the default locale is.
            return '.' + name().toLowerCase(Locale.ROOT);
        }
    }
    
    /**
     * The ELU beta limit rises with the class: 4.2 for RC1, 4.7 for RC2 and 5.2 for RC3. The ELS
     * beta limit is 2.9 for all three.
     */
    public enum ReliabilityClass
    implements XMLExportableEnum<ReliabilityClass> {
        RC1 {
            @Override
            public double getELUBetaLimit() {
                return 4.2;
            }
            @Override
            public double getELSBetaLimit() {
                return 2.9;
            }
        },
        RC2 {
            @Override
            public double getELUBetaLimit() {
                return 4.7;
            }
            @Override
            public double getELSBetaLimit() {
                return 2.9;
            }
        },
        RC3 {
            @Override
            public double getELUBetaLimit() {
                return 5.2;
            }
            @Override
            public double getELSBetaLimit() {
                return 2.9;
            }
        };
        
        public abstract double getELUBetaLimit();
        public abstract double getELSBetaLimit();
    }
}
