package evrilio.talren.gui.wizard;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Dialog;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.Frame;
import java.awt.GridLayout;
import java.awt.Toolkit;
import java.awt.Window;
import java.awt.datatransfer.StringSelection;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

import javax.swing.Icon;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.table.DefaultTableCellRenderer;

import jxl.Workbook;
import jxl.format.Alignment;
import jxl.format.Border;
import jxl.format.BorderLineStyle;
import jxl.format.Colour;
import jxl.write.Blank;
import jxl.write.Label;
import jxl.write.NumberFormat;
import jxl.write.WritableCell;
import jxl.write.WritableCellFeatures;
import jxl.write.WritableCellFormat;
import jxl.write.WritableFont;
import jxl.write.WritableSheet;
import jxl.write.WritableWorkbook;
import jxl.write.WriteException;
import jxl.write.biff.RowsExceededException;

import evrilio.common.Common;
import evrilio.common.Formatter;
import evrilio.common.GUIFactory;
import evrilio.common.List2;
import evrilio.common.LoggedDialog;
import evrilio.common.ProgressMonitor;
import evrilio.common.Resource;
import evrilio.common.SmartList;
import evrilio.common.Tools;
import evrilio.common.XTable;
import evrilio.common.model.DirectTableModel;
import evrilio.common.model.ReadOnlyDirectTableModel;
import evrilio.talren.business.Pattern;
import evrilio.talren.business.Project;
import evrilio.talren.business.ProjectUtils;
import evrilio.talren.file.Config;
import evrilio.talren.gui.FileChooser;
import evrilio.talren.gui.MainFrame;
import evrilio.talren.gui.TalrenFileFilter;
import evrilio.talren.gui.image.Image;
import evrilio.talren.gui.tablemodel.ColorRenderer;
import evrilio.talren.gui.tablemodel.PatternRenderer;

/**
 * Summary viewer, which displays model tables in tabs with associated
 * export actions.
 * <p>
 * Care must be taken to call the
 * {@link #addTab(String, Icon, ReadOnlyDirectTableModel)}
 * method before showing the dialog containing this viewer.
 * <p>
 * This component is made of:
 * <ul>
 * <li>a tabbed pane with several tables with
 * model-bound items (center)</li>
 * <li>a button panel (south), allowing to export to clipboard and to
 * Excel, and to close the viewer</li>
 * </ul>
 */
public class SummaryWizard extends LoggedDialog {

	/**
	 * Unique tab container for each table with
	 * model-bound items.
	 */
	private static class Tab extends JPanel {

		/**
		 * The model on which this tab is based.
		 */
		private final ReadOnlyDirectTableModel tableModel;

		/**
		 * Constructor.
		 * @param tableModel the new tab will be based on this
		 * table model
		 */
		@SuppressWarnings("serial")
		private Tab(ReadOnlyDirectTableModel tableModel) {
			super(new GridLayout(1, 1));
			this.tableModel = tableModel;
			@SuppressWarnings("unchecked")
			XTable table = new XTable(tableModel);
			// One renderer instance is shared by all plain columns. This works because Swing
			// renderers are only used to paint one cell at a time.
			final DefaultTableCellRenderer defaultTableCellRenderer =
					new DefaultTableCellRenderer() {
				public Component getTableCellRendererComponent(
						JTable table, Object value, boolean isSelected,
						boolean hasFocus, int row, int column) {
					JLabel label = (JLabel)super.getTableCellRendererComponent(
							table, value, isSelected, hasFocus, row, column);
					label.setHorizontalAlignment(JLabel.CENTER);
					return label;
				}
			};
			XTable.ColumnedFormattedRenderer columnedFormattedRenderer =
					new XTable.ColumnedFormattedRenderer(tableModel) {
				@Override
				public Component getTableCellRendererComponent(JTable table,
						Object value, boolean isSelected, boolean hasFocus,
						int row, int column) {
					JLabel label = (JLabel)super.getTableCellRendererComponent(
							table, value, isSelected, hasFocus, row, column);
					label.setHorizontalAlignment(JLabel.CENTER);
					return label;
				}
			};
			ColorRenderer colorRenderer = new ColorRenderer();
			PatternRenderer patternRenderer = new PatternRenderer();
			// The renderer is picked from each column's declared class. Doubles use the model's
			// column formatter, and any other class falls back to centered plain text.
			for (int i = 0; i < table.getColumnCount(); i++) {
				if (table.getColumnClass(i).equals(Double.class)) {
					table.getColumn(i).setCellRenderer(
							columnedFormattedRenderer);
				} else if (table.getColumnClass(i).equals(
						Color.class)) {
					table.getColumn(i).setCellRenderer(
							colorRenderer);
				} else if (table.getColumnClass(i).equals(
						Pattern.class)) {
					table.getColumn(i).setCellRenderer(
							patternRenderer);
				} else {
					table.getColumn(i).setCellRenderer(
							defaultTableCellRenderer);
				}
			}
			JScrollPane tableScrollPane = new JScrollPane(table);
			add(tableScrollPane);
		}

		/**
		 * Returns the table model upon which this tab is based.
		 * @return the internal table model
		 */
		private ReadOnlyDirectTableModel getTableModel() {
			return tableModel;
		}

	}

	/**
	 * Simple bridge for direct non read-only table models, in order
	 * to force them to be considered as read-only, without having
	 * to override the method
	 * {@link DirectTableModel#isCellEditable(int, int)}.
	 */
	public static class NonReadOnlyDirectTableModelBridge
	extends ReadOnlyDirectTableModel {
	
		/**
		 * The direct table model upon which this bridge is based.
		 */
		private final DirectTableModel source;
	
		/**
		 * Constructor.
		 * @param source table model bridged to
		 */
		public NonReadOnlyDirectTableModelBridge(DirectTableModel source) {
			this.source = source;
		}
	
		/**
		 * Returns the internal tool-tips of the table bridged
		 * to this model.
		 * @return the tool-tips of the bridged table, one for
		 * each column
		 */
		@Override
		public String[] getTooltips() {
			return source.getTooltips();
		}
	
		/**
		 * Returns the formatter for the table bridged to this
		 * model.
		 * @param columnName the name of the column giving the
		 * formatter's type
		 * @return the column's formatter, if any, <code>null</code>
		 * else
		 */
		@Override
		public Formatter getFormatterFor(String columnName) {
			return source.getFormatterFor(columnName);
		}
	
		/**
		 * Returns the string for the given row in the table
		 * bridged to this model.
		 * @param rowIndex row index
		 * @return the string of the bridged table's row
		 */
		@Override
		public String getStringForRow(int rowIndex) {
			return source.getStringForRow(rowIndex);
		}
	
		/**
		 * Returns the number of rows in this model.
		 * @return number of rows
		 */
		@Override
		public int getRowCount() {
			return source.getRowCount();
		}
	
		/**
		 * Returns the number of columns in this model.
		 * @return number of columns
		 */
		@Override
		public int getColumnCount() {
			return source.getColumnCount();
		}
	
		/**
		 * Returns the name of a given column in the table
		 * bridged to this model.
		 * @param columnIndex column index
		 * @return the column's name
		 */
		@SuppressWarnings("deprecation")
		@Override
		public String getColumnName(int columnIndex) {
			return source.getColumnName(columnIndex);
		}
	
		/**
		 * Returns the class for a given column of the table
		 * bridged to this model.
		 * @param columnIndex column index
		 * @return the column's class
		 */
		@SuppressWarnings("deprecation")
		@Override
		public Class<?> getColumnClass(int columnIndex) {
			return source.getColumnClass(columnIndex);
		}
	
		/**
		 * Returns the value at the given coordinates in the
		 * table bridged to this model.
		 * @param rowIndex row index
		 * @param columnIndex column index
		 * @return the searched table value
		 */
		@SuppressWarnings("deprecation")
		@Override
		public Object getValueAt(int rowIndex, int columnIndex) {
			return source.getValueAt(rowIndex, columnIndex);
		}
	
	}

	/**
	 * Tabbed pane, handling tabs for each table in the
	 * summary viewer.
	 */
	private final GUIFactory.PJTabbedPane tabbedPane;

	/**
	 * Standard file filter for excel files, which performs
	 * extension and link matching.
	 */
	@SuppressWarnings("serial")
	private static final TalrenFileFilter EXCEL_FILE_FILTER =
			new TalrenFileFilter() {
		public boolean accept(File f) {
			if (f.isDirectory()) {
				return true;
			}
			// Windows shortcut files are followed. They pass only when they point to a directory
			// or to a file ending with this filter's extension.
			if (f.getPath().toLowerCase(Locale.ROOT).endsWith(".lnk")) {
				File linkedFile = FileChooser.getLinkedFile(f);
				// link on a directory?
				if (linkedFile != null && linkedFile.isDirectory()) {
					return true;
				}
				// link on an excel file?
				if (linkedFile != null
						&& linkedFile.getName().toLowerCase(Locale.ROOT)
								.endsWith(getExtension().toLowerCase(
										Locale.ROOT))) {
					return true;
				}
				return false;
			}
			if (f.getName().toLowerCase(Locale.ROOT).endsWith(".xls")) {
				return true;
			}
			return false;
		}
		public String getDescription() {
			return Resource.getLabel("fichiers_excel");
		}
		public String getExtension() {
			return ".xls";
		}
		public boolean isExclusive() {
			return true;
		}
	};

	/**
	 * Summary viewer builder: builds a modal dialog, with
	 * copy and export buttons and a button to close down
	 * the viewer.
	 * @param title title of viewer's dialog frame
	 * @param initialSize initial size for the dialog frame
	 */
	public SummaryWizard(String title, Dimension initialSize) {
		// The dialog is modal, so tabs must be added before setVisible, because that call blocks
		// until the dialog closes.
		super(MainFrame.getMainFrame(), title, true);
		JPanel mainPanel = new JPanel(new BorderLayout());
		setContentPane(mainPanel);
		// build button panel
		JPanel buttonPanel = new JPanel();
		JButton copyButton = new JButton(
				Resource.getLabel("copier"),
				Image.getIcon(new String[] {"export_clipboard_icon.png"}));
		copyButton.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				// This assumes at least one tab was added. With none, getSelectedIndex() is -1 and
				// getComponentAt throws.
				exportToClipboard(((Tab)tabbedPane.getComponentAt(
						tabbedPane.getSelectedIndex())).getTableModel(),
						SummaryWizard.this, null);
			}
		});
		buttonPanel.add(copyButton);
		JButton exportButton = new JButton(
				Resource.getLabel("exporter"),
				Image.getIcon(new String[] {"export_excel_icon.png"}));
		exportButton.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				try {
					exportToExcel(((Tab)tabbedPane.getComponentAt(
							tabbedPane.getSelectedIndex())).getTableModel(),
							SummaryWizard.this, null);
				} catch (IOException ex) {
					Common.getLogger().error(
							ex, SummaryWizard.this);
				}
			}
		});
		buttonPanel.add(exportButton);
		JButton closeButton = new JButton(Resource.getLabel("fermer"));
		closeButton.setPreferredSize(new Dimension(80, 26));
		closeButton.setFont(closeButton.getFont().deriveFont(Font.BOLD));
		closeButton.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				dispose();
			}
		});
		buttonPanel.add(closeButton);
		mainPanel.add(buttonPanel, BorderLayout.SOUTH);
		// create tabbed pane
		tabbedPane = new GUIFactory.PJTabbedPane();
		mainPanel.add(tabbedPane, BorderLayout.CENTER);
		// show windows in a decent (no full-screen) size
		setSize(initialSize);
		// center window on main frame
		setLocationRelativeTo(MainFrame.getMainFrame());
		// set window resize
		setResizable(true);
		// Closing from the title bar disposes the dialog, just like the close button.
		setDefaultCloseOperation(JDialog.DISPOSE_ON_CLOSE);
	}

	/**
	 * Adds a tab based on the given table model.
	 * @param title tab's title
	 * @param icon tab's icon (could be omitted)
	 * @param tableModel table model on which the new
	 *        tab will be based on
	 */
	public void addTab(String title, Icon icon,
			ReadOnlyDirectTableModel tableModel) {
		tabbedPane.addTab(title, icon, new Tab(tableModel));
	}

	/**
	 * Exports the given table model to the clip board,
	 * ready to be pasted on Excel for instance.
	 * @param tableModel table model containing data to
	 *        be copied
	 * @param parent parent window
	 * @param progressMonitor if not <code>null</code>, will show
	 *        progression of operation and allow to stop it; may
	 *        be omitted
	 */
	public static void exportToClipboard(
			ReadOnlyDirectTableModel tableModel,
			Window parent,
			ProgressMonitor progressMonitor) {
		exportToClipboard(tableModel, parent, progressMonitor, true);
	}

	/**
	 * Exports the given table model to the clip board,
	 * ready to be pasted on Excel for instance.
	 * @param tableModel table model containing data to
	 *        be copied
	 * @param parent parent window
	 * @param progressMonitor if not <code>null</code>, will show
	 *        progression of operation and allow to stop it; may
	 *        be omitted
	 * @param showConfirmation shows confirmation dialog
	 *        upon success
	 */
	public static void exportToClipboard(
			ReadOnlyDirectTableModel tableModel,
			Window parent,
			ProgressMonitor progressMonitor,
			boolean showConfirmation) {
		// A null monitor is replaced with a local one, so the progress and stop calls below need
		// no null checks.
		if (progressMonitor == null) {
			progressMonitor = new ProgressMonitor();
		}
		progressMonitor.setPercentage(0);
		try {
			// get the whole clip board at a time
			StringBuilder stringBuilder = new StringBuilder();
			// process each line separately
			for (int i = 0; i < tableModel.getRowCount(); i++) {
				// The percentage is taken before each row, so it runs from 0 up to (n-1)/n*100 and
				// reaches 100 only after the loop. An empty model skips the loop and puts an empty
				// string on the clipboard.
				progressMonitor.setPercentage(
						100.0 * i / tableModel.getRowCount());
				Object[] row = tableModel.getRow(i);
				// within any single line, process the various
				// columns separately...
				for (int j = 0; j < row.length; j++) {
					stringBuilder.append(valueOf(row[j]));
					if (j < row.length - 1) {
						// ...and separate any two columns with a tabulation
						stringBuilder.append("\t");
					}
					// The stop check runs after each cell. Stopping returns before the clipboard
					// is touched, so a cancelled copy leaves the clipboard as it was.
					if (progressMonitor.isStopped()) {
						return;
					}
				}
				// line separator
				if (i < tableModel.getRowCount() - 1) {
					// ...and separate any two lines with a new line character
					stringBuilder.append("\n");
				}
			}
			StringSelection ss = new StringSelection(
					stringBuilder.toString());
			Toolkit.getDefaultToolkit().getSystemClipboard().setContents(
					ss, null);
			progressMonitor.setPercentage(100.0d);
			if (showConfirmation) {
				JOptionPane.showMessageDialog(
						parent,
						Resource.getLabel(
								"donnees_copiees_avec_succes")
						+ " !");
			}
		} catch (Exception ex) {
			Common.getLogger().error(ex, parent);
		}
	}
	/**
	 * Convenient method returning a string for the given object.
	 * @param o the object to get string for
	 * @return the correct string representing the given object
	 */
	private static String valueOf(Object o) {
		// do not use Excel decimal separator here!
		if (o instanceof Double) {
			return ((Double)o).toString();
		}
		if (o instanceof Integer) {
			return ((Integer)o).toString();
		}
		// Colors are spelled out as components, e.g. red gives "R=255,G=0,B=0". The Excel export
		// writes the same text.
		if (o instanceof Color) {
			return "R=" + ((Color)o).getRed()
					+ ",G=" + ((Color)o).getGreen()
					+ ",B=" + ((Color)o).getBlue();
		}
		return Tools.convertToPretty(String.valueOf(o));
	}
	/**
	 * Exports the given table model to an Excel file.
	 * The file is chosen by prompting the user using
	 * a {@link FileChooser}.
	 * @param tableModel table model containing data to
	 *        be copied
	 * @param parent parent window (used to centre the
	 *        file chooser on it)
	 * @param progressMonitor if not <code>null</code>, will show
	 *        progression of operation and allow to stop it; may
	 *        be omitted
	 * @throws IOException if the file cannot be written
	 */
	public static void exportToExcel(
			ReadOnlyDirectTableModel tableModel,
			Window parent,
			ProgressMonitor progressMonitor)
					throws IOException {
		exportToExcel(tableModel, parent, progressMonitor, true);
	}
	/**
	 * Exports the given table model to an Excel file.
	 * The file is chosen by prompting the user using
	 * a {@link FileChooser}.
	 * @param tableModel table model containing data to
	 *        be copied
	 * @param parent parent window (used to centre the
	 *        file chooser on it)
	 * @param progressMonitor if not <code>null</code>, will show
	 *        progression of operation and allow to stop it; may
	 *        be omitted
	 * @param showConfirmation shows confirmation dialog
	 *        upon success or on file error
	 * @throws IOException if the file cannot be written and
	 *         <code>showConfirmation</code> is <code>false</code>
	 */
	public static void exportToExcel(
			ReadOnlyDirectTableModel tableModel,
			Window parent,
			ProgressMonitor progressMonitor,
			boolean showConfirmation)
					throws IOException {
		if (progressMonitor == null) {
			progressMonitor = new ProgressMonitor();
		}
		File selectedFile = null;
		try {
			// prompt the user for an excel file, only
			// allowing excel files to be selected
			if (parent instanceof Frame) {
				selectedFile = new FileChooser(
						(Frame)parent,
						Resource.getLabel(
								"enregistrer_sous_excel"),
						FileChooser.FileChooserType.SAVE_DIALOG,
						Config.getConfig().getLastDirectoryUsed() == null ? null : new File(Config.getConfig()
								.getLastDirectoryUsed()),
						new TalrenFileFilter[] {EXCEL_FILE_FILTER},
						EXCEL_FILE_FILTER).getSelectedFile();
			} else {
				selectedFile = new FileChooser(
						(Dialog)parent,
						Resource.getLabel(
								"enregistrer_sous_excel"),
						FileChooser.FileChooserType.SAVE_DIALOG,
						Config.getConfig().getLastDirectoryUsed() == null ? null : new File(Config.getConfig()
								.getLastDirectoryUsed()),
						new TalrenFileFilter[] {EXCEL_FILE_FILTER},
						EXCEL_FILE_FILTER).getSelectedFile();
			}
			if (selectedFile == null) {
				// file chooser was cancelled
				return;
			}
			// The comparison ignores case, so "A.XLS" keeps its name. Any other name gets ".xls"
			// added, for example "report" becomes "report.xls".
			if (!selectedFile.getAbsolutePath()
					.toLowerCase(Locale.ROOT)
					.endsWith(".xls")) {
				// no select extension: add it
				selectedFile = new File(selectedFile.getAbsolutePath()
						+ ".xls");
			}
			// The overwrite question is asked after the extension is added, so it checks the file
			// that will really be written.
			if (selectedFile.exists()) {
				// ask for confirmation before overriding this file
				int res = JOptionPane.showConfirmDialog(
						parent,
						Resource.getLabel("etes_vous_sur_ecraser"),
						Resource.getLabel("question"),
						JOptionPane.YES_NO_OPTION);
				// Only an explicit Yes goes on; No or closing the dialog cancels the export.
				if (res != JOptionPane.YES_OPTION) {
					return;
				}
			}
			WritableWorkbook workbook =
					Workbook.createWorkbook(selectedFile);
			WritableSheet sheet = workbook.createSheet(
					Resource.getLabel("excel_feuille_1"), 0);
			// keep a list of cell formats so that equal
			// formats are reused instead of duplicated
			List2<WritableCellFormat> valueCellFormats =
					new SmartList<WritableCellFormat>();
			// shows which column is being processed:
			// start from upper left corner
			int columnIndex = 0;
			// column's name to be used for file header
			WritableCellFormat columnNameFormat =
					new WritableCellFormat(new WritableFont(
							WritableFont.TAHOMA, 10, WritableFont.BOLD));
			columnNameFormat.setAlignment(Alignment.CENTRE);
			columnNameFormat.setBackground(Colour.LIGHT_TURQUOISE);
			columnNameFormat.setBorder(
					Border.ALL, BorderLineStyle.THIN, Colour.GRAY_50);
			columnNameFormat.setWrap(true);
			// cell in table, which is formatted if number
			// (according to format given in table model)
			WritableCellFormat defaultValueCellFormat =
					new WritableCellFormat(
							new WritableFont(WritableFont.TAHOMA, 10));
			defaultValueCellFormat.setBackground(Colour.LIGHT_GREEN);
			defaultValueCellFormat.setBorder(
					Border.ALL, BorderLineStyle.THIN, Colour.GRAY_50);
			// fill the header area with the default cell color
			for (int i = 0; i < 50; i++) {
				for (int j = 0; j <= 6; j++) {
					sheet.addCell(new Blank(i, j, defaultValueCellFormat));
				}
			}
			// add export date in plain format
			sheet.addCell(new Label(
					0, 0,
					Resource.getLabel("date_exportation") + " : "
					+ SimpleDateFormat
					.getDateTimeInstance().format(new Date()),
					defaultValueCellFormat));
			// add model path in plain format
			Project project = ProjectUtils.getProject();
			sheet.addCell(new Label(
					0, 1,
					Resource.getLabel("chemin_projet") + " : "
					+ project.getFile().getAbsolutePath(),
					defaultValueCellFormat));
			// add model title in plain format
			sheet.addCell(new Label(
					0, 2,
					Resource.getLabel("titre_projet") + " : "
					+ project.getCalculationTitle(),
					defaultValueCellFormat));
			// add model business number in plain format
			sheet.addCell(new Label(
					0, 3,
					Resource.getLabel("affaire_projet") + " : "
					+ project.getBusinessNumber(),
					defaultValueCellFormat));
			// start processing all rows/columns of table
			for (int i = 0; i < tableModel.getColumnCount(); i++) {
				// Progress follows columns, not cells, because the sheet is filled one column at a
				// time, all rows included.
				progressMonitor.setPercentage(
						100.0 * i / tableModel.getColumnCount());
				// add the column's name, with the column's
				// tooltip as cell comment
				Label columnNameLabel = new Label(
						columnIndex + i, 8, Tools.convertToPretty(
								tableModel.getColumnName(i))
								.replace(" ", "\n"),
						columnNameFormat);
				WritableCellFeatures
				columnNameWritableCellFeatures =
				new WritableCellFeatures();
				// getTooltips() must hold at least getColumnCount() entries, or this indexing
				// throws.
				columnNameWritableCellFeatures.setComment(
						Tools.convertToPretty(tableModel.getTooltips()[i]));
				columnNameLabel.setCellFeatures(
						columnNameWritableCellFeatures);
				// add formatted cell to sheet
				sheet.addCell(columnNameLabel);
				for (int j = 0; j < tableModel.getRowCount(); j++) {
					// Stopping returns without workbook.write() or close(), so the file stays as
					// createWorkbook left it.
					if (progressMonitor.isStopped()) {
						return;
					}
					// process contained object as number (can be either
					// a double, a string, or some other generic object)
					Object value = tableModel.getValueAt(j, i);
					// Only non-empty strings are parsed. The first parse that succeeds wins:
					// Integer, then Double, then Double with commas turned into points (e.g. "1,5"
					// becomes 1.5). A string that fails all three stays a string.
					if ((value instanceof String)
							&& !((String)value).isEmpty()) {
						try {
							value = new Integer((String)value);
						} catch (NumberFormatException ex) {
							try {
								value = new Double((String)value);
							} catch (NumberFormatException exc1) {
								try {
									value = new Double(
											((String)value).replace(
													",", "."));
								} catch (NumberFormatException exc2) {
									// not a number: keep it
									// as a string
								}
							}
						}
					}
					WritableCell valueCell = null;
					if (value instanceof Double) {
						// get number formatter used in table model
						// for retrieved column...
						Formatter formatter = tableModel
								.getFormatterFor(
										tableModel.getColumnName(i));
						if (formatter != null
								&& formatter.getFormat()
								instanceof DecimalFormat) {
							// ...convert it to excel format
							DecimalFormat decimalFormat =
									(DecimalFormat)formatter.getFormat();
							// The column's DecimalFormat pattern is handed to the Excel number
							// format. The value is written as a true number and only its display
							// follows the table's format.
							WritableCellFormat valueCellFormat =
									new WritableCellFormat(
											new WritableFont(
													WritableFont.TAHOMA, 10),
											new NumberFormat(decimalFormat
													.toPattern()));
							valueCellFormat.setBackground(Colour.LIGHT_GREEN);
							valueCellFormat.setBorder(
									Border.ALL, BorderLineStyle.THIN,
									Colour.GRAY_50);
							// check whether create format is not
							// equals to a previous one
							int found = -1;
							// The loop keeps going after a match, so the last equal format in the
							// list is reused. Reusing equal formats stops a new cell format from
							// being added for every numeric cell.
							for (int k = 0; k < valueCellFormats.size(); k++) {
								if (valueCellFormats.get(k).equals(
										valueCellFormat)) {
									found = k;
								}
							}
							if (found > -1) {
								valueCellFormat = valueCellFormats.get(found);
							} else {
								valueCellFormats.add(valueCellFormat);
							}
							// Data rows start at sheet row 9, one below the column header row 8,
							// so table row j lands on sheet row j + 9.
							valueCell = new jxl.write.Number(columnIndex + i, j + 9,
									((Double)value).doubleValue(),
									valueCellFormat);
						} else {
							// A Double in a column with no DecimalFormatter is still written as a
							// number, using the default format.
							valueCell = new jxl.write.Number(columnIndex + i, j + 9,
									((Double)value).doubleValue(),
									defaultValueCellFormat);
						}
					} else if (value instanceof Integer) {
						// add integer as is, formatted
						valueCell = new jxl.write.Number(columnIndex + i, j + 9,
								((Integer)value).doubleValue(),
								defaultValueCellFormat);
					} else if (value instanceof Color) {
						// add color in RGB text format
						String s = "R=" + ((Color)value).getRed()
								+ ",G=" + ((Color)value).getGreen()
								+ ",B=" + ((Color)value).getBlue();
						valueCell = new Label(columnIndex + i, j + 9, s,
								defaultValueCellFormat);
					} else {
						// any other type, view it as simple string
						valueCell = new Label(columnIndex + i, j + 9,
								value.toString(), defaultValueCellFormat);
					}
					// add cell to sheet
					sheet.addCell(valueCell);
				}
				// adjust column width
				sheet.setColumnView(columnIndex + i, 15);
			}
			// add one space column
			sheet.setColumnView(columnIndex + tableModel.getColumnCount(), 5);
			// move to next column index, after tail space added
			columnIndex += tableModel.getColumnCount() + 1;
			// adjust height of the column's names row
			sheet.setRowView(8, 1000);
			// write all to file and close it
			workbook.write();
			workbook.close();
			if (showConfirmation) {
				JOptionPane.showMessageDialog(
						parent,
						Resource.getLabel(
								"donnees_exportees_avec_succes")
						+ "\n"
						+ selectedFile.getAbsolutePath());
			}
		} catch (RowsExceededException ex) {
			Common.getLogger().error(ex, parent);
		} catch (WriteException ex) {
			Common.getLogger().error(ex, parent);
		} catch (java.io.FileNotFoundException ex) {
			if (!showConfirmation) {
				throw ex;
			}
			JOptionPane.showMessageDialog(
					parent,
					Resource.getLabel(
							"erreur_fichier_bloque")
					+ "\n" + (selectedFile == null ? "null"
							: selectedFile.getAbsolutePath()),
							Resource.getLabel("erreur"),
							JOptionPane.ERROR_MESSAGE);
		} catch (IOException ex) {
			// A FileNotFoundException never gets here, because the earlier catch already takes it,
			// so this test never holds.
			if (ex instanceof java.io.FileNotFoundException) {
				throw ex;
			}
			// Other I/O errors are rethrown for silent callers and shown in a dialog otherwise.
			if (!showConfirmation) {
				throw ex;
			}
			JOptionPane.showMessageDialog(
					parent,
					Resource.getLabel(
							"erreur_fichier_inconnue")
					+ "\n" + (selectedFile == null ? "null"
							: selectedFile.getAbsolutePath()),
							Resource.getLabel("erreur"),	
							JOptionPane.ERROR_MESSAGE);
		} catch (Exception ex) {
			Common.getLogger().error(ex, parent);
		}
	}

}
