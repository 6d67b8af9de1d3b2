package evrilio.talren.gui.propertypanel;

import java.awt.Component;

import javax.swing.JComponent;
import javax.swing.JList;
import javax.swing.ListCellRenderer;

/**
 * Rendu de liste déroulante qui donne à chaque élément une bulle d'aide reprenant son texte,
 * lisible même quand la liste est trop étroite.
 */
public class ComboBoxToolTipRenderer<E> implements ListCellRenderer<E>
{
    private final ListCellRenderer<? super E> renderer;

    public ComboBoxToolTipRenderer(ListCellRenderer<? super E> renderer)
    {
        this.renderer = renderer;
    }

    public Component getListCellRendererComponent(JList<? extends E> list, E value, int index, boolean isSelected, boolean cellHasFocus)
    {
        // The wrapped renderer does the rendering; only the tooltip is added.
        Component component = renderer.getListCellRendererComponent(list, value, index, isSelected, cellHasFocus);
        if (component instanceof JComponent)
            ((JComponent) component).setToolTipText(value == null ? null : value.toString());
        return component;
    }
}
