package evrilio.talren.gui;

import javax.swing.JPanel;

/**
 * Partie droite de la barre du haut, à côté du MenuPanel. Les boutons des outils du noeud choisi
 * sont posés par le MenuPanel dans son propre groupe "outils disponibles" ; ce panneau occupe la
 * place restante de la barre, dans le même fond.
 */
public class ToolPanel extends JPanel {

    public ToolPanel() {
        // Transparent, so the bar's background shows through the empty space.
        setOpaque(false);
    }
}
