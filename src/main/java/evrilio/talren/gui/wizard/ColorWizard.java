/*
 * Shows a modal colour chooser and returns the colour picked, or null on cancel. showColorChooser
 * builds a new JColorChooser with three chooser panels and a label as its preview. It creates the
 * dialog with OK and cancel listeners, moves the label to the top of the dialog's first panel,
 * then shows the dialog. The static fields are shared between the method and its listeners: the
 * listeners set color and dispose the dialog. Because createDialog is called modal, setVisible
 * blocks until then, so the return that follows reads the value they stored.
 */
package evrilio.talren.gui.wizard;

import ch.randelshofer.quaqua.colorchooser.ColorWheelChooser;
import ch.randelshofer.quaqua.colorchooser.CrayonsChooser;
import ch.randelshofer.quaqua.colorchooser.SwatchesChooser;

import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;

import javax.swing.JColorChooser;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.colorchooser.AbstractColorChooserPanel;

import evrilio.common.Resource;

public class ColorWizard
{
    /**
     * Static state is replaced on every call, so the listener objects can reach the chooser, the
     * dialog and the result after the method has set them up.
     */
    private static JColorChooser colorChooser;
    private static JDialog dialog;
    private static Color color;
    private static JLabel previewComponent;
    
    private ColorWizard()
    {
        // Private constructor to hide implicit public one
    }
    
    public static Color showColorChooser(Window parent, Color currentColor)
    {
        ColorWizard.colorChooser = new JColorChooser(currentColor);
        
        ColorWizard.colorChooser.setChooserPanels(
            new AbstractColorChooserPanel[] {
                new ColorWheelChooser(),
                new CrayonsChooser(),
                new SwatchesChooser()
            });

        previewComponent = new JLabel(Resource.getLabel("apercu_couleur"));
        previewComponent.setPreferredSize(new Dimension(300, 32));
        previewComponent.setMinimumSize(new Dimension(300, 32));
        // Any property change on the label repaints its parent's background with the chooser's
        // current colour. The null check covers changes fired while the label has no parent.
        previewComponent.addPropertyChangeListener(
                new PropertyChangeListener() {

                    @Override
                    public void propertyChange(PropertyChangeEvent evt) 
                    {
                        Component parentComponent = previewComponent.getParent();
                        if (parentComponent != null)
                        {
                            parentComponent.setBackground(colorChooser.getColor());
                        }
                    }
                });
        
        colorChooser.setPreviewPanel(previewComponent);
        
        ColorWizard.dialog = JColorChooser.createDialog(
                parent,
                Resource.getLabel("choisissez_couleur"),
                true,
                ColorWizard.colorChooser,
                new ActionListener()
                {
                    @Override
                    public void actionPerformed(ActionEvent e)
                    {
                        color = colorChooser.getColor();
                        dialog.dispose();
                    }
                },
                new ActionListener()
                {
                    @Override
                    public void actionPerformed(ActionEvent e)
                    {
                        color = null;
                        dialog.dispose();
                    }
                });
        
        // Put the preview label at the top of the first panel of the dialog
        for (Component component : ((JPanel) dialog.getContentPane()).getComponents())
        {
            // Adding the label to another container removes it from the chooser's preview area,
            // since a Swing component has only one parent. Only the first JPanel child receives
            // it, at index 0.
            if (component instanceof JPanel)
            {
                ((JPanel) component).add(previewComponent, 0);
                break;
            }
        }
        
        dialog.setSize(576, 612);
        dialog.setLocationRelativeTo(parent);
        dialog.setVisible(true);
        
        return color;
    }
    
}
