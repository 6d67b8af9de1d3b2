package evrilio.talren.business.variability;

import evrilio.common.List2;
import evrilio.common.Resource;
import evrilio.common.Sequence;
import evrilio.common.SmartList;
import evrilio.common.xml.DefaultSmartElement;
import evrilio.common.xml.ReferenceContainer;
import evrilio.common.xml.ReferenceNotFoundException;
import evrilio.common.xml.SmartElement;
import evrilio.common.xml.XMLExportable;
import evrilio.common.xml.XMLExportableEnum;
import evrilio.common.xml.XMLImporter;
import evrilio.common.xml.XMLUtils;
import evrilio.talren.business.ProjectUtils;
import evrilio.talren.business.Situation;

/**
 * This class is used to set up, use, and manage a variability study within a specific Situation.
 */
public class VariabilityManager
        implements XMLExportable<VariabilityManager, VariabilityManager.VariabilityManagerImporter> {

    /**
     * The Situation containing this VariabilityManager.
     */
    private final Situation situation;

    /**
     * The list of variable parameters.<br>
     * This list defines the parameters concerned in an uncertainty model.  An uncertainty model is
     * a set of algorithms to generate some random values using random deviates of parameters.<br>
     * This list also defines the parameters concerned in the DoE.  A DoE is an experimental plan
     * setting actual combination of the parameters values.
     */
    private final List2<VariableParameter> variableParameters;

    /**
     * The study type, or NONE if no study is configured.
     */
    private StudyType studyType;

    /**
     * The sensibility study type.
     */
    private SensibilityStudyType sensibilityStudyType;

    public VariabilityManager(Situation situation) {
        this.situation = situation;
        // A new manager starts with no parameters, no study and global sensibility as the default
        // sensibility type.
        variableParameters = new SmartList<>();
        studyType = StudyType.NONE;
        sensibilityStudyType = SensibilityStudyType.GLOBAL_SENSIBILITY;
    }

    /**
     * Used by cloning and XML import; the study types stay unset here and each caller must assign
     * them afterwards.
     */
    private VariabilityManager(Situation situation, List2<VariableParameter> variableParameters) {
        this.situation = situation;
        this.variableParameters = variableParameters;
    }

    //  >------------------------------------------------------------------------------------------
    //  > Accessors
    //  >------------------------------------------------------------------------------------------
    /**
     * Gets the designated variable parameter.
     *
     * @param index The index of the variable parameter to retrieve.
     * @return The designated variable parameter.
     */
    public VariableParameter getVariableParameter(int index) {
        return variableParameters.get(index);
    }

    /**
     * Gets the variable parameter referencing an AvailableParameter.
     *
     * @param availableParameter The parameter model to find.
     * @return The found variable parameter, or null if none.
     */
    public VariableParameter getVariableParameter(AvailableParameter availableParameter) {

        return getVariableParameter(availableParameter.getVariabilityProvider(),
                availableParameter.getDescriptor());
    }

    /**
     * Gets the variable parameter associated to the provided VariabilityProviderPrototype and
     * descriptor.
     *
     * @param provider The searched VariabilityProviderPrototype.
     * @param descriptor The searched descriptor.
     * @return The found variable parameter, or null if none.
     */
    public VariableParameter getVariableParameter(VariabilityProviderPrototype provider,
            ParameterDescriptor<? extends VariabilityProvider> descriptor) {

        for (VariableParameter variableParameter : variableParameters) {
            // Identity comparison on provider and descriptor; at most the first match is returned,
            // so duplicates added through addVariableParameter would be shadowed.
            if (variableParameter.getVariabilityProvider() == provider
                    && variableParameter.getDescriptor() == descriptor) {

                return variableParameter;
            }
        }

        return null;
    }

    /**
     * Gets the list of variable parameters.<br>
     * The order of the parameters is important for any uncertainty model.
     *
     * @return A Sequence listing the variable parameters.
     */
    public Sequence<VariableParameter> getVariableParameters() {
        // Returns a copy so callers iterating it cannot alter the manager's order, which
        // uncertainty models depend on.
        return variableParameters.cloneSequence();
    }

    /**
     * Gets the variable parameter count.
     *
     * @return The count of variable parameter.
     */
    public int getVariableParameterCount() {
        return variableParameters.size();
    }

    /**
     * Tests whether a parameter model interests an already existing variable parameter.<br>
     * An available parameter 'interests' a variable parameter if it's the model of the variable
     * parameter.
     *
     * @param availableParameter The tested parameter.
     * @return True if the parameter model interests an existing variable parameter.
     */
    public boolean alreadyContains(AvailableParameter availableParameter) {
        return getVariableParameter(availableParameter) != null;
    }

    /**
     * Tests whether a pair (provider,descriptor) interests an already existing variable
     * parameter.<br>
     * An available parameter 'interests' a variable parameter if it's the model of the variable
     * parameter.
     *
     * @param provider The tested VariabilityProviderPrototype.
     * @param descriptor The tested descriptor.
     * @return True if the pair (provider,descriptor) interests an existing variable parameter.
     */
    public boolean alreadyContains(VariabilityProvider provider,
            ParameterDescriptor<? extends VariabilityProvider> descriptor) {

        return getVariableParameter(provider, descriptor) != null;
    }

    //  >------------------------------------------------------------------------------------------
    //  > Mutators
    //  >------------------------------------------------------------------------------------------
    /**
     * Adds a variable parameter.<br>
     * The parameter is added at the end of the list.
     *
     * @param variableParameter The parameter to add.
     */
    public void addVariableParameter(VariableParameter variableParameter) {
        addVariableParameter(variableParameter, variableParameters.size());
    }

    /**
     * Adds a variable parameter.<br>
     * The parameter is added to the designated position.
     *
     * @param variableParameter The parameter to add.
     * @param index The position of the parameter in the list.
     */
    public void addVariableParameter(VariableParameter variableParameter, int index) {

        // The situation is flagged as modified before the insert, so it is flagged even if the
        // index is out of range and the add throws.
        ProjectUtils.getProject().setAsModified(situation);

        variableParameters.add(index, variableParameter);
    }

    /**
     * Removes a variable parameter.
     *
     * @param variableParameter The parameter to remove.
     */
    public void removeVariableParameter(VariableParameter variableParameter) {

        // Only a removal that actually happened marks the situation as modified.
        if (variableParameters.remove(variableParameter)) {
            ProjectUtils.getProject().setAsModified(situation);
        }
    }

    /**
     * Removes the designated variable parameter.
     *
     * @param index The index of the variable parameter to remove.
     * @return The removed variable parameter, or null if not found.
     */
    public VariableParameter removeVariableParameter(int index) {

        VariableParameter variableParameter = variableParameters.remove(index);

        if (variableParameter != null) {
            ProjectUtils.getProject().setAsModified(situation);
        }

        return variableParameter;
    }

    /**
     * Removes all the variable parameters.
     */
    public void removeVariableParameters() {

        // Marks the situation as modified even when the list is already empty.
        ProjectUtils.getProject().setAsModified(situation);

        variableParameters.clear();
    }

    //  >------------------------------------------------------------------------------------------
    //  > Study related
    //  >------------------------------------------------------------------------------------------
    /**
     * Checks if a parameter is currently used by a study.
     *
     * @param provider The checked VariabilityProviderPrototype.
     * @param descriptor The checked descriptor.
     * @return True if the parameter is currently studied.
     */
    public boolean isParameterCurrentlyStudied(VariabilityProviderPrototype provider,
            ParameterDescriptor<? extends VariabilityProvider> descriptor) {

        VariableParameter vp = getVariableParameter(provider, descriptor);

        if (vp == null) {
            return false;
        }

        // A parameter counts as studied only while a Study is attached to it, not merely because
        // it is in the list.
        return vp.getStudy() != null;
    }

    /**
     * Retrieves the parameter value used by the study.
     *
     * @param provider The checked VariabilityProviderPrototype.
     * @param descriptor The checked descriptor.
     * @return The current value of the parameter, or NaN if the parameter is not studied.
     */
    public double getStudiedParameterCurrentValue(VariabilityProviderPrototype provider,
            ParameterDescriptor<? extends VariabilityProvider> descriptor) {

        // NaN signals that no study drives the parameter; callers must test with Double.isNaN, as
        // NaN never equals itself.
        if (!isParameterCurrentlyStudied(provider, descriptor)) {
            return Double.NaN;
        }

        VariableParameter variableParameter = getVariableParameter(provider, descriptor);
        return variableParameter.getStudy().getCurrentValueForParameter(variableParameter);
    }

    public StudyType getStudyType() {
        return studyType;
    }

    public void setStudyType(StudyType studyType) {

        // Reference comparison is enough for enum constants; setting the same type does not mark
        // the project modified.
        if (studyType != this.studyType) {
            ProjectUtils.getProject().setAsModified(situation);
        }

        this.studyType = studyType;
    }

    public SensibilityStudyType getSensibilityStudyType() {
        return sensibilityStudyType;
    }

    public void setSensibilityStudyType(SensibilityStudyType sensibilityStudyType) {

        if (sensibilityStudyType != this.sensibilityStudyType) {
            ProjectUtils.getProject().setAsModified(situation);
        }

        this.sensibilityStudyType = sensibilityStudyType;
    }

    /**
     * Performs a deep clone of the VariabilityManager.
     *
     * @param newSituation The new Situation containing the VariabilityManager.
     * @return A new VariabilityManager with cloned variable parameters.
     */
    public VariabilityManager cloneVariabilityManager(Situation newSituation) {

        // Each parameter is cloned, so the new manager shares no VariableParameter with this one;
        // the clones carry no study.
        VariabilityManager vm =
                new VariabilityManager(newSituation, new SmartList<>(variableParameters,
                        variableParameter -> variableParameter.cloneVariableParameter()));

        vm.studyType = studyType;
        vm.sensibilityStudyType = sensibilityStudyType;

        return vm;
    }

    //  >------------------------------------------------------------------------------------------
    //  > XMLExportable Stuff
    //  >------------------------------------------------------------------------------------------
    @Override
    public SmartElement exportToXML(String tag) {

        SmartElement element = new DefaultSmartElement(tag);

        // Parameters are written in list order, and import reads them back in that order, keeping
        // the order uncertainty models rely on.
        for (VariableParameter variableParameter : variableParameters) {

            element.addContent2(variableParameter, "parameter");
        }

        element.setAttribute2("studyType", studyType);
        element.setAttribute2("sensibilityStudyType", sensibilityStudyType);

        return element;
    }

    /**
     * A VariabilityManagerImporter object is able to recreate a VariabilityManager from a
     * SmartElement.
     */
    public static class VariabilityManagerImporter implements XMLImporter<VariabilityManager> {

        @Override
        public VariabilityManager importFromXML(SmartElement element,
                ReferenceContainer referenceContainer)
                throws ReferenceNotFoundException, Exception {

            // Import the variable parameters
            List2<VariableParameter> variableParameters = new SmartList<>();

            // Parameters come back in document order, matching the export order.
            for (SmartElement variableParameterElement : element.getChildren2("parameter")) {

                variableParameters.add(XMLUtils.importFromXML(VariableParameter.class,
                        variableParameterElement, referenceContainer));
            }

            // Rebuild the VariabilityManager
            Situation situation = (Situation)referenceContainer.getReference("situation");
            // The situation must have been registered under the key "situation" in the reference
            // container before this importer runs.
            VariabilityManager vm = new VariabilityManager(situation, variableParameters);

            // Set the study type
            vm.studyType =
                    element.getAttributeValue2(StudyType.class, "studyType", StudyType.NONE);

            // A missing attribute falls back to the same defaults the public constructor uses.
            vm.sensibilityStudyType = element.getAttributeValue2(SensibilityStudyType.class,
                    "sensibilityStudyType", SensibilityStudyType.GLOBAL_SENSIBILITY);

            return vm;
        }
    }

    /**
     * Type of study allowed.
     */
    public static enum StudyType implements XMLExportableEnum<StudyType> {
        /**
         * No study.
         */
        NONE{ @Override
            public String toString() { return Resource.getLabel("aucune_analyse"); }
        },
        /**
         * Sensibility study.
         */
        SENSIBILITY_STUDY{ @Override
            public String toString() { return Resource.getLabel("etude_sensibilite"); }
        },
        /**
         * Response Surface Methodology study.
         */
        RESPONSE_SURFACE_METHODOLOGY_STUDY{ @Override
            public String toString() { return Resource.getLabel("etude_rsm"); }
        }
    }

    /**
     * Type of sensibility study allowed.
     */
    public static enum SensibilityStudyType implements XMLExportableEnum<SensibilityStudyType> {
        /**
         * Screening technique.
         */
        SCREENING{ @Override
            public String toString() { return Resource.getLabel("screening"); }
        },
        /**
         * Local sensibility study.
         */
        LOCAL_SENSIBILITY{ @Override
            public String toString() { return Resource.getLabel("sensibilite_locale"); }
        },
        /**
         * Global sensibility study.
         */
        GLOBAL_SENSIBILITY{ @Override
            public String toString() { return Resource.getLabel("sensibilite_globale"); }
        }
    }
}
