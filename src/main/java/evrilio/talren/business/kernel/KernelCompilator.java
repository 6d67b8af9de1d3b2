/*
 * Compiles a staged geometry, as filtered by an examinable and optionally shaped by a situation,
 * into the kernel objects used for calculation. The whole job runs once, inside the constructor,
 * and the steps must run in order: points are copied, then load ends are added as extra points,
 * then source segments are split at those points, then distributed loads are cut and attached to
 * the split pieces. After that come linear loads and moments, the slope envelope rebuilt from the
 * pieces, interval points taken from that envelope, and groundwater points attached to points or
 * pieces. Finally, rising vertical slope vertices and out-of-order groundwater points are shifted,
 * with a warning added to the message list for each shift. The accessors then hand out cloned
 * sequences of the results.
 */
package evrilio.talren.business.kernel;

import java.awt.geom.Line2D;
import java.awt.geom.Point2D;
import java.text.ParseException;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Map;

import evrilio.common.GUIFactory;
import evrilio.common.List2;
import evrilio.common.Resource;
import evrilio.common.Sequence;
import evrilio.common.SmartList;
import evrilio.common.Tools;
import evrilio.talren.business.CalculationMethod;
import evrilio.talren.business.Envelope;
import evrilio.talren.business.Examinable;
import evrilio.talren.business.ExternalGroundwaterPoint;
import evrilio.talren.business.GroundwaterBottomPoint;
import evrilio.talren.business.GroundwaterPoint;
import evrilio.talren.business.ManualEnvelope;
import evrilio.talren.business.Point;
import evrilio.talren.business.PointUtils;
import evrilio.talren.business.Segment;
import evrilio.talren.business.SegmentUtils;
import evrilio.talren.business.Situation;
import evrilio.talren.business.Staged;
import evrilio.talren.business.control.ControlGravity;
import evrilio.talren.business.control.Message;
import evrilio.talren.business.generic.GenericEnvelope;
import evrilio.talren.business.generic.GenericExternalGroundwaterPoint;
import evrilio.talren.business.generic.GenericGroundwaterBottomPoint;
import evrilio.talren.business.generic.GenericGroundwaterPoint;
import evrilio.talren.business.generic.GenericPoint;
import evrilio.talren.business.generic.GenericRelativePoint;
import evrilio.talren.business.generic.GenericSegment;
import evrilio.talren.business.generic.soilaction.GenericDistributedLoad;
import evrilio.talren.business.generic.soilaction.GenericLinearLoad;
import evrilio.talren.business.generic.soilaction.GenericMoment;
import evrilio.talren.business.kernel.soilaction.KernelDistributedLoad;
import evrilio.talren.business.kernel.soilaction.KernelLinearLoad;
import evrilio.talren.business.kernel.soilaction.KernelMoment;
import evrilio.talren.business.soilaction.RealDistributedLoad;
import evrilio.talren.business.soilaction.RealLinearLoad;
import evrilio.talren.business.soilaction.SingleDistributedLoad;
import evrilio.talren.business.soilaction.SingleLinearLoad;
import evrilio.talren.business.variability.ParameterDescriptor;

/**
 * Holds the source Staged and every produced kernel object; every field is final and assigned
 * exactly once during construction, so a new compilation needs a new instance.
 */
public class KernelCompilator {
    // SOURCE VERSION:
    private final Staged staged;

    // PRODUCED VERSION = compiled from source version:
    private final List2<KernelPoint> producedPoints;
    /**
     * Each entry is one piece of an enabled source segment, running between two consecutive
     * aligned points, and keeps that source segment as its original.
     */
    private final List2<KernelSegment> producedSegments;
    /**
     * Holds one piece per load part under yield design; otherwise it holds one summed load per
     * produced segment.
     */
    private final List2<KernelDistributedLoad> producedDistributedLoads;
    private final List2<KernelLinearLoad> producedLinearLoads;
    /**
     * Filled from linear loads whose moment value is non-zero, independently of whether their
     * force is kept.
     */
    private final List2<KernelMoment> producedMoments;
    /**
     * Null when the source has no envelope or when rebuilding it from the produced pieces throws.
     */
    private final KernelEnvelope producedSlopeEnvelope;
    /**
     * This and the other three interval points are only built for yield design with a successfully
     * rebuilt envelope; otherwise all four are null.
     */
    private final KernelRelativePoint producedLeftInputIntervalPoint;
    private final KernelRelativePoint producedRightInputIntervalPoint;
    private final KernelRelativePoint producedLeftOutputIntervalPoint;
    private final KernelRelativePoint producedRightOutputIntervalPoint;
    /**
     * These three groundwater lists keep one entry per examinable point, in the examinable's
     * order, which the X-ordering pass at the end depends on.
     */
    private final List2<KernelGroundwaterPoint> producedGroundwaterPoints;
    private final List2<KernelGroundwaterBottomPoint> producedGroundwaterBottomPoints;
    private final List2<KernelExternalGroundwaterPoint> producedExternalGroundwaterPoints;

    /**
     * Orders points by X, falling back to Y when the X values are within 0.001 of each other; both
     * coordinates are truncated to hundredths before subtracting, e.g. X = 1.234 and X = 1.236
     * differ by 0.002, so X is compared, and both give 123, so they rank as equal.
     */
    private static final Comparator<KernelPoint> POINT_COORDINATE_COMPARATOR = new Comparator<KernelPoint>() {
        public int compare(KernelPoint o1, KernelPoint o2) {
            if (Tools.areApproximatelyEqual(o1.getPoint().getX(), o2.getPoint().getX(), 0.001))
                return ((int) (o1.getPoint().getY() * 100.0) - (int) (o2.getPoint().getY() * 100.0));
            else
                return ((int) (o1.getPoint().getX() * 100.0) - (int) (o2.getPoint().getX() * 100.0));
        }
    };

    // CONSTRUCTORS:
    // -------------
    public KernelCompilator(Staged staged, Examinable examinable) {
        // Without a situation there is no variability, no yield design, and so merged loads at a
        // 90 degree angle and no interval points; warnings go into a fresh list that the caller
        // never sees.
        this(staged, examinable, null, new SmartList());
    }

    /**
     * The examinable comes from the situation, so its calculation method and variability manager
     * drive the load values; warnings are kept in an internal list that the caller cannot reach.
     */
    public KernelCompilator(Staged staged, Situation situation) {
        this(staged, situation.getExaminable(), situation, new SmartList());
    }

    /**
     * Same as the situation constructor, but the caller's list receives every warning raised
     * during compilation.
     */
    public KernelCompilator(Staged staged, Situation situation, List2<Message> messages) {
        this(staged, situation.getExaminable(), situation, messages);
    }

    /**
     * Does all the compiling; situation may be null, and messages is only appended to, never
     * cleared.
     */
    private KernelCompilator(Staged staged, Examinable examinable, Situation situation,
                             List2<Message> messages) {
        // Keep source version:
        this.staged = staged;

        // - Enabled Examinable/Staged segments:
        Sequence<Segment> enabledSegments;
        {
            // A segment is kept only if at least one enabled polygon of this examinable links to
            // it, so segments bordering only disabled polygons vanish from the kernel.
            final Sequence<Segment> segmentSequence = staged.getSegments();
            final List2<Segment> tempEnabledSegments = new SmartList();
            for (Segment segment : segmentSequence) {
                if (!segment.getLinkedEnabledPolygons(examinable, staged, true).isEmpty()) {
                    tempEnabledSegments.add(segment);
                }
            }
            // - The final list cannot be edited:
            enabledSegments = tempEnabledSegments;
        }

        // - Enabled generators:
        Sequence<Point> enabledPoints;
        {
            // A point survives only if it is an endpoint, compared by identity, of some enabled
            // segment; isolated points are dropped.
            final Sequence<Point> pointSequence = staged.getPoints();
            final List2<Point> tempEnabledPoints = new SmartList();
            outerFor:
            for (Point point : pointSequence) {
                for (Segment segment : enabledSegments) {
                    if (segment.getPoint1() == point ||
                            segment.getPoint2() == point) {
                        tempEnabledPoints.add(point);
                        // Jumping to the outer loop adds a point shared by several enabled
                        // segments only once.
                        continue outerFor;
                    }
                }
            }
            // - The final list cannot be edited:
            enabledPoints = tempEnabledPoints;
        }

        Sequence<SingleDistributedLoad> enabledInitialDistributedLoads;
        // - Distributed loads:
        {
            // Only loads whose signature the examinable enables are compiled; the same filter is
            // applied to linear loads below.
            final Sequence<SingleDistributedLoad> singleDistributedLoadSequence =
                    staged.getCompiledLoads(SingleDistributedLoad.class);
            final List2<SingleDistributedLoad> tempEnabledInitialDistributedLoads = new SmartList();
            for (SingleDistributedLoad load : singleDistributedLoadSequence) {
                if (examinable.isLoadEnabled(load.getSignature())) {
                    tempEnabledInitialDistributedLoads.add(load);
                }
            }
            // - The final list cannot be edited:
            enabledInitialDistributedLoads = tempEnabledInitialDistributedLoads;
        }

        // - Linear loads:
        Sequence<SingleLinearLoad> enabledInitialLinearLoads;
        {
            final Sequence<SingleLinearLoad> singleLinearLoadSequence =
                    staged.getCompiledLoads(SingleLinearLoad.class);
            final List2<SingleLinearLoad> tempEnabledInitialLinearLoads = new SmartList();
            for (SingleLinearLoad load : singleLinearLoadSequence) {
                if (examinable.isLoadEnabled(load.getSignature())) {
                    tempEnabledInitialLinearLoads.add(load);
                }
            }
            // - The final list cannot be edited:
            enabledInitialLinearLoads = tempEnabledInitialLinearLoads;
        }

        // PRODUCTION:
        // -----------
        // 1. The generators are copied:
        producedPoints = new SmartList();
        // 2. The segments are produced at the generation:
        producedSegments = new SmartList();
        // 3. The distributed loads are produced at the end:
        List2<KernelDistributedLoad> notCompiledNewDistributedLoads = new SmartList();
        // 4. The linear loads are copied:
        producedLinearLoads = new SmartList();
        // 5. The moments are produced from the linear loads:
        producedMoments = new SmartList();

        // 1. THE PRODUCED GENERATORS ARE AN UNCHANGED, SIMPLE COPY:
        // ---------------------------------------------------------
        for (Point point : enabledPoints) {
            // Each kernel point wraps its source point; the segment step later finds these copies
            // by comparing getOriginal() with the segment's endpoints by identity.
            producedPoints.add(new KernelPoint(point));
        }

        // Gets the slope envelope:
        Envelope<Segment, Point> slopeEnvelope;
        // A manual envelope is built from the segments the examinable lists; otherwise the staged
        // computes it, and either way it may be null, which every later use checks.
        if (examinable.isEnvelopeManuallyDefined()) {
            slopeEnvelope = new ManualEnvelope(staged, new SmartList(examinable.getEnvelopeSegments()), true);
        }
        else {
            slopeEnvelope = staged.getSlopeEnvelope(examinable);
        }

        // Adds the load extremities that are neither envelope vertices nor already produced points:
        for (SingleDistributedLoad load : enabledInitialDistributedLoads) {
            boolean isOnSlope = false;
            if (slopeEnvelope != null && slopeEnvelope.getEnvelopeVertices() != null) {
                for (Point point : slopeEnvelope.getEnvelopeVertices()) {
                    // Casting to Object makes the compiler pick equals(Object), so the comparison
                    // runs through the vertex's own equals rather than any overload taking a
                    // narrower type.
                    if (((Object) point).equals(load.getPoint1())) {
                        isOnSlope = true;
                        break;
                    }
                }
            }

            if (!isOnSlope) {
                boolean newPointAlreadyExists = false;
                for (KernelPoint point : producedPoints) {
                    if (point.equals(load.getPoint1())) {
                        newPointAlreadyExists = true;
                        break;
                    }
                }
                if (!newPointAlreadyExists) {
                    KernelPoint newPoint = new KernelPoint(load.getPoint1());
                    producedPoints.add(newPoint);
                }
            }

            isOnSlope = false;
            if (slopeEnvelope != null && slopeEnvelope.getEnvelopeVertices() != null) {
                for (Point point : slopeEnvelope.getEnvelopeVertices()) {
                    if (((Object) point).equals(load.getPoint2())) {
                        isOnSlope = true;
                        break;
                    }
                }
            }

            if (!isOnSlope) {
                boolean newPointAlreadyExists = false;
                for (KernelPoint point : producedPoints) {
                    if (point.equals(load.getPoint2())) {
                        newPointAlreadyExists = true;
                        break;
                    }
                }
                if (!newPointAlreadyExists) {
                    KernelPoint newPoint = new KernelPoint(load.getPoint2());
                    producedPoints.add(newPoint);
                }
            }
        }

        // 2. THE PRODUCED SEGMENTS ARE GENERERATED FROM THE COPIES OF THE GENERATORS:
        // ---------------------------------------------------------------------------
        for (Segment segment : enabledSegments) {
            // The two endpoint copies are found by identity between getOriginal() and the
            // segment's endpoints, which ties each piece to the exact copies made in step 1.
            KernelPoint createdPoint1 = null;
            for (KernelPoint point : producedPoints) {
                if (point.getOriginal() == segment.getPoint1()) {
                    createdPoint1 = point;
                    break;
                }
            }
            KernelPoint createdPoint2 = null;
            for (KernelPoint point : producedPoints) {
                if (point.getOriginal() == segment.getPoint2()) {
                    createdPoint2 = point;
                    break;
                }
            }

            // Among the generated points that are not a copy from the source version, is
            // there an alignment on these generated points?
            List2<KernelPoint> alignedGeneratedPoints = new SmartList();
            for (KernelPoint point : producedPoints) {
                // Only points whose getOriginal() is null, meaning the points added for load ends,
                // can split a segment; copies of source points never do.
                if (point.getOriginal() == null) {
                    // If the point is not one of the already created points, check:
                    final double distance = Line2D.ptSegDist(createdPoint1.getPoint().getX(),
                                                             createdPoint1.getPoint().getY(),
                                                             createdPoint2.getPoint().getX(),
                                                             createdPoint2.getPoint().getY(),
                                                             point.getPoint().getX(),
                                                             point.getPoint().getY());
                    // A point within 0.001 of the segment, measured to the finite segment rather
                    // than to the infinite line, counts as lying on it.
                    if (distance <= 0.001) {
                        alignedGeneratedPoints.add(point);
                    }
                }
            }

            // Sort the other point on the X-coordinate and then Y-coordinate:
            Collections.sort(alignedGeneratedPoints, POINT_COORDINATE_COMPARATOR);
            // Add the two extremities points:
            List2<KernelPoint> realExtremities = new SmartList();
            realExtremities.add(createdPoint1);
            realExtremities.add(createdPoint2);
            // Sort the two extremities in the right order:
            Collections.sort(realExtremities, POINT_COORDINATE_COMPARATOR);
            // Add the extremities on both sides of the list:
            KernelPoint[] compiledAlignedPoints = new KernelPoint[alignedGeneratedPoints.size() + 2];
            compiledAlignedPoints[0] = (KernelPoint) realExtremities.getFirst();
            for (int i = 0; i < alignedGeneratedPoints.size(); i++) {
                compiledAlignedPoints[i + 1] = (KernelPoint) alignedGeneratedPoints.get(i);
            }
            compiledAlignedPoints[compiledAlignedPoints.length - 1] = (KernelPoint) realExtremities.get(1);

            // An array of n points yields n − 1 consecutive pieces, all sharing the same source
            // segment as original.
            for (int i = 1; i < compiledAlignedPoints.length; i++) {
                // Creates one segment per pair of points:
                producedSegments.add(
                        new KernelSegment(compiledAlignedPoints[i - 1], compiledAlignedPoints[i], segment));
            }
        }

        // 3. THE PRODUCED DISTRIBUTED LOADS ARE GENERERATED FROM THE COPIES OF THE GENERATORS AND SEGMENTS:
        // -------------------------------------------------------------------------------------------------
        for (SingleDistributedLoad load : enabledInitialDistributedLoads) {
            // The load ends are matched with equals, the same test used when they were added as
            // points above.
            KernelPoint loadPoint1 = null;
            for (KernelPoint point : producedPoints) {
                if (point.equals(load.getPoint1())) {
                    loadPoint1 = point;
                    break;
                }
            }
            KernelPoint loadPoint2 = null;
            for (KernelPoint point : producedPoints) {
                if (point.equals(load.getPoint2())) {
                    loadPoint2 = point;
                    break;
                }
            }

            // The load is always walked from the end with the smaller X. After a swap, Q2 applies
            // at loadPoint1, and the interpolation below runs from there.
            boolean reversed = false;
            if (loadPoint1.getPoint().getX() > loadPoint2.getPoint().getX()) {
                reversed = true;
                final KernelPoint temp = loadPoint2;
                loadPoint2 = loadPoint1;
                loadPoint1 = temp;
            }

            // Unlike the segment split, this search considers every produced point, including
            // copies of source points, so a load spanning a slope vertex is cut at that vertex
            // too.
            Line2D virtualLine = new Line2D.Double(loadPoint1.getPoint().getX(),
                                                   loadPoint1.getPoint().getY(),
                                                   loadPoint2.getPoint().getX(),
                                                   loadPoint2.getPoint().getY());
            // Among the other produced points, which ones lie on the load line?
            List2<KernelPoint> alignedGeneratedPoints = new SmartList();
            for (KernelPoint point : producedPoints) {
                if (point != loadPoint1 && point != loadPoint2) {
                    final double distance = virtualLine.ptSegDist(point.getPoint());
                    // The test is strict here, so a point exactly 0.001 away from the load line
                    // does not cut the load, while the segment split above accepts it.
                    if (distance < 0.001) {
                        alignedGeneratedPoints.add(point);
                    }
                }
            }

            // Sort the other points by distance from the first load point:
            Collections.sort(alignedGeneratedPoints, new DistanceComparator(loadPoint1));
            // Add the extremities on both sides of the list:
            KernelPoint[] compiledAlignedPoints = new KernelPoint[alignedGeneratedPoints.size() + 2];
            compiledAlignedPoints[0] = loadPoint1;
            for (int i = 0; i < alignedGeneratedPoints.size(); i++) {
                compiledAlignedPoints[i + 1] = (KernelPoint) alignedGeneratedPoints.get(i);
            }
            compiledAlignedPoints[compiledAlignedPoints.length - 1] = loadPoint2;

            // When the variability manager is currently studying this load's Q1, its current study
            // value replaces the stored one; plain loads and calls without a situation use the
            // stored Q1.
            final double actualQ1;
            if (load instanceof RealDistributedLoad &&
                situation != null &&
                situation.getVariabilityManager()
                         .isParameterCurrentlyStudied((RealDistributedLoad) load,
                                                      ParameterDescriptor.DISTRIBUTED_LOAD_Q1)) {
                actualQ1 = situation.getVariabilityManager()
                                    .getStudiedParameterCurrentValue((RealDistributedLoad) load,
                                                                     ParameterDescriptor.DISTRIBUTED_LOAD_Q1);
            }
            else {
                actualQ1 = load.getQ1();
            }

            // The examinable's per-load multiplier, looked up by signature, scales Q1 only when
            // multipliers are enabled; Q2 below follows the same two steps.
            final double actualQ1WithLoadCoeff;
            if (examinable.isQMultiplicatorEnabled()) {
                actualQ1WithLoadCoeff = actualQ1 * examinable.getQMultiplicatorForLoad(load.getSignature());
            }
            else {
                actualQ1WithLoadCoeff = actualQ1;
            }

            final double actualQ2;
            if (load instanceof RealDistributedLoad &&
                situation != null &&
                situation.getVariabilityManager()
                         .isParameterCurrentlyStudied((RealDistributedLoad) load,
                                                      ParameterDescriptor.DISTRIBUTED_LOAD_Q2)) {
                actualQ2 = situation.getVariabilityManager()
                                    .getStudiedParameterCurrentValue((RealDistributedLoad) load,
                                                                     ParameterDescriptor.DISTRIBUTED_LOAD_Q2);
            }
            else {
                actualQ2 = load.getQ2();
            }

            final double actualQ2WithLoadCoeff;
            if (examinable.isQMultiplicatorEnabled()) {
                actualQ2WithLoadCoeff = actualQ2 * examinable.getQMultiplicatorForLoad(load.getSignature());
            }
            else {
                actualQ2WithLoadCoeff = actualQ2;
            }

            // Only yield design uses the load's own angle; every other method, and calls without a
            // situation, compile the load at 90 degrees.
            final double angle;
            if (situation != null && situation.getCalculationMethod() == CalculationMethod.YIELD_DESIGN) {
                angle = load.getAngle();
            }
            else {
                angle = 90.0;
            }

            // The full length of the load is the reference for the interpolation factors of every
            // part.
            final double length = Point2D.distance(loadPoint1.getPoint().getX(),
                                                   loadPoint1.getPoint().getY(),
                                                   loadPoint2.getPoint().getX(),
                                                   loadPoint2.getPoint().getY());

            // After a swap the two intensities are swapped too, so qStart always belongs to
            // loadPoint1.
            final double qStart = reversed ? actualQ2WithLoadCoeff : actualQ1WithLoadCoeff;
            final double qEnd = reversed ? actualQ1WithLoadCoeff : actualQ2WithLoadCoeff;

            // Each part takes the intensities at its two ends from a linear interpolation, e.g. a
            // load from x = 0 with 10 to x = 10 with 30, cut at x = 4: the first part gets 10 and
            // 10 + 0.4 × 20 = 18, the second gets 18 and 30.
            for (int i = 0; i < compiledAlignedPoints.length - 1; i++) {
                final double distanceStart =
                        Point2D.distance(loadPoint1.getPoint().getX(),
                                         loadPoint1.getPoint().getY(),
                                         compiledAlignedPoints[i].getPoint().getX(),
                                         compiledAlignedPoints[i].getPoint().getY());

                final double distanceStop =
                        Point2D.distance(loadPoint1.getPoint().getX(),
                                         loadPoint1.getPoint().getY(),
                                         compiledAlignedPoints[i + 1].getPoint().getX(),
                                         compiledAlignedPoints[i + 1].getPoint().getY());

                final double factorStart = distanceStart / length;
                final double factorStop = distanceStop / length;

                final double newQ1 = (1 - factorStart) * qStart + factorStart * qEnd;
                final double newQ2 = (1 - factorStop) * qStart + factorStop * qEnd;

                // The piece joining the two consecutive points is accepted in either direction;
                // with no break, the last match in producedSegments wins.
                KernelSegment foundSegment = null;
                for (KernelSegment segment : producedSegments) {
                    if ((segment.getPoint1() == compiledAlignedPoints[i] &&
                         segment.getPoint2() == compiledAlignedPoints[i + 1]) ||
                        (segment.getPoint1() == compiledAlignedPoints[i + 1] &&
                         segment.getPoint2() == compiledAlignedPoints[i])) {
                        foundSegment = segment;
                    }
                }
                // A part with no matching piece is not compiled; instead a warning gives its two
                // intensities in the staged pressure unit, its end coordinates and the load name,
                // so the load loses that stretch.
                if (foundSegment != null) {
                    notCompiledNewDistributedLoads.add(
                            new KernelDistributedLoad(compiledAlignedPoints[i],
                                                      newQ1,
                                                      compiledAlignedPoints[i + 1],
                                                      newQ2,
                                                      angle, foundSegment));
                }
                else {
                    messages.add(
                            new Message(
                                    Resource.getLabel("chargement_incorrect",
                                                      new String[]{
                                                              "%q1",
                                                              Tools.formatValue(newQ1, GUIFactory.DECIMAL_FORMATTER_000),
                                                              "%q2",
                                                              Tools.formatValue(newQ2, GUIFactory.DECIMAL_FORMATTER_000),
                                                              "%u",
                                                              staged.getUnitSystem().getPressureUnitString(),
                                                              "%x1",
                                                              Tools.formatValue(compiledAlignedPoints[i].getX(), GUIFactory.DECIMAL_FORMATTER_000),
                                                              "%y1",
                                                              Tools.formatValue(compiledAlignedPoints[i].getY(), GUIFactory.DECIMAL_FORMATTER_000),
                                                              "%x2",
                                                              Tools.formatValue(compiledAlignedPoints[i + 1].getX(), GUIFactory.DECIMAL_FORMATTER_000),
                                                              "%y2",
                                                              Tools.formatValue(compiledAlignedPoints[i + 1].getY(), GUIFactory.DECIMAL_FORMATTER_000),
                                                              "%c",
                                                              load.getName()
                                                      }),
                                    ControlGravity.WARNING));
                }
            }
        }

        // - In the case of the yield design method, give back the loads:
        producedDistributedLoads = new SmartList();
        // Yield design keeps every part as its own load, each with the load's angle.
        if (situation != null && situation.getCalculationMethod() == CalculationMethod.YIELD_DESIGN) {
            producedDistributedLoads.addAll(notCompiledNewDistributedLoads);
        }
        // - Otherwise, gather the loads:
        else {
            // Produce a list of loads per segment:
            Map<KernelSegment, List2<KernelDistributedLoad>> loadsPerSegment =
                    new HashMap();
            for (KernelDistributedLoad load : notCompiledNewDistributedLoads) {
                if (loadsPerSegment.containsKey(load.getSegment())) {
                    ((List2<KernelDistributedLoad>) loadsPerSegment.get(
                            load.getSegment())).add(load);
                }
                else {
                    List2<KernelDistributedLoad> tempLoadList = new SmartList();
                    tempLoadList.add(load);
                    loadsPerSegment.put(load.getSegment(), tempLoadList);
                }
            }

            // Merge the several loads into one big segment load:
            for (KernelSegment segment : loadsPerSegment.keySet()) {
                List2<KernelDistributedLoad> loads =
                        (List2<KernelDistributedLoad>) loadsPerSegment.get(segment);

                // Intensities are summed end by end, e.g. parts of 10/18 and 5/5 on one piece
                // merge into 15/23, placed on the first part's points with its angle.
                double newQ1 = 0.0;
                double newQ2 = 0.0;
                for (KernelDistributedLoad load : loads) {
                    newQ1 += load.getQ1();
                    newQ2 += load.getQ2();
                }
                producedDistributedLoads.add(new KernelDistributedLoad(
                        ((KernelDistributedLoad) loads.getFirst()).getPoint1(), newQ1,
                        ((KernelDistributedLoad) loads.getFirst()).getPoint2(), newQ2,
                        ((KernelDistributedLoad) loads.getFirst()).getAngle(), segment));
            }
        }

        // 4. THE PRODUCED LINEAR LOADS ARE SIMPLE COPIES OF THE SOURCE VERSION:
        // -----------------------------------------------------------------------
        for (SingleLinearLoad load : enabledInitialLinearLoads) {
            final double actualQ;
            if (load instanceof RealLinearLoad &&
                situation != null &&
                situation.getVariabilityManager()
                         .isParameterCurrentlyStudied((RealLinearLoad) load,
                                                      ParameterDescriptor.LINEAR_LOAD_Q)) {
                actualQ = situation.getVariabilityManager()
                                   .getStudiedParameterCurrentValue((RealLinearLoad) load,
                                                                    ParameterDescriptor.LINEAR_LOAD_Q);
            }
            else {
                actualQ = load.getQ();
            }

            // The multiplier scales the force only; the moment value is never multiplied.
            final double actualQWithLoadCoeff;
            if (examinable.isQMultiplicatorEnabled()) {
                actualQWithLoadCoeff = actualQ * examinable.getQMultiplicatorForLoad(load.getSignature());
            }
            else {
                actualQWithLoadCoeff = actualQ;
            }

            final double actualM;
            if (load instanceof RealLinearLoad &&
                situation != null &&
                situation.getVariabilityManager()
                         .isParameterCurrentlyStudied((RealLinearLoad) load,
                                                      ParameterDescriptor.LINEAR_LOAD_M)) {
                actualM = situation.getVariabilityManager()
                                   .getStudiedParameterCurrentValue((RealLinearLoad) load,
                                                                    ParameterDescriptor.LINEAR_LOAD_M);
            }
            else {
                actualM = load.getM();
            }

            // A zero force after scaling drops the linear load, so a zero multiplier removes it
            // while a non-zero moment still survives below.
            if (actualQWithLoadCoeff != 0.0) {
                producedLinearLoads.add(
                        new KernelLinearLoad(load.getPoint(), actualQWithLoadCoeff,
                                             load.getAngle(), load.getSpreadBaseWidth(),
                                             load.getSpreadAngle()));
            }
            // One source load can thus produce a linear load, a moment, both or neither.
            if (actualM != 0.0) {
                producedMoments.add(new KernelMoment(load.getPoint(), actualM));
            }
        }

        // 5. SLOPE ENVELOPE:
        // ------------------
        List2<KernelSegment> newSlope;
        // Rebuilds the envelope from the produced pieces so that it follows the split geometry;
        // newSlope keeps the pieces in walk order for the vertical shift in step 7.
        if (slopeEnvelope != null) {
            newSlope = new SmartList();
            KernelEnvelope tempProducedSlopeEnvelope;

            try {
                // - Tries to rebuild a correct slope from the lost
                // elements...
                Sequence<Segment> slope = slopeEnvelope.getEnvelopeEdges();
                // For each source edge, walks from its inputting vertex to its outputting vertex
                // through the pieces whose original is that edge, e.g. an edge split into three
                // pieces adds those three pieces in walking order.
                for (int i = 0; i < slope.size(); i++) {
                    Point vertex1 = slopeEnvelope.getInputtingVertexForEdgeAt(i);
                    Point vertex2 = slopeEnvelope.getOutputtingVertexForEdgeAt(i);

                    Point2D currentTarget = vertex1 == null ? null : vertex1.getLocation();
                    while (!((Object) vertex2).equals(currentTarget)) {
                        // A piece qualifies if one of its ends matches the current target; the
                        // walk then moves to its other end, and refusing the piece added last
                        // stops it from turning straight back.
                        for (KernelSegment segment : producedSegments) {
                            if (segment.getOriginal() == slope.get(i) &&
                                segment.getPoint1().equals(currentTarget) &&
                                segment != newSlope.getLast()) {
                                newSlope.add(segment);
                                currentTarget = segment.getPoint2().getPoint();
                                break;
                            }
                            else if (segment.getOriginal() == slope.get(i) &&
                                     segment.getPoint2().equals(currentTarget) &&
                                     segment != newSlope.getLast()) {
                                newSlope.add(segment);
                                currentTarget = segment.getPoint1().getPoint();
                                break;
                            }
                        }
                    }
                }

                // The envelope is built from a clone, so the later index-based reads of newSlope
                // and producedSlopeEnvelope in step 7 start from the same order of pieces.
                tempProducedSlopeEnvelope = new KernelEnvelope(staged, newSlope.cloneSequence());
            }
            catch (Exception e) {
                newSlope = null;
                tempProducedSlopeEnvelope = null;
            }
            producedSlopeEnvelope = tempProducedSlopeEnvelope;
        }
        else {
            newSlope = null;
            producedSlopeEnvelope = null;
        }

        // 6. OTHER KERNEL-RELATED VALUES:
        // -------------------------------
        // Interval points (yield design only):
        if (situation != null &&
            situation.getCalculationMethod() == CalculationMethod.YIELD_DESIGN && producedSlopeEnvelope != null) {
            // Left interval points attach to the envelope edge entering them and right ones to the
            // edge leaving them, each paired with the situation's point.
            producedLeftInputIntervalPoint = new KernelRelativePoint(producedSlopeEnvelope.getInputtingEdgeAtPoint(situation.getLeftInputIntervalPoint()),
                                                                     situation.getLeftInputIntervalPoint());
            producedRightInputIntervalPoint = new KernelRelativePoint(producedSlopeEnvelope.getOutputtingEdgeAtPoint(situation.getRightInputIntervalPoint()),
                                                                      situation.getRightInputIntervalPoint());
            producedLeftOutputIntervalPoint = new KernelRelativePoint(producedSlopeEnvelope.getInputtingEdgeAtPoint(situation.getLeftOutputIntervalPoint()),
                                                                      situation.getLeftOutputIntervalPoint());
            producedRightOutputIntervalPoint = new KernelRelativePoint(producedSlopeEnvelope.getOutputtingEdgeAtPoint(situation.getRightOutputIntervalPoint()),
                                                                       situation.getRightOutputIntervalPoint());
        }
        else {
            producedLeftInputIntervalPoint = null;
            producedRightInputIntervalPoint = null;
            producedLeftOutputIntervalPoint = null;
            producedRightOutputIntervalPoint = null;
        }

        // Groundwater:
        producedGroundwaterPoints = new SmartList();
        for (GroundwaterPoint point : examinable.getGroundwaterPoints()) {
            KernelPoint overflownPoint = null;
            for (KernelPoint producedPoint : producedPoints) {
                // Matching happens before the vertical shift of step 7, so it is done against
                // unshifted coordinates.
                if (PointUtils.equals(producedPoint.getPoint(), point)) {
                    overflownPoint = producedPoint;
                    break;
                }
            }

            KernelSegment overflownSegment = null;
            if (overflownPoint == null) {
                // Pieces are only searched when no point matched, so a groundwater point on a
                // vertex attaches to the vertex rather than to either adjoining piece.
                for (KernelSegment producedSegment : producedSegments) {
                    if (SegmentUtils.isPointOnSegment(point,
                                                      new Line2D.Double(producedSegment.getPoint1().getPoint(),
                                                                        producedSegment.getPoint2().getPoint()),
                                                      0.0001)) {
                        overflownSegment = producedSegment;
                        break;
                    }
                }
            }

            if (overflownPoint != null) {
                producedGroundwaterPoints.add(new KernelGroundwaterPoint(point, overflownPoint));
            }
            else if (overflownSegment != null) {
                producedGroundwaterPoints.add(new KernelGroundwaterPoint(point, overflownSegment));
            }
            else {
                producedGroundwaterPoints.add(new KernelGroundwaterPoint(point));
            }
        }

        producedGroundwaterBottomPoints = new SmartList();
        for (GroundwaterBottomPoint point : examinable.getGroundwaterBottomPoints()) {
            KernelPoint overflownPoint = null;
            for (KernelPoint producedPoint : producedPoints) {
                if (PointUtils.equals(producedPoint.getPoint(), point)) {
                    overflownPoint = producedPoint;
                    break;
                }
            }

            KernelSegment overflownSegment = null;
            if (overflownPoint == null) {
                for (KernelSegment producedSegment : producedSegments) {
                    if (SegmentUtils.isPointOnSegment(point,
                                                      new Line2D.Double(producedSegment.getPoint1().getPoint(),
                                                                        producedSegment.getPoint2().getPoint()),
                                                      0.0001)) {
                        overflownSegment = producedSegment;
                        break;
                    }
                }
            }

            if (overflownPoint != null) {
                producedGroundwaterBottomPoints.add(new KernelGroundwaterBottomPoint(point, overflownPoint));
            }
            else if (overflownSegment != null) {
                producedGroundwaterBottomPoints.add(new KernelGroundwaterBottomPoint(point, overflownSegment));
            }
            else {
                producedGroundwaterBottomPoints.add(new KernelGroundwaterBottomPoint(point));
            }
        }

        producedExternalGroundwaterPoints = new SmartList();
        for (ExternalGroundwaterPoint point : examinable.getExternalGroundwaterPoints()) {
            KernelPoint overflownPoint = null;
            for (KernelPoint producedPoint : producedPoints) {
                if (PointUtils.equals(producedPoint.getPoint(), point)) {
                    overflownPoint = producedPoint;
                    break;
                }
            }

            KernelSegment overflownSegment = null;
            if (overflownPoint == null) {
                for (KernelSegment producedSegment : producedSegments) {
                    if (SegmentUtils.isPointOnSegment(point,
                                                      new Line2D.Double(producedSegment.getPoint1().getPoint(),
                                                                        producedSegment.getPoint2().getPoint()),
                                                      0.0001)) {
                        overflownSegment = producedSegment;
                        break;
                    }
                }
            }

            if (overflownPoint != null) {
                producedExternalGroundwaterPoints.add(new KernelExternalGroundwaterPoint(point, overflownPoint));
            }
            else if (overflownSegment != null) {
                producedExternalGroundwaterPoints.add(new KernelExternalGroundwaterPoint(point, overflownSegment));
            }
            else {
                producedExternalGroundwaterPoints.add(new KernelExternalGroundwaterPoint(point));
            }
        }

        // 7. VERTICAL SLOPE SEGMENTS:
        // ---------------------------
        // The upper vertices of rising vertical slope segments are shifted to the right:
        if (newSlope != null) {
            // Set by the first shifted vertex so the opening warning is added only once, and
            // tested after the loop to add the closing warning.
            boolean hasMoved = false;
            for (int i = 0; i < newSlope.size(); i++) {
                KernelSegment segment = (KernelSegment) newSlope.get(i);
                // Exact double equality of the X values marks a vertical piece, and the envelope's
                // vertex heights at the same index tell whether the walk rises along it.
                if (segment.getPoint1().getPoint().getX() == segment.getPoint2().getPoint().getX()
                    && producedSlopeEnvelope.getInputtingVertexForEdgeAt(i).getY() <
                       producedSlopeEnvelope.getOutputtingVertexForEdgeAt(i).getY()) {
                    // Catches as many aligned vertical slope segments as possible:
                    int nbSegsFound = 1;
                    for (int j = i + 1; j < newSlope.size(); j++) {
                        KernelSegment nextSegment = (KernelSegment) newSlope.get(j);
                        if (nextSegment.getPoint1().getPoint().getX() == nextSegment.getPoint2().getPoint().getX()) {
                            nbSegsFound += 1;
                        }
                        else {
                            break;
                        }
                    }

                    // Each outputting vertex of the group moves further right than the one before,
                    // e.g. a column of two pieces gets 0.02 on its first upper vertex and 0.04 on
                    // the second, turning the column into a slight slant.
                    for (int j = i; j < i + nbSegsFound; j++) {
                        KernelPoint inPoint = producedSlopeEnvelope.getOutputtingVertexForEdgeAt(j);
                        final double shift = (j - i + 1) *
                                             0.02;

                        if (!hasMoved) {
                            messages.add(new Message(Resource.getLabel("au_moins_un_point_est_deplace"),
                                                     ControlGravity.WARNING));
                            hasMoved = true;
                        }
                        // The message is built before setLocation so that %x1/%y1 still show the
                        // old position and %x2/%y2 the shifted one; a vertex without an original
                        // point gets an empty name.
                        messages.add(
                                new Message("• " +
                                            Resource.getLabel("le_point_est_deplace",
                                                              new String[]{
                                                                      "%p", (inPoint.getOriginal() != null ? inPoint.getOriginal().getName() : ""),
                                                                      "%x1", formatCoordinate(inPoint.getPoint().getX()),
                                                                      "%y1", formatCoordinate(inPoint.getPoint().getY()),
                                                                      "%x2", formatCoordinate(inPoint.getPoint().getX() + shift),
                                                                      "%y2", formatCoordinate(inPoint.getPoint().getY())
                                                              }),
                                            ControlGravity.WARNING));
                        inPoint.getPoint().setLocation(inPoint.getPoint().getX() + shift, inPoint.getPoint().getY());
                    }

                    // Jumps past the group just handled, so the loop's own increment lands on the
                    // first piece after it.
                    i += nbSegsFound - 1;
                }
            }

            if (hasMoved) {
                messages.add(
                        new Message(Resource.getLabel("au_moins_un_point_est_deplace2"),
                                    ControlGravity.WARNING));
            }
        }

        // Shared by the three groundwater passes, so across all of them only one opening and one
        // closing warning appear.
        boolean hasMovedAny = false;
        // Groundwater points lying left of their predecessor are moved to the predecessor's X-coordinate:
        for (int i = 1; i < producedGroundwaterPoints.size(); i++) {
            if (((KernelGroundwaterPoint) producedGroundwaterPoints.get(i - 1)).getX() >
                ((KernelGroundwaterPoint) producedGroundwaterPoints.get(i)).getX()) {
                if (!hasMovedAny) {
                    messages.add(new Message(Resource.getLabel("au_moins_un_point_de_nappe_est_deplace"),
                                             ControlGravity.WARNING));
                    hasMovedAny = true;
                }
                ((KernelGroundwaterPoint) producedGroundwaterPoints.get(i)).setNewLocation(
                        new Point2D.Double(((KernelGroundwaterPoint) producedGroundwaterPoints.get(i - 1)).getX(),
                                           ((KernelGroundwaterPoint) producedGroundwaterPoints.get(i)).getY()));

                // The old position is read from getOriginal() and the new one from getX()/getY(),
                // so this message must follow setNewLocation.
                messages.add(
                        new Message("• " +
                                    Resource.getLabel("le_point_de_nappe_est_deplace",
                                                      new String[]{
                                                              "%x1", formatCoordinate((
                                                                      (KernelGroundwaterPoint)
                                                                              producedGroundwaterPoints.get(i)).getOriginal().getX()),
                                                              "%y1", formatCoordinate((
                                                                      (KernelGroundwaterPoint)
                                                                              producedGroundwaterPoints.get(i)).getOriginal().getY()),
                                                              "%x2", formatCoordinate(((KernelGroundwaterPoint) producedGroundwaterPoints.get(i)).getX()),
                                                              "%y2", formatCoordinate(((KernelGroundwaterPoint) producedGroundwaterPoints.get(i)).getY())
                                                      }),
                                    ControlGravity.WARNING));
            }
        }
        // Bottom points get the same X-ordering pass, with their own message label.
        for (int i = 1; i < producedGroundwaterBottomPoints.size(); i++) {
            if (((KernelGroundwaterBottomPoint) producedGroundwaterBottomPoints.get(i - 1)).getX() >
                ((KernelGroundwaterBottomPoint) producedGroundwaterBottomPoints.get(i)).getX()) {
                if (!hasMovedAny) {
                    messages.add(new Message(Resource.getLabel("au_moins_un_point_de_nappe_est_deplace"),
                                             ControlGravity.WARNING));
                    hasMovedAny = true;
                }
                ((KernelGroundwaterBottomPoint) producedGroundwaterBottomPoints.get(i)).setNewLocation(
                        new Point2D.Double(((KernelGroundwaterBottomPoint) producedGroundwaterBottomPoints.get(i - 1)).getX(),
                                           ((KernelGroundwaterBottomPoint) producedGroundwaterBottomPoints.get(i)).getY()));

                messages.add(
                        new Message("• " +
                                    Resource.getLabel("le_point_de_fond_de_nappe_est_deplace",
                                                      new String[]{
                                                              "%x1", formatCoordinate((
                                                                      (KernelGroundwaterBottomPoint)
                                                                              producedGroundwaterBottomPoints.get(i)).getOriginal().getX()),
                                                              "%y1", formatCoordinate((
                                                                      (KernelGroundwaterBottomPoint)
                                                                              producedGroundwaterBottomPoints.get(i)).getOriginal().getY()),
                                                              "%x2", formatCoordinate(((KernelGroundwaterBottomPoint) producedGroundwaterBottomPoints.get(i)).getX()),
                                                              "%y2", formatCoordinate(((KernelGroundwaterBottomPoint) producedGroundwaterBottomPoints.get(i)).getY())
                                                      }),
                                    ControlGravity.WARNING));
            }
        }
        // External groundwater points get the same X-ordering pass, with their own message label.
        for (int i = 1; i < producedExternalGroundwaterPoints.size(); i++) {
            if (((KernelExternalGroundwaterPoint) producedExternalGroundwaterPoints.get(i - 1)).getX() >
                ((KernelExternalGroundwaterPoint) producedExternalGroundwaterPoints.get(i)).getX()) {
                if (!hasMovedAny) {
                    messages.add(new Message(Resource.getLabel("au_moins_un_point_de_nappe_est_deplace"),
                                             ControlGravity.WARNING));
                    hasMovedAny = true;
                }
                ((KernelExternalGroundwaterPoint) producedExternalGroundwaterPoints.get(i)).setNewLocation(
                        new Point2D.Double(((KernelExternalGroundwaterPoint) producedExternalGroundwaterPoints.get(i - 1)).getX(),
                                           ((KernelExternalGroundwaterPoint) producedExternalGroundwaterPoints.get(i)).getY()));

                messages.add(
                        new Message("• " +
                                    Resource.getLabel("le_point_de_nappe_exterieure_est_deplace",
                                                      new String[]{
                                                              "%x1", formatCoordinate((
                                                                      (KernelExternalGroundwaterPoint)
                                                                              producedExternalGroundwaterPoints.get(i)).getOriginal().getX()),
                                                              "%y1", formatCoordinate((
                                                                      (KernelExternalGroundwaterPoint)
                                                                              producedExternalGroundwaterPoints.get(i)).getOriginal().getY()),
                                                              "%x2", formatCoordinate(((KernelExternalGroundwaterPoint) producedExternalGroundwaterPoints.get(i)).getX()),
                                                              "%y2", formatCoordinate(((KernelExternalGroundwaterPoint) producedExternalGroundwaterPoints.get(i)).getY())
                                                      }),
                                    ControlGravity.WARNING));
            }
        }

        if (hasMovedAny)
            messages.add(
                    new Message(Resource.getLabel("au_moins_un_point_de_nappe_est_deplace2"),
                                ControlGravity.WARNING));
    }

    // ACCESSORS:
    // ----------
    public Staged getStaged() {
        // Returns the source Staged passed at construction, not a compiled copy.
        return staged;
    }

    // Returns unchangeable lists so that we cannot modify by here the
    // Staged source objects:
    public Sequence<? extends GenericPoint> getProducedPoints() {
        // Each call clones again, so the result is a snapshot typed by the generic interface.
        return producedPoints.cloneSequence();
    }

    public Sequence<? extends GenericSegment<? extends GenericPoint>> getProducedSegments() {
        return producedSegments.cloneSequence();
    }

    public Sequence<? extends GenericDistributedLoad> getProducedDistributedLoads() {
        return producedDistributedLoads.cloneSequence();
    }

    public Sequence<? extends GenericLinearLoad> getProducedLinearLoads() {
        return producedLinearLoads.cloneSequence();
    }

    public Sequence<? extends GenericMoment> getProducedMoments() {
        return producedMoments.cloneSequence();
    }

    public <P extends GenericPoint> GenericEnvelope<? extends GenericSegment<P>,
            P> getProducedSlopeEnvelope() {
        // The double cast through the raw type lets the caller pick P; it is unchecked and returns
        // null when the envelope could not be built.
        return (GenericEnvelope<? extends GenericSegment<P>, P>) (GenericEnvelope) producedSlopeEnvelope;
    }

    public GenericRelativePoint getProducedLeftInputIntervalPoint() {
        // This getter and the three below return null unless the situation used yield design and
        // the envelope was rebuilt.
        return producedLeftInputIntervalPoint;
    }

    public GenericRelativePoint getProducedRightInputIntervalPoint() {
        return producedRightInputIntervalPoint;
    }

    public GenericRelativePoint getProducedLeftOutputIntervalPoint() {
        return producedLeftOutputIntervalPoint;
    }

    public GenericRelativePoint getProducedRightOutputIntervalPoint() {
        return producedRightOutputIntervalPoint;
    }

    public Sequence<? extends GenericGroundwaterPoint> getProducedGroundwaterPoints() {
        return producedGroundwaterPoints.cloneSequence();
    }

    public Sequence<? extends GenericGroundwaterBottomPoint> getProducedGroundwaterBottomPoints() {
        return producedGroundwaterBottomPoints.cloneSequence();
    }

    public Sequence<? extends GenericExternalGroundwaterPoint> getProducedExternalGroundwaterPoints() {
        return producedExternalGroundwaterPoints.cloneSequence();
    }

    /**
     * Formats a coordinate for the warning messages with the three-decimal formatter.
     */
    private static String formatCoordinate(final double val) {
        try {
            return GUIFactory.DECIMAL_FORMATTER_000.valueToString(val);
        }
        catch (ParseException e) {
            // A formatting failure yields "#" so that building a message never throws.
            return "#";
        }
    }

    /**
     * Orders points by Euclidean distance from a fixed start point, which places points lying on
     * one line in order along it.
     */
    private static class DistanceComparator implements Comparator<KernelPoint> {
        private final KernelPoint startPoint;

        private DistanceComparator(KernelPoint startPoint) {
            this.startPoint = startPoint;
        }

        public int compare(KernelPoint o1, KernelPoint o2) {
            double d1 = Point2D.distance(startPoint.getPoint().getX(),
                                         startPoint.getPoint().getY(),
                                         o1.getPoint().getX(),
                                         o1.getPoint().getY());
            double d2 = Point2D.distance(startPoint.getPoint().getX(),
                                         startPoint.getPoint().getY(),
                                         o2.getPoint().getX(),
                                         o2.getPoint().getY());

            // The distances are compared directly rather than subtracted and cast to int, so
            // distances that differ by less than 1 still order correctly; equal distances tie.
            if (d1 == d2)
                return 0;
            else if (d1 < d2)
                return -1;
            else
                return 1;
        }
    }
}
