/*
 * Contract for a positioned, selectable printable block: coordinates, size, hit testing against a
 * point, a name, and drawing itself onto a Graphics2D.
 */
package evrilio.talren.gui.print.block;

import java.awt.Graphics2D;

/**
 * Représentation d'un bloc elementaire imprimable.
 */
public interface Block {

	public int getX();

	public void setX(int x);

	public int getY();

	public void setY(int y);

	public boolean isSelected();

	public void setSelected(boolean selected);

	public boolean contains(int x, int y);

	public int getWidth();

	public int getHeight();

	public void drawBlock(Graphics2D g2d);

	public String getName();
}
