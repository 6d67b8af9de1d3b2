package evrilio.talren.gui.undo.component;

import java.awt.Graphics2D;
import java.awt.event.MouseListener;
import java.awt.event.MouseMotionListener;

/**
 * Greffon installe sur un composant annulable : il recoit les evenements souris du composant et
 * dessine par-dessus celui-ci.
 */
public interface ComponentPlugin extends MouseListener, MouseMotionListener
{
    /**
     * Dessine le greffon, apres le composant lui-meme.
     */
    void paintPlugin(Graphics2D g2d);
}
