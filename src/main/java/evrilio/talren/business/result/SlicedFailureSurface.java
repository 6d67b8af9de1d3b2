package evrilio.talren.business.result;

import evrilio.common.Sequence;

/**
 * Failure surface computed by slices (circle or polyline), with the slices read for it.
 */
public interface SlicedFailureSurface extends FailureSurface {

    double getLambda();

    double getMu();

    /**
     * Weight of the surface, 1 when lambda is 1 and mu is 0, smaller as they move away.
     */
    double getRelevance();

    int getRootCount();

    /**
     * Slices may be read later than the surface itself; the getters read them when needed.
     */
    Sequence<Slice> getSlices();

    Slice getSlice(int index);

    int getSliceCount();

    /**
     * Attaches slices that were read apart from the surface. It pairs with areSlicesRead().
     */
    void setSlices(Sequence<Slice> slices);

    boolean areSlicesRead();

}
