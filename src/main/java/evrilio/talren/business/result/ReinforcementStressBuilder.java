/*
 * Builds immutable ReinforcementStress objects for nails, anchors, strips and struts. A caller
 * obtains an instance from builder(), chains setters that each store one value and return this,
 * then calls exactly one build method for the kind it needs. Each build method creates a private
 * implementation and first runs the shared checks. It then checks the fields that its kind needs,
 * throwing IllegalArgumentException at the first missing value. The builder keeps its values after
 * a build, so it can build again and each call gives a new object.
 */
package evrilio.talren.business.result;

import evrilio.talren.business.soilaction.SingleAnchor;
import evrilio.talren.business.soilaction.SingleNail;
import evrilio.talren.business.soilaction.SingleReinforcement;
import evrilio.talren.business.soilaction.SingleStrip;
import evrilio.talren.business.soilaction.SingleStrut;

/**
 * Builder for simplifying logic building inside {@link ReinforcementStress} objects
 */
public class ReinforcementStressBuilder {
    
    private SingleReinforcement reinforcement = null;
    /**
     * NaN marks a double that has not been set, so passing NaN to a setter counts as leaving it
     * unset and makes the build fail.
     */
    private double tr = Double.NaN;
    private ITensileProperty iTensileProperty = null;
    private IPTensileProperty ipTensileProperty = null;
    private double lu = Double.NaN;
    private double tc = Double.NaN;
    private IShearProperty iShearProperty = null;
    private IPShearProperty ipShearProperty = null;

    /**
     * Instances come only from builder().
     */
    private ReinforcementStressBuilder() {
        // Private constructor
    }

    public ReinforcementStressBuilder setReinforcement(SingleReinforcement reinforcement) {
        this.reinforcement = reinforcement;
        return this;
    }

    public ReinforcementStressBuilder setTr(double tr) {
        this.tr = tr;
        return this;
    }

    public ReinforcementStressBuilder setITensileProperty(ITensileProperty iTensileProperty) {
        this.iTensileProperty = iTensileProperty;
        return this;
    }

    public ReinforcementStressBuilder setIPTensileProperty(IPTensileProperty ipTensileProperty) {
        this.ipTensileProperty = ipTensileProperty;
        return this;
    }

    public ReinforcementStressBuilder setLu(double lu) {
        this.lu = lu;
        return this;
    }

    public ReinforcementStressBuilder setTc(double tc) {
        this.tc = tc;
        return this;
    }

    public ReinforcementStressBuilder setIShearProperty(IShearProperty iShearProperty) {
        this.iShearProperty = iShearProperty;
        return this;
    }

    public ReinforcementStressBuilder setIPShearProperty(IPShearProperty ipShearProperty) {
        this.ipShearProperty = ipShearProperty;
        return this;
    }

    /**
     * Checks and copies the four fields common to every stress kind in a fixed order:
     * reinforcement, tr, iTensileProperty, then ipTensileProperty. If a later check throws, the
     * fields already copied stay on a target that is then discarded. The builder can write the
     * private fields of the implementations because they are nested in this class.
     */
    private void buildReinforcementStress(ReinforcementStressImpl<?> target) {
        if (reinforcement == null) {
            throw new IllegalArgumentException("Reinforcement must be not null");
        }
        target.reinforcement = reinforcement;
        if (Double.isNaN(tr)) {
            throw new IllegalArgumentException("TR must be specified");
        }
        target.tr = tr;
        if (iTensileProperty == null) {
            throw new IllegalArgumentException("ITensile property must be not null");
        }
        target.iTensileProperty = iTensileProperty;
        if (ipTensileProperty == null) {
            throw new IllegalArgumentException("IPTensile property must be not null");
        }
        target.ipTensileProperty = ipTensileProperty;
    }

    /**
     * Nails need every builder field. After the common fields, lu, tc, iShearProperty and
     * ipShearProperty must all be set, checked in that order. For example, a builder with
     * everything except tc fails with "TC must be specified".
     */
    public NailStress buildNailStress() {
        NailStressImpl ns = new NailStressImpl();
        buildReinforcementStress(ns);
        if (Double.isNaN(lu)) {
            throw new IllegalArgumentException("LU must be specified");
        }
        ns.lu = lu;
        if (Double.isNaN(tc)) {
            throw new IllegalArgumentException("TC must be specified");
        }
        ns.tc = tc;
        if (iShearProperty == null) {
            throw new IllegalArgumentException("IShear property must be not null");
        }
        ns.iShearProperty = iShearProperty;
        if (ipShearProperty == null) {
            throw new IllegalArgumentException("IPShear property must be not null");
        }
        ns.ipShearProperty = ipShearProperty;
        return ns;
    }

    /**
     * Anchors need lu besides the common fields; tc and the shear properties are ignored even if
     * set.
     */
    public AnchorStress buildAnchorStress() {
        AnchorStressImpl as = new AnchorStressImpl();
        buildReinforcementStress(as);
        if (Double.isNaN(lu)) {
            throw new IllegalArgumentException("LU must be specified");
        }
        as.lu = lu;
        return as;
    }

    /**
     * Same rules as for anchors: strips need lu beyond the common fields and ignore tc and the
     * shear properties.
     */
    public StripStress buildStripStress() {
        StripStressImpl ss = new StripStressImpl();
        buildReinforcementStress(ss);
        if (Double.isNaN(lu)) {
            throw new IllegalArgumentException("LU must be specified");
        }
        ss.lu = lu;
        return ss;
    }

    /**
     * Struts need only the common fields; lu, tc and the shear properties are ignored.
     */
    public StrutStress buildStrutStress() {
        StrutStressImpl ss = new StrutStressImpl();
        buildReinforcementStress(ss);
        return ss;
    }

    public static ReinforcementStressBuilder builder() {
        return new ReinforcementStressBuilder();
    }

    /**
     * Holds the fields that every stress kind shares. The fields are written only by
     * buildReinforcementStress and have no setters, so built objects do not change afterwards.
     */
    private static abstract class ReinforcementStressImpl<R extends SingleReinforcement>
            implements ReinforcementStress<R> {

        private SingleReinforcement reinforcement;
        private double tr;
        private ITensileProperty iTensileProperty;
        private IPTensileProperty ipTensileProperty;

        @Override
        public R getReinforcement() {
            // The stored value is a plain SingleReinforcement and this cast is unchecked under
            // erasure. Matching the reinforcement given to the builder with the kind of stress
            // built is left to the caller.
            return (R) reinforcement;
        }

        @Override
        public double getTr() {
            return tr;
        }

        @Override
        public ITensileProperty getITensileProperty() {
            return iTensileProperty;
        }

        @Override
        public IPTensileProperty getIPTensileProperty() {
            return ipTensileProperty;
        }
    }

    /**
     * Nail stress with the four extra values that buildNailStress requires.
     */
    private static class NailStressImpl extends ReinforcementStressImpl<SingleNail>
            implements NailStress {

        private double lu;
        private double tc;
        private IShearProperty iShearProperty;
        private IPShearProperty ipShearProperty;

        private NailStressImpl() {
            super();
        }

        @Override
        public double getLu() {
            return lu;
        }

        @Override
        public double getTc() {
            return tc;
        }

        @Override
        public IShearProperty getIShearProperty() {
            return iShearProperty;
        }

        @Override
        public IPShearProperty getIPShearProperty() {
            return ipShearProperty;
        }
    }

    /**
     * Anchor stress that adds only lu.
     */
    private static class AnchorStressImpl extends ReinforcementStressImpl<SingleAnchor>
            implements AnchorStress {

        private double lu;

        private AnchorStressImpl() {
            super();
        }

        @Override
        public double getLu() {
            return lu;
        }
    }

    /**
     * Strip stress that adds only lu.
     */
    private static class StripStressImpl extends ReinforcementStressImpl<SingleStrip>
            implements StripStress {

        private double lu;

        private StripStressImpl() {
            super();
        }

        @Override
        public double getLu() {
            return lu;
        }
    }

    /**
     * Strut stress with no fields beyond the common ones.
     */
    private static class StrutStressImpl extends ReinforcementStressImpl<SingleStrut>
            implements StrutStress {

        private StrutStressImpl() {
            super();
        }
    }

}
