package evrilio.talren.gui.print.block;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Font;
import java.awt.Graphics2D;
import java.awt.Image;
import java.awt.RenderingHints;
import java.awt.font.FontRenderContext;
import java.awt.geom.Rectangle2D;

import evrilio.common.Formatter;
import evrilio.common.List2;
import evrilio.common.SmartList;
import evrilio.common.Tools;
import evrilio.common.model.DirectTableModel;
import evrilio.common.model.ReadOnlyDirectTableModel;
import evrilio.talren.business.Pattern;
import evrilio.talren.gui.paint.AbsoluteFontShape;
import evrilio.talren.gui.paint.AbstractFontShape;
import evrilio.talren.gui.print.PrintConstants;

/**
 * Un bloc affichant un tableau.
 */
public class TableBlock extends AbstractBlock {
  /**
   * Constante indiquant la longueur par défaut de la hauteur de la ligne.
   */
  protected static final int H_Y = 15;
  /**
   * Constante indiquant le décalage à gauche du tableau.
   */
  protected static final int _DECALAGE_GAUCHE_TABLEAU = 5;
  /**
   * Trait utilisé pour les lignes de titre du tableau.
   */
  protected static final BasicStroke DEFAULT_TITLE_LINE_WIDTH = new BasicStroke(1.4f);
  /**
   * Le tableau sous la forme de liste (si la liste dépasse 1, on est en
   * forme horizontale).
   */
  protected final List2<Object[][]> _listeTabs;
  /**
   * Le tableau.
   */
  protected final Object[][] _tab;
  /**
   * Les tailles des colonnes.
   */
  protected int[] columnWiths;
  /**
   * Indique la largeur totale du tableau.
   */
  protected int _largeurTotale;
  /**
   * Indique l'ajout numérique optionnel après le rang.
   */
  protected String additionalRank;
  /**
   * Indique si le bloc doit être opaque ou non.
   */
  protected final boolean opaque;

  /**
   * Constructeur d'une TableBlock avec le nom passé en paramètre et la tableModel.
   *
   * @param nom le nom du tableau.
   * @param tableModel la table model du tableau à afficher.
   */
  public TableBlock(final String nom, final DirectTableModel tableModel) {
    this(nom, tableModel, false);
  }

  /**
   * Constructeur d'une TableBlock avec le nom passé en paramètre et la tableModel.
   *
   * @param nom le nom du tableau.
   * @param tableModel la table model du tableau à afficher.
   * @param opaque le bloc est opaque s'il est à true, transparent sinon
   */
  public TableBlock(final String nom, final DirectTableModel tableModel, final boolean opaque) {
    this(nom, tableModel, new NullHeaderReplacer(), opaque);
  }

  /**
   * Constructeur d'une TableBlock avec le nom passé en paramètre et le tableModel, et un HeaderReplacer.
   *
   * @param nom le nom du tableau.
   * @param tableModel la table model du tableau à afficher.
   * @param headerReplacer le <tt>HeaderReplacer</tt> remplaçant les titres du tableau par d'autres chaînes.
   */
  public TableBlock(final String nom, final DirectTableModel tableModel, final HeaderReplacer headerReplacer) {
    this(nom, tableModel, headerReplacer, false);
  }

  /**
   * Constructeur d'une TableBlock avec le nom passé en paramètre et le tableModel, et un HeaderReplacer.
   *
   * @param nom le nom du tableau.
   * @param tableModel la table model du tableau à afficher.
   * @param headerReplacer le <tt>HeaderReplacer</tt> remplaçant les titres du tableau par d'autres chaînes.
   * @param opaque le bloc est opaque s'il est à true, transparent sinon
   */
  public TableBlock(final String nom, final DirectTableModel tableModel, final HeaderReplacer headerReplacer, final boolean opaque) {
    super(nom);
    this.opaque = opaque;
    // Création de _tab
    this._tab = new Object[tableModel.getRowCount() + 1][];
    // Affectation des noms des colonnes
    String[] headers = new String[tableModel.getColumnCount()];
    for (int i = 0; i < headers.length; i++) {
      String header = headerReplacer.getReplacementStringFor(tableModel.getColumnName(i));
      // A null replacement falls back to the model's own column name; either way the header goes
      // through Tools.convertToPretty.
      headers[i] = header == null ? Tools.convertToPretty(tableModel.getColumnName(i)) : Tools.convertToPretty(header);
    }
    this._tab[0] = headers;
    for (int i = 1; i < _tab.length; i++) {
      _tab[i] = new Object[tableModel.getColumnCount()];
      for (int j = 0; j < _tab[i].length; j++) {
        _tab[i][j] = tableModel.getValueAt(i - 1, j);
        if (_tab[i][j] instanceof Integer) {
          // Les entiers sont convertis directement en chaîne
          _tab[i][j] = "" + ((Integer) _tab[i][j]).intValue();
        } else if (_tab[i][j] instanceof Double) {
          // Doubles are formatted with the column's formatter; any failure, including a missing
          // formatter, leaves "#" in the cell.
          try {
            _tab[i][j] = tableModel.getFormatterFor(tableModel.getColumnName(j)).valueToString(_tab[i][j]);
          } catch (Exception e) {
            _tab[i][j] = "#";
          }
        } else if (!(_tab[i][j] instanceof Color)
                && !(_tab[i][j] instanceof Pattern)) {
          // Everything except Integer, Double, Color and Pattern is turned into a string, so null
          // values print as "null" after prettifying.
          _tab[i][j] = Tools.convertToPretty(String.valueOf(_tab[i][j]));
        }
      }
    }
    // A new block holds its table as the only entry of _listeTabs, and getWidth multiplies by the
    // size of this list.
    this._listeTabs = new SmartList();
    this._listeTabs.add(_tab);
  }

  /**
   * Renvoie de l'ajout numérique optionnel après le rang.
   *
   * @return l'ajout numérique optionnel après le rang
   */
  public String getAdditionalRank() {
    return additionalRank;
  }

  /**
   * Affecte l'ajout numérique optionnel après le rang.
   *
   * @param additionalRank l'ajout numérique optionnel après le rang
   */
  public void setAdditionalRank(String additionalRank) {
    this.additionalRank = additionalRank;
  }

  /**
   * Calcule les largeurs des colonnes.
   *
   * @param g2d le <tt>Graphics2D</tt> associé.
   */
  protected void calculateWidths(Graphics2D g2d) {
    // Widths are cached in columnWiths; drawBlock only calls this while columnWiths is null, so
    // later font changes are not reflected.
    columnWiths = new int[_tab[0].length];
    _largeurTotale = 0;
    // Measured with the render context that AbsoluteFontShape draws the cells with, whatever graphics draws first.
    final FontRenderContext frc = new FontRenderContext(null, RenderingHints.VALUE_TEXT_ANTIALIAS_LCD_HRGB, RenderingHints.VALUE_FRACTIONALMETRICS_ON);
    int larg = 0;
    for (int i = 0; i < _tab[0].length; i++) {
      for (int j = 0; j < _tab.length; j++) {
        if (_tab[j][i] instanceof String) {
          int l;
          if (j == 0) {
            // Headers are drawn in bold, so they are measured in bold; the font is switched back
            // to plain before the data rows are measured.
            g2d.setFont(g2d.getFont().deriveFont(Font.BOLD));
            l = (int) Math.ceil(Tools.getStringWidth((String) _tab[j][i],
                    g2d.getFont(), frc));
            g2d.setFont(g2d.getFont().deriveFont(Font.PLAIN));
          } else {
            l = (int) Math.ceil(Tools.getStringWidth((String) _tab[j][i],
                    g2d.getFont(), frc));
          }
          larg = larg < l ? l : larg;
        } else if (_tab[j][i] instanceof Color
                || _tab[j][i] instanceof Pattern) {
          larg = larg < getColorCellWidth() ? getColorCellWidth() : larg;
        }
      }
      // Four pixels of padding per column; a column whose cells are all empty or of another type
      // gets width 4, which drawBlock treats as a separator column.
      columnWiths[i] = larg + 4;
      _largeurTotale += columnWiths[i];
      larg = 0;
    }
  }

  /**
   * Gets the width of the block representing each <code>Color</code>.
   *
   * @return the width of a colored block
   */
  protected int getColorCellWidth() {
    // Color and Pattern cells do not measure text, so this fixed width is their minimum column
    // width.
    return 50;
  }

  /* (non-Javadoc)
   * @see evrilio.talren.gui.print.block.Block#drawBlock(java.awt.Graphics2D)
   */
  @Override
  public synchronized void drawBlock(final Graphics2D g2d) {
    g2d.setFont(PrintConstants.ARIAL_PLAIN_10);
    // Calcul des tailles des colonnes
    if (columnWiths == null) {
      calculateWidths(g2d);
    }
    // Everything is drawn 10 pixels lower, which is why the background rectangles start at _y -
    // 10; the translation is undone at the end of the method.
    g2d.translate(0, 10);

    if (opaque) {
      g2d.setColor(Color.WHITE);
      g2d.fillRect(
              _x, _y - 10,
              getWidth() + 5, getHeight() + 5);
      g2d.setColor(Color.BLACK);
    }

    if (_selected) {
      g2d.setColor(Color.GREEN.darker());
      g2d.fillRect(
              _x, _y - 10,
              getWidth() + 5, getHeight() + 5);
      g2d.setColor(Color.BLACK);
    }

    if (!_nom.isEmpty()) {
      // Titre du tableau
      g2d.setFont(g2d.getFont().deriveFont(Font.BOLD));
      g2d.fill(new AbsoluteFontShape((additionalRank == null) ? _nom : (_nom + additionalRank),
              _x,
              _y,
              AbstractFontShape.AnchorLocation.BOTTOM_LEFT_CENTERED,
              g2d));
      // Le titre est souligné
      g2d.drawLine(_x, _y + 2,
              _x + (int) Math.ceil(Tools.getStringWidth(_nom, g2d.getFont(), g2d.getFontRenderContext())), _y + 2);
      g2d.setFont(g2d.getFont().deriveFont(Font.PLAIN));
    }

    // The -1 seed lets getLast() be compared before any separator exists, and the check j - 1 !=
    // getLast() keeps two adjacent narrow columns from both being recorded.
    final List2<Integer> seperatorColumns = new SmartList(new Integer[]{-1});

    int x = _x + _DECALAGE_GAUCHE_TABLEAU;
    // With no title the grid starts 7 pixels above _y, which the 10-pixel translation brings back
    // to 3 pixels below it; with a title it starts 10 pixels below _y (20 after the translation)
    // to leave room for the underlined name.
    int y = _y + (_nom.isEmpty() ? -7 : 10);
    int x_temp;
    int positionCol = 0;
    for (final Object[][] tab : this._listeTabs) {
      for (int i = 0; i < tab.length; i++) {
        if (i == 0) { // Les labels sont grisés
          x_temp = x;
          g2d.setColor(Color.LIGHT_GRAY);
          for (int j = 0; j < tab[i].length; j++) {
            g2d.fill(new Rectangle2D.Double(x_temp, y + (i
                    * TableBlock.H_Y), (int) this.columnWiths[j], TableBlock.H_Y));
            // A column of width 4 or less, the padding alone, marks a separator; the grey fill
            // spans the column after it for the whole table height.
            if (columnWiths[j] <= 4 && j - 1 != seperatorColumns.getLast()) {
              seperatorColumns.add(j);
              g2d.fill(new Rectangle2D.Double(x_temp + columnWiths[seperatorColumns.getLast()],
                      y, columnWiths[seperatorColumns.getLast() + 1],
                      tab.length * TableBlock.H_Y));
            }
            x_temp += columnWiths[j];
          }
          // The first column is shaded grey down the full height, so it reads as a row-label
          // column.
          g2d.fill(new Rectangle2D.Double(x, y, columnWiths[0],
                  tab.length * TableBlock.H_Y));
          g2d.setColor(Color.BLACK);
        }
        for (int j = 0; j < tab[i].length; j++) {
          // A separator column is filled dark grey in every row, the header included.
          if (seperatorColumns.contains(j)) {
            g2d.setColor(Color.DARK_GRAY);
            g2d.fill(new Rectangle2D.Double(x + positionCol, y + (i * TableBlock.H_Y), columnWiths[j], TableBlock.H_Y));
            g2d.setColor(Color.BLACK);
          }
          if (i == 0) {
            g2d.drawLine(x + positionCol, y,
                    x + positionCol, y + (tab.length * TableBlock.H_Y)); // Ligne verticale
          }
          if (tab[i][j] instanceof Color) { // Couleur
            g2d.setColor((Color) tab[i][j]);
            g2d.fill(new Rectangle2D.Double(
                    x + positionCol + 0.5, y + (i * TableBlock.H_Y) + 0.5,
                    columnWiths[j] - 1.0, TableBlock.H_Y - 0.5));
            g2d.setColor(Color.BLACK);
          } else if (tab[i][j] instanceof Pattern) { // Image
            g2d.drawImage(((Pattern) tab[i][j]).getImage().getScaledInstance(16, 16, Image.SCALE_AREA_AVERAGING),
                    x + positionCol, y + (i * TableBlock.H_Y), null);
          } else { // Chaîne de caractères
            if (i == 0) {
              g2d.setFont(g2d.getFont().deriveFont(Font.BOLD));
              g2d.fill(
                      new AbsoluteFontShape(String.valueOf(tab[i][j]),
                      ((double) x) + positionCol + (columnWiths[j] / 2.0), y + (i * TableBlock.H_Y) + 10,
                      AbstractFontShape.AnchorLocation.BOTTOM_AND_HORIZONTALLY_CENTERED,
                      g2d));
              g2d.setFont(g2d.getFont().deriveFont(Font.PLAIN));
            } else {
              g2d.fill(
                      new AbsoluteFontShape(String.valueOf(tab[i][j]),
                      ((double) x) + positionCol + (columnWiths[j] / 2.0), y + (i * TableBlock.H_Y) + 10,
                      AbstractFontShape.AnchorLocation.BOTTOM_AND_HORIZONTALLY_CENTERED,
                      g2d));
            }
          }
          // positionCol adds up the widths to the left of the current column and is reset to zero
          // after each row.
          positionCol += columnWiths[j];
        }

        // The lines above the header row and above the first data row (i = 0 and 1) use the
        // thicker title stroke.
        if (i < 2) { // Les grilles de titres sont grosses
          g2d.setStroke(TableBlock.DEFAULT_TITLE_LINE_WIDTH);
          g2d.drawLine(x, y + (i * TableBlock.H_Y), x + _largeurTotale,
                  y + (i * TableBlock.H_Y));
          g2d.setStroke(new BasicStroke(1.0f));
        } else {
          g2d.drawLine(x, y + (i * TableBlock.H_Y), x + _largeurTotale,
                  y + (i * TableBlock.H_Y));
        }
        positionCol = 0;
      }
      g2d.drawLine(x, y + (tab.length * TableBlock.H_Y), x + _largeurTotale,
              y + (tab.length * TableBlock.H_Y));
      // Ligne verticale
      g2d.drawLine(x + _largeurTotale, y, x + _largeurTotale,
              y + (tab.length * TableBlock.H_Y));
      g2d.setStroke(TableBlock.DEFAULT_TITLE_LINE_WIDTH);
      g2d.drawLine(x + _largeurTotale, y, x + _largeurTotale, y + H_Y);
      g2d.setStroke(new BasicStroke(1.0f));
      // i runs to tab.length inclusive, so each separator also gets a thick segment on the bottom
      // border of the table.
      for (int i = 2; i < tab.length + 1; i++) {
        for (final int column : seperatorColumns) {
          g2d.setStroke(TableBlock.DEFAULT_TITLE_LINE_WIDTH);
          x_temp = x;
          // x_temp reaches the left edge of the column just after the separator, whose width is
          // used next; a separator in the last column would index past columnWiths.
          for (int c = 0; c < column + 1; c++) {
            x_temp += columnWiths[c];
          }
          g2d.drawLine(x_temp, y + (i * TableBlock.H_Y),
                  x_temp + columnWiths[column + 1],
                  y + (i * TableBlock.H_Y));
          // Ligne verticale
          g2d.drawLine(x_temp, y, x_temp, y + (tab.length * TableBlock.H_Y));
          g2d.drawLine(x_temp + columnWiths[column + 1], y,
                  x_temp + columnWiths[column + 1],
                  y + (tab.length * TableBlock.H_Y));
          g2d.setStroke(new BasicStroke(1.0f));
        }
      }
    }
    g2d.translate(0, -10);
  }

  /* (non-Javadoc)
   * @see evrilio.talren.gui.print.block.Block#getHeight()
   */
  @Override
  public int getHeight() {
    // Height counts only the first table's rows plus the header row, with 20 extra pixels when
    // there is a title.
    return this._listeTabs.getFirst().length * TableBlock.H_Y
            + (_nom.isEmpty() ? 0 : 20);
  }

  /* (non-Javadoc)
   * @see evrilio.talren.gui.print.block.Block#getWidth()
   */
  @Override
  public int getWidth() {
    return this._listeTabs.size() * this._largeurTotale
            + TableBlock._DECALAGE_GAUCHE_TABLEAU;
  }

  /**
   * A method allowing to truncate the model of a table in several TableBlocks. Useful when the table is too big
   * to fit in a single page.
   *
   * @param nom the name of the array
   * @param tableModel the model to be truncated
   * @param sizeInRows the maximal number of rows for a single block
   * @return an array of TableBlocks that will be printed together
   */
  public static TableBlock[] truncateTableBlocks(final String nom, final DirectTableModel tableModel, final int sizeInRows) {
    return truncateTableBlocks(nom, tableModel, sizeInRows, new NullHeaderReplacer());
  }

  /**
   * A method allowing to truncate the model of a table in several TableBlocks. Useful when the table is too big
   * to fit in a single page.
   *
   * @param nom the name of the array
   * @param tableModel the model to be truncated
   * @param sizeInRows the maximal number of rows for a single block
   * @param rowsLeftForFirstBlock the maximum number of rows that will be printed for the first block
   * @return an array of TableBlocks that will be printed together
   */
  public static TableBlock[] truncateTableBlocks(final String nom, final DirectTableModel tableModel, final int sizeInRows, final int rowsLeftForFirstBlock) {
    return truncateTableBlocks(nom, tableModel, sizeInRows, rowsLeftForFirstBlock, new NullHeaderReplacer());
  }

  /**
   * A method allowing to truncate the model of a table in several <tt>TableBlock</tt>s. Useful when the table is too big
   * to fit in a single page.
   *
   * @param nom the name of the array
   * @param tableModel the model to be truncated
   * @param sizeInRows the maximal number of rows for a single block
   * @param headerReplacer le <tt>HeaderReplacer</tt> remplaçant les titres du tableau par d'autres chaînes.
   * @return an array of TableBlocks that will be printed together
   */
  public static TableBlock[] truncateTableBlocks(final String nom, final DirectTableModel tableModel, final int sizeInRows, final HeaderReplacer headerReplacer) {
    // One row of each block goes to the header, so each block takes sizeInRows - 1 data rows. For
    // example, 25 rows with sizeInRows 11 give ceil(25 / 10) = 3 blocks holding 10, 10 and 5 rows.
    final int finalSizeInRows = sizeInRows - 1;
    // A sizeInRows of 1 makes this a division by zero; zero model rows give an empty array.
    final TableBlock[] tableBlocks = new TableBlock[(int) Math.ceil(((double) tableModel.getRowCount()) / finalSizeInRows)];
    for (int i = 0; i < tableBlocks.length; i++) {
      tableBlocks[i] = new TableBlock(nom, new TableModelSplitter(tableModel, finalSizeInRows * i, Math.min(finalSizeInRows, tableModel.getRowCount() - finalSizeInRows * i)), headerReplacer);
      if (tableBlocks.length > 1) {
        // The "(i/n)" rank is appended to the title only when the table really spans more than one
        // block.
        tableBlocks[i].setAdditionalRank(" (" + (i + 1) + "/" + tableBlocks.length + ")");
      }
    }
    return tableBlocks;
  }

  /**
   * A method allowing to truncate the model of a table in several <tt>TableBlock</tt>s. Useful when the table is too big
   * to fit in a single page.
   *
   * @param nom the name of the array
   * @param tableModel the model to be truncated
   * @param sizeInRows the maximal number of rows for a single block
   * @param rowsLeftForFirstBlock the maximum number of rows that will be printed for the first block
   * @param headerReplacer le <tt>HeaderReplacer</tt> remplaçant les titres du tableau par d'autres chaînes.
   * @return an array of TableBlocks that will be printed together
   */
  public static TableBlock[] truncateTableBlocks(final String nom, final DirectTableModel tableModel, final int sizeInRows, final int rowsLeftForFirstBlock, final HeaderReplacer headerReplacer) {
    final int finalSizeInRows = sizeInRows - 1;
    // Three rows are reserved for the title; when fewer than one row remains, the first block
    // falls back to the normal block size.
    int rowsLeft = rowsLeftForFirstBlock - 3; // Take into account the space taken by the name of the table
    if (rowsLeft < 1) {
      rowsLeft = finalSizeInRows;
    }
    final TableBlock[] tableBlocks;
    // First block shorter than the others (if allowed by rowsLeft)
    if (tableModel.getRowCount() - rowsLeft > 0) {
      tableBlocks = new TableBlock[1 + (int) Math.ceil(((double) (tableModel.getRowCount() - rowsLeft)) / finalSizeInRows)];
    } else {
      tableBlocks = new TableBlock[(int) Math.min(1, Math.ceil(((double) tableModel.getRowCount()) / finalSizeInRows))];
    }
    for (int i = 0; i < tableBlocks.length; i++) {
      if (i == 0) {
        tableBlocks[i] = new TableBlock(nom, new TableModelSplitter(tableModel, 0, Math.min(rowsLeft, tableModel.getRowCount())), headerReplacer);
      } else if (i == 1) {
        tableBlocks[i] = new TableBlock(nom, new TableModelSplitter(tableModel, rowsLeft, Math.min(finalSizeInRows, tableModel.getRowCount() - rowsLeft)), headerReplacer);
      } else {
        // Block i (i >= 2) starts after the short first block and i - 1 full blocks.
        tableBlocks[i] = new TableBlock(nom, new TableModelSplitter(tableModel, finalSizeInRows * (i - 1) + rowsLeft, Math.min(finalSizeInRows, tableModel.getRowCount() - finalSizeInRows * (i - 1) - rowsLeft)), headerReplacer);
      }
      if (tableBlocks.length > 1) {
        tableBlocks[i].setAdditionalRank(" (" + (i + 1) + "/" + tableBlocks.length + ")");
      }
    }
    return tableBlocks;
  }

  /**
   * A read-only view of the rows rowOffset to rowOffset + sizeInRows - 1 of another model. Row
   * indices are shifted by the offset and every column query is passed through unchanged.
   */
  private static class TableModelSplitter extends ReadOnlyDirectTableModel {

    private final DirectTableModel tableModel;
    private final int rowOffset;
    private final int sizeInRows;

    private TableModelSplitter(final DirectTableModel tableModel, final int rowOffset, final int sizeInRows) {
      this.tableModel = tableModel;
      this.rowOffset = rowOffset;
      this.sizeInRows = sizeInRows;
    }

    @Override
    public Formatter getFormatterFor(final String columnName) {
      return this.tableModel.getFormatterFor(columnName);
    }

    @Override
    public String getStringForRow(final int rowIndex) {
      return this.tableModel.getStringForRow(rowIndex + this.rowOffset);
    }

    @Override
    public String[] getTooltips() {
      return this.tableModel.getTooltips();
    }

    @Override
    public Class<?> getColumnClass(final int columnIndex) {
      return this.tableModel.getColumnClass(columnIndex);
    }

    @Override
    public int getColumnCount() {
      return this.tableModel.getColumnCount();
    }

    @Override
    public String getColumnName(final int columnIndex) {
      return this.tableModel.getColumnName(columnIndex);
    }

    @Override
    public int getRowCount() {
      return this.sizeInRows;
    }

    @Override
    public Object getValueAt(final int rowIndex, final int columnIndex) {
      return this.tableModel.getValueAt(rowIndex + this.rowOffset, columnIndex);
    }
  }

  /**
   * Returns each header unchanged, so the TableBlock constructor keeps the model's column names.
   */
  private static class NullHeaderReplacer implements HeaderReplacer {

    @Override
    public String getReplacementStringFor(String header) {
      return header;
    }
  }

  /**
   * A public interface to facilitate header replacement
   */
  public interface HeaderReplacer {

    /**
     * Returns the replacement string for the header
     * @param header the initial header
     * @return the replacement string for this header
     */
    String getReplacementStringFor(String header);
  }
}
