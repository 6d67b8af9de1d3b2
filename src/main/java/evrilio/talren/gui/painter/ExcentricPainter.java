package evrilio.talren.gui.painter;

import java.awt.Graphics2D;

import evrilio.talren.business.paintinfo.PaintInfo;

/**
 * Peintre d'un objet qui n'est pas lui-même un élément dessinable du projet (surfaces de rupture,
 * gestionnaire de résultats) : il dessine en coordonnées réelles, y retourné.
 */
public interface ExcentricPainter {

	/**
	 * Same contract as AbstractPainter.paint, but the painter holds no project element.
	 */
	void paint(Graphics2D g2d, PaintInfo paintInfo);
}
