/*
 * Prepares the input files for one situation before the external computation runs, and reports
 * progress and diagnostics on the task whiteboard. run first requires a last good license type and
 * optionally prints a title. It makes the situation and its stage current, removes old result
 * files and asks the Swing event thread to select the situation. It then deletes temporary files,
 * recreates talren.fic holding the base path of the situation's .ta2 file, and gathers validity
 * controls and TA2Encoder messages, grouped by gravity. The shared stopped flag is checked between
 * steps, and a stopped task returns at once without setting finished.
 */
package evrilio.talren.gui.task;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileWriter;

import javax.swing.SwingUtilities;

import evrilio.common.Common;
import evrilio.common.LicenseException;
import evrilio.common.List2;
import evrilio.common.LoggedThread;
import evrilio.common.Resource;
import evrilio.common.SmartList;
import evrilio.common.Tools;
import evrilio.common.task.SimpleTask;
import evrilio.common.task.Styles;
import evrilio.common.task.Text;
import evrilio.talren.business.ProjectUtils;
import evrilio.talren.business.Situation;
import evrilio.talren.business.Stage;
import evrilio.talren.business.control.Control;
import evrilio.talren.business.control.ControlGravity;
import evrilio.talren.business.control.ControlSet;
import evrilio.talren.business.control.DefaultControlSet;
import evrilio.talren.business.control.Message;
import evrilio.talren.business.result.AbstractResultManager;
import evrilio.talren.file.TA2Encoder;
import evrilio.talren.gui.Launcher;
import evrilio.talren.gui.MainFrame;
import evrilio.talren.gui.tree.GeometryNode;
import evrilio.talren.gui.tree.LoadNode;
import evrilio.talren.gui.tree.ReinforcementNode;
import evrilio.talren.gui.tree.SoilLayerNode;

/**
 * Ecriture du fichier d'entree avant les traitements de calcul.
 */
public class WriteInputFileTask extends SimpleTask {

	/**
	 * Its examinable is cast to Stage in run, so the situation must belong to a Stage.
	 */
	private final Situation situation;
	private final boolean showTitle;
	/**
	 * Relative name, so the file resolves against the process working directory.
	 */
	private static final String TALREN_FIC_FILE_NAME = "talren.fic";

	/**
	 * Cree l'objet qui execute l'ecriture des fichiers d'entree avant de lancer
	 * talren.exe.
	 * 
	 * @param situation
	 *            la situation sur laquelle on veut lancer les calculs
	 * @param showTitle
	 *            true si un titre indiquant la situation concernee doit etre
	 *            affiche, false si l'action concerne plusieurs situations
	 */
	public WriteInputFileTask(Situation situation, boolean showTitle) {
		super(true);
		this.situation = situation;
		this.showTitle = showTitle;
	}

	@Override
	public void run() {
		try {// Ecriture du titre
			// A null license type means no usable license: the error text is written here and the
			// thrown LicenseException is caught below, which only sets onError.
			if (Launcher.getLastGoodLicenseType() == null) {
				whiteboard.addContent(new Text(Resource
						.getLabel("impossible_lancer_calcul_demo"),
						Styles.ERROR_STYLE));
				throw new LicenseException(null);
			}
			if (this.showTitle) {
				whiteboard.addContent(new Text(Resource.getLabel("phase")
						+ " \"" + this.situation.getExaminable().getName()
						+ "\" / " + Resource.getLabel("situation") + " \""
						+ situation.getName() + "\"", Styles.TITLE_STYLE));
			}// Suppression et ecriture des repertoires et fichiers

			whiteboard.addContent(new Text(Resource.getLabel("initialisation")
					+ "...", Styles.NORMAL_STYLE));
			// The stage is made the project's current stage before the situation is made current
			// on that stage.
			ProjectUtils.getProject().setCurrentStage(
					(Stage) (situation.getExaminable()));
			((Stage) situation.getExaminable())
					.setCurrentSituation(situation);
			this.situation.removeResultFiles();// Suppression des fichiers rapports
			MainFrame.getMainFrame().getCartouchePanel().update();// Metaj cartouche
			// Selection in the staging panel is queued on the event thread; this task goes on
			// without waiting for it.
			SwingUtilities.invokeLater(new LoggedThread(TaskDialog
					.getTaskDialog(), getClass().getSimpleName() + "Thread") {

				@Override
				public void run2() {
					MainFrame.getMainFrame().getStagingPanel()
							.setSelectedSituation(
									WriteInputFileTask.this.situation, true);
				}
			}); // Chgmt de situation
			// Each stopped check lets a cancelled task leave between steps; later steps are
			// skipped.
			if (stopped.get()) {
				return;
			}// Suppression fichier .ava temporaire
			File talrenAvaFile = new File(
					AbstractResultManager.TMP_DIRECTORY_PATH
							+ File.separator + "talren.ava");
			if (talrenAvaFile.exists()) {
				// A failed delete is only logged, and preparation continues with the old file in
				// place.
				boolean deleted = talrenAvaFile.delete();
				if (!deleted) {
					Common.getLogger().warn(
							"talren.ava file was locked so it couldn't be deleted");
				}
			}
			if (stopped.get()) {
				return;
			}// Suppression fichier talren.fic temporaire
			File talrenFicFile = new File(TALREN_FIC_FILE_NAME);
			if (talrenFicFile.exists()) {
				// The delete result is ignored; if the file survives, the FileWriter below
				// overwrites it.
				talrenFicFile.delete();
			}
			if (stopped.get()) {
				return;
			}// Creation du fichier talren.fic en attendant si le fichier est bloque
			// Retry loop: opening the writer throws FileNotFoundException while the file is
			// locked. Each failure increments count; the 20th rethrows to the outer catch, so at
			// most 19 waits of 500 ms (about 9.5 s) happen before giving up.
			BufferedWriter bufferedWriter = null;
			boolean good = false;
			int count = 0;
			while (!good) {
				try {
					bufferedWriter = new BufferedWriter(new FileWriter(
							talrenFicFile));
					good = true;
					if (count > 0) {
						Common.getLogger().warn(
								"The " + TALREN_FIC_FILE_NAME
										+ " file has been finally written successfully");
					}
				} catch (FileNotFoundException e) {
					count++;
					if (count >= 20) {
						good = true;
						Common.getLogger().warn(
								"The " + TALREN_FIC_FILE_NAME
										+ " file has been locked 20 times consecutively");
						throw e;
					}
					Common.getLogger().warn(
							"The " + TALREN_FIC_FILE_NAME
									+ " file is currently locked, Talren will retry in 500 ms");
					if (stopped.get()) {
						return;
					}
					try {
						if (!good) {
							Thread.sleep(500);
						}
					} catch (InterruptedException e1) {
						// Fin attente
					}
				}
			}
			if (stopped.get()) {
				return;
			}// Creation du texte dans talren.fic et suppression du ta2 temporaire
			// The .ta2 file is named after the situation serial in the temporary directory, and
			// any old copy is deleted first.
			File ta2File = new File(AbstractResultManager.TMP_DIRECTORY_PATH
					+ File.separator + situation.getSerial() + ".ta2");
			if (ta2File.exists()) {
				ta2File.delete();
			}
			if (stopped.get()) {
				return;
			}
			// talren.fic holds the path without extension; with serial 12 it is the temporary
			// directory path, a separator and "12".
			bufferedWriter
					.write(AbstractResultManager.TMP_DIRECTORY_PATH
							+ File.separator + situation.getSerial());
			if (stopped.get()) {
				return;
			}
			bufferedWriter.close();
			if (stopped.get()) {
				return;
			}// Regles de validite
			// One control set collects the project, geometry, soil layer, load, reinforcement,
			// stage and situation controls in turn.
			ControlSet controlSet = ProjectUtils.getProject().getControls(new DefaultControlSet());
            new GeometryNode.ExternalizableGeometryController(ProjectUtils.getProject()).getControls(controlSet);
			new SoilLayerNode.ExternalizableSoilLayerController(ProjectUtils.getProject()).getControls(controlSet);
			new LoadNode.ExternalizableLoadController(ProjectUtils.getProject()).getControls(controlSet);
            new ReinforcementNode.ExternalizableReinforcementController(ProjectUtils.getProject()).getControls(controlSet);
			this.situation.getExaminable().getControls(controlSet);
			this.situation.getControls(controlSet);

			List2<Control<?>> warnings = new SmartList();
			List2<Control<?>> infos = new SmartList();
			// Only failed controls of WARNING or INFORMATION gravity are kept; other gravities
			// from these controls are not listed below.
			for (Control<?> control : controlSet.getFailedControls()) {
				if (control.getGravity() == ControlGravity.WARNING) {
					warnings.add(control);
				} else if (control.getGravity() == ControlGravity.INFORMATION) {
					infos.add(control);
				}
			}// Ecriture du fichier ta2
			TA2Encoder encoder = new TA2Encoder(situation, ta2File);
			List2<Message> errors2 = new SmartList();
			List2<Message> warnings2 = new SmartList();
			List2<Message> infos2 = new SmartList();
			// Encoder messages are split three ways: any gravity other than ERROR or WARNING
			// counts as information.
			for (Message message : encoder.getMessages()) {
				if (message.getGravity() == ControlGravity.ERROR) {
					errors2.add(message);
				} else if (message.getGravity() == ControlGravity.WARNING) {
					warnings2.add(message);
				} else {
					infos2.add(message);
				}
			} // Bilan selon les types de messages
			// The error section is fed only by encoder messages.
			if (!errors2.isEmpty()) {
				whiteboard.addContent(new Text(Resource.getLabel("erreurs")
						+ " :", Styles.ERROR_STYLE));
				for (Message message : errors2) {
					whiteboard.addContent(new Text(message.getMessage(),
							Styles.ERROR_STYLE));
				}
			}
			// Control warnings are printed as a bullet, the controllable's name and the
			// pretty-printed message, then the encoder warnings follow unchanged.
			if (!warnings.isEmpty() || !warnings2.isEmpty()) {
				whiteboard.addContent(new Text(Resource
						.getLabel("avertissements")
						+ " :", Styles.WARNING_STYLE));
				for (Control<?> warning : warnings) {
					whiteboard.addContent(new Text(" • "
							+ warning.getControllable().getName() + " : "
							+ Tools.convertToPretty(warning.getMessage()),
							Styles.WARNING_STYLE));
				}
				for (Message message : warnings2) {
					whiteboard.addContent(new Text(message.getMessage(),
							Styles.WARNING_STYLE));
				}
			}
			if (!infos.isEmpty() || !infos2.isEmpty()) {
				whiteboard.addContent(new Text(Resource
						.getLabel("informations2")
						+ " :", Styles.NORMAL_STYLE));
				for (Control<?> info : infos) {
					whiteboard.addContent(new Text(" • "
							+ info.getControllable().getName() + " : "
							+ Tools.convertToPretty(info.getMessage()),
							Styles.NORMAL_STYLE));
				}
				for (Message message : infos2) {
					whiteboard.addContent(new Text(message.getMessage(),
							Styles.NORMAL_STYLE));
				}
			}
			MainFrame.getMainFrame().getCartouchePanel().update();
			if (stopped.get()) {
				return;
			}
		} catch (LicenseException e) {
			// The license message was already shown, so only the error flag is set.
			onError = true;
		} catch (Exception e) {
			// Any other failure, including the rethrown FileNotFoundException after 20 locks, is
			// shown on the whiteboard and printed.
			whiteboard.addContent(new Text(e.toString(), Styles.ERROR_STYLE));
			e.printStackTrace();
			onError = true;
		}
		finished = true; // Fin du thread de preparation des fichiers d'entree
	}

	@Override
	public void updateMessages() {
		// Pas d'affichage intermediaire
	}
}
