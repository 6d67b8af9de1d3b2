package evrilio.talren.business.control;

import evrilio.common.Resource;
import evrilio.common.Sequence;
import evrilio.talren.business.Situation;
import evrilio.talren.business.SoilLayerCondition;

/**
 * Check if two SoilLayerCondition have exactly same conditions.
 * <p>
 * <b>Gravity information</b>. For a SoilLayerCondition that have the same
 * conditions as another one, perhaps we can delete conditions (just overide the
 * cohesion for example).
 * 
 * @see SoilLayerCondition#equals(Object)
 */
public class SituationIdenticalSoilLayerConditionInformation extends
        AbstractCachedControl<Situation> {

    /**
     * Constructor.
     * 
     * @param situation
     *            The situation to check.
     */
    public SituationIdenticalSoilLayerConditionInformation(
            final Situation situation) {

        super(situation);

    }

    /**
     * {@inheritDoc}
     */
    @Override
    protected boolean isPassedImpl() {

        // Pairs are compared with SoilLayerCondition.equals, so what counts as identical depends
        // on that method.
        Sequence<SoilLayerCondition> soilLayerConditions = controllable
                .getSoilLayerConditions();
        for (int i = 0; i < soilLayerConditions.size(); i++) {
            // Starting j after i compares each unordered pair once and never compares an element
            // with itself: n(n-1)/2 comparisons, for example 6 for 4 conditions.
            for (int j = i + 1; j < soilLayerConditions.size(); j++) {
                if (soilLayerConditions.get(i).equals(
                        soilLayerConditions.get(j))) {
                    // One duplicate pair is enough to fail. Empty or single-element lists always
                    // pass.
                    return false;
                }
            }
        }
        return true;

    }

    /**
     * {@inheritDoc}
     */
    @Override
    public ControlGravity getGravity() {
        return ControlGravity.INFORMATION;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public String getMessage() {
        return Resource.getLabel("conditions_passage_identiques");
    }

}
