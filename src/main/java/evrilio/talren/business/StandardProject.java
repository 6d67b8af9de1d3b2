package evrilio.talren.business;

import ch.randelshofer.quaqua.ext.base64.Base64;

import com.vividsolutions.jts.geom.LinearRing;
import com.vividsolutions.jts.operation.polygonize.Polygonizer;

import java.awt.Graphics2D;
import java.awt.Image;
import java.awt.geom.Point2D;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.text.DateFormat;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

import javax.imageio.ImageIO;

import evrilio.common.AutomaticallySortingList;
import evrilio.common.Common;
import evrilio.common.DefaultGraphicalBounds;
import evrilio.common.DoublePolygon;
import evrilio.common.DuplicateMap;
import evrilio.common.GUIFactory;
import evrilio.common.GraphicalBounds;
import evrilio.common.List2;
import evrilio.common.Resource;
import evrilio.common.SecureArea;
import evrilio.common.Sequence;
import evrilio.common.SmartList;
import evrilio.common.Tools;
import evrilio.common.result.ResultContainer;
import evrilio.common.result.UnavailableResultContainerException;
import evrilio.common.xml.AutomaticXMLImporter;
import evrilio.common.xml.DefaultSmartElement;
import evrilio.common.xml.ReferenceContainer;
import evrilio.common.xml.ReferenceNotFoundException;
import evrilio.common.xml.SmartElement;
import evrilio.common.xml.XMLExportable;
import evrilio.common.xml.XMLExportablePrototype;
import evrilio.common.xml.XMLImporter;
import evrilio.talren.business.control.ControlSet;
import evrilio.talren.business.control.ProjectEmptyBusinessNumberWarning;
import evrilio.talren.business.control.ProjectEmptyCalculationTitleWarning;
import evrilio.talren.business.control.ProjectEurocodeGammaS3Warning;
import evrilio.talren.business.control.ProjectNoSafetyFactorSetDefinedError;
import evrilio.talren.business.control.ProjectNullWaterVolumicWeightWarning;
import evrilio.talren.business.control.ProjectTooMuchPointsWarning;
import evrilio.talren.business.control.ProjectTooMuchSegmentsWarning;
import evrilio.talren.business.control.ProjectXMaxInferiorToXMinError;
import evrilio.talren.business.control.ProjectYieldDesignNotAvailableInLtModeError;
import evrilio.talren.business.paintinfo.PaintInfo;
import evrilio.talren.business.selectionbounds.NullSelectionBounds;
import evrilio.talren.business.selectionbounds.SelectionBounds;
import evrilio.talren.business.soilaction.CompoundLoad;
import evrilio.talren.business.soilaction.CompoundReinforcement;
import evrilio.talren.business.soilaction.ConcreteLoad;
import evrilio.talren.business.soilaction.ConcreteReinforcement;
import evrilio.talren.business.soilaction.RealAnchor;
import evrilio.talren.business.soilaction.RealDistributedLoad;
import evrilio.talren.business.soilaction.RealLinearLoad;
import evrilio.talren.business.soilaction.RealLoad;
import evrilio.talren.business.soilaction.RealNail;
import evrilio.talren.business.soilaction.RealReinforcement;
import evrilio.talren.business.soilaction.RealStrip;
import evrilio.talren.business.soilaction.RealStrut;
import evrilio.talren.business.soilaction.SingleAnchor;
import evrilio.talren.business.soilaction.SingleLoad;
import evrilio.talren.business.soilaction.SingleNail;
import evrilio.talren.business.soilaction.SingleReinforcement;
import evrilio.talren.business.soilaction.SingleStrip;
import evrilio.talren.business.variability.AvailableParameter;
import evrilio.talren.business.variability.ParameterDescriptor;
import evrilio.talren.business.variability.VariabilityProvider;
import evrilio.talren.business.variability.VariabilityProviderRoot;
import evrilio.talren.file.Config;
import evrilio.talren.gui.GraphicalPanel;
import evrilio.talren.gui.Launcher;
import evrilio.talren.gui.MainFrame;
import evrilio.talren.gui.Renderer;
import evrilio.talren.gui.print.block.Block;
import evrilio.talren.gui.print.block.TableBlock;
import evrilio.talren.gui.print.block.TextBlock;
import evrilio.talren.gui.print.page.PageUtils;
import evrilio.talren.gui.print.printitem.DataPrintItem;
import evrilio.talren.gui.print.printitem.PrintItem;
import evrilio.talren.gui.tablemodel.AnchorTableModel1;
import evrilio.talren.gui.tablemodel.AnchorTableModel2;
import evrilio.talren.gui.tablemodel.AnisotropyTableModel;
import evrilio.talren.gui.tablemodel.DistributedLoadTableModel;
import evrilio.talren.gui.tablemodel.LinearLoadTableModel;
import evrilio.talren.gui.tablemodel.NailTableModel1;
import evrilio.talren.gui.tablemodel.NailTableModel2;
import evrilio.talren.gui.tablemodel.NailTableModel3;
import evrilio.talren.gui.tablemodel.NonLinearCurveTableModel;
import evrilio.talren.gui.tablemodel.PointMulticolumnTableModel;
import evrilio.talren.gui.tablemodel.SegmentTableModel;
import evrilio.talren.gui.tablemodel.SoilLayerTableModel1;
import evrilio.talren.gui.tablemodel.SoilLayerTableModel2;
import evrilio.talren.gui.tablemodel.StripTableModel1;
import evrilio.talren.gui.tablemodel.StripTableModel2;
import evrilio.talren.gui.tablemodel.StrutTableModel;

/**
 * The project is also the ModificationSource its own mutators pass to setAsModified. Its
 * shouldRemoveResultFiles answers true for every situation, so setAsModified(this) asks all
 * situations to remove their result files, while setAsModified(null) only raises the modified
 * flag. Painting goes through StandardProjectPainterHelper, XML loading through
 * StandardProjectImporter, and variability restoration through StandardProjectRestorator.
 */
public class StandardProject implements
        Project,
        ComplexPaintable<StandardProject.StandardProjectPainterHelper>,
        XMLExportable<StandardProject, StandardProject.StandardProjectImporter>,
        VariabilityProviderRoot<StandardProject, StandardProject.StandardProjectRestorator> {

    /**
     * Path of the project file. The result container path is derived from it by replacing its last
     * four characters, the ".t5p" length, with ".t5r". It is never null, because both the
     * constructor and setFile reject null.
     */
    private File file;
    /**
     * The entity lists are final and only changed in place. Public getters return cloneSequence()
     * results, while the painter helper hands out these lists themselves.
     */
    private final List2<Point> points;
    private final List2<Segment> segments;
    private final List2<Polygon> polygons;
    private final List2<SafetyFactorSet> safetyFactorSets;
    private final List2<SoilLayer> soilLayers;
    private final List2<ConcreteLoad> concreteLoads;
    private final List2<ConcreteReinforcement> concreteReinforcements;
    private final List2<Stage> stages;
    private String businessNumber;
    private String calculationTitle;
    private String location;
    private String userComments;
    private double xMin;
    private double xMax;
    private UnitSystem unitSystem;
    private double waterVolumicWeight;
    private CalculationMethod defaultCalculationMethod;
    private TgAlphaExponent defaultTgAlphaExponent;
    private SafetyFactorSet defaultSafetyFactorSet;
    private Background background;
    /**
     * Changing the current stage never marks the project modified, and it is not written to XML.
     * When it has a current situation, getGraphicalBounds delegates to that situation. exportToXML
     * sets it to null for a moment while drawing the thumbnail.
     */
    private Stage currentStage;
    private PaintMode paintMode;
    private boolean gridEnabled;
    private boolean gridAutoSize;
    private double gridSize;
    private boolean rulesEnabled;
    private boolean snapToGrid;
    private boolean snapToGeometry;
    private int snapToGridStep;
    private int snapToGeometryStep;
    /**
     * Counter handed out by generateNextSerial. It is saved and read back, with the older
     * attribute name lastSerial as a fallback, so numbering goes on after a reload.
     */
    private int nextSerial;
    /**
     * Raised by setAsModified and lowered only by resetModified. The importer writes fields
     * directly, so a freshly loaded project starts unmodified.
     */
    private boolean modified;
    private final List2<Comment> comments;
    /**
     * Maps each polygon to the soil layer it contains. A null value means the polygon has no
     * defined soil layer, which the export labels as substratum in its descriptive text.
     * runPolygonization, synchronizePolygons and synchronizeSoilLayers rewrite entries as polygons
     * and layers change.
     */
    private final Map<Polygon, SoilLayer> affectedSoilLayers;
    private final Date creationDate;
    private boolean exampleFile;
    private boolean showPointNames;
    private boolean showSegmentNames;
    private boolean showPolygonNames;
    private boolean showLoadNames;
    private boolean showReinforcementNames;
    private int eurocodeNailFY;
    private int eurocodeNailFR;
    private double eurocodeNailS0;
    private double eurocodeNailP0;
    private NailCorrosivity eurocodeNailCorrosivity;
    private int eurocodeNailT;
    private AnchorType eurocodeAnchorType;
    private int eurocodeAnchorFY;
    private int eurocodeAnchorFU;
    private int eurocodeAnchorFP;
    private double eurocodeAnchorAG;
    private double eurocodeAnchorAS;
    private ScaleChoiceType defaultScaleChoiceType;
    /**
     * Initialised from Config and replaced as a whole by setSelectedKutchScales, which keeps the
     * sequence object it receives.
     */
    private Sequence<KutchScale> defaultSelectedKutchScales;
    private double defaultManualScale;
    private int loadPixelLength;
    /**
     * userXMLContent and history are XML elements carried through unchanged, apart from events
     * appended by addHistoryEvent. Each export detaches them from any previous parent and attaches
     * them to the new element.
     */
    private final SmartElement userXMLContent;
    private final SmartElement history;
    /**
     * Null until a .t5r container is opened, either in the constructor when the file already
     * exists or lazily by getResultContainer. setFile closes it and resets it to null.
     */
    private ResultContainer resultContainer;

    /**
     * Creates a new project stamped with the current time, with empty userXMLContent and history
     * elements. The importer uses the private constructor instead, so it can pass the saved date
     * and elements.
     */
    public StandardProject(File file)
            throws UnavailableResultContainerException {
        this(file, new Date(), new DefaultSmartElement("userXMLContent"), new DefaultSmartElement("history"));
    }

    /**
     * Rejects a null file and sets the defaults: x range 0 to 50, kN units, water volumic weight
     * 10, Bishop method, exponent 1, coloured painting, and grid size 0.5 with both snap steps at
     * 5. The scale defaults come from Config. Last, it opens any result container that already
     * sits beside the file.
     */
    private StandardProject(File file, Date creationDate, SmartElement userXMLContent, SmartElement history)
            throws UnavailableResultContainerException {
        if (file == null) {
            throw new IllegalArgumentException("File must be not null");
        }

        this.file = file;
        points = new SmartList();
        segments = new SmartList();
        polygons = new SmartList();
        safetyFactorSets = new SmartList();
        soilLayers = new SmartList();
        concreteLoads = new SmartList();
        concreteReinforcements = new SmartList();
        stages = new SmartList();
        businessNumber = "";
        calculationTitle = "";
        location = "";
        userComments = "";
        xMin = 0.0;
        xMax = 50.0;
        unitSystem = UnitSystem.KN;
        waterVolumicWeight = 10.0;
        defaultCalculationMethod = CalculationMethod.BISHOP;
        defaultTgAlphaExponent = TgAlphaExponent.EXPONENT_1;
        defaultSafetyFactorSet = null;
        background = null;
        currentStage = null;
        paintMode = PaintMode.COLORS;
        gridEnabled = true;
        gridAutoSize = false;
        gridSize = 0.5;
        rulesEnabled = true;
        snapToGrid = true;
        snapToGeometry = true;
        snapToGridStep = 5;
        snapToGeometryStep = 5;
        nextSerial = 0;
        modified = false;
        comments = new SmartList();
        affectedSoilLayers = new HashMap<Polygon, SoilLayer>();
        this.creationDate = creationDate;
        exampleFile = false;
        showPointNames = true;
        showSegmentNames = true;
        showPolygonNames = false;
        showLoadNames = true;
        showReinforcementNames = true;
        eurocodeNailFY = 0;
        eurocodeNailFR = 0;
        eurocodeNailS0 = 0.0;
        eurocodeNailP0 = 0.0;
        eurocodeNailCorrosivity = null;
        eurocodeNailT = 0;
        eurocodeAnchorType = null;
        eurocodeAnchorFY = 0;
        eurocodeAnchorFU = 0;
        eurocodeAnchorFP = 0;
        eurocodeAnchorAG = 0.0;
        eurocodeAnchorAS = 0.0;
        defaultScaleChoiceType = Config.getConfig().getScaleChoiceType();
        defaultSelectedKutchScales = new SmartList<KutchScale>(Config.getConfig().getSelectedKutchScales());
        defaultManualScale = Config.getConfig().getManualScale();
        loadPixelLength = 100;
        this.userXMLContent = userXMLContent;
        this.history = history;

        // Ouverture du result container associé (.t5r) s'il existe
        if (!file.getAbsolutePath().equals(ProjectUtils.NULL_FILE.getAbsolutePath())) {
            // Only reached when the file is not ProjectUtils.NULL_FILE; that placeholder never
            // gets a result container.
            String resultContainerFilePath = file.getAbsolutePath();
            // Swaps the extension: for example "/work/wall.t5p" becomes "/work/wall.t5r". Whatever
            // the last four characters are, they are the ones replaced.
            resultContainerFilePath = resultContainerFilePath.substring(0, resultContainerFilePath.length() - ".t5p".length()) + ".t5r";
            File resultContainerFile = new File(resultContainerFilePath);
            if (resultContainerFile.exists()) {
                try {
                    // A container is opened only when the .t5r file already exists. Otherwise
                    // resultContainer stays null until getResultContainer is first called.
                    resultContainer = new ResultContainer(resultContainerFile);
                } catch (IOException e) {
                    // UnavailableResultContainerException is an IOException subtype and is passed
                    // on to the caller. Any other IOException is dropped here, and resultContainer
                    // stays null, so the project still loads without results.
                    if (e instanceof UnavailableResultContainerException) {
                        throw (UnavailableResultContainerException) e;
                    }
                }
            } else {
                resultContainer = null;
            }
        } else {
            resultContainer = null;
        }

    }

    public boolean isNull() {
        return false;
    }

    public File getFile() {
        return file;
    }

    /**
     * Moves the project to a new path in four steps. It closes any open result container, deletes
     * a .t5r already lying beside the new file, switches the file, and forgets the container, so
     * the next getResultContainer call opens one on the new path.
     */
    public void setFile(File file)
            throws IOException {
        if (file == null) {
            throw new IllegalArgumentException("File must be not null");
        }

        // Fermeture du result container si référencé
        if (resultContainerExists()) {
            try {
                // A failure to close is only logged, so the move can go on.
                getResultContainer().close();
            } catch (IOException e) {
                Common.getLogger().warn("Unable to close result container");
            }
        }

        // Suppression du result container associé au nouveau file s'il existe
        String resultContainerFilePath = file.getAbsolutePath();
        File potentialResultContainerFile = new File(resultContainerFilePath.substring(0, resultContainerFilePath.length() - ".t5p".length()) + ".t5r");

        // If the old .t5r next to the target cannot be deleted, an IOException is thrown before
        // file and resultContainer are reassigned.
        if (potentialResultContainerFile.exists()) {
            if (!potentialResultContainerFile.delete()) {
                throw new IOException("Unable to delete the .t5r file");
            }
        }


        // Marks the project modified only when the path really differs. Because the source is
        // this, setAsModified also asks every situation to remove its result files.
        if (!this.file.equals(file)) {
            setAsModified(this);
        }
        this.file = file;
        resultContainer = null;
    }

    public File getWorkingDirectory() {
        return ProjectUtils.getHistoricalWorkingDirectory(file);
    }

    public Point getPoint(int index) {
        return points.get(index);
    }

    /**
     * Returns a cloneSequence() of the list rather than the list itself. Changes therefore have to
     * go through the add and remove methods, which raise the modified flag.
     */
    public Sequence<Point> getPoints() {
        return points.cloneSequence();
    }

    public int getPointCount() {
        return points.size();
    }

    public void addPoint(Point point) {
        addPoint(point, points.size());
    }

    /**
     * Inserts at index, shifting later points. Each insertion calls setAsModified(this), which may
     * delete situation result files.
     */
    public void addPoint(Point point, int index) {
        if (point == null) {
            throw new IllegalArgumentException("Point must be not null");
        }
        points.add(index, point);
        setAsModified(this);
    }

    public void removePoint(int index) {
        points.remove(index);
        setAsModified(this);
    }

    /**
     * Matches by name rather than by identity, and removes only the first point whose name equals
     * the argument's. When no name matches, nothing is removed and the flag is left alone.
     */
    public void removePoint(Point point) {
        if (point == null) {
            throw new IllegalArgumentException("Point must be not null");
        }
        for (int i = 0; i < points.size(); i++) {
            if (points.get(i).getName().equals(point.getName())) {
                points.remove(i);
                setAsModified(this);
                break;
            }
        }
    }

    /**
     * The flag is raised only when there was something to clear; clearing an empty list leaves the
     * project unmodified.
     */
    public void removePoints() {
        if (!points.isEmpty()) {
            setAsModified(this);
        }
        points.clear();
    }

    public Segment getSegment(int index) {
        return segments.get(index);
    }

    public Sequence<Segment> getSegments() {
        return segments.cloneSequence();
    }

    public int getSegmentCount() {
        return segments.size();
    }

    public void addSegment(Segment segment) {
        addSegment(segment, segments.size());
    }

    public void addSegment(Segment segment, int index) {
        if (segment == null) {
            throw new IllegalArgumentException("Segment must be not null");
        }
        segments.add(index, segment);
        setAsModified(this);
    }

    public void removeSegment(int index) {
        segments.remove(index);
        setAsModified(this);
    }

    /**
     * Like removePoint(Point): the first segment with an equal name is removed, and nothing
     * happens when no name matches.
     */
    public void removeSegment(Segment segment) {
        if (segment == null) {
            throw new IllegalArgumentException("Segment must be not null");
        }
        for (int i = 0; i < segments.size(); i++) {
            if (segments.get(i).getName().equals(segment.getName())) {
                segments.remove(i);
                setAsModified(this);
                break;
            }
        }
    }

    public void removeSegments() {
        if (!segments.isEmpty()) {
            setAsModified(this);
        }
        segments.clear();
    }

    public Polygon getPolygon(int index) {
        return polygons.get(index);
    }

    public Sequence<Polygon> getPolygons() {
        return polygons.cloneSequence();
    }

    public int getPolygonCount() {
        return polygons.size();
    }

    public SafetyFactorSet getSafetyFactorSet(int index) {
        return safetyFactorSets.get(index);
    }

    public Sequence<SafetyFactorSet> getSafetyFactorSets() {
        return safetyFactorSets.cloneSequence();
    }

    public int getSafetyFactorSetCount() {
        return safetyFactorSets.size();
    }

    public void addSafetyFactorSet(SafetyFactorSet safetyFactorSet) {
        addSafetyFactorSet(safetyFactorSet, safetyFactorSets.size());
    }

    public void addSafetyFactorSet(SafetyFactorSet safetyFactorSet, int index) {
        if (safetyFactorSet == null) {
            throw new IllegalArgumentException("Safety factor set must be not null");
        }
        safetyFactorSets.add(index, safetyFactorSet);
        setAsModified(this);
    }

    public void removeSafetyFactorSet(int index) {
        safetyFactorSets.remove(index);
        setAsModified(this);
    }

    /**
     * Removal uses the list's own matching. The project is marked modified only when an element
     * was actually taken out.
     */
    public void removeSafetyFactorSet(SafetyFactorSet safetyFactorSet) {
        if (safetyFactorSet == null) {
            throw new IllegalArgumentException("Safety factor set must be not null");
        }
        if (safetyFactorSets.remove(safetyFactorSet)) {
            setAsModified(this);
        }
    }

    public void removeSafetyFactorSets() {
        if (!safetyFactorSets.isEmpty()) {
            setAsModified(this);
        }
        safetyFactorSets.clear();
    }

    public SoilLayer getSoilLayer(int index) {
        return soilLayers.get(index);
    }

    public Sequence<SoilLayer> getSoilLayers() {
        return soilLayers.cloneSequence();
    }

    public int getSoilLayerCount() {
        return soilLayers.size();
    }

    public void addSoilLayer(SoilLayer soilLayer) {
        addSoilLayer(soilLayer, soilLayers.size());
    }

    public void addSoilLayer(SoilLayer soilLayer, int index) {
        if (soilLayer == null) {
            throw new IllegalArgumentException("Soil layer must be not null");
        }
        soilLayers.add(index, soilLayer);
        setAsModified(this);
    }

    public void removeSoilLayer(int index) {
        soilLayers.remove(index);
        setAsModified(this);
    }

    public void removeSoilLayer(SoilLayer soilLayer) {
        if (soilLayer == null) {
            throw new IllegalArgumentException("Soil layer must be not null");
        }
        if (soilLayers.remove(soilLayer)) {
            setAsModified(this);
        }
    }

    public void removeSoilLayers() {
        if (!soilLayers.isEmpty()) {
            setAsModified(this);
        }
        soilLayers.clear();
    }

    public ConcreteLoad getConcreteLoad(int index) {
        return concreteLoads.get(index);
    }

    public Sequence<ConcreteLoad> getConcreteLoads() {
        return concreteLoads.cloneSequence();
    }

    /**
     * Keeps the loads that are instances of loadClass, as filtered by Tools.filterSubtype.
     * Compound loads are kept or left out whole and are not opened up, unlike in getCompiledLoads.
     */
    public <L extends ConcreteLoad> Sequence<L> getConcreteLoads(Class<L> loadClass) {
        return new SmartList<L>(Tools.filterSubtype(concreteLoads, loadClass));
    }

    public int getConcreteLoadCount() {
        return concreteLoads.size();
    }

    public int getConcreteLoadCount(Class<? extends ConcreteLoad> loadClass) {
        return Tools.filterSubtype(concreteLoads, loadClass).length;
    }

    /**
     * Flattens the loads one level. A SingleLoad is kept as it is, a CompoundLoad contributes each
     * of its children, and any other ConcreteLoad is left out. For example, one single load plus a
     * compound of three gives four entries.
     */
    public Sequence<SingleLoad> getCompiledLoads() {
        List2<SingleLoad> singleLoads = new SmartList<SingleLoad>();
        for (ConcreteLoad concreteLoad : concreteLoads
                ) {
            if (concreteLoad instanceof SingleLoad) {
                singleLoads.add((SingleLoad) concreteLoad);
            } else if (concreteLoad instanceof CompoundLoad<?>) {
                for (SingleLoad childLoad : (CompoundLoad<SingleLoad>) concreteLoad
                        ) {
                    singleLoads.add(childLoad);
                }
            }
        }
        return singleLoads.cloneSequence();
    }

    /**
     * The load itself is tested against loadClass first. A compound that is itself an instance of
     * loadClass is therefore added whole, without looking at its children. Otherwise each child of
     * a compound is filtered one by one.
     */
    public <L extends SingleLoad> Sequence<L> getCompiledLoads(Class<L> loadClass) {
        List2<L> singleLoads = new SmartList<L>();
        for (ConcreteLoad concreteLoad : concreteLoads
                ) {
            if (loadClass.isInstance(concreteLoad)) {
                singleLoads.add((L) concreteLoad);
            } else if (concreteLoad instanceof CompoundLoad<?>) {
                for (SingleLoad childLoad : (CompoundLoad<SingleLoad>) concreteLoad
                        ) {
                    if (loadClass.isInstance(childLoad)) {
                        singleLoads.add((L) childLoad);
                    }
                }
            }
        }
        return singleLoads.cloneSequence();
    }

    /**
     * Counts the entries getCompiledLoads would return, but uses getLoadCount for compounds
     * instead of iterating them. For one single load and a compound holding three, the count is 1
     * + 3 = 4.
     */
    public int getCompiledLoadCount() {
        int count = 0;
        for (ConcreteLoad concreteLoad : concreteLoads
                ) {
            if (concreteLoad instanceof SingleLoad) {
                count++;
            } else if (concreteLoad instanceof CompoundLoad<?>) {
                count += ((CompoundLoad<SingleLoad>) concreteLoad).getLoadCount();
            }
        }
        return count;
    }

    /**
     * Mirrors getCompiledLoads(Class): a top-level match counts once, and otherwise only the
     * matching children of a compound are counted.
     */
    public int getCompiledLoadCount(Class<? extends SingleLoad> loadClass) {
        int count = 0;
        for (ConcreteLoad concreteLoad : concreteLoads
                ) {
            if (loadClass.isInstance(concreteLoad)) {
                count++;
            } else if (concreteLoad instanceof CompoundLoad<?>) {
                for (SingleLoad childLoad : (CompoundLoad<SingleLoad>) concreteLoad
                        ) {
                    if (loadClass.isInstance(childLoad)) {
                        count++;
                    }
                }
            }
        }
        return count;
    }

    public void addConcreteLoad(ConcreteLoad load) {
        addConcreteLoad(load, concreteLoads.size());
    }

    public void addConcreteLoad(ConcreteLoad load, int index) {
        if (load == null) {
            throw new IllegalArgumentException("Load must be not null");
        }
        concreteLoads.add(index, load);
        setAsModified(this);
    }

    public void removeConcreteLoad(int index) {
        concreteLoads.remove(index);
        setAsModified(this);
    }

    public void removeConcreteLoad(ConcreteLoad load) {
        if (load == null) {
            throw new IllegalArgumentException("Load must be not null");
        }
        if (concreteLoads.remove(load)) {
            setAsModified(this);
        }
    }

    public void removeConcreteLoads() {
        if (!concreteLoads.isEmpty()) {
            setAsModified(this);
        }
        concreteLoads.clear();
    }

    /**
     * filterSubtype yields an array, so removing from concreteLoads inside the loop does not
     * disturb the iteration. The flag is raised once, after all removals, and only if at least one
     * succeeded.
     */
    public void removeConcreteLoads(Class<? extends ConcreteLoad> loadClass) {
        boolean locallyModified = false;
        for (ConcreteLoad load : Tools.filterSubtype(concreteLoads, loadClass)) {
            locallyModified |= concreteLoads.remove(load);
        }
        if (locallyModified) {
            setAsModified(this);
        }
    }

    public ConcreteReinforcement getConcreteReinforcement(int index) {
        return concreteReinforcements.get(index);
    }

    public Sequence<ConcreteReinforcement> getConcreteReinforcements() {
        return concreteReinforcements.cloneSequence();
    }

    public <R extends ConcreteReinforcement> Sequence<R> getConcreteReinforcements(Class<R> reinforcementClass) {
        return new SmartList<R>(Tools.filterSubtype(concreteReinforcements, reinforcementClass));
    }

    public int getConcreteReinforcementCount() {
        return concreteReinforcements.size();
    }

    public int getConcreteReinforcementCount(Class<? extends ConcreteReinforcement> reinforcementClass) {
        return Tools.filterSubtype(concreteReinforcements, reinforcementClass).length;
    }

    /**
     * Same one-level flattening as getCompiledLoads: a SingleReinforcement is kept, a
     * CompoundReinforcement is replaced by its children, and other kinds are left out.
     */
    public Sequence<SingleReinforcement> getCompiledReinforcements() {
        List2<SingleReinforcement> singleReinforcements = new SmartList<SingleReinforcement>();
        for (ConcreteReinforcement concreteReinforcement : concreteReinforcements
                ) {
            if (concreteReinforcement instanceof SingleReinforcement) {
                singleReinforcements.add((SingleReinforcement) concreteReinforcement);
            } else if (concreteReinforcement instanceof CompoundReinforcement<?>) {
                for (SingleReinforcement childReinforcement : (CompoundReinforcement<SingleReinforcement>) concreteReinforcement
                        ) {
                    singleReinforcements.add(childReinforcement);
                }
            }
        }
        return singleReinforcements.cloneSequence();
    }

    /**
     * A top-level reinforcement matching reinforcementClass is added whole. Otherwise each child
     * of a compound is tested separately, as in getCompiledLoads(Class).
     */
    public <R extends SingleReinforcement> Sequence<R> getCompiledReinforcements(Class<R> reinforcementClass) {
        List2<R> singleReinforcements = new SmartList<R>();
        for (ConcreteReinforcement concreteReinforcement : concreteReinforcements
                ) {
            if (reinforcementClass.isInstance(concreteReinforcement)) {
                singleReinforcements.add((R) concreteReinforcement);
            } else if (concreteReinforcement instanceof CompoundReinforcement<?>) {
                for (SingleReinforcement childReinforcement : (CompoundReinforcement<SingleReinforcement>) concreteReinforcement
                        ) {
                    if (reinforcementClass.isInstance(childReinforcement)) {
                        singleReinforcements.add((R) childReinforcement);
                    }
                }
            }
        }
        return singleReinforcements.cloneSequence();
    }

    /**
     * Uses getReinforcementCount for compounds, so it agrees with the size of
     * getCompiledReinforcements().
     */
    public int getCompiledReinforcementCount() {
        int count = 0;
        for (ConcreteReinforcement concreteReinforcement : concreteReinforcements
                ) {
            if (concreteReinforcement instanceof SingleReinforcement) {
                count++;
            } else if (concreteReinforcement instanceof CompoundReinforcement<?>) {
                count += ((CompoundReinforcement) concreteReinforcement).getReinforcementCount();
            }
        }
        return count;
    }

    public int getCompiledReinforcementCount(Class<? extends SingleReinforcement> reinforcementClass) {
        int count = 0;
        for (ConcreteReinforcement concreteReinforcement : concreteReinforcements
                ) {
            if (reinforcementClass.isInstance(concreteReinforcement)) {
                count++;
            } else if (concreteReinforcement instanceof CompoundReinforcement<?>) {
                for (SingleReinforcement childReinforcement : (CompoundReinforcement<SingleReinforcement>) concreteReinforcement
                        ) {
                    if (reinforcementClass.isInstance(childReinforcement)) {
                        count++;
                    }
                }
            }
        }
        return count;
    }

    public void addConcreteReinforcement(ConcreteReinforcement reinforcement) {
        addConcreteReinforcement(reinforcement, concreteReinforcements.size());
    }

    public void addConcreteReinforcement(ConcreteReinforcement reinforcement, int index) {
        if (reinforcement == null) {
            throw new IllegalArgumentException("Reinforcement must be not null");
        }
        concreteReinforcements.add(index, reinforcement);
        setAsModified(this);
    }

    public void removeConcreteReinforcement(int index) {
        concreteReinforcements.remove(index);
        setAsModified(this);
    }

    public void removeConcreteReinforcement(ConcreteReinforcement reinforcement) {
        if (reinforcement == null) {
            throw new IllegalArgumentException("Reinforcement must be not null");
        }
        if (concreteReinforcements.remove(reinforcement)) {
            setAsModified(this);
        }
    }

    public void removeConcreteReinforcements() {
        if (!concreteReinforcements.isEmpty()) {
            setAsModified(this);
        }
        concreteReinforcements.clear();
    }

    /**
     * Works on the array from filterSubtype, so list removal inside the loop is allowed, and it
     * marks the project modified once at the end.
     */
    public void removeConcreteReinforcements(Class<? extends ConcreteReinforcement> reinforcementClass) {
        boolean locallyModified = false;
        for (ConcreteReinforcement reinforcement : Tools.filterSubtype(concreteReinforcements, reinforcementClass)) {
            locallyModified |= concreteReinforcements.remove(reinforcement);
        }
        if (locallyModified) {
            setAsModified(this);
        }
    }

    public Stage getStage(int index) {
        return stages.get(index);
    }

    public Sequence<Stage> getStages() {
        return stages.cloneSequence();
    }

    public int getStageCount() {
        return stages.size();
    }

    public void addStage(Stage stage) {
        addStage(stage, stages.size());
    }

    /**
     * All stage mutations pass null to setAsModified. They raise the modified flag but never ask
     * situations to delete result files.
     */
    public void addStage(Stage stage, int index) {
        if (stage == null) {
            throw new IllegalArgumentException("Stage must be not null");
        }
        stages.add(index, stage);
        setAsModified(null);
    }

    /**
     * Swaps two stages that sit next to each other. Both must be non-null, present in the project
     * and at adjacent indexes. Removing stage2 and inserting it at stage1's index works in either
     * order: with [A, B, C], swapping A with B or B with A both give [B, A, C].
     */
    public void switchStages(Stage stage1, Stage stage2) {
        if (stage1 == null) {
            throw new IllegalArgumentException("Stage 1 must be not null");
        }
        if (stage2 == null) {
            throw new IllegalArgumentException("Stage 2 must be not null");
        }
        if (!stages.contains(stage1)) {
            throw new IllegalArgumentException("Stage 1 is not contained by this project");
        }
        if (!stages.contains(stage2)) {
            throw new IllegalArgumentException("Stage 2 is not contained by this project");
        }
        int stage1Index = stages.indexOf(stage1);
        int stage2Index = stages.indexOf(stage2);
        // The same stage passed twice, or two stages with anything between them, fail this
        // adjacency test and throw.
        if (stage1Index + 1 == stage2Index || stage1Index == stage2Index + 1) {
            stages.add(stage1Index, stages.remove(stage2Index));
            setAsModified(null);
        } else {
            throw new IllegalArgumentException("Stage 1 and stage 2 are not contiguous");
        }
    }

    public void removeStage(int index) {
        stages.remove(index);
        setAsModified(null);
    }

    public void removeStage(Stage stage) {
        if (stage == null) {
            throw new IllegalArgumentException("Stage must be not null");
        }
        if (stages.remove(stage)) {
            setAsModified(null);
        }
    }

    public void removeStages() {
        if (!stages.isEmpty()) {
            setAsModified(null);
        }
        stages.clear();
    }

    public String getBusinessNumber() {
        return businessNumber;
    }

    /**
     * Setters compare with the current value before raising the flag, so setting an equal value
     * leaves the project unmodified. The business number, title, location, comment, x-range,
     * units, water weight, background and paint mode setters pass this as the source. That also
     * asks every situation to remove its result files.
     */
    public void setBusinessNumber(String businessNumber) {
        if (businessNumber == null) {
            throw new IllegalArgumentException("Business number must be not null");
        }
        if (!this.businessNumber.equals(businessNumber)) {
            setAsModified(this);
        }
        this.businessNumber = businessNumber;
    }

    public String getCalculationTitle() {
        return calculationTitle;
    }

    public void setCalculationTitle(String calculationTitle) {
        if (calculationTitle == null) {
            throw new IllegalArgumentException("Calculation title must be not null");
        }
        if (!this.calculationTitle.equals(calculationTitle)) {
            setAsModified(this);
        }
        this.calculationTitle = calculationTitle;
    }

    public String getLocation() {
        return location;
    }

    public void setLocation(String location) {
        if (location == null) {
            throw new IllegalArgumentException("Location must be not null");
        }
        if (!this.location.equals(location)) {
            setAsModified(this);
        }
        this.location = location;
    }

    public String getUserComments() {
        return userComments;
    }

    public void setUserComments(String userComments) {
        if (userComments == null) {
            throw new IllegalArgumentException("User comments must be not null");
        }
        if (!this.userComments.equals(userComments)) {
            setAsModified(this);
        }
        this.userComments = userComments;
    }

    public double getXMin() {
        return xMin;
    }

    /**
     * Neither xMin nor xMax is range-checked here. getEnvelope later returns null when xMin
     * exceeds xMax or lies within 0.001 of it.
     */
    public void setXMin(double xMin) {
        if (this.xMin != xMin) {
            setAsModified(this);
        }
        this.xMin = xMin;
    }

    public double getXMax() {
        return xMax;
    }

    public void setXMax(double xMax) {
        if (this.xMax != xMax) {
            setAsModified(this);
        }
        this.xMax = xMax;
    }

    public UnitSystem getUnitSystem() {
        return unitSystem;
    }

    public void setUnitSystem(UnitSystem unitSystem) {
        if (unitSystem == null) {
            throw new IllegalArgumentException("Unit system must be not null");
        }
        if (this.unitSystem != unitSystem) {
            setAsModified(this);
        }
        this.unitSystem = unitSystem;
    }

    public double getWaterVolumicWeight() {
        return waterVolumicWeight;
    }

    public void setWaterVolumicWeight(double waterVolumicWeight) {
        if (this.waterVolumicWeight != waterVolumicWeight) {
            setAsModified(this);
        }
        this.waterVolumicWeight = waterVolumicWeight;
    }

    public CalculationMethod getDefaultCalculationMethod() {
        return defaultCalculationMethod;
    }

    /**
     * The default calculation options pass null as the source. They raise the modified flag but
     * leave existing result files in place.
     */
    public void setDefaultCalculationMethod(CalculationMethod defaultCalculationMethod) {
        if (defaultCalculationMethod == null) {
            throw new IllegalArgumentException("Default calculation method must be not null");
        }
        if (this.defaultCalculationMethod != defaultCalculationMethod) {
            setAsModified(null);
        }
        this.defaultCalculationMethod = defaultCalculationMethod;
    }

    public TgAlphaExponent getDefaultTgAlphaExponent() {
        return defaultTgAlphaExponent;
    }

    public void setDefaultTgAlphaExponent(TgAlphaExponent defaultTgAlphaExponent) {
        if (defaultTgAlphaExponent == null) {
            throw new IllegalArgumentException("Default tgalpha exponent must be not null");
        }
        if (this.defaultTgAlphaExponent != defaultTgAlphaExponent) {
            setAsModified(null);
        }
        this.defaultTgAlphaExponent = defaultTgAlphaExponent;
    }

    public SafetyFactorSet getDefaultSafetyFactorSet() {
        return defaultSafetyFactorSet;
    }

    /**
     * Null is accepted and means no default set. The comparison is by identity, so an equal but
     * distinct set still counts as a change.
     */
    public void setDefaultSafetyFactorSet(SafetyFactorSet defaultSafetyFactorSet) {
        if (this.defaultSafetyFactorSet != defaultSafetyFactorSet) {
            setAsModified(null);
        }
        this.defaultSafetyFactorSet = defaultSafetyFactorSet;
    }

    public Background getBackground() {
        return background;
    }

    public void setBackground(Background background) {
        if (this.background != background) {
            setAsModified(this);
        }
        this.background = background;
    }

    public Stage getCurrentStage() {
        return currentStage;
    }

    /**
     * The current stage is a viewing state, and changing it is never recorded as a modification.
     */
    public void setCurrentStage(Stage currentStage) {
        this.currentStage = currentStage;
    }

    public PaintMode getPaintMode() {
        return paintMode;
    }

    public void setPaintMode(PaintMode paintMode) {
        if (paintMode == null) {
            throw new IllegalArgumentException("Paint mode must be not null");
        }
        if (this.paintMode != paintMode) {
            setAsModified(this);
        }
        this.paintMode = paintMode;
    }

    public boolean isGridEnabled() {
        return gridEnabled;
    }

    /**
     * Grid, rules, snapping, name display, Eurocode, scale and load-length settings all pass null,
     * so they only raise the modified flag.
     */
    public void setGridEnabled(boolean gridEnabled) {
        if (this.gridEnabled != gridEnabled) {
            setAsModified(null);
        }
        this.gridEnabled = gridEnabled;
    }

    public boolean isGridAutoSize() {
        return gridAutoSize;
    }

    public void setGridAutoSize(boolean gridAutoSize) {
        if (this.gridAutoSize != gridAutoSize) {
            setAsModified(null);
        }
        this.gridAutoSize = gridAutoSize;
    }

    public double getGridSize() {
        return gridSize;
    }

    public void setGridSize(double gridSize) {
        if (this.gridSize != gridSize) {
            setAsModified(null);
        }
        this.gridSize = gridSize;
    }

    public boolean isRulesEnabled() {
        return rulesEnabled;
    }

    public void setRulesEnabled(boolean rulesEnabled) {
        if (this.rulesEnabled != rulesEnabled) {
            setAsModified(null);
        }
        this.rulesEnabled = rulesEnabled;
    }

    public boolean isSnapToGrid() {
        return snapToGrid;
    }

    public void setSnapToGrid(boolean snapToGrid) {
        if (this.snapToGrid != snapToGrid) {
            setAsModified(null);
        }
        this.snapToGrid = snapToGrid;
    }

    public boolean isSnapToGeometry() {
        return snapToGeometry;
    }

    public void setSnapToGeometry(boolean snapToGeometry) {
        if (this.snapToGeometry != snapToGeometry) {
            setAsModified(null);
        }
        this.snapToGeometry = snapToGeometry;
    }

    public int getSnapToGridStep() {
        return snapToGridStep;
    }

    public void setSnapToGridStep(int snapToGridStep) {
        if (this.snapToGridStep != snapToGridStep) {
            setAsModified(null);
        }
        this.snapToGridStep = snapToGridStep;
    }

    public int getSnapToGeometryStep() {
        return snapToGeometryStep;
    }

    public void setSnapToGeometryStep(int snapToGeometryStep) {
        if (this.snapToGeometryStep != snapToGeometryStep) {
            setAsModified(null);
        }
        this.snapToGeometryStep = snapToGeometryStep;
    }

    /**
     * Returns the current counter and then increments it: a fresh project hands out 0, then 1,
     * then 2. Each call marks the project modified without touching result files.
     */
    public int generateNextSerial() {
        setAsModified(null);
        return nextSerial++;
    }

    public boolean isModified() {
        return modified;
    }

    /**
     * Central change hook called by every mutator. It logs the calling chain at debug level and
     * raises the modified flag. If the source is non-null, it then asks the source, for each
     * situation of each stage, whether that situation's result files are stale, and removes them
     * when they are.
     */
    public void setAsModified(ModificationSource source) {
        // The shared NULL_PROJECT instance never records modifications.
        if (this == ProjectUtils.NULL_PROJECT) {
            return;
        }

        // Affichage du flux de modification
        try {
            // Frames are read from index 2 onward. Collection stops at the first frame whose class
            // lies outside the evrilio.talren packages, so the debug line lists only the
            // application's own call chain. Each frame is written as simple class name, method,
            // file name and line.
            StackTraceElement[] stackTrace = Thread.currentThread().getStackTrace();
            String s = "modified by " + (source == null ? "null" : source.getClass().getSimpleName());
            for (int i = 2; i < stackTrace.length; i++) {
                StackTraceElement stackTraceElement = stackTrace[i];
                String className = stackTraceElement.getClassName();
                if (!className.startsWith("evrilio.talren")) {
                    break;
                } else {
                    s += " [" + className.substring(className.lastIndexOf(".") + 1) + "." + stackTraceElement.getMethodName() + "(), " + stackTraceElement.getFileName() + ":" + stackTraceElement.getLineNumber() + "]";
                }
            }
            Common.getLogger().debug(s);
        } catch (Exception e) {
            Common.getLogger().debug("modified by " + (source == null ? "null" : source.getClass().getSimpleName()) + " [<unknown trace>]");
        }

        // Positionnement de cet objet en tant que modifié
        modified = true;
        // A null source stops here: the project is flagged, but no result files are touched.
        if (source == null) {
            return;
        }

        // Suppression des résultats dans chaque situation si c'est nécessaire
        boolean hasDeleted = false;
        for (Stage stage : getStages()) {
            for (Situation situation : stage.getSituations()) {
                if (source.shouldRemoveResultFiles(situation)) {
                    // removeResultFiles reports whether anything was deleted. The results are
                    // OR-ed, so one deletion among many situations is enough to trigger the
                    // history line.
                    hasDeleted |= situation.removeResultFiles();
                }
            }
        }
        // The history line goes to the main frame's cartouche panel only when at least one
        // situation actually deleted files.
        if (hasDeleted) {
            MainFrame.getMainFrame().getCartouchePanel().addHistoryLine(Resource.getLabel("fichiers_resultats_supprimes"));
        }
    }

    public void resetModified() {
        modified = false;
    }

    /**
     * As a modification source, the project declares every situation's results stale.
     */
    public boolean shouldRemoveResultFiles(Situation situation) {
        return true;
    }

    public SoilLayer getAffectedSoilLayerForPolygon(Polygon polygon) {
        return affectedSoilLayers.get(polygon);
    }

    /**
     * A null soilLayer is allowed and records that the polygon has no defined soil layer. The
     * comparison is by identity, and a polygon not yet in the map compares as null, so assigning
     * null to a new polygon does not raise the flag.
     */
    public void setAffectedSoilLayerForPolygon(Polygon polygon, SoilLayer soilLayer) {
        if (polygon == null) {
            throw new IllegalArgumentException("Polygon must be not null");
        }
        if (affectedSoilLayers.get(polygon) != soilLayer) {
            setAsModified(this);
        }
        affectedSoilLayers.put(polygon, soilLayer);
    }

    public Date getCreationDate() {
        return creationDate;
    }

    public boolean isExampleFile() {
        return exampleFile;
    }

    public void resetExampleFile() {
        exampleFile = false;
    }

    public boolean getShowPointNames() {
        return showPointNames;
    }

    public void setShowPointNames(boolean showPointNames) {
        if (this.showPointNames != showPointNames) {
            setAsModified(null);
        }
        this.showPointNames = showPointNames;
    }

    public boolean getShowSegmentNames() {
        return showSegmentNames;
    }

    public void setShowSegmentNames(boolean showSegmentNames) {
        if (this.showSegmentNames != showSegmentNames) {
            setAsModified(null);
        }
        this.showSegmentNames = showSegmentNames;
    }

    public boolean getShowPolygonNames() {
        return showPolygonNames;
    }

    public void setShowPolygonNames(boolean showPolygonNames) {
        if (this.showPolygonNames != showPolygonNames) {
            setAsModified(null);
        }
        this.showPolygonNames = showPolygonNames;
    }

    public boolean getShowLoadNames() {
        return showLoadNames;
    }

    public void setShowLoadNames(boolean showLoadNames) {
        if (this.showLoadNames != showLoadNames) {
            setAsModified(null);
        }
        this.showLoadNames = showLoadNames;
    }

    public boolean getShowReinforcementNames() {
        return showReinforcementNames;
    }

    public void setShowReinforcementNames(boolean showReinforcementNames) {
        if (this.showReinforcementNames != showReinforcementNames) {
            setAsModified(null);
        }
        this.showReinforcementNames = showReinforcementNames;
    }

    public int getEurocodeNailFY() {
        return eurocodeNailFY;
    }

    /**
     * The Eurocode nail and anchor values start at 0 or null, are changed with a null source, and
     * are saved and restored. A missing attribute is read back as 0, or as null for the enum
     * settings.
     */
    public void setEurocodeNailFY(int eurocodeNailFY) {
        if (this.eurocodeNailFY != eurocodeNailFY) {
            setAsModified(null);
        }
        this.eurocodeNailFY = eurocodeNailFY;
    }

    public int getEurocodeNailFR() {
        return eurocodeNailFR;
    }

    public void setEurocodeNailFR(int eurocodeNailFR) {
        if (this.eurocodeNailFR != eurocodeNailFR) {
            setAsModified(null);
        }
        this.eurocodeNailFR = eurocodeNailFR;
    }

    public double getEurocodeNailS0() {
        return eurocodeNailS0;
    }

    public void setEurocodeNailS0(double eurocodeNailS0) {
        if (this.eurocodeNailS0 != eurocodeNailS0) {
            setAsModified(null);
        }
        this.eurocodeNailS0 = eurocodeNailS0;
    }

    public double getEurocodeNailP0() {
        return eurocodeNailP0;
    }

    public void setEurocodeNailP0(double eurocodeNailP0) {
        if (this.eurocodeNailP0 != eurocodeNailP0) {
            setAsModified(null);
        }
        this.eurocodeNailP0 = eurocodeNailP0;
    }

    public NailCorrosivity getEurocodeNailCorrosivity() {
        return eurocodeNailCorrosivity;
    }

    public void setEurocodeNailCorrosivity(NailCorrosivity eurocodeNailCorrosivity) {
        if (this.eurocodeNailCorrosivity != eurocodeNailCorrosivity) {
            setAsModified(null);
        }
        this.eurocodeNailCorrosivity = eurocodeNailCorrosivity;
    }

    public int getEurocodeNailT() {
        return eurocodeNailT;
    }

    public void setEurocodeNailT(int eurocodeNailT) {
        if (this.eurocodeNailT != eurocodeNailT) {
            setAsModified(null);
        }
        this.eurocodeNailT = eurocodeNailT;
    }

    public AnchorType getEurocodeAnchorType() {
        return eurocodeAnchorType;
    }

    public void setEurocodeAnchorType(AnchorType eurocodeAnchorType) {
        if (this.eurocodeAnchorType != eurocodeAnchorType) {
            setAsModified(null);
        }
        this.eurocodeAnchorType = eurocodeAnchorType;
    }

    public int getEurocodeAnchorFY() {
        return eurocodeAnchorFY;
    }

    public void setEurocodeAnchorFY(int eurocodeAnchorFY) {
        if (this.eurocodeAnchorFY != eurocodeAnchorFY) {
            setAsModified(null);
        }
        this.eurocodeAnchorFY = eurocodeAnchorFY;
    }

    public int getEurocodeAnchorFU() {
        return eurocodeAnchorFU;
    }

    public void setEurocodeAnchorFU(int eurocodeAnchorFU) {
        if (this.eurocodeAnchorFU != eurocodeAnchorFU) {
            setAsModified(null);
        }
        this.eurocodeAnchorFU = eurocodeAnchorFU;
    }

    public int getEurocodeAnchorFP() {
        return eurocodeAnchorFP;
    }

    public void setEurocodeAnchorFP(int eurocodeAnchorFP) {
        if (this.eurocodeAnchorFP != eurocodeAnchorFP) {
            setAsModified(null);
        }
        this.eurocodeAnchorFP = eurocodeAnchorFP;
    }

    public double getEurocodeAnchorAG() {
        return eurocodeAnchorAG;
    }

    public void setEurocodeAnchorAG(double eurocodeAnchorAG) {
        if (this.eurocodeAnchorAG != eurocodeAnchorAG) {
            setAsModified(null);
        }
        this.eurocodeAnchorAG = eurocodeAnchorAG;
    }

    public double getEurocodeAnchorAS() {
        return eurocodeAnchorAS;
    }

    public void setEurocodeAnchorAS(double eurocodeAnchorAS) {
        if (this.eurocodeAnchorAS != eurocodeAnchorAS) {
            setAsModified(null);
        }
        this.eurocodeAnchorAS = eurocodeAnchorAS;
    }

    public ScaleChoiceType getScaleChoiceType() {
        return defaultScaleChoiceType;
    }

    public void setScaleChoiceType(ScaleChoiceType scaleChoiceType) {
        if (defaultScaleChoiceType != scaleChoiceType) {
            setAsModified(null);
        }
        defaultScaleChoiceType = scaleChoiceType;
    }

    public Sequence<KutchScale> getSelectedKutchScales() {
        return defaultSelectedKutchScales.cloneSequence();
    }

    /**
     * Marks the project modified when the sizes differ or when any position holds a different
     * element, compared by identity. For example, [A, B] replaced by [A, C] differs at position 1,
     * while [A, B] replaced by another [A, B] leaves the flag unchanged.
     */
    public void setSelectedKutchScales(Sequence<KutchScale> selectedKutchScales) {
        if (defaultSelectedKutchScales.size() == selectedKutchScales.size()) {
            for (int i = 0; i < selectedKutchScales.size(); i++) {
                if (defaultSelectedKutchScales.get(i) != selectedKutchScales.get(i)) {
                    setAsModified(null);
                    break;
                }
            }
        } else {
            setAsModified(null);
        }
        // The given sequence object is kept as the field itself. getSelectedKutchScales returns a
        // cloneSequence() of it.
        defaultSelectedKutchScales = selectedKutchScales;
    }

    public double getManualScale() {
        return defaultManualScale;
    }

    public void setManualScale(double manualScale) {
        if (defaultManualScale != manualScale) {
            setAsModified(null);
        }
        defaultManualScale = manualScale;
    }

    public int getLoadPixelLength() {
        return loadPixelLength;
    }

    public void setLoadPixelLength(int loadPixelLength) {
        if (this.loadPixelLength != loadPixelLength) {
            setAsModified(null);
        }
        this.loadPixelLength = loadPixelLength;
    }

    /**
     * Appends one "event" element to history, with one attribute per entry. Each value is written
     * with String.valueOf, so a null value becomes the text "null".
     */
    public void addHistoryEvent(DuplicateMap<String, Object> eventAttributes) {
        SmartElement eventElement = new DefaultSmartElement("event");
        for (Map.Entry<String, Object> eventAttribute : eventAttributes.entryList()) {
            eventElement.setAttribute2(eventAttribute.getKey(), String.valueOf(eventAttribute.getValue()));
        }
        history.addContent2(eventElement);
    }

    public boolean resultContainerExists() {
        return resultContainer != null;
    }

    /**
     * Opens the container on the .t5r path derived from the current file the first time it is
     * needed. The method is synchronized, so concurrent callers wait on one another and reuse the
     * container the first caller stored.
     */
    public synchronized ResultContainer getResultContainer()
            throws IOException {
        if (resultContainer == null) {
            String resultContainerFilePath = file.getAbsolutePath();
            resultContainer = new ResultContainer(new File(resultContainerFilePath.substring(0, resultContainerFilePath.length() - ".t5p".length()) + ".t5r"));
        }
        return resultContainer;
    }

    /**
     * Asks polygons, then segments, then points to refresh, in that order.
     */
    public void refreshGeometry() {
        for (Polygon polygon : polygons) {
            polygon.refresh();
        }
        for (Segment segment : segments) {
            segment.refresh();
        }
        for (Point point : points) {
            point.refresh();
        }
    }

    /**
     * Places the model bottom below the lowest point by five times the horizontal extent. The
     * extent spans both the points and the xMin..xMax range. For example, points between x=0 and
     * x=40 with xMin 0, xMax 50 and lowest y -8 give an extent of 50 and a bottom of -8 - 250 =
     * -258. Returns NaN when there are no points.
     */
    public double getSubstratumBottomCotation() {
        if (points.isEmpty()) {
            return Double.NaN;
        }

        // Calcul de la coord. X minimale et de la coord. X maximale
        double minX = points.getFirst().getX();
        for (Point point : points) {
            if (point.getX() < minX) {
                minX = point.getX();
            }
        }
        if (xMin < minX) {
            minX = xMin;
        }
        double maxX = points.getFirst().getX();
        for (Point point : points) {
            if (point.getX() > maxX) {
                maxX = point.getX();
            }
        }
        if (xMax > maxX) {
            maxX = xMax;
        }

        // Calcul de la distance le long de l'axe des abscisses la plus éloignée
        double xDistance = Math.abs(maxX - minX);

        // Calcul de la coord. Y du substratum
        double minY = points.getFirst().getY();
        for (Point point : points) {
            if (point.getY() < minY) {
                minY = point.getY();
            }
        }
        // The value is truncated to the precision of DECIMAL_FORMATTER_000 before it is returned.
        return Tools.truncateValue(minY - (xDistance * 5.0), GUIFactory.DECIMAL_FORMATTER_000);
    }

    /**
     * Builds the closed soil outline: the slope envelope's vertices in envelope order, then the
     * (xMax, bottom) and (xMin, bottom) corners. Returns null when no slope envelope can be found
     * for the stage.
     */
    public DoublePolygon getSoilPolygon(Stage stage) {
        AutomaticEnvelope<Segment, Point> slopeEnvelope = getSlopeEnvelope(stage);
        if (slopeEnvelope == null) {
            return null;
        }
        DoublePolygon polygon = new DoublePolygon();
        for (Point envelopePoint : slopeEnvelope.getEnvelopeVertices()) {
            polygon.addPoint(envelopePoint.getX(), envelopePoint.getY());
        }
        double substratumBottomCotation = getSubstratumBottomCotation();
        polygon.addPoint(xMax, substratumBottomCotation);
        polygon.addPoint(xMin, substratumBottomCotation);
        return polygon;
    }

    public PolygonReplacementDescriptor runPolygonization() {
        return runPolygonization(false);
    }

    /**
     * Rebuilds the polygon set from the current segments and reports how the old polygons map onto
     * the new ones. The JTS Polygonizer receives the inner segments, the xMin and xMax verticals
     * rebuilt from the points on them, and, when a substratum envelope exists, a bottom line at
     * the substratum bottom. Each resulting JTS polygon is turned back into project points and
     * segments. The replacements are gathered in a DefaultPolygonReplacementDescriptor, applied to
     * the polygon list, and passed to synchronizePolygons.
     */
    public synchronized PolygonReplacementDescriptor runPolygonization(boolean blindMode) {
        double substratumBottomCotation = getSubstratumBottomCotation();
        // Blind mode skips the substratum envelope search, so no bottom dummy points join the
        // verticals and no bottom line is added.
        boolean validForSubstratum = blindMode ? false : (getSubstratumEnvelope() != null);

        Polygonizer polygonizer = new Polygonizer();

        // Ajout des segments existant
        for (Segment segment : segments) {
            // Seuls les segments de longueur non nulle et les segments qui ne sont pas le long des verticales aux extrémités (ces dernières devant être générées ainsi que la ligne horizontale imaginaire du bas du modèle )
            // sont ajoutés dans le polygonizer
            if (((Tools.areApproximatelyEqual(segment.getPoint1().getX(), xMin, 1.0E-3) && Tools.areApproximatelyEqual(segment.getPoint2().getX(), xMin, 1.0E-3))
                    || (Tools.areApproximatelyEqual(segment.getPoint1().getX(), xMax, 1.0E-3) && Tools.areApproximatelyEqual(segment.getPoint2().getX(), xMax, 1.0E-3)))
                    && (validForSubstratum || (!validForSubstratum && ((Tools.areApproximatelyEqual(segment.getPoint1().getX(), xMin, 1.0E-3) && Tools.areApproximatelyEqual(segment.getPoint2().getX(), xMin, 1.0E-3))
                    || (Tools.areApproximatelyEqual(segment.getPoint1().getX(), xMax, 1.0E-3) && Tools.areApproximatelyEqual(segment.getPoint2().getX(), xMax, 1.0E-3)))))) {
                // A segment lying entirely on the xMin vertical, or entirely on the xMax vertical,
                // is dropped here whatever validForSubstratum is. Those verticals are rebuilt
                // below from the sorted boundary points, so each point on them splits the line.
                continue;
            }
            // Zero-length segments are not handed to the polygonizer.
            if (segment.getLength() > 0.0) {
                polygonizer.add(ProjectUtils.createLineString(segment.getPoint1(), segment.getPoint2()));
            }
        }


        // Liste de points commencant et/ou finissant sur la verticale X = xMin et leur rajout
        List2<Point> boundPoints = new SmartList<Point>();
        for (Point point : points) {
            if (Tools.areApproximatelyEqual(point.getX(), xMin, 1.0E-3)) {
                boundPoints.add(point);
            }
        }
        // The dummy point at (xMin, substratum bottom) is built even in blind mode, because ring
        // coordinates are matched against it later. It joins the vertical only when
        // validForSubstratum is true.
        DummyPoint xMinDummyPoint = new DummyPoint(this, DummyLocation.X_MIN, new Point2D.Double(xMin, substratumBottomCotation));
        if (validForSubstratum) {
            boundPoints.add(xMinDummyPoint);
        }
        // Sorting by ordinate lets consecutive pairs form the pieces of the vertical. For points
        // at y 5 and 0 plus the dummy at -258, the pieces join 5 with 0 and 0 with -258, whichever
        // way the comparator orders them. Coincident pairs are skipped by the distance test.
        Collections.sort(boundPoints, Vertex.VERTEX_ORDINATE_COMPARATOR);


        for (int i = 1; i < boundPoints.size(); i++) {
            if (boundPoints.get(i - 1).distance(boundPoints.get(i).getPoint2D()) > 0.0) {
                polygonizer.add(ProjectUtils.createLineString(boundPoints.get(i - 1), boundPoints.get(i)));
            }
        }

        // Liste de points commencant et/ou finissant sur la verticale X = xMax et leur rajout
        boundPoints.clear();
        for (Point point : points) {
            if (Tools.areApproximatelyEqual(point.getX(), xMax, 1.0E-3)) {
                boundPoints.add(point);
            }
        }
        DummyPoint xMaxDummyPoint = new DummyPoint(this, DummyLocation.X_MAX, new Point2D.Double(xMax, substratumBottomCotation));
        if (validForSubstratum) {
            boundPoints.add(xMaxDummyPoint);
        }
        Collections.sort(boundPoints, Vertex.VERTEX_ORDINATE_COMPARATOR);
        for (int i = 1; i < boundPoints.size(); i++) {
            if (boundPoints.get(i - 1).distance(boundPoints.get(i).getPoint2D()) > 0.0) {
                polygonizer.add(ProjectUtils.createLineString(boundPoints.get(i - 1), boundPoints.get(i)));
            }
        }

        // Rajout de la droite imaginaire du bas du modèle
        if (validForSubstratum && xMin != xMax) {
            // The imaginary bottom line closes the model between the two dummy corners. It is
            // added only with a substratum and a non-empty x range.
            polygonizer.add(ProjectUtils.createLineString(xMin, substratumBottomCotation, xMax, substratumBottomCotation));
        }

        // Polygonisation
        List2<Polygon> createdPolygons = new SmartList<Polygon>();
        for (Object o : polygonizer.getPolygons()) {
            com.vividsolutions.jts.geom.Polygon p = (com.vividsolutions.jts.geom.Polygon) o;
            // Only the exterior ring and the interior rings are read back from each JTS polygon.
            LinearRing exteriorRing = (LinearRing) p.getExteriorRing();


            List2<Point> foundPoints = new SmartList<Point>();
            // A closed ring repeats its first coordinate at the end, so the loop stops one short
            // to avoid listing that point twice.
            for (int i = 0; i < exteriorRing.getNumPoints() - 1; i++) {
                boolean found = false;
                for (Point point : points) {
                    // Each ring coordinate is matched to the first project point within 1e-6 in
                    // both x and y, and otherwise to one of the two bottom dummy points. A
                    // coordinate matching neither is left out of foundPoints.
                    if (Tools.areApproximatelyEqual(point.getX(), exteriorRing.getPointN(i).getX(), 1.0E-6) && Tools.areApproximatelyEqual(point.getY(), exteriorRing.getPointN(i).getY(), 1.0E-6)) {
                        foundPoints.add(point);
                        found = true;
                        break;
                    }
                }
                if (!found) {
                    if (Tools.areApproximatelyEqual(xMinDummyPoint.getX(), exteriorRing.getPointN(i).getX(), 1.0E-6) && Tools.areApproximatelyEqual(xMinDummyPoint.getY(), exteriorRing.getPointN(i).getY(), 1.0E-6)) {
                        foundPoints.add(xMinDummyPoint);
                    } else if (Tools.areApproximatelyEqual(xMaxDummyPoint.getX(), exteriorRing.getPointN(i).getX(), 1.0E-6) && Tools.areApproximatelyEqual(xMaxDummyPoint.getY(), exteriorRing.getPointN(i).getY(), 1.0E-6)) {
                        foundPoints.add(xMaxDummyPoint);
                    }
                }
            }
            List2<Segment> foundSegments = new SmartList<Segment>();
            for (int i = 0; i < foundPoints.size(); i++) {
                Point firstPoint = foundPoints.get(i);
                // Consecutive points, wrapping from the last back to the first, are joined by the
                // project segment whose two ends are exactly these point objects, in either
                // direction.
                Point secondPoint = foundPoints.get(i == foundPoints.size() - 1 ? 0 : i + 1);
                boolean found = false;
                for (Segment segment : segments) {
                    if ((segment.getPoint1() == firstPoint && segment.getPoint2() == secondPoint) || (segment.getPoint2() == firstPoint && segment.getPoint1() == secondPoint)) {
                        foundSegments.add(segment);
                        found = true;
                        break;
                    }
                }
                if (!found) {
                    // Without a real segment, the edge is a boundary piece. It becomes a
                    // DummySegment at the shared dummy location when
                    // DummyLocation.getDummyLocation reports the same location for both ends, and
                    // a BOTTOM segment otherwise.
                    if (DummyLocation.getDummyLocation(firstPoint, this) == DummyLocation.getDummyLocation(secondPoint, this)) {
                        foundSegments.add(new DummySegment(this, DummyLocation.getDummyLocation(firstPoint, this), firstPoint, secondPoint));
                    } else {
                        foundSegments.add(new DummySegment(this, DummyLocation.BOTTOM, firstPoint, secondPoint));
                    }
                }
            }

            // Interior rings become holes, converted with the same point matching and segment
            // lookup as the exterior ring.
            List2<Sequence<Segment>> holes = new SmartList<Sequence<Segment>>();
            for (int i = 0; i < p.getNumInteriorRing(); i++) {
                LinearRing hole = (LinearRing) p.getInteriorRingN(i);
                List2<Point> foundHolePoints = new SmartList<Point>();
                for (int j = 0; j < hole.getNumPoints() - 1; j++) {
                    boolean found = false;
                    for (Point point : points) {
                        if (Tools.areApproximatelyEqual(point.getX(), hole.getPointN(j).getX(), 1.0E-6) && Tools.areApproximatelyEqual(point.getY(), hole.getPointN(j).getY(), 1.0E-6)) {
                            foundHolePoints.add(point);
                            found = true;
                            break;
                        }
                    }
                    if (!found) {
                        if (Tools.areApproximatelyEqual(xMinDummyPoint.getX(), hole.getPointN(j).getX(), 1.0E-6) && Tools.areApproximatelyEqual(xMinDummyPoint.getY(), hole.getPointN(j).getY(), 1.0E-6)) {
                            foundHolePoints.add(xMinDummyPoint);
                        } else if (Tools.areApproximatelyEqual(xMaxDummyPoint.getX(), hole.getPointN(j).getX(), 1.0E-6) && Tools.areApproximatelyEqual(xMaxDummyPoint.getY(), hole.getPointN(j).getY(), 1.0E-6)) {
                            foundHolePoints.add(xMaxDummyPoint);
                        }
                    }
                }
                List2<Segment> foundHoleSegments = new SmartList<Segment>();
                for (int j = 0; j < foundHolePoints.size(); j++) {
                    Point firstPoint = foundHolePoints.get(j);
                    Point secondPoint = foundHolePoints.get(j == foundHolePoints.size() - 1 ? 0 : j + 1);
                    boolean found = false;
                    for (Segment segment : segments) {
                        if ((segment.getPoint1() == firstPoint && segment.getPoint2() == secondPoint) || (segment.getPoint2() == firstPoint && segment.getPoint1() == secondPoint)) {
                            foundHoleSegments.add(segment);
                            found = true;
                            break;
                        }
                    }
                    if (!found) {
                        if (DummyLocation.getDummyLocation(firstPoint, this) == DummyLocation.getDummyLocation(secondPoint, this)) {
                            foundHoleSegments.add(new DummySegment(this, DummyLocation.getDummyLocation(firstPoint, this), firstPoint, secondPoint));
                        } else {
                            foundHoleSegments.add(new DummySegment(this, DummyLocation.BOTTOM, firstPoint, secondPoint));
                        }
                    }
                }
                holes.add(foundHoleSegments.cloneSequence());
            }
            // La garantie que le polygone créé par la polygonisation est bidimensionnel est assurée
            if (foundSegments.size() >= 3) {
                // The polygon number comes from PolygonUtils.getNextValidNumber, seeded with the
                // count of existing plus already created polygons. For example, 4 existing and 2
                // created give a seed of 6. Rings that resolve to fewer than three segments are
                // logged and dropped.
                createdPolygons.add(new StandardPolygon(this, PolygonUtils.getNextValidNumber(createdPolygons.size() + polygons.size(), this), foundSegments.cloneSequence(), holes));
            } else {
                Common.getLogger().warn("A polygon was being created with less than three segments");
            }
        }

        // Suppression des polygones non générés et récupération des polygones générés qui en sont pas dans le projet
        if (polygons.isEmpty()) {
            // With no existing polygons, everything is new. A single entry with a null key lists
            // all created polygons, and they are appended before synchronizePolygons gives them
            // null soil layers.
            DefaultPolygonReplacementDescriptor descriptor = new DefaultPolygonReplacementDescriptor();
            if (!createdPolygons.isEmpty()) {
                descriptor.addPolygonReplacement(null, createdPolygons);
            }
            polygons.addAll(createdPolygons);
            synchronizePolygons(descriptor);
            return descriptor;
        }
        List2<Polygon> removedPolygons = new SmartList<Polygon>();
        // An old polygon equal to a created one survives unchanged and the created duplicate is
        // discarded, so the existing object and its associations are kept. Every other old polygon
        // goes to removedPolygons.
        nextOldPolygon:
        for (Polygon oldPolygon : polygons) {
            // Iterating over an array copy allows removing from createdPolygons inside the loop.
            for (Polygon createdPolygon : createdPolygons.toArray(new Polygon[createdPolygons.size()])) {
                if (oldPolygon.equals(createdPolygon)) {
                    createdPolygons.remove(createdPolygon);
                    continue nextOldPolygon;
                }
            }
            removedPolygons.add(oldPolygon);
        }

        DefaultPolygonReplacementDescriptor descriptor = new DefaultPolygonReplacementDescriptor();
        Polygon[] removedPolygonArray = removedPolygons.toArray(new Polygon[removedPolygons.size()]);
        // For each removed polygon, a created polygon of approximately the same area ends the
        // search and is recorded as its replacement. Created polygons that are parts of it,
        // according to ProjectUtils.isPolygonPartOf, are collected as the pieces of a split.
        nextRemovedPolygon:
        for (Polygon removedPolygon : removedPolygonArray) {
            List2<Polygon> replacers = new SmartList<Polygon>();
            for (Polygon createdPolygon : createdPolygons.toArray(new Polygon[createdPolygons.size()])) {
                SecureArea resultingArea = new SecureArea(removedPolygon.getPolygonArea());
                SecureArea areaToSubtract = createdPolygon.getPolygonArea();
                if (PolygonUtils.areApproximatelyEqualForPolygonization(resultingArea, areaToSubtract)) {
                    replacers.add(createdPolygon);
                    createdPolygons.remove(createdPolygon);
                    removedPolygons.remove(removedPolygon);

                    descriptor.addPolygonReplacement(removedPolygon, replacers);
                    continue nextRemovedPolygon;
                }
                // Le polygone créé est une partie du polygone supprimé : il en devient un remplaçant
                if (ProjectUtils.isPolygonPartOf(removedPolygon, createdPolygon)) {
                    replacers.add(createdPolygon);
                    createdPolygons.remove(createdPolygon);
                }
            }
            // A removed polygon that found replacers is no longer treated as deleted.
            if (!replacers.isEmpty()) {
                descriptor.addPolygonReplacement(removedPolygon, replacers);
                removedPolygons.remove(removedPolygon);
            }
        }

        // Récupération des polygones qui résument les polygones supprimés
        for (Polygon createdPolygon : createdPolygons.toArray(new Polygon[createdPolygons.size()])) {
            List2<Polygon> ancestors = new SmartList<Polygon>();
            for (Polygon removedPolygon : removedPolygons.toArray(new Polygon[removedPolygons.size()])) {
                SecureArea areaToBeTested = removedPolygon.getPolygonArea();
                SecureArea referenceArea = new SecureArea(createdPolygon.getPolygonArea());
                referenceArea.intersect(areaToBeTested);
                if (PolygonUtils.areApproximatelyEqualForPolygonization(referenceArea, areaToBeTested)) {
                    ancestors.add(removedPolygon);
                    removedPolygons.remove(removedPolygon);

                }
            }
            if (!ancestors.isEmpty()) {
                // Tri des ancêtres par superficie avant de les remplacer par le polygone créé
                Collections.sort(ancestors, PolygonUtils.SURFACE_COMPARATOR);
                // Each ancestor is recorded as replaced by the single created polygon, in
                // SURFACE_COMPARATOR order.
                for (Polygon ancestor : ancestors) {
                    List2<Polygon> list = new SmartList<Polygon>();
                    list.add(createdPolygon);
                    descriptor.addPolygonReplacement(ancestor, list);
                }
                createdPolygons.remove(createdPolygon);
            }
        }

        // Objectif : il ne reste que les polygones créés à ajouter et les polygones supprimés à supprimer
        // Mise en place de la description en ajoutant les polygones à supprimer
        for (Polygon removedPolygon : removedPolygons) {
            // Removed polygons with no replacer become deletions with an empty replacement list.
            // Created polygons with no ancestor become additions under a null key.
            descriptor.addPolygonReplacement(removedPolygon, new SmartList<Polygon>());
        }
        // Ajout à la description des polygones créés sans ancêtre
        if (!createdPolygons.isEmpty()) {
            descriptor.addPolygonReplacement(null, createdPolygons);
        }

        // Application de cette description (ajout des polygones créés, suppression des polygones à supprimer + synchronisation)
        for (Map.Entry<Polygon, List2<Polygon>> replacement : descriptor.getPolygonReplacements()) {
            // Additions are appended. A replaced polygon is first cleared from the graphical
            // panel's selection if it was selected, then removed. Its replacers are added unless
            // already present, which matters when one created polygon replaces several merged
            // ancestors.
            if (replacement.getKey() == null) {
                for (Polygon newPolygon : replacement.getValue()) {
                    polygons.add(newPolygon);
                }
            } else {
                if (MainFrame.getMainFrame().getGraphicalPanel().getSelectedPaintable() == replacement.getKey()) {
                    MainFrame.getMainFrame().getGraphicalPanel().setSelectedPaintable(null);
                }
                polygons.remove(replacement.getKey());
                for (Polygon replacer : replacement.getValue()) {
                    if (!polygons.contains(replacer)) {
                        polygons.add(replacer);
                    }
                }
            }
        }
        synchronizePolygons(descriptor);
        return descriptor;
    }

    /**
     * Makes soil-layer assignments follow a replacement descriptor, then lets every stage
     * synchronize. New polygons get null layers and deleted ones lose their entry. Pieces of a
     * split inherit the old layer, and a polygon that alone replaces one or more ancestors gets
     * the layer of the largest ancestor.
     */
    public synchronized void synchronizePolygons(PolygonReplacementDescriptor polygonReplacementDescriptor) {
        if (polygonReplacementDescriptor == null) {
            throw new IllegalArgumentException("Polygon replacement descriptor must be not null");
        }

        // Associations supplémentaires à prendre en compte
        Map<Polygon, List2<Polygon>> ancestors = new HashMap<Polygon, List2<Polygon>>();
        for (Map.Entry<Polygon, List2<Polygon>> polygonReplacement : polygonReplacementDescriptor.getPolygonReplacements()) {
            // Entries with exactly one replacer are regrouped by that replacer. A merge of P1 and
            // P2 into N yields N → [P1, P2], and a one-to-one replacement yields a single-ancestor
            // list.
            if (polygonReplacement.getKey() != null && polygonReplacement.getValue().size() == 1) {
                if (ancestors.containsKey(polygonReplacement.getValue().getFirst())) {
                    ancestors.get(polygonReplacement.getValue().getFirst()).add(polygonReplacement.getKey());
                } else {
                    List2<Polygon> ancestorsList = new SmartList<Polygon>();
                    ancestorsList.add(polygonReplacement.getKey());
                    ancestors.put(polygonReplacement.getValue().getFirst(), ancestorsList);
                }
            }
        }

        // Transfert de la couche de sol d'un polygone ancêtre vers le polygone créé
        for (Map.Entry<Polygon, List2<Polygon>> polygonReplacement : polygonReplacementDescriptor.getPolygonReplacements()) {
            // New polygons start with a null soil layer. Each branch here calls
            // setAsModified(this), which also asks situations to remove their result files.
            if (polygonReplacement.getKey() == null) {
                for (Polygon polygon : polygonReplacement.getValue()) {
                    affectedSoilLayers.put(polygon, null);
                }
                setAsModified(this);
            } else if (polygonReplacement.getValue().isEmpty()) {
                affectedSoilLayers.remove(polygonReplacement.getKey());
                setAsModified(this);
            } else if (polygonReplacement.getValue().size() >= 2) {
                // In a split, every piece gets the old polygon's layer. The old entry is dropped
                // only after all pieces have been assigned.
                for (Polygon newPolygon : polygonReplacement.getValue()) {
                    affectedSoilLayers.put(newPolygon, affectedSoilLayers.get(polygonReplacement.getKey()));
                }
                affectedSoilLayers.remove(polygonReplacement.getKey());
                setAsModified(this);
            }
        }

        // Transfert de la couche de sol de l'ancêtre le plus important en superficie vers le polygone créé
        for (Map.Entry<Polygon, List2<Polygon>> ancestorsEntry : ancestors.entrySet()) {
            // The largest ancestor by getSurface wins, and the strict comparison keeps the first
            // listed one on a tie. For example, ancestors of surface 12 and 30 pass on the layer
            // of the one with 30.
            Polygon masterPolygon = ancestorsEntry.getValue().getFirst();
            double maxSurface = masterPolygon.getSurface();
            for (int i = 1; i < ancestorsEntry.getValue().size(); i++) {
                Polygon currentPolygon = ancestorsEntry.getValue().get(i);
                double currentSurface = currentPolygon.getSurface();
                if (currentSurface > maxSurface) {
                    maxSurface = currentSurface;
                    masterPolygon = currentPolygon;
                }
            }
            // The winning layer is read before the ancestors' entries are removed, so it is not
            // lost.
            affectedSoilLayers.put(ancestorsEntry.getKey(), affectedSoilLayers.get(masterPolygon));
            for (Polygon removedPolygon : ancestorsEntry.getValue()) {
                affectedSoilLayers.remove(removedPolygon);
            }
        }

        // Synchronisation des polygones dans les phases
        for (Stage stage : stages) {
            // Stages are synchronized last, after the project's own map is settled.
            stage.synchronizePolygons(polygonReplacementDescriptor, this);
        }


    }

    /**
     * Each stage realigns itself with the project's current loads; synchronizeReinforcements below
     * does the same for reinforcements.
     */
    public synchronized void synchronizeLoads() {
        for (Stage stage : stages) {
            stage.synchronizeLoads(this);
        }
    }

    public synchronized void synchronizeReinforcements() {
        for (Stage stage : stages) {
            stage.synchronizeReinforcements(this);
        }
    }

    /**
     * Sets to null any polygon assignment whose soil layer is no longer in the project's list.
     * Each reset calls setAsModified(this). Afterwards each stage adjusts itself.
     */
    public synchronized void synchronizeSoilLayers() {
        Sequence<SoilLayer> currentSoilLayers = getSoilLayers();
        // The entries are copied to an array before the loop, so the put calls act on the map and
        // not on the live entry set being iterated.
        for (Map.Entry<Polygon, SoilLayer> affectedSoilLayer : affectedSoilLayers.entrySet().toArray(new Map.Entry[affectedSoilLayers.size()])) {
            if (!currentSoilLayers.contains2(affectedSoilLayer.getValue())) {
                affectedSoilLayers.put(affectedSoilLayer.getKey(), null);
                setAsModified(this);
            }
        }
        for (Stage stage : stages) {
            stage.synchronizeSoilLayers(this);
        }
    }

    public String getName() {
        return Resource.getLabel("projet");
    }

    public String getClassName() {
        return Resource.getLabel("projet");
    }

    /**
     * Gives renderers the internal lists themselves rather than clones, plus the top and bottom
     * path searches. The bottom search uses no examinable and refuses substratum polygons. The top
     * search uses the current stage and reversed comparators, as getSlopeEnvelope does.
     */
    public StandardProjectPainterHelper getPainterHelper() {
        return new StandardProjectPainterHelper() {
            public List2<Polygon> getPolygons() {
                return polygons;
            }

            public List2<Point> getPoints() {
                return points;
            }

            public Sequence<Segment> getBestBottomPathFromXMinPoints(List2<Point> xMinPoints) {
                return getBestPathFromXMinPoints(xMinPoints, Vertex.VERTEX_ORDINATE_COMPARATOR, ProjectUtils.PATH_ORDINATE_COMPARATOR, null, false);
            }

            public Sequence<Segment> getBestTopPathFromXMinPoints(List2<Point> xMinPoints) {
                return getBestPathFromXMinPoints(xMinPoints, Collections.reverseOrder(Vertex.VERTEX_ORDINATE_COMPARATOR), Collections.reverseOrder(ProjectUtils.PATH_ORDINATE_COMPARATOR), currentStage, true);
            }

            public List2<Segment> getSegments() {
                return segments;
            }

            public List2<ConcreteLoad> getConcreteLoads() {
                return concreteLoads;
            }

            public List2<ConcreteReinforcement> getConcreteReinforcements() {
                return concreteReinforcements;
            }

            public List2<Comment> getComments() {
                return comments;
            }
        };
    }

    /**
     * Top ground line. Start points are sorted with the reversed ordinate comparator, and
     * Collections.min under the reversed path comparator picks the path the plain comparator ranks
     * highest. A segment qualifies when it borders exactly one enabled polygon of examinable, or,
     * with a null examinable, fewer than two polygons.
     */
    public AutomaticEnvelope<Segment, Point> getSlopeEnvelope(Examinable examinable) {
        AutomaticEnvelope<Segment, Point> envelope = getEnvelope(Collections.reverseOrder(Vertex.VERTEX_ORDINATE_COMPARATOR), Collections.reverseOrder(ProjectUtils.PATH_ORDINATE_COMPARATOR), examinable, true);

        return envelope;
    }

    /**
     * Substratum line: plain comparators, no examinable, and substratum polygons not accepted.
     */
    public AutomaticEnvelope<Segment, Point> getSubstratumEnvelope() {
        AutomaticEnvelope<Segment, Point> envelope = getEnvelope(Vertex.VERTEX_ORDINATE_COMPARATOR, ProjectUtils.PATH_ORDINATE_COMPARATOR, null, false);

        return envelope;
    }

    public Sequence<Point> getXMinPoints() {
        return getXMinPointsImpl().cloneSequence();
    }

    /**
     * A point counts when it lies within 0.001 of xMin and is attached to at least one segment;
     * loose points are ignored. getXMaxPoints applies the same rule at xMax.
     */
    private List2<Point> getXMinPointsImpl() {
        List2<Point> xMinPoints = new SmartList<Point>();
        for (Point point : points) {
            if (Tools.areApproximatelyEqual(point.getX(), xMin, 1.0E-3) && !point.getLinkedSegments(this).isEmpty()) {
                xMinPoints.add(point);
            }
        }
        return xMinPoints;
    }

    public Sequence<Point> getXMaxPoints() {
        List2<Point> xMaxPoints = new SmartList<Point>();
        for (Point point : points) {
            if (Tools.areApproximatelyEqual(point.getX(), xMax, 1.0E-3) && !point.getLinkedSegments(this).isEmpty()) {
                xMaxPoints.add(point);
            }
        }
        return xMaxPoints.cloneSequence();
    }

    /**
     * Returns null for an empty or reversed x range, when no linked point lies on the xMin
     * vertical, or when none lies on the xMax vertical. Otherwise it wraps the best path found in
     * an AutomaticEnvelope.
     */
    private AutomaticEnvelope<Segment, Point> getEnvelope(Comparator<Vertex> ordinateComparator, Comparator<List2<Segment>> pathComparator, Examinable examinable, boolean acceptSubstratum) {
        if ((xMin > xMax) || Tools.areApproximatelyEqual(xMin, xMax, 1.0E-3)) {
            return null;
        }

        // Récupération des points d'abscisse minimale
        List2<Point> xMinPoints = getXMinPointsImpl();
        if (xMinPoints.isEmpty()) {
            return null;
        }

        // Vérification de la présence d'un point d'abscisse maximale
        boolean xMaxPointFound = false;
        for (Point point : points) {
            if (Tools.areApproximatelyEqual(point.getX(), xMax, 1.0E-3) && !point.getLinkedSegments(this).isEmpty()) {
                xMaxPointFound = true;
                break;
            }
        }
        if (!xMaxPointFound) {
            return null;
        }

        Sequence<Segment> bestPath = getBestPathFromXMinPoints(xMinPoints, ordinateComparator, pathComparator, examinable, acceptSubstratum);
        if (bestPath != null) {
            return new AutomaticEnvelope<Segment, Point>(this, bestPath);
        } else {
            return null;
        }
    }

    private Sequence<Segment> getBestPathFromXMinPoints(List2<Point> xMinPoints, Comparator<Vertex> ordinateComparator, Comparator<List2<Segment>> pathComparator, Examinable examinable, boolean acceptSubstratum) {
        // Sorts the caller's list in place, so the painter helper's callers see their list
        // reordered.
        Collections.sort(xMinPoints, ordinateComparator);
        List2<List2<Segment>> foundPaths = new SmartList<List2<Segment>>();
        // One empty starting path serves all start points. The search never mutates it, because
        // each step works on a fresh copy.
        List2<Segment> currentPath = new SmartList<Segment>();
        for (Point xMinPoint : xMinPoints) {
            List2<Segment> path = getBestPathFromPoint(xMinPoint, currentPath, pathComparator, examinable, acceptSubstratum);
            if (path != null) {
                foundPaths.add(path);
            }
        }
        if (foundPaths.isEmpty()) {
            return null;
        }
        // Leading segments that run along the xMin vertical are stripped from each found path,
        // stopping at the first segment that leaves that vertical.
        for (List2<Segment> foundPath : foundPaths) {
            for (Segment segment : foundPath.toArray(new Segment[foundPath.size()])) {
                if (Tools.areApproximatelyEqual(segment.getPoint1().getX(), xMin, 1.0E-3) && Tools.areApproximatelyEqual(segment.getPoint2().getX(), xMin, 1.0E-3)) {
                    foundPath.remove(segment);
                } else {
                    break;
                }
            }
        }
        return Collections.min(foundPaths, pathComparator).cloneSequence();
    }

    /**
     * Depth-first search for the best segment path from point to any point within 0.001 of xMax;
     * returns null when none exists. Reaching the xMax vertical ends a path with an empty list,
     * and each caller prepends the segment it took, so results come back in walking order. Every
     * branch is explored, so the cost grows with the number of alternative routes.
     */
    private List2<Segment> getBestPathFromPoint(Point point, List2<Segment> currentPath, Comparator<List2<Segment>> pathComparator, Examinable examinable, boolean acceptSubstratum) {
        if (Tools.areApproximatelyEqual(point.getX(), xMax, 1.0E-3)) {
            // Fin du chemin
            return new SmartList<Segment>();
        }
        List2<Segment> potentiallyFuturePathSegments = new SmartList<Segment>();
        Segment lastPathSegment = currentPath.isEmpty() ? null : currentPath.getLast();
        for (Segment segment : point.getLinkedSegments(this)) {
            if (examinable == null) {
                // Without an examinable, a candidate must border fewer than two polygons, that is,
                // lie on the outer boundary. The segment just walked is never a candidate.
                if ((segment != lastPathSegment) && segment.getLinkedPolygons(this, acceptSubstratum).size() < 2) {
                    potentiallyFuturePathSegments.add(segment);
                }
            } else {
                if ((segment != lastPathSegment) && segment.getLinkedEnabledPolygons(examinable, this, acceptSubstratum).size() == 1) {
                    // Cas où le segment n'est relié qu'à un seul et unique polygone actif de l'examinable : seul ce cas est proposé pour la suite du chemin
                    potentiallyFuturePathSegments.add(segment);
                }
            }
        }
        if (potentiallyFuturePathSegments.isEmpty()) {
            // Aucun segment pour poursuivre le chemin
            return null;
        }
        List2<List2<Segment>> foundPaths = new SmartList<List2<Segment>>();
        nextSegment:
        for (Segment potentiallyFuturePathSegment : potentiallyFuturePathSegments) {
            // A segment already in the path, or one whose far end the path already touched, is
            // skipped so the walk cannot loop.
            if (currentPath.contains(potentiallyFuturePathSegment)) {
                // Si le segment a déjà été parcouru, il n'est pas testé
                continue nextSegment;
            }
            Point anotherPoint = potentiallyFuturePathSegment.getOtherPoint(point);
            for (Segment pastSegment : currentPath) {
                if (pastSegment.getPoint1() == anotherPoint || pastSegment.getPoint2() == anotherPoint) {
                    // Le point a déjà été atteint par le chemin : bouclage évité
                    continue nextSegment;
                }
            }
            // The path is copied for the recursive call, so sibling branches all start from the
            // same prefix.
            List2<Segment> futureCurrentPath = new SmartList<Segment>();
            futureCurrentPath.addAll(currentPath);
            futureCurrentPath.add(potentiallyFuturePathSegment);

            List2<Segment> path = getBestPathFromPoint(potentiallyFuturePathSegment.getOtherPoint(point), futureCurrentPath, pathComparator, examinable, acceptSubstratum);
            if (path != null) {
                path.add(0, potentiallyFuturePathSegment);
                foundPaths.add(path);
            }
        }

        if (foundPaths.isEmpty()) {
            // Aucun chemin possible
            return null;
        }

        // Récupération de la meilleur solution
        return Collections.min(foundPaths, pathComparator);
    }

    /**
     * Resolves unknown outline points, given as null entries, into bottom dummy points at (xMin,
     * bottom) and (xMax, bottom), writing them into the caller's list. Nulls must come in adjacent
     * pairs, and the neighbours decide which bottom corner comes first. Returns false for fewer
     * than three entries, for a lone null, or for a pair whose neighbours lie on neither vertical.
     */
    public boolean identifyPoints(List2<Point> points) {
        if (points == null || points.size() < 3) {
            return false;
        }
        for (int i = 0; i < points.size(); i++) {
            if (points.get(i) == null) {
                Point previousPoint = i == 0 ? points.getLast() : points.get(i - 1);
                Point nextPoint = i == points.size() - 1 ? points.getFirst() : points.get(i + 1);
                Point nextOfTheNextPoint = i == points.size() - 2 ? points.getFirst() : i == points.size() - 1 ? points.get(1) : points.get(i + 2);
                // A null followed by a known point is rejected.
                if (nextPoint != null) {
                    // Un point inconnu doit être suivi d'un second point inconnu
                    return false;
                }
                double substratumBottomCotation = getSubstratumBottomCotation();
                // For [P(xMin, 3), null, null, Q(xMax, 1)], P lies on the left vertical, so the
                // pair becomes (xMin, bottom) then (xMax, bottom). The walk goes down the left
                // side, across the bottom and up the right side. On the next iteration the second
                // slot is already filled.
                if (Tools.areApproximatelyEqual(previousPoint.getX(), xMin, 1.0E-3)) {
                    // Coté gauche
                    points.set(i, new DummyPoint(this, DummyLocation.BOTTOM, new Point2D.Double(xMin, substratumBottomCotation)));
                    points.set(i + 1, new DummyPoint(this, DummyLocation.BOTTOM, new Point2D.Double(xMax, substratumBottomCotation)));
                } else if (Tools.areApproximatelyEqual(previousPoint.getX(), xMax, 1.0E-3)) {
                    // Coté droit : parcours inverse du bas du modèle
                    points.set(i, new DummyPoint(this, DummyLocation.BOTTOM, new Point2D.Double(xMax, substratumBottomCotation)));
                    points.set(i + 1, new DummyPoint(this, DummyLocation.BOTTOM, new Point2D.Double(xMin, substratumBottomCotation)));
                } else if (Tools.areApproximatelyEqual(nextOfTheNextPoint.getX(), xMin, 1.0E-3)) {
                    // Le point suivant la paire est sur la droite d'abscisse xMin : parcours inverse du bas du modèle
                    points.set(i, new DummyPoint(this, DummyLocation.BOTTOM, new Point2D.Double(xMax, substratumBottomCotation)));
                    points.set(i + 1, new DummyPoint(this, DummyLocation.BOTTOM, new Point2D.Double(xMin, substratumBottomCotation)));
                } else if (Tools.areApproximatelyEqual(nextOfTheNextPoint.getX(), xMax, 1.0E-3)) {
                    // Coté droit
                    points.set(i, new DummyPoint(this, DummyLocation.BOTTOM, new Point2D.Double(xMin, substratumBottomCotation)));
                    points.set(i + 1, new DummyPoint(this, DummyLocation.BOTTOM, new Point2D.Double(xMax, substratumBottomCotation)));
                } else {
                    // Cas bas (unidirectionnel) ne pouvant être identifié par les coordonnées X
                    return false;
                }
            }
        }
        return true;
    }

    /**
     * Finds the existing polygon whose boundary runs through the given points in order. Each
     * consecutive pair, wrapping around, is joined by an equal project segment, or else by a
     * boundary DummySegment on the xMin vertical, the xMax vertical or the bottom. A pair on none
     * of these makes the method return null, as does a point list that identifyPoints rejects.
     */
    public Polygon identifyPolygon(List2<Point> points) {
        if (!identifyPoints(points)) {
            return null;
        }
        Segment[] boundSegments = new Segment[points.size()];
        for (int i = 0; i < boundSegments.length; i++) {
            Point currentPoint = points.get(i);
            Point nextPoint = i == points.size() - 1 ? points.getFirst() : points.get(i + 1);
            for (Segment segment : segments) {
                if ((segment.getPoint1().equals(currentPoint) && segment.getPoint2().equals(nextPoint))
                        || (segment.getPoint2().equals(currentPoint) && segment.getPoint1().equals(nextPoint))) {
                    boundSegments[i] = segment;
                    break;
                }
            }
            if (boundSegments[i] == null) {
                if (Tools.areApproximatelyEqual(currentPoint.getX(), xMin, 1.0E-3) && Tools.areApproximatelyEqual(nextPoint.getX(), xMin, 1.0E-3)) {
                    boundSegments[i] = new DummySegment(this, DummyLocation.X_MIN, currentPoint, nextPoint);
                } else if (Tools.areApproximatelyEqual(currentPoint.getX(), xMax, 1.0E-3) && Tools.areApproximatelyEqual(nextPoint.getX(), xMax, 1.0E-3)) {
                    boundSegments[i] = new DummySegment(this, DummyLocation.X_MAX, currentPoint, nextPoint);
                } else if ((Tools.areApproximatelyEqual(currentPoint.getX(), xMin, 1.0E-3) && Tools.areApproximatelyEqual(nextPoint.getX(), xMax, 1.0E-3))
                        || (Tools.areApproximatelyEqual(currentPoint.getX(), xMax, 1.0E-3) && Tools.areApproximatelyEqual(nextPoint.getX(), xMin, 1.0E-3))) {
                    boundSegments[i] = new DummySegment(this, DummyLocation.BOTTOM, currentPoint, nextPoint);
                } else {
                    return null;
                }
            }
        }
        // Segments are put into PolygonUtils.sortSegments order before being compared with each
        // polygon's bounds.
        Sequence<Segment> sequence = PolygonUtils.sortSegments(new SmartList<Segment>(boundSegments));
        Segment[] sortedSegments = sequence.toArray(new Segment[sequence.size()]);
        for (Polygon polygon : polygons) {
            if (ProjectUtils.arePolygonBoundsEqualTo(polygon, sortedSegments)) {
                return polygon;
            }
        }
        // Reversal keeps the first segment and reverses the rest. With s0, s1, s2, s3 the second
        // try is s0, s3, s2, s1, the same ring walked the other way.
        Segment[] reversedSortedSegments = new Segment[sortedSegments.length];
        reversedSortedSegments[0] = sortedSegments[0];
        for (int i = 1; i < reversedSortedSegments.length; i++) {
            reversedSortedSegments[i] = sortedSegments[sortedSegments.length - i];
        }
        for (Polygon polygon : polygons) {
            if (ProjectUtils.arePolygonBoundsEqualTo(polygon, reversedSortedSegments)) {
                return polygon;
            }
        }
        return null;
    }

    /**
     * With a current situation in the current stage, its bounds are used as they are. Otherwise
     * the bounds cover every point's own painted bounds plus the xMin..xMax box over the points' y
     * range.
     */
    public GraphicalBounds getGraphicalBounds(PaintInfo paintInfo) {
        if (currentStage != null && currentStage.getCurrentSituation() != null) {
            return currentStage.getCurrentSituation().getGraphicalBounds(paintInfo);
        }
        GraphicalBounds graphicalBounds = new DefaultGraphicalBounds(true);
        if (points.isEmpty()) {
            // With no points, the bounds span xMin..xMax horizontally and -10 to 10 vertically.
            graphicalBounds.setAsUnionWith(new DefaultGraphicalBounds(xMin, xMax, -10.0, 10.0));
        } else {
            for (Point point : points) {
                graphicalBounds.setAsUnionWith(point.getGraphicalBounds(paintInfo));
            }

            // The scan starts at 1e100 and -1e100 so that the first point sets both ends. The
            // later union with the xMin..xMax box keeps the whole horizontal range visible even
            // when all points lie inside it.
            double yMin = 1.0E100;
            double yMax = -1.0E100;
            for (Point point : points) {
                if (point.getY() < yMin) {
                    yMin = point.getY();
                }
                if (point.getY() > yMax) {
                    yMax = point.getY();
                }
            }
            graphicalBounds.setAsUnionWith(new DefaultGraphicalBounds(xMin, xMax, yMin, yMax));
        }
        return graphicalBounds;
    }

    public SelectionBounds getSelectionBounds(PaintInfo paintInfo) {
        return new NullSelectionBounds();
    }

    public String getPaintName() {
        return "";
    }

    public Comment getComment(int index) {
        return comments.get(index);
    }

    public Sequence<Comment> getComments() {
        return comments.cloneSequence();
    }

    public int getCommentCount() {
        return comments.size();
    }

    public void addComment(Comment comment) {
        addComment(comment, comments.size());
    }

    public void addComment(Comment comment, int index) {
        if (comment == null) {
            throw new IllegalArgumentException("Comment must be not null");
        }
        comments.add(index, comment);
        setAsModified(this);
    }

    public void removeComment(int index) {
        comments.remove(index);
        setAsModified(this);
    }

    public void removeComment(Comment comment) {
        if (comment == null) {
            throw new IllegalArgumentException("Comment must be not null");
        }
        if (comments.remove(comment)) {
            setAsModified(this);
        }
    }

    public void removeComments() {
        if (!comments.isEmpty()) {
            setAsModified(this);
        }
        comments.clear();
    }

    public Point2D getAnchorForComments() {
        return new Point2D.Double();
    }

    /**
     * Adds this project's checks to the given set and returns that same set. The checks of each
     * safety factor set are added among the project's own, before the Eurocode and mode checks.
     */
    public ControlSet getControls(ControlSet controlSet) {
        controlSet.addControl(new ProjectEmptyBusinessNumberWarning(this));
        controlSet.addControl(new ProjectEmptyCalculationTitleWarning(this));
        controlSet.addControl(new ProjectXMaxInferiorToXMinError(this));
        controlSet.addControl(new ProjectTooMuchPointsWarning(this));
        controlSet.addControl(new ProjectTooMuchSegmentsWarning(this));
        controlSet.addControl(new ProjectNullWaterVolumicWeightWarning(this));
        controlSet.addControl(new ProjectNoSafetyFactorSetDefinedError(this));
        for (SafetyFactorSet safetyFactorSet : safetyFactorSets) {
            safetyFactorSet.getControls(controlSet);
        }
        controlSet.addControl(new ProjectEurocodeGammaS3Warning(this));
        controlSet.addControl(new ProjectYieldDesignNotAvailableInLtModeError(this));
        return controlSet;
    }

    public Sequence<AvailableParameter> getAvailableParameters() {
        return new SmartList<AvailableParameter>()
                .add2(new AvailableParameter(this, ParameterDescriptor.PROJECT_WATER_VOLUMIC_WEIGHT));
    }

    public void storeToXML(SmartElement element) {
        element.setAttribute2("providerType", getClass().getSimpleName());
    }

    public Image getThumbnailIcon() {
        return evrilio.talren.gui.image.Image.getImage("project_mini_icon.png");
    }

    /**
     * Collects the project's own parameter, water volumic weight, then those of every
     * StandardSoilLayer, RealLoad and RealReinforcement. Soil layers of other kinds contribute
     * none.
     */
    public Sequence<AvailableParameter> getAllAvailableParameters() {
        List2<AvailableParameter> list = new SmartList<AvailableParameter>();
        list.addAll(getAvailableParameters());
        for (SoilLayer soilLayer : soilLayers) {
            if (soilLayer instanceof StandardSoilLayer) {
                list.addAll(((StandardSoilLayer) soilLayer).getAvailableParameters());
            }
        }
        for (RealLoad realLoad : getConcreteLoads(RealLoad.class)) {
            list.addAll(realLoad.getAvailableParameters());
        }
        for (RealReinforcement realReinforcement : getConcreteReinforcements(RealReinforcement.class)) {
            list.addAll(realReinforcement.getAvailableParameters());
        }
        return list.cloneSequence();
    }

    /**
     * Access used by painting code. In the implementation from getPainterHelper, the list methods
     * return the project's internal lists, so changes made through them skip setAsModified.
     */
    public interface StandardProjectPainterHelper extends ComplexPaintable.PainterHelper {

        public List2<Polygon> getPolygons();

        public List2<Point> getPoints();

        public Sequence<Segment> getBestBottomPathFromXMinPoints(List2<Point> xMinPoints);

        public Sequence<Segment> getBestTopPathFromXMinPoints(List2<Point> xMinPoints);

        public List2<Segment> getSegments();

        public List2<ConcreteLoad> getConcreteLoads();

        public List2<ConcreteReinforcement> getConcreteReinforcements();

        public List2<Comment> getComments();
    }

    public static class StandardProjectRestorator implements VariabilityProvider.VariabilityProviderRestorator<StandardProject> {

        /**
         * Does not read the element. It returns the project the importer registered under
         * "project", so it works only during an import that has already created the project.
         */
        public StandardProject restoreFromXML(SmartElement element, ReferenceContainer referenceContainer)
                throws ReferenceNotFoundException,
                Exception {
            return (StandardProject) referenceContainer.getReference("project");
        }
    }

    /**
     * Writes the project as one element. It holds the user comments, informative version and date
     * attributes, one child per point, segment, polygon, safety factor set and soil layer, the
     * affectations, loads, reinforcements, background, comments and stages. Settings follow as
     * attributes, then history, an optional thumbnail and userXMLContent. Affectations and the
     * default safety factor set are stored as list positions, which the importer resolves against
     * the lists it rebuilds from the same elements.
     */
    public SmartElement exportToXML(String elementName) {
        SmartElement element = new DefaultSmartElement(elementName);

        SmartElement userCommentsElement = new DefaultSmartElement("userComments");
        userCommentsElement.setText(userComments);
        element.addContent2(userCommentsElement);

        // Attributs informatifs (version, dates)
        element.setAttribute2("talrenVersion", "5.2.10" + (Launcher.isLtMode() ? " (LT)" : ""));
        // Both pretty dates use the default locale's DateFormat and are informative. The importer
        // reads the creationDate milliseconds attribute instead.
        element.setAttribute2("prettyCreationDate", DateFormat.getDateTimeInstance().format(creationDate));
        element.setAttribute2("prettySavingDate", DateFormat.getDateTimeInstance().format(new Date()));

        for (Point point : points) {
            element.addContent2(point, "point");
        }
        for (Segment segment : segments) {
            element.addContent2(segment, "segment");
        }
        for (Polygon polygon : polygons) {
            element.addContent2(polygon, "polygon");
        }
        for (SafetyFactorSet safetyFactorSet : safetyFactorSets) {
            element.addContent2(safetyFactorSet, "safetyFactorSet");
        }
        for (SoilLayer soilLayer : soilLayers) {
            element.addContent2(soilLayer, "soilLayer");
        }

        // Tri du mapping pour sauvegarder dans un ordre naturel alphabétique
        for (Map.Entry<Polygon, SoilLayer> affectedSoilLayer : new AutomaticallySortingList<Map.Entry<Polygon, SoilLayer>>(affectedSoilLayers)) {
            SmartElement affectedSoilLayerElement = new DefaultSmartElement("affectedSoilLayer");
            // technicalSupport is a readable description of the pair and is not read back by the
            // importer.
            affectedSoilLayerElement.setAttribute2("technicalSupport", "polygone " + affectedSoilLayer.getKey().getName() + " contient " + ((affectedSoilLayer.getValue() == null) ? "substratum" : ("«" + affectedSoilLayer.getValue().getName() + "»")));
            affectedSoilLayerElement.setAttribute2("polygon", polygons.indexOf2(affectedSoilLayer.getKey()));
            // The importer treats a soil layer position of -1 as a polygon with no defined soil
            // layer.
            affectedSoilLayerElement.setAttribute2("soilLayer", soilLayers.indexOf2(affectedSoilLayer.getValue()));
            element.addContent2(affectedSoilLayerElement);
        }

        for (ConcreteLoad concreteLoad : concreteLoads) {
            element.addContent2(concreteLoad, "load");
        }
        for (ConcreteReinforcement concreteReinforcement : concreteReinforcements) {
            element.addContent2(concreteReinforcement, "reinforcement");
        }
        if (background != null) {
            element.addContent2(background, "background");
        }
        for (Comment comment : comments) {
            element.addContent2(comment, "comment");
        }
        for (Stage stage : stages) {
            element.addContent2(stage, "stage");
        }
        element.setAttribute2("businessNumber", businessNumber);
        element.setAttribute2("calculationTitle", calculationTitle);
        element.setAttribute2("location", location);
        element.setAttribute2("xMin", xMin);
        element.setAttribute2("xMax", xMax);
        element.setAttribute2("unitSystem", unitSystem);
        element.setAttribute2("waterVolumicWeight", waterVolumicWeight);
        element.setAttribute2("defaultCalculationMethod", defaultCalculationMethod);
        element.setAttribute2("defaultTgAlphaExponent", defaultTgAlphaExponent);
        element.setAttribute2("technicalSupport", "jeu de coefs par défaut est " + ((defaultSafetyFactorSet == null) ? "null" : ("«" + defaultSafetyFactorSet.getName() + "»")));
        // indexOf gives -1 when no default set is chosen, and the importer restores only positions
        // above -1.
        element.setAttribute2("defaultSafetyFactorSet", safetyFactorSets.indexOf(defaultSafetyFactorSet));
        element.setAttribute2("paintMode", paintMode);
        element.setAttribute2("gridEnabled", gridEnabled);
        element.setAttribute2("gridAutoSize", gridAutoSize);
        element.setAttribute2("gridSize", gridSize);
        element.setAttribute2("rulesEnabled", rulesEnabled);
        element.setAttribute2("snapToGrid", snapToGrid);
        element.setAttribute2("snapToGeometry", snapToGeometry);
        element.setAttribute2("snapToGridStep", snapToGridStep);
        element.setAttribute2("snapToGeometryStep", snapToGeometryStep);
        element.setAttribute2("nextSerial", nextSerial);
        element.setAttribute2("creationDate", creationDate.getTime());
        element.setAttribute2("exampleFile", exampleFile);
        element.setAttribute2("showPointNames", showPointNames);
        element.setAttribute2("showSegmentNames", showSegmentNames);
        element.setAttribute2("showPolygonNames", showPolygonNames);
        element.setAttribute2("showLoadNames", showLoadNames);
        element.setAttribute2("showReinforcementNames", showReinforcementNames);
        element.setAttribute2("eurocodeNailFY", eurocodeNailFY);
        element.setAttribute2("eurocodeNailFR", eurocodeNailFR);
        element.setAttribute2("eurocodeNailS0", eurocodeNailS0);
        element.setAttribute2("eurocodeNailP0", eurocodeNailP0);
        // The optional Eurocode enums are written only when set. The importer reads a missing
        // attribute as null.
        if (eurocodeNailCorrosivity != null) {
            element.setAttribute2("eurocodeNailCorrosivity", eurocodeNailCorrosivity);
        }
        element.setAttribute2("eurocodeNailT", eurocodeNailT);
        if (eurocodeAnchorType != null) {
            element.setAttribute2("eurocodeAnchorType", eurocodeAnchorType);
        }
        element.setAttribute2("eurocodeAnchorFY", eurocodeAnchorFY);
        element.setAttribute2("eurocodeAnchorFU", eurocodeAnchorFU);
        element.setAttribute2("eurocodeAnchorFP", eurocodeAnchorFP);
        element.setAttribute2("eurocodeAnchorAG", eurocodeAnchorAG);
        element.setAttribute2("eurocodeAnchorAS", eurocodeAnchorAS);
        element.setAttribute2("defaultScaleChoiceType", defaultScaleChoiceType);
        // Each selected scale becomes its own child holding getStringScale() as text. The importer
        // prefixes that text with an underscore to find the enum constant.
        for (KutchScale kutchScale : defaultSelectedKutchScales) {
            SmartElement kutchElement = new DefaultSmartElement("defaultSelectedKutchScale");
            kutchElement.setText(kutchScale.getStringScale());
            element.addContent2(kutchElement);
        }
        element.setAttribute2("defaultManualScale", defaultManualScale);
        element.setAttribute2("loadPixelLength", loadPixelLength);
        // The history element is detached from any previous parent before being attached here, so
        // the same element can move into each new export.
        if (history.getParent() != null && history.getParent() instanceof SmartElement) {
            ((SmartElement) history.getParent()).removeContent(history);
        }
        element.addContent2(history);

        // Génération de la vignette du projet si on est actuellement en train de travailler dessus
        if (this == ProjectUtils.getProject()) {
            Stage tempCurrentStage = currentStage;
            try {
                final int width = 265;
                final int height = 200;
                BufferedImage image = new BufferedImage(width, height, BufferedImage.TYPE_INT_ARGB_PRE);
                Graphics2D g2d = image.createGraphics();
                // With currentStage null, the getGraphicalBounds call used for the transform reads
                // the project's own points instead of delegating to the current situation.
                currentStage = null;
                new Renderer()
                        .setGraphics2D(g2d)
                        .setWidth(image.getWidth())
                        .setHeight(image.getHeight())
                        .setAffineTransform(GraphicalPanel.calculateAffineTransform(image.getWidth(), image.getHeight(), getGraphicalBounds(null)))
                        .setProject(this)
                        .setThumbnailDrawing(true)
                        .render();
                // currentStage is restored right after rendering and again after the try block, so
                // an exception thrown while drawing still leaves it as it was.
                currentStage = tempCurrentStage;
                g2d.dispose();

                // Conversion de l'image BufferedImage en tableau de byte pour l'insérer ensuite dans un élément SmartElement
                ByteArrayOutputStream outputStream = new ByteArrayOutputStream();
                // The left 15 pixel columns are cropped away, so a 265×200 render becomes a
                // 250×200 GIF. Its byte count goes into the size attribute, and the bytes are
                // stored as Base64 text.
                ImageIO.write(image.getSubimage(15, 0, image.getWidth() - 15, image.getHeight()), "gif", outputStream);
                SmartElement thumbnailElement = new DefaultSmartElement("thumbnail");
                thumbnailElement.setAttribute2("size", outputStream.size());
                thumbnailElement.setText(Base64.encodeBytes(outputStream.toByteArray()));
                element.addContent2(thumbnailElement);

            } catch (Throwable t) {
                // Une erreur lors de la création de la vignette ne doit pas empêcher l'enregistrement du projet
                // D'où l'interception de java.lang.Throwable (= Exception + Error)
                Common.getLogger().warn("Unable to draw thumbnail (" + t.getLocalizedMessage() + ")");
            }

            currentStage = tempCurrentStage;
        }

        // userXMLContent is detached and re-attached in the same way as history.
        if (userXMLContent.getParent() != null && userXMLContent.getParent() instanceof SmartElement) {
            ((SmartElement) userXMLContent.getParent()).removeContent(userXMLContent);
        }
        element.addContent2(userXMLContent);

        return element;
    }

    /**
     * Builds the project data page as a list of blocks. Text blocks for identification and units
     * come first, then table blocks for soil layers, anisotropy, nonlinear curves, points,
     * segments, loads, nails, anchors, strips and struts. Before each table, the room left under
     * 945 is divided by 15 and passed to TableBlock.truncateTableBlocks together with 58. For
     * example, a totalHeight of 345 leaves 600, which gives 40.
     */
    public PrintItem getPrintItem(ProjectPrintType argument) {
        // Génération de la page des données du projet
        int totalHeight = 42;
        int spaceLeft = 0;

        List2<Block> blocks = new SmartList<Block>();

        blocks.add(new TextBlock("numero_affaire", businessNumber));
        blocks.add(new TextBlock("titre_calcul", calculationTitle));
        blocks.add(new TextBlock("lieu", location));
        blocks.add(new TextBlock("commentaire", userComments));
        blocks.add(new TextBlock("systeme_unite", unitSystem.getForceUnitString() + ", " + unitSystem.getPressureUnitString() + ", " + unitSystem.getVolumicWeightUnitString()));
        blocks.add(new TextBlock("gamma_w", Double.toString(waterVolumicWeight)));
        for (int i = 0; i < blocks.size(); i++) {
            // Every block height is accumulated through PageUtils.incrementTotalHeight with the
            // same 945 bound used for spaceLeft.
            totalHeight = PageUtils.incrementTotalHeight(totalHeight, blocks.get(i).getHeight(), 945);
        }

        spaceLeft = 945 - totalHeight;
        TableBlock[] soilLayerBlocks = TableBlock.truncateTableBlocks("couches_de_sol", new SoilLayerTableModel1(), 58, spaceLeft / 15);
        for (Block block : soilLayerBlocks) {
            blocks.add(block);
            totalHeight = PageUtils.incrementTotalHeight(totalHeight, block.getHeight(), 945);
        }

        spaceLeft = 945 - totalHeight;
        TableBlock[] continuedSoilLayerBlocks = TableBlock.truncateTableBlocks("couches_de_sol_continue", new SoilLayerTableModel2(), 58, spaceLeft / 15);
        for (Block block : continuedSoilLayerBlocks) {
            blocks.add(block);
            totalHeight = PageUtils.incrementTotalHeight(totalHeight, block.getHeight(), 945);
        }

        // Only the first anisotropic soil layer gets a table, because the loop breaks after it.
        // The nonlinear intrinsic curves below get one table per matching layer.
        for (SoilLayer soilLayer : soilLayers) {
            if (soilLayer.isAnisotropy()) {
                spaceLeft = 945 - totalHeight;
                TableBlock[] anisotropyBlocks = TableBlock.truncateTableBlocks(Resource.getLabel("anisotropie_de_la_couche", new String[]{"%s", soilLayer.getName()}), new AnisotropyTableModel(soilLayer), 58, spaceLeft / 15);
                for (Block block : anisotropyBlocks) {
                    blocks.add(block);
                    totalHeight = PageUtils.incrementTotalHeight(totalHeight, block.getHeight(), 945);
                }
                break;
            }
        }

        for (SoilLayer soilLayer : soilLayers) {
            if (soilLayer.getIntrinsicCurveType() == IntrinsicCurveType.NONLINEAR) {
                spaceLeft = 945 - totalHeight;
                TableBlock[] curveBlocks = TableBlock.truncateTableBlocks(Resource.getLabel("courbe_intrinseque_de_la_couche", new String[]{"%s", soilLayer.getName()}), new NonLinearCurveTableModel(soilLayer), 58, spaceLeft / 15);
                for (Block block : curveBlocks) {
                    blocks.add(block);
                    totalHeight = PageUtils.incrementTotalHeight(totalHeight, block.getHeight(), 945);
                }
            }
        }

        spaceLeft = 945 - totalHeight;
        TableBlock[] pointBlocks = TableBlock.truncateTableBlocks("points", new PointMulticolumnTableModel(), 58, spaceLeft / 15);
        for (Block block : pointBlocks) {
            blocks.add(block);
            totalHeight = PageUtils.incrementTotalHeight(totalHeight, block.getHeight(), 945);
        }

        spaceLeft = 945 - totalHeight;
        TableBlock[] segmentBlocks = TableBlock.truncateTableBlocks("segments", new SegmentTableModel(), 58, spaceLeft / 15);
        for (Block block : segmentBlocks) {
            blocks.add(block);
            totalHeight = PageUtils.incrementTotalHeight(totalHeight, block.getHeight(), 945);
        }

        spaceLeft = 945 - totalHeight;
        TableBlock[] distributedLoadBlocks = TableBlock.truncateTableBlocks("surcharges_reparties", new DistributedLoadTableModel(), 58, spaceLeft / 15);
        for (Block block : distributedLoadBlocks) {
            blocks.add(block);
            totalHeight = PageUtils.incrementTotalHeight(totalHeight, block.getHeight(), 945);
        }

        spaceLeft = 945 - totalHeight;
        TableBlock[] linearLoadBlocks = TableBlock.truncateTableBlocks("surcharges_lineaires", new LinearLoadTableModel(), 58, spaceLeft / 15);
        for (Block block : linearLoadBlocks) {
            blocks.add(block);
            totalHeight = PageUtils.incrementTotalHeight(totalHeight, block.getHeight(), 945);
        }

        spaceLeft = 945 - totalHeight;
        // The compiled nails, including the children of compound nails, are gathered once and
        // shared by the three nail table models; anchors and strips below follow the same pattern.
        Sequence<SingleNail> singleNails = getCompiledReinforcements(SingleNail.class);
        TableBlock[] nailBlocks1 = TableBlock.truncateTableBlocks("clous", new NailTableModel1(singleNails), 58, spaceLeft / 15);
        for (Block block : nailBlocks1) {
            blocks.add(block);
            totalHeight = PageUtils.incrementTotalHeight(totalHeight, block.getHeight(), 945);
        }

        spaceLeft = 945 - totalHeight;
        TableBlock[] nailBlocks2 = TableBlock.truncateTableBlocks("clous_continue", new NailTableModel2(singleNails), 58, spaceLeft / 15);
        for (Block block : nailBlocks2) {
            blocks.add(block);
            totalHeight = PageUtils.incrementTotalHeight(totalHeight, block.getHeight(), 945);
        }

        spaceLeft = 945 - totalHeight;
        TableBlock[] nailBlocks3 = TableBlock.truncateTableBlocks("clous_continue", new NailTableModel3(singleNails), 58, spaceLeft / 15);
        for (Block block : nailBlocks3) {
            blocks.add(block);
            totalHeight = PageUtils.incrementTotalHeight(totalHeight, block.getHeight(), 945);
        }

        spaceLeft = 945 - totalHeight;
        Sequence<SingleAnchor> singleAnchors = getCompiledReinforcements(SingleAnchor.class);
        TableBlock[] anchorBlocks1 = TableBlock.truncateTableBlocks("tirants", new AnchorTableModel1(singleAnchors), 58, spaceLeft / 15);
        for (Block block : anchorBlocks1) {
            blocks.add(block);
            totalHeight = PageUtils.incrementTotalHeight(totalHeight, block.getHeight(), 945);
        }

        spaceLeft = 945 - totalHeight;
        TableBlock[] anchorBlocks2 = TableBlock.truncateTableBlocks("tirants_continue", new AnchorTableModel2(singleAnchors), 58, spaceLeft / 15);
        for (Block block : anchorBlocks2) {
            blocks.add(block);
            totalHeight = PageUtils.incrementTotalHeight(totalHeight, block.getHeight(), 945);
        }

        spaceLeft = 945 - totalHeight;
        Sequence<SingleStrip> singleStrips = getCompiledReinforcements(SingleStrip.class);
        TableBlock[] stripBlocks1 = TableBlock.truncateTableBlocks("bandes", new StripTableModel1(singleStrips), 58, spaceLeft / 15);
        for (Block block : stripBlocks1) {
            blocks.add(block);
            totalHeight = PageUtils.incrementTotalHeight(totalHeight, block.getHeight(), 945);
        }

        spaceLeft = 945 - totalHeight;
        TableBlock[] stripBlocks2 = TableBlock.truncateTableBlocks("bandes_continue", new StripTableModel2(singleStrips), 58, spaceLeft / 15);
        for (Block block : stripBlocks2) {
            blocks.add(block);
            totalHeight = PageUtils.incrementTotalHeight(totalHeight, block.getHeight(), 945);
        }

        spaceLeft = 945 - totalHeight;
        TableBlock[] strutBlocks = TableBlock.truncateTableBlocks("butons", new StrutTableModel(), 58, spaceLeft / 15);
        for (Block block : strutBlocks) {
            blocks.add(block);
            totalHeight = PageUtils.incrementTotalHeight(totalHeight, block.getHeight(), 945);
        }

        // PageUtils.layoutDataPageBlocks turns the gathered blocks into the pages of the returned
        // DataPrintItem.
        return new DataPrintItem(this, Resource.getLabel("donnees_projet"), PageUtils.layoutDataPageBlocks(this, blocks, 1, Resource.getLabel("donnees_projet")));
    }

    public static class StandardProjectImporter implements XMLImporter<StandardProject> {

        /**
         * Rebuilds a project from its element. Fields are written directly rather than through
         * setters, so loading neither raises the modified flag nor asks situations to remove
         * result files. Child groups are read in this order: points, segments, polygons, safety
         * factor sets, soil layers, loads, reinforcements, stages, background, comments, then
         * affectations. Before each group the project is registered in the ReferenceContainer
         * under that group's role name.
         */
        public StandardProject importFromXML(SmartElement element, ReferenceContainer referenceContainer)
                throws ReferenceNotFoundException,
                Exception {
            // The file must already be registered under "file". creationDate is rebuilt from its
            // saved milliseconds, and saved userXMLContent and history children are reused, with
            // empty elements when they are absent.
            StandardProject project = new StandardProject((File) referenceContainer.getReference("file"), new Date(((Long) element.getAttributeValue2(XMLExportablePrototype.LONG, "creationDate"))), element.childExists2("userXMLContent") ? element.getChild2("userXMLContent") : new DefaultSmartElement("userXMLContent"), element.childExists2("history") ? element.getChild2("history") : new DefaultSmartElement("history"));
            // Registered as "project" at once, so nested importers and StandardProjectRestorator
            // can reach it while the rest is being read.
            referenceContainer.addReference("project", project);

            // xMin and xMax are assigned before any child element is imported, so they already
            // hold the saved values while the child importers run.
            project.xMin = (Double) element.getAttributeValue2(XMLExportablePrototype.DOUBLE, "xMin");
            project.xMax = (Double) element.getAttributeValue2(XMLExportablePrototype.DOUBLE, "xMax");

            // Points
            referenceContainer.addReference("geometryBased", project);
            // Each entity group follows one pattern: take the type attribute, or the matching
            // Standard* simple class name when it is missing, import through AutomaticXMLImporter,
            // and append the result. Elements of unknown type are logged and skipped.
            for (SmartElement pointElement : element.getChildren2("point")) {
                String type;
                if (pointElement.attributeExists2("type")) {
                    type = pointElement.getAttributeValue2("type");
                } else {
                    type = StandardPoint.class.getSimpleName();
                }
                @SuppressWarnings("unchecked")
                Point point = AutomaticXMLImporter.instance(Point.class).importFromXML(type, pointElement, referenceContainer);
                if (point != null) {
                    project.points.add(point);
                } else {
                    Common.getLogger().warn("Unknown type of point found (" + type + ")");
                }
            }

            // Segments
            for (SmartElement segmentElement : element.getChildren2("segment")) {
                String type;
                if (segmentElement.attributeExists2("type")) {
                    type = segmentElement.getAttributeValue2("type");
                } else {
                    type = StandardSegment.class.getSimpleName();
                }
                @SuppressWarnings("unchecked")
                Segment segment = AutomaticXMLImporter.instance(Segment.class).importFromXML(type, segmentElement, referenceContainer);
                if (segment != null) {
                    project.segments.add(segment);
                } else {
                    Common.getLogger().warn("Unknown type of segment found (" + type + ")");
                }
            }

            // Polygones
            for (SmartElement polygonElement : element.getChildren2("polygon")) {
                String type;
                if (polygonElement.attributeExists2("type")) {
                    type = polygonElement.getAttributeValue2("type");
                } else {
                    type = StandardPolygon.class.getSimpleName();
                }
                @SuppressWarnings("unchecked")
                Polygon polygon = AutomaticXMLImporter.instance(Polygon.class).importFromXML(type, polygonElement, referenceContainer);
                if (polygon != null) {
                    project.polygons.add(polygon);
                } else {
                    Common.getLogger().warn("Unknown type of polygon found (" + type + ")");
                }
            }

            // Jeux de coefficients
            referenceContainer.addReference("safetyable", project);
            List2<SmartElement> safetyFactorSetElements = new SmartList<SmartElement>();
            // Elements under the older name safetyFactorsSet come first in the list, then those
            // under the current name. That order fixes the positions later used for the default
            // set.
            safetyFactorSetElements.addAll(element.getChildren2("safetyFactorsSet")); // Compatibilité avec les anciens projets
            safetyFactorSetElements.addAll(element.getChildren2("safetyFactorSet"));
            for (SmartElement safetyFactorSetElement : safetyFactorSetElements) {
                String type;
                if (safetyFactorSetElement.attributeExists2("type")) {
                    type = safetyFactorSetElement.getAttributeValue2("type");
                } else {
                    type = StandardSafetyFactorSet.class.getSimpleName();
                }
                @SuppressWarnings("unchecked")
                SafetyFactorSet safetyFactorSet = AutomaticXMLImporter.instance(SafetyFactorSet.class).importFromXML(type, safetyFactorSetElement, referenceContainer);
                if (safetyFactorSet != null) {
                    project.safetyFactorSets.add(safetyFactorSet);
                } else {
                    Common.getLogger().warn("Unknown type of safety factor set found (" + type + ")");
                }
            }

            // Couches de sol
            referenceContainer.addReference("soilPartitionable", project);
            for (SmartElement soilLayerElement : element.getChildren2("soilLayer")) {
                String type;
                if (soilLayerElement.attributeExists2("type")) {
                    type = soilLayerElement.getAttributeValue2("type");
                } else {
                    type = StandardSoilLayer.class.getSimpleName();
                }
                @SuppressWarnings("unchecked")
                SoilLayer soilLayer = AutomaticXMLImporter.instance(SoilLayer.class).importFromXML(type, soilLayerElement, referenceContainer);
                if (soilLayer != null) {
                    project.soilLayers.add(soilLayer);
                } else {
                    Common.getLogger().warn("Unknown type of soil layer found (" + type + ")");
                }
            }

            // Charges concrètes
            referenceContainer.addReference("loadable", project);
            // Load elements get no default type. The historical names DistributedLoad and
            // LinearLoad are mapped to RealDistributedLoad and RealLinearLoad. Reinforcements
            // below map Nail, Anchor, Strip and Strut in the same way.
            AutomaticXMLImporter<ConcreteLoad> loadImporter = AutomaticXMLImporter.instance(ConcreteLoad.class)
                    .addHistoricalAssociation("DistributedLoad", RealDistributedLoad.class)
                    .addHistoricalAssociation("LinearLoad", RealLinearLoad.class);
            for (SmartElement loadElement : element.getChildren2("load")) {
                String type = loadElement.getAttributeValue2("type");
                ConcreteLoad concreteLoad = loadImporter.importFromXML(type, loadElement, referenceContainer);
                if (concreteLoad != null) {
                    project.concreteLoads.add(concreteLoad);
                } else {
                    Common.getLogger().warn("Unknown type of load found (" + type + ")");
                }
            }

            // Renforcements concrets
            referenceContainer.addReference("reinforceable", project);
            AutomaticXMLImporter<ConcreteReinforcement> reinforcementImporter = AutomaticXMLImporter.instance(ConcreteReinforcement.class)
                    .addHistoricalAssociation("Nail", RealNail.class)
                    .addHistoricalAssociation("Anchor", RealAnchor.class)
                    .addHistoricalAssociation("Strip", RealStrip.class)
                    .addHistoricalAssociation("Strut", RealStrut.class);
            for (SmartElement reinforcementElement : element.getChildren2("reinforcement")) {
                String type = reinforcementElement.getAttributeValue2("type");
                ConcreteReinforcement concreteReinforcement = reinforcementImporter.importFromXML(type, reinforcementElement, referenceContainer);
                if (concreteReinforcement != null) {
                    project.concreteReinforcements.add(concreteReinforcement);
                } else {
                    Common.getLogger().warn("Unknown type of reinforcement found (" + type + ")");
                }
            }

            // Phases
            referenceContainer.addReference("staged", project);
            for (SmartElement stageElement : element.getChildren2("stage")) {
                String type;
                if (stageElement.attributeExists2("type")) {
                    type = stageElement.getAttributeValue2("type");
                } else {
                    type = StandardStage.class.getSimpleName();
                }
                @SuppressWarnings("unchecked")
                Stage stage = AutomaticXMLImporter.instance(Stage.class).importFromXML(type, stageElement, referenceContainer);
                if (stage != null) {
                    project.stages.add(stage);
                } else {
                    Common.getLogger().warn("Unknown type of stage found (" + type + ")");
                }
            }

            project.businessNumber = element.getAttributeValue2("businessNumber");
            project.calculationTitle = element.getAttributeValue2("calculationTitle");
            project.location = element.getAttributeValue2("location");
            project.userComments = element.getChild2("userComments").getText();
            // A third argument to getAttributeValue2 is the value used when the attribute is
            // missing. Here the older unitsSystem attribute serves as the fallback for unitSystem.
            project.unitSystem = (UnitSystem) element.getAttributeValue2(UnitSystem.class, "unitSystem", element.getAttributeValue2(UnitSystem.class, "unitsSystem"));
            project.waterVolumicWeight = (Double) element.getAttributeValue2(XMLExportablePrototype.DOUBLE, "waterVolumicWeight");
            project.defaultCalculationMethod = (CalculationMethod) element.getAttributeValue2(CalculationMethod.class, "defaultCalculationMethod");
            project.defaultTgAlphaExponent = (TgAlphaExponent) element.getAttributeValue2(TgAlphaExponent.class, "defaultTgAlphaExponent");
            // Read from defaultSafetyFactorSet, falling back to the older defaultSafetyFactorsSet
            // name. -1 leaves no default, and any other value indexes the sets just imported.
            int index = (Integer) element.getAttributeValue2(XMLExportablePrototype.INTEGER, "defaultSafetyFactorSet", element.getAttributeValue2(XMLExportablePrototype.INTEGER, "defaultSafetyFactorsSet")); // Compatibilité avec les anciens projets
            if (index > -1) {
                project.defaultSafetyFactorSet = project.safetyFactorSets.get(index);
            }

            // Fond
            if (element.childExists2("background")) {
                SmartElement backgroundElement = element.getChild2("background");
                String type;
                if (backgroundElement.attributeExists2("type")) {
                    type = backgroundElement.getAttributeValue2("type");
                } else {
                    type = StandardBackground.class.getSimpleName();
                }
                // The backgrounded role is registered only when a background child exists.
                referenceContainer.addReference("backgrounded", project);
                @SuppressWarnings("unchecked")
                Background background = AutomaticXMLImporter.instance(Background.class).importFromXML(type, backgroundElement, referenceContainer);
                if (background != null) {
                    project.background = background;
                } else {
                    Common.getLogger().warn("Unknown type of background found (" + type + ")");
                }
            }

            project.paintMode = (PaintMode) element.getAttributeValue2(PaintMode.class, "paintMode");
            project.gridEnabled = (Boolean) element.getAttributeValue2(XMLExportablePrototype.BOOLEAN, "gridEnabled");
            // gridAutoSize falls back to false for files without it. gridEnabled and gridSize have
            // no fallback here.
            project.gridAutoSize = (Boolean) element.getAttributeValue2(XMLExportablePrototype.BOOLEAN, "gridAutoSize", false);
            project.gridSize = (Double) element.getAttributeValue2(XMLExportablePrototype.DOUBLE, "gridSize");

            // Ancien nom de l'attribut pour les règles
            if (element.attributeExists2("horizontalRuleEnabled")) {
                // The older horizontalRuleEnabled attribute takes precedence when present. Either
                // one falls back to true.
                project.rulesEnabled = (Boolean) element.getAttributeValue2(XMLExportablePrototype.BOOLEAN, "horizontalRuleEnabled", true);
            } else {
                project.rulesEnabled = (Boolean) element.getAttributeValue2(XMLExportablePrototype.BOOLEAN, "rulesEnabled", true);
            }

            project.snapToGrid = (Boolean) element.getAttributeValue2(XMLExportablePrototype.BOOLEAN, "snapToGrid");
            project.snapToGeometry = (Boolean) element.getAttributeValue2(XMLExportablePrototype.BOOLEAN, "snapToGeometry");
            project.snapToGridStep = (Integer) element.getAttributeValue2(XMLExportablePrototype.INTEGER, "snapToGridStep");
            project.snapToGeometryStep = (Integer) element.getAttributeValue2(XMLExportablePrototype.INTEGER, "snapToGeometryStep");

            // lastSerial est l'ancien nom de nextSerial
            project.nextSerial = (Integer) element.getAttributeValue2(XMLExportablePrototype.INTEGER, "nextSerial", element.getAttributeValue2(XMLExportablePrototype.INTEGER, "lastSerial"));

            // Commentaires
            referenceContainer.addReference("commentable", project);
            for (SmartElement commentElement : element.getChildren2("comment")) {
                String type;
                if (commentElement.attributeExists2("type")) {
                    type = commentElement.getAttributeValue2("type");
                } else {
                    type = StandardComment.class.getSimpleName();
                }
                @SuppressWarnings("unchecked")
                Comment comment = AutomaticXMLImporter.instance(Comment.class).importFromXML(type, commentElement, referenceContainer);
                if (comment != null) {
                    project.comments.add(comment);
                } else {
                    Common.getLogger().warn("Unknown type of comment found (" + type + ")");
                }
            }

            // Couche de sol effective par polygone
            for (SmartElement affectedSoilLayerElement : element.getChildren2("affectedSoilLayer")) {
                // The positions index the polygons and soil layers just imported. A layer position
                // of -1 stores null, and an entry with a polygon position of -1 is logged and
                // skipped.
                int polygonIndex = (Integer) affectedSoilLayerElement.getAttributeValue2(XMLExportablePrototype.INTEGER, "polygon");
                int soilLayerIndex = (Integer) affectedSoilLayerElement.getAttributeValue2(XMLExportablePrototype.INTEGER, "soilLayer");
                if (polygonIndex > -1 && soilLayerIndex > -1) {
                    project.affectedSoilLayers.put(project.getPolygon(polygonIndex), project.getSoilLayer(soilLayerIndex));
                } else if (polygonIndex > -1 && soilLayerIndex == -1) {
                    // Le polygone est considéré comme ne contenant aucune couche de sol définie
                    project.affectedSoilLayers.put(project.getPolygon(polygonIndex), null);
                } else {
                    Common.getLogger().warn("An affected soil layer entry was not restored from project file (polygon was -1)");
                }
            }

            // Attributes missing from older files fall back to the constructor's defaults: not an
            // example file, polygon names hidden, other names shown, and Eurocode values at 0 or
            // null.
            project.exampleFile = (Boolean) element.getAttributeValue2(XMLExportablePrototype.BOOLEAN, "exampleFile", false);
            project.showPointNames = (Boolean) element.getAttributeValue2(XMLExportablePrototype.BOOLEAN, "showPointNames", true);
            project.showSegmentNames = (Boolean) element.getAttributeValue2(XMLExportablePrototype.BOOLEAN, "showSegmentNames", true);
            project.showPolygonNames = (Boolean) element.getAttributeValue2(XMLExportablePrototype.BOOLEAN, "showPolygonNames", false);
            project.showLoadNames = (Boolean) element.getAttributeValue2(XMLExportablePrototype.BOOLEAN, "showLoadNames", true);
            project.showReinforcementNames = (Boolean) element.getAttributeValue2(XMLExportablePrototype.BOOLEAN, "showReinforcementNames", true);

            project.eurocodeNailFY = (Integer) element.getAttributeValue2(XMLExportablePrototype.INTEGER, "eurocodeNailFY", 0);
            project.eurocodeNailFR = (Integer) element.getAttributeValue2(XMLExportablePrototype.INTEGER, "eurocodeNailFR", 0);
            project.eurocodeNailS0 = (Double) element.getAttributeValue2(XMLExportablePrototype.DOUBLE, "eurocodeNailS0", 0.0);
            project.eurocodeNailP0 = (Double) element.getAttributeValue2(XMLExportablePrototype.DOUBLE, "eurocodeNailP0", 0.0);
            project.eurocodeNailCorrosivity = (NailCorrosivity) element.getAttributeValue2(NailCorrosivity.class, "eurocodeNailCorrosivity", null);
            project.eurocodeNailT = (Integer) element.getAttributeValue2(XMLExportablePrototype.INTEGER, "eurocodeNailT", 0);
            project.eurocodeAnchorType = (AnchorType) element.getAttributeValue2(AnchorType.class, "eurocodeAnchorType", null);
            project.eurocodeAnchorFY = (Integer) element.getAttributeValue2(XMLExportablePrototype.INTEGER, "eurocodeAnchorFY", 0);
            project.eurocodeAnchorFU = (Integer) element.getAttributeValue2(XMLExportablePrototype.INTEGER, "eurocodeAnchorFU", 0);
            project.eurocodeAnchorFP = (Integer) element.getAttributeValue2(XMLExportablePrototype.INTEGER, "eurocodeAnchorFP", 0);
            project.eurocodeAnchorAG = (Double) element.getAttributeValue2(XMLExportablePrototype.DOUBLE, "eurocodeAnchorAG", 0.0);
            project.eurocodeAnchorAS = (Double) element.getAttributeValue2(XMLExportablePrototype.DOUBLE, "eurocodeAnchorAS", 0.0);
            project.defaultScaleChoiceType = (ScaleChoiceType) element.getAttributeValue2(ScaleChoiceType.class, "defaultScaleChoiceType", Config.getConfig().getScaleChoiceType());
            // defaultSelectedKutschScale (avec faute d'orthographe) est l'ancien nom de defaultSelectedKutchScale
            List2<SmartElement> kutchElements = new SmartList<SmartElement>(element.getChildren2("defaultSelectedKutchScale"));
            kutchElements.addAll(element.getChildren2("defaultSelectedKutschScale"));
            if (!kutchElements.isEmpty()) {
                List2<KutchScale> list = new SmartList<KutchScale>();
                for (SmartElement kutchElement : kutchElements) {
                    KutchScale kutchScale = null;
                    try {
                        // The saved text is prefixed with an underscore to form the enum constant
                        // name. An unknown name throws IllegalArgumentException and is skipped, so
                        // a file whose scales are all unknown ends with an empty list rather than
                        // the Config defaults.
                        kutchScale = KutchScale.valueOf("_" + kutchElement.getText());
                    } catch (IllegalArgumentException e) {
                        // Échelle inconnue ignorée
                    }
                    if (kutchScale != null) {
                        list.add(kutchScale);
                    }
                }
                project.defaultSelectedKutchScales = list;
            } else {
                // Only when no scale child exists at all does the project take the selection from
                // Config.
                project.defaultSelectedKutchScales = new SmartList<KutchScale>(Config.getConfig().getSelectedKutchScales());
            }
            project.defaultManualScale = (Double) element.getAttributeValue2(XMLExportablePrototype.DOUBLE, "defaultManualScale", Config.getConfig().getManualScale());
            project.loadPixelLength = (Integer) element.getAttributeValue2(XMLExportablePrototype.INTEGER, "loadPixelLength", 100);

            // A file with polygons but no affectations gets every polygon mapped to null, so each
            // polygon has an entry with no defined soil layer.
            if (!project.polygons.isEmpty() && project.affectedSoilLayers.isEmpty()) {
                Common.getLogger().warn("Project corrected (polygon/soil layer affectations lack)");
                for (Polygon polygon : project.polygons) {
                    project.affectedSoilLayers.put(polygon, null);
                }
            }

            return project;
        }
    }
}
