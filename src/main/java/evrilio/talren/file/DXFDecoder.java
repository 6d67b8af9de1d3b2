package evrilio.talren.file;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.IOException;
import java.text.ParseException;

import evrilio.common.Common;
import evrilio.common.GUIFactory;
import evrilio.common.List2;
import evrilio.common.Resource;
import evrilio.common.SmartList;
import evrilio.common.Timer;
import evrilio.common.Tools;
import evrilio.common.result.UnavailableResultContainerException;
import evrilio.talren.business.Point;
import evrilio.talren.business.PointUtils;
import evrilio.talren.business.Project;
import evrilio.talren.business.SegmentUtils;
import evrilio.talren.business.StandardPoint;
import evrilio.talren.business.StandardProject;
import evrilio.talren.business.StandardSegment;
import evrilio.talren.gui.GraphicalPanel;
import evrilio.talren.gui.MainFrame;
import evrilio.talren.gui.propertypanel.PropertyPanel;

/**
 * Imports LINE and LWPOLYLINE entities from the ENTITIES section of a DXF file into a new project,
 * merging points closer than 0.001 and stopping once the point count passes a limit.
 */
public class DXFDecoder {

    private static final int IMPORTED_POINTS_NUMBER_LIMIT = 300;

    private static final String END_POINT_OF_LINE_X = "11";

    private static final String END_POINT_OF_LINE_Y = "21";

    private static final String POINT_X = "10";

    private static final String POINT_Y = "20";

    private final Project project;

    private final BufferedReader bufferedReader;

    private final List2<Double> linesDatas;

    private final List2<Double> lwPolylineDatas;

    private double xmin = Double.NaN;

    private double xmax = Double.NaN;

    private boolean pointsOverCounted = false;

    private final List2<MainFrame.OpeningMessage> openingMessages = new SmartList();

    public DXFDecoder(File file) throws DecoderException {
        // WARNING: The following code expects that the file the user select has ".dxf" as extension!
        File projectFile = new File(file.getAbsolutePath().substring(0, file.getAbsolutePath().length() - 4) + ".t5p");
        try {
            project = new StandardProject(projectFile);
        }
        catch (UnavailableResultContainerException e) {
            throw new DecoderException(e);
        }
        try {
            bufferedReader = new BufferedReader(new FileReader(file));
            linesDatas = new SmartList();
            lwPolylineDatas = new SmartList();

            //Decoder le fichier DXF
            Timer.start();
            System.out.println("Lire le fichier dxf...");
            // Only group codes 10, 20, 11 and 21 are kept, so each LINE adds x1, y1, x2, y2 to
            // linesDatas in file order, four values per line.
            readDXF(bufferedReader, "ENTITIES", new SmartList("10", "20", "11", "21"));
            Timer.stop("Fin lire fichier dxf!");

            //Message: seuls les points et les polylignes sont importés
            openingMessages.add(new MainFrame.OpeningMessage(Resource.getLabel("importer_autocad_seulement_points_et_polylignes"), Resource.getLabel("import_autocad"), 1));
            //Boucle for pour reconstruire les segments
            Timer.start();
            System.out.println("Boucle for reconstruire les Segments...");
            // Steps four values at a time; a trailing group of fewer than four values is never
            // read.
            for (int i = 0; i <= linesDatas.size() - 4; i += 4) {

                //Chopper les coordonner de points de départ
                double x1 = linesDatas.get(i);
                double y1 = linesDatas.get(i + 1);

                //Vérifier si un point existe deja a l'origine
                Point p1 = createUniquePoint(x1, y1, 150);
                // A null point means the limit was already passed, so the whole line loop ends
                // here, and the project is reported as too large.
                if (p1 == null) {
                    pointsOverCounted = true;
                    break;
                }
                // Seeds the extent from the first x value so the min and max below start from real
                // data instead of NaN.
                if (i == 0) {
                    xmin = linesDatas.getFirst();
                    xmax = linesDatas.getFirst();
                }
                xmin = Math.min(xmin, x1);
                xmax = Math.max(xmax, x1);

                //Chopper les coordonner de points d'arrivé
                double x2 = linesDatas.get(i + 2);
                double y2 = linesDatas.get(i + 3);

                //Vérifier si un point existe déjà a l'arriver
                Point p2 = createUniquePoint(x2, y2, 150);
                if (p2 == null) {
                    pointsOverCounted = true;
                    break;
                }
                xmin = Math.min(xmin, x2);
                xmax = Math.max(xmax, x2);

                //Créer un segment Pour aller du point de départ au point d'arriver
                if (p1 != p2) {
                    project.addSegment(new StandardSegment(project, SegmentUtils.getNextValidNumber(0, project), p1, p2));
                }

                //Count
                if (project.getPointCount() > 150) {
                    pointsOverCounted = true;
                    break;
                }
            }
            Timer.stop("Fin construire segments!");
            //Boucle while pour reconstruire les polylignes
            int i = 0;
            Timer.start();
            System.out.println("Boucle while construire les Polylignes...");
            // lwPolylineDatas holds x, y pairs with a single NaN between polylines, so the loop
            // needs at least the values i to i+2.
            while (i < lwPolylineDatas.size() - 2) {
                //Chopper les coordonner de points de départ
                double x1 = lwPolylineDatas.get(i);
                double y1 = lwPolylineDatas.get(i + 1);

                //Vérifier si un point existe deja a l'origine
                Point p1 = createUniquePoint(x1, y1, IMPORTED_POINTS_NUMBER_LIMIT);
                if (p1 == null) {
                    pointsOverCounted = true;
                    break;
                }
                // NaN is matched with Double.compare, since == never holds for NaN; this seeds the
                // extent only when no line was imported.
                if (Double.compare(xmin, Double.NaN) == 0) {
                    xmin = lwPolylineDatas.getFirst();
                    xmax = lwPolylineDatas.getFirst();
                }
                xmin = Math.min(xmin, x1);
                xmax = Math.max(xmax, x1);

                //Chopper les coordonner de points d'arrivé
                double x2 = lwPolylineDatas.get(i + 2);
                //Verification si il y a un separation(NaN) entre les polylignes
                if (Double.compare(x2, Double.NaN) == 0) {
                    i += 3;
                    continue;
                }
                double y2 = lwPolylineDatas.get(i + 3);

                //Vérifier si un point existe déjà a l'arriver
                Point p2 = createUniquePoint(x2, y2, IMPORTED_POINTS_NUMBER_LIMIT);
                if (p2 == null) {
                    pointsOverCounted = true;
                    break;
                }
                xmin = Math.min(xmin, x2);
                xmax = Math.max(xmax, x2);

                //Créer un segment Pour aller du point de départ au point d'arriver
                if (p1 != p2) {
                    project.addSegment(new StandardSegment(project, SegmentUtils.getNextValidNumber(0, project), p1, p2));
                }
                //Count
                if (project.getPointCount() > IMPORTED_POINTS_NUMBER_LIMIT) {
                    pointsOverCounted = true;
                    break;
                }

                // Moves by one vertex so each polyline edge shares its end point with the next
                // edge's start.
                i += 2;
            }
            Timer.stop("fin constuire les polylignes!");
            //Message d'erreur le projet est trop grand
            if (pointsOverCounted) {
                openingMessages.add(new MainFrame.OpeningMessage(Resource.getLabel("le_projet_autocad_est_trop_grand", "%s", Integer.toString(project.getPointCount())), Resource.getLabel("import_autocad"), 2));
            }
            // The extent stays unset if no point was read at all.
            if (Double.compare(xmin, Double.NaN) != 0 && Double.compare(xmax, Double.NaN) != 0) {
                project.setXMax(xmax);
                project.setXMin(xmin);
            }
            bufferedReader.close();
        }
        catch (IOException e) {
            // DecoderException is checked with instanceof so it is passed on unchanged, while
            // other I/O errors are wrapped with only their message.
            if (e instanceof DecoderException) {
                throw (DecoderException) e;
            } else {
                throw new DecoderException(e.getMessage());
            }
        }
    }

    public Project getProject() {
        return project;
    }

    public MainFrame.OpeningMessage[] getOpeningMessages() {
        return openingMessages.toArray(new MainFrame.OpeningMessage[openingMessages.size()]);
    }

    /**
     * Returns an existing point within 0.001 on both axes, or a new point truncated to three
     * decimals, or null when the count is already above maxNumber.
     */
    private Point createUniquePoint(double x, double y, int maxNumber) {
        for (Point p : project.getPoints()) {
            if (Tools.areApproximatelyEqual(p.getX(), x, 0.001) && Tools.areApproximatelyEqual(p.getY(), y, 0.001)) {
                return p;
            }
        }

        // Checked only after the search, so coordinates that match an existing point are still
        // accepted past the limit.
        if (project.getPointCount() > maxNumber) {
            return null;
        }

        Point newPoint = new StandardPoint(project, PointUtils.getNextValidNumber(0, project), Tools.truncateValue(x, GUIFactory.DECIMAL_FORMATTER_000), Tools.truncateValue(y, GUIFactory.DECIMAL_FORMATTER_000));
        project.addPoint(newPoint);
        return newPoint;
    }

    /**
     * Reads group code and value pairs until EOF, collecting coordinates of the codes in codeList
     * from LINE and LWPOLYLINE entities inside the named section.
     */
    private void readDXF(BufferedReader br, String section, List2<String> codeList) {

        try {

            //Read first two lines
            String[] codes = readCodes(br);

            if (codes != null) {

                // A file that ends without EOF makes readCodes return null, which ends the loops
                // below.
                while (codes != null && !codes[1].equals("EOF")) {

                    //Start of a section
                    if (codes[0].equals("0") && codes[1].equals("SECTION")) {

                        //Test to confirm [ENTITIES]
                        codes = readCodes(br);
                        if (codes != null && codes[1].equals(section)) {

                            //Reading object type of data
                            codes = readCodes(br);

                            String lastObj = "";
                            int nombreLine = 0;
                            int nombrePLine = 0;
                            //Inner loop to read the object data
                            while (codes != null && !codes[1].equals("ENDSEC")) {

                                //Test to see if we have a new object
                                if (codes[0].equals("0")) {
                                    lastObj = codes[1];
                                    //On reconnait deja que y'a une nouvelle polyligne on fais le NaN

                                    if (lastObj.equals("LWPOLYLINE") && !lwPolylineDatas.isEmpty()) {
                                        lwPolylineDatas.add(Double.NaN);
                                    }
                                }

                                //Pushing Lines data to an arrayList to make it easy to manipulate
                                if (lastObj.equals("LINE")) {
                                    String tmpCode = codes[0];
                                    if (codeList.contains(tmpCode)) {
                                        //changeNotation to ISO
                                        String value;
                                        try {
                                            // The value is formatted and then parsed back, so it
                                            // keeps the formatter's precision; on a format error
                                            // it becomes "#".
                                            value = PropertyPanel.METER_DECIMAL_FORMATTER.valueToString(GraphicalPanel.smartParseDouble(codes[1]));
                                        }
                                        catch (ParseException ex) {
                                            value = "#";
                                        }
                                        linesDatas.add(GraphicalPanel.smartParseDouble(value));
                                    }
                                    System.out.println("line " + nombreLine);
                                    nombreLine++;
                                } else if (lastObj.equals("LWPOLYLINE")) {
                                    //Pushing to an arraylist the polyline data
                                    String tmpCode = codes[0];
                                    if (codeList.contains(tmpCode)) {
                                        String value;
                                        try {
                                            value = PropertyPanel.METER_DECIMAL_FORMATTER.valueToString(GraphicalPanel.smartParseDouble(codes[1]));
                                        }
                                        catch (ParseException ex) {
                                            value = "#";
                                        }
                                        lwPolylineDatas.add(GraphicalPanel.smartParseDouble(value));
                                    }
                                    System.out.println("polyline " + nombrePLine);
                                    nombrePLine++;
                                }
                                codes = readCodes(br);
                            }
                        }
                    } else {
                        codes = readCodes(br);
                    }
                }
            }
        }
        catch(IOException ex) {
            Common.getLogger().error(ex, MainFrame.getMainFrame());
        }

    }

    /**
     * Returns the code trimmed with its raw value, or null when either line is missing.
     */
    private String[] readCodes(BufferedReader br) throws IOException {
        if(br == null) {
            return null;
        }
        String code = br.readLine();
        if(code == null) {
            return null;
        }
        String val = br.readLine();
        if(val == null) {
            return null;
        }
        return new String[] {code.trim(), val};
    }
}
