package evrilio.talren.business.result;

import evrilio.common.ProgressMonitor;
import evrilio.common.Sequence;
import evrilio.common.task.Whiteboard;

/**
 * Result manager holding the failure surfaces decoded for its calculable, with the critical one
 * and the bounds used to show them.
 */
public interface FailureSurfaceContainer
        extends ResultManager<StandardResultManager, StandardResultManager.StandardResultFileExtension> {

    /**
     * Number of surfaces that the calculation may produce with the calculable's settings.
     */
    int getPotentialFailureSurfaceCount();

    Sequence<FailureSurface> getFailureSurfaces();

    FailureSurface getFailureSurface(int index);

    int getFailureSurfaceCount();

    void addFailureSurface(FailureSurface failureSurface);

    void removeFailureSurfaces();

    FailureSurface getCriticalFailureSurface();

    void setCriticalFailureSurface(FailureSurface criticalFailureSurface);

    /**
     * @return the smallest safety factor found for each centre
     */
    Centers getFMinForCenters();

    void setInferiorBoundFValue(double inferiorBoundFValue);

    void setSuperiorBoundFValue(double superiorBoundFValue);

    void setIsovalueFMin(double isovalueFMin);

    void setIsovalueFMax(double isovalueFMax);

    /**
     * Builds the isovalue triangles of the safety factors on the centres.
     */
    ProgressMonitor compileIsovalue(ProgressMonitor progressMonitor, Whiteboard whiteboard);

}
