/*
 * Holds the failure surfaces computed for one Calculable, together with the display filters
 * (show-all, lower and upper F bounds, colorizing) and the isovalue settings. Each setter marks
 * the calculable modified when its value changes. Surfaces arrive one at a time through
 * addFailureSurface. removeFailureSurfaces clears them, but first keeps a snapshot of per-center F
 * values as remanent centers so painters can still draw them. compileIsovalue triangulates the
 * error-free centers, builds IsovalueTriangles from their F values, then cuts each triangle edge
 * at the rainbow color thresholds and groups the points into single-color subzones. The
 * isovalueTriangles list also serves as the lock for the triangles, the zone map and both color
 * managers.
 */
package evrilio.talren.business.result;

import java.awt.geom.Point2D;
import java.util.Iterator;
import java.util.Locale;

import evrilio.common.ColorManager;
import evrilio.common.Common;
import evrilio.common.GradientManager;
import evrilio.common.ImmutablePoint;
import evrilio.common.List2;
import evrilio.common.ProgressMonitor;
import evrilio.common.RainbowManager;
import evrilio.common.Resource;
import evrilio.common.Sequence;
import evrilio.common.SmartList;
import evrilio.common.Tools;
import evrilio.common.mesh.AbstractIsovaluePoint;
import evrilio.common.mesh.IsovalueCornerPoint;
import evrilio.common.mesh.IsovaluePoint;
import evrilio.common.mesh.IsovalueSubzone;
import evrilio.common.mesh.IsovalueTriangle;
import evrilio.common.mesh.IsovalueZoneMap;
import evrilio.common.mesh.MessageReceiver;
import evrilio.common.task.Styles;
import evrilio.common.task.Text;
import evrilio.common.task.Whiteboard;
import evrilio.talren.business.Calculable;
import evrilio.talren.business.CalculationMethod;
import evrilio.talren.business.FailureSurfaceType;
import evrilio.talren.business.PolygonalSurfacePoint;
import evrilio.talren.gui.isovalue.DelaunayTriangulator;
import evrilio.talren.gui.isovalue.ExpliciteIsovalueContainer;

/**
 * Binds AbstractResultManager to itself and to the StandardResultFileExtension set. It also serves
 * as the isovalue and failure-surface container used by the GUI and calculation code.
 */
public class StandardResultManager extends AbstractResultManager<StandardResultManager, StandardResultManager.StandardResultFileExtension> implements ExpliciteIsovalueContainer, FailureSurfaceContainer {
    private boolean showAllFailureSurfaces;
    private double inferiorBoundFValue;
    private boolean inferiorBoundEnabled;
    private double superiorBoundFValue;
    private boolean superiorBoundEnabled;
    private boolean colorizeFailureSurfaces;
    /**
     * Surfaces in insertion order, never holding null because addFailureSurface rejects it. Its
     * emptiness alone decides areResultsLoaded.
     */
    private final List2<FailureSurface> failureSurfaces;
    /**
     * Set from outside through setCriticalFailureSurface and reset to null by
     * removeFailureSurfaces. shouldDrawFailureSurface always draws it whatever the filters say.
     */
    private FailureSurface criticalFailureSurface;
    private FailureSurface selectedFailureSurface;
    /**
     * Besides holding the triangles, this list is the monitor that compileIsovalue,
     * removeFailureSurfaces and getIsovalueTriangles synchronize on.
     */
    private final List2<IsovalueTriangle> isovalueTriangles;
    /**
     * Always replaced by a new instance rather than emptied, so a helper holding the old map keeps
     * its old contents.
     */
    private IsovalueZoneMap isovalueZoneMap;
    /**
     * Null until compileIsovalue reaches its color stage, and nulled again on every reset.
     */
    private GradientManager gradientManager;
    private RainbowManager rainbowManager;
    private boolean isovalueVisible;
    private boolean gradientMode;
    private double isovalueFMin;
    private double isovalueFMax;
    /**
     * Snapshot of per-center results taken when surfaces are removed or when this manager is
     * cloned. addFailureSurface drops it, because fresh results replace it.
     */
    private Centers remanentCenters;

    /**
     * Defaults are all flags off, F bounds of 1.0 and 2.0, and an isovalue range of 1.0 to 2.0.
     */
    public StandardResultManager(Calculable calculable) {
        super(calculable);
        showAllFailureSurfaces = false;
        inferiorBoundFValue = 1.0;
        inferiorBoundEnabled = false;
        superiorBoundFValue = 2.0;
        superiorBoundEnabled = false;
        colorizeFailureSurfaces = false;
        failureSurfaces = new SmartList();
        criticalFailureSurface = null;
        selectedFailureSurface = null;
        isovalueTriangles = new SmartList();
        isovalueZoneMap = new IsovalueZoneMap();
        gradientManager = null;
        rainbowManager = null;
        isovalueVisible = false;
        gradientMode = false;
        isovalueFMin = 1.0;
        isovalueFMax = 2.0;
        remanentCenters = null;
    }

    public StandardResultManager(Calculable calculable, boolean showAllFailureSurfaces, double inferiorBoundFValue, boolean inferiorBoundEnabled, double superiorBoundFValue, boolean superiorBoundEnabled, boolean colorizeFailureSurfaces, boolean isovalueVisible, boolean gradientMode, double isovalueFMin, double isovalueFMax) {
        // Chaining first creates the lists and the zone map. The fields are then assigned directly
        // rather than through the setters, so restoring settings does not mark the calculable
        // modified.
        this(calculable);
        this.showAllFailureSurfaces = showAllFailureSurfaces;
        this.inferiorBoundFValue = inferiorBoundFValue;
        this.inferiorBoundEnabled = inferiorBoundEnabled;
        this.superiorBoundFValue = superiorBoundFValue;
        this.superiorBoundEnabled = superiorBoundEnabled;
        this.colorizeFailureSurfaces = colorizeFailureSurfaces;
        this.isovalueVisible = isovalueVisible;
        this.gradientMode = gradientMode;
        this.isovalueFMin = isovalueFMin;
        this.isovalueFMax = isovalueFMax;
    }

    @Override
    public boolean areResultsLoaded() {
        // Surfaces carrying an F error still count, so a run where every surface failed still
        // reports its results as loaded.
        return !failureSurfaces.isEmpty();
    }

    @Override
    protected void unloadResults() {
        // Going through removeFailureSurfaces means the remanent-center snapshot is taken before
        // the surfaces disappear.
        removeFailureSurfaces();
    }

    @Override
    public StandardResultManager cloneResultManager(Calculable newCalculable) {
        // Only the display and isovalue settings are copied. Surfaces, the critical and selected
        // surfaces, and the triangles are not. When no results are loaded, the clone's
        // remanentCenters stays null even if this manager holds a snapshot.
        StandardResultManager standardResultManager = new StandardResultManager(newCalculable);
        standardResultManager.showAllFailureSurfaces = showAllFailureSurfaces;
        standardResultManager.inferiorBoundFValue = inferiorBoundFValue;
        standardResultManager.inferiorBoundEnabled = inferiorBoundEnabled;
        standardResultManager.superiorBoundFValue = superiorBoundFValue;
        standardResultManager.superiorBoundEnabled = superiorBoundEnabled;
        standardResultManager.colorizeFailureSurfaces = colorizeFailureSurfaces;
        standardResultManager.isovalueVisible = isovalueVisible;
        standardResultManager.gradientMode = gradientMode;
        standardResultManager.isovalueFMin = isovalueFMin;
        standardResultManager.isovalueFMax = isovalueFMax;
        try {
            if (areResultsLoaded()) {
                standardResultManager.remanentCenters = getFMinForCenters();
            }
            return standardResultManager;
        } catch (Exception e) {
            Common.getLogger().warn("Error when creating remanent centers in the clone (" + e.toString() + ")");
            return standardResultManager;
        }
    }

    @Override
    public Sequence<StandardResultFileExtension> getExtensions() {
        // Values come in enum declaration order, TRA first and CRI last.
        return new SmartList(StandardResultFileExtension.values());
    }

    @Override
    public StandardResultFileExtension getMainExtension() {
        return StandardResultFileExtension.RRP;
    }

    @Override
    public int getPotentialFailureSurfaceCount() {
        if (calculable.getCalculationMethod() != CalculationMethod.YIELD_DESIGN) {
            if (calculable.getFailureSurfaceType() == FailureSurfaceType.AUTOMATIC_CIRCULAR_SURFACE) {
                if (calculable.getIncrementOnRadius() == 0.0d) {
                    return 2 * calculable.getIntervalCount() * calculable.getIntervalCount();
                }
                return 2 * calculable.getIntervalCount() * calculable.getIntervalCount() * calculable.getIntervalCount();
            } else if (calculable.getFailureSurfaceType() == FailureSurfaceType.MANUAL_CIRCULAR_SURFACE) {
                return calculable.getXCenterCount() * calculable.getYCenterCount() * calculable.getIncrementOnRadiusCount();
            } else {
                if (calculable.getFailureSurfaceType() == FailureSurfaceType.POLYGONAL_SURFACE) {
                    // Starts at 1 so the product over movement location counts works. With no
                    // polygon points the count is 1, and with locations of 2, 3 and 4 it is 24.
                    int count = 1;
                    for (PolygonalSurfacePoint polygonalSurfacePoint : calculable.getPolygonalSurfacePoints()) {
                        count *= polygonalSurfacePoint.getMovement().getLocationCount();
                    }
                    return count;
                }
                return calculable.getIndividualCount();
            }
        }
        // Yield design counts cycles times the input and output division points. For example, 2
        // cycles with 4 and 9 divisions give 2*5*10 = 100.
        return calculable.getScanType().getCalculationCycleCount() * (calculable.getInputIntervalDivisionCount() + 1) * (calculable.getOutputIntervalDivisionCount() + 1);
    }

    public boolean isShowAllFailureSurfaces() {
        return showAllFailureSurfaces;
    }

    public void setShowAllFailureSurfaces(boolean showAllFailureSurfaces) {
        // setAsModified is called only on a real change, so re-applying the current value leaves
        // the calculable unmodified. Every setter below follows the same pattern and compares
        // doubles with !=.
        if (this.showAllFailureSurfaces != showAllFailureSurfaces) {
            calculable.setAsModified(null);
        }
        this.showAllFailureSurfaces = showAllFailureSurfaces;
    }

    public double getInferiorBoundFValue() {
        return inferiorBoundFValue;
    }

    @Override
    public void setInferiorBoundFValue(double inferiorBoundFValue) {
        if (this.inferiorBoundFValue != inferiorBoundFValue) {
            calculable.setAsModified(null);
        }
        this.inferiorBoundFValue = inferiorBoundFValue;
    }

    public boolean isInferiorBoundEnabled() {
        return inferiorBoundEnabled;
    }

    public void setInferiorBoundEnabled(boolean inferiorBoundEnabled) {
        if (this.inferiorBoundEnabled != inferiorBoundEnabled) {
            calculable.setAsModified(null);
        }
        this.inferiorBoundEnabled = inferiorBoundEnabled;
    }

    public double getSuperiorBoundFValue() {
        return superiorBoundFValue;
    }

    @Override
    public void setSuperiorBoundFValue(double superiorBoundFValue) {
        if (this.superiorBoundFValue != superiorBoundFValue) {
            calculable.setAsModified(null);
        }
        this.superiorBoundFValue = superiorBoundFValue;
    }

    public boolean isSuperiorBoundEnabled() {
        return superiorBoundEnabled;
    }

    public void setSuperiorBoundEnabled(boolean superiorBoundEnabled) {
        if (this.superiorBoundEnabled != superiorBoundEnabled) {
            calculable.setAsModified(null);
        }
        this.superiorBoundEnabled = superiorBoundEnabled;
    }

    public boolean isColorizeFailureSurfaces() {
        return colorizeFailureSurfaces;
    }

    public void setColorizeFailureSurfaces(boolean colorizeFailureSurfaces) {
        if (this.colorizeFailureSurfaces != colorizeFailureSurfaces) {
            calculable.setAsModified(null);
        }
        this.colorizeFailureSurfaces = colorizeFailureSurfaces;
    }

    @Override
    public Sequence<FailureSurface> getFailureSurfaces() {
        return failureSurfaces.cloneSequence();
    }

    @Override
    public FailureSurface getFailureSurface(int index) {
        // The index is passed straight to the list, with no range check here.
        return failureSurfaces.get(index);
    }

    @Override
    public int getFailureSurfaceCount() {
        return failureSurfaces.size();
    }

    public int getFailureSurfaceCountToShow() {
        // With neither bound enabled, every surface counts, including erroneous ones.
        if (!inferiorBoundEnabled && !superiorBoundEnabled) {
            return getFailureSurfaceCount();
        }
        int count = 0;
        // Both bounds are inclusive, and this count ignores showAllFailureSurfaces and the
        // critical and selected surfaces. For example, with only the lower bound 1.0 enabled,
        // surfaces with F 0.9, 1.0 and 1.5 give a count of 2.
        for (FailureSurface failureSurface : failureSurfaces) {
            if ((!inferiorBoundEnabled || failureSurface.getTotalF() >= inferiorBoundFValue) && (!superiorBoundEnabled || failureSurface.getTotalF() <= superiorBoundFValue)) {
                count++;
            }
        }
        return count;
    }

    public boolean shouldDrawFailureSurface(FailureSurface failureSurface) {
        // The bounds can only narrow show-all, and the critical and selected surfaces always pass.
        // For example, with show-all on and an upper bound of 2.0, a surface with F 2.5 is drawn
        // only if it is critical or selected.
        boolean oldShowAll = showAllFailureSurfaces;
        if (showAllFailureSurfaces) {
            if (inferiorBoundEnabled && failureSurface.getTotalF() < inferiorBoundFValue) {
                oldShowAll = false;
            }
            if (superiorBoundEnabled && failureSurface.getTotalF() > superiorBoundFValue) {
                oldShowAll = false;
            }
        }
        return oldShowAll || failureSurface == criticalFailureSurface || failureSurface == selectedFailureSurface;
    }

    public Sequence<ImmutablePoint> getCenters() {
        // Collects distinct centers of error-free surfaces in first-seen order. Duplicates are
        // found through ImmutablePoint equality, so the cost grows quadratically with the number
        // of centers.
        List2<ImmutablePoint> centers = new SmartList();
        for (FailureSurface failureSurface : getFailureSurfaces()) {
            if (failureSurface.getFError() == null) {
                ImmutablePoint center = failureSurface.getCenter();
                if (!centers.contains(center)) {
                    centers.add(center);
                }
            }
        }
        return centers.cloneSequence();
    }

    public Sequence<FailureSurface> getFailureSurfacesForCenter(ImmutablePoint center) {
        // Unlike getCenters, this keeps surfaces that carry an F error.
        List2<FailureSurface> selectedFailureSurfaces = new SmartList();
        for (FailureSurface failureSurface : getFailureSurfaces()) {
            if (failureSurface.getCenter().equals(center)) {
                selectedFailureSurfaces.add(failureSurface);
            }
        }
        return selectedFailureSurfaces.cloneSequence();
    }

    public double getFMinForCenter(ImmutablePoint center) {
        Sequence<FailureSurface> selectedFailureSurfaces = getFailureSurfacesForCenter(center);
        if (selectedFailureSurfaces.isEmpty()) {
            return Double.NaN;
        }
        // Starts from 1001.0, so a center whose surfaces all have F of at least 1001 reports 1001.
        // NaN means no surface at all uses this center.
        double fMin = 1001.0d;
        for (FailureSurface failureSurface : selectedFailureSurfaces) {
            if (failureSurface.getTotalF() < fMin) {
                fMin = failureSurface.getTotalF();
            }
        }
        return fMin;
    }

    @Override
    public Centers getFMinForCenters() {
        // Only error-free surfaces contribute, and each one is offered to Centers through
        // addIfNeeded with its center and total F.
        Centers centers = new Centers();
        for (FailureSurface failureSurface : getFailureSurfaces()) {
            if (failureSurface.getFError() == null) {
                centers.addIfNeeded(new Center(failureSurface.getCenter(), failureSurface.getTotalF()));
            }
        }
        return centers;
    }

    public double getSecurityCoefficient() {
        // Returns 0 when there is no critical surface or it failed. For yield design the
        // coefficient is read from the calculable's Xf instead of the surface.
        if (criticalFailureSurface == null || criticalFailureSurface.getFError() != null) {
            return 0.0d;
        }
        if (calculable.getCalculationMethod() == CalculationMethod.YIELD_DESIGN) {
            return calculable.getXf();
        }
        return criticalFailureSurface.getTotalF();
    }

    public FailureSurface getBestFailureSurface() {
        // Returns the error-free surface with the largest total F, and the first one found on
        // ties. It returns null when the list is empty or every surface carries an error.
        if (failureSurfaces.isEmpty()) {
            return null;
        }
        FailureSurface bestFailureSurface = null;
        for (FailureSurface failureSurface : getFailureSurfaces()) {
            if (failureSurface.getFError() == null) {
                if (bestFailureSurface == null) {
                    bestFailureSurface = failureSurface;
                } else if (failureSurface.getTotalF() > bestFailureSurface.getTotalF()) {
                    bestFailureSurface = failureSurface;
                }
            }
        }
        return bestFailureSurface;
    }

    @Override
    public void addFailureSurface(FailureSurface failureSurface) {
        if (failureSurface == null) {
            throw new IllegalArgumentException("Failure surface must be not null");
        }
        // Any kept snapshot is discarded as soon as new results start arriving.
        remanentCenters = null;
        failureSurfaces.add(failureSurface);
    }

    @Override
    public void removeFailureSurfaces() {
        // The snapshot is computed before clearing, because afterwards there are no surfaces to
        // build it from. It is taken only when none is held and it is non-empty, so repeated
        // removals without new surfaces keep the earlier snapshot.
        if (remanentCenters == null) {
            Centers tempCenters = getFMinForCenters();
            if (tempCenters.getSize() > 0) {
                remanentCenters = tempCenters;
            }
        }
        failureSurfaces.clear();
        // Isovalue state is reset under the same lock compileIsovalue holds, so a removal waits
        // for any running compilation to finish.
        synchronized (isovalueTriangles) {
            isovalueTriangles.clear();
            isovalueZoneMap = new IsovalueZoneMap();
            gradientManager = null;
            rainbowManager = null;
        }
        criticalFailureSurface = null;
        selectedFailureSurface = null;
    }

    @Override
    public FailureSurface getCriticalFailureSurface() {
        return criticalFailureSurface;
    }

    @Override
    public void setCriticalFailureSurface(FailureSurface criticalFailureSurface) {
        // No check is made that the surface belongs to failureSurfaces.
        this.criticalFailureSurface = criticalFailureSurface;
    }

    public FailureSurface getSelectedFailureSurface() {
        return selectedFailureSurface;
    }

    public void setSelectedFailureSurface(FailureSurface selectedFailureSurface) {
        this.selectedFailureSurface = selectedFailureSurface;
    }

    public GradientManager getGradientManager() {
        return gradientManager;
    }

    public RainbowManager getRainbowManager() {
        return rainbowManager;
    }

    public Sequence<IsovalueTriangle> getIsovalueTriangles() {
        Sequence isovalueTriangles;
        // The copy is taken under the lock, so it reflects either the state before a compilation
        // or the finished state.
        synchronized (this.isovalueTriangles) {
            isovalueTriangles = this.isovalueTriangles.cloneSequence();
        }
        return isovalueTriangles;
    }

    public boolean isCompatibleWithIsovalue() {
        return calculable.isCompatibleWithIsovalue();
    }

    public boolean isIsovalueVisible() {
        return isovalueVisible;
    }

    public void setIsovalueVisible(boolean isovalueVisible) {
        if (this.isovalueVisible != isovalueVisible) {
            calculable.setAsModified(null);
        }
        this.isovalueVisible = isovalueVisible;
    }

    public boolean isGradientMode() {
        return gradientMode;
    }

    public void setGradientMode(boolean gradientMode) {
        if (this.gradientMode != gradientMode) {
            calculable.setAsModified(null);
        }
        this.gradientMode = gradientMode;
    }

    public double getIsovalueFMin() {
        return isovalueFMin;
    }

    @Override
    public void setIsovalueFMin(double isovalueFMin) {
        if (this.isovalueFMin != isovalueFMin) {
            calculable.setAsModified(null);
        }
        this.isovalueFMin = isovalueFMin;
    }

    public double getIsovalueFMax() {
        return isovalueFMax;
    }

    @Override
    public void setIsovalueFMax(double isovalueFMax) {
        if (this.isovalueFMax != isovalueFMax) {
            calculable.setAsModified(null);
        }
        this.isovalueFMax = isovalueFMax;
    }

    @Override
    public ProgressMonitor compileIsovalue(ProgressMonitor progressMonitor, Whiteboard whiteboard) {
        progressMonitor.setStarted();
        synchronized (isovalueTriangles) {
            try {
                // State is reset first, so an early return for an incompatible calculable or too
                // few centers leaves no isovalue data.
                isovalueTriangles.clear();
                isovalueZoneMap = new IsovalueZoneMap();
                gradientManager = null;
                rainbowManager = null;
                if (!isCompatibleWithIsovalue()) {
                    return progressMonitor.setFinished();
                }
                Centers centers = getFMinForCenters();
                // At least three centers are needed to form a single triangle.
                if (centers.getSize() < 3) {
                    return progressMonitor.setFinished();
                }
                progressMonitor.setPercentage(1.0d);
                // Triangulator messages reach the whiteboard through this bridge, which can be
                // silenced once the run is stopped.
                WhiteboardBridge whiteboardBridge = new WhiteboardBridge(whiteboard);
                DelaunayTriangulator delaunay = new DelaunayTriangulator(whiteboardBridge);
                Iterator centerIterator = centers.getCenters().iterator();
                while (centerIterator.hasNext()) {
                    delaunay.insertNode(((Center) centerIterator.next()).getPoint());
                }
                if (progressMonitor.isStopped()) {
                    isovalueTriangles.clear();
                    isovalueZoneMap = new IsovalueZoneMap();
                    gradientManager = null;
                    rainbowManager = null;
                    // Silencing the bridge keeps late triangulator messages off the whiteboard
                    // after cancellation.
                    whiteboardBridge.setNulled(true);
                    return progressMonitor;
                }
                long startTime = System.currentTimeMillis();
                int lastProcessedTriangles = 0;
                boolean saidAnything = false;
                List2<Point2D[]> triangleArrays = delaunay.computeTriangles();
                if (progressMonitor.isStopped()) {
                    isovalueTriangles.clear();
                    isovalueZoneMap = new IsovalueZoneMap();
                    gradientManager = null;
                    rainbowManager = null;
                    whiteboardBridge.setNulled(true);
                    return progressMonitor;
                }
                progressMonitor.setPercentage(3.0d);
                int i = 0;
                while (true) {
                    if (i >= triangleArrays.size()) {
                        break;
                    } else if (progressMonitor.isStopped()) {
                        isovalueTriangles.clear();
                        isovalueZoneMap = new IsovalueZoneMap();
                        gradientManager = null;
                        rainbowManager = null;
                        whiteboardBridge.setNulled(true);
                        return progressMonitor;
                    } else {
                        long currentTime = System.currentTimeMillis();
                        // Every 2.5 seconds the current position and throughput are posted. For
                        // example, 500 triangles done in 2.5 seconds reports 500 / 2.5 = 200
                        // triangles per second, after which the window restarts from the current
                        // index.
                        if (currentTime - startTime >= 2500) {
                            double processSpeed = ((double) (i - lastProcessedTriangles)) / (((double) (currentTime - startTime)) / 1000.0d);
                            whiteboard.addContent(new Text(Resource.getLabel("traitement_triangle", new String[]{"%i", "" + (i + 1), "%t", "" + triangleArrays.size()}) + " (" + ((int) processSpeed) + " " + Resource.getLabel("triangles_s") + ")...", Styles.NORMAL_STYLE));
                            saidAnything = true;
                            startTime = System.currentTimeMillis();
                            lastProcessedTriangles = i;
                        }
                        Point2D[] points = triangleArrays.get(i);
                        // The casts need the triangulator to return ImmutablePoint instances.
                        // Anything else throws ClassCastException, which the outer catch handles.
                        ImmutablePoint point1 = (ImmutablePoint) points[0];
                        ImmutablePoint point2 = (ImmutablePoint) points[1];
                        ImmutablePoint point3 = (ImmutablePoint) points[2];
                        // Each vertex takes the F value that the Centers collection gives for that
                        // point.
                        double value1 = centers.getFMinForPoint(point1);
                        double value2 = centers.getFMinForPoint(point2);
                        double value3 = centers.getFMinForPoint(point3);
                        isovalueTriangles.add(new IsovalueTriangle(point1, point2, point3, value1, value2, value3, this));
                        // Maps triangle index i onto 3 to 18%. For example, i = 50 of 100 gives 3
                        // + 50*15/100 = 10.5.
                        progressMonitor.setPercentage(3.0d + ((((double) i) * 15.0d) / ((double) triangleArrays.size())));
                        i++;
                    }
                }
                // The closing message appears only if at least one progress message was posted.
                if (saidAnything) {
                    whiteboard.addContent(new Text(Resource.getLabel("traitement_triangles_termine", new String[]{"%t", "" + triangleArrays.size()}), Styles.NORMAL_STYLE));
                }
                if (progressMonitor.isStopped()) {
                    isovalueTriangles.clear();
                    isovalueZoneMap = new IsovalueZoneMap();
                    gradientManager = null;
                    rainbowManager = null;
                    whiteboardBridge.setNulled(true);
                    return progressMonitor;
                }
                try {
                    // The color range ends slightly below isovalueFMax. For example, min 1 and max
                    // 2 give an upper end of 1 + 1/1.001, about 1.999. If construction throws, a
                    // fixed range of -2 to -1 is used instead.
                    gradientManager = new GradientManager(GRADIENT_COLORS, isovalueFMin, isovalueFMin + ((isovalueFMax - isovalueFMin) / 1.001d));
                } catch (Exception e) {
                    gradientManager = new GradientManager(GRADIENT_COLORS, -2.0d, -1.0d);
                }
                try {
                    rainbowManager = new RainbowManager(RAINBOW_COLORS, isovalueFMin, isovalueFMin + ((isovalueFMax - isovalueFMin) / 1.001d));
                } catch (Exception e) {
                    rainbowManager = new RainbowManager(RAINBOW_COLORS, -2.0d, -1.0d);
                }
                if (progressMonitor.isStopped()) {
                    isovalueTriangles.clear();
                    isovalueZoneMap = new IsovalueZoneMap();
                    gradientManager = null;
                    rainbowManager = null;
                    whiteboardBridge.setNulled(true);
                    return progressMonitor;
                }
                // For each triangle, the edges are walked 1 to 2, 2 to 3, then 3 to 1. Each edge
                // adds its starting corner followed by the points where it crosses color
                // thresholds, which yields an ordered closed boundary of colored points.
                ColorManager.ValuedColor[] valuedColors = rainbowManager.getValuedColors();
                for (int j = 0; j < isovalueTriangles.size(); j++) {
                    IsovalueTriangle isovalueTriangle = isovalueTriangles.get(j);
                    List2<AbstractIsovaluePoint> availablePoints = new SmartList();
                    // Corner points carry the color that rainbowManager assigns to their vertex
                    // value.
                    availablePoints.add(new IsovalueCornerPoint(isovalueTriangle.getPoint1(), rainbowManager.getColorForValue(isovalueTriangle.getValue1(), true)));
                    double min;
                    double max;
                    boolean s1Inversed;
                    // Orders the edge's endpoint values. The inversed flag means the value does
                    // not rise from point1 to point2, so equal values count as inversed.
                    if (isovalueTriangle.getValue1() < isovalueTriangle.getValue2()) {
                        min = isovalueTriangle.getValue1();
                        max = isovalueTriangle.getValue2();
                        s1Inversed = false;
                    } else {
                        min = isovalueTriangle.getValue2();
                        max = isovalueTriangle.getValue1();
                        s1Inversed = true;
                    }
                    // Finds the thresholds that lie strictly inside (min, max), using the
                    // ascending order of valuedColors. For example, with thresholds 1.0, 1.2, 1.4,
                    // 1.6, 1.8 and an edge running from 1.1 to 1.5, minIndex becomes 1 and
                    // maxIndex becomes 2, which keeps 1.2 and 1.4. With no threshold at or above
                    // max, maxIndex stays at the last index.
                    int minIndex = 0;
                    int maxIndex = valuedColors.length - 1;
                    int valueIndex = 0;
                    while (true) {
                        if (valueIndex < valuedColors.length) {
                            if (valuedColors[valueIndex].getValue() <= min) {
                                minIndex = valueIndex + 1;
                            }
                            if (valuedColors[valueIndex].getValue() >= max) {
                                maxIndex = valueIndex - 1;
                                break;
                            }
                            valueIndex++;
                        } else {
                            break;
                        }
                    }
                    // On a descending edge the thresholds are walked high to low, so crossing
                    // points are still added in order from point1 toward point2. The color pair is
                    // swapped so that the first color is always the side already passed. A
                    // threshold whose point or lower neighbour cannot be built is skipped by the
                    // empty catch.
                    if (s1Inversed) {
                        int valueIndex2 = maxIndex;
                        while (valueIndex2 >= minIndex) {
                            try {
                                availablePoints.add(new IsovaluePoint(IsovaluePoint.getPointWithValue(valuedColors[valueIndex2].getValue(), isovalueTriangle.getPoint2(), isovalueTriangle.getPoint1(), min, max), valuedColors[valueIndex2], valuedColors[valueIndex2 - 1]));
                            } catch (Exception e) {
                            }
                            valueIndex2--;
                        }
                    } else {
                        // On an ascending edge the walk goes low to high, and each crossing point
                        // gets the lower threshold color first and its own color second.
                        // getPointWithValue is given the lower-valued endpoint first.
                        int valueIndex3 = minIndex;
                        while (valueIndex3 <= maxIndex) {
                            try {
                                availablePoints.add(new IsovaluePoint(IsovaluePoint.getPointWithValue(valuedColors[valueIndex3].getValue(), isovalueTriangle.getPoint1(), isovalueTriangle.getPoint2(), min, max), valuedColors[valueIndex3 - 1], valuedColors[valueIndex3]));
                            } catch (Exception e) {
                            }
                            valueIndex3++;
                        }
                    }
                    // The second edge repeats the same sorting, index scan and ordered crossing
                    // insertion, from point2 toward point3.
                    availablePoints.add(new IsovalueCornerPoint(isovalueTriangle.getPoint2(), rainbowManager.getColorForValue(isovalueTriangle.getValue2(), true)));
                    boolean s2Inversed;
                    if (isovalueTriangle.getValue2() < isovalueTriangle.getValue3()) {
                        min = isovalueTriangle.getValue2();
                        max = isovalueTriangle.getValue3();
                        s2Inversed = false;
                    } else {
                        min = isovalueTriangle.getValue3();
                        max = isovalueTriangle.getValue2();
                        s2Inversed = true;
                    }
                    int minIndex2 = 0;
                    int maxIndex2 = valuedColors.length - 1;
                    int valueIndex4 = 0;
                    while (true) {
                        if (valueIndex4 < valuedColors.length) {
                            if (valuedColors[valueIndex4].getValue() <= min) {
                                minIndex2 = valueIndex4 + 1;
                            }
                            if (valuedColors[valueIndex4].getValue() >= max) {
                                maxIndex2 = valueIndex4 - 1;
                                break;
                            }
                            valueIndex4++;
                        } else {
                            break;
                        }
                    }
                    if (s2Inversed) {
                        int valueIndex5 = maxIndex2;
                        while (valueIndex5 >= minIndex2) {
                            try {
                                availablePoints.add(new IsovaluePoint(IsovaluePoint.getPointWithValue(valuedColors[valueIndex5].getValue(), isovalueTriangle.getPoint3(), isovalueTriangle.getPoint2(), min, max), valuedColors[valueIndex5], valuedColors[valueIndex5 - 1]));
                            } catch (Exception e) {
                            }
                            valueIndex5--;
                        }
                    } else {
                        int valueIndex6 = minIndex2;
                        while (valueIndex6 <= maxIndex2) {
                            try {
                                availablePoints.add(new IsovaluePoint(IsovaluePoint.getPointWithValue(valuedColors[valueIndex6].getValue(), isovalueTriangle.getPoint2(), isovalueTriangle.getPoint3(), min, max), valuedColors[valueIndex6 - 1], valuedColors[valueIndex6]));
                            } catch (Exception e) {
                            }
                            valueIndex6++;
                        }
                    }
                    // The closing edge runs from point3 back to point1. Here the non-inversed case
                    // means value3 is below value1, so point3 is passed as the low endpoint.
                    availablePoints.add(new IsovalueCornerPoint(isovalueTriangle.getPoint3(), rainbowManager.getColorForValue(isovalueTriangle.getValue3(), true)));
                    boolean s3Inversed;
                    if (isovalueTriangle.getValue3() < isovalueTriangle.getValue1()) {
                        min = isovalueTriangle.getValue3();
                        max = isovalueTriangle.getValue1();
                        s3Inversed = false;
                    } else {
                        min = isovalueTriangle.getValue1();
                        max = isovalueTriangle.getValue3();
                        s3Inversed = true;
                    }
                    int minIndex3 = 0;
                    int maxIndex3 = valuedColors.length - 1;
                    int valueIndex7 = 0;
                    while (true) {
                        if (valueIndex7 < valuedColors.length) {
                            if (valuedColors[valueIndex7].getValue() <= min) {
                                minIndex3 = valueIndex7 + 1;
                            }
                            if (valuedColors[valueIndex7].getValue() >= max) {
                                maxIndex3 = valueIndex7 - 1;
                                break;
                            }
                            valueIndex7++;
                        } else {
                            break;
                        }
                    }
                    if (s3Inversed) {
                        int valueIndex8 = maxIndex3;
                        while (valueIndex8 >= minIndex3) {
                            try {
                                availablePoints.add(new IsovaluePoint(IsovaluePoint.getPointWithValue(valuedColors[valueIndex8].getValue(), isovalueTriangle.getPoint1(), isovalueTriangle.getPoint3(), min, max), valuedColors[valueIndex8], valuedColors[valueIndex8 - 1]));
                            } catch (Exception e) {
                            }
                            valueIndex8--;
                        }
                    } else {
                        int valueIndex9 = minIndex3;
                        while (valueIndex9 <= maxIndex3) {
                            try {
                                availablePoints.add(new IsovaluePoint(IsovaluePoint.getPointWithValue(valuedColors[valueIndex9].getValue(), isovalueTriangle.getPoint3(), isovalueTriangle.getPoint1(), min, max), valuedColors[valueIndex9 - 1], valuedColors[valueIndex9]));
                            } catch (Exception e) {
                            }
                            valueIndex9++;
                        }
                    }
                    if (progressMonitor.isStopped()) {
                        isovalueTriangles.clear();
                        isovalueZoneMap = new IsovalueZoneMap();
                        gradientManager = null;
                        rainbowManager = null;
                        whiteboardBridge.setNulled(true);
                        return progressMonitor;
                    }
                    // Group the triangle's points into zones sharing the same color
                    ColorManager.ValuedColor currentValuedColor = null;
                    List2<AbstractIsovaluePoint> currentPoints = new SmartList();
                    // Each pass takes the next color of the first unread point, gathers every
                    // unread point whose color (for a corner) or either side color (for a
                    // crossing) is that color, marks them read, and records a subzone. Colors are
                    // compared by reference, so a match needs the very same ValuedColor instances.
                    // The loop ends on the first pass that gathers nothing, even if unread points
                    // remain.
                    do {
                        currentPoints.clear();
                        if (currentValuedColor == null) {
                            Iterator availableIterator = availablePoints.iterator();
                            while (true) {
                                if (availableIterator.hasNext()) {
                                    AbstractIsovaluePoint point = (AbstractIsovaluePoint) availableIterator.next();
                                    if (!point.isReaden()) {
                                        currentValuedColor = point.getNextColor();
                                        break;
                                    }
                                } else {
                                    break;
                                }
                            }
                        }
                        if (currentValuedColor != null) {
                            Iterator pointIterator = availablePoints.iterator();
                            while (pointIterator.hasNext()) {
                                AbstractIsovaluePoint point = (AbstractIsovaluePoint) pointIterator.next();
                                if (!point.isReaden()) {
                                    if ((point instanceof IsovalueCornerPoint) && ((IsovalueCornerPoint) point).getColor() == currentValuedColor) {
                                        currentPoints.add(point);
                                    } else if ((point instanceof IsovaluePoint) && (((IsovaluePoint) point).getColor1() == currentValuedColor || ((IsovaluePoint) point).getColor2() == currentValuedColor)) {
                                        currentPoints.add(point);
                                    }
                                }
                            }
                        }
                        if (!currentPoints.isEmpty()) {
                            Iterator currentIterator = currentPoints.iterator();
                            while (currentIterator.hasNext()) {
                                ((AbstractIsovaluePoint) currentIterator.next()).setReaden();
                            }
                            // A polygon needs at least three points. Smaller groups are still
                            // marked read but produce no subzone, and a warning is logged.
                            if (currentPoints.size() >= 3) {
                                isovalueZoneMap.add(new IsovalueSubzone(currentValuedColor, (Point2D[]) currentPoints.toArray(new Point2D[currentPoints.size()])));
                            } else {
                                Common.getLogger().warn("An isovalue zone is added with only " + currentPoints.size() + " points");
                            }
                            // Clearing the color makes the next pass choose a fresh color from the
                            // first remaining unread point.
                            currentValuedColor = null;
                        }
                        if (progressMonitor.isStopped()) {
                            isovalueTriangles.clear();
                            isovalueZoneMap = new IsovalueZoneMap();
                            gradientManager = null;
                            rainbowManager = null;
                            whiteboardBridge.setNulled(true);
                            return progressMonitor;
                        }
                    } while (!currentPoints.isEmpty());
                    // Maps triangle index j onto 18 to 100%. For example, j = 50 of 200 gives 18 +
                    // 82*50/200 = 38.5.
                    progressMonitor.setPercentage(18.0d + ((82.0d * ((double) j)) / ((double) isovalueTriangles.size())));
                }
                return progressMonitor.setFinished();
            } catch (Exception e) {
                Common.getLogger().warn(e.toString() + " " + Tools.getStringifiedThrowableTrace(e, 0, 8));
                return progressMonitor.setFinished();
            }
        }
    }

    public StandardResultManagerPainterHelper getPainterHelper() {
        // The helper returns the live fields rather than copies, and reads them without
        // synchronizing. Each call sees the current field, so a zone map replaced later is picked
        // up on the next call.
        return new StandardResultManagerPainterHelper() {
            public List2<IsovalueTriangle> getIsovalueTriangles() {
                return StandardResultManager.this.isovalueTriangles;
            }

            public IsovalueZoneMap getIsovalueZoneMap() {
                return StandardResultManager.this.isovalueZoneMap;
            }

            public Centers getRemanentCenters() {
                return StandardResultManager.this.remanentCenters;
            }
        };
    }

    /**
     * Adapts the whiteboard to the triangulator's MessageReceiver, posting each message in error
     * style until it is nulled.
     */
    private static class WhiteboardBridge implements MessageReceiver {
        private final Whiteboard whiteboard;
        private boolean nulled;

        private WhiteboardBridge(Whiteboard whiteboard) {
            this.whiteboard = whiteboard;
            this.nulled = false;
        }

        public void setNulled(boolean nulled) {
            this.nulled = nulled;
        }

        @Override
        public void postMessage(String message) {
            // Once nulled, messages are dropped silently and the whiteboard is never touched again
            // through this bridge.
            if (!nulled) {
                whiteboard.addContent(new Text(message, Styles.ERROR_STYLE));
            }
        }
    }

    /**
     * The result file extensions, with RRP returned as the main one by getMainExtension.
     */
    public enum StandardResultFileExtension implements ResultManager.ResultFileExtension {
        TRA,
        TRD,
        RRP,
        RE1,
        REN,
        TA2,
        TRC,
        ERR,
        CRI;

        @Override
        public String getStringExtension() {
            // Prefixes a dot to the lowercased constant name, so RRP becomes ".rrp". Locale.ROOT
            // keeps the lowercasing independent of the default locale.
            return "." + name().toLowerCase(Locale.ROOT);
        }
    }

    /**
     * The view that painters get from getPainterHelper, exposing the live triangle list, the zone
     * map and the remanent-center snapshot, which may be null.
     */
    public interface StandardResultManagerPainterHelper {
        List2<IsovalueTriangle> getIsovalueTriangles();

        IsovalueZoneMap getIsovalueZoneMap();

        Centers getRemanentCenters();
    }
}
