/*
 * Shows and edits the project's optional background image. One button either adds a background or
 * removes the current one. Adding means picking an image file, then placing and scaling it from
 * the project's extents. Both adding and removing go through the undo manager as already-applied
 * edits. While a background exists, an inner form is bound to it: the enabled flag, the shortened
 * file path, the origin and the X/Y scales. update() creates or drops that form to match the
 * project's current state, pulls fresh values into its fields and resets the button's label and
 * icon.
 */
package evrilio.talren.gui.propertypanel;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Font;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.File;
import java.util.Locale;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;

import evrilio.common.GUIFactory;
import evrilio.common.MeshLayout;
import evrilio.common.Resource;
import evrilio.common.model.ReadOnlyLabelModel;
import evrilio.talren.business.AutomaticEnvelope;
import evrilio.talren.business.Background;
import evrilio.talren.business.Point;
import evrilio.talren.business.ProjectUtils;
import evrilio.talren.business.Segment;
import evrilio.talren.business.StandardBackground;
import evrilio.talren.file.Config;
import evrilio.talren.gui.FileChooser;
import evrilio.talren.gui.MainFrame;
import evrilio.talren.gui.TalrenFileFilter;
import evrilio.talren.gui.image.Image;
import evrilio.talren.gui.undo.BackgroundAdditionEdit;
import evrilio.talren.gui.undo.BackgroundDeletionEdit;
import evrilio.talren.gui.undo.component.DoubleField;
import evrilio.talren.gui.undo.component.UndoableCheckBox;

public class BackgroundPropertyPanel extends AbstractPropertyPanel {

	/**
	 * Serves as both "add" and "remove". The label and icon are only a hint, set here and in
	 * update(); the listener decides what to do from the project state at click time.
	 */
	private final JButton addOrRemoveButton;
	/**
	 * backgroundPanel and backgroundPanelScrollPane are non-null together exactly when the project
	 * had a background at the last construction or update().
	 */
	private BackgroundPanel backgroundPanel;
	private JScrollPane backgroundPanelScrollPane;
	private final JPanel mainPanel;

	/**
	 * The initial layout follows the project's background at construction time. Later changes are
	 * applied only when update() is called.
	 */
	public BackgroundPropertyPanel(ProjectPropertyPanel lastPropertyPanel) {
		final JPanel backPanel = new BackButtonAndTitlePanel(GUIFactory
				.createLabel("fond_plan_titre", "fond_plan"),
				lastPropertyPanel);
		mainPanel = new JPanel(new BorderLayout());
		backPanel.add(mainPanel, BorderLayout.CENTER);

		setBorder(BorderFactory.createTitledBorder(BorderFactory
				.createLineBorder(Color.GRAY), Resource
				.getLabel("propriete_projet")));
		add(backPanel);
		final Background background = ProjectUtils.getProject()
				.getBackground();
		if (background == null) {
			addOrRemoveButton = new JButton(Resource
					.getLabel("ajouter_fond_plan"), Image
					.getIcon("add_icon.png"));
			backgroundPanel = null;
		} else {
			addOrRemoveButton = new JButton(Resource
					.getLabel("supprimer_fond_plan"), Image
					.getIcon("delete_cross_icon.png"));
			backgroundPanel = new BackgroundPanel();
			backgroundPanelScrollPane = GUIFactory.createWheelFastScrollPane(
					backgroundPanel, 20, 30);
			backgroundPanelScrollPane.setBorder(BorderFactory
					.createEmptyBorder(10, 10, 10, 10));
			mainPanel.add(backgroundPanelScrollPane, BorderLayout.CENTER);
		}
		final JPanel tempPanel = new JPanel();
		tempPanel.add(addOrRemoveButton);
		mainPanel.add(tempPanel, BorderLayout.NORTH);

		addOrRemoveButton.addActionListener(new ActionListener() {

			// Reads the background again rather than trusting the button text, so a click still
			// does the right thing if update() has not yet run after a change made elsewhere.
			public synchronized void actionPerformed(ActionEvent e) {
				Background background = ProjectUtils.getProject()
						.getBackground();
				if (background == null) { // Ajout du fond
					final File selectedFile = new FileChooser(
							MainFrame.getMainFrame(), Resource
									.getLabel("ouvrir_image"),
									FileChooser.FileChooserType.OPEN_DIALOG,
							new File(Config.getConfig().getLastDirectoryUsed() + File.separator),
									new TalrenFileFilter[] {
											IMAGE_FILE_FILTER
									}, IMAGE_FILE_FILTER).getSelectedFile();
					// A cancelled dialog returns before the wait cursor is turned on, so there is
					// nothing to restore.
					if (selectedFile == null) {
						return;
					}
					MainFrame.getMainFrame().getCursorManager()
							.setWaitMode(true);
					background = new StandardBackground(ProjectUtils
							.getProject(), selectedFile);
					// Places the image's origin at the project's smallest X. The Y origin is the Y
					// of the slope envelope's first vertex, or 0.0 when the project has no
					// envelope.
					background.setOriginX(ProjectUtils.getProject()
							.getXMin());
					final AutomaticEnvelope<Segment, Point> ae = ProjectUtils
							.getProject().getSlopeEnvelope(null);
					final double y;
					if (ae == null) {
						y = 0.0;
					} else {
						y = ae.getInputtingVertexForEdgeAt(0).getY();
					}
					background.setOriginY(y);
					// The image is scaled so its pixel width spans the project's X extent. For
					// example, XMin 0, XMax 50 and a 1000-pixel-wide image give an X scale of 0.05
					// per pixel. Copying that value to the Y scale keeps the aspect ratio. An
					// empty or inverted extent falls back to a width of 10.
					double width = ProjectUtils.getProject().getXMax()
							- ProjectUtils.getProject().getXMin();
					if (width <= 0.0) {
						width = 10.0;
					}
					background
							.setXScale(width / background.getImageWidth());
					background.setYScale(background.getXScale());
					// doo() performs the addition and returns the edit, so the undo manager
					// records a change that has already been applied. updateAll() then refreshes
					// the views.
					MainFrame.getMainFrame().getUndoManager().addEdit(
							new BackgroundAdditionEdit(background).doo());
					MainFrame.getMainFrame().updateAll();
					MainFrame.getMainFrame().getCursorManager().setWaitMode(
							false);
				} else { // suppression du fond
					// Removal needs no file dialog or wait cursor; the deletion edit is applied by
					// doo() and recorded the same way as the addition.
					MainFrame.getMainFrame().getUndoManager().addEdit(
							new BackgroundDeletionEdit(background).doo());
					MainFrame.getMainFrame().updateAll();
				}
			}
		});
	}

	/**
	 * Has to be called after any change to the project's background (add, remove, undo, redo) so
	 * the inner form exists only while a background exists. Its fields dereference the background
	 * without a null check.
	 */
	public void update() {
		final Background background = ProjectUtils.getProject()
				.getBackground();
		// Handles the two state changes: the background has gone, so the form is dropped, or one
		// has appeared, so the form is built the same way as in the constructor. If the state is
		// unchanged, the existing form is kept.
		if (background == null && backgroundPanel != null) {
			mainPanel.remove(backgroundPanelScrollPane);
			backgroundPanel = null;
			backgroundPanelScrollPane = null;
			mainPanel.revalidate();
		} else if (background != null && backgroundPanel == null) {
			backgroundPanel = new BackgroundPanel();
			backgroundPanelScrollPane = GUIFactory.createWheelFastScrollPane(
					backgroundPanel, 20, 30);
			backgroundPanelScrollPane.setBorder(BorderFactory
					.createEmptyBorder(10, 10, 10, 10));
			mainPanel.add(backgroundPanelScrollPane, BorderLayout.CENTER);
			mainPanel.revalidate();
		}
		// The bound controls do not watch the model. updateValueFromSource pulls each value, and
		// repainting pathLabel makes it call getText again.
		if (backgroundPanel != null) {
			backgroundPanel.enabledCheckBox.updateValueFromSource();
			backgroundPanel.pathLabel.repaint();
			backgroundPanel.xField.updateValueFromSource();
			backgroundPanel.yField.updateValueFromSource();
			backgroundPanel.xScaleField.updateValueFromSource();
			backgroundPanel.yScaleField.updateValueFromSource();
			backgroundPanel.transparencyThresholdField.updateValueFromSource();
		}
		if (background == null) {
			addOrRemoveButton.setText(Resource.getLabel("ajouter_fond_plan"));
			addOrRemoveButton.setIcon(Image.getIcon("add_icon.png"));
		} else {
			addOrRemoveButton.setText(Resource
					.getLabel("supprimer_fond_plan"));
			addOrRemoveButton
					.setIcon(Image.getIcon("delete_cross_icon.png"));
		}
		revalidate();
		repaint();
	}

	public boolean isCorrect() {
		// Aucune case de saisie de valeur
		return true;
	}

	/**
	 * Every control reads and writes through ProjectUtils.getProject().getBackground() on each
	 * access, not through a stored reference. That makes a null background a NullPointerException,
	 * which is why the outer panel only builds this form while a background is present.
	 */
	private static class BackgroundPanel extends JPanel {

		private final UndoableCheckBox enabledCheckBox;
		private final GUIFactory.PJLabel pathLabel;
		private final DoubleField xField, yField;
		private final DoubleField xScaleField, yScaleField;
		private final DoubleField transparencyThresholdField;

		private BackgroundPanel() {
			super(new BorderLayout());

			final JPanel mainPanel = new JPanel(new MeshLayout(9, 10));
			add(mainPanel, BorderLayout.NORTH);

			// The two trailing labels are the checkbox caption and the name of the undoable edit
			// for toggling it.
			enabledCheckBox = new UndoableCheckBox(
					new UndoableCheckBox.BooleanSource() {

						public boolean getValue() {
							return ProjectUtils.getProject().getBackground()
									.isEnabled();
						}

						public void setValue(boolean value) {
							ProjectUtils.getProject().getBackground().setEnabled(value);
						}
					}, Resource.getLabel("activer_fond_plan"), Resource
							.getLabel("modification_activation_fond_plan"));
			mainPanel.add(enabledCheckBox, new MeshLayout.MeshZone(0, 0, 9, 1));

			pathLabel = new GUIFactory.PJLabel(new ReadOnlyLabelModel() {

				public String getText() {
					String path = ProjectUtils.getProject().getBackground()
							.getImageFile().getAbsolutePath();
					// Paths over 60 characters keep their first 18 characters, then "...", then
					// everything from the last separator, so the file name stays visible. For
					// example, a 75-character path ending in "/site/plan.png" becomes its first 18
					// characters, then "...", then "/plan.png".
					if (path.length() > 60) {
						path = path.substring(0, 18)
								+ "..."
								+ path
										.substring(path.lastIndexOf(File.separator));
					}
					return path;
				}
			});
			pathLabel.setBorder(BorderFactory
					.createLineBorder(Color.GRAY));
			mainPanel.add(new JLabel(Resource.getLabel("chemin") + " :"),
					new MeshLayout.MeshZone(0, 2, 2, 1));
			mainPanel.add(pathLabel, new MeshLayout.MeshZone(0, 3, 9, 1));

			JLabel nlabel = new JLabel(Resource
					.getLabel("position_coin_superieur_gauche")
					+ " :");
			nlabel.setFont(nlabel.getFont().deriveFont(Font.ITALIC));
			mainPanel.add(nlabel, new MeshLayout.MeshZone(0, 5, 9, 1));

			// The origin fields allow any sign and use a three-decimal format. Each edit is
			// recorded under the label passed last.
			xField = new DoubleField(new DoubleField.DoubleSource() {

				public double getValue() {
					return ProjectUtils.getProject().getBackground().getOriginX();
				}

				public void setValue(double value) {
					ProjectUtils.getProject().getBackground().setOriginX(value);
				}
			}, -1.0e100, 1.0e100, 0.5, GUIFactory.DECIMAL_FORMATTER_000, Resource
					.getLabel("modification_abscisse_coin_fond_plan"));
			xField.addFocusListener(VISIBILITY_FOCUS_LISTENER);
			mainPanel
					.add(new JLabel(Resource.getLabel("abscisse_origine")),
							new MeshLayout.MeshZone(0, 6, 2, 1));
			mainPanel.add(xField, new MeshLayout.MeshZone(2, 6, 2, 1));

			yField = new DoubleField(new DoubleField.DoubleSource() {

				public double getValue() {
					return ProjectUtils.getProject().getBackground().getOriginY();
				}

				public void setValue(double value) {
					ProjectUtils.getProject().getBackground().setOriginY(value);
				}
			}, -1.0e100, 1.0e100, 0.5, GUIFactory.DECIMAL_FORMATTER_000, Resource
					.getLabel("modification_ordonnee_coin_fond_plan"));
			yField.addFocusListener(VISIBILITY_FOCUS_LISTENER);
			mainPanel.add(new JLabel(Resource
					.getLabel("ordonnee_origine")), new MeshLayout.MeshZone(
					5, 6, 2, 1));
			mainPanel.add(yField, new MeshLayout.MeshZone(7, 6, 2, 1));

			nlabel = new JLabel(Resource.getLabel("echelle") + " :");
			nlabel.setFont(nlabel.getFont().deriveFont(Font.ITALIC));
			mainPanel.add(nlabel, new MeshLayout.MeshZone(0, 8, 9, 1));

			// Unlike the origin fields, the scale fields take 0 as their lower limit and use a
			// six-decimal format. That format suits per-pixel values such as the 0.05 computed
			// when a background is added.
			xScaleField = new DoubleField(new DoubleField.DoubleSource() {

				public double getValue() {
					return ProjectUtils.getProject().getBackground().getXScale();
				}

				public void setValue(double value) {
					ProjectUtils.getProject().getBackground().setXScale(value);
				}
			}, 0, 1.0e100, 0.5, GUIFactory.DECIMAL_FORMATTER_000000, Resource
					.getLabel("modification_echelle_x_fond_plan"));
			xScaleField.addFocusListener(VISIBILITY_FOCUS_LISTENER);
			mainPanel.add(new JLabel(Resource.getLabel("echelle_x")),
					new MeshLayout.MeshZone(0, 9, 2, 1));
			mainPanel.add(xScaleField, new MeshLayout.MeshZone(2, 9, 2, 1));

			yScaleField = new DoubleField(new DoubleField.DoubleSource() {

				public double getValue() {
					return ProjectUtils.getProject().getBackground().getYScale();
				}

				public void setValue(double value) {
					ProjectUtils.getProject().getBackground().setYScale(value);
				}
			}, 0, 1.0e100, 0.5, GUIFactory.DECIMAL_FORMATTER_000000, Resource
					.getLabel("modification_echelle_y_fond_plan"));
			yScaleField.addFocusListener(VISIBILITY_FOCUS_LISTENER);
			mainPanel.add(new JLabel(Resource.getLabel("echelle_y")),
					new MeshLayout.MeshZone(5, 9, 2, 1));
			mainPanel.add(yScaleField, new MeshLayout.MeshZone(7, 9, 2, 1));

			// Bound to the background's transparency threshold with a two-decimal format.
			transparencyThresholdField = new DoubleField(
					new DoubleField.DoubleSource() {

						public double getValue() {
							return ProjectUtils.getProject().getBackground()
									.getTransparencyThreshold();
						}

						public void setValue(double value) {
							ProjectUtils.getProject().getBackground()
									.setTransparencyThreshold(value);
						}
					}, -1.0e100, 1.0e100, 0.01,
					GUIFactory.DECIMAL_FORMATTER_00, Resource
							.getLabel(""));
		}
	}

	/**
	 * Shared by every instance of the panel, and used both as the only filter and as the selected
	 * filter of the open dialog. It accepts directories, names ending in .jpg, .gif, .png or .bmp
	 * in any letter case, and .lnk shortcuts whose resolved target is a directory or such an
	 * image.
	 */
	private static final TalrenFileFilter IMAGE_FILE_FILTER = new TalrenFileFilter() {

		public String getDescription() {
			return Resource.getLabel("fichiers_images");
		}


		public boolean accept(File f) {
			if (f.isDirectory()) {
				return true;
			} else if (f.getPath().toLowerCase(Locale.ROOT).endsWith(
					".lnk")) {
				final File linkedFile = FileChooser
						.getLinkedFile(f);
				// A shortcut that FileChooser.getLinkedFile cannot resolve (null) is rejected
				// rather than shown.
				if (linkedFile != null && linkedFile.isDirectory()) {
					return true;
				} else if (linkedFile != null) {
					if (linkedFile.getName().toLowerCase(Locale.ROOT)
							.endsWith(".jpg")) {
						return true;
					}
					if (linkedFile.getName().toLowerCase(Locale.ROOT)
							.endsWith(".gif")) {
						return true;
					}
					if (linkedFile.getName().toLowerCase(Locale.ROOT)
							.endsWith(".png")) {
						return true;
					}
					if (linkedFile.getName().toLowerCase(Locale.ROOT)
							.endsWith(".bmp")) {
						return true;
					}
					return false;
				} else {
					return false;
				}
			}

			// Ordinary files are matched on the lowercased name, so "Plan.PNG" is accepted as
			// "plan.png", while "plan.jpeg" or "plan.tif" is not.
			if (f.getName().toLowerCase(Locale.ROOT).endsWith(".jpg")) {
				return true;
			}
			if (f.getName().toLowerCase(Locale.ROOT).endsWith(".gif")) {
				return true;
			}
			if (f.getName().toLowerCase(Locale.ROOT).endsWith(".png")) {
				return true;
			}
			if (f.getName().toLowerCase(Locale.ROOT).endsWith(".bmp")) {
				return true;
			}
			return false;
		}


		public String getExtension() {
			return ".jpg";
		}

		public boolean isExclusive() {
			return false;
		}
	};
}
