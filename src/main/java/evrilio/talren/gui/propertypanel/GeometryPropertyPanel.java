/*
 * Builds a two-tab Swing panel that shows the current project's points and segments as tables and
 * lets the user add, edit, delete and bulk-import them. Both table models read straight from
 * ProjectUtils.getProject() on every call, so they hold no copy of the geometry and row i is
 * always the project's i-th point or segment. Most changes are wrapped in undoable edits that are
 * run with doo(), added to the main frame's undo manager and followed by MainFrame.updateAll().
 * Each tab keeps a small State value that sets which buttons are enabled and what the graphical
 * panel shows as selected. Import workers plug the point and segment rules into the clipboard and
 * text import wizards, which report skipped rows through the ImportMessage classes at the end.
 */
package evrilio.talren.gui.propertypanel;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Font;
import java.awt.GridLayout;
import java.awt.KeyEventDispatcher;
import java.awt.KeyboardFocusManager;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.FocusAdapter;
import java.awt.event.FocusEvent;
import java.awt.event.KeyEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.geom.Point2D;
import java.io.File;
import java.text.ParseException;
import java.util.HashMap;
import java.util.Map;
import java.util.Map.Entry;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JMenuItem;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JPopupMenu;
import javax.swing.JScrollPane;
import javax.swing.JTabbedPane;
import javax.swing.JTextField;
import javax.swing.KeyStroke;
import javax.swing.SwingConstants;
import javax.swing.SwingUtilities;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;
import javax.swing.table.DefaultTableCellRenderer;
import javax.swing.table.TableCellRenderer;
import javax.swing.table.TableColumn;

import evrilio.common.Formatter;
import evrilio.common.GUIFactory;
import evrilio.common.List2;
import evrilio.common.Resource;
import evrilio.common.Sequence;
import evrilio.common.SmartList;
import evrilio.common.Tools;
import evrilio.common.XTable;
import evrilio.common.model.DirectTableModel;
import evrilio.common.model.PassiveDirectTableModel;
import evrilio.common.model.ReadOnlyDirectTableModel;
import evrilio.talren.business.ElementaryPaintable;
import evrilio.talren.business.Point;
import evrilio.talren.business.PointUtils;
import evrilio.talren.business.ProjectUtils;
import evrilio.talren.business.Segment;
import evrilio.talren.business.SegmentUtils;
import evrilio.talren.business.StandardPoint;
import evrilio.talren.business.StandardSegment;
import evrilio.talren.business.control.ControlSet;
import evrilio.talren.business.control.GeometryDuplicatedPointsError;
import evrilio.talren.business.control.OptimizedControlSet;
import evrilio.talren.business.paintinfo.PaintInfo;
import evrilio.talren.business.paintinfo.PaintInfoBuilder;
import evrilio.talren.file.Config;
import evrilio.talren.gui.FileChooser;
import evrilio.talren.gui.GraphicalPanel;
import evrilio.talren.gui.MainFrame;
import evrilio.talren.gui.NullTabPreviewPainter;
import evrilio.talren.gui.TalrenFileFilter;
import evrilio.talren.gui.image.Image;
import evrilio.talren.gui.tool.GeometryCreationTool;
import evrilio.talren.gui.tool.PointModificationTool.TemporaryGeometryCompilator;
import evrilio.talren.gui.tool.SelectionSource;
import evrilio.talren.gui.tool.ToolContextBuilder;
import evrilio.talren.gui.tool.ToolUtils;
import evrilio.talren.gui.undo.PointAdditionEdit;
import evrilio.talren.gui.undo.PointDeletionEdit;
import evrilio.talren.gui.undo.PointModificationEdit;
import evrilio.talren.gui.undo.PointOnSegmentAdditionEdit;
import evrilio.talren.gui.undo.PointToPointModificationEdit;
import evrilio.talren.gui.undo.PointToSegmentModificationEdit;
import evrilio.talren.gui.undo.PointsDeletionEdit;
import evrilio.talren.gui.undo.SegmentAdditionEdit;
import evrilio.talren.gui.undo.SegmentDeletionEdit;
import evrilio.talren.gui.undo.SegmentsDeletionEdit;
import evrilio.talren.gui.wizard.AbstractImportWizard.ImportWorker;
import evrilio.talren.gui.wizard.AbstractImportWizard.ImportWorker.FieldWorker;
import evrilio.talren.gui.wizard.AbstractImportWizard.ImportWorker.ImportMessage;
import evrilio.talren.gui.wizard.AbstractImportWizard.ImportWorker.ImportReport;
import evrilio.talren.gui.wizard.AbstractImportWizard.ImportWorker.NumberFieldWorker;
import evrilio.talren.gui.wizard.ClipboardImportWizard;
import evrilio.talren.gui.wizard.TXTImportWizard;

/**
 * The point tab is added first and the segment tab second, and setSelectedElementaryPaintable and
 * update() rely on those fixed indexes 0 and 1.
 */
public class GeometryPropertyPanel extends AbstractPropertyPanel {

	// Tabbed pane components
	private final JTabbedPane tabbedPane;

	/**
	 * Table of segments tab
	 */
	private final SegmentTab segmentTab = new SegmentTab();
	/**
	 * Table of points tab
	 */
	private final PointTab pointTab = new PointTab();

	/**
	 * Import callbacks for points. Clearing deletes every point together with every segment in one
	 * undoable edit. Each imported row becomes a fresh point whose X and Y the field workers set
	 * in place. Each point is added as its own undo edit, and the frame is refreshed once at the
	 * end.
	 */
	private static final ImportWorker<Point> POINT_IMPORT_WORKER = new ImportWorker<Point>() {
		@Override
		public boolean objectsExist() {
			return ProjectUtils.getProject().getPointCount() > 0;
		}

		@Override
		public void removeObjects(ImportReport importReport) {
			MainFrame.getMainFrame().getUndoManager().addEdit(new PointsDeletionEdit(ProjectUtils.getProject().getPoints(), ProjectUtils.getProject().getSegments()).doo());
		}

		@Override
		public Point createObject(ImportReport importReport) {
			// The point takes its number from PointUtils when it is created, before any coordinate
			// is known; the field workers then only move it.
			return new StandardPoint(ProjectUtils.getProject(), PointUtils.getNextValidNumber(0));
		}

		@Override
		public void addObject(Point object, ImportReport importReport) {
			MainFrame.getMainFrame().getUndoManager().addEdit(new PointAdditionEdit(object).doo());
		}

		@Override
		public void finalizeImport(ImportReport importReport) {
			MainFrame.getMainFrame().updateAll();
		}

		@SuppressWarnings("unchecked")
		@Override
		public FieldWorker<Point>[] getFieldWorkers() {
			// Lists the fields the wizard can fill for a point: X first, then Y, both parsed with
			// the meter formatter.
			return new FieldWorker[] { GeometryPropertyPanel.POINT_X_FIELD_WORKER, GeometryPropertyPanel.POINT_Y_FIELD_WORKER };
		}
	};

	/**
	 * Sets X and keeps the current Y. It changes the point in place and returns the same instance,
	 * while the segment field workers return new segment objects.
	 */
	private static final FieldWorker<Point> POINT_X_FIELD_WORKER = new NumberFieldWorker<Point>() {
		@Override
		protected Formatter getFormatter() {
			return PropertyPanel.METER_DECIMAL_FORMATTER;
		}

		@Override
		protected Point setValueOnObject(double value, Point point, ImportReport importReport) {
			point.setLocation(value, point.getY());
			return point;
		}

		@Override
		public String getName() {
			return Resource.getLabel("x");
		}
	};

	/**
	 * Mirror of the X worker: sets Y and keeps the current X on the same point instance.
	 */
	private static final FieldWorker<Point> POINT_Y_FIELD_WORKER = new NumberFieldWorker<Point>() {
		@Override
		protected Formatter getFormatter() {
			return PropertyPanel.METER_DECIMAL_FORMATTER;
		}

		@Override
		protected Point setValueOnObject(double value, Point point, ImportReport importReport) {
			point.setLocation(point.getX(), value);
			return point;
		}

		@Override
		public String getName() {
			return Resource.getLabel("y");
		}
	};

	/**
	 * Import callbacks for segments. Each row starts as a segment between the two placeholder
	 * points, the field workers swap in real points by name, and addObject keeps only complete
	 * segments that pass the length, duplicate and intersection checks. Clearing deletes all
	 * segments in one edit and leaves the points untouched.
	 */
	private static final ImportWorker<Segment> SEGMENT_IMPORT_WORKER = new ImportWorker<Segment>() {
		@Override
		public boolean objectsExist() {
			return ProjectUtils.getProject().getSegmentCount() > 0;
		}

		@Override
		public void removeObjects(ImportReport importReport) {
			MainFrame.getMainFrame().getUndoManager().addEdit(new SegmentsDeletionEdit(ProjectUtils.getProject().getSegments()).doo());
		}

		@Override
		public Segment createObject(ImportReport importReport) {
			// Starts from the two placeholder points so that addObject can tell, by identity,
			// whether a field worker failed to resolve a point name.
			return new StandardSegment(ProjectUtils.getProject(), SegmentUtils.getNextValidNumber(0), NULL_POINT_1, NULL_POINT_2);
		}

		@Override
		public void addObject(Segment segment, ImportReport importReport) {
			// A placeholder is still present only when a field worker could not resolve that end,
			// and the worker has already logged a message, so the row is dropped without a second
			// message.
			if (segment.getPoint1() == NULL_POINT_1 || segment.getPoint2() == NULL_POINT_2) {
				return;
			}
			// point are the same
			if (segment.getLength() < 0.001) {
				// Points closer than 0.001 count as the same place. For example, ends at (1, 2)
				// and (1.0005, 2) give a length of 0.0005 and are reported as same points. Picking
				// one point for both ends gives length 0 and is caught here as well.
				importReport.addImportMessage(new SamePointsMessage(segment.getPoint1().getName(), segment.getPoint2().getName()));
				return;
			}
			// segment already exists
			for (Segment existingSeg : ProjectUtils.getProject().getSegments()) {
				// Points are compared by identity in both directions, so a row 5→3 is refused when
				// segment 3→5 already exists.
				if ((existingSeg.getPoint1() == segment.getPoint1() && existingSeg.getPoint2() == segment.getPoint2()) || (existingSeg.getPoint1() == segment.getPoint2() && existingSeg.getPoint2() == segment.getPoint1())) {
					importReport.addImportMessage(new SegmentAlreadyExistsMessage(segment.getPoint1().getName(), segment.getPoint2().getName()));
					return;
				}
			}
			// segment intersects another
			for (Segment existingSeg : ProjectUtils.getProject().getSegments()) {
				// The first existing segment for which strictlyIntersects is true rejects the row,
				// and the remaining segments are not checked.
				if (existingSeg.strictlyIntersects(segment)) {
					importReport.addImportMessage(new SegmentIntersectsAnotherMessage(segment.getPoint1().getName(), segment.getPoint2().getName()));
					return;
				}
			}
			// Reached only after every check has passed. Each accepted segment is a separate undo
			// edit, so one import can leave many edits on the undo stack.
			MainFrame.getMainFrame().getUndoManager().addEdit(new SegmentAdditionEdit(segment).doo());
		}

		@Override
		public void finalizeImport(ImportReport importReport) {
			MainFrame.getMainFrame().updateAll();
		}

		@SuppressWarnings("unchecked")
		@Override
		public FieldWorker<Segment>[] getFieldWorkers() {
			return new FieldWorker[] { GeometryPropertyPanel.SEGMENT_POINT_1_FIELD_WORKER, GeometryPropertyPanel.SEGMENT_POINT_2_FIELD_WORKER };
		}
	};

	/**
	 * Turns the parsed number into a point name by casting to int and prefixing an empty string.
	 * The cast truncates, so 12.0 and 12.7 both become "12". It uses the first project point with
	 * that name and builds a new segment that keeps the segment's name and its current point 2.
	 */
	private static final FieldWorker<Segment> SEGMENT_POINT_1_FIELD_WORKER = new NumberFieldWorker<Segment>() {
		@Override
		protected Formatter getFormatter() {
			return GUIFactory.INTEGER_FORMATTER;
		}

		@Override
		protected Segment setValueOnObject(double value, Segment segment, ImportReport importReport) {
			// The name is matched as an exact string, so a point whose name has leading zeros or a
			// sign is never found by this worker.
			String point1Name = "" + (int) value;
			for (Point p : ProjectUtils.getProject().getPoints()) {
				if (p.getName().equals(point1Name)) {
					// This check fires only when point 2 already holds a real point. While point 2
					// is still the placeholder, a same-point pair gets through here and is then
					// caught by addObject's length check.
					if (p != segment.getPoint2()) {
						return new StandardSegment(ProjectUtils.getProject(), segment.getName(), p, segment.getPoint2());
					}
					// same point
					else {
						importReport.addImportMessage(new SamePointsMessage(point1Name));
						return segment;
					}
				}
			}
			// unknown point
			importReport.addImportMessage(new UnknownPointMessage(point1Name));
			return segment;
		}

		@Override
		public String getName() {
			return Resource.getLabel("p1"); //$NON-NLS-1$
		}
	};

	/**
	 * Mirror of the point 1 worker for the second end. It keeps point 1 and reports unknown or
	 * identical names the same way.
	 */
	private static final FieldWorker<Segment> SEGMENT_POINT_2_FIELD_WORKER = new NumberFieldWorker<Segment>() {
		@Override
		protected Formatter getFormatter() {
			return GUIFactory.INTEGER_FORMATTER;
		}

		@Override
		protected Segment setValueOnObject(double value, Segment segment, ImportReport importReport) {
			String point2Name = "" + (int) value;
			for (Point p : ProjectUtils.getProject().getPoints()) {
				if (p.getName().equals(point2Name)) {
					if (p != segment.getPoint1()) {
						return new StandardSegment(ProjectUtils.getProject(), segment.getName(), segment.getPoint1(), p);
					}
					// same point
					else {
						importReport.addImportMessage(new SamePointsMessage(point2Name));
						return segment;
					}
				}
			}
			// unknown point
			importReport.addImportMessage(new UnknownPointMessage(point2Name));
			return segment;
		}

		@Override
		public String getName() {
			return Resource.getLabel("p2"); //$NON-NLS-1$
		}
	};

	/**
	 * Placeholder ends for segments being imported, bound to NULL_PROJECT. They are declared after
	 * the workers that use them, which works because createObject reads them only when it is
	 * called, once static initialization is done.
	 */
	private static final Point NULL_POINT_1 = new StandardPoint(ProjectUtils.NULL_PROJECT, "-1"); //$NON-NLS-1$
	private static final Point NULL_POINT_2 = new StandardPoint(ProjectUtils.NULL_PROJECT, "-2"); //$NON-NLS-1$

	/**
	 * Builds the panel with no row preselected.
	 */
	public GeometryPropertyPanel() {
		this(null);
	}

	/**
	 * This panel never blocks validation of the property view.
	 */
	@Override
	public boolean isCorrect() {
		return true;
	}

	/**
	 * Builds the tabs, then applies the preselection last, because selecting a row needs both
	 * tables to exist. Tab titles carry the count only when it is positive: "Points (4)" for four
	 * points, and just the label for none.
	 */
	public GeometryPropertyPanel(ElementaryPaintable selectedElementaryPaintable) {
		super();

		// Creating tabbed pane
		tabbedPane = new JTabbedPane();
		// Installs a NullTabPreviewPainter under this client property of the tabbed pane.
		tabbedPane.putClientProperty("lafwidgets.tabbedpanePreviewPainter", new NullTabPreviewPainter()); //$NON-NLS-1$

		// Creating panel
		JPanel geometryPropPanel = new BackButtonAndTitlePanel(GUIFactory.createLabel("geometrie_titre", "geometrie"), null);

		// Creating points and segments titles
		tabbedPane.addTab(Resource.getLabel("points") + ((ProjectUtils.getProject().getPointCount() > 0) ? " (" + ProjectUtils.getProject().getPointCount() + ")" : ""), null, pointTab, Resource.getLabel("points")); //$NON-NLS-1$ //$NON-NLS-2$
		tabbedPane.addTab(Resource.getLabel("segments") + ((ProjectUtils.getProject().getSegmentCount() > 0) ? " (" + ProjectUtils.getProject().getSegmentCount() + ")" : ""), null, segmentTab, Resource.getLabel("segments")); //$NON-NLS-1$ //$NON-NLS-2$

		// Filling panel
		geometryPropPanel.add(tabbedPane, BorderLayout.CENTER);

		// Customizing panel
		setBorder(BorderFactory.createTitledBorder(BorderFactory.createLineBorder(Color.GRAY), Resource.getLabel("propriete_projet"))); //$NON-NLS-1$
		add(geometryPropPanel);
		// With null, or any object that is neither a Point nor a Segment,
		// setSelectedElementaryPaintable does nothing.
		setSelectedElementaryPaintable(selectedElementaryPaintable);
	}

	/**
	 * Switches to the matching tab, finds the row with indexOf2 on the live project list, and
	 * starts editing column 1 of that row: X for a point, point 1 for a segment. The row index is
	 * valid only because table rows follow project order.
	 */
	public void setSelectedElementaryPaintable(ElementaryPaintable selectedElementaryPaintable) {
		// Selecting element
		if (selectedElementaryPaintable != null) {
			if (selectedElementaryPaintable instanceof Point) {
				// Selecting point tab
				Point pointToSelect = (Point) selectedElementaryPaintable;
				tabbedPane.setSelectedIndex(0);

				// Modifying x point field
				int index = ProjectUtils.getProject().getPoints().indexOf2(pointToSelect);
				// The tab is fetched back from the tabbed pane by index and cast, so this cast
				// depends on the point tab sitting at index 0.
				PropertyPanelUtils.moveToAndEditCell(((PointTab) tabbedPane.getComponentAt(0)).table, index, 1, false);
			} else if (selectedElementaryPaintable instanceof Segment) {
				// Selecting segment tab
				Segment segmentToSelect = (Segment) selectedElementaryPaintable;
				tabbedPane.setSelectedIndex(1);

				// Modifying point1 field
				int index = ProjectUtils.getProject().getSegments().indexOf2(segmentToSelect);
				PropertyPanelUtils.moveToAndEditCell(((SegmentTab) tabbedPane.getComponentAt(1)).table, index, 1, false);
			}
		}
	}

	/**
	 * Point list tab. It holds an entry row for a new point's X and Y, the live table of points,
	 * delete, delete-all and import buttons, and a warning button shown only while the
	 * out-of-boundary check fails. A global key dispatcher handles TAB moves among these controls.
	 */
	private class PointTab extends JPanel {

		// Table and model
		private final XTable table;
		private final PointTableModel pointsTableModel;
		/**
		 * Last state passed to setCurrentState, or set directly by the constructor. The button
		 * handlers switch on it.
		 */
		private State currentState;

		// Components
		private final JButton add_bt;
		private final JButton delete_bt;
		private final JButton deleteAll_bt;
		private final JButton importClipboard_bt;
		private final JTextField xField;
		private final JTextField yField;
		private final JLabel infoLabel;

		// Panels
		private final JPanel buttonPanel;
		private final JPanel boundaryWarningPanel;
		private final KeyEventDispatcher tabKeyDispatcher;

		/**
		 * Applies a state: sets the delete buttons and updates the graphical panel's selection.
		 * When the current tool is a GeometryCreationTool, it also passes that tool a mouse-click
		 * selection built with a paint info at scale 1.0: no point for the empty and unselected
		 * states, the selected row's point otherwise.
		 */
		private void setCurrentState(State state) {
			currentState = state;
			PaintInfo paintInfo = PaintInfoBuilder.builder(1.0).build();
			switch (currentState) {
			// Custom GUI changes
				case LIST_EMPTY:
					delete_bt.setEnabled(false);
					deleteAll_bt.setEnabled(false);

					// Geometry changed, point is unselected
					MainFrame.getMainFrame().getGraphicalPanel().setSelectedPaintable(null);
					// Any exception thrown while notifying the tool is swallowed, so a tool
					// failure never stops the state change.
					try
					{	if(MainFrame.getMainFrame().getMenuPanel().getCurrentTool() instanceof GeometryCreationTool)
							MainFrame.getMainFrame().getMenuPanel().getCurrentTool().processSelection(ToolContextBuilder.builder().setSelectionSource(SelectionSource.MOUSE_CLICKED).setPaintInfo(paintInfo).buildForProcessSelection()); }
					catch(Exception e) {}
					break;
				case LIST_NOT_SELECTED:
					delete_bt.setEnabled(false);
					deleteAll_bt.setEnabled(true);

					// Geometry changed, point is unselected
					MainFrame.getMainFrame().getGraphicalPanel().setSelectedPaintable(null);
					try
					{	if(MainFrame.getMainFrame().getMenuPanel().getCurrentTool() instanceof GeometryCreationTool)
							MainFrame.getMainFrame().getMenuPanel().getCurrentTool().processSelection(ToolContextBuilder.builder().setSelectionSource(SelectionSource.MOUSE_CLICKED).setPaintInfo(paintInfo).buildForProcessSelection()); }
					catch(Exception e) {}
					break;
				case LIST_SELECTED:
					delete_bt.setEnabled(true);
					deleteAll_bt.setEnabled(true);

					// Selected point is shown in the graphical panel
					try {
						// The table row is used directly as a project point index. After a
						// deletion the row can be stale or -1, and the resulting
						// IndexOutOfBoundsException is ignored, leaving the previous graphical
						// selection.
						Point selectedPoint = ProjectUtils.getProject().getPoint(table.getSelectedRow());
						MainFrame.getMainFrame().getGraphicalPanel().setSelectedPaintable(selectedPoint);
						if(MainFrame.getMainFrame().getMenuPanel().getCurrentTool() instanceof GeometryCreationTool)
							MainFrame.getMainFrame().getMenuPanel().getCurrentTool().processSelection(ToolContextBuilder.builder().setSelectionSource(SelectionSource.MOUSE_CLICKED).setSelectedPaintable(selectedPoint).setPaintInfo(paintInfo).buildForProcessSelection());
					} catch (IndexOutOfBoundsException e) {
					}
					break;
			}
		}
		
		/**
		 * Runs each point's getControls into one OptimizedControlSet and returns true as soon as
		 * ErrorAddedException is thrown. It returns false when all points pass, including when
		 * there are no points.
		 */
		public boolean isTherePointsOutOfBoundary(){
			try {
				ControlSet ctrlSet = new OptimizedControlSet();
				for (Point p : ProjectUtils.getProject().getPoints())
					p.getControls(ctrlSet);
			} catch (OptimizedControlSet.ErrorAddedException e) {
				return true;
			}
			return false;
		}
		

		// Refresh panel state only
		public void update() {
			// Update the boundary warning panel
			buttonPanel.remove(boundaryWarningPanel);
			// The warning panel was removed just above, so it comes back only while the check
			// still fails. This also guarantees that the SOUTH slot never holds two copies.
			if (isTherePointsOutOfBoundary()) {
				buttonPanel.add(boundaryWarningPanel, BorderLayout.SOUTH);
			}
			buttonPanel.revalidate();

			// The entry fields may have been cleared or changed elsewhere, so the add button is
			// recomputed from their text on every refresh.
			add_bt.setEnabled(verifyNewPointInputForButton());
			delete_bt.revalidate();
			deleteAll_bt.revalidate();
			table.revalidate();
			// Remove the selected cell when there is no point to edit anymore
			if (table.getSelectedRow() > (ProjectUtils.getProject().getPointCount() - 1)) {
				// When the selected row is past the last point, for example row 5 selected with
				// only 5 points left after a deletion, any editing on it is cancelled. Failures
				// while clearing the row selection are ignored.
				table.getCellEditor(table.getSelectedRow(), table.getSelectedColumn()).cancelCellEditing();
				try {
					table.removeRowSelectionInterval(ProjectUtils.getProject().getPointCount() - 1, table.getSelectedColumn());
				} catch (Exception ex) {
				}
			}
		}

		/**
		 * Valid only when both fields parse to a number. Double.compare is used because it treats
		 * NaN as equal to NaN and returns 0 for it, while == would never match NaN.
		 */
		private boolean verifyNewPointInputForButton() {
			return (Double.compare(GraphicalPanel.smartParseDouble(xField.getText()), Double.NaN) != 0) && (Double.compare(GraphicalPanel.smartParseDouble(yField.getText()), Double.NaN) != 0);
		}

		/**
		 * All three states take the same path, so the switch only filters out an unset state.
		 * Coordinates are truncated with DECIMAL_FORMATTER_000 before the point is built.
		 */
		public class AddPointActionListener implements ActionListener {
			@Override
			public void actionPerformed(ActionEvent e) {
				if (verifyNewPointInputForButton()) {
					switch (currentState) {
						case LIST_EMPTY:
						case LIST_NOT_SELECTED:
						case LIST_SELECTED:
							// First we look if we need to split a segment
							Point newPoint = new StandardPoint(ProjectUtils.getProject(), PointUtils.getNextValidNumber(0), Tools.truncateValue(GraphicalPanel.smartParseDouble(xField.getText()), GUIFactory.DECIMAL_FORMATTER_000), Tools.truncateValue(GraphicalPanel.smartParseDouble(yField.getText()), GUIFactory.DECIMAL_FORMATTER_000));
							// Looks for the first segment that contains the new point without
							// having it as an endpoint; such a segment is split around the point.
							Segment onSegment = null;
							for (Segment segment : ProjectUtils.getProject().getSegments()) {
								if (segment.isPointOnSegment(newPoint) && !segment.getPoint1().equals(newPoint) && !segment.getPoint2().equals(newPoint)) {
									onSegment = segment;
									break;
								}
							}
							if (onSegment != null) {
								// The split replaces onSegment with seg1 (point 1 to the new
								// point) and seg2 (point 2 to the new point) in one
								// PointOnSegmentAdditionEdit, so a single undo brings the original
								// segment back.
								Segment seg1 = new StandardSegment(ProjectUtils.getProject(), SegmentUtils.getNextValidNumber(0), onSegment.getPoint1(), newPoint);
								Segment seg2 = new StandardSegment(ProjectUtils.getProject(), SegmentUtils.getNextValidNumber(1), onSegment.getPoint2(), newPoint);
								MainFrame.getMainFrame().getUndoManager().addEdit(new PointOnSegmentAdditionEdit(onSegment, newPoint, seg1, seg2).doo());
							} else {
								MainFrame.getMainFrame().getUndoManager().addEdit(new PointAdditionEdit(newPoint).doo());
							}
							// The new point becomes the graphical selection, and a
							// GeometryCreationTool is told about it as if it had been clicked.
							MainFrame.getMainFrame().getGraphicalPanel().setSelectedPaintable(newPoint);
							if(MainFrame.getMainFrame().getMenuPanel().getCurrentTool() instanceof GeometryCreationTool)
								MainFrame.getMainFrame().getMenuPanel().getCurrentTool().processSelection(ToolContextBuilder.builder().setSelectionSource(SelectionSource.MOUSE_CLICKED).setSelectedPaintable(newPoint).setPaintInfo(PaintInfoBuilder.builder(1.0).build()).buildForProcessSelection());
							MainFrame.getMainFrame().updateAll();
							// Assumes the new point is appended as the last project point, and
							// starts editing its X cell.
							PropertyPanelUtils.moveToAndEditCell(table, table.getRowCount() - 1, 1, false);
							PropertyPanelUtils.componentFocusGained(xField);
							xField.requestFocusInWindow();
							// Clearing both fields fires the document listener, which disables the
							// add button and restores the prompt in the info label.
							xField.setText(null);
							yField.setText(null);
							setCurrentState(State.LIST_SELECTED);
							break;
					}
				}
			}
		}

		/**
		 * Builds the entry row, table, buttons and listeners, then sets the initial state and
		 * creates the key dispatcher. addNotify registers that dispatcher later.
		 */
		public PointTab() {
			setLayout(new BorderLayout(5, 10));
			// Initialize table
			pointsTableModel = new PointTableModel();
			// The renderer override colours cells of problem points. Duplicated points are checked
			// first, then X above xMax, then X below xMin; Y is not checked here.
			table = new XTable(pointsTableModel) {
				@Override
				public Component prepareRenderer(TableCellRenderer tableCellRenderer, int rowIndex, int vColIndex) {
					// The duplicated-points list is rebuilt from the project for every rendered
					// cell, so the highlight follows the current geometry without any cache to
					// refresh.
					Component c = super.prepareRenderer(tableCellRenderer, rowIndex, vColIndex);
					if (c instanceof JComponent) {
						JComponent jc = (JComponent) c;
						// Highlight duplicated points
						List2<String> duplicatedPoints = GeometryDuplicatedPointsError.getDuplicatedPoints(ProjectUtils.getProject());
						// Duplicates take priority, so a duplicated point that is also outside the
						// X range shows only the duplicate tooltip.
						if (duplicatedPoints.contains(table.getValueAt(rowIndex, 0).toString())) {
							jc.setBackground(SurfaceResultPanel.CRITICAL_SURFACE_HIGHLIGHT_COLOR);
							jc.setToolTipText(Resource.getLabel("point_duplique")); //$NON-NLS-1$
						}
						// Highlight out of boundaries points (X side)
						else if (Double.parseDouble(table.getValueAt(rowIndex, 1).toString()) > ProjectUtils.getProject().getXMax()) {
							jc.setBackground(SurfaceResultPanel.CRITICAL_SURFACE_HIGHLIGHT_COLOR);
							jc.setToolTipText(Resource.getLabel("x_superieur_xmax_erreur")); //$NON-NLS-1$
						} else if (Double.parseDouble(table.getValueAt(rowIndex, 1).toString()) < ProjectUtils.getProject().getXMin()) {
							jc.setBackground(SurfaceResultPanel.CRITICAL_SURFACE_HIGHLIGHT_COLOR);
							jc.setToolTipText(Resource.getLabel("x_inferieur_xmin_erreur")); //$NON-NLS-1$
						} else {
							// Only column 0 has its background reset here; columns 1 and 2 keep
							// whatever their own renderer set.
							if (vColIndex == 0)
								jc.setBackground(getBackground());
							jc.setToolTipText(null);
						}
					}
					return c;
				}
			};
			xField = new JTextField();
			add_bt = GUIFactory.createButton("", Image.getIcon("add_icon.png"), Resource.getLabel("ajouter_nouveau_point_tip")); //$NON-NLS-1$ //$NON-NLS-2$
			delete_bt = GUIFactory.createButton("", Image.getIcon("delete_trash_icon.png"), Resource.getLabel("bouton_supprimer_tip")); //$NON-NLS-1$ //$NON-NLS-2$
			deleteAll_bt = GUIFactory.createButton("", Image.getIcon("delete_trashes_icon.png"), Resource.getLabel("bouton_supprimer_tout_tip")); //$NON-NLS-1$ //$NON-NLS-2$
			importClipboard_bt = GUIFactory.createButton("", Image.getIcon("general_import_icon.png"), Resource.getLabel("importer_points_depuis")); //$NON-NLS-1$ //$NON-NLS-2$
			// Columns 1 and 2 have class Double, so X and Y are drawn through the model's
			// formatter and edited with SmartCellEditor; column 0 gets the centered renderer
			// below.
			table.setDefaultRenderer(Double.class, new XTable.ColumnedFormattedRenderer(pointsTableModel));
			table.setDefaultEditor(Double.class, new XTable.SmartCellEditor());

			// Select the first row/cell when table gets the focus only if there is
			// no rows selected
			table.addFocusListener(new FocusAdapter() {
				@Override
				public void focusGained(FocusEvent e) {
					try {
						// Focusing the table with nothing selected selects row 0, column 1, the X
						// cell of the first point. Empty tables are skipped.
						if (table.getSelectionModel().isSelectionEmpty() && table.getModel().getRowCount() > 0) {
							table.changeSelection(0, 1, true, false);
						}
					} catch (Exception ex) {
					}
				}
			});

			// When points tab gets focus, the selected point from the table must be
			// visible in the graphical panel
			table.addFocusListener(new FocusAdapter() {
				@Override
				public void focusGained(FocusEvent e) {
					try {
						int selectedRow = table.getSelectedRow();
						if (selectedRow > -1) {
							try {
								// The graphical selection and the creation tool are updated only
								// when the selected point differs from the current selection, so
								// refocusing the same row does not notify the tool again.
								if (MainFrame.getMainFrame().getGraphicalPanel().getSelectedPaintable() != ProjectUtils.getProject().getPoint(selectedRow)) {
									MainFrame.getMainFrame().getGraphicalPanel().setSelectedPaintable(ProjectUtils.getProject().getPoint(selectedRow));
									if(MainFrame.getMainFrame().getMenuPanel().getCurrentTool() instanceof GeometryCreationTool)
										MainFrame.getMainFrame().getMenuPanel().getCurrentTool().processSelection(ToolContextBuilder.builder().setSelectionSource(SelectionSource.MOUSE_CLICKED).setSelectedPaintable(ProjectUtils.getProject().getPoint(selectedRow)).setPaintInfo(PaintInfoBuilder.builder(1.0).build()).buildForProcessSelection());
								}
							} catch (IndexOutOfBoundsException ex) {
							}
						}
					} catch (Exception ex) {
					}
				}
			});

			// Mouse Listener to zoom when double left-clicking on a row
			table.addMouseListener(new MouseAdapter() {
				@Override
				public void mouseClicked(MouseEvent e) {
					// A double left click zooms the graphical panel to the current selection.
					if (e.getClickCount() == 2 && SwingUtilities.isLeftMouseButton(e)) {
						MainFrame.getMainFrame().getMenuPanel().doZoomToSelectedPaintable();
					}
				}
			});

			// TAB and shift TAB are bound with xField as a further argument; ENTER and shift ENTER
			// are bound on the table alone.
			new EditableCellFocusAction(table, KeyStroke.getKeyStroke("TAB"), xField); //$NON-NLS-1$
			new EditableCellFocusAction(table, KeyStroke.getKeyStroke("shift TAB"), xField); //$NON-NLS-1$
			new EditableCellFocusAction(table, KeyStroke.getKeyStroke("ENTER")); //$NON-NLS-1$
			new EditableCellFocusAction(table, KeyStroke.getKeyStroke("shift ENTER")); //$NON-NLS-1$

			// Center cell content
			DefaultTableCellRenderer defaultTableCellRenderer = new DefaultTableCellRenderer();
			defaultTableCellRenderer.setHorizontalAlignment(SwingConstants.CENTER);
			table.getColumnModel().getColumn(0).setCellRenderer(defaultTableCellRenderer);

			// Initialize buttons panel
			buttonPanel = new JPanel(new BorderLayout());
			// Three stacked rows with 5 pixels between them: delete, delete all, import. The
			// boundary warning panel goes below them in the SOUTH slot.
			JPanel buttonsGridlayout_panel = new JPanel(new GridLayout(3, 1, 0, 5));
			buttonsGridlayout_panel.add(delete_bt);
			buttonsGridlayout_panel.add(deleteAll_bt);
			buttonsGridlayout_panel.add(importClipboard_bt);
			buttonPanel.add(buttonsGridlayout_panel, BorderLayout.NORTH);

			// Holds the single warning button. It is shown or hidden by adding or removing the
			// panel, never by changing its visibility.
			boundaryWarningPanel = new JPanel(new GridLayout(1, 1, 0, 5));
			JButton boundaryWarningButton = new JButton(Image.getIcon("boundary_icon.png"));
			boundaryWarningButton.setToolTipText(Resource.getLabel("correction_points_hors_frontieres")); //$NON-NLS-1$
			// Lists the points whose X is outside [xMin, xMax] and asks for confirmation. Each
			// such point gets X clamped to the nearest bound, with the result checked in a
			// temporary geometry; if that is invalid, it searches up and down for a valid Y. The
			// moves are then applied as undo edits, and a summary of what moved and what could not
			// be moved is shown.
			boundaryWarningButton.addActionListener(new ActionListener() {
				@Override
				public void actionPerformed(ActionEvent e) {
					// Process confirmation
					String summary = Resource.getLabel("points_suivants_seront_modifies") + " : "; //$NON-NLS-1$ //$NON-NLS-2$
					for (Point p : ProjectUtils.getProject().getPoints()) {
						if (p.getX() < ProjectUtils.getProject().getXMin() || p.getX() > ProjectUtils.getProject().getXMax())
							summary += p.getName() + ", "; //$NON-NLS-1$
					}
					// Drops the trailing ", " after the last name and ends with a full stop; for
					// points 3 and 7 the text ends in ": 3, 7.".
					summary = summary.substring(0, summary.length() - 2) + "."; //$NON-NLS-1$
					Object[] options = { Resource.getLabel("continuer"), Resource.getLabel("annuler") }; //$NON-NLS-1$ //$NON-NLS-2$

					int res = JOptionPane.showOptionDialog(MainFrame.getMainFrame(), summary, Resource.getLabel("question"), JOptionPane.YES_NO_OPTION, JOptionPane.QUESTION_MESSAGE, null, options, options[0]); //$NON-NLS-1$
					// The first option ("continue") has index 0, which equals YES_OPTION. Cancel
					// or closing the dialog returns any other value and stops here.
					if (res != JOptionPane.YES_OPTION)
						return;

					// Calculate points number's new positions
					MainFrame.getMainFrame().getCursorManager().setWaitMode(true);
					// Maps each out-of-range point to its target, or to null when no valid
					// position exists. It is a HashMap, so the order of the moves and of the
					// summary lines does not follow point order.
					Map<Point, Point2D> moves = new HashMap<Point, Point2D>();
					pointsLoop:
					for (Point p : ProjectUtils.getProject().getPoints()) {
						// Every trial starts from a fresh TemporaryGeometryCompilator of the
						// unmoved project, so a candidate is never checked against earlier
						// candidates or against the moves of other points.
						TemporaryGeometryCompilator temporaryProject = new TemporaryGeometryCompilator(ProjectUtils.getProject());
						double futurX;
						if (p.getX() < ProjectUtils.getProject().getXMin())
							futurX = ProjectUtils.getProject().getXMin();
						else if (p.getX() > ProjectUtils.getProject().getXMax())
							futurX = ProjectUtils.getProject().getXMax();
						else
							continue;

						// First try keeps Y. For a point at (-2, 5) with xMin 0, the target is (0,
						// 5).
						Point2D newPoint = new Point2D.Double(futurX, p.getY());
						temporaryProject.movePoint(p, newPoint);
						if (temporaryProject.isValid())
							moves.put(p, newPoint);
						else {
							// Tries Y + pace, then Y - pace, with the pace going 0.01, 0.02, and
							// so on up to 10. For the example above that is (0, 5.01), (0, 4.99),
							// (0, 5.02) and onward, about a thousand steps with two compilations
							// each; the first valid position wins.
							double searchPace = 0.01;
							do {
								// Try up
								temporaryProject = new TemporaryGeometryCompilator(ProjectUtils.getProject());
								newPoint = new Point2D.Double(futurX, p.getY() + searchPace);
								temporaryProject.movePoint(p, newPoint);
								if (temporaryProject.isValid()) {
									moves.put(p, newPoint);
									// Jumping to the next point skips the null entry written
									// below, which marks a point that has no valid position.
									continue pointsLoop;
								}
								// Try down
								temporaryProject = new TemporaryGeometryCompilator(ProjectUtils.getProject());
								newPoint = new Point2D.Double(futurX, p.getY() - searchPace);
								temporaryProject.movePoint(p, newPoint);
								if (temporaryProject.isValid()) {
									moves.put(p, newPoint);
									continue pointsLoop;
								}
								searchPace += 0.01;
							} while (searchPace <= 10);
							// No valid position found: the point can't be moved
							moves.put(p, null);
						}
					}

					MainFrame.getMainFrame().getCursorManager().setWaitMode(false);

					// Process moves
					for (Entry<Point, Point2D> move : moves.entrySet()) {
						if (move.getValue() == null)
							continue;
						// Segments already attached to the moved point are skipped. The first
						// other segment that contains the new position is split around the point;
						// with none, the point simply moves.
						Segment moveToSegment = null;
						for (Segment s : ProjectUtils.getProject().getSegments()) {
							if (move.getKey().getLinkedSegments().contains2(s))
								continue;
							if (s.isPointOnSegment(move.getValue())) {
								moveToSegment = s;
								break;
							}
						}
						// Both kinds of edit receive the target after ToolUtils.getFormattedPoint,
						// and each moved point is its own undo edit.
						if (moveToSegment == null)
							MainFrame.getMainFrame().getUndoManager().addEdit(new PointModificationEdit(move.getKey(), ToolUtils.getFormattedPoint(move.getValue())).doo());
						else {
							// Same split as for a new point: point 1 of the old segment to the
							// moved point, and point 2 to the moved point, in one
							// PointToSegmentModificationEdit.
							Segment seg1 = new StandardSegment(ProjectUtils.getProject(), SegmentUtils.getNextValidNumber(0), moveToSegment.getPoint1(), move.getKey());
							Segment seg2 = new StandardSegment(ProjectUtils.getProject(), SegmentUtils.getNextValidNumber(1), moveToSegment.getPoint2(), move.getKey());
							MainFrame.getMainFrame().getUndoManager().addEdit(new PointToSegmentModificationEdit(moveToSegment, move.getKey(), ToolUtils.getFormattedPoint(move.getValue()), seg1, seg2).doo());
						}
					}
					MainFrame.getMainFrame().updateAll();

					// Final summary
					summary = "<html>" + Resource.getLabel("points_suivants_ont_ete_traites") + " :<br/>"; //$NON-NLS-1$ //$NON-NLS-2$
					for (Entry<Point, Point2D> move : moves.entrySet()) {
						if (move.getValue() == null)
							summary += "<li>" + move.getKey().getName() + " (" + Resource.getLabel("point_non_deplacable") + ")" + "<br/>"; //$NON-NLS-1$ //$NON-NLS-2$
						else {
							summary += "<li>" + move.getKey().getName() + " " + Resource.getLabel("bouge_en") + " ["; //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
							try {
								summary += GUIFactory.DECIMAL_FORMATTER_000.valueToString(move.getValue().getX());
							} catch (ParseException ex) {
								summary += "#"; //$NON-NLS-1$
							}
							summary += ";"; //$NON-NLS-1$
							try {
								summary += GUIFactory.DECIMAL_FORMATTER_000.valueToString(move.getValue().getY());
							} catch (ParseException ex) {
								summary += "#"; //$NON-NLS-1$
							}
							summary += "]<br/>"; //$NON-NLS-1$
						}
					}
					summary += "</html>"; //$NON-NLS-1$
					JOptionPane.showMessageDialog(MainFrame.getMainFrame(), summary, Resource.getLabel("informations"), JOptionPane.INFORMATION_MESSAGE); //$NON-NLS-1$
				}
			});
			boundaryWarningPanel.add(boundaryWarningButton);
			// Initial visibility of the warning; from then on update() keeps it in step with the
			// geometry.
			if (isTherePointsOutOfBoundary())
				buttonPanel.add(boundaryWarningPanel, BorderLayout.SOUTH);

			// Initialize new point name label and fields panel
			JPanel panelAboveTable = new JPanel(new BorderLayout());
			JPanel newPointCreationPanel = new JPanel(new BorderLayout(5, 0));
			JLabel newPointLabel = new JLabel(Resource.getLabel("nouveau_point")); //$NON-NLS-1$
			JPanel pointDatasFields = new JPanel(new FlowLayout(FlowLayout.CENTER));
			JPanel xFieldPanel = new JPanel(new FlowLayout(FlowLayout.RIGHT));
			JPanel yFieldPanel = new JPanel(new FlowLayout(FlowLayout.RIGHT));
			pointDatasFields.add(newPointLabel);
			pointDatasFields.add(xFieldPanel);
			pointDatasFields.add(yFieldPanel);
			pointDatasFields.add(add_bt);
			JLabel x = new JLabel("X"); //$NON-NLS-1$
			JLabel y = new JLabel("Y"); //$NON-NLS-1$
			xField.setPreferredSize(new Dimension(60, 20));
			// action to enable/unenable new point addition button
			DocumentListener documentListener = new DocumentListener() {
				// Runs on every insert or removal in either field. An empty field shows the prompt
				// in black, a valid pair shows a single space, and anything else shows the input
				// error in red. The space keeps the label's line height, which empty text would
				// not.
				private void action() {
					add_bt.setEnabled(verifyNewPointInputForButton());
					if (xField.getText().isEmpty() || yField.getText().isEmpty()) {
						infoLabel.setText(Resource.getLabel("veuillez_saisir_coordonnees"));
						infoLabel.setForeground(Color.BLACK);
					} else if (add_bt.isEnabled()) {
						infoLabel.setText(" ");
						infoLabel.setForeground(Color.BLACK);
					} else {
						infoLabel.setText(Resource.getLabel("saisie_incorrecte_faite"));
						infoLabel.setForeground(Color.RED);
					}
				}

				@Override
				public void insertUpdate(DocumentEvent e) {
					action();
				}

				@Override
				public void removeUpdate(DocumentEvent e) {
					action();
				}

				// Attribute changes do not alter the text, so they are ignored.
				@Override
				public void changedUpdate(DocumentEvent e) {
				}
			};
			xField.getDocument().addDocumentListener(documentListener);
			// ENTER in X moves focus to Y; ENTER in Y adds the point, via the listener attached
			// further down.
			xField.addActionListener(new ActionListener() {
				@Override
				public void actionPerformed(ActionEvent e) {
					yField.requestFocus();
				}
			});
			xFieldPanel.add(x);
			xFieldPanel.add(xField);
			// yField and infoLabel are assigned only after the document listener that reads them.
			// This holds because no document event fires before the user types.
			yField = new JTextField();
			yField.setPreferredSize(new Dimension(60, 20));
			yField.getDocument().addDocumentListener(documentListener);
			yFieldPanel.add(y);
			yFieldPanel.add(yField);
			newPointCreationPanel.add(pointDatasFields, BorderLayout.CENTER);

			// Add creation panel
			panelAboveTable.add(newPointCreationPanel, BorderLayout.CENTER);
			// Add description label
			infoLabel = new JLabel(Resource.getLabel("veuillez_saisir_coordonnees"));
			infoLabel.setHorizontalAlignment(SwingConstants.CENTER);
			infoLabel.setFont(infoLabel.getFont().deriveFont(Font.ITALIC, 9f));
			panelAboveTable.add(infoLabel, BorderLayout.SOUTH);

			yField.addActionListener(new AddPointActionListener());

			// Set table into scrollPane
			JScrollPane scrollPane = new JScrollPane(table);
			// Small preferred viewport with a fixed 20-pixel row height; the scroll pane and the
			// BorderLayout center decide the real size.
			table.setPreferredScrollableViewportSize(new Dimension(50, 70));
			table.setFillsViewportHeight(true);
			table.getTableHeader().setResizingAllowed(false);
			table.setRowHeight(20);

			// Listen to list selection changes
			table.getSelectionModel().addListSelectionListener(new ListSelectionListener() {
				@Override
				public void valueChanged(ListSelectionEvent e) {
					// Selection changes give only LIST_SELECTED or LIST_NOT_SELECTED; LIST_EMPTY
					// comes only from the delete handlers.
					if (table.getSelectedRow() > -1)
						setCurrentState(State.LIST_SELECTED);
					else
						setCurrentState(State.LIST_NOT_SELECTED);
				}
			});
			
			// Assemble this panel
			add(scrollPane, BorderLayout.CENTER);
			add(buttonPanel, BorderLayout.EAST);
			add(panelAboveTable, BorderLayout.NORTH);

			// Initialize column width
			initColumnWidth(table);

			// Initialize the current state
			if (ProjectUtils.getProject().getPointCount() > 0) {
				// The state is set directly instead of through setCurrentState, so building the
				// tab neither clears the graphical selection nor notifies the current tool.
				currentState = State.LIST_NOT_SELECTED;
				delete_bt.setEnabled(false);
				deleteAll_bt.setEnabled(true);
			} else {
				currentState = State.LIST_EMPTY;
				delete_bt.setEnabled(false);
				deleteAll_bt.setEnabled(false);
			}

			// Listening to actions

			add_bt.addActionListener(new AddPointActionListener());

			// Works only in LIST_SELECTED. It deletes the point together with its linked segments
			// in one edit, then picks the next state from the live row count.
			delete_bt.addActionListener(new ActionListener() {
				@Override
				public void actionPerformed(ActionEvent e) {
					switch (currentState) {
						case LIST_SELECTED:
							int rowToDelete = table.getSelectedRow();
							if (rowToDelete > -1) {
								Point point = ProjectUtils.getProject().getPoint(rowToDelete);
								// The linked segments are passed in so that undo can restore the
								// point and its segments together.
								MainFrame.getMainFrame().getUndoManager().addEdit(new PointDeletionEdit(point, point.getLinkedSegments()).doo());
								MainFrame.getMainFrame().updateAll();
								if (table.getRowCount() > 0) {
									setCurrentState(State.LIST_NOT_SELECTED);
								} else {
									setCurrentState(State.LIST_EMPTY);
								}
							}
							// Moves the selection after the deletion; it is called even when
							// nothing was selected and rowToDelete is -1.
							PropertyPanelUtils.moveToNextRowAfterDelete(table, rowToDelete);
							break;
					}
				}
			});

			// Every state asks for confirmation, even when the list is empty, and YES removes all
			// points and all segments in one undoable edit.
			deleteAll_bt.addActionListener(new ActionListener() {
				@Override
				public void actionPerformed(ActionEvent e) {
					switch (currentState) {
						case LIST_EMPTY:
						case LIST_NOT_SELECTED:
						case LIST_SELECTED:
							int rep = JOptionPane.showConfirmDialog(deleteAll_bt, Resource.getLabel("supprimer_tous"), Resource.getLabel("supprimer_tous_titre"), JOptionPane.YES_NO_OPTION, JOptionPane.QUESTION_MESSAGE); //$NON-NLS-1$ //$NON-NLS-2$

							if (rep == JOptionPane.YES_OPTION) {
								// Segments are included because a segment cannot outlive its end
								// points; undoing this edit restores both.
								MainFrame.getMainFrame().getUndoManager().addEdit(new PointsDeletionEdit(ProjectUtils.getProject().getPoints(), ProjectUtils.getProject().getSegments()).doo());
								MainFrame.getMainFrame().updateAll();
								setCurrentState(State.LIST_EMPTY);
							}
							break;
					}
				}
			});

			// Opens a popup under the import button offering clipboard or text-file import; both
			// paths feed POINT_IMPORT_WORKER into a wizard.
			importClipboard_bt.addActionListener(new ActionListener() {
				@Override
				public void actionPerformed(ActionEvent e) {
					JPopupMenu popupMenu = new JPopupMenu();

					JMenuItem menuItem = new JMenuItem(Resource.getLabel("importer_points_depuis_presse_papiers"), Image.getIcon("import_from_clipboard_icon.png")); //$NON-NLS-1$ //$NON-NLS-2$
					menuItem.addActionListener(new ActionListener() {

						@Override
						public void actionPerformed(ActionEvent e) {
							new ClipboardImportWizard<Point>(POINT_IMPORT_WORKER);
						}
					});
					popupMenu.add(menuItem);

					menuItem = new JMenuItem(Resource.getLabel("importer_points_depuis_txt"), Image.getIcon("import_from_text_icon.png")); //$NON-NLS-1$ //$NON-NLS-2$
					menuItem.addActionListener(new ActionListener() {

						@Override
						public void actionPerformed(ActionEvent e) {
							// Find last opened directory
							String lastDirectoryUsedName = Config.getConfig().getLastDirectoryUsed();
							// Starts the chooser in the last used directory, or passes null when
							// none is stored; cancelling the chooser leaves selectedFile null and
							// nothing is imported.
							File lastDirectoryUsed = (lastDirectoryUsedName == null) ? null : new File(lastDirectoryUsedName);

							// open file selection
							FileChooser fileChooser = new FileChooser(MainFrame.getMainFrame(), Resource.getLabel("ouvrir_fichier"), FileChooser.FileChooserType.OPEN_DIALOG, lastDirectoryUsed, new TalrenFileFilter[] { TalrenFileFilter.TXT_FILE_FILTER }, TalrenFileFilter.TXT_FILE_FILTER); //$NON-NLS-1$
							File selectedFile = fileChooser.getSelectedFile();
							if (selectedFile != null) {
								new TXTImportWizard<Point>(POINT_IMPORT_WORKER, selectedFile);
							}
						}
					});
					popupMenu.add(menuItem);

					popupMenu.show(importClipboard_bt, 0, importClipboard_bt.getHeight());
				}
			});

			// Global TAB handler, registered in addNotify and removed in removeNotify. It also
			// removes itself once the inherited project field no longer matches the current
			// project. TAB from Y while add is disabled, or from the add button, jumps to delete,
			// or to delete all when delete is disabled; TAB from import selects the first X cell
			// and focuses the table. Returning true consumes the event.
			tabKeyDispatcher = new KeyEventDispatcher() {
				@Override
				public boolean dispatchKeyEvent(KeyEvent e) {
					// Remove KeyEventDispatcher if the geometry is
					// not corresponding to the current project
					if (project != ProjectUtils.getProject()) {
						KeyboardFocusManager.getCurrentKeyboardFocusManager().removeKeyEventDispatcher(this);
						return false;
					}

					// Don't dispatch key events with SHIFT mask
					if (e.isShiftDown()) {
						// Shift-modified events, such as shift TAB, pass through to normal focus
						// traversal.
						return false;
					}
					if (e.getID() == KeyEvent.KEY_PRESSED) {
						if (e.getKeyCode() == KeyEvent.VK_TAB) {
							// Handled only while add is disabled; with valid input the normal
							// traversal moves from Y to the add button.
							if (KeyboardFocusManager.getCurrentKeyboardFocusManager().getFocusOwner() == yField && !add_bt.isEnabled()) {
								if (delete_bt.isEnabled())
									delete_bt.requestFocusInWindow();
								else
									deleteAll_bt.requestFocusInWindow();
								return true;
							}
							if (KeyboardFocusManager.getCurrentKeyboardFocusManager().getFocusOwner() == add_bt) {
								if (delete_bt.isEnabled())
									delete_bt.requestFocusInWindow();
								else
									deleteAll_bt.requestFocusInWindow();
								return true;
							}
							if (KeyboardFocusManager.getCurrentKeyboardFocusManager().getFocusOwner() == importClipboard_bt) {
								if (table.getRowCount() > 0)
									table.changeSelection(0, 1, false, false);
								table.requestFocusInWindow();
								return true;
							}
						}
					}
					return false;
				}
			};
		}

		/**
		 * Adding while displayable and removing before super.removeNotify keeps at most one
		 * registration per tab while it is on screen.
		 */
		@Override
		public void addNotify() {
			super.addNotify();
			KeyboardFocusManager.getCurrentKeyboardFocusManager().addKeyEventDispatcher(tabKeyDispatcher);
		}

		@Override
		public void removeNotify() {
			KeyboardFocusManager.getCurrentKeyboardFocusManager().removeKeyEventDispatcher(tabKeyDispatcher);
			super.removeNotify();
		}

	}

	/**
	 * Live table model over the project's points: column 0 holds the name (String, read-only),
	 * columns 1 and 2 hold X and Y (Double, editable). Edits go through setValueAt, which
	 * validates them and records undo edits.
	 */
	public static class PointTableModel extends PassiveDirectTableModel {

		// Table header
		private final String[] columnNames = { Resource.getLabel("numero"), Resource.getLabel("x_m", "%m", ProjectUtils.getProject().getUnitSystem().getLengthUnitString()), Resource.getLabel("y_m", "%m", ProjectUtils.getProject().getUnitSystem().getLengthUnitString()) }; //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
		private final String[] tooltips = { Resource.getLabel("numero_elements_points_tip"), Resource.getLabel("x_point_tip"), Resource.getLabel("y_point_tip") }; //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$

		@Override
		public String[] getTooltips() {
			return tooltips;
		}

		@Override
		public Formatter getFormatterFor(String propertyName) {
			// The formatter is looked up by header text, so it depends on the labels above; column
			// 0 gets null.
			if (propertyName.equals(columnNames[1]) || propertyName.equals(columnNames[2])) {
				return PropertyPanel.METER_DECIMAL_FORMATTER;
			}
			return null;
		}

		@Override
		public String getStringForRow(int rowIndex) {
			return ""; //$NON-NLS-1$
		}

		@Override
		public DirectTableModel.Sorter<?>[] getAvailableSorters() {
			// No sorters are offered, so view rows stay in project order, which the row-to-point
			// lookups across this file depend on.
			return new DirectTableModel.Sorter<?>[0];
		}

		/*
		 * Table properties
		 */
		@Override
		public int getRowCount() {
			// The count is read live from the project each time, so the table follows additions
			// and deletions once it is revalidated.
			return ProjectUtils.getProject().getPointCount();
		}

		@Override
		public int getColumnCount() {
			return columnNames.length;
		}

		@Override
		public String getColumnName(int columnIndex) {
			return columnNames[columnIndex];
		}

		@Override
		public Class<?> getColumnClass(int columnIndex) {
			return (columnIndex == 0) ? String.class : Double.class;
		}

		@Override
		public boolean isCellEditable(int rowIndex, int columnIndex) {
			// Only the X and Y columns are editable; the name column is not.
			return (columnIndex > 0);
		}

		@Override
		public Object getValueAt(int rowIndex, int columnIndex) {
			if (columnIndex == 0) {
				return ProjectUtils.getProject().getPoint(rowIndex).getName();
			} else if (columnIndex == 1) {
				return ProjectUtils.getProject().getPoint(rowIndex).getX();
			} else if (columnIndex == 2) {
				return ProjectUtils.getProject().getPoint(rowIndex).getY();
			}
			// Fallback for a column index beyond 2.
			return 0d;
		}

		/**
		 * Validates and applies an edit of X or Y. An unchanged value goes straight to a plain
		 * modification edit. A changed value is refused with a warning when X would leave the
		 * range or when a linked segment would cross another segment; if it lands on an unlinked
		 * segment, it moves onto an existing point there or splits that segment. Otherwise it
		 * becomes a plain modification edit.
		 */
		@Override
		public void setValueAt(Object value, int rowIndex, int columnIndex) {
			// A row past the end can arrive when an edit commits after points were removed, and it
			// is ignored.
			if (rowIndex > (ProjectUtils.getProject().getPointCount() - 1))
				return;
			// Columns 1 and 2 declare Double, so the editor supplies a Double; the value is then
			// truncated to the meter formatter's precision.
			double dValue = (Double) value;

			// Use of the formatter to rectify the value
			dValue = Tools.truncateValue(dValue, PropertyPanel.METER_DECIMAL_FORMATTER);

			// Calculating some datas required for verifications
			Point selectedPaintable = ProjectUtils.getProject().getPoint(rowIndex);
			// Only the edited coordinate changes; the other keeps the point's current value.
			Point2D finalLocation = new Point2D.Double();
			if (columnIndex == 1) {
				finalLocation = new Point2D.Double(dValue, ProjectUtils.getProject().getPoint(rowIndex).getY());
			} else if (columnIndex == 2) {
				finalLocation = new Point2D.Double(ProjectUtils.getProject().getPoint(rowIndex).getX(), dValue);
			}
			// If we press enter twice on a point location and we distribute the same value, its not a point move.
			if ((Double.compare(((Double) getValueAt(rowIndex, columnIndex)), dValue) != 0)) {
				// verify x can be set in its new possible area
				if (finalLocation.getX() < ProjectUtils.getProject().getXMin() || finalLocation.getX() > ProjectUtils.getProject().getXMax()) {
					// xMin and xMax are formatted for the warning message; "#" stands in when
					// formatting throws.
					String xMin;
					try {
						xMin = PropertyPanel.METER_DECIMAL_FORMATTER.valueToString(ProjectUtils.getProject().getXMin());
					} catch (ParseException ex) {
						xMin = "#"; //$NON-NLS-1$
					}
					String xMax;
					try {
						xMax = PropertyPanel.METER_DECIMAL_FORMATTER.valueToString(ProjectUtils.getProject().getXMax());
					} catch (ParseException ex) {
						xMax = "#"; //$NON-NLS-1$
					}
					JOptionPane.showMessageDialog(MainFrame.getMainFrame(), Resource.getLabel("modification_point_x_hors_zone", "%s", xMin, "%t", xMax) + "\n" + Resource.getLabel("modification_annulee"), Resource.getLabel("modification_point_refuse_titre"), JOptionPane.WARNING_MESSAGE); //$NON-NLS-1$ //$NON-NLS-2$

					return;
				}
				// verify futur segments don't intersect any other segment
				Sequence<Segment> linkedSegments = selectedPaintable.getLinkedSegments();
				// Each linked segment is rebuilt from its other end to a temporary point at the
				// new location. These segments are only used for the intersection test and are
				// never added to the project.
				Segment futurPositions[] = new Segment[linkedSegments.size()];
				// A temporary point at the new location, used only as the shared end of the trial
				// segments.
				Point futurPoint = new StandardPoint(ProjectUtils.getProject(), "futurPoint", finalLocation); //$NON-NLS-1$
				for (int i = 0; i < futurPositions.length; i++) {
					futurPositions[i] = new StandardSegment(ProjectUtils.getProject(), "futurPosition[" + i + "]", linkedSegments.get(i).getOtherPoint(selectedPaintable), futurPoint); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
				}
				// A trial segment is tested against every project segment that touches neither the
				// moved point nor that trial's other end; those touching segments are skipped and
				// never block the move.
				for (int i = 0; i < linkedSegments.size(); i++) {
					Segment seg = linkedSegments.get(i);
					Point otherPoint = seg.getOtherPoint(selectedPaintable);
					for (Segment s : ProjectUtils.getProject().getSegments()) {
						// For each segment in the map :
						if (linkedSegments.contains2(s) || otherPoint.getLinkedSegments().contains2(s)) {
							// Skipped because segments that share an end with the trial segment
							// are not counted as crossings in this check.
							continue;
						}
						if (futurPositions[i].strictlyIntersects(s)) {
							JOptionPane.showMessageDialog(MainFrame.getMainFrame(), Resource.getLabel("modification_point_intersection") + "\n" + Resource.getLabel("modification_annulee"), Resource.getLabel("modification_point_refuse_titre"), JOptionPane.WARNING_MESSAGE); //$NON-NLS-1$ //$NON-NLS-2$
							return;
						}
					}
				}
				// Verify if the futur point lies on non-linked segments
				for (Segment segment : ProjectUtils.getProject().getSegments()) {
					// Only the first unlinked segment containing the target matters; its edit is
					// applied and the method returns without reaching the plain modification.
					if (linkedSegments.contains2(segment))
						continue;
					if (segment.isPointOnSegment(finalLocation)) {
						// Try to find a point on this final Location
						boolean onExistingPoint = false;
						// Checks whether a project point equals the target location.
						for (Point point : ProjectUtils.getProject().getPoints()) {
							if (point.equals(finalLocation)) {
								onExistingPoint = true;
								break;
							}
						}
						// With no point there, the segment is split around the moved point. With a
						// point already there, a PointToPointModificationEdit is used instead.
						if (!onExistingPoint) {
							Segment seg1 = new StandardSegment(ProjectUtils.getProject(), SegmentUtils.getNextValidNumber(0), segment.getPoint1(), selectedPaintable);
							Segment seg2 = new StandardSegment(ProjectUtils.getProject(), SegmentUtils.getNextValidNumber(1), segment.getPoint2(), selectedPaintable);
							MainFrame.getMainFrame().getUndoManager().addEdit(new PointToSegmentModificationEdit(segment, selectedPaintable, ToolUtils.getFormattedPoint(finalLocation), seg1, seg2).doo());
						} else
							MainFrame.getMainFrame().getUndoManager().addEdit(new PointToPointModificationEdit(selectedPaintable, ToolUtils.getFormattedPoint(finalLocation)).doo());
						MainFrame.getMainFrame().updateAll();
						return;
					}
				}

			}
			// Apply modification for point or segments
			MainFrame.getMainFrame().getUndoManager().addEdit(new PointModificationEdit(selectedPaintable, ToolUtils.getFormattedPoint(finalLocation)).doo());
			// The split and point-to-point paths return before this line, so only the plain
			// modification path fires the model change below.
			MainFrame.getMainFrame().updateAll();
			// Fires a change limited to the edited row and column.
			fireTableModelChanged(new int[] { rowIndex, rowIndex, columnIndex });
		}
	}

	/**
	 * Result of checking the two point fields of a new segment. Only OK is valid, and only the
	 * other constants carry a message. OK's null message is never shown, because the info label
	 * prints a message only while the add button is disabled.
	 */
	private static enum InputControlResponse {
		OK {
			@Override
			public boolean isValid() {
				return true;
			}
		},
		INCORRECT_INPUT {
			@Override
			public String getMessage() {
				return Resource.getLabel("saisie_incorrecte_faite"); //$NON-NLS-1$
			}
		},
		POINT_DOES_NOT_EXIST {
			@Override
			public String getMessage() {
				return Resource.getLabel("point_inexistant"); //$NON-NLS-1$
			}
		},
		POINT_IS_INVALID {
			@Override
			public String getMessage() {
				return Resource.getLabel("point_invalide"); //$NON-NLS-1$
			}
		},
		SEGMENT_FROM_POINT_TO_ITSELF {
			@Override
			public String getMessage() {
				return Resource.getLabel("segment_deux_points_distincts"); //$NON-NLS-1$
			}
		},
		SEGMENT_ALREADY_EXISTS {
			@Override
			public String getMessage() {
				return Resource.getLabel("segment_existe_deja"); //$NON-NLS-1$
			}
		};

		/**
		 * Default for every constant except OK.
		 */
		public boolean isValid() {
			return false;
		}

		public String getMessage() {
			return null;
		}
	}

	/**
	 * Segment list tab. It has the same layout, state handling and TAB dispatcher as the point
	 * tab, but segments are entered by point name. Points with duplicated names are excluded, and
	 * creation is delegated to ToolUtils.
	 */
	private class SegmentTab extends JPanel {

		// Table and model
		private final XTable table;
		private final SegmentTableModel segmentsTableModel;
		private State currentState;

		// Components
		private final JButton delete_bt;
		private final JButton deleteAll_bt;
		/**
		 * Project points minus any whose name is reported as duplicated. It is built in the
		 * constructor before isSegmentAddable is first called, refilled in place by updatePoints,
		 * and used only by isSegmentAddable.
		 */
		private final List2<Point> validPoints;
		private final JButton addSegmentBt;
		private final JTextField point1Field;
		private final JTextField point2Field;
		private final JButton importClipboard_bt;
		private final JLabel infoLabel;
		private final KeyEventDispatcher tabKeyDispatcher;

		/**
		 * Every state recomputes the add button. Unlike the point tab, no tool is notified; only
		 * the graphical selection changes.
		 */
		private void setCurrentState(State state) {
			currentState = state;

			switch (currentState) {
			// Custom GUI changes
				case LIST_EMPTY:
					addSegmentBt.setEnabled(isSegmentAddable().isValid());
					delete_bt.setEnabled(false);
					deleteAll_bt.setEnabled(false);

					// Geometry changed, segment is unselected
					MainFrame.getMainFrame().getGraphicalPanel().setSelectedPaintable(null);
					break;
				case LIST_NOT_SELECTED:
					addSegmentBt.setEnabled(isSegmentAddable().isValid());
					delete_bt.setEnabled(false);
					deleteAll_bt.setEnabled(true);

					// Geometry changed, segment is unselected
					MainFrame.getMainFrame().getGraphicalPanel().setSelectedPaintable(null);
					break;
				case LIST_SELECTED:
					addSegmentBt.setEnabled(isSegmentAddable().isValid());
					delete_bt.setEnabled(true);
					deleteAll_bt.setEnabled(true);

					// Selected segment is shown in the graphical panel
					try {
						// Same row-to-index mapping as the point tab; a stale or -1 row leaves the
						// previous selection.
						MainFrame.getMainFrame().getGraphicalPanel().setSelectedPaintable(ProjectUtils.getProject().getSegment(table.getSelectedRow()));
					} catch (IndexOutOfBoundsException e) {
					}
					break;
			}
		}

		/**
		 * Checks run in this order: both fields parse to non-zero integers, both named points
		 * exist, both are in validPoints, they differ, and no equal segment exists. For example
		 * "3" and "99" with no point 99 gives POINT_DOES_NOT_EXIST; "3" and "3" gives
		 * SEGMENT_FROM_POINT_TO_ITSELF.
		 */
		private InputControlResponse isSegmentAddable() {
			// Saves current saved points
			int point1Name = GraphicalPanel.smartParseInteger(point1Field.getText());
			int point2Name = GraphicalPanel.smartParseInteger(point2Field.getText());
			// A parse result of 0 counts as bad input, so a point named "0" can never be entered
			// here.
			if (point1Name != 0 && point2Name != 0) {
				Point point1 = getPointByName(Integer.toString(point1Name));
				Point point2 = getPointByName(Integer.toString(point2Name));
				// Existence is checked against all project points and validity against
				// validPoints, so a duplicated point gives POINT_IS_INVALID instead of
				// POINT_DOES_NOT_EXIST.
				if (point1 != null && point2 != null) {
					// Reported invalid when either point is a duplicate.
					if (!validPoints.contains(point1) || !validPoints.contains(point2))
						return InputControlResponse.POINT_IS_INVALID;
					else if (point1 == point2)
						return InputControlResponse.SEGMENT_FROM_POINT_TO_ITSELF;
					else {
						// A candidate segment is built only to compare with Segment.equals; it is
						// never added to the project.
						Segment segment = new StandardSegment(ProjectUtils.getProject(), SegmentUtils.getNextValidNumber(0), point1, point2);
						for (Segment existingSeg : ProjectUtils.getProject().getSegments())
							if (existingSeg.equals(segment)) {
								return InputControlResponse.SEGMENT_ALREADY_EXISTS;
							}
						return InputControlResponse.OK;
					}
				} else {
					return InputControlResponse.POINT_DOES_NOT_EXIST;
				}
			} else
				return InputControlResponse.INCORRECT_INPUT;
		}

		/**
		 * Returns the first point whose name matches exactly, or null.
		 */
		private Point getPointByName(String pointName) {
			for (Point p : ProjectUtils.getProject().getPoints()) {
				if (p.getName().equals(pointName))
					return p;
			}
			return null;
		}

		/**
		 * Every point whose name appears in the duplicated-names list is dropped, using a working
		 * copy of the input sequence. A clone of the result is returned.
		 */
		private Sequence<Point> removeDuplicatedPoints(Sequence<Point> points) {
			// Building duplicated points check
			List2<String> duplicatedPointNames = GeometryDuplicatedPointsError.getDuplicatedPoints(ProjectUtils.getProject());

			// Removing duplicated points from the list
			List2<Point> realPoints = new SmartList<Point>(points);
			// Nested loops over names and points, so the cost grows with names times points; each
			// match is removed from the copy, while iteration runs over the original sequence.
			for (int i = 0; i < duplicatedPointNames.size(); i++) {
				for (Point p : points) {
					if (p.getName().equals(duplicatedPointNames.get(i))) {
						realPoints.remove(p);
					}
				}
			}
			// Returns a fresh sequence, so callers never hold a reference to the working list.
			return realPoints.cloneSequence();
		}

		/**
		 * Rebuilds validPoints in place. Both branches clear it first, so it never keeps points
		 * from an earlier geometry.
		 */
		public void updatePoints() {
			Sequence<Point> points = ProjectUtils.getProject().getPoints();
			if (points.isEmpty()) {
				validPoints.clear();
			} else {
				validPoints.clear();
				for (Point p : removeDuplicatedPoints(points))
					validPoints.add(p);
			}
		}

		// Refresh panel state
		public void update() {
			// Refresh points
			updatePoints();
			// Points are refreshed first because the add button check below reads validPoints.
			table.revalidate();
			// Refresh buttons
			addSegmentBt.setEnabled(isSegmentAddable().isValid());
			// Delete all follows the live segment count; the single-delete button is left to the
			// state handling.
			deleteAll_bt.setEnabled(ProjectUtils.getProject().getSegmentCount() > 0);
		}

		/**
		 * Rechecks the input, since ENTER in point 2 can fire while it is invalid. It resolves
		 * both names and hands creation to ToolUtils.smartlyCreateSegmentsBetweenPoints. An
		 * IllegalGeometryStateException shows a warning naming the two points of the pair the
		 * exception reports.
		 */
		public class AddSegmentActionListener implements ActionListener {
			@Override
			public void actionPerformed(ActionEvent e) {
				if (isSegmentAddable().isValid()) {
					switch (currentState) {
						case LIST_EMPTY:
						case LIST_NOT_SELECTED:
						case LIST_SELECTED:
							int point1Name = GraphicalPanel.smartParseInteger(point1Field.getText());
							int point2Name = GraphicalPanel.smartParseInteger(point2Field.getText());
							Point point1 = getPointByName(Integer.toString(point1Name));
							Point point2 = getPointByName(Integer.toString(point2Name));

							try {
								// Creation goes through ToolUtils instead of a SegmentAdditionEdit
								// built here.
								ToolUtils.smartlyCreateSegmentsBetweenPoints(point1, point2);

								// Selects the last row, which assumes the new segment is appended
								// at the end; the selection listener then calls setCurrentState
								// once before the explicit call below.
								table.setRowSelectionInterval(table.getRowCount() - 1, table.getRowCount() - 1);
								point1Field.requestFocusInWindow();
								point1Field.setText(null);
								point2Field.setText(null);
								MainFrame.getMainFrame().updateAll();
								setCurrentState(State.LIST_SELECTED);
							} catch (ToolUtils.IllegalGeometryStateException ex) {
								// Nothing is created or cleared on this path, so the fields keep
								// the user's input.
								JOptionPane.showMessageDialog(MainFrame.getMainFrame(), Resource.getLabel("existe_doublon_points", "%p1", ex.getPair()[0].getName(), "%p2", ex.getPair()[1].getName()), Resource.getLabel("attention"), JOptionPane.WARNING_MESSAGE); //$NON-NLS-1$ //$NON-NLS-2$
							}
							break;
					}
				}
			}
		}

		/**
		 * Mirrors the point tab constructor. It builds the table, buttons, entry fields and
		 * listeners, sets the initial state directly, and creates the TAB dispatcher that
		 * addNotify registers.
		 */
		public SegmentTab() {
			setLayout(new BorderLayout(5, 10));
			//
			// Components
			segmentsTableModel = new SegmentTableModel();
			table = new XTable(segmentsTableModel);
			table.setDefaultRenderer(Double.class, new XTable.ColumnedFormattedRenderer(segmentsTableModel));
			table.setDefaultEditor(Double.class, new XTable.SmartCellEditor());

			// Select the first row/cell when table gets the focus only if there is
			// no rows selected
			table.addFocusListener(new FocusAdapter() {
				@Override
				public void focusGained(FocusEvent e) {
					try {
						if (table.getSelectionModel().isSelectionEmpty() && table.getModel().getRowCount() > 0) {
							// Focusing the table with nothing selected selects row 0, column 0;
							// segment rows have no editable cell.
							table.changeSelection(0, 0, true, false);
						}
					} catch (Exception ex) {
					}
				}
			});

			// When segments tab gets focus, the selected segment from the table must be visible in the graphical panel
			table.addFocusListener(new FocusAdapter() {
				@Override
				public void focusGained(FocusEvent e) {
					try {
						int selectedRow = table.getSelectedRow();
						if (selectedRow > -1) {
							try {
								// Only changes the graphical selection when it differs from the
								// segment on the selected row.
								if (MainFrame.getMainFrame().getGraphicalPanel().getSelectedPaintable() != ProjectUtils.getProject().getSegment(selectedRow)) {
									MainFrame.getMainFrame().getGraphicalPanel().setSelectedPaintable(ProjectUtils.getProject().getSegment(selectedRow));
								}
							} catch (IndexOutOfBoundsException ex) {
							}
						}
					} catch (Exception ex) {
					}
				}
			});

			// Mouse Listener to zoom when double left-clicking on a row
			table.addMouseListener(new MouseAdapter() {
				@Override
				public void mouseClicked(MouseEvent e) {
					if (e.getClickCount() == 2 && SwingUtilities.isLeftMouseButton(e)) {
						MainFrame.getMainFrame().getMenuPanel().doZoomToSelectedPaintable();
					}
				}
			});

			// Center cell content
			DefaultTableCellRenderer defaultTableCellRenderer = new DefaultTableCellRenderer();
			defaultTableCellRenderer.setHorizontalAlignment(SwingConstants.CENTER);
			// Centers only column 0; columns 1 and 2 keep the renderer set above.
			table.getColumnModel().getColumn(0).setCellRenderer(defaultTableCellRenderer);

			// Creating buttons
			JPanel buttonsGridlayout_panel = new JPanel(new GridLayout(3, 1, 0, 5));
			JPanel buttons_panel = new JPanel(new BorderLayout());
			addSegmentBt = GUIFactory.createButton("", Image.getIcon("add_icon.png"), Resource.getLabel("ajouter_segment_geometries")); //$NON-NLS-1$ //$NON-NLS-2$
			delete_bt = GUIFactory.createButton("", Image.getIcon("delete_trash_icon.png"), Resource.getLabel("bouton_supprimer_tip")); //$NON-NLS-1$ //$NON-NLS-2$
			deleteAll_bt = GUIFactory.createButton("", Image.getIcon("delete_trashes_icon.png"), Resource.getLabel("bouton_supprimer_tout_tip")); //$NON-NLS-1$ //$NON-NLS-2$
			importClipboard_bt = GUIFactory.createButton("", Image.getIcon("general_import_icon.png"), Resource.getLabel("importer_segments_depuis")); //$NON-NLS-1$ //$NON-NLS-2$
			buttonsGridlayout_panel.add(delete_bt);
			buttonsGridlayout_panel.add(deleteAll_bt);
			buttonsGridlayout_panel.add(importClipboard_bt);

			buttons_panel.add(buttonsGridlayout_panel, BorderLayout.NORTH);

			// Creating labels
			JPanel point1Label_panel = new JPanel(new FlowLayout(FlowLayout.LEFT));
			point1Label_panel.setBorder(BorderFactory.createEmptyBorder(0, 0, 0, 5));
			GUIFactory.PJLabel point1Label = GUIFactory.createLabel2(Resource.getLabel("point") + " 1", Resource.getLabel("point") + " 1"); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
			point1Label_panel.add(point1Label);

			// Points
			validPoints = new SmartList<Point>(removeDuplicatedPoints(ProjectUtils.getProject().getPoints()));

			JPanel point2Label_panel = new JPanel(new FlowLayout(FlowLayout.LEFT));
			point2Label_panel.setBorder(BorderFactory.createEmptyBorder(0, 0, 0, 5));
			GUIFactory.PJLabel point2Label = GUIFactory.createLabel2(Resource.getLabel("point") + " 2", Resource.getLabel("point") + " 2"); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$

			point2Label_panel.add(point2Label);

			// Initialize new segment label and fields panel
			JPanel panelAboveTable = new JPanel(new BorderLayout());
			JLabel newSegmentLabel = new JLabel(Resource.getLabel("nouveau_segment")); //$NON-NLS-1$
			JPanel segmentDatasFields = new JPanel(new FlowLayout(FlowLayout.CENTER));
			JPanel point1FieldPanel = new JPanel(new FlowLayout(FlowLayout.RIGHT));
			JPanel point2FieldPanel = new JPanel(new FlowLayout(FlowLayout.RIGHT));
			segmentDatasFields.add(newSegmentLabel);
			segmentDatasFields.add(point1FieldPanel);
			segmentDatasFields.add(point2FieldPanel);
			segmentDatasFields.add(addSegmentBt);
			JLabel point1 = new JLabel(Resource.getLabel("point") + " 1"); //$NON-NLS-1$
			JLabel point2 = new JLabel(Resource.getLabel("point") + " 2"); //$NON-NLS-1$
			point1Field = new JTextField();
			point2Field = new JTextField();
			point1Field.setPreferredSize(new Dimension(33, 20));
			// action to enable/unenable new segment addition button
			DocumentListener documentListener = new DocumentListener() {
				// Same labelling rules as the point tab. When the add button is disabled and both
				// fields are filled, the label shows the message of the failed check, for example
				// the message for a segment that already exists.
				private void action() {
					InputControlResponse response = isSegmentAddable();
					addSegmentBt.setEnabled(response.isValid());
					if (point1Field.getText().isEmpty() || point2Field.getText().isEmpty()) {
						infoLabel.setText(Resource.getLabel("veuillez_saisir_point"));
						infoLabel.setForeground(Color.BLACK);
					} else if (addSegmentBt.isEnabled()) {
						infoLabel.setText(" ");
						infoLabel.setForeground(Color.BLACK);
					} else {
						// Shown only for invalid responses, so getMessage is never null here.
						infoLabel.setText(response.getMessage());
						infoLabel.setForeground(Color.RED);
					}
				}

				@Override
				public void insertUpdate(DocumentEvent e) {
					action();
				}

				@Override
				public void removeUpdate(DocumentEvent e) {
					action();
				}

				@Override
				public void changedUpdate(DocumentEvent e) {
				}
			};
			point1Field.getDocument().addDocumentListener(documentListener);
			point1Field.addActionListener(new ActionListener() {
				@Override
				public void actionPerformed(ActionEvent e) {
					// ENTER in point 1 moves focus to point 2, and ENTER in point 2 adds the
					// segment.
					point2Field.requestFocus();
				}
			});
			point1FieldPanel.add(point1);
			point1FieldPanel.add(point1Field);
			point2Field.setPreferredSize(new Dimension(33, 20));
			point2Field.getDocument().addDocumentListener(documentListener);
			// ENTER in point 2 adds the segment when the check passes and otherwise does nothing.
			point2Field.addActionListener(new AddSegmentActionListener());
			point2FieldPanel.add(point2);
			point2FieldPanel.add(point2Field);

			// Add creation panel
			panelAboveTable.add(segmentDatasFields, BorderLayout.CENTER);

			// Add description label
			infoLabel = new JLabel(Resource.getLabel("veuillez_saisir_point"));
			infoLabel.setHorizontalAlignment(SwingConstants.CENTER);
			infoLabel.setFont(infoLabel.getFont().deriveFont(Font.ITALIC, 9f));
			panelAboveTable.add(infoLabel, BorderLayout.SOUTH);

			// Set table into scrollPane
			JScrollPane scrollPane = new JScrollPane(table);
			table.setPreferredScrollableViewportSize(new Dimension(50, 70));
			table.setFillsViewportHeight(true);
			table.getTableHeader().setResizingAllowed(false);
			table.setRowHeight(20);

			// Listen to list selection changes
			table.getSelectionModel().addListSelectionListener(new ListSelectionListener() {
				@Override
				public void valueChanged(ListSelectionEvent e) {
					// Selection changes produce only LIST_SELECTED or LIST_NOT_SELECTED; the
					// delete handlers produce LIST_EMPTY.
					if (table.getSelectedRow() > -1)
						setCurrentState(State.LIST_SELECTED);
					else
						setCurrentState(State.LIST_NOT_SELECTED);
				}
			});

			// TAB and shift TAB on the table are bound with point1Field as their further argument.
			new NonEditableCellFocusAction(table, KeyStroke.getKeyStroke("TAB"), point1Field); //$NON-NLS-1$
			new NonEditableCellFocusAction(table, KeyStroke.getKeyStroke("shift TAB"), point1Field); //$NON-NLS-1$

			add(panelAboveTable, BorderLayout.NORTH);
			add(scrollPane, BorderLayout.CENTER);
			add(buttons_panel, BorderLayout.EAST);

			// Initialize column width
			initColumnWidth(table);

			// Initialize the current state
			if (ProjectUtils.getProject().getSegmentCount() > 0) {
				// Set directly, like the point tab, so construction does not clear the graphical
				// selection; the add button still starts from the current field text.
				currentState = State.LIST_NOT_SELECTED;
				addSegmentBt.setEnabled(isSegmentAddable().isValid());
				delete_bt.setEnabled(false);
				deleteAll_bt.setEnabled(true);
			} else {
				currentState = State.LIST_EMPTY;
				addSegmentBt.setEnabled(isSegmentAddable().isValid());
				delete_bt.setEnabled(false);
				deleteAll_bt.setEnabled(false);
			}

			// Listening to actions
			addSegmentBt.addActionListener(new AddSegmentActionListener());

			// Works only in LIST_SELECTED. It deletes just the segment and leaves its end points
			// in place.
			delete_bt.addActionListener(new ActionListener() {
				@Override
				public void actionPerformed(ActionEvent e) {
					switch (currentState) {
						case LIST_SELECTED:
							int rowToDelete = table.getSelectedRow();
							if (rowToDelete > -1) {
								// One SegmentDeletionEdit per click, so each deletion can be
								// undone separately.
								MainFrame.getMainFrame().getUndoManager().addEdit(new SegmentDeletionEdit(ProjectUtils.getProject().getSegment(rowToDelete)).doo());
								MainFrame.getMainFrame().updateAll();
								if (table.getRowCount() > 0)
									setCurrentState(State.LIST_NOT_SELECTED);
								else
									setCurrentState(State.LIST_EMPTY);
							}
							PropertyPanelUtils.moveToNextRowAfterDelete(table, rowToDelete);
							break;
					}
				}
			});

			// After confirmation, removes every segment in one undoable edit; points are kept.
			deleteAll_bt.addActionListener(new ActionListener() {
				@Override
				public void actionPerformed(ActionEvent e) {
					switch (currentState) {
						case LIST_EMPTY:
						case LIST_NOT_SELECTED:
						case LIST_SELECTED:
							int rep = JOptionPane.showConfirmDialog(deleteAll_bt, Resource.getLabel("supprimer_tous"), Resource.getLabel("supprimer_tous_titre"), JOptionPane.YES_NO_OPTION, JOptionPane.QUESTION_MESSAGE); //$NON-NLS-1$ //$NON-NLS-2$
							if (rep == JOptionPane.YES_OPTION) {
								// The points stay, so the point tab's row count does not change.
								MainFrame.getMainFrame().getUndoManager().addEdit(new SegmentsDeletionEdit(ProjectUtils.getProject().getSegments()).doo());
								MainFrame.getMainFrame().updateAll();
								setCurrentState(State.LIST_EMPTY);
							}
							break;
					}
				}
			});

			// Same popup as the point tab, feeding SEGMENT_IMPORT_WORKER into the clipboard or
			// text-file wizard.
			importClipboard_bt.addActionListener(new ActionListener() {
				@Override
				public void actionPerformed(ActionEvent e) {
					JPopupMenu popupMenu = new JPopupMenu();

					JMenuItem menuItem = new JMenuItem(Resource.getLabel("importer_segments_depuis_presse_papiers"), Image.getIcon("import_from_clipboard_icon.png")); //$NON-NLS-1$ //$NON-NLS-2$
					menuItem.addActionListener(new ActionListener() {

						@Override
						public void actionPerformed(ActionEvent e) {
							new ClipboardImportWizard<Segment>(SEGMENT_IMPORT_WORKER);
						}
					});
					popupMenu.add(menuItem);

					menuItem = new JMenuItem(Resource.getLabel("importer_segments_depuis_txt"), Image.getIcon("import_from_text_icon.png")); //$NON-NLS-1$ //$NON-NLS-2$
					menuItem.addActionListener(new ActionListener() {

						@Override
						public void actionPerformed(ActionEvent e) {
							// Find last opened directory
							String lastDirectoryUsedName = Config.getConfig().getLastDirectoryUsed();
							File lastDirectoryUsed = (lastDirectoryUsedName == null) ? null : new File(lastDirectoryUsedName);

							// open file selection
							FileChooser fileChooser = new FileChooser(MainFrame.getMainFrame(), Resource.getLabel("ouvrir_fichier"), FileChooser.FileChooserType.OPEN_DIALOG, lastDirectoryUsed, new TalrenFileFilter[] { TalrenFileFilter.TXT_FILE_FILTER }, TalrenFileFilter.TXT_FILE_FILTER); //$NON-NLS-1$
							File selectedFile = fileChooser.getSelectedFile();
							if (selectedFile != null) {
								new TXTImportWizard<Segment>(SEGMENT_IMPORT_WORKER, selectedFile);
							}
						}
					});
					popupMenu.add(menuItem);

					popupMenu.show(importClipboard_bt, 0, importClipboard_bt.getHeight());
				}
			});

			// Same TAB handling as the point tab, with point2Field and the add segment button in
			// place of Y and the add point button.
			tabKeyDispatcher = new KeyEventDispatcher() {
				@Override
				public boolean dispatchKeyEvent(KeyEvent e) {
					// Remove KeyEventDispatcher if the geometry is
					// not corresponding to the current project
					if (project != ProjectUtils.getProject()) {
						KeyboardFocusManager.getCurrentKeyboardFocusManager().removeKeyEventDispatcher(this);
						return false;
					}

					// Don't dispatch key events with SHIFT mask
					if (e.isShiftDown()) {
						return false;
					}
					if (e.getID() == KeyEvent.KEY_PRESSED) {
						if (e.getKeyCode() == KeyEvent.VK_TAB) {
							if (KeyboardFocusManager.getCurrentKeyboardFocusManager().getFocusOwner() == point2Field && !addSegmentBt.isEnabled()) {
								if (delete_bt.isEnabled())
									delete_bt.requestFocusInWindow();
								else
									deleteAll_bt.requestFocusInWindow();
								return true;
							}
							if (KeyboardFocusManager.getCurrentKeyboardFocusManager().getFocusOwner() == addSegmentBt) {
								if (delete_bt.isEnabled())
									delete_bt.requestFocusInWindow();
								else
									deleteAll_bt.requestFocusInWindow();
								return true;
							}
							// From the import button, TAB selects row 0, column 0 and focuses the
							// table.
							if (KeyboardFocusManager.getCurrentKeyboardFocusManager().getFocusOwner() == importClipboard_bt) {
								if (table.getRowCount() > 0)
									table.changeSelection(0, 0, false, false);
								table.requestFocusInWindow();
								return true;
							}
						}
					}
					return false;
				}
			};
		}

		/**
		 * Registers the dispatcher while the tab is displayable and removes it before
		 * super.removeNotify, the same pairing as the point tab.
		 */
		@Override
		public void addNotify() {
			super.addNotify();
			KeyboardFocusManager.getCurrentKeyboardFocusManager().addKeyEventDispatcher(tabKeyDispatcher);
		}

		@Override
		public void removeNotify() {
			KeyboardFocusManager.getCurrentKeyboardFocusManager().removeKeyEventDispatcher(tabKeyDispatcher);
			super.removeNotify();
		}

	}

	/**
	 * Read-only live model over the project's segments: the segment name, then the names of point
	 * 1 and point 2.
	 */
	public static class SegmentTableModel extends ReadOnlyDirectTableModel {

		// Table header
		private final String[] columnNames = { Resource.getLabel("numero"), Resource.getLabel("point") + " 1", Resource.getLabel("point") + " 2" }; //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
		private final String[] tooltips = { Resource.getLabel("numero_elements_segments_tip"), Resource.getLabel("point") + " 1", Resource.getLabel("point") + " 2" }; //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$

		@Override
		public String[] getTooltips() {
			return tooltips;
		}

		/**
		 * Every column gets the integer formatter.
		 */
		@Override
		public Formatter getFormatterFor(String propertyName) {
			return GUIFactory.INTEGER_FORMATTER;
		}

		@Override
		public String getStringForRow(int rowIndex) {
			return ""; //$NON-NLS-1$
		}

		/*
		 * Table properties
		 */
		@Override
		public int getRowCount() {
			return ProjectUtils.getProject().getSegmentCount();
		}

		@Override
		public int getColumnCount() {
			return columnNames.length;
		}

		@Override
		public String getColumnName(int columnIndex) {
			return columnNames[columnIndex];
		}

		@Override
		public Class<?> getColumnClass(int columnIndex) {
			// Columns 1 and 2 declare Integer, while getValueAt returns point names as Strings.
			return (columnIndex == 0) ? String.class : Integer.class;
		}

		@Override
		public Object getValueAt(int rowIndex, int columnIndex) {
			if (columnIndex == 0) {
				return ProjectUtils.getProject().getSegment(rowIndex).getName();
			} else if (columnIndex == 1) {
				return ProjectUtils.getProject().getSegment(rowIndex).getPoint1().getName();
			} else if (columnIndex == 2) {
				return ProjectUtils.getProject().getSegment(rowIndex).getPoint2().getName();
			}
			return 0d;
		}
	}

	/**
	 * Column 0 is asked for a width of 1, which Swing raises to the column's minimum width, so the
	 * number column stays narrow. The other columns are sized to fit their header cells.
	 */
	public void initColumnWidth(XTable table) {
		TableColumn column = null;
		for (int i = 0; i < table.getColumnCount(); i++) {
			column = table.getColumnModel().getColumn(i);
			// Only column 0 is shrunk; every other column follows its header text.
			if (i == 0)
				column.setPreferredWidth(1);
			else
				column.sizeWidthToFit();
		}
	}

	/**
	 * Refreshes both tabs and their titles after any geometry change.
	 */
	@Override
	public void update() {
		pointTab.update();
		// validPoints is refilled here and again inside segmentTab.update(), so it is rebuilt
		// twice per refresh.
		segmentTab.updatePoints();		
		segmentTab.update();
		// Tab titles carry the count only when it is positive, as at construction: "Points (4)"
		// for four points, "Points" for none.
		tabbedPane.setTitleAt(0, Resource.getLabel("points") + ((ProjectUtils.getProject().getPointCount() > 0) ? " (" + ProjectUtils.getProject().getPointCount() + ")" : ""));
		tabbedPane.setTitleAt(1, Resource.getLabel("segments") + ((ProjectUtils.getProject().getSegmentCount() > 0) ? " (" + ProjectUtils.getProject().getSegmentCount() + ")" : ""));
		repaint();
	}

	/**
	 * Shared by both tabs: LIST_EMPTY after deleting the last row, LIST_NOT_SELECTED when rows
	 * exist but none is selected, LIST_SELECTED when a row is selected.
	 */
	private static enum State {
		LIST_EMPTY, LIST_NOT_SELECTED, LIST_SELECTED
	}
	
	/**
	 * Import message for a point name that matches no project point, such as "12" when no point 12
	 * exists.
	 */
	private static class UnknownPointMessage implements ImportMessage {

		private final String pointName;

		private UnknownPointMessage(String pointName) {
			this.pointName = pointName;
		}

		@Override
		public String getMessage() {
			// Reads as the reason label followed by the name in brackets, for example "(12)".
			return Resource.getLabel("raison_1") + " (" + pointName + ")"; //$NON-NLS-1$ //$NON-NLS-2$
		}
	}

	/**
	 * Import message for a segment whose two ends are the same point or too close together; its
	 * text ends with both names, as in "(3/8)".
	 */
	private static class SamePointsMessage implements ImportMessage {

		private final String pointName1;
		private final String pointName2;

		/**
		 * The one-name form repeats the name, so the message ends in "(5/5)".
		 */
		private SamePointsMessage(String pointName) {
			this.pointName1 = pointName;
			this.pointName2 = pointName;
		}

		private SamePointsMessage(String pointName1, String pointName2) {
			this.pointName1 = pointName1;
			this.pointName2 = pointName2;
		}

		@Override
		public String getMessage() {
			return Resource.getLabel("raison_6") + " (" + pointName1 + "/" + pointName2 + ")"; //$NON-NLS-1$ //$NON-NLS-2$
		}
	}

	/**
	 * Import message for a row that matches an existing segment in either direction; it names both
	 * ends.
	 */
	private static class SegmentAlreadyExistsMessage implements ImportMessage {

		private final String point1Name;
		private final String point2Name;

		private SegmentAlreadyExistsMessage(String point1Name, String point2Name) {
			this.point1Name = point1Name;
			this.point2Name = point2Name;
		}

		@Override
		public String getMessage() {
			return Resource.getLabel("raison_2") + " (" + point1Name + "/" + point2Name + ")"; //$NON-NLS-1$ //$NON-NLS-2$
		}
	}

	/**
	 * Import message for a row that crosses an existing segment; it names both ends of the
	 * rejected segment.
	 */
	private static class SegmentIntersectsAnotherMessage implements ImportMessage {

		private final String point1Name;
		private final String point2Name;

		private SegmentIntersectsAnotherMessage(String point1Name, String point2Name) {
			this.point1Name = point1Name;
			this.point2Name = point2Name;
		}

		@Override
		public String getMessage() {
			return Resource.getLabel("raison_4") + " (" + point1Name + "/" + point2Name + ")"; //$NON-NLS-1$ //$NON-NLS-2$
		}
	}
}
