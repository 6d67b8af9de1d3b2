package evrilio.common;

import java.awt.Color;

/**
 * Associe des couleurs à des valeurs : les couleurs données sont réparties régulièrement de la
 * valeur minimale (première couleur) à la valeur maximale (dernière couleur).
 */
public abstract class ColorManager
{
    /**
     * Couleur attachée à une valeur.
     */
    public static class ValuedColor extends Color
    {
        private static final long serialVersionUID = 1L;

        private final double value;

        public ValuedColor(Color color, double value)
        {
            // Alpha is copied too, so a translucent color stays translucent.
            super(color.getRed(), color.getGreen(), color.getBlue(), color.getAlpha());
            this.value = value;
        }

        public double getValue()
        {
            return value;
        }
    }

    protected final ValuedColor[] valuedColors;
    protected final double min;
    protected final double max;

    /**
     * @throws IllegalArgumentException s'il y a moins de deux couleurs ou si min n'est pas
     *         strictement inférieur à max
     */
    protected ColorManager(Color[] colors, double min, double max)
    {
        if (colors == null || colors.length < 2)
        {
            throw new IllegalArgumentException("At least two colors are needed");
        }
        // Written as a negation so that a NaN bound is rejected as well.
        if (!(min < max))
        {
            throw new IllegalArgumentException("Minimum value " + min + " must be lower than maximum value " + max);
        }
        this.min = min;
        this.max = max;
        valuedColors = new ValuedColor[colors.length];
        for (int i = 0; i < colors.length; i++)
        {
            // Values are evenly spaced: min 0, max 10 and three colors give 0, 5 and 10. The
            // product is a double, so no integer division occurs.
            valuedColors[i] = new ValuedColor(colors[i], min + (max - min) * i / (colors.length - 1));
        }
    }

    /**
     * Renvoie les couleurs avec leurs valeurs, par valeurs croissantes.
     */
    public ValuedColor[] getValuedColors()
    {
        // The array is cloned so callers cannot change the order or content held here.
        return valuedColors.clone();
    }

    /**
     * Renvoie la couleur de la valeur donnée. Si restricted est vrai, une valeur hors de
     * l'intervalle prend la couleur de la borne la plus proche ; sinon elle n'a pas de couleur
     * (null).
     */
    public abstract Color getColorForValue(double value, boolean restricted);
}
