package evrilio.talren.gui.print.block;

import java.awt.Color;
import java.awt.Graphics2D;
import java.util.StringTokenizer;

import evrilio.common.List2;
import evrilio.common.SmartList;
import evrilio.common.Tools;
import evrilio.talren.gui.paint.AbsoluteFontShape;
import evrilio.talren.gui.paint.AbstractFontShape;
import evrilio.talren.gui.print.PrintConstants;

/**
 * Un bloc affichant un nom suivi de sa valeur textuelle.
 */
public class TextBlock extends AbstractBlock {
  /**
   * La valeur du TextBlock.
   */
  private List2<String> _valeur;
  /**
   * Nombre de pixels occupé par le nom.
   */
  private int _nbPixelsNom = -1;
  /**
   * Taille totale, c'est à dire le plus grand nombre de _nbPixelsNom et le nombre de pixel
   * occupé par le plus grande valeur.
   */
  private int _tailleTotale = -1;
  /**
   * Indique si le bloc doit être opaque ou non.
   */
  private final boolean opaque;

  /* Constructeurs */
  /**
   * Construit un TextBlock, non opaque.
   *
   * @param nom le nom du TextBlock à conserver.
   * @param valeur la valeur de caractéristique à conserver.
   */
  public TextBlock(final String nom, final String valeur) {
    this(nom, valeur, false);
  }

  /**
   * Construit un TextBlock.
   *
   * @param nom le nom du TextBlock à conserver.
   * @param valeur la valeur de caractéristique à conserver.
   * @param opaque le bloc est opaque s'il est à true, transparent sinon
   */
  public TextBlock(final String nom, String valeur, final boolean opaque) {
    super(nom);
    this.opaque = opaque;
    _valeur = new SmartList();
    // Null or blank values are shown as "N/A", so _valeur always holds at least one line.
    if (valeur != null && !valeur.trim().isEmpty()) {
      valeur = Tools.convertToPretty(valeur);
      // "§" splits the value into one printed line per token; empty tokens between consecutive
      // separators are dropped by StringTokenizer.
      if (valeur.contains("§")) {
        StringTokenizer stringTokenizer = new StringTokenizer(valeur, "§");
        while (stringTokenizer.hasMoreTokens()) {
          _valeur.add(stringTokenizer.nextToken());
        }
        if (_valeur.size() == 0) {
          _valeur.add("N/A");
        }
      } else {
        _valeur.add(valeur);
      }
    } else {
      _valeur.add("N/A");
    }
  }

  /**
   * Permet de dessiner le bloc.
   *
   * @param g2d l'objet graphique.
   */
  @Override
  public synchronized void drawBlock(final Graphics2D g2d) {
    final String ch = this._nom + " : ";
    g2d.setFont(PrintConstants.ARIAL_GRAS_10);
    final AbsoluteFontShape titleFontShape =
            new AbsoluteFontShape(ch, this._x, this._y + 12,
            AbstractFontShape.AnchorLocation.BOTTOM_LEFT_CENTERED, g2d);
    g2d.setFont(PrintConstants.ARIAL_PLAIN_10);
    // The title width is measured in the bold font on the first draw only and kept; value lines
    // begin at that x offset.
    if (this._nbPixelsNom == -1) {
      this._nbPixelsNom = titleFontShape.getIntegerDimensions().width;
    }
    final AbsoluteFontShape[] valuesFontShapes = new AbsoluteFontShape[this._valeur.size()];
    for (int i = 0; i < valuesFontShapes.length; i++) {
      valuesFontShapes[i] =
              new AbsoluteFontShape(this._valeur.get(i),
              this._x + this._nbPixelsNom, this._y + 12 + (i * 12),
              AbstractFontShape.AnchorLocation.BOTTOM_LEFT_CENTERED, g2d);
    }

    // The total width is computed once, on the first draw. Until then getWidth returns -1, so the
    // opaque and selection backgrounds use that width only if they come after this step.
    if (this._tailleTotale == -1) {
      int tailleMax = this._nbPixelsNom
              + valuesFontShapes[0].getIntegerDimensions().width;
      int taille;
      for (int i = 1; i < this._valeur.size(); i++) {
        // This is always true here because _tailleTotale is set only after the loop.
        if (this._tailleTotale == -1) {
          taille = this._nbPixelsNom
                  + valuesFontShapes[i].getIntegerDimensions().width;
          if (taille > tailleMax) {
            tailleMax = taille;
          }
        }
      }
      this._tailleTotale = tailleMax;
    }
    if (opaque) {
      g2d.setColor(Color.WHITE);
      g2d.fillRect(
              _x, _y,
              getWidth(), getHeight() + 2);
      g2d.setColor(Color.BLACK);
    }
    if (this._selected) {
      g2d.setColor(Color.GREEN.darker());
      g2d.fillRect(
              _x, _y,
              getWidth(), getHeight() + 2);
      g2d.setColor(Color.BLACK);
    }

    g2d.fill(titleFontShape);
    for (int i = 0; i < valuesFontShapes.length; i++) {
      g2d.fill(valuesFontShapes[i]);
    }
  }

  /**
   * @see Block#getHeight()
   */
  @Override
  public int getHeight() {
    // Each value line takes 12 pixels; the title shares the first line.
    return 12 * this._valeur.size();
  }

  /**
   * @see Block#getWidth()
   */
  @Override
  public int getWidth() {
    return _tailleTotale;
  }
}
