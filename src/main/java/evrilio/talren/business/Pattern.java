/*
 * Lists the fill patterns and derives a display name and an image for each one. getName builds a
 * label from the constant's own name. getImage uses reflection to read a public static String
 * field of Image that has exactly the constant's name, then loads the image from it.
 * BLANK_PATTERN, and any failure during that lookup, yields Image.NULL_IMAGE.
 */
package evrilio.talren.business;

import java.awt.image.BufferedImage;
import java.util.Locale;

import evrilio.common.Common;
import evrilio.common.xml.XMLExportableEnum;
import evrilio.talren.gui.image.Image;

/**
 * Patterns that can be filled.
 */
public enum Pattern implements XMLExportableEnum<Pattern>
{
    /**
     * This constant has no image field; getImage returns NULL_IMAGE for it before any reflection.
     */
    BLANK_PATTERN,
    AGGREGAT_PATTERN,
    ALTERATION_PATTERN,
    ALTERATION_2_PATTERN,
    ARGILE_BLOC_CALCAIRE_PATTERN,
    ARGILE_PATTERN,
    ARGILE_GRAVELEUSE_PATTERN,
    ARGILE_LIMONEUSE_PATTERN,
    ARGILE_MEULIERE_PATTERN,
    ARGILE_PLASTIQUE_PATTERN,
    ARGILE_SABLEUSE_PATTERN,
    BETON_PATTERN,
    BLOC_CALCAIRE_PATTERN,
    BLOC_CALCAIRE_ARGILE_PATTERN,
    BLOC_CALCAIRE_MARNE_PATTERN,
    BLOC_CALCAIRE_SABLE_PATTERN,
    BOIS_PATTERN,
    BRECHE_PATTERN,
    BRECHE_2_PATTERN,
    CAILLOUX_1_PATTERN,
    CAILLOUX_2_PATTERN,
    CAILLOUX_3_PATTERN,
    CAILLOUX_4_PATTERN,
    CALCAIRE_ARGILEUX_PATTERN,
    CALCAIRE_ARGILEUX_BANC_PATTERN,
    CALCAIRE_BIOCLASTIQUE_PATTERN,
    CALCAIRE_COQUILLER_PATTERN,
    CALCAIRE_COQUILLER_2_PATTERN,
    CALCAIRE_GLAUCONNIEUX_PATTERN,
    CALCAIRE_2_PATTERN,
    CALCAIRE_NODULEUX_PATTERN,
    CALCAIRE_OOLITHIQUE_PATTERN,
    CALCAIRE_SABLEUX_PATTERN,
    CALCAIRE_SABLEUX_BANCS_PATTERN,
    CALCAIRE_SILEX_PATTERN,
    CALCAIRE_SILEX_BANC_PATTERN,
    CARRES_PATTERN,
    CARRES_2_PATTERN,
    CERCLE_2_PATTERN,
    CERCLES_PATTERN,
    CRAIE_PATTERN,
    CRAIE_SILEX_PATTERN,
    CROIX_PATTERN,
    DOLOMIE_PATTERN,
    ETOILES_1_PATTERN,
    ETOILES_2_PATTERN,
    FRACTURE_PATTERN,
    GALETS_PATTERN,
    GALETS_2_PATTERN,
    GNEISS_PATTERN,
    GRANIT_PATTERN,
    GRAVES_PATTERN,
    GRAVES_ARGILEUSE_PATTERN,
    GRAVES_SABLEUSE_PATTERN,
    GRES_FIN_PATTERN,
    GRES_GROSSIER_PATTERN,
    GRES_MOYEN_PATTERN,
    GYPSE_PATTERN,
    GYPSE_2_PATTERN,
    LIMONS_PATTERN,
    LIMONS_ARGILEUX_PATTERN,
    LIMONS_GRAVELEUX_PATTERN,
    LIMONS_GRAVELEUX_2_PATTERN,
    LIMONS_SABLEUX_PATTERN,
    MARNE_PATTERN,
    MARNE_ARGILEUSE_PATTERN,
    MARNE_ET_CAILLASSE_PATTERN,
    MARNE_GYPSE_PATTERN,
    MARNE_GYPSE_2_PATTERN,
    MARNE_SABLEUSE_PATTERN,
    MARNO_CALCAIRE_BANC_PATTERN,
    MARNO_CALCAIRE_PATTERN,
    MORAINES_PATTERN,
    MORAINES_ET_ARGILE_PATTERN,
    MORAINES_ET_SABLE_PATTERN,
    NODULE_PATTERN,
    NODULE_2_PATTERN,
    PIEDS_PATTERN,
    ROCHE_METAMORPHIQUE_PATTERN,
    SABLE_ET_CALCAIRE_PATTERN,
    SABLE_ET_GALETS_PATTERN,
    SABLE_ET_GRAVIERS_PATTERN,
    SABLE_FIN_PATTERN,
    SABLE_GLAUCONIEUX_PATTERN,
    SABLE_GRESEUX_PATTERN,
    SABLE_GROSSIER_PATTERN,
    SABLE_MOYEN_PATTERN,
    SCHISTE_PATTERN,
    SILTS_PATTERN,
    TOURBE_PATTERN;

    /**
     * Name of patterns
     * @return (String) name of the pattern (with default language)
     */
    public String getName()
    {
        // Locale.ROOT keeps the lowercasing the same on every platform locale. Example:
        // ARGILE_SABLEUSE_PATTERN becomes "argile_sableuse_pattern", then "argile_sableuse", then
        // "argile sableuse", and is returned as "Argile sableuse".
        String name = this.name().toLowerCase(Locale.ROOT);
        if (name.endsWith("_pattern"))
        {
            name = name.substring(0, name.length() - "_pattern".length());
        }
        // Guards substring(0, 1) below, which would throw on an empty name.
        if (name.length() < 1)
        {
            return name;
        }
        name = name.replace("_", " ");
        return name.substring(0, 1).toUpperCase() + name.substring(1);
    }

    public BufferedImage getImage()
    {
        if (this == BLANK_PATTERN)
        {
            return Image.NULL_IMAGE;
        }
        try
        {
            // getField finds only a public field whose name equals the constant's name. get(null)
            // requires that field to be static, and the cast requires it to hold a String. Any
            // exception raised here, including one from Image.getImage, goes to the catch block.
            return Image.getImage((String) Image.class.getField(name()).get(null));
        }
        catch (Exception e)
        {
            // Failures are logged, not rethrown, so a missing image shows as NULL_IMAGE instead of
            // stopping the caller.
            Common.getLogger().warn("The pattern " + name()
                                            + " can't find its associated image or can't open it ("
                                            + e.toString() + ")");
            return Image.NULL_IMAGE;
        }
    }
}
