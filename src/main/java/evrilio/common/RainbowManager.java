package evrilio.common;

import java.awt.Color;

/**
 * Couleurs par paliers : une valeur prend la couleur de la plus grande valeur de palier qui ne la
 * dépasse pas (la première couleur en dessous du premier palier). Les couleurs renvoyées sont
 * les instances mêmes de {@link #getValuedColors()}.
 */
public class RainbowManager extends ColorManager
{
    public RainbowManager(Color[] colors, double min, double max)
    {
        super(colors, min, max);
    }

    @Override
    public ValuedColor getColorForValue(double value, boolean restricted)
    {
        if (Double.isNaN(value) || (!restricted && (value < min || value > max)))
        {
            return null;
        }
        // Values below the first threshold take the first colour.
        ValuedColor color = valuedColors[0];
        // The loop stops at the first threshold above the value, so thresholds must be in
        // ascending order.
        for (ValuedColor valuedColor : valuedColors)
        {
            if (valuedColor.getValue() <= value)
            {
                color = valuedColor;
            }
            else
            {
                break;
            }
        }
        return color;
    }
}
