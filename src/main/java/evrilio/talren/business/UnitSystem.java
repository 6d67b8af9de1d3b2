package evrilio.talren.business;

import evrilio.common.CodedEnum;
import evrilio.common.xml.XMLExportableEnum;

/**
 * Each constant converts values between the kN base system and itself and supplies the unit labels
 * for force, pressure, weight, moment and stiffness, while the length and angle labels are shared
 * by all three.
 */
public enum UnitSystem implements XMLExportableEnum<UnitSystem>, CodedEnum {
    KN {

        @Override
        public double convertValue(final double value) {
            // The kN system is the base, so converting and reverting both return the value
            // unchanged.
            return value;
        }

        @Override
        public double revertValue(final double value) {
            return value;
        }

        @Override
        public double getDefaultQValue() {
            // The base default; the other systems return this same 10 kN expressed in their own
            // units.
            return 10d;
        }

        @Override
        public String getForceUnitString() {
            return "kN";
        }

        @Override
        public String getForceByLinearMeterUnitString() {
            return "kN/ml";
        }

        @Override
        public String getPressureUnitString() {
            return "kPa";
        }

        @Override
        public String getPressureByMeterUnitString() {
            return "kPa/m";
        }

        @Override
        public String getVolumicWeightUnitString() {
            return "kN/m3";
        }

        @Override
        public String getMomentUnitString() {
            return "kN.m";
        }

        @Override
        public String getStiffnessUnitString() {
            return "kN.m2";
        }
    }, MN {

        @Override
        public double convertValue(final double value) {
            // 10 kN becomes 10/1000 = 0.01 MN, which is exactly the default q value below;
            // revertValue multiplies by 1000 to go back.
            return value/1000d;
        }

        @Override
        public double revertValue(final double value) {
            return value*1000d;
        }

        @Override
        public double getDefaultQValue() {
            return 0.01d;
        }

        @Override
        public String getForceUnitString() {
            return "MN";
        }

        @Override
        public String getForceByLinearMeterUnitString() {
            return "MN/ml";
        }

        @Override
        public String getPressureUnitString() {
            return "MPa";
        }

        @Override
        public String getPressureByMeterUnitString() {
            return "MPa/m";
        }

        @Override
        public String getVolumicWeightUnitString() {
            return "MN/m3";
        }

        @Override
        public String getMomentUnitString() {
            return "MN.m";
        }

        @Override
        public String getStiffnessUnitString() {
            return "MN.m2";
        }
    }, T {

        @Override
        public double convertValue(final double value) {
            // Divides by 10, so 30 kN becomes 3 here; revertValue multiplies by 10 to undo it.
            return value/10d;
        }

        @Override
        public double revertValue(final double value) {
            // Inverse of convertValue for this system: 3 becomes 30 in the kN base.
            return value*10;
        }

        // Matches the other systems under convertValue: 10 kN maps to 0.01 in MN and to 1 in
        // this system, so this default is the converted kN default.
        @Override
        public double getDefaultQValue() {
            return 1d;
        }

        @Override
        public String getForceUnitString() {
            return "t";
        }

        @Override
        public String getForceByLinearMeterUnitString() {
            return "t/ml";
        }

        @Override
        public String getPressureUnitString() {
            return "t/m2";
        }

        @Override
        public String getPressureByMeterUnitString() {
            return "t/m2/m";
        }

        @Override
        public String getVolumicWeightUnitString() {
            return "t/m3";
        }

        @Override
        public String getMomentUnitString() {
            return "t.m";
        }

        @Override
        public String getStiffnessUnitString() {
            return "t.m2";
        }
    };

    /** Converts a value expressed in the kN system to this unit system. */
    public abstract double convertValue(double value);
    
    /** Converts a value expressed in this unit system back to the kN system. */
    public abstract double revertValue(double value);
    
    /** Returns the default q value for this unit system. */
    public abstract double getDefaultQValue();
    
    /**
     * Lengths are in metres for every unit system, so this method is not overridden.
     */
    public String getLengthUnitString() {
        return "m";
    }
    
    /**
     * Angles are in degrees for every unit system.
     */
    public String getAngleUnitString() {
        return "°";
    }
    
    public abstract String getForceUnitString();

    public abstract String getForceByLinearMeterUnitString();

    public abstract String getPressureUnitString();

    public abstract String getPressureByMeterUnitString();

    public abstract String getVolumicWeightUnitString();

    public abstract String getMomentUnitString();

    public abstract String getStiffnessUnitString();

    @Override
    public int getCode() {
        // The codes are 0 for KN, 1 for MN and 2 for T; reordering the constants would change the
        // stored codes.
        return ordinal();
    }
    
    public static UnitSystem getUnitSystemFromPRJ(final int unitSystemFromPRJ) {
        // Unknown codes fall back to the kN system
        switch(unitSystemFromPRJ){
            // These codes match getCode, so getUnitSystemFromPRJ(u.getCode()) returns u for each
            // of the three constants.
            case 0:
                return KN;
            case 1:
                return MN;
            case 2:
                return T;
            default:
                return KN;
        }
    }
}
