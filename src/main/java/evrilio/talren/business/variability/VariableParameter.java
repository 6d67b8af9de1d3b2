package evrilio.talren.business.variability;

import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;

import evrilio.common.Resource;
import evrilio.common.xml.DefaultSmartElement;
import evrilio.common.xml.ReferenceContainer;
import evrilio.common.xml.ReferenceNotFoundException;
import evrilio.common.xml.SmartElement;
import evrilio.common.xml.XMLExportable;
import evrilio.common.xml.XMLExportableEnum;
import evrilio.common.xml.XMLExportablePrototype;
import evrilio.common.xml.XMLImporter;
import evrilio.talren.business.Project;
import evrilio.talren.business.ProjectUtils;
import evrilio.talren.business.Situation;
import evrilio.talren.business.Stage;
import evrilio.talren.business.StandardProject;
import evrilio.talren.business.StandardSoilLayer;
import evrilio.talren.business.control.ControlSet;
import evrilio.talren.business.control.SituationVariabilityNullParameterMeanError;
import evrilio.talren.business.control.SituationVariabilityNullParameterVariationCoefficientError;
import evrilio.talren.business.soilaction.RealAnchor;
import evrilio.talren.business.soilaction.RealDistributedLoad;
import evrilio.talren.business.soilaction.RealLinearLoad;
import evrilio.talren.business.soilaction.RealNail;
import evrilio.talren.business.soilaction.RealStrip;
import evrilio.talren.business.soilaction.RealStrut;
import evrilio.talren.business.soilaction.SoilAction;

/**
 * Represents a parameter used during an actual variability study.
 *
 *
 */
public class VariableParameter extends AbstractParameter implements XMLExportable<VariableParameter, VariableParameter.VariableParameterImporter> {

    /**
     * The type of law associated to this parameter.
     */
    public static enum LawType implements XMLExportableEnum<LawType> {
        NORMAL_LAW() {
            @Override
            public String toString() {
                return Resource.getLabel("loi_normale");
            }

            @Override
            public double u(double value, double mean, double standardDeviation) {
                // Standard normal variate: for value 12, mean 10 and deviation 2, u is (12 - 10) /
                // 2 = 1.
                return (value - mean) / standardDeviation;
            }
        },
        LOG_NORMAL_LAW() {
            @Override
            public String toString() {
                return Resource.getLabel("loi_log_normale");
            }

            @Override
            public double u(double value, double mean, double standardDeviation) {
                // Converts mean and deviation into the parameters of the underlying normal law of
                // log(value); value and mean must be positive for the logarithms to be defined.
                return (Math.log(value) - Math.log(mean / Math.sqrt(1 + Math.pow(standardDeviation / mean, 2)))) / Math.sqrt(Math.log(1 + Math.pow(standardDeviation / mean, 2)));
            }
        };

        public abstract double u(double value, double mean, double standardDeviation);
    }

    /**
     * The study currently using this parameter, or null if none.
     */
    private Study study = null;

    /**
     * The parameter current mean value.
     */
    private double currentMean = getInitialMean();

    /**
     * The parameter variation coefficient value.
     */
    private double variationCoefficient;

    /**
     * The parameter law type.
     */
    private LawType lawType;

    /**
     * Constructor.
     *
     * @param availableParameter The model of the variable parameter.
     */
    public VariableParameter(AvailableParameter availableParameter) {

        super(availableParameter.getVariabilityProvider(), availableParameter.getDescriptor());

        // The default coefficient of 0.1 gives a standard deviation of 10 % of the mean.
        variationCoefficient = 0.1;
        lawType = LawType.NORMAL_LAW;
    }

    /**
     * Private constructor used for deep clone and XML stuff.<br>
     * The variation coefficient and the law type are set afterwards by the caller.
     *
     * @param variabilityProvider The provider associated to the variable parameter.
     * @param descriptor The descriptor associated to the variable parameter.
     */
    private VariableParameter(VariabilityProvider variabilityProvider, ParameterDescriptor<? extends VariabilityProvider> descriptor) {
        super(variabilityProvider, descriptor);
    }

    public Study getStudy() {
        return study;
    }

    public void setStudy(Study study) {

        // A study may be attached only when none is present; detaching first requires passing
        // null.
        if (study != null && this.study != null) {
            throw new IllegalStateException("A study cannot overwrite another one.");
        }

        this.study = study;
    }

    /**
     * Gets the parameter initial mean value.
     *
     * @return The parameter initial mean value.
     */
    public double getInitialMean() {
        return getDescriptor2().getValue(variabilityProvider);
    }

    /**
     * Sets the parameter initial mean value.
     *
     * @pre <code>initialMean &gt;= 0</code>
     * @warning As this method will set the variabilityProvider reference value, its value will become
     *          dirty!
     * @param initialMean The parameter initial mean value.
     */
    public void setInitialMean(double initialMean) {
        // Writes straight into the provider, so it changes the project model itself, not only this
        // parameter.
        getDescriptor2().setValue(variabilityProvider, initialMean);
    }

    /**
     * Gets the parameter current mean value.
     *
     * @return The parameter current mean value.
     */
    public double getCurrentMean() {
        return currentMean;
    }

    /**
     * Sets the parameter current mean value.
     *
     * @pre <code>mean &gt;= 0</code>
     * @param mean The parameter current mean value.
     */
    public void setCurrentMean(double mean) {
        currentMean = mean;
    }

    /**
     * Gets the parameter variation coefficient.
     *
     * @return The parameter variation coefficient value.
     */
    public double getVariationCoefficient() {
        return variationCoefficient;
    }

    /**
     * Sets the parameter variation coefficient.
     *
     * @pre <code>variationCoefficient &gt;= 0</code>
     * @param variationCoefficient The parameter variation coefficient value.
     */
    public void setVariationCoefficient(double variationCoefficient) {

        if (variationCoefficient != this.variationCoefficient) {
            // Looked up by identity across the project; a parameter not yet added to a manager
            // gives a null situation here.
            ProjectUtils.getProject().setAsModified(getConcernedSituation(this));
        }

        this.variationCoefficient = variationCoefficient;
    }

    /**
     * Gets the parameter initial standard deviation.
     *
     * @return The parameter initial standard deviation.
     */
    public double getInitialStandardDeviation() {
        // Deviation scales with the mean: for mean 20 and coefficient 0.1 it is 2.
        return getInitialMean() * variationCoefficient;
    }

    /**
     * Gets the parameter current standard deviation.
     *
     * @return The parameter current standard deviation.
     */
    public double getCurrentStandardDeviation() {
        return getCurrentMean() * variationCoefficient;
    }

    /**
     * Gets the parameter law type.
     *
     * @return The parameter law type.
     */
    public LawType getLawType() {
        return lawType;
    }

    /**
     * Sets the parameter law type.
     *
     * @param lawType The parameter law type.
     */
    public void setLawType(LawType lawType) {

        if (lawType != this.lawType) {
            ProjectUtils.getProject().setAsModified(getConcernedSituation(this));
        }

        this.lawType = lawType;
    }

    public ControlSet getControls(ControlSet controlSet, Situation situation) {

        controlSet.addControl(new SituationVariabilityNullParameterMeanError(situation, this));
        controlSet.addControl(new SituationVariabilityNullParameterVariationCoefficientError(situation, this));

        return controlSet;
    }

    /**
     * Creates a deep clone of the instance.
     *
     * @return A deep clone of the instance.
     */
    public VariableParameter cloneVariableParameter() {

        // The study is deliberately not copied, so a clone starts unstudied; the provider and
        // descriptor are shared, not copied.
        VariableParameter variableParameter = new VariableParameter(variabilityProvider, descriptor);

        variableParameter.variationCoefficient = variationCoefficient;
        variableParameter.lawType = lawType;

        return variableParameter;
    }

    //  >------------------------------------------------------------------------------------------
    //  > XMLExportable Stuff
    //  >------------------------------------------------------------------------------------------
    @Override
    public SmartElement exportToXML(String tag) {

        // Create the VariableParameter element
        SmartElement element = new DefaultSmartElement(tag);

        element.setAttribute2("identifier", getDescriptor().getIdentifier());

        // The provider writes its own identity into the same element; the importer reads the
        // "providerType" attribute from there.
        variabilityProvider.storeToXML(element);

        element.setAttribute2("variationCoefficient", variationCoefficient);
        element.setAttribute2("lawType", lawType);

        return element;
    }

    private static Situation getConcernedSituation(VariableParameter vp) {

        for (Stage stage : ProjectUtils.getProject().getStages()) {
            for (Situation situation : stage.getSituations()) {
                for (VariableParameter situationsVariableParameter : situation.getVariabilityManager().getVariableParameters()) {

                    if (situationsVariableParameter == vp) {
                        return situation;
                    }
                }
            }
        }

        return null;
    }

    /**
     * A VariableParameterImporter object is able to recreate a VariableParameter from a SmartElement.
     */
    public static class VariableParameterImporter implements XMLImporter<VariableParameter> {
        @Override
        public VariableParameter importFromXML(SmartElement element, ReferenceContainer referenceContainer) throws ReferenceNotFoundException, Exception {

            VariableParameter variableParameter = new VariableParameter(restoreVariabilityProvider(element, referenceContainer),
                    ParameterDescriptorUtils.getVariableParameterDescriptor(element.getAttributeValue2("identifier")));

            variableParameter.variationCoefficient = element.getAttributeValue2(XMLExportablePrototype.DOUBLE, "variationCoefficient");
            variableParameter.lawType = element.getAttributeValue2(LawType.class, "lawType");

            return variableParameter;
        }

        private static VariabilityProvider restoreVariabilityProvider(SmartElement element, ReferenceContainer referenceContainer) {

            String[] packages = new String[]{
                Project.class.getPackage().getName(),
                SoilAction.class.getPackage().getName()
            };

            String variabilityProviderClass = element.getAttributeValue2(VariabilityProviderPrototype.PROVIDER_TYPE);

            // Map old names to the current class names
            if (variabilityProviderClass.equals("Project")) {
                variabilityProviderClass = StandardProject.class.getSimpleName();
            } else if (variabilityProviderClass.equals("SoilLayer") || variabilityProviderClass.equals("RealSoilLayer")) {
                variabilityProviderClass = StandardSoilLayer.class.getSimpleName();
            } else if (variabilityProviderClass.equals("Anchor")) {
                variabilityProviderClass = RealAnchor.class.getSimpleName();
            } else if (variabilityProviderClass.equals("Nail")) {
                variabilityProviderClass = RealNail.class.getSimpleName();
            } else if (variabilityProviderClass.equals("Strip")) {
                variabilityProviderClass = RealStrip.class.getSimpleName();
            } else if (variabilityProviderClass.equals("Strut")) {
                variabilityProviderClass = RealStrut.class.getSimpleName();
            } else if (variabilityProviderClass.equals("DistributedLoad")) {
                variabilityProviderClass = RealDistributedLoad.class.getSimpleName();
            } else if (variabilityProviderClass.equals("LinearLoad")) {
                variabilityProviderClass = RealLinearLoad.class.getSimpleName();
            }

            Class clazz = null;
            // Tries each package in turn and keeps the first class that loads; load failures are
            // skipped on purpose.
            for (int i = 0; i < packages.length; i++) {

                try {
                    clazz = Class.forName(packages[i] + "." + variabilityProviderClass);
                    break;
                } catch (Exception ex) {
                }
            }

            if (clazz == null) {
                throw new IllegalStateException("Unable to find the VariabilityProvider class");
            }

            ParameterizedType parameterizedType = null;
            // Only interfaces declared directly on the class are inspected, so the provider must
            // itself name VariabilityProvider or VariabilityProviderRoot.
            for (Type type : clazz.getGenericInterfaces()) {

                if (type instanceof ParameterizedType) {
                    if (((ParameterizedType)type).getRawType().equals(VariabilityProvider.class)
                            || ((ParameterizedType)type).getRawType().equals(VariabilityProviderRoot.class)) {
                        parameterizedType = (ParameterizedType)type;
                    }
                }
            }

            if (parameterizedType == null) {
                throw new IllegalStateException("Unable to find the associated VariabilityProviderRestorator class");
            }

            try {
                // The second type argument is the restorator class; it must be a concrete class
                // with a public no-argument constructor.
                return ((VariabilityProvider.VariabilityProviderRestorator)((Class)parameterizedType.getActualTypeArguments()[1]).newInstance()).restoreFromXML(element, referenceContainer);
            } catch (Exception ex) {
                throw new IllegalStateException("Unable to restore the VariabilityProvider object", ex);
            }
        }
    }
}
