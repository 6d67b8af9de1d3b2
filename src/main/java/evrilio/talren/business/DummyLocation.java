/*
 * Labels where a point sits along x relative to a geometry's bounds, and turns a label back into a
 * constant.
 */
package evrilio.talren.business;

import evrilio.common.Resource;
import evrilio.common.Tools;

public enum DummyLocation {
    X_MIN {
        @Override
        public String toString() {
            return "xMin";
        }
    },
    X_MAX {
        @Override
        public String toString() {
            return "xMax";
        }
    },
    BOTTOM {
        @Override
        public String toString() {
            return Resource.getLabel("fond_talus");
        }
    },
    ARBITRARY_X {
        @Override
        public String toString() {
            return "?";
        }
    };

    public static DummyLocation getDummyLocation(final Point point, final GeometryBased geometryBased) {
        // xMin is tested first, so when xMin and xMax lie within 0.001 of each other a point there
        // gets X_MIN; this method never yields BOTTOM.
        return Tools.areApproximatelyEqual(point.getX(), geometryBased.getXMin(), 0.001D) ? X_MIN
                : Tools.areApproximatelyEqual(point.getX(), geometryBased.getXMax(), 0.001D) ? X_MAX
                : ARBITRARY_X;
    }

    public static DummyLocation getDummyLocation(final String toString) {
        for(final DummyLocation dummyLocation : values()) {
            // Matches the toString text, so BOTTOM depends on the current localized label; unknown
            // text, including "?", gives ARBITRARY_X.
            if(dummyLocation.toString().equals(toString)) {
                return dummyLocation;
            }
        }
        return ARBITRARY_X;
    }
}
