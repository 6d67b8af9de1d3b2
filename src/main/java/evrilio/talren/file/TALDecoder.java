/*
 * Reads a line-oriented text file of numeric records and builds from it a Project holding one
 * stage, one situation and one safety-factor set, all created up front so every record has a
 * target. The constructor reads in strict sequence: header texts, calculation options, the failure
 * surface (circular or polygonal), topography, soil layers, water, seismic data, loads,
 * reinforcements, safety factors and free texts. Records carry no tags, so each count or flag read
 * decides how many lines come next, and the reading order cannot change. References that need
 * objects not yet built (segment layers, assigned layer, layer conditions, polygonal surfaces,
 * envelope) are parked in fields and applied after polygonization at the end. Callers then take
 * the result from getProject.
 */
package evrilio.talren.file;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

import evrilio.common.GUIFactory;
import evrilio.common.List2;
import evrilio.common.Resource;
import evrilio.common.SmartList;
import evrilio.common.Tools;
import evrilio.common.result.UnavailableResultContainerException;
import evrilio.talren.business.AutomaticEnvelope;
import evrilio.talren.business.CalculationMethod;
import evrilio.talren.business.CircularSearchType;
import evrilio.talren.business.Comment;
import evrilio.talren.business.ExternalGroundwaterPoint;
import evrilio.talren.business.FailureSurfaceType;
import evrilio.talren.business.HydraulicConditionType;
import evrilio.talren.business.IntrinsicCurveType;
import evrilio.talren.business.Point;
import evrilio.talren.business.Polygon;
import evrilio.talren.business.Project;
import evrilio.talren.business.SafetyFactorSet;
import evrilio.talren.business.Segment;
import evrilio.talren.business.Situation;
import evrilio.talren.business.SoilLayer;
import evrilio.talren.business.SoilLayerCondition;
import evrilio.talren.business.SoilLayerConditionRelation;
import evrilio.talren.business.SoilLayerConditionType;
import evrilio.talren.business.Stage;
import evrilio.talren.business.StandardComment;
import evrilio.talren.business.StandardExternalGroundwaterPoint;
import evrilio.talren.business.StandardGroundwaterBottomPoint;
import evrilio.talren.business.StandardGroundwaterPoint;
import evrilio.talren.business.StandardIntrinsicCurveValue;
import evrilio.talren.business.StandardMeshNode;
import evrilio.talren.business.StandardMeshTriangle;
import evrilio.talren.business.StandardPoint;
import evrilio.talren.business.StandardPolygonalSurfacePoint;
import evrilio.talren.business.StandardProject;
import evrilio.talren.business.StandardSafetyFactorSet;
import evrilio.talren.business.StandardSegment;
import evrilio.talren.business.StandardSituation;
import evrilio.talren.business.StandardSoilLayer;
import evrilio.talren.business.StandardSoilLayerCondition;
import evrilio.talren.business.StandardStage;
import evrilio.talren.business.TgAlphaExponent;
import evrilio.talren.business.UnitSystem;
import evrilio.talren.business.soilaction.AnchorCalculationRule;
import evrilio.talren.business.soilaction.CalculationMode;
import evrilio.talren.business.soilaction.NailCalculationRule;
import evrilio.talren.business.soilaction.RealAnchor;
import evrilio.talren.business.soilaction.RealDistributedLoad;
import evrilio.talren.business.soilaction.RealLinearLoad;
import evrilio.talren.business.soilaction.RealNail;
import evrilio.talren.business.soilaction.RealStrip;
import evrilio.talren.business.soilaction.RealStrut;
import evrilio.talren.business.soilaction.SingleLoad;
import evrilio.talren.business.soilaction.SingleReinforcement;
import evrilio.talren.gui.GraphicalPanel;
import evrilio.talren.gui.MainFrame;

/**
 * All parsing happens inside the constructor, so an instance is built once per file and afterwards
 * only queried.
 */
public class TALDecoder {

    private final Project project;
    private final Stage stage;
    /**
     * The only situation created up front; extra situations appear only as clones of it when
     * several polygonal surfaces are read.
     */
    private final Situation situation;
    /**
     * Set when the circular search type is 3 or -3, meaning ns holds a layer index to apply once
     * the soil layers exist.
     */
    private boolean mustReadAssignedSoilLayer = false;
    /**
     * Zero-based layer index (file value minus one) read for search type ±3; a file value of 0
     * gives -1, which later selects the substratum instead of a layer.
     */
    private int ns;
    /**
     * Signed one-based layer number of the first passage condition; the sign chooses refused
     * (negative) or imposed passage when it is applied at the end.
     */
    private int ns1;
    /**
     * Second passage condition, same encoding as ns1.
     */
    private int ns2;
    /**
     * Set when the search type is negative, meaning ns1 and ns2 must be turned into soil layer
     * conditions after the layers are built.
     */
    private boolean mustReadSoilLayerCondition = false;
    /**
     * Pool of polygonal surface points in file order; surfaces refer to them by zero-based
     * position in this list.
     */
    private final List2<VirtualPolygonalSurfacePoint> polygonalSurfacePoints = new SmartList<VirtualPolygonalSurfacePoint>();
    /**
     * One entry per polygonal surface, each a list of zero-based indexes into the point pool;
     * entry 0 fills the first situation and each later entry fills a cloned situation.
     */
    private final List2<List2<Integer>> polygonalSurfaces = new SmartList<List2<Integer>>();
    // key : segment index, value = couche attribuée
    private final Map<Integer, Integer> segmentsAndSoilLayers = new HashMap<Integer, Integer>();
    /**
     * The single safety-factor set; global factors read from per-layer, per-load and per-strip
     * records are overwritten row after row, so the last record read decides the stored value.
     */
    private final SafetyFactorSet safetyFactorSet;                                     
    private final BufferedReader bufferedReader;
    /**
     * Filled nowhere in the constructor shown; getOpeningMessages returns whatever it holds.
     */
    private final List2<MainFrame.OpeningMessage> openingMessages = new SmartList<MainFrame.OpeningMessage>();
    
    /**
     * Reads the whole file in one pass; a file that ends early or has too few tokens on a line
     * surfaces as a runtime exception from trim or array indexing rather than as a
     * DecoderException.
     */
    public TALDecoder(File prjFile) throws DecoderException {
        try {
            // Drops the last four characters of the path (an extension such as ".prj") and appends
            // ".t5p", e.g. "/data/slope.prj" becomes "/data/slope.t5p"; a path shorter than four
            // characters throws StringIndexOutOfBoundsException.
            File projectFile = new File(prjFile.getAbsolutePath().substring(0, prjFile.getAbsolutePath().length() - 4) + ".t5p");
            try {
                project = new StandardProject(projectFile);
            } catch (UnavailableResultContainerException e) {
                // The project cannot be created without its result container, so the failure is
                // reported as a DecoderException wrapping the cause.
                throw new DecoderException(e);
            }
            stage = new StandardStage(project, Resource.getLabel("phase"));
            project.addStage(stage);
            // The situation starts with the Bishop method and takes the next serial from the
            // project; the file's own method goes to the project default, not to this situation.
            situation = new StandardSituation(stage, Resource.getLabel("situation"), project.generateNextSerial(), CalculationMethod.BISHOP);
            stage.addSituation(situation);
            // The set is registered, made the project default and attached to the situation before
            // any value is read, so later records can write straight into it.
            safetyFactorSet = new StandardSafetyFactorSet(project, Resource.getLabel("coefficient_tal"));
            project.addSafetyFactorSet(safetyFactorSet);
            project.setDefaultSafetyFactorSet(safetyFactorSet);
            situation.setSafetyFactorSet(safetyFactorSet);
            // initial safety factors set to 1
            safetyFactorSet.setGammaMin(1);
            // Each value is paired with its Entered flag so it counts as given even if the file
            // never supplies it; gammaQ and gammaPrimeS1 may later be overwritten by load and
            // strip records.
            safetyFactorSet.setGammaMinEntered(true);
            safetyFactorSet.setGammaPrimeS1(1);
            safetyFactorSet.setGammaPrimeS1Entered(true);
            safetyFactorSet.setGammaQ(1);
            safetyFactorSet.setGammaQEntered(true);
            // The reader is opened only after the project objects exist and is closed at the end
            // of the try block.
            bufferedReader = new BufferedReader(new FileReader(prjFile));
            String line;
            String[] splittedLine;
            // ligne 2
            line = bufferedReader.readLine();
            project.setBusinessNumber(line);
            // ligne 3
            line = bufferedReader.readLine();
            project.setLocation(line);
            // ligne 4
            line = bufferedReader.readLine();
            project.setCalculationTitle(line);
            // ligne 5
            line = bufferedReader.readLine();
            // Number of user comment lines that follow; each is trimmed and joined with "\n" and
            // no trailing newline, e.g. 2 lines "  a " and "b" give "a\nb", and a count of 0 gives
            // an empty string.
            int numberOfComments = GraphicalPanel.smartParseInteger(line);
            StringBuilder userComments = new StringBuilder();
            for (int i=0;i < numberOfComments;i++) {
                // commentaires
                line = bufferedReader.readLine();
                userComments.append(line.trim());
                if (i != (numberOfComments - 1)) {
                    userComments.append("\n");
                }
            }
            project.setUserComments(userComments.toString());
            // ligne 6
            line = bufferedReader.readLine();
            // Only token 0 (method) and token 2 (tangent option) are used; token 1 is ignored, and
            // looping over the tokens lets a shorter line simply skip the options it lacks.
            splittedLine = line.trim().split("\\s+");
            for (int i=0;i < splittedLine.length; i++) {
                if (i == 0) {
                    // méthode de calcul
                    CalculationMethod calculationMethod = CalculationMethod.getCalculationMethodFromPRJ(Math.abs(GraphicalPanel.smartParseInteger(splittedLine[i])));
                    project.setDefaultCalculationMethod(calculationMethod);
                } else if (i == 2) {
                    // option de calcul de la tangente à l'angle alpha
                    int tangAlpha = GraphicalPanel.smartParseInteger(splittedLine[i]);
                    // Only the value 1 selects exponent 1; any other value, 0 included, falls
                    // through to exponent 2.
                    if (tangAlpha == 1) {
                        // exposant = 1
                        project.setDefaultTgAlphaExponent(TgAlphaExponent.EXPONENT_1);
                    } else {
                        // exposant = 2
                        project.setDefaultTgAlphaExponent(TgAlphaExponent.EXPONENT_2);
                    }
                }
            }
            // ligne 7
            line = bufferedReader.readLine();
            splittedLine = line.trim().split("\\s+");
            // Only the first token is used; the subdivision count applies to the stage, not the
            // situation.
            int calculationDivisionCount = GraphicalPanel.smartParseInteger(splittedLine[0]);
            stage.setCalculationSubdivisionCount(calculationDivisionCount);
            // ligne 8 (non utilisé)
            line = bufferedReader.readLine();
            // ligne 9
            line = bufferedReader.readLine();
            splittedLine = line.trim().split("\\s+");
            // The slice count is kept in a local because it also tells how many per-slice lines to
            // skip after the reinforcements.
            int sliceCount = GraphicalPanel.smartParseInteger(splittedLine[0]);
            situation.setSliceCount(sliceCount);
            // ligne 10
            line = bufferedReader.readLine();
            splittedLine = line.trim().split("\\s+");
            // Only 1 selects a manual circular surface; every other value, 0 included, takes the
            // polygonal branch.
            final int iidsr = GraphicalPanel.smartParseInteger(splittedLine[0]);
            if (iidsr == 1) {
                // circulaire
                situation.setFailureSurfaceType(FailureSurfaceType.MANUAL_CIRCULAR_SURFACE);
                // ligne 11
                line = bufferedReader.readLine();
                splittedLine = line.trim().split("\\s+");
                // Eight tokens in fixed order: start centre x and y, centre increments, angles
                // along x and y, then the integer centre counts along x and y.
                double xc = GraphicalPanel.smartParseDouble(splittedLine[0]);
                double yc = GraphicalPanel.smartParseDouble(splittedLine[1]);
                double dx = GraphicalPanel.smartParseDouble(splittedLine[2]);
                double dy = GraphicalPanel.smartParseDouble(splittedLine[3]);
                double ax = GraphicalPanel.smartParseDouble(splittedLine[4]);
                double ay = GraphicalPanel.smartParseDouble(splittedLine[5]);
                int nx = GraphicalPanel.smartParseInteger(splittedLine[6]);
                int ny = GraphicalPanel.smartParseInteger(splittedLine[7]);
                // Every geometric value gets its Entered flag so the situation treats it as user
                // input rather than a computed default.
                situation.setStartPointXEntered(true);
                situation.setStartPointYEntered(true);
                situation.setStartPoint(xc, yc);
                situation.setXIncrementEntered(true);
                situation.setYIncrementEntered(true);
                situation.setXIncrement(dx);
                situation.setYIncrement(dy);
                situation.setAngleAlongX(ax);
                situation.setAngleAlongY(ay);
                situation.setXCenterCountEntered(true);
                situation.setYCenterCountEntered(true);
                situation.setXCenterCount(nx);
                situation.setYCenterCount(ny);
                // ligne 12
                line = bufferedReader.readLine();
                splittedLine = line.trim().split("\\s+");
                // The sign of iic is kept because it selects the optional records: the absolute
                // value picks the search type, ±1 adds a passage point line, ±3 adds a layer line,
                // and any negative value adds a layer-condition line.
                final int iic = GraphicalPanel.smartParseInteger(splittedLine[0]);
                situation.setCircularSearchType(CircularSearchType.getCircularSearchTypeFromPRJ(Math.abs(iic)));
                double dr = GraphicalPanel.smartParseDouble(splittedLine[1]);
                situation.setIncrementOnRadiusEntered(true);
                situation.setIncrementOnRadius(dr);
                int nc = GraphicalPanel.smartParseInteger(splittedLine[2]);
                situation.setIncrementOnRadiusCountEntered(true);
                situation.setIncrementOnRadiusCount(nc);
                // ligne 13
                if ((iic == 1) || (iic == -1)) {
                    line = bufferedReader.readLine();
                    splittedLine = line.trim().split("\\s+");
                    double xp = GraphicalPanel.smartParseDouble(splittedLine[0]);
                    double yp = GraphicalPanel.smartParseDouble(splittedLine[1]);
                    situation.setImposedPassagePointXEntered(true);
                    situation.setImposedPassagePointYEntered(true);
                    situation.setImposedPassagePoint(xp, yp);
                }
                // ligne 14
                if ((iic == 3) || (iic == -3)) {
                    line = bufferedReader.readLine();
                    splittedLine = line.trim().split("\\s+");
                    // Subtracting one turns the file's one-based layer number into a list index;
                    // the value stays unresolved until the layers are built.
                    ns = GraphicalPanel.smartParseInteger(splittedLine[0]) - 1;
                    mustReadAssignedSoilLayer = true;
                }
                // ligne 15 
                if (iic < 0) {
                    line = bufferedReader.readLine();
                    splittedLine = line.trim().split("\\s+");
                    // ii equal to 1 combines the two layer conditions with AND, any other value
                    // with OR; ns1 and ns2 are stored raw, still one-based and signed.
                    final int ii = GraphicalPanel.smartParseInteger(splittedLine[0]);
                    ns1 = GraphicalPanel.smartParseInteger(splittedLine[1]);
                    ns2 = GraphicalPanel.smartParseInteger(splittedLine[2]);
                    mustReadSoilLayerCondition = true; // a fixer apres init de project (soil layers)
                    if (ii == 1) {
                        situation.setSoilLayerConditionRelation(SoilLayerConditionRelation.AND);
                    } else {
                        situation.setSoilLayerConditionRelation(SoilLayerConditionRelation.OR);
                    }
                }
                // ligne 16
                line = bufferedReader.readLine();
                splittedLine = line.trim().split("\\s+");
                // Record 16 is read for every circular surface regardless of iic.
                double xl = GraphicalPanel.smartParseDouble(splittedLine[0]);               
                situation.setLimitEmergenceAbscissa(xl);
                situation.setLimitEmergenceAbscissaEntered(true);
            } else {
                // polygonale
                situation.setFailureSurfaceType(FailureSurfaceType.POLYGONAL_SURFACE);
                // ligne 11
                line = bufferedReader.readLine();
                splittedLine = line.trim().split("\\s+");
                // np point lines follow; token 0 of each is skipped and tokens 1 to 3 give x, y
                // and pore pressure u.
                int np = GraphicalPanel.smartParseInteger(splittedLine[0]);
                for (int i=0;i < np;i++) {
                    line = bufferedReader.readLine();
                    splittedLine = line.trim().split("\\s+");
                    double x = GraphicalPanel.smartParseDouble(splittedLine[1]);
                    double y = GraphicalPanel.smartParseDouble(splittedLine[2]);
                    double u = GraphicalPanel.smartParseDouble(splittedLine[3]);
                    // Points are only buffered here because the situations that will own them are
                    // completed at the end.
                    polygonalSurfacePoints.add(new VirtualPolygonalSurfacePoint(x, y, u));
                }
                // ligne 12
                line = bufferedReader.readLine();
                splittedLine = line.trim().split("\\s+");
                // Each of the nfs surfaces takes two lines: a header whose token 1 is the point
                // count, then a line of one-based point numbers.
                final int nfs = GraphicalPanel.smartParseInteger(splittedLine[0]); // n° surf
                for (int i=0;i < nfs;i++) {
                    // ligne 13
                    line = bufferedReader.readLine();
                    splittedLine = line.trim().split("\\s+");
                    int npp = GraphicalPanel.smartParseInteger(splittedLine[1]);
                    // ligne 14
                    line = bufferedReader.readLine();
                    splittedLine = line.trim().split("\\s+");
                    List2<Integer> aListe = new SmartList<Integer>();
                    for (int j=0;j < npp;j++) {
                        // One-based point numbers become zero-based indexes into the pool; the
                        // line must hold at least npp tokens.
                        aListe.add(GraphicalPanel.smartParseInteger(splittedLine[j]) - 1);
                    }
                    polygonalSurfaces.add(aListe);
                }
            }
            // topographie
            // ligne 17
            boolean manualEnvelope = false;
            List2<Segment> envelopeSegments = new SmartList<Segment>();
            line = bufferedReader.readLine();
            splittedLine = line.trim().split("\\s+");
            // Only iigtd equal to 1 reads points, segments and envelope; any other value reads
            // none of them and leaves xmin, xmax and the segment-layer map untouched.
            final int iigtd = GraphicalPanel.smartParseInteger(splittedLine[0]);
            if (iigtd == 1) {
                // données manuelles
                double xmin = 0;
                double xmax = 0;
                // ligne 18
                line = bufferedReader.readLine();
                splittedLine = line.trim().split("\\s+");
                int np = GraphicalPanel.smartParseInteger(splittedLine[0]);
                for (int i=0;i < np;i++) {
                    line = bufferedReader.readLine();
                    splittedLine = line.trim().split("\\s+");
                    double x = GraphicalPanel.smartParseDouble(splittedLine[1]);
                    double y = GraphicalPanel.smartParseDouble(splittedLine[2]);
                    if (x < xmin) {
                        xmin = x;
                    }
                   if (x > xmax) {
                       xmax = x;
                   }
                   // Token 0 becomes the point name and both coordinates pass through
                   // Tools.truncateValue with the three-decimal formatter; points are added in
                   // file order so point number n is later found at index n - 1.
                   project.addPoint(new StandardPoint(project, splittedLine[0], Tools.truncateValue(x, GUIFactory.DECIMAL_FORMATTER_000), Tools.truncateValue(y, GUIFactory.DECIMAL_FORMATTER_000)));
                }
                project.setXMin(xmin);
                project.setXMax(xmax);
                // ligne 19
                line = bufferedReader.readLine();
                splittedLine = line.trim().split("\\s+");
                int numberOfSegments = GraphicalPanel.smartParseInteger(splittedLine[0]);
                for (int i=0;i < numberOfSegments;i++) {
                    line = bufferedReader.readLine();
                    splittedLine = line.trim().split("\\s+");
                    // p1 and p2 are one-based point numbers converted with minus one; all points
                    // must have been added before any segment references them.
                    int p1 = GraphicalPanel.smartParseInteger(splittedLine[1]);
                    int p2 = GraphicalPanel.smartParseInteger(splittedLine[2]);
                    int n_soil = GraphicalPanel.smartParseInteger(splittedLine[3]);
                    project.addSegment(new StandardSegment(project, splittedLine[0], project.getPoint(p1 - 1), project.getPoint(p2 - 1)));
                    // The closing assignment loop looks up this map with the project segment
                    // index, which lines up with read order i.
                    segmentsAndSoilLayers.put(i, n_soil - 1); //on n'affecte la couche aux segments qu'à la fin (avant il n'y a pas assez de couches)
                }
                // ligne 20
                line = bufferedReader.readLine();
                splittedLine = line.trim().split("\\s+");
                // nst lines follow, each a single one-based segment number; the list keeps file
                // order because the final comparison with the automatic envelope is positional.
                int nst = GraphicalPanel.smartParseInteger(splittedLine[0]);
                for (int i=0;i < nst;i++) {
                    line = bufferedReader.readLine();
                    envelopeSegments.add(project.getSegment(GraphicalPanel.smartParseInteger(line.trim()) - 1));
                }
                manualEnvelope = true;
            }           
            // couches            
            // ligne 21
            line = bufferedReader.readLine();
            splittedLine = line.trim().split("\\s+");
            // Token 0 is the layer count and token 2 the unit code, taken as an absolute value;
            // token 1 is not used.
            int nsoil = GraphicalPanel.smartParseInteger(splittedLine[0]);
            int units = GraphicalPanel.smartParseInteger(splittedLine[2]);
            project.setUnitSystem(UnitSystem.getUnitSystemFromPRJ(Math.abs(units)));
            // Liste des indices de couches anisotropes
            List2<Integer> indexesOfSoilLayersWithAnisotropy = new SmartList<Integer>();
            for (int i=0;i < nsoil;i++) {
                // ligne 23 (pour chaque couche)
                line = bufferedReader.readLine();
                splittedLine = line.trim().split("\\s+");
                // Token 1 is the unit weight; the layer name comes from a label resource with "%n"
                // replaced by the one-based layer number.
                double pv = GraphicalPanel.smartParseDouble(splittedLine[1]);
                final SoilLayer soilLayer = new StandardSoilLayer(project, Resource.getLabel("nouvelle_couche", new String[] {"%n", Integer.toString(i + 1)}));
                soilLayer.setVolumicWeight(pv);                
                // COHESION
                // gestion de l'anisotropie (cohésion négative)
                double co = GraphicalPanel.smartParseDouble(splittedLine[2]);
                if (co < 0) {
                    soilLayer.setAnisotropy(true);                   
                    co = -co;
                    // ajout indice couche anisotrope
                    indexesOfSoilLayersWithAnisotropy.add(i);
                } else {
                    soilLayer.setAnisotropy(false);
                }
                soilLayer.setCohesion(co);
                double dc = GraphicalPanel.smartParseDouble(splittedLine[3]);
                soilLayer.setCohesionVariation(dc);
                // FROTTEMENT
                double phi = GraphicalPanel.smartParseDouble(splittedLine[4]);
                // A negative friction value marks a nonlinear intrinsic curve and then carries the
                // point count instead of an angle, so no friction angle is set in that case.
                if (phi < 0) {
                    // non linéaire
                    soilLayer.setIntrinsicCurveType(IntrinsicCurveType.NONLINEAR);
                } else {
                    // lin
                    soilLayer.setIntrinsicCurveType(IntrinsicCurveType.LINEAR);
                    soilLayer.setFrictionAngle(phi);
                }
                // ind equal to 1 means a pressuremeter record follows this layer's curve record.
                int ind = GraphicalPanel.smartParseInteger(splittedLine[5]);
                double gammaS1 = GraphicalPanel.smartParseDouble(splittedLine[6]);
                double gammaC = GraphicalPanel.smartParseDouble(splittedLine[7]);
                double gammaPhi = GraphicalPanel.smartParseDouble(splittedLine[8]);
                // Partial factors are stored on the layer and also copied into the global set;
                // each layer overwrites the global values, so layers with gammaC 1.3 then 1.5
                // leave 1.5, and gammaC is used for both C' and Cu.
                soilLayer.setGammaGamma(gammaS1);
                soilLayer.setGammaC(gammaC);
                soilLayer.setGammaTanPhi(gammaPhi);
                soilLayer.setSpecificWeights(true);
                // appliquer les coefficients (global)
                safetyFactorSet.setGammaS1(gammaS1);
                safetyFactorSet.setGammaS1Entered(true);
                // assurer la saisie de GammaC'
                safetyFactorSet.setGammaCPrime(gammaC);
                safetyFactorSet.setGammaCPrimeEntered(true);
                // assurer la saisie de GammaCu
                safetyFactorSet.setGammaCu(gammaC);
                safetyFactorSet.setGammaCuEntered(true);
                safetyFactorSet.setGammaPhi(gammaPhi);
                safetyFactorSet.setGammaPhiEntered(true);
                //RU
                double ru = GraphicalPanel.smartParseDouble(splittedLine[9]);
                // Any nonzero ru switches the stage to per-layer ru and it is never switched back;
                // the ru value is stored for every layer, 0 included.
                if ((ru != 0.) && (!stage.isRuValueByLayer())) {
                    stage.setRuValueByLayer(true);
                }
                stage.setRuValueForLayer(soilLayer, ru);
                if (phi < 0) {
                    // ligne 24
                    line = bufferedReader.readLine();
                    splittedLine = line.trim().split("\\s+");
                    int increment = 0;
                    // Reads |phi| pairs of sigma and tau; e.g. phi = -3 runs j = 0, 2, 4 and uses
                    // tokens 0 to 5, while a non-integer like -2.5 also gives three pairs since j
                    // < 5.
                    for (int j=0;j < (Math.abs(phi) * 2);j+=2) {
                        double sigma = GraphicalPanel.smartParseDouble(splittedLine[j]);
                        double tau = GraphicalPanel.smartParseDouble(splittedLine[j + 1]);
                        // The first two pairs overwrite the curve values the layer returns at
                        // positions 0 and 1; later pairs are appended as new values.
                        if (increment < 2) {
                            soilLayer.getIntrinsicCurveValue(increment).setSigma(sigma);
                            soilLayer.getIntrinsicCurveValue(increment).setTau(tau);
                        } else {
                            soilLayer.addIntrinsicCurveValue(new StandardIntrinsicCurveValue(soilLayer, sigma, tau));
                        }
                        increment++;
                    }
                }
                // paramètres pressiométriques
                if (ind == 1) {
                    // ligne 25
                    line = bufferedReader.readLine();
                    splittedLine = line.trim().split("\\s+");
                    // Three tokens: unit skin friction qs, limit pressure pl and horizontal
                    // modulus ksb.
                    double qs = GraphicalPanel.smartParseDouble(splittedLine[0]);
                    double pl = GraphicalPanel.smartParseDouble(splittedLine[1]);
                    double ksb = GraphicalPanel.smartParseDouble(splittedLine[2]);
                    soilLayer.setQs(qs);
                    soilLayer.setLimitPressure(pl);
                    soilLayer.setHorizontalModule(ksb);
                }
                soilLayer.setSpecificWeights(true); // a fixer à la fin
                // ajout couche
                project.addSoilLayer(soilLayer);
            }
            // When at least one layer is anisotropic, exactly eight lines of angle and cohesion
            // follow all layer records; with none, no lines are read here.
            if (!indexesOfSoilLayersWithAnisotropy.isEmpty()) {
                List2<VirtualAnisotropyValue> anisotropyValues = new SmartList<VirtualAnisotropyValue>();
                for (int i = 0;i < 8;i++) {
                    line = bufferedReader.readLine();
                    splittedLine = line.trim().split("\\s+");
                    double angle = GraphicalPanel.smartParseDouble(splittedLine[0]);
                    double cohesion = GraphicalPanel.smartParseDouble(splittedLine[1]);
                    anisotropyValues.add(new VirtualAnisotropyValue(angle, cohesion));
                }               
                // The same eight values are copied into positions 0 to 7 of every anisotropic
                // layer's existing anisotropy values.
                for (int soilLayerIndex : indexesOfSoilLayersWithAnisotropy) {
                    SoilLayer sl = project.getSoilLayer(soilLayerIndex);
                    for (int i = 0;i < anisotropyValues.size(); i++) {
                        sl.getAnisotropyValue(i).setAngle(anisotropyValues.get(i).getAngle());
                        sl.getAnisotropyValue(i).setCohesion(anisotropyValues.get(i).getCohesion());
                    }
                }
            }           
            // eau
            // ligne 27
            line = bufferedReader.readLine();
            splittedLine = line.trim().split("\\s+");
            // Values 0 to 3 select the hydraulic condition; any other value reads nothing and
            // leaves the stage's current condition type in place.
            int iih = GraphicalPanel.smartParseInteger(splittedLine[0]);
            switch (iih) {
                case 0:
                    // pas d'eau
                    stage.setHydraulicConditionType(HydraulicConditionType.NOTHING);
                    break;
                case 1:
                    // nappe
                    stage.setHydraulicConditionType(HydraulicConditionType.GROUNDWATER);
                    // ligne 29
                    line = bufferedReader.readLine();
                    splittedLine = line.trim().split("\\s+");
                    // Water unit weight is stored on the project, not the stage.
                    final double hpv = GraphicalPanel.smartParseDouble(splittedLine[0]);
                    project.setWaterVolumicWeight(hpv);
                    // ligne 30                  
                    line = bufferedReader.readLine();
                    splittedLine = line.trim().split("\\s+");
                    // nhl groundwater line points are read first, then nhf bottom points; token 0
                    // of each point line is skipped.
                    final int nhl = GraphicalPanel.smartParseInteger(splittedLine[0]);
                    final int nhf = GraphicalPanel.smartParseInteger(splittedLine[1]);
                    for (int i=0;i < nhl;i++) {
                        // ligne 31
                        line = bufferedReader.readLine();
                        splittedLine = line.trim().split("\\s+");
                        double x = GraphicalPanel.smartParseDouble(splittedLine[1]);
                        double y = GraphicalPanel.smartParseDouble(splittedLine[2]);
                        double angle = GraphicalPanel.smartParseDouble(splittedLine[3]);
                        stage.addGroundwaterPoint(new StandardGroundwaterPoint(stage, x, y, angle));
                    }
                    for (int i=0;i < nhf;i++) {
                        // ligne 35
                        line = bufferedReader.readLine();
                        splittedLine = line.trim().split("\\s+");
                        double x = GraphicalPanel.smartParseDouble(splittedLine[1]);
                        double y = GraphicalPanel.smartParseDouble(splittedLine[2]);
                        stage.addGroundwaterBottomPoint(new StandardGroundwaterBottomPoint(stage, x, y));
                    }
                    break;
                case 2:
                    // au niveau de la ligne de rupture
                    stage.setHydraulicConditionType(HydraulicConditionType.GIVEN_HYDRAULIC_DATA_ALONG_FAILURE_SURFACE);
                    // ligne 30
                    line = bufferedReader.readLine();
                    splittedLine = line.trim().split("\\s+");
                    // Along the failure surface only the water unit weight is read; the hydraulic
                    // data themselves are not read here.
                    final double hpv1 = GraphicalPanel.smartParseDouble(splittedLine[0]);
                    project.setWaterVolumicWeight(hpv1);
                    break;
                case 3:
                    // u
                    stage.setHydraulicConditionType(HydraulicConditionType.INTERSTITIAL_PRESSURES_MESH);
                    // ligne 30
                    line = bufferedReader.readLine();
                    splittedLine = line.trim().split("\\s+");
                    final double hpv2 = GraphicalPanel.smartParseDouble(splittedLine[0]);
                    project.setWaterVolumicWeight(hpv2);
                    // ligne 36
                    line = bufferedReader.readLine();
                    splittedLine = line.trim().split("\\s+");
                    // Nodes are read before triangles because each triangle refers to nodes by
                    // one-based number through getMeshNode(n - 1); the fourth node value is fixed
                    // at 0.
                    int nn = GraphicalPanel.smartParseInteger(splittedLine[0]);
                    for (int i=0;i < nn;i++) {
                        // ligne 37
                        line = bufferedReader.readLine();
                        splittedLine = line.trim().split("\\s+");
                        double x = GraphicalPanel.smartParseDouble(splittedLine[1]);
                        double y = GraphicalPanel.smartParseDouble(splittedLine[2]);
                        double u = GraphicalPanel.smartParseDouble(splittedLine[3]);
                        stage.addMeshNode(new StandardMeshNode(stage, x, y, u, 0d));
                    }
                    // ligne 38
                    line = bufferedReader.readLine();
                    splittedLine = line.trim().split("\\s+");
                    int nt = GraphicalPanel.smartParseInteger(splittedLine[0]);
                    for (int i=0;i < nt;i++) {
                        // ligne 39
                        line = bufferedReader.readLine();
                        splittedLine = line.trim().split("\\s+");
                        int n1 = GraphicalPanel.smartParseInteger(splittedLine[1]);
                        int n2 = GraphicalPanel.smartParseInteger(splittedLine[2]);
                        int n3 = GraphicalPanel.smartParseInteger(splittedLine[3]);
                        stage.addMeshTriangle(new StandardMeshTriangle(stage, stage.getMeshNode(n1 - 1), stage.getMeshNode(n2 - 1), stage.getMeshNode(n3 - 1)));
                    }
                    break;
                default:
                    break;
            }
            // eau externe
            if (stage.getHydraulicConditionType() != HydraulicConditionType.NOTHING) {
                // ligne 48
                line = bufferedReader.readLine();
                // A positive nhe means one line follows holding nhe + 1 points, since the loop
                // runs from 0 to nhe inclusive; 0 or less reads nothing more.
                int nhe = GraphicalPanel.smartParseInteger(line.trim());
                if (nhe > 0) {                    
                    stage.setExternalGroundwaterManuallyDefined(true);
                    // ligne 49
                    line = bufferedReader.readLine();
                    splittedLine = line.trim().split("\\s+");
                    for (int i=0;i <= nhe;i++) {
                        ExternalGroundwaterPoint point;
                        if (i == 0) {
                            // Point 0 takes tokens 0 and 1; point i from 1 on takes token 2i as
                            // its first argument and token 2i - 1 as its second, e.g. nhe = 2 uses
                            // (t0, t1), (t2, t1), (t4, t3), so the line needs 2 * nhe + 1 tokens.
                            point = new StandardExternalGroundwaterPoint(stage, GraphicalPanel.smartParseDouble(splittedLine[0]), GraphicalPanel.smartParseDouble(splittedLine[1]));
                        } else {
                            point = new StandardExternalGroundwaterPoint(stage, GraphicalPanel.smartParseDouble(splittedLine[2 * i]), GraphicalPanel.smartParseDouble(splittedLine[(2 * i) - 1]));
                        }
                        stage.addExternalGroundwaterPoint(point);                    
                    }
                }                
            }
            // calcul séisme
            // ligne 41
            line = bufferedReader.readLine();
            splittedLine = line.trim().split("\\s+");
            // Any nonzero flag enables seismic data and reads horizontal then vertical
            // coefficients from the next line.
            int isis = GraphicalPanel.smartParseInteger(splittedLine[0]);
            if (isis != 0) {
                situation.setSeismicCharacteristicsDefined(true);
                // ligne 42
                line = bufferedReader.readLine();
                splittedLine = line.trim().split("\\s+");
                double chg = GraphicalPanel.smartParseDouble(splittedLine[0]);
                double cvg = GraphicalPanel.smartParseDouble(splittedLine[1]);
                situation.setAhgCoefficient(chg);
                situation.setAvgCoefficient(cvg);
            } else {
                situation.setSeismicCharacteristicsDefined(false);
            }
            // charges
            // ligne 44
            line = bufferedReader.readLine();
            splittedLine = line.trim().split("\\s+");
            // Three counts on one line give the distributed loads, linear loads and moments, whose
            // records follow in that order.
            int nss = GraphicalPanel.smartParseInteger(splittedLine[0]);
            int nsl = GraphicalPanel.smartParseInteger(splittedLine[1]);
            int nm = GraphicalPanel.smartParseInteger(splittedLine[2]);
            for (int i=0;i < nss;i++) {
                // ligne 45
                line = bufferedReader.readLine();
                splittedLine = line.trim().split("\\s+");
                // iseg is a one-based segment number, so distributed loads depend on the segments
                // read in the manual topography block.
                int iseg = GraphicalPanel.smartParseInteger(splittedLine[1]);
                double den = GraphicalPanel.smartParseDouble(splittedLine[2]);
                double h1 = GraphicalPanel.smartParseDouble(splittedLine[3]);
                double h2 = GraphicalPanel.smartParseDouble(splittedLine[4]);
                double gammaQ = GraphicalPanel.smartParseDouble(splittedLine[5]);
                RealDistributedLoad distributedLoad = new RealDistributedLoad(project, Resource.getLabel("nouvelle_surcharge_repartie", new String[] {"%n", Integer.toString(i + 1)}));
                final Segment segment = project.getSegment(iseg - 1);
                distributedLoad.setPoint1(segment.getPoint1().getPoint2D());
                distributedLoad.setPoint1XEntered(true);
                distributedLoad.setPoint1YEntered(true);
                // Each end intensity is density times height, e.g. den 20 with h1 0.5 and h2 1
                // gives q1 10 and q2 20, applied at the segment's two end points.
                distributedLoad.setQ1(den * h1);
                distributedLoad.setPoint2(segment.getPoint2().getPoint2D());                
                distributedLoad.setPoint2XEntered(true);
                distributedLoad.setPoint2YEntered(true);
                distributedLoad.setQ2(den * h2);
                // gammaQ is global, so each load record overwrites it and the last load of all
                // three loops decides the final value.
                safetyFactorSet.setGammaQ(gammaQ);
                safetyFactorSet.setGammaQEntered(true);
                project.addConcreteLoad(distributedLoad);
            }
            for (int i=0;i < nsl;i++) {
                // ligne 46
                line = bufferedReader.readLine();
                splittedLine = line.trim().split("\\s+");
                double q = GraphicalPanel.smartParseDouble(splittedLine[1]);
                double x = GraphicalPanel.smartParseDouble(splittedLine[2]);
                double y = GraphicalPanel.smartParseDouble(splittedLine[3]);
                double ang = GraphicalPanel.smartParseDouble(splittedLine[4]);
                double lb = GraphicalPanel.smartParseDouble(splittedLine[5]);
                double abd = GraphicalPanel.smartParseDouble(splittedLine[6]);
                double gammaQ = GraphicalPanel.smartParseDouble(splittedLine[7]);
                RealLinearLoad linearLoad = new RealLinearLoad(project, Resource.getLabel("nouvelle_surcharge_lineaire", new String[] {"%n", Integer.toString(i + 1)}));
                linearLoad.setPoint(x, y);
                linearLoad.setPointXEntered(true);
                linearLoad.setPointYEntered(true);
                linearLoad.setQ(q);
                linearLoad.setAngle(ang);
                linearLoad.setSpreadBaseWidth(lb);
                linearLoad.setSpreadAngle(abd);
                safetyFactorSet.setGammaQ(gammaQ);
                safetyFactorSet.setGammaQEntered(true);
                project.addConcreteLoad(linearLoad);
            }
            for (int i=0;i < nm;i++) {
                // Moments reuse the linear load type and are numbered after the linear loads, e.g.
                // with nsl 2 the first moment is numbered 3; only the moment and its point are
                // set.
                RealLinearLoad linearLoad = new RealLinearLoad(project, Resource.getLabel("nouvelle_surcharge_lineaire", new String[] {"%n", Integer.toString(nsl + i + 1)}));
                // ligne 47
                line = bufferedReader.readLine();
                splittedLine = line.trim().split("\\s+");
                double m = GraphicalPanel.smartParseDouble(splittedLine[1]);
                double x = GraphicalPanel.smartParseDouble(splittedLine[2]);
                double y = GraphicalPanel.smartParseDouble(splittedLine[3]);
                double gammaQ = GraphicalPanel.smartParseDouble(splittedLine[4]);
                linearLoad.setM(m);
                linearLoad.setPoint(x, y);
                linearLoad.setPointXEntered(true);
                linearLoad.setPointYEntered(true);
                safetyFactorSet.setGammaQ(gammaQ);
                safetyFactorSet.setGammaQEntered(true);
                project.addConcreteLoad(linearLoad);
            }
            // renforcements
            line = bufferedReader.readLine();
            splittedLine = line.trim().split("\\s+");
            // Each of the nr reinforcements takes two lines, plus an eleven-value shear line for a
            // nail whose rcis is -1.
            final int nr = GraphicalPanel.smartParseInteger(splittedLine[0]);
            boolean oneStripCreated = false;
            for (int i=0;i < nr;i++) {    
                // ligne 51
                line = bufferedReader.readLine();
                splittedLine = line.trim().split("\\s+");
                // iren selects nail 1, anchor 2, strip 3 or strut 4; any other value still
                // consumes both lines but creates nothing, and token 0 here and token 4 of the
                // next line are not read.
                int iren = GraphicalPanel.smartParseInteger(splittedLine[1]);
                double tr = GraphicalPanel.smartParseDouble(splittedLine[2]);
                double esp = GraphicalPanel.smartParseDouble(splittedLine[3]);
                double x = GraphicalPanel.smartParseDouble(splittedLine[4]);
                double y = GraphicalPanel.smartParseDouble(splittedLine[5]);
                double ll = GraphicalPanel.smartParseDouble(splittedLine[6]);
                double ang = GraphicalPanel.smartParseDouble(splittedLine[7]);
                double lb = GraphicalPanel.smartParseDouble(splittedLine[8]);
                double alb = GraphicalPanel.smartParseDouble(splittedLine[9]);
                double la = GraphicalPanel.smartParseDouble(splittedLine[10]);
                // ligne 52
                line = bufferedReader.readLine();
                splittedLine = line.trim().split("\\s+");
                double rsc = GraphicalPanel.smartParseDouble(splittedLine[0]);
                double re = GraphicalPanel.smartParseDouble(splittedLine[1]);
                int ind = GraphicalPanel.smartParseInteger(splittedLine[2]);
                double rcis = GraphicalPanel.smartParseDouble(splittedLine[3]);
                double mmax = GraphicalPanel.smartParseDouble(splittedLine[5]);
                double ei = GraphicalPanel.smartParseDouble(splittedLine[6]);
                double angc = GraphicalPanel.smartParseDouble(splittedLine[7]);
                int ienc = GraphicalPanel.smartParseInteger(splittedLine[8]);
                switch (iren) {
                    case 1:
                        // clou
                        RealNail nail = new RealNail(project, Resource.getLabel("nouveau_clou", new String[] {"%n", Integer.toString(project.getConcreteReinforcementCount(RealNail.class) + 1)}));
                        nail.setTrPrecalculated(true);
                        nail.setTr(tr);
                        nail.setHorizontalSpacing(esp);
                        nail.setPointX(x);
                        nail.setPointXEntered(true);
                        nail.setPointY(y);
                        nail.setPointYEntered(true);
                        nail.setLength(ll);
                        nail.setAngle(ang);
                        nail.setSpreadBaseWidth(lb);
                        nail.setSpreadAngle(alb);
                        nail.setRscCalculatedWithQs(true);
                        nail.setRsc(rsc);
                        nail.setEquivalentRadius(re);
                        nail.setCalculationRule(NailCalculationRule.getNailCalculationRuleFromPRJ(Math.abs(ind)));
                        // rcis equal to -1 turns on variable shear and triggers the extra shear
                        // line read after the mode switch; the imposed shear is set to rcis either
                        // way.
                        if (rcis == -1) {
                            nail.setVariableShear(true);
                        } else {
                            nail.setVariableShear(false);
                        }
                        nail.setImposedShear(rcis);
                        nail.setPlasticizationMoment(mmax);
                        nail.setEi(ei);
                        nail.setCriticalAngle(angc);
                        // ienc maps to (tensile, shear) modes: 0 gives (external, internal and
                        // external), 1 gives (external, external), 2 gives both internal and
                        // external, 3 gives (internal and external, external); other values leave
                        // the defaults.
                        switch (ienc) {
                            case 0:
                                nail.setTensileCalculationMode(CalculationMode.EXTERNAL);
                                nail.setShearCalculationMode(CalculationMode.INTERNAL_AND_EXTERNAL);
                                break;
                            case 1:
                                nail.setTensileCalculationMode(CalculationMode.EXTERNAL);
                                nail.setShearCalculationMode(CalculationMode.EXTERNAL);
                                break;
                            case 2:
                                nail.setTensileCalculationMode(CalculationMode.INTERNAL_AND_EXTERNAL);
                                nail.setShearCalculationMode(CalculationMode.INTERNAL_AND_EXTERNAL);
                                break;
                            case 3:
                                nail.setTensileCalculationMode(CalculationMode.INTERNAL_AND_EXTERNAL);
                                nail.setShearCalculationMode(CalculationMode.EXTERNAL);
                                break;
                            default:
                                break;
                        }
                        // cisaillement variable
                        if (rcis == -1) {
                            // ligne 53
                            line = bufferedReader.readLine();
                            splittedLine = line.trim().split("\\s+");
                            // Exactly eleven shear values fill positions 0 to 10 of the nail's
                            // existing variable shear values.
                            for (int j=0;j < 11;j++) {
                                double shear = GraphicalPanel.smartParseDouble(splittedLine[j]);
                                nail.getVariableShearValue(j).setShear(shear);
                            }
                        }
                        project.addConcreteReinforcement(nail);
                        break;
                    case 2:
                        // tirant
                        RealAnchor anchor = new RealAnchor(project, Resource.getLabel("nouveau_tirant", new String[] {"%n", Integer.toString(project.getConcreteReinforcementCount(RealAnchor.class) + 1)}));
                        anchor.setTr(tr);
                        anchor.setHorizontalSpacing(esp);
                        anchor.setPointX(x);
                        anchor.setPointXEntered(true);
                        anchor.setPointY(y);
                        anchor.setPointYEntered(true);                        
                        // The ungrouted length is the total length minus half the grouted length,
                        // e.g. ll 12 and la 6 give 9.
                        anchor.setUngroutedLength(ll - (la / 2));
                        anchor.setAngle(ang);
                        anchor.setSpreadBaseWidth(lb);
                        anchor.setSpreadAngle(alb);
                        anchor.setGroutedLength(la);
                        // The rsc token is stored as the anchor's Rqs, and the rule code is taken
                        // as an absolute value.
                        anchor.setRqs(rsc);
                        anchor.setCalculationRule(AnchorCalculationRule.getAnchorCalculationRuleFromPRJ(Math.abs(ind)));
                        project.addConcreteReinforcement(anchor);
                        break;
                    case 3:
                        // bande
                        oneStripCreated = true;
                        RealStrip strip = new RealStrip(project, Resource.getLabel("nouvelle_bande", new String[] {"%n", Integer.toString(project.getConcreteReinforcementCount(RealStrip.class) + 1)}));
                        strip.setTr(tr);
                        strip.setHorizontalSpacing(esp);
                        strip.setPointX(x);
                        strip.setPointXEntered(true);
                        strip.setPointY(y);
                        strip.setPointYEntered(true);
                        strip.setLength(ll);
                        strip.setAngle(ang);
                        strip.setSpreadBaseWidth(lb);
                        strip.setSpreadAngle(alb);
                        // For strips the re token becomes the width; ienc 0 gives external mode
                        // and any other value internal and external.
                        strip.setWidth(re);
                        strip.setCalculationMode((ienc == 0) ? CalculationMode.EXTERNAL : CalculationMode.INTERNAL_AND_EXTERNAL);
                        project.addConcreteReinforcement(strip);
                        break;
                    case 4:
                        // buton
                        RealStrut strut = new RealStrut(project, Resource.getLabel("nouveau_buton", new String[] {"%n", Integer.toString(project.getConcreteReinforcementCount(RealStrut.class) + 1)}));
                        strut.setTr(tr);
                        strut.setHorizontalSpacing(esp);
                        strut.setPointX(x);
                        strut.setPointXEntered(true);
                        strut.setPointY(y);
                        strut.setPointYEntered(true);
                        strut.setAngle(ang);
                        strut.setSpreadBaseWidth(lb);
                        strut.setSpreadAngle(alb);
                        project.addConcreteReinforcement(strut);
                        break;
                    default:
                        break;
                } // switch
            }
            if (oneStripCreated) {
                // ligne 54
                line = bufferedReader.readLine();
                splittedLine = line.trim().split("\\s+");
                for (RealStrip strip : project.getConcreteReinforcements(RealStrip.class)) {
                    strip.setMu0(GraphicalPanel.smartParseDouble(splittedLine[0]));
                    strip.setMu1(GraphicalPanel.smartParseDouble(splittedLine[1]));
                    strip.setBackfillVolumicWeight(GraphicalPanel.smartParseDouble(splittedLine[2]));
                }
                safetyFactorSet.setGammaPrimeS1(GraphicalPanel.smartParseDouble(splittedLine[3]));
                safetyFactorSet.setGammaPrimeS1Entered(true);
            }
            // Record 55 exists only when reinforcements were read; irds 0 means per-slice lines
            // follow and are skipped, e.g. sliceCount 30 skips 30 lines, while any other value
            // reads nothing more.
            if (nr != 0) {
                // ligne 55
                line = bufferedReader.readLine();
                splittedLine = line.trim().split("\\s+");
                int irds = GraphicalPanel.smartParseInteger(splittedLine[0]);
                if (irds == 0) {
                    // on ne lit pas
                    for (int i=0;i < sliceCount;i++) {
                        line = bufferedReader.readLine();
                    }
                }
            }
            // surcharges concentrées
            // ligne 50
            line = bufferedReader.readLine();
            splittedLine = line.trim().split("\\s+");
            // Concentrated load records are counted and read only to stay aligned; none of their
            // values is used.
            int nc = GraphicalPanel.smartParseInteger(splittedLine[0]);
            for (int i=0;i < nc;i++) {
                // ligne 50 (non utilisée)
                line = bufferedReader.readLine();
            }
            // facteurs de sécurité
            // ligne 56
            line = bufferedReader.readLine();
            splittedLine = line.trim().split("\\s+");
            // Nine tokens: token 0 goes to both the Ab and Es variants of Qscl, token 1 to both
            // variants of Qsti, and tokens 2 to 8 each feed a single factor.
            double gammaQscl = GraphicalPanel.smartParseDouble(splittedLine[0]);
            double gammaQsti = GraphicalPanel.smartParseDouble(splittedLine[1]);
            double gammaPl = GraphicalPanel.smartParseDouble(splittedLine[3]);
            safetyFactorSet.setGammaQsclAb(gammaQscl);
            safetyFactorSet.setGammaQsclAbEntered(true);
            safetyFactorSet.setGammaQsclEs(gammaQscl);
            safetyFactorSet.setGammaQsclEsEntered(true);
            safetyFactorSet.setGammaQstiAb(gammaQsti);
            safetyFactorSet.setGammaQstiAbEntered(true);
            safetyFactorSet.setGammaQstiEs(gammaQsti);
            safetyFactorSet.setGammaQstiEsEntered(true);
            safetyFactorSet.setGammaQsba(GraphicalPanel.smartParseDouble(splittedLine[2]));
            safetyFactorSet.setGammaQsbaEntered(true);
            safetyFactorSet.setGammaPl(gammaPl);
            safetyFactorSet.setGammaPlEntered(true);
            safetyFactorSet.setGammaAclo(GraphicalPanel.smartParseDouble(splittedLine[4]));
            safetyFactorSet.setGammaAcloEntered(true);
            safetyFactorSet.setGammaAtir(GraphicalPanel.smartParseDouble(splittedLine[5]));
            safetyFactorSet.setGammaAtirEntered(true);
            safetyFactorSet.setGammaAban(GraphicalPanel.smartParseDouble(splittedLine[6]));
            safetyFactorSet.setGammaAbanEntered(true);
            safetyFactorSet.setGammaBu(GraphicalPanel.smartParseDouble(splittedLine[7]));
            safetyFactorSet.setGammaBuEntered(true);
            safetyFactorSet.setGammaS3(GraphicalPanel.smartParseDouble(splittedLine[8]));
            safetyFactorSet.setGammaS3Entered(true);
            // textes
            while ((line = bufferedReader.readLine()) != null) {
                double xPos = GraphicalPanel.smartParseDouble(line.trim());
                if ((line = bufferedReader.readLine()) == null) {
                    break;
                }
                if (Double.isNaN(xPos)) {
                    continue;
                }
                double yPos = GraphicalPanel.smartParseDouble(line.trim());
                if ((line = bufferedReader.readLine()) == null) {
                    break;
                }
                if (Double.isNaN(yPos)) {
                    continue;
                }
                String commentString = line.trim();
                if (commentString.isEmpty()) {
                    continue;
                }
                Comment comment = new StandardComment(project, commentString);
                comment.setRelativePoint(xPos, yPos);
                project.addComment(comment);                            
            }
            // polygonisation
            project.runPolygonization(true);
            project.runPolygonization();
            // assignations des couches et des renforcements
            project.synchronizeSoilLayers();
            project.synchronizeLoads();
            project.synchronizeReinforcements();
            // Each segment hands its deferred layer to the polygon beneath it, on both project and
            // stage; a negative stored value clears the polygon's layer, and segments with no
            // polygon below are skipped.
            for (int i=0;i < project.getSegmentCount();i++) {
                Segment segment = project.getSegment(i);
                Polygon polygon = segment.getUnderPolygon(null, project);
                if (polygon != null) {
                    if (segmentsAndSoilLayers.get(i) < 0) {
                        project.setAffectedSoilLayerForPolygon(polygon, null);
                        stage.setAffectedSoilLayerForPolygon(polygon, null);
                    } else {
                        project.setAffectedSoilLayerForPolygon(polygon, project.getSoilLayer(segmentsAndSoilLayers.get(i)));
                        stage.setAffectedSoilLayerForPolygon(polygon, project.getSoilLayer(segmentsAndSoilLayers.get(i)));
                    }
                }
            }
            // Applied only now because the layer list did not exist when record 14 was read.
            if (mustReadAssignedSoilLayer) {                
                if (ns < 0) {
                    situation.setAssignedSoilLayer(null);
                    situation.setSubstratumAssigned(true);
                } else {
                    situation.setAssignedSoilLayer(project.getSoilLayer(ns));
                    situation.setSubstratumAssigned(false);
                }
            }
            if (mustReadSoilLayerCondition) {
                SoilLayerConditionType soilLayerConditionType;
                // A negative number means refused passage and is made positive before the
                // one-based lookup, e.g. ns1 = -2 gives a refused passage through the layer at
                // index 1.
                if (ns1 < 0) {
                    soilLayerConditionType = SoilLayerConditionType.REFUSED_PASSAGE;
                    ns1 = -ns1;
                } else {
                    soilLayerConditionType = SoilLayerConditionType.IMPOSED_PASSAGE;
                }
                SoilLayerCondition soilLayerCondition1 = new StandardSoilLayerCondition(situation, project.getSoilLayer(ns1 - 1), soilLayerConditionType);
                if (ns2 < 0) {
                    soilLayerConditionType = SoilLayerConditionType.REFUSED_PASSAGE;
                    ns2 = -ns2;
                } else {
                    soilLayerConditionType = SoilLayerConditionType.IMPOSED_PASSAGE;
                }
                SoilLayerCondition soilLayerCondition2 = new StandardSoilLayerCondition(situation, project.getSoilLayer(ns2 - 1), soilLayerConditionType);
                situation.addSoilLayerCondition(soilLayerCondition1);
                // The second condition is added only when it differs from the first, so two equal
                // conditions give a single entry.
                if (!soilLayerCondition2.equals(soilLayerCondition1)) {
                    situation.addSoilLayerCondition(soilLayerCondition2);
                }
            }
            // surfaces polygonales multiples
            if (!polygonalSurfaces.isEmpty()) {
                for (int i=0;i < polygonalSurfaces.size();i++) {
                    if (i != 0) {
                        Situation anotherSituation = situation.cloneSituation(stage);
                        anotherSituation.removePolygonalSurfacePoints();
                        stage.addSituation(anotherSituation, stage.getSituationCount());
                    }
                    List2<Integer> points = polygonalSurfaces.get(i);
                    Situation currentSituation = stage.getSituation(i);
                    for (int p : points) {
                        VirtualPolygonalSurfacePoint virtualPolygonalSurfacePoint = polygonalSurfacePoints.get(p);
                        // Buffered points are copied into new point objects owned by the current
                        // situation, so a point shared by several surfaces is created once per
                        // surface.
                        currentSituation.addPolygonalSurfacePoint(new StandardPolygonalSurfacePoint(currentSituation, virtualPolygonalSurfacePoint.getX(), virtualPolygonalSurfacePoint.getY(), virtualPolygonalSurfacePoint.getU()));
                    }
                }
            }
            // The manual envelope is kept only if it differs from the automatic one by segment
            // identity or order; the same segments in the same order leave the stage on the
            // automatic envelope.
            if (manualEnvelope) {
                AutomaticEnvelope<Segment, Point> slopeEnvelope = project.getSlopeEnvelope(null);
                boolean identical = (slopeEnvelope.getEnvelopeEdges().size() == envelopeSegments.size());
                if (identical) {
                    for (int i=0;i < envelopeSegments.size();i++) {
                        if (envelopeSegments.get(i) != slopeEnvelope.getEnvelopeEdges().get(i)) {
                            identical = false;
                            break;
                        }
                    }
                }
                if (!identical) {
                    stage.setEnvelopeManuallyDefined(true);
                    stage.setEnvelopeSegments(envelopeSegments.cloneSequence());
                }
            }        
            // filtres des chargements et renforcements
            for (SingleLoad singleLoad : project.getCompiledLoads()) {
                stage.setLoadEnabled(singleLoad.getSignature(), true);
            }
            for (SingleReinforcement singleReinforcement : project.getCompiledReinforcements()) {
                stage.setReinforcementEnabled(singleReinforcement.getSignature(), true);
            }
            bufferedReader.close();
        } catch (IOException e) {
            if (e instanceof DecoderException) {
                throw (DecoderException) e;
            }
            throw new DecoderException(e.getMessage());
        }
    }
    
    public Project getProject() {
        return project;
    }

    /**
     * Returns a new array built from the message list on each call.
     */
    public MainFrame.OpeningMessage[] getOpeningMessages() {
        return openingMessages.toArray(new MainFrame.OpeningMessage[openingMessages.size()]);
    }

    /**
     * Holds one polygonal point's x, y and pore pressure until the situations that will own the
     * points are ready.
     */
    private static class VirtualPolygonalSurfacePoint {

        private final double x;
        private final double y;
        private final double u;

        private VirtualPolygonalSurfacePoint(double x, double y, double u) {
            this.x = x;
            this.y = y;
            this.u = u;
        }

        private double getX() {
            return x;
        }

        private double getY() {
            return y;
        }

        private double getU() {
            return u;
        }
    }

    /**
     * Buffers one angle and cohesion pair of the eight-line anisotropy table so it can be copied
     * into every anisotropic layer.
     */
    private static class VirtualAnisotropyValue {

        private final double angle;
        private final double cohesion;

        private VirtualAnisotropyValue(double angle, double cohesion) {
            this.angle = angle;
            this.cohesion = cohesion;
        }

        private double getAngle() {
            return angle;
        }

        private double getCohesion() {
            return cohesion;
        }
    }

}
