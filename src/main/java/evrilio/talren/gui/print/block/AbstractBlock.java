package evrilio.talren.gui.print.block;

import evrilio.common.Resource;

/**
 * Base des blocs d'une page imprimée : nom, position (en points de page) et état de sélection.
 * Les sous-classes dessinent le bloc et donnent sa taille.
 */
public abstract class AbstractBlock implements Block {
  /**
   * Nom du bloc : le libellé de la clé donnée si elle est définie, sinon le texte donné.
   */
  protected String _nom;
  /**
   * Abscisse du coin haut gauche.
   */
  protected int _x;
  /**
   * Ordonnée du coin haut gauche.
   */
  protected int _y;
  /**
   * Le bloc est sélectionné (dans l'aperçu avant impression).
   */
  protected boolean _selected;

  protected AbstractBlock(final String nom) {
    // A null name stays null. A name that is a defined resource key is replaced by its label.
    this._nom = nom != null && Resource.isDefined(nom) ? Resource.getLabel(nom) : nom;
  }

  public int getX() {
    return this._x;
  }

  public void setX(final int x) {
    this._x = x;
  }

  public int getY() {
    return this._y;
  }

  public void setY(final int y) {
    this._y = y;
  }

  public boolean isSelected() {
    return this._selected;
  }

  public void setSelected(final boolean selected) {
    this._selected = selected;
  }

  public boolean contains(final int x, final int y) {
    // Both edges count as inside, so the block is hit over width + 1 by height + 1 points.
    return x >= this._x && x <= this._x + getWidth() && y >= this._y && y <= this._y + getHeight();
  }

  public String getName() {
    return this._nom;
  }
}
