package evrilio.common.mesh;

import java.awt.geom.Point2D;

import evrilio.common.ColorManager.ValuedColor;
import evrilio.common.ImmutablePoint;

/**
 * Point d'un côté de triangle où la valeur franchit une limite de couleur : la première couleur
 * est celle d'avant le point, la seconde celle d'après, dans le sens de parcours du contour. Il
 * borde deux zones et est donc lu deux fois.
 */
public class IsovaluePoint extends AbstractIsovaluePoint
{
    private final ValuedColor color1;
    private final ValuedColor color2;
    private int readCount = 0;

    public IsovaluePoint(Point2D point, ValuedColor color1, ValuedColor color2)
    {
        super(point);
        this.color1 = color1;
        this.color2 = color2;
    }

    public ValuedColor getColor1()
    {
        return color1;
    }

    public ValuedColor getColor2()
    {
        return color2;
    }

    @Override
    public boolean isReaden()
    {
        // A point borders two zones and is read once for each, so it counts as read only after the
        // second reading.
        return readCount >= 2;
    }

    @Override
    public void setReaden()
    {
        readCount++;
    }

    /**
     * Renvoie la première couleur tant que le point n'a pas été lu, la seconde ensuite : le
     * contour étant parcouru dans l'ordre, la zone d'avant le point est lue la première.
     */
    @Override
    public ValuedColor getNextColor()
    {
        return readCount == 0 ? color1 : color2;
    }

    /**
     * Renvoie le point du segment où la valeur, linéaire de minValue (au point minPoint) à
     * maxValue (au point maxPoint), vaut la valeur donnée.
     *
     * @throws IllegalArgumentException si la valeur n'est pas strictement entre les deux bornes
     */
    public static Point2D getPointWithValue(double value, Point2D minPoint, Point2D maxPoint, double minValue, double maxValue)
    {
        // Written as a negated test so that NaN values are rejected too; strict bounds keep the
        // divisor below non-zero and the factor between 0 and 1.
        if (!(minValue < value && value < maxValue))
        {
            throw new IllegalArgumentException("Value " + value + " is not between " + minValue + " and " + maxValue);
        }
        // For example, value 15 between minValue 10 and maxValue 20 gives factor 0.5, which is the
        // middle of the segment.
        double factor = (value - minValue) / (maxValue - minValue);
        return new ImmutablePoint(minPoint.getX() + factor * (maxPoint.getX() - minPoint.getX()),
                minPoint.getY() + factor * (maxPoint.getY() - minPoint.getY()));
    }
}
