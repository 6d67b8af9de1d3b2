/*
 * Stand-in for the Quaqua library's colour wheel chooser (no registry serves Quaqua):
 * a plain Swing chooser panel, hue and saturation on a wheel, brightness on a slider.
 */
package ch.randelshofer.quaqua.colorchooser;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.image.BufferedImage;
import javax.swing.Icon;
import javax.swing.JPanel;
import javax.swing.JSlider;
import javax.swing.colorchooser.AbstractColorChooserPanel;

public class ColorWheelChooser extends AbstractColorChooserPanel
{
    private static final int SIZE = 160;
    private final float[] hsb = new float[3];
    private JSlider brightness;
    private JPanel wheel;

    @Override
    protected void buildChooser()
    {
        setLayout(new BorderLayout());
        wheel = new JPanel()
        {
            @Override
            protected void paintComponent(Graphics g)
            {
                super.paintComponent(g);
                BufferedImage image = new BufferedImage(SIZE, SIZE, BufferedImage.TYPE_INT_ARGB);
                for (int x = 0; x < SIZE; x++)
                    for (int y = 0; y < SIZE; y++)
                    {
                        float[] hs = toHueSaturation(x, y);
                        if (hs != null)
                            image.setRGB(x, y, Color.HSBtoRGB(hs[0], hs[1], hsb[2]));
                    }
                g.drawImage(image, 0, 0, null);
                int r = SIZE / 2;
                double angle = hsb[0] * 2 * Math.PI;
                int px = (int) (r + Math.cos(angle) * hsb[1] * r);
                int py = (int) (r - Math.sin(angle) * hsb[1] * r);
                g.setColor(Color.BLACK);
                g.drawOval(px - 3, py - 3, 6, 6);
            }
        };
        wheel.setPreferredSize(new Dimension(SIZE, SIZE));
        MouseAdapter mouse = new MouseAdapter()
        {
            @Override
            public void mousePressed(MouseEvent e)
            {
                pick(e.getX(), e.getY());
            }

            @Override
            public void mouseDragged(MouseEvent e)
            {
                pick(e.getX(), e.getY());
            }
        };
        wheel.addMouseListener(mouse);
        wheel.addMouseMotionListener(mouse);
        brightness = new JSlider(0, 100, 100);
        brightness.addChangeListener(e -> {
            hsb[2] = brightness.getValue() / 100f;
            select();
        });
        add(wheel, BorderLayout.CENTER);
        add(brightness, BorderLayout.SOUTH);
    }

    private float[] toHueSaturation(int x, int y)
    {
        double r = SIZE / 2.0;
        double dx = x - r;
        double dy = r - y;
        double distance = Math.hypot(dx, dy);
        if (distance > r)
            return null;
        double angle = Math.atan2(dy, dx);
        if (angle < 0)
            angle += 2 * Math.PI;
        return new float[] { (float) (angle / (2 * Math.PI)), (float) (distance / r) };
    }

    private void pick(int x, int y)
    {
        float[] hs = toHueSaturation(x, y);
        if (hs == null)
            return;
        hsb[0] = hs[0];
        hsb[1] = hs[1];
        select();
    }

    private void select()
    {
        getColorSelectionModel().setSelectedColor(Color.getHSBColor(hsb[0], hsb[1], hsb[2]));
    }

    @Override
    public void updateChooser()
    {
        Color color = getColorFromModel();
        if (color == null)
            return;
        Color.RGBtoHSB(color.getRed(), color.getGreen(), color.getBlue(), hsb);
        if (brightness != null && brightness.getValue() != Math.round(hsb[2] * 100))
            brightness.setValue(Math.round(hsb[2] * 100));
        if (wheel != null)
            wheel.repaint();
    }

    @Override
    public String getDisplayName()
    {
        return "Roue";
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
