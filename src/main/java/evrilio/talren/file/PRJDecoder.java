package evrilio.talren.file;

/*
 * Forme lue : le fichier .prj des projets de la version précédente (filtre
 * TalrenFileFilter.TALREN_4_FILE_FILTER). Il a la même suite d'enregistrements en lignes que celle
 * que lit TALDecoder ("ligne 2" numéro d'affaire, "ligne 3" lieu, "ligne 4" titre, "ligne 5"
 * nombre de commentaires puis les commentaires, "ligne 6" méthode de calcul lue par
 * CalculationMethod.getCalculationMethodFromPRJ, ...) : la lecture est celle de TALDecoder.
 */

import java.io.File;

import evrilio.common.List2;
import evrilio.common.SmartList;
import evrilio.talren.business.Point;
import evrilio.talren.business.Polygon;
import evrilio.talren.business.Project;
import evrilio.talren.business.Segment;

/**
 * Lecteur des projets .prj : un projet d'une phase et d'une situation, lu comme le fait
 * {@link TALDecoder}.
 */
public class PRJDecoder extends TALDecoder
{
    /**
     * Lit le projet ; le projet rendu a le nom du fichier lu, avec l'extension ".t5p".
     *
     * @param prjFile Le fichier .prj.
     *
     * @throws DecoderException Si le fichier ne peut être lu.
     */
    public PRJDecoder(final File prjFile) throws DecoderException
    {
        super(prjFile);
    }

    /**
     * Cherche le polygone dont le contour extérieur passe par tous les points nommés (il peut en
     * compter d'autres) ; s'il y en a plusieurs, le plus petit.
     *
     * @param pointNames Les noms des points.
     * @param project Le projet.
     *
     * @return Le polygone, ou null si aucun ne passe par tous ces points.
     */
    public static Polygon getWrappingPolygon(final List2<String> pointNames, final Project project)
    {
        // Stays null until a polygon passes through all the names; with an empty list every
        // polygon matches and the smallest one is kept.
        Polygon wrappingPolygon = null;
        for (final Polygon polygon : project.getPolygons())
        {
            final List2<String> polygonPointNames = new SmartList<String>();
            for (final Segment segment : polygon.getSegments())
            {
                // Both ends of each segment are collected; names seen twice do not affect
                // containsAll.
                for (final Point point : new Point[] {segment.getPoint1(), segment.getPoint2()})
                {
                    // Points without a name cannot match a requested name and are skipped.
                    if (point != null && point.getName() != null)
                    {
                        polygonPointNames.add(point.getName());
                    }
                }
            }
            // The strict comparison keeps the first polygon met when two have the same surface.
            if (polygonPointNames.containsAll(pointNames)
                    && (wrappingPolygon == null || polygon.getSurface() < wrappingPolygon.getSurface()))
            {
                wrappingPolygon = polygon;
            }
        }
        return wrappingPolygon;
    }
}
