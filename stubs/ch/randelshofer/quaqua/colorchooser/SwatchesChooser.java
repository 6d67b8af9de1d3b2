/*
 * Stand-in for the Quaqua library's swatches chooser (no registry serves Quaqua):
 * a plain Swing chooser panel, a grid of colour swatches, one click picks one.
 */
package ch.randelshofer.quaqua.colorchooser;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.GridLayout;
import javax.swing.BorderFactory;
import javax.swing.Icon;
import javax.swing.JButton;
import javax.swing.colorchooser.AbstractColorChooserPanel;

public class SwatchesChooser extends AbstractColorChooserPanel
{
    protected Color[] getColors()
    {
        Color[] colors = new Color[8 * 12];
        for (int row = 0; row < 8; row++)
            for (int column = 0; column < 12; column++)
                colors[row * 12 + column] = column == 11
                    ? Color.getHSBColor(0, 0, row / 7f)
                    : Color.getHSBColor(column / 11f, 1 - row / 10f, 0.3f + row / 10f);
        return colors;
    }

    protected int getColumns()
    {
        return 12;
    }

    @Override
    protected void buildChooser()
    {
        Color[] colors = getColors();
        setLayout(new GridLayout(0, getColumns(), 1, 1));
        for (Color color : colors)
        {
            JButton swatch = new JButton();
            swatch.setBackground(color);
            swatch.setToolTipText(color.getRed() + ", " + color.getGreen() + ", " + color.getBlue());
            swatch.setPreferredSize(new Dimension(16, 16));
            swatch.setBorder(BorderFactory.createLineBorder(Color.GRAY));
            swatch.setContentAreaFilled(false);
            swatch.setOpaque(true);
            swatch.addActionListener(e -> getColorSelectionModel().setSelectedColor(color));
            add(swatch);
        }
    }

    @Override
    public void updateChooser()
    {
    }

    @Override
    public String getDisplayName()
    {
        return "Nuancier";
    }

    @Override
    public Icon getSmallDisplayIcon()
    {
        return null;
    }

    @Override
    public Icon getLargeDisplayIcon()
    {
        return null;
    }
}
