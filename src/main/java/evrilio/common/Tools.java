package evrilio.common;

import java.awt.Color;
import java.awt.Font;
import java.awt.font.FontRenderContext;
import java.awt.geom.Point2D;
import java.awt.geom.Rectangle2D;
import java.io.File;
import java.io.IOException;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.lang.reflect.Array;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.text.ParseException;
import java.util.Random;

/**
 * Fonctions utilitaires : nombres, couleurs, tableaux, textes, fichiers.
 */
public final class Tools
{
    private static final Random RANDOM = new Random();

    /**
     * Précision des comparaisons approchées par défaut.
     */
    private static final double DEFAULT_PRECISION = 1e-6;

    /**
     * Transparence par défaut des couleurs transparentes : à moitié.
     */
    private static final int DEFAULT_ALPHA = 128;

    private Tools()
    {
    }

    // NOMBRES

    /**
     * Indique si les deux valeurs diffèrent d'au plus la précision par défaut (1e-6).
     */
    public static boolean areApproximatelyEqual(double value1, double value2)
    {
        // For example, 1.0 and 1.0000005 count as equal here, but 1.0 and 1.00001 do not.
        return areApproximatelyEqual(value1, value2, DEFAULT_PRECISION);
    }

    /**
     * Indique si les deux valeurs diffèrent d'au plus la précision donnée.
     */
    public static boolean areApproximatelyEqual(double value1, double value2, double precision)
    {
        // The bound is inclusive. A NaN on either side always gives false, because the difference
        // is NaN.
        return Math.abs(value1 - value2) <= precision;
    }

    /**
     * Renvoie la valeur mise en texte par le formateur, ou sa forme brute si elle ne peut pas
     * l'être.
     */
    public static String formatValue(double value, Formatter formatter)
    {
        try
        {
            // A ParseException is absorbed, so the caller always gets some text, at worst the raw
            // double.
            return formatter.valueToString(Double.valueOf(value));
        }
        catch (ParseException e)
        {
            return String.valueOf(value);
        }
    }

    /**
     * Renvoie la valeur réduite à la précision du formateur (mise en texte puis relue).
     */
    public static double truncateValue(double value, Formatter formatter)
    {
        try
        {
            // Round trip through text: with a formatter showing two decimals, 1.2345 would come
            // back as 1.23. A result that is not a Number leaves the value unchanged.
            Object truncated = formatter.stringToValue(formatter.valueToString(Double.valueOf(value)));
            if (truncated instanceof Number)
            {
                return ((Number) truncated).doubleValue();
            }
        }
        catch (ParseException e)
        {
            // La valeur est gardée telle quelle
        }
        return value;
    }

    /**
     * Borne la valeur à l'intervalle [min, max].
     */
    public static float restrict(float value, float min, float max)
    {
        // If min > max the result is min: restrict(5, 10, 0) gives 10.
        return Math.max(min, Math.min(max, value));
    }

    /**
     * Borne la valeur à l'intervalle [min, max].
     */
    public static double restrict(double value, double min, double max)
    {
        return Math.max(min, Math.min(max, value));
    }

    /**
     * Renvoie la plus grande des valeurs.
     */
    public static double max(double[] values)
    {
        // An empty array gives negative infinity. A NaN among the values makes the result NaN.
        double max = Double.NEGATIVE_INFINITY;
        for (double value : values)
        {
            max = Math.max(max, value);
        }
        return max;
    }

    // GEOMETRIE

    /**
     * Renvoie l'angle, en radians dans [0, 2π[, de la direction qui va de l'origine au point,
     * mesuré depuis l'axe des abscisses.
     */
    public static double getAbsoluteAngle(Point2D origin, Point2D point)
    {
        // atan2 gives a value in (-π, π]. A point with equal x and smaller y gives -π/2, which is
        // shifted to 3π/2. Two equal points give 0.
        double angle = Math.atan2(point.getY() - origin.getY(), point.getX() - origin.getX());
        if (angle < 0)
        {
            angle += 2 * Math.PI;
        }
        return angle;
    }

    /**
     * Renvoie le barycentre des deux points pondérés.
     */
    public static Point2D getBarycenter(Point2D point1, double weight1, Point2D point2, double weight2)
    {
        // Weights that sum to zero make the coordinates infinite or NaN. Example: (0,0) with
        // weight 1 and (4,2) with weight 3 give (3, 1.5).
        double totalWeight = weight1 + weight2;
        return new ImmutablePoint((point1.getX() * weight1 + point2.getX() * weight2) / totalWeight,
                (point1.getY() * weight1 + point2.getY() * weight2) / totalWeight);
    }

    // COULEURS

    /**
     * Renvoie la couleur à moitié transparente.
     */
    public static Color getAlphaizedColor(Color color)
    {
        return getAlphaizedColor(color, DEFAULT_ALPHA);
    }

    /**
     * Renvoie la couleur avec la transparence donnée (0 à 255).
     */
    public static Color getAlphaizedColor(Color color, int alpha)
    {
        // Alpha is clamped, so 300 gives 255 and -5 gives 0. Without this, Color throws
        // IllegalArgumentException.
        return new Color(color.getRed(), color.getGreen(), color.getBlue(), Math.max(0, Math.min(255, alpha)));
    }

    /**
     * Assombrit (facteur négatif) ou éclaircit (facteur positif) la couleur ; le facteur va de -1
     * (noir) à 1 (blanc).
     */
    public static Color darkenOrLightenColor(Color color, float factor)
    {
        // Clamping the factor keeps each channel within 0..255, which the Color constructor
        // requires.
        float f = restrict(factor, -1f, 1f);
        int red;
        int green;
        int blue;
        if (f < 0)
        {
            // Darkening scales each channel toward 0: red 200 with factor -0.5 gives 100.
            red = Math.round(color.getRed() * (1 + f));
            green = Math.round(color.getGreen() * (1 + f));
            blue = Math.round(color.getBlue() * (1 + f));
        }
        else
        {
            // Lightening moves each channel toward 255: red 200 with factor 0.5 gives 200 + 55 ×
            // 0.5 = 227.5, rounded to 228.
            red = Math.round(color.getRed() + (255 - color.getRed()) * f);
            green = Math.round(color.getGreen() + (255 - color.getGreen()) * f);
            blue = Math.round(color.getBlue() + (255 - color.getBlue()) * f);
        }
        // The original alpha is kept.
        return new Color(red, green, blue, color.getAlpha());
    }

    /**
     * Renvoie une couleur opaque tirée au hasard.
     */
    public static Color getRandomizedColor()
    {
        return new Color(RANDOM.nextInt(256), RANDOM.nextInt(256), RANDOM.nextInt(256));
    }

    // TABLEAUX ET SUITES

    /**
     * Renvoie une copie du tableau dans l'ordre inverse.
     */
    public static <T> T[] reverseArray(T[] array)
    {
        // The clone keeps the runtime component type. Reading from the untouched original lets a
        // single pass fill the copy without overwriting.
        T[] reversed = array.clone();
        for (int i = 0; i < array.length; i++)
        {
            reversed[i] = array[array.length - 1 - i];
        }
        return reversed;
    }

    /**
     * Renvoie, dans l'ordre, les éléments du tableau que le sélecteur retient.
     */
    @SuppressWarnings("unchecked")
    public static <T> T[] arrayAmong(T[] array, Selector<? super T> selector)
    {
        List2<T> selected = new SmartList<T>();
        for (T element : array)
        {
            if (selector.shouldSelect(element))
            {
                selected.add(element);
            }
        }
        // The result has the input's runtime component type, so the cast holds. When nothing is
        // selected, the result is an empty array.
        return selected.toArray((T[]) Array.newInstance(array.getClass().getComponentType(), selected.size()));
    }

    /**
     * Renvoie, dans l'ordre, les éléments qui sont des instances du type donné.
     */
    @SuppressWarnings("unchecked")
    public static <S> S[] filterSubtype(Iterable<?> elements, Class<S> subtype)
    {
        List2<S> selected = new SmartList<S>();
        for (Object element : elements)
        {
            // Null elements are never kept, because isInstance(null) is false.
            if (subtype.isInstance(element))
            {
                selected.add((S) element);
            }
        }
        return selected.toArray((S[]) Array.newInstance(subtype, selected.size()));
    }

    /**
     * Indique si le tableau contient l'objet (comparaison par equals).
     */
    public static boolean contains(Object[] array, Object object)
    {
        return indexOf(array, object) >= 0;
    }

    /**
     * Indique si le tableau contient la valeur.
     */
    public static boolean contains(int[] array, int value)
    {
        for (int element : array)
        {
            if (element == value)
            {
                return true;
            }
        }
        return false;
    }

    /**
     * Indique si la suite contient l'objet (comparaison par equals).
     */
    public static boolean contains(Iterable<?> elements, Object object)
    {
        for (Object element : elements)
        {
            // A null element matches only a null object; otherwise element.equals decides.
            if (element == null ? object == null : element.equals(object))
            {
                return true;
            }
        }
        return false;
    }

    /**
     * Renvoie l'index de l'objet dans le tableau, ou -1.
     */
    public static int indexOf(Object[] array, Object object)
    {
        for (int i = 0; i < array.length; i++)
        {
            // Same null rule as contains(Iterable, Object); the first match wins.
            if (array[i] == null ? object == null : array[i].equals(object))
            {
                return i;
            }
        }
        return -1;
    }

    /**
     * Renvoie la valeur de l'énumération qui porte le code donné, ou la valeur par défaut.
     */
    public static <E extends Enum<E> & CodedEnum> E findEnumValueWithCode(Class<E> enumClass, int code, E defaultValue)
    {
        // Constants are checked in declaration order, so when two share a code the first one wins.
        // No match returns defaultValue, which may be null.
        for (E value : enumClass.getEnumConstants())
        {
            if (value.getCode() == code)
            {
                return value;
            }
        }
        return defaultValue;
    }

    // TEXTES

    /**
     * Convertit un texte HTML de l'interface en texte simple : balises retirées, retours à la
     * ligne remplacés par des espaces, entités courantes décodées.
     */
    public static String convertToPretty(String text)
    {
        if (text == null)
        {
            return null;
        }
        // Breaks become spaces before the tags are removed; otherwise the words on either side of
        // a <br> would be glued together.
        String pretty = text.replaceAll("(?i)<br\\s*/?>", " ");
        // Tags are removed before entities are decoded, so an encoded &lt;b&gt; stays as visible
        // text.
        pretty = pretty.replaceAll("<[^>]*>", "");
        // &amp; is decoded last, so &amp;lt; becomes the text &lt; and not <.
        pretty = pretty.replace("&nbsp;", " ").replace("&lt;", "<").replace("&gt;", ">").replace("&quot;", "\"").replace("&amp;", "&");
        // Runs of spaces, tabs or newlines collapse to one space: "a <br>\n b" gives "a b".
        return pretty.replaceAll("\\s+", " ").trim();
    }

    /**
     * Renvoie la largeur du texte écrit dans la police donnée.
     */
    public static double getStringWidth(String string, Font font, FontRenderContext fontRenderContext)
    {
        // The width depends on the render context, for example on its transform.
        return font.getStringBounds(string, fontRenderContext).getWidth();
    }

    /**
     * Renvoie les dimensions du texte écrit dans la police donnée.
     */
    public static Dimension2D getStringBounds(String string, Font font, FontRenderContext fontRenderContext)
    {
        Rectangle2D bounds = font.getStringBounds(string, fontRenderContext);
        return new Dimension2D(bounds.getWidth(), bounds.getHeight());
    }

    /**
     * Renvoie, en texte, l'erreur suivie des lignes de sa pile d'appels à partir de l'index
     * donné, au plus le nombre donné.
     */
    public static String getStringifiedThrowableTrace(Throwable throwable, int from, int count)
    {
        // Only this full request prints the complete trace, including causes and suppressed
        // exceptions. Any other range lists only this throwable's own frames.
        if (count == Integer.MAX_VALUE && from == 0)
        {
            StringWriter writer = new StringWriter();
            throwable.printStackTrace(new PrintWriter(writer));
            return writer.toString();
        }
        StringBuilder builder = new StringBuilder(throwable.toString());
        StackTraceElement[] trace = throwable.getStackTrace();
        // Example: from 2 and count 3 give frames 2, 3 and 4. A range past the end gives only the
        // first line.
        for (int i = Math.max(0, from); i < trace.length && i - from < count; i++)
        {
            builder.append("\n\tat ").append(trace[i]);
        }
        return builder.toString();
    }

    // FICHIERS

    /**
     * Copie le fichier source vers le fichier cible (remplacé s'il existe).
     */
    public static void copyFile(File source, File target) throws IOException
    {
        // An existing target is replaced. A missing source makes the copy fail with an
        // IOException.
        Files.copy(source.toPath(), target.toPath(), StandardCopyOption.REPLACE_EXISTING);
    }
}
