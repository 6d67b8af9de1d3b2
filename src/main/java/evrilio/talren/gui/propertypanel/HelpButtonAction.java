package evrilio.talren.gui.propertypanel;

import java.awt.BorderLayout;
import java.awt.Image;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.ImageIcon;
import javax.swing.JLabel;
import javax.swing.JScrollPane;

import evrilio.common.LoggedDialog;
import evrilio.common.Resource;

/**
 * Action d'un bouton d'aide : ouvre une fenêtre montrant une figure explicative.
 */
public class HelpButtonAction implements ActionListener
{
    private final Window owner;
    private final String titleKey;
    private final boolean modal;
    private final Image image;

    /**
     * @param owner fenêtre parente
     * @param titleKey clé du titre de la fenêtre
     * @param modal vrai pour une fenêtre modale
     * @param image figure affichée
     */
    public HelpButtonAction(Window owner, String titleKey, boolean modal, Image image)
    {
        this.owner = owner;
        this.titleKey = titleKey;
        this.modal = modal;
        this.image = image;
    }

    public void actionPerformed(ActionEvent e)
    {
        // A new dialog is built on every click, so repeated clicks open several windows when the
        // dialog is not modal.
        LoggedDialog dialog = new LoggedDialog(owner, Resource.getLabel(titleKey), modal);
        dialog.getContentPane().setLayout(new BorderLayout());
        // The scroll pane keeps a figure larger than the screen reachable.
        dialog.getContentPane().add(new JScrollPane(new JLabel(new ImageIcon(image))), BorderLayout.CENTER);
        dialog.pack();
        // Positioning comes after pack, because centring uses the packed size.
        dialog.setLocationRelativeTo(owner);
        dialog.setVisible(true);
    }
}
