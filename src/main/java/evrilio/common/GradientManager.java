/*
 * Maps a numeric value to a colour by linear interpolation between the entries of valuedColors,
 * which are treated as evenly spaced from min to max. A NaN value gives null. An out-of-range
 * value gives null unless restricted is true, in which case it is clamped to the first or last
 * colour.
 */
package evrilio.common;

import java.awt.Color;

/**
 * Couleurs en dégradé continu : une valeur prend la couleur interpolée linéairement entre les
 * deux couleurs qui l'encadrent.
 */
public class GradientManager extends ColorManager
{
    public GradientManager(Color[] colors, double min, double max)
    {
        super(colors, min, max);
    }

    @Override
    public Color getColorForValue(double value, boolean restricted)
    {
        if (Double.isNaN(value) || (!restricted && (value < min || value > max)))
        {
            return null;
        }
        if (value <= min)
        {
            return valuedColors[0];
        }
        if (value >= max)
        {
            return valuedColors[valuedColors.length - 1];
        }
        // Scales the value onto the colour indexes; for example, with three colours, min 0, max 10
        // and value 7.5, position is 1.5, so index is 1, factor is 0.5, and the result lies
        // halfway between colours 1 and 2.
        double position = (value - min) / (max - min) * (valuedColors.length - 1);
        // Keeps index + 1 inside the array if floating-point rounding makes position reach length
        // - 1.
        int index = Math.min((int) position, valuedColors.length - 2);
        double factor = position - index;
        Color color1 = valuedColors[index];
        Color color2 = valuedColors[index + 1];
        // Each channel, alpha included, is blended separately and rounded to the nearest integer.
        return new Color((int) Math.round(color1.getRed() + (color2.getRed() - color1.getRed()) * factor),
                (int) Math.round(color1.getGreen() + (color2.getGreen() - color1.getGreen()) * factor),
                (int) Math.round(color1.getBlue() + (color2.getBlue() - color1.getBlue()) * factor),
                (int) Math.round(color1.getAlpha() + (color2.getAlpha() - color1.getAlpha()) * factor));
    }
}
