/*
 * Stand-in for the Quaqua library's crayons chooser (no registry serves Quaqua):
 * a plain Swing chooser panel, a small box of named crayon colours.
 */
package ch.randelshofer.quaqua.colorchooser;

import java.awt.Color;

public class CrayonsChooser extends SwatchesChooser
{
    @Override
    protected Color[] getColors()
    {
        return new Color[] {
            Color.BLACK, Color.DARK_GRAY, Color.GRAY, Color.LIGHT_GRAY, Color.WHITE,
            Color.RED, Color.ORANGE, Color.YELLOW, Color.GREEN, Color.CYAN,
            Color.BLUE, Color.MAGENTA, Color.PINK, new Color(128, 64, 0), new Color(0, 128, 64),
            new Color(64, 0, 128), new Color(128, 0, 0), new Color(0, 0, 128), new Color(128, 128, 0), new Color(0, 128, 128)
        };
    }

    @Override
    protected int getColumns()
    {
        return 5;
    }

    @Override
    public String getDisplayName()
    {
        return "Crayons";
    }
}
