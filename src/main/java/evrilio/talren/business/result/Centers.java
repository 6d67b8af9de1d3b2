package evrilio.talren.business.result;

import java.util.Collections;
import java.util.Comparator;

import evrilio.common.ImmutablePoint;
import evrilio.common.List2;
import evrilio.common.Sequence;
import evrilio.common.SmartList;

/**
 * Set of centres, each point kept once with the smallest safety factor given for it.
 */
public class Centers {

    /**
     * Orders centres by increasing safety factor.
     */
    private static final Comparator<Center> F_MIN_COMPARATOR = new Comparator<Center>() {
        // Double.compare puts NaN after every number, so centres with a NaN safety factor sort
        // last.
        public int compare(Center o1, Center o2) {
            return Double.compare(o1.getFMin(), o2.getFMin());
        }
    };

    private final List2<Center> centers;

    public Centers() {
        centers = new SmartList<Center>();
    }

    /**
     * Adds the centre if its point is not yet known; otherwise keeps, for that point, the
     * smallest of the two safety factors.
     */
    public void addIfNeeded(Center center) {
        // Linear search on point equality, so each add costs time in proportion to the number of
        // centres held.
        for (int i = 0; i < centers.size(); i++) {
            Center known = centers.get(i);
            if (known.getPoint().equals(center.getPoint())) {
                // The comparison is strict, so on a tie the first centre stays. A NaN factor
                // neither replaces another nor is replaced.
                if (center.getFMin() < known.getFMin()) {
                    centers.set(i, center);
                }
                return;
            }
        }
        centers.add(center);
    }

    public Sequence<Center> getCenters() {
        return centers.cloneSequence();
    }

    /**
     * @return the centres by increasing safety factor
     */
    public Sequence<Center> getSortedCenters() {
        List2<Center> sortedCenters = new SmartList<Center>(centers);
        // Collections.sort is stable, so centres with equal factors keep their insertion order.
        Collections.sort(sortedCenters, F_MIN_COMPARATOR);
        return sortedCenters;
    }

    /**
     * @return the centre with the smallest safety factor, or null if there is none
     */
    public Center getFMinCenter() {
        Center fMinCenter = null;
        for (Center center : centers) {
            // The comparison is strict, so factors 1.4, 1.2, 1.2 give the first 1.2 centre. A NaN
            // first centre is never displaced.
            if (fMinCenter == null || center.getFMin() < fMinCenter.getFMin()) {
                fMinCenter = center;
            }
        }
        return fMinCenter;
    }

    /**
     * @return the safety factor kept for the given point, or NaN if it is no centre
     */
    public double getFMinForPoint(ImmutablePoint point) {
        for (Center center : centers) {
            if (center.getPoint().equals(point)) {
                return center.getFMin();
            }
        }
        // Callers must test the result with Double.isNaN, because NaN == NaN is false.
        return Double.NaN;
    }

    public int getSize() {
        return centers.size();
    }

}
