package evrilio.talren.file;

/*
 * Formes lues (fichiers du dossier de données d'un projet Plaxis, ".dta" pour un .plx, ".p2dat" pour
 * un .p2d), toutes dans la forme "listes" décrite dans POIReader :
 * - matériaux (.mat, .plxmat), les listes que lit aussi P2DXDecoder : PROLAYS/I (sa taille est le
 *   nombre n de matériaux), SOILNAM/T (noms), PROLAYS/R (réels par blocs de n : bloc 2 sinus de
 *   l'angle de frottement, bloc 3 cohésion, bloc 6 variation de la cohésion, bloc 9 poids
 *   volumique), COLOURS/I (couleur bleu*65536 + vert*256 + rouge) ;
 * - surcharges (.msh) : liste SURCHARG/T, une ligne par surcharge répartie verticale : le numéro de
 *   la zone de sol (à partir de 1, dans l'ordre des zones lues par PLXReader), le numéro du côté de
 *   son contour (le côté i va du point i au point i+1, à partir de 1), puis les intensités au début
 *   et à la fin du côté ; séparés par des blancs.
 */

import java.awt.Color;
import java.awt.geom.Point2D;
import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.IOException;
import java.util.Arrays;

import evrilio.common.GUIFactory;
import evrilio.common.List2;
import evrilio.common.SmartList;
import evrilio.common.Tools;
import evrilio.common.xml.SmartElement;
import evrilio.common.xml.XMLExportablePrototype;
import evrilio.talren.business.Point;
import evrilio.talren.business.Project;
import evrilio.talren.business.SoilLayer;
import evrilio.talren.business.StandardSoilLayer;
import evrilio.talren.business.soilaction.DistributedLoadUtils;
import evrilio.talren.business.soilaction.RealDistributedLoad;
import evrilio.talren.gui.GraphicalPanel;

/**
 * Lecture des fichiers de données (matériaux, surcharges) qui accompagnent un projet Plaxis.
 */
public final class MeshDecoder
{
    private MeshDecoder()
    {
    }

    /**
     * Le premier fichier (par ordre alphabétique) du dossier qui a l'extension donnée.
     *
     * @param folder Le dossier.
     * @param extension L'extension, sans le point.
     *
     * @return Le nom du fichier, ou une chaîne vide s'il n'y en a pas (le fichier fait du dossier et
     *         de ce nom n'existe alors pas).
     */
    public static String getFileNameInFolder(final File folder, final String extension)
    {
        final String[] fileNames = getFileNamesInFolder(folder, extension);
        // With no match, the name is empty, and the folder joined with "" is the folder itself.
        return fileNames.length == 0 ? "" : fileNames[0];
    }

    /**
     * Les fichiers du dossier qui ont l'extension donnée (sans tenir compte de la casse), par ordre
     * alphabétique.
     *
     * @param folder Le dossier.
     * @param extension L'extension, sans le point.
     *
     * @return Les noms des fichiers ; aucun si le dossier n'existe pas.
     */
    public static String[] getFileNamesInFolder(final File folder, final String extension)
    {
        // Locale.ROOT keeps the case folding independent of the default locale, where for example
        // the Turkish dotted i would change the match.
        final String suffix = "." + extension.toLowerCase(java.util.Locale.ROOT);
        final List2<String> fileNames = new SmartList<String>();
        final File[] files = folder.listFiles();
        // listFiles returns null when the folder does not exist, is not a directory or cannot be
        // read. The result is then empty.
        if (files != null)
        {
            for (final File file : files)
            {
                // Only regular files count. A directory whose name ends with the suffix is
                // skipped.
                if (file.isFile() && file.getName().toLowerCase(java.util.Locale.ROOT).endsWith(suffix))
                {
                    fileNames.add(file.getName());
                }
            }
        }
        final String[] result = fileNames.toArray(new String[fileNames.size()]);
        // Strings sort by character code, so uppercase names come before lowercase ones.
        Arrays.sort(result);
        return result;
    }

    /**
     * Ajoute au projet une couche de sol par matériau du fichier.
     *
     * @param file Le fichier des matériaux.
     * @param project Le projet.
     *
     * @throws IOException Si le fichier ne peut être lu.
     */
    public static void doMat(final File file, final Project project) throws IOException
    {
        final SmartElement root = readLists(file);
        // The size of PROLAYS/I is the number of materials n. Every other list is indexed from it.
        final int count = root.getChild2("PROLAYSI").getAttributeValue2(XMLExportablePrototype.INTEGER, "size");
        final List2<SmartElement> names = new SmartList<SmartElement>(root.getChild2("SOILNAMT").getChildren2());
        final List2<SmartElement> reals = new SmartList<SmartElement>(root.getChild2("PROLAYSR").getChildren2());
        final List2<SmartElement> colours = new SmartList<SmartElement>(root.getChild2("COLOURSI").getChildren2());
        for (int i = 0; i < count; i++)
        {
            final SoilLayer soilLayer = new StandardSoilLayer(project, names.get(i).getText());
            // The reals lie in blocks of n. For n = 4, the volumic weight of material 1 is entry 9
            // * 4 + 1 = 37, so the list needs at least 10n entries.
            soilLayer.setVolumicWeight(Tools.truncateValue(GraphicalPanel.smartParseDouble(reals.get(9 * count + i).getText()), GUIFactory.DECIMAL_FORMATTER_000));
            soilLayer.setCohesion(Tools.truncateValue(GraphicalPanel.smartParseDouble(reals.get(3 * count + i).getText()), GUIFactory.DECIMAL_FORMATTER_000));
            soilLayer.setCohesionVariation(Tools.truncateValue(GraphicalPanel.smartParseDouble(reals.get(6 * count + i).getText()), GUIFactory.DECIMAL_FORMATTER_000));
            // The file holds the sine of the angle. asin gives radians, converted here to degrees,
            // so 0.5 becomes 30. A value outside -1..1 gives NaN.
            soilLayer.setFrictionAngle(Tools.truncateValue(Math.asin(GraphicalPanel.smartParseDouble(reals.get(2 * count + i).getText())) * 180d / Math.PI, GUIFactory.DECIMAL_FORMATTER_00));
            final int bgr = GraphicalPanel.smartParseInteger(colours.get(i).getText());
            // The colour is packed blue * 65536 + green * 256 + red. For 655360 + 5120 + 30, this
            // gives red 30, green 20, blue 10.
            soilLayer.setColor(new Color(bgr % 256, (bgr / 256) % 256, (bgr / (256 * 256)) % 256));
            // Layers are added in file order, so material i becomes the i-th layer added.
            project.addSoilLayer(soilLayer);
        }
    }

    /**
     * Ajoute au projet les surcharges réparties du fichier, posées sur les côtés des zones de sol.
     *
     * @param file Le fichier des surcharges.
     * @param clusters Les zones de sol lues par PLXReader.
     * @param project Le projet.
     *
     * @throws IOException Si le fichier ne peut être lu.
     */
    public static void readSurcharges(final File file, final List2<PLXReader.Cluster> clusters, final Project project) throws IOException
    {
        final SmartElement root = readLists(file);
        // A file without a surcharge list adds nothing.
        if (!root.childExists2("SURCHARGT"))
        {
            return;
        }
        for (final SmartElement value : root.getChild2("SURCHARGT").getChildren2())
        {
            // trim stops leading blanks from making an empty first field. Each line needs at least
            // four fields.
            final String[] fields = value.getText().trim().split("\\s+");
            final int clusterNumber = GraphicalPanel.smartParseInteger(fields[0]);
            // Zone numbers start at 1. A number outside the zones that were read skips the line
            // silently.
            if (clusterNumber < 1 || clusterNumber > clusters.size())
            {
                continue;
            }
            final List2<Point> contour = clusters.get(clusterNumber - 1).getContour();
            final int side = GraphicalPanel.smartParseInteger(fields[1]);
            // Side numbers start at 1 and cannot exceed the number of contour points, since side i
            // goes from point i to point i + 1.
            if (side < 1 || side > contour.size())
            {
                continue;
            }
            final Point point1 = contour.get(side - 1);
            // The modulo closes the contour. With 4 points, side 4 runs from point index 3 back to
            // index 0.
            final Point point2 = contour.get(side % contour.size());
            // The name is generated while the project does not yet hold this load, so each load
            // gets the next free name.
            final RealDistributedLoad load = new RealDistributedLoad(project, DistributedLoadUtils.generateNextDistributedLoadName(project));
            load.setPoint1(new Point2D.Double(point1.getX(), point1.getY()));
            load.setPoint1XEntered(true);
            load.setPoint1YEntered(true);
            load.setPoint2(new Point2D.Double(point2.getX(), point2.getY()));
            load.setPoint2XEntered(true);
            load.setPoint2YEntered(true);
            load.setQ1(GraphicalPanel.smartParseDouble(fields[2]));
            load.setQ2(GraphicalPanel.smartParseDouble(fields[3]));
            // The file describes only vertical loads, hence the fixed 90 degrees.
            load.setAngle(90);
            project.addConcreteLoad(load);
        }
    }

    private static SmartElement readLists(final File file) throws IOException
    {
        final BufferedReader reader = new BufferedReader(new FileReader(file));
        try
        {
            return P2DXDecoder.convertToXML(reader);
        }
        catch (final RuntimeException e)
        {
            // Parse errors become a DecoderException that names the file, so callers catching
            // IOException receive it.
            throw new DecoderException(file.getName() + " : " + e.toString());
        }
        finally
        {
            // The reader is closed in every case, including after an error.
            reader.close();
        }
    }
}
