/*
 * Runs a stability calculation for one situation, either once or repeatedly inside a variability
 * study, and reports progress on a whiteboard. run picks a mode from the situation's study type.
 * Every mode starts a level-3 calculation task on its own thread, polls it every 50 ms, and then
 * reads the situation's standard result manager. The sensibility mode derives a relative weight α
 * for each variable parameter from a series of runs. The response-surface mode fits a quadratic
 * polynomial to 2n+1 runs, searches its failure domain with a genetic algorithm for the point of
 * smallest reliability index β, moves the parameter means there and repeats until β settles. Both
 * study modes build an XML tree in rootElement, write it to a .STY file and hand it to the
 * variability result manager, while stop() may set the shared stopped flag from another thread.
 */
package evrilio.talren.gui.task;

import Jama.Matrix;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.Collections;
import java.util.Comparator;
import java.util.Random;
import java.util.concurrent.atomic.AtomicBoolean;

import javax.swing.SwingUtilities;

import org.apache.commons.math3.distribution.NormalDistribution;
import org.jdom.output.Format;
import org.jdom.output.XMLOutputter;

import evrilio.common.Common;
import evrilio.common.GUIFactory;
import evrilio.common.List2;
import evrilio.common.LoggedThread;
import evrilio.common.Resource;
import evrilio.common.Sequence;
import evrilio.common.SmartList;
import evrilio.common.Tools;
import evrilio.common.task.AbstractBoxSelectionActionAssociatedPanel;
import evrilio.common.task.Box;
import evrilio.common.task.BoxSelectionAction;
import evrilio.common.task.DefaultWhiteboard;
import evrilio.common.task.Styles;
import evrilio.common.task.Task;
import evrilio.common.task.Text;
import evrilio.common.task.VariableText;
import evrilio.common.task.Whiteboard;
import evrilio.common.xml.DefaultSmartElement;
import evrilio.common.xml.Root;
import evrilio.common.xml.SmartElement;
import evrilio.talren.business.ProjectUtils;
import evrilio.talren.business.Situation;
import evrilio.talren.business.result.AbstractResultManager;
import evrilio.talren.business.result.FailureSurface;
import evrilio.talren.business.result.VariabilityResultManager;
import evrilio.talren.business.variability.GlobalSensibilityStudy;
import evrilio.talren.business.variability.RSMIteration;
import evrilio.talren.business.variability.ResultCarousel;
import evrilio.talren.business.variability.VariabilityDialog;
import evrilio.talren.business.variability.VariabilityManager;
import evrilio.talren.business.variability.VariableParameter;
import evrilio.talren.gui.Launcher;
import evrilio.talren.gui.MainFrame;
import evrilio.talren.gui.propertypanel.Level4VariabilityResultPanel;
import evrilio.talren.gui.propertypanel.SituationPropertyPanel;
import evrilio.talren.gui.propertypanel.VariabilityResultPropertyPanel;

/**
 * Task handling the successive cycles of a level 4 calculation for each variability study iteration.
 */
public class Level4CalculationTaskGroup implements Task {

  /**
   * Situation whose parameters and result managers every mode reads; the study modes also
   * overwrite its parameters' current means.
   */
  private final Situation situation;
  /**
   * Every level-3 task started so far, in start order; stop() halts them newest first and
   * updateMessages() forwards to each of them.
   */
  private final List2<Task> executedTasks;
  /**
   * Parent whiteboard; the study modes add one Box to it and the level-3 tasks write into
   * sub-whiteboards. It stays null until setWhiteboard is called, which has to happen before run.
   */
  private Whiteboard whiteboard;
  /**
   * Reported by isFinished; set by stop() or once run() has returned from its mode.
   */
  private boolean finished;
  /**
   * Cross-thread stop request, polled throughout the modes; each mode also sets it on its normal
   * completion path, so after a completed study it is true as well.
   */
  private final AtomicBoolean stopped;
  /**
   * Raised when a level-3 run fails or leaves no usable critical surface; it ends the current
   * study loop and skips writing the report.
   */
  private boolean onError;
  /**
   * XML report of the current study, created at the start of each study mode; the report panel
   * reads this field when it is built, so it gets the tree that is still being filled.
   */
  private SmartElement rootElement;

  /**
   * Value of the "error" attribute on an iteration whose run produced no critical failure surface.
   */
  private static final String NO_CRITICAL_SURFACE = "NO_CRITICAL_SURFACE";
  /**
   * Standard normal law (mean 0, standard deviation 1), used to turn β into a failure probability
   * and back.
   */
  public static final NormalDistribution NORMAL_DISTRIBUTION = new NormalDistribution();

  /**
   * Constructor.
   *
   * @param situation analyzed situation
   */
  public Level4CalculationTaskGroup(final Situation situation) {
    this.situation = situation;
    this.executedTasks = new SmartList();
    this.whiteboard = null;
    this.finished = false;
    this.stopped = new AtomicBoolean(false);
    this.onError = false;
    this.rootElement = null;
  }

  @Override
  public Task setWhiteboard(final Whiteboard whiteboard) {
    // Returns this to allow chaining.
    this.whiteboard = whiteboard;
    return this;
  }

  @Override
  public boolean isFinished() {
    return finished;
  }

  @Override
  public boolean isOnError() {
    return onError;
  }

  @Override
  public void stop() {
    // finished is set before the children are stopped, so isFinished reports true from this point
    // on.
    finished = true;
    stopped.set(true);
    // Iterates over an array snapshot of the list; reversing it stops the most recently started
    // level-3 task first.
    for (final Task task : Tools.reverseArray(executedTasks.toArray(new Task[executedTasks.size()]))) {
      task.stop();
    }
  }

  @Override
  public void run() {
    // Any study type not matched below, including NONE, runs a single calculation without a study.
    if (this.situation.getVariabilityManager().getStudyType() == VariabilityManager.StudyType.NONE) {
      this.runWithoutStudy();
    } else if (this.situation.getVariabilityManager().getStudyType() == VariabilityManager.StudyType.SENSIBILITY_STUDY) {
      this.runWithSensibilityStudy();
    } else if (this.situation.getVariabilityManager().getStudyType() == VariabilityManager.StudyType.RESPONSE_SURFACE_METHODOLOGY_STUDY) {
      this.runWithRSMStudy();
    } else {
      this.runWithoutStudy();
    }
    // Set only after the chosen mode returns, whether it completed, failed, was stopped or was
    // interrupted.
    this.finished = true;
  }

  private void runWithoutStudy() {
    try {
      // Uses the launcher's validation mode setting, whereas the study modes always pass true
      // (batch mode).
      final Task currentCycleTask = new Level3CalculationTaskGroup(situation, Launcher.isValidationMode());
      executedTasks.add(currentCycleTask);
      final Whiteboard subwhiteboard = new DefaultWhiteboard(whiteboard);
      currentCycleTask.setWhiteboard(subwhiteboard);
      // The level-3 task runs on its own thread while this thread polls its finished flag every 50
      // ms; an interrupt during the sleep ends this mode through the catch below.
      new Thread(currentCycleTask, "thread/" + currentCycleTask.getClass().getSimpleName()).start();
      while (!currentCycleTask.isFinished()) {
        Thread.sleep(50);
      }
      // The child's messages are pulled only after it has finished, and before its sub-whiteboard
      // is dried.
      currentCycleTask.updateMessages();
      subwhiteboard.dryInk();
      if (currentCycleTask.isOnError()) {
        this.onError = true;
      }
      stopped.set(true);
    } catch (final InterruptedException e) {
      //interrupted : give up the task
    }
  }

  /**
   * Sensibility study driven by GlobalSensibilityStudy: iteration 0 runs at the parameter means,
   * and iterations 2i+1 and 2i+2 are the runs that the formula below pairs with −σ and +σ of
   * parameter i. Each iteration's fMin and critical surface go into rootElement. On success one
   * weight α per parameter is added, the tree is written to the .STY file, and the main frame
   * switches to the results panel.
   */
  private void runWithSensibilityStudy() {
    // Declared outside the try so that the finally block can drain the remaining iterations on
    // every exit path, including stops and errors.
    GlobalSensibilityStudy study = null;
    try {

      //preliminary : prepare XML root element
      rootElement = new DefaultSmartElement("study");
      rootElement.setAttribute2("studyType", this.situation.getVariabilityManager().getStudyType());
      rootElement.setAttribute2("sensibilityStudyType", this.situation.getVariabilityManager().getSensibilityStudyType());

      //give access to study report panel
      final Box box = new Box(TaskDialog.getColorForInnerTask(this.getClass(), 0), new BoxSelectionAction() {
        @Override
        public AbstractBoxSelectionActionAssociatedPanel getAssociatedPanel() {
          // The panel receives the tree that this method keeps filling as iterations complete.
          return new Level4VariabilityResultPanel(situation, rootElement).autoRefresh();
        }

        // Empty: selecting the box triggers no action of its own.
        @Override
        public void action() {
        }
      });
      // The box is added to the parent whiteboard before any iteration runs, so progress lines
      // appear as they are appended.
      whiteboard.addContent(box);
      box.addContent(new Text(Resource.getLabel("phase") + " \"" + situation.getExaminable().getName() + "\" / " + Resource.getLabel("situation") + " \"" + situation.getName() + "\"", Styles.TITLE_STYLE));
      box.addContent(new Text(Resource.getLabel("debut_etude_sensibilite"), Styles.LOOP_STYLE));
      box.addContent(new Text(Resource.getLabel("mode_etude") + " : " + situation.getVariabilityManager().getSensibilityStudyType().toString(), Styles.LOOP_STYLE));
      box.addContent(new Text(Resource.getLabel("parametres_etudies") + " :", Styles.LOOP_STYLE));
      final Sequence<VariableParameter> variableParameters = this.situation.getVariabilityManager().getVariableParameters();
      // Each parameter's current mean is reset to its initial mean, so the study always starts
      // from the entered values even after an RSM study has moved them.
      for (final VariableParameter variableParameter : variableParameters) {
        box.addContent(new Text("—\u00A0" + variableParameter.toString(), Styles.LOOP_STYLE));
        //the study starts from the initial mean of each parameter
        variableParameter.setCurrentMean(variableParameter.getInitialMean());
      }
      //prepare sensibility study values, the very first iteration is to compute for the mean then the other iterations compute each another mean in the parameters domain
      final int n = variableParameters.size();
      // The study is built after the means are reset; its iteration count sizes the results array
      // below.
      study = new GlobalSensibilityStudy(variableParameters, this.situation);
      if (stopped.get()) {
        return; //if the study has been stopped by the user
      }
      // Indexed by the study's current iteration number; only iterations with a valid result fill an entry.
      final double[] results = new double[study.getTotalIterationCount()]; //prepare memory for 1+2*n iterations

      //calculate responses
      while (study.maybeStartNewIteration()) {
        // Checked before each new iteration starts another calculation.
        if (stopped.get()) {
          return; //if the study has been stopped by the user
        }
        //add an XML entry for important information
        final SmartElement iterationElement = new DefaultSmartElement("iteration");
        rootElement.addContent2(iterationElement);
        // Iteration numbers are zero-based in the study and shown one-based in the XML and the
        // progress text.
        iterationElement.setAttribute2("number", study.getCurrentIterationNumber() + 1);

        box.addContent(new Text(Resource.getLabel("calcul_n_sur_t", new String[]{"%n", "" + (study.getCurrentIterationNumber() + 1), "%t", "" + study.getTotalIterationCount()}) + " :", Styles.LOOP_STYLE));
        // Each iteration gets a fresh level-3 task that writes under the study box rather than the
        // parent whiteboard.
        final Task currentCycleTask = new Level3CalculationTaskGroup(situation, true); //always batch mode
        executedTasks.add(currentCycleTask);
        final Whiteboard subwhiteboard = new DefaultWhiteboard(box);
        currentCycleTask.setWhiteboard(subwhiteboard);
        new Thread(currentCycleTask, "thread/" + currentCycleTask.getClass().getSimpleName()).start();
        while (!currentCycleTask.isFinished()) {
          Thread.sleep(50);
        }
        currentCycleTask.updateMessages();
        subwhiteboard.dryInk();
        // A failed run ends the loop; onError then skips the sensibility calculation and the
        // report.
        if (currentCycleTask.isOnError()) {
          this.onError = true;
          break;
        }
        // A stop requested while the child ran discards its results.
        if (stopped.get()) {
          break; //if the study has been stopped by the user
        }
        // Reads the results that the just-finished calculation left in the situation's standard
        // result manager.
        final FailureSurface criticalFailureSurface = this.situation.getStandardResultManager().getCriticalFailureSurface();
        // A result counts only when a critical surface exists without an error; otherwise the
        // iteration is recorded in XML and the study ends on error.
        if (criticalFailureSurface != null && criticalFailureSurface.getFError() == null) {
          // Slot 0 holds the mean run, and slots 2i+1 and 2i+2 the runs for parameter i; the
          // formula below reads them in that layout.
          results[study.getCurrentIterationNumber()] = this.situation.getStandardResultManager().getSecurityCoefficient();
          iterationElement.setAttribute2("fMin", this.situation.getStandardResultManager().getSecurityCoefficient());
          iterationElement.addContent2(criticalFailureSurface.exportToXML("criticalSurface"));
        } else {
          // An fError on the surface is stored as text together with the surface; no surface at
          // all stores NO_CRITICAL_SURFACE.
          if (criticalFailureSurface != null) {
            iterationElement.setAttribute2("fError", criticalFailureSurface.getFError().toString());
            iterationElement.addContent2(criticalFailureSurface.exportToXML("criticalSurface"));
          } else {
            iterationElement.setAttribute2("error", NO_CRITICAL_SURFACE);
          }
          this.onError = true;
          break;
        }
      } //end while

      //now calculate sensibilities of each parameter
      this.situation.removeResultFiles();

      // Weights are computed only when every iteration produced a result; otherwise the box is
      // closed without a report.
      if (!onError && !stopped.get()) {
        final double[] sigmaetass = new double[n];
        double sigmasigmaetass = 0;
        for (int i = 0; i < n; i++) {
          // Relative sensitivity for the lower run: the relative change of fMin divided by the
          // relative shift −σ/mean. Example: mean 10, σ 1, r0 = 1.5, r1 = 1.4 gives
          // |(−0.1/1.5)/(−0.1)| ≈ 0.667.
          final double etasrl = Math.abs((results[2 * i + 1] - results[0]) / results[0] / (-variableParameters.get(i).getInitialStandardDeviation() / variableParameters.get(i).getInitialMean()));
          // Same for the upper run with shift +σ/mean; with r2 = 1.6 in the example above it is
          // again ≈ 0.667.
          final double etasrr = Math.abs((results[2 * i + 2] - results[0]) / results[0] / (+variableParameters.get(i).getInitialStandardDeviation() / variableParameters.get(i).getInitialMean()));
          // Scaled by 2σ/mean: 0.667 × 0.2 ≈ 0.133 in the example. For a positive mean and σ this
          // reduces to 2·|r−r0|/|r0|, so σ and the mean cancel out.
          final double etassl = etasrl * 2 * variableParameters.get(i).getInitialStandardDeviation() / variableParameters.get(i).getInitialMean();
          final double etassr = etasrr * 2 * variableParameters.get(i).getInitialStandardDeviation() / variableParameters.get(i).getInitialMean();
          // Sum of both sides, 0.267 in the example, accumulated into the total used for
          // normalising.
          sigmaetass[i] = etassl + etassr;
          sigmasigmaetass = sigmasigmaetass + sigmaetass[i];
        }

        box.addContent(new Text(Resource.getLabel("sensibilites_relatives_calculees") + " :", Styles.LOOP_STYLE));
        for (int i = 0; i < variableParameters.size(); i++) {
          // α is parameter i's share of the summed sensitivities, so for a non-zero total the α
          // values add up to 1. A zero total gives 0/0 = NaN, which is shown and stored as 0.
          double alpha = sigmaetass[i] / sigmasigmaetass;
          if (Double.isNaN(alpha)) {
            alpha = 0;
          }
          //add to XML document
          final SmartElement variableParameterElement = new DefaultSmartElement("variableParameter");
          rootElement.addContent2(variableParameterElement);
          variableParameterElement.setAttribute2("number", i + 1);
          variableParameterElement.setAttribute2("alpha", alpha);

          // Displays α × 100 as a percentage.
          box.addContent(new Text("—\u00A0" + variableParameters.get(i).toString() + " : \u03B1 = " + Tools.formatValue(alpha * 100, GUIFactory.DECIMAL_FORMATTER_00) + "%", Styles.LOOP_STYLE));
        }

        //write to .STY file
        final File styFile = new File(AbstractResultManager.TMP_DIRECTORY_PATH + File.separator + situation.getSerial() + VariabilityResultManager.VariabilityResultFileExtension.STY.getStringExtension());
        // The stream is closed explicitly before putFile, so the result container receives a
        // complete file. The finally block closes it again to cover a failed write;
        // FileOutputStream.close has no effect once the stream is closed.
        FileOutputStream fileOutputStream = null;
        try {
          fileOutputStream = new FileOutputStream(styFile);
          // Writes the tree through Root.plant with pretty formatting and four-space indentation.
          new XMLOutputter(Format.getPrettyFormat().setIndent("    ")).output(Root.plant(rootElement), fileOutputStream);
          fileOutputStream.close();
          ProjectUtils.getProject().getResultContainer().putFile(styFile);
        } catch (final IOException e) {
          // A failed write is only logged; the tree is still passed to the result manager below.
          Common.getLogger().warn("Unable to write study report");
        } finally {
          try {
            if (fileOutputStream != null) {
              fileOutputStream.close();
            }
          } catch (final IOException e) {
            //ignored
          }
        }
        //set the XML tree as result manager input
        situation.getVariabilityResultManager().setContent(rootElement);

        //show the study results in the main frame
        SwingUtilities.invokeLater(new LoggedThread(TaskDialog.getTaskDialog(), this.getClass().getSimpleName() + "Thread") {
          @Override
          public void run2() {
            // Runs later on the Swing event thread: if the manager reports the results loaded, it
            // shows them; otherwise it removes the result files and falls back to the situation
            // panel.
            if (situation.getVariabilityResultManager().areResultsLoaded()) {
              MainFrame.getMainFrame().setPropertyPanel(new VariabilityResultPropertyPanel(situation));
            } else {
              situation.removeResultFiles();
              MainFrame.getMainFrame().setPropertyPanel(new SituationPropertyPanel(situation));
            }
            MainFrame.getMainFrame().getGraphicalPanel().update(true);
          }
        });

        box.addContent(new Text(Resource.getLabel("fin_etude_sensibilite"), Styles.LOOP_STYLE));
      }
      // Reached on success and after a failed iteration; the early returns on a stop skip closing
      // the box.
      box.setConsumed();
      stopped.set(true);
    } catch (final InterruptedException e) {
      //interrupted : give up the task
    } finally {
      // Draining the study until maybeStartNewIteration returns false leaves it at its end however
      // the loop was left; the loop body is empty.
      if (study != null) {
        while (study.maybeStartNewIteration()) {
          //consume the remaining iterations
        }
      }
    }
  }

  /**
   * Key of the progress line that the genetic search rewrites with its generation and percentage.
   */
  private static final VariableText.Key BEST_CONCEPTION_POINT_KEY = new VariableText.DefaultKey("bestConceptionPoint");

  /**
   * Response-surface study. Each cycle runs 2n+1 level-3 calculations around the current means and
   * fits g(x) = a0 + Σ ai·xi + Σ bi·xi² to fMin − 1. It then searches the fitted failure domain g
   * ≤ 0 for the point of smallest β. The parameter means move to that point and the cycle repeats
   * until β changes by less than 1 % between cycles, the search yields only a most unfavourable
   * point, or an error or stop ends it.
   */
  private void runWithRSMStudy() {
    // When the RSM file is absent nothing runs, not even the box; finished is still set by run.
    if (!VariabilityDialog.RSM_FILE.exists()) {
      return; //no file
    }
    // Kept outside the try so the finally block can drain the last RSMIteration on every exit.
    RSMIteration iteration = null;
    try {
      //preliminary : prepare XML root element
      rootElement = new DefaultSmartElement("study");
      rootElement.setAttribute2("studyType", this.situation.getVariabilityManager().getStudyType());

      //give access to study report panel
      final Box box = new Box(TaskDialog.getColorForInnerTask(this.getClass(), 0), new BoxSelectionAction() {
        @Override
        public AbstractBoxSelectionActionAssociatedPanel getAssociatedPanel() {
          return new Level4VariabilityResultPanel(situation, rootElement).autoRefresh();
        }

        @Override
        public void action() {
        }
      });
      whiteboard.addContent(box);
      box.addContent(new Text(Resource.getLabel("phase") + " \"" + situation.getExaminable().getName() + "\" / " + Resource.getLabel("situation") + " \"" + situation.getName() + "\"", Styles.TITLE_STYLE));
      box.addContent(new Text(Resource.getLabel("debut_etude_rsm"), Styles.LOOP_STYLE));
      box.addContent(new Text(Resource.getLabel("valeurs_initiales_parametres") + " :", Styles.LOOP_STYLE));

      // a chaque itération, les paramètres sont modifié, à la première itérations, on prend les valeurs saisies
      // X1 = Xm1
      // X2 = Xm2
      // X3 = Xm3

      final Sequence<VariableParameter> variableParameters = this.situation.getVariabilityManager().getVariableParameters();
      //first itération : is the given parameters mean value
      for (final VariableParameter variableParameter : variableParameters) {
        box.addContent(new Text("—\u00A0" + variableParameter.toString() + " = " + Tools.formatValue(variableParameter.getInitialMean(), variableParameter.getDescriptor().getFieldHelper().getFieldFormatter()) + " " + variableParameter.getDescriptor2().getUnit(variableParameter.getVariabilityProvider()), Styles.LOOP_STYLE));
        // The first cycle starts from the entered means; later cycles overwrite the current means
        // with the best conception point.
        variableParameter.setCurrentMean(variableParameter.getInitialMean());
      }
      if (stopped.get()) {
        return; //if the study has been stopped by the user
      }

      final int n = variableParameters.size(); //n parameters
      // Starts at MAX_VALUE, so the first relative change of β is about 1; the first cycle always
      // repeats anyway.
      double lastBeta = Double.MAX_VALUE;
      int iterationCount = 0;
      // Number of consecutive cycles whose search returned a default conception point; any cycle
      // that found a real point resets it.
      int defaultConceptionPointCount = 0;

      // Each pass is one RSM cycle; the loop ends only through a return or an exception.
      do {
        final SmartElement rsmIterationElement = new DefaultSmartElement("rsmIteration");
        rootElement.addContent2(rsmIterationElement);
        rsmIterationElement.setAttribute2("number", iterationCount + 1);

        box.addContent(new Text("►\u00A0" + Resource.getLabel("iteration_n", new String[]{"%n", "" + (iterationCount + 1)}), Styles.LOOP_STYLE));

        //create the matrix of equations
        final Matrix x = new Matrix(2 * n + 1, 2 * n + 1);
        //init
        for (int i = 0; i < 2 * n + 1; i++) {
          // Column 0 is the constant term: every row has 1 there.
          x.set(i, 0, 1);
        }
        // Row 0 is the design point at the current means: columns 1..n hold xi and columns n+1..2n
        // hold xi².
        for (int i = 0; i < n; i++) {
          x.set(0, i + 1, variableParameters.get(i).getCurrentMean());
          x.set(0, n + i + 1, Math.pow(variableParameters.get(i).getCurrentMean(), 2));
        }
        if (stopped.get()) {
          return; //if the study has been stopped by the user
        }

        // Rows 2j+1 and 2j+2 move parameter j alone to mean − σ and mean + σ and keep the others
        // at their means. Example n = 1, mean 10, σ 2: the rows are [1, 10, 100], [1, 8, 64] and
        // [1, 12, 144].
        for (int j = 0; j < n; j++) {
          for (int i = 0; i < n; i++) {
            if (j == i) {
              x.set(2 * j + 1, i + 1, variableParameters.get(i).getCurrentMean() - variableParameters.get(i).getCurrentStandardDeviation());
              x.set(2 * j + 2, i + 1, variableParameters.get(i).getCurrentMean() + variableParameters.get(i).getCurrentStandardDeviation());
              x.set(2 * j + 1, n + i + 1, Math.pow(variableParameters.get(i).getCurrentMean() - variableParameters.get(i).getCurrentStandardDeviation(), 2));
              x.set(2 * j + 2, n + i + 1, Math.pow(variableParameters.get(i).getCurrentMean() + variableParameters.get(i).getCurrentStandardDeviation(), 2));
            } else {
              x.set(2 * j + 1, i + 1, variableParameters.get(i).getCurrentMean());
              x.set(2 * j + 2, i + 1, variableParameters.get(i).getCurrentMean());
              x.set(2 * j + 1, n + i + 1, Math.pow(variableParameters.get(i).getCurrentMean(), 2));
              x.set(2 * j + 2, n + i + 1, Math.pow(variableParameters.get(i).getCurrentMean(), 2));
            }
          }
        }
        if (stopped.get()) {
          return; //if the study has been stopped by the user
        }

        // A new RSMIteration is built for each cycle; its count sizes g, which needs 2n+1 rows to
        // be multiplied by the inverse of x.
        iteration = new RSMIteration(variableParameters, situation);
        //create the vector of results (fMin - 1)
        final Matrix g = new Matrix(iteration.getTotalIterationCount(), 1);
        // Runs each design point in turn; row k of g receives the result of iteration k, matching
        // row k of x.
        while (iteration.maybeStartNewIteration()) {
          if (stopped.get()) {
            return; //if the study has been stopped by the user
          }
          //add an XML entry for important information
          final SmartElement iterationElement = new DefaultSmartElement("iteration");
          rsmIterationElement.addContent2(iterationElement);
          iterationElement.setAttribute2("number", iteration.getCurrentIterationNumber() + 1);

          box.addContent(new Text(Resource.getLabel("calcul_n_sur_t", new String[]{"%n", "" + (iteration.getCurrentIterationNumber() + 1), "%t", "" + iteration.getTotalIterationCount()}) + " :", Styles.LOOP_STYLE));
          final Task currentCycleTask = new Level3CalculationTaskGroup(situation, true); //always batch mode
          executedTasks.add(currentCycleTask);
          final Whiteboard subwhiteboard = new DefaultWhiteboard(box);
          currentCycleTask.setWhiteboard(subwhiteboard);
          new Thread(currentCycleTask, "thread/" + currentCycleTask.getClass().getSimpleName()).start();
          while (!currentCycleTask.isFinished()) {
            Thread.sleep(50);
          }
          currentCycleTask.updateMessages();
          subwhiteboard.dryInk();
          if (currentCycleTask.isOnError()) {
            this.onError = true;
            break; //if calculation is on error
          }
          if (stopped.get()) {
            break; //if the study has been stopped by the user
          }
          final FailureSurface criticalFailureSurface = this.situation.getStandardResultManager().getCriticalFailureSurface();
          if (criticalFailureSurface != null && criticalFailureSurface.getFError() == null) {
            // The stored response is fMin − 1, so the fitted g(x) ≤ 0 wherever the predicted fMin
            // is at most 1.
            g.set(iteration.getCurrentIterationNumber(), 0, this.situation.getStandardResultManager().getSecurityCoefficient() - 1);
            iterationElement.setAttribute2("fMin", this.situation.getStandardResultManager().getSecurityCoefficient());
            iterationElement.addContent2(criticalFailureSurface.exportToXML("criticalSurface"));
          } else {
            if (criticalFailureSurface != null) {
              iterationElement.setAttribute2("fError", criticalFailureSurface.getFError().toString());
              iterationElement.addContent2(criticalFailureSurface.exportToXML("criticalSurface"));
            } else {
              iterationElement.setAttribute2("error", NO_CRITICAL_SURFACE);
            }
            this.onError = true;
            break;
          }
        } //end while

        this.situation.removeResultFiles();

        // Decides whether another cycle follows; it is assigned exactly once on every path below.
        final boolean conditionToCycle;
        // The fit solves x·a = g by inverting x. a has 2n+1 rows: a0, then n linear and n
        // quadratic coefficients, exported as a0, a1..an and b1..bn.
        if (!onError && !stopped.get()) {
          //solve X * A = G
          final Matrix a = x.inverse().times(g);

          //save coefficients to temporary XML for later use
          final SmartElement polynomElement = new DefaultSmartElement("polynom");
          rsmIterationElement.addContent2(polynomElement);
          for (int i = 0; i < a.getRowDimension(); i++) {
            if (i == 0) {
              polynomElement.setAttribute2("a0", a.get(i, 0));
            } else if (i <= n) {
              polynomElement.setAttribute2("a" + i, a.get(i, 0));
            } else {
              polynomElement.setAttribute2("b" + (i - n), a.get(i, 0));
            }
          }

          //SEARCH FOR BEST CONCEPTION POINT!
          final VariableText variableText = new VariableText(Resource.getLabel("recherche_meilleur_point_conception") + "...", Styles.LOOP_STYLE, BEST_CONCEPTION_POINT_KEY);
          box.addContent(variableText);
          // Returns null only after a stop, and the check below catches that before the result is
          // used.
          ConceptionPoint bestConceptionPoint = findRSMBestConceptionPoint(variableParameters, a, g, stopped, variableText);
          if (stopped.get()) {
            return; //if the study has been stopped by the user
          }
          // A default point counts toward the three-in-a-row rule; any point actually found resets
          // the count.
          if (bestConceptionPoint.isDefaultConceptionPoint()) {
            defaultConceptionPointCount++;
          } else {
            defaultConceptionPointCount = 0;
          }
          //check if the default conception point was found three times in a row
          if (defaultConceptionPointCount == 3) { //in which case, we calculate the mean most unfavorable conception point
            // After three default points in a row, a new point is drawn from each parameter's
            // default value generator, with true as ResultCarousel's last argument. The point is
            // marked both default and most unfavourable.
            final Random random = new Random();
            final double[] newX = new double[variableParameters.size()];
            for (int i = 0; i < newX.length; i++) {
              newX[i] = variableParameters.get(i).getDescriptor().getGeneticAlgorithmHelper().generateDefaultValue(random, new ResultCarousel(g, variableParameters, i, true));
            }
            final Individual individual = new Individual(newX, variableParameters, a);
            bestConceptionPoint = new ConceptionPoint(individual, true, true);
          }
          // Chooses the message for a found point, a most unfavourable point or a plain default
          // point.
          if (bestConceptionPoint.isDefaultConceptionPoint()) {
            box.addContent(new Text(Resource.getLabel("algorithme_trouve_pas_solution"), Styles.LOOP_STYLE));
            if (bestConceptionPoint.isMostUnfavorableConceptionPoint()) {
              box.addContent(new Text(Resource.getLabel("point_conception_le_plus_defavorable") + " :", Styles.LOOP_STYLE));
            } else {
              box.addContent(new Text(Resource.getLabel("nouveau_point_conception") + " :", Styles.LOOP_STYLE));
            }
          } else {
            box.addContent(new Text(Resource.getLabel("meilleur_point_conception_trouve") + " :", Styles.LOOP_STYLE));
          }
          // Each coordinate of the chosen point becomes the parameter's current mean for the next
          // cycle's design matrix.
          for (int i = 0; i < variableParameters.size(); i++) {
            final double newValue = bestConceptionPoint.getX()[i];
            final SmartElement variableParameterElement = new DefaultSmartElement("variableParameter");
            rsmIterationElement.addContent2(variableParameterElement);
            variableParameterElement.setAttribute2("number", i + 1);
            variableParameterElement.setAttribute2("newValue", newValue);

            box.addContent(new Text("—\u00A0" + variableParameters.get(i).toString() + " = " + Tools.formatValue(bestConceptionPoint.getX()[i], variableParameters.get(i).getDescriptor().getFieldHelper().getFieldFormatter()) + " " + variableParameters.get(i).getDescriptor2().getUnit(variableParameters.get(i).getVariabilityProvider()), Styles.LOOP_STYLE));
            //set new mean for next iteration
            variableParameters.get(i).setCurrentMean(newValue);
          }

          //convergence calculated on beta index
          rsmIterationElement.setAttribute2("beta", bestConceptionPoint.getBeta());
          box.addContent(new Text(Resource.getLabel("indice_fiabilite") + " \u03B2=" + Tools.formatValue(bestConceptionPoint.getBeta(), GUIFactory.DECIMAL_FORMATTER_0000), Styles.LOOP_STYLE));
          rsmIterationElement.setAttribute2("pf", bestConceptionPoint.getPf());
          box.addContent(new Text(Resource.getLabel("probabilite_defaillance") + " Pf=" + Tools.formatValue(bestConceptionPoint.getPf(), GUIFactory.SCIENTIFIC_FORMATTER_0000E00), Styles.LOOP_STYLE));
          // Relative change of β from the previous cycle. Example: 3.00 then 2.98 gives 0.0067,
          // below 0.01, so the study stops; 3.00 then 2.96 gives 0.013 and it cycles again.
          final double convergence = Math.abs((lastBeta - bestConceptionPoint.getBeta()) / lastBeta);
          lastBeta = bestConceptionPoint.getBeta();
          if (iterationCount == 0) {
            conditionToCycle = true; //without any convergence test, first iteration is always needed
          } else {
            // After the first cycle, a most unfavourable point ends the study without a
            // convergence test.
            if (bestConceptionPoint.isMostUnfavorableConceptionPoint()) {
              conditionToCycle = false; //no solution found by the algorithm: stop the study
            } else {
              rsmIterationElement.setAttribute2("convergence", convergence);
              conditionToCycle = convergence >= 0.01; // if conditionToCycle is false, do not do another iteration
            }
            rsmIterationElement.setAttribute2("converged", !conditionToCycle);
            if (conditionToCycle) {
              // Shows 100·(1 − convergence) as progress toward convergence, 98.7 % for a change of
              // 0.013.
              box.addContent(new Text(Resource.getLabel("convergence_non_atteinte") + " (" + Tools.formatValue(100 * (1 - convergence), GUIFactory.DECIMAL_FORMATTER_00) + "%)", Styles.LOOP_STYLE));
            } else {
              box.addContent(new Text(Resource.getLabel("convergence_atteinte_n_iterations", new String[]{"%n", "" + (iterationCount + 1)}), Styles.LOOP_STYLE));
            }
          }
          // Counts only cycles that reached a fit; the first-cycle rule above tests it.
          iterationCount++;
          if (stopped.get()) {
            return; //if the study has been stopped by the user
          }
        } else {
          // An error or stop during the runs ends the study after this cycle.
          conditionToCycle = false;
        }
        // On the last cycle, the report is written only if no error or stop occurred; the tree
        // then holds every cycle's rsmIteration element.
        if (!conditionToCycle) {
          //once the calculation is finished, write to .STY file each iteration until the last
          if (!onError && !stopped.get()) {
            // Same report path, format and error handling as in the sensibility mode.
            final File styFile = new File(AbstractResultManager.TMP_DIRECTORY_PATH + File.separator + situation.getSerial() + VariabilityResultManager.VariabilityResultFileExtension.STY.getStringExtension());
            FileOutputStream fileOutputStream = null;
            try {
              fileOutputStream = new FileOutputStream(styFile);
              new XMLOutputter(Format.getPrettyFormat().setIndent("    ")).output(Root.plant(rootElement), fileOutputStream);
              fileOutputStream.close();
              ProjectUtils.getProject().getResultContainer().putFile(styFile);
            } catch (final IOException e) {
              Common.getLogger().warn("Unable to write study report");
            } finally {
              try {
                if (fileOutputStream != null) {
                  fileOutputStream.close();
                }
              } catch (final IOException e) {
                //ignored
              }
            }
            //mettre à jour le gestionnaire de résultats de la situation avec l'arbre XML
            situation.getVariabilityResultManager().setContent(rootElement);

            //show the study results in the main frame
            SwingUtilities.invokeLater(new LoggedThread(TaskDialog.getTaskDialog(), this.getClass().getSimpleName() + "Thread") {
              @Override
              public void run2() {
                if (situation.getVariabilityResultManager().areResultsLoaded()) {
                  MainFrame.getMainFrame().setPropertyPanel(new VariabilityResultPropertyPanel(situation));
                } else {
                  situation.removeResultFiles();
                  MainFrame.getMainFrame().setPropertyPanel(new SituationPropertyPanel(situation));
                }
                MainFrame.getMainFrame().getGraphicalPanel().update(true);
              }
            });

            box.addContent(new Text(Resource.getLabel("fin_etude_rsm"), Styles.LOOP_STYLE));
          } //end if
          box.setConsumed();
          stopped.set(true);
          // Leaves the do-while; without this return the loop would start another cycle.
          return; //s'il n'y a pas d'autre itération.
        }
        //apply process again
      } while (true);
    } catch (final InterruptedException e) {
      //interrupted : give up the task
    } finally {
      // Drains the last cycle's RSMIteration. Earlier cycles ran theirs to the end, because
      // leaving the inner loop early always ends the study.
      if (iteration != null) {
        while (iteration.maybeStartNewIteration()) {
          //consume the remaining iterations
        }
      }
    }
  }

  /**
   * Forwards to every started level-3 task in start order; does nothing until a whiteboard is set.
   */
  @Override
  public void updateMessages() {
    if (whiteboard == null) {
      return;
    }
    for (final Task task : executedTasks.toArray(new Task[executedTasks.size()])) {
      task.updateMessages();
    }
  }

  /**
   * Genetic search over the fitted failure domain: individuals are points x with G(x) ≤ 0, ranked
   * by β computed from their u-transform. It runs up to 200 generations and stops early once the
   * best β has barely changed in two generations in a row. It returns null only when stopped, and
   * a default conception point if a generation ends with no valid individual.
   */
  private static ConceptionPoint findRSMBestConceptionPoint(final Sequence<VariableParameter> variableParameters, final Matrix a, final Matrix g, final AtomicBoolean stopped, final VariableText variableText) {
    final long startTime = System.currentTimeMillis();
    final int n = variableParameters.size();

    final Random random = new Random();

    // Target population size (25n)²: 625 for one parameter and 2500 for two, so it grows quickly
    // with n.
    final int idealPopulationSize = (int) Math.pow(25 * n, 2);
    final int maxIterationCount = 200;
    int convergedCount = 0;
    // Within each phase loop, the progress line is rewritten at most once per second.
    final long minimalTimeToShowMoreInfo = 1000; //ms

    List2<Individual> population = new SmartList();
    // MAX_VALUE makes the first generation's convergence about 1, so it does not count as
    // converged unless β is 0.
    double lastBestBeta = Double.MAX_VALUE;

    if (stopped.get()) {
      return null; //if the study has been stopped by the user
    }

    //generate a population of points
    for (int iteration = 0; iteration < maxIterationCount; iteration++) {
      variableText.setVariableText("(" + Resource.getLabel("generation") + " " + (iteration + 1) + ")");
      long lastTimeSaidAnything = System.currentTimeMillis();
      // Later generations breed from the previous, sorted population; the first one is drawn at
      // random in the else branch.
      if (!population.isEmpty()) {
        final List2<Individual> newPopulation = new SmartList();
        // first half : we select 1/8 of the best points and complete with crossedIndividual points (G-condition-respected points)
        //selection of first 1/8
        for (int i = 0; i < population.size() / 8; i++) {
          if (stopped.get()) {
            return null; //if the study has been stopped by the user
          }
          // Elitism: the population is sorted by increasing β, so the first size/8 individuals are
          // the best ones. Example: of 625 individuals, 78 are kept.
          newPopulation.add(population.get(i));
        }
        //generate 1/4 mutants deviates (with bias factor)
        for (int i = 0; i < idealPopulationSize / 4; i++) {
          if (stopped.get()) {
            return null; //if the study has been stopped by the user
          }
          // Multiplying two uniform draws skews the index toward 0, the lowest β. The range is
          // ideal/100 (6 for n = 1, so indices 0..5), clipped to the last index.
          final int index = Math.min((int) (random.nextDouble() * random.nextDouble() * (idealPopulationSize / 100)), population.size() - 1); //bias factor
          if (index == -1) {
            break; //dont generate any mutant
          }
          final Individual individual = population.get(index);
          final double[] x = new double[individual.getX().length]; //should have exactly n values
          for (int j = 0; j < x.length; j++) {
            // Each coordinate moves by a random amount of up to σ/100 in a random direction, where
            // σ is the parameter's current standard deviation.
            x[j] = individual.getX()[j] + (random.nextBoolean() ? 1.0 : -1.0) * random.nextDouble() * variableParameters.get(j).getCurrentStandardDeviation() / 100;
          }
          final Individual mutedIndividual = new Individual(x, variableParameters, a);
          // Only points still inside the failure domain are kept, so the new population can be
          // smaller than the number of attempts.
          if (mutedIndividual.isValidForGCondition()) {
            newPopulation.add(mutedIndividual);
          }
          final long currentTime = System.currentTimeMillis();
          if (currentTime - lastTimeSaidAnything > minimalTimeToShowMoreInfo) {
            // The mutation phase is shown as covering 12.5 % to 37.5 % of the generation.
            variableText.setVariableText("(" + Resource.getLabel("generation") + " " + (iteration + 1) + " — " + Tools.formatValue(12.5 + 25.0 * i / (idealPopulationSize / 4), GUIFactory.DECIMAL_FORMATTER_0) + "%)");
            lastTimeSaidAnything = currentTime;
          }
        }

        // second half : with random couples taken from the best guys (with bias factor), generate new population
        int internalCount;
        // The label lets the inner search for a second parent abandon the whole crossover phase.
        crossover:
        for (int i = 0; i < idealPopulationSize / 2; i++) {
          if (stopped.get()) {
            return null; //if the study has been stopped by the user
          }
          final int index1 = Math.min((int) (random.nextDouble() * random.nextDouble() * (idealPopulationSize / 100)), population.size() - 1); //bias factor
          if (index1 == -1) {
            break; //could not find any index
          }
          int index2;
          internalCount = 0;
          do {
            if (stopped.get()) {
              return null; //if the study has been stopped by the user
            }
            index2 = Math.min((int) (random.nextDouble() * random.nextDouble() * (idealPopulationSize / 100)), population.size() - 1); //bias factor
            // With a single candidate index every draw equals index1, so after 1000 tries the
            // crossover phase is abandoned instead of looping forever.
            if (index2 == -1 || ++internalCount == 1000) { //to avoid bad looping
              break crossover;
            }
          } while (index1 == index2);
          final Individual individual1 = population.get(index1);
          final Individual individual2 = population.get(index2);
          final double[] x = new double[individual1.getX().length]; //should have exactly n values
          for (int j = 0; j < x.length; j++) {
            final double factor = random.nextDouble();
            // Each coordinate is an independent random blend on the segment between the two
            // parents.
            x[j] = (1 - factor) * individual1.getX()[j] + factor * individual2.getX()[j];
          }
          final Individual crossedIndividual = new Individual(x, variableParameters, a);
          if (crossedIndividual.isValidForGCondition()) {
            newPopulation.add(crossedIndividual);
          }
          final long currentTime = System.currentTimeMillis();
          if (currentTime - lastTimeSaidAnything > minimalTimeToShowMoreInfo) {
            // Crossover progress spans 37.5 % to 87.5 %.
            variableText.setVariableText("(" + Resource.getLabel("generation") + " " + (iteration + 1) + " — " + Tools.formatValue(37.5 + 50.0 * i / (idealPopulationSize / 2), GUIFactory.DECIMAL_FORMATTER_0) + "%)");
            lastTimeSaidAnything = currentTime;
          }
        }
        // generate the rest of the population in a random way
        for (int count = 0; count <= idealPopulationSize * 4 && newPopulation.size() < idealPopulationSize; count++) {
          if (stopped.get()) {
            return null; //if the study has been stopped by the user
          }
          // Tops the population up with random points until it reaches the target size or
          // 4·ideal+1 attempts have been made; invalid points only use up attempts.
          final double[] x = new double[n];
          for (int i = 0; i < x.length; i++) {
            x[i] = variableParameters.get(i).getDescriptor().getGeneticAlgorithmHelper().generateNewValue(random);
          }
          final Individual individual = new Individual(x, variableParameters, a);
          if (individual.isValidForGCondition()) {
            newPopulation.add(individual);
          }
          final long currentTime = System.currentTimeMillis();
          if (currentTime - lastTimeSaidAnything > minimalTimeToShowMoreInfo) {
            variableText.setVariableText("(" + Resource.getLabel("generation") + " " + (iteration + 1) + " — " + Tools.formatValue(100.0 * newPopulation.size() / idealPopulationSize, GUIFactory.DECIMAL_FORMATTER_0) + "%)");
            lastTimeSaidAnything = currentTime;
          }
        }

        // The old population is cleared and a collection is requested before the new one replaces
        // it.
        population.clear(); //to allow garbage collector to "free" the memory
        System.gc();
        population = newPopulation;
      } else {
        // First generation: at most 4·ideal+1 random draws, keeping the points with G ≤ 0; for n =
        // 1 that is up to 2501 draws to reach 625.
        for (int count = 0; count <= idealPopulationSize * 4 && population.size() < idealPopulationSize; count++) {
          if (stopped.get()) {
            return null; //if the study has been stopped by the user
          }
          final double[] x = new double[n];
          for (int i = 0; i < x.length; i++) {
            x[i] = variableParameters.get(i).getDescriptor().getGeneticAlgorithmHelper().generateNewValue(random);
          }
          final Individual individual = new Individual(x, variableParameters, a);
          if (individual.isValidForGCondition()) {
            population.add(individual);
          }
          final long currentTime = System.currentTimeMillis();
          if (currentTime - lastTimeSaidAnything > minimalTimeToShowMoreInfo) {
            variableText.setVariableText("(" + Resource.getLabel("generation") + " " + (iteration + 1) + " — " + Tools.formatValue(100.0 * population.size() / idealPopulationSize, GUIFactory.DECIMAL_FORMATTER_0) + "%)");
            lastTimeSaidAnything = currentTime;
          }
        }
      }

      //check if a guy satisfy the G-condition
      if (population.isEmpty()) {
        // If no draw landed in the failure domain, the search ends at once with a default point
        // built from each parameter's default value generator and a ResultCarousel over g.
        final double[] x = new double[variableParameters.size()];
        for (int i = 0; i < x.length; i++) {
          x[i] = variableParameters.get(i).getDescriptor().getGeneticAlgorithmHelper().generateDefaultValue(random, new ResultCarousel(g, variableParameters, i));
        }
        final Individual individual = new Individual(x, variableParameters, a);
        final ConceptionPoint bestConceptionPoint = new ConceptionPoint(individual, true);
        final double time = (System.currentTimeMillis() - startTime) / 1000d;
        variableText.setVariableText("(" + Tools.formatValue(time, GUIFactory.DECIMAL_FORMATTER_0) + " s)");
        return bestConceptionPoint;
      }

      //sort the population by increasing beta
      Collections.sort(population, new Comparator<Individual>() {
        @Override
        public int compare(final Individual o1, final Individual o2) {
          // Ascending β puts the individual closest to the origin of u-space first; getFirst below
          // relies on this order.
          return Double.compare(o1.getBeta(), o2.getBeta());
        }
      });

      if (stopped.get()) {
        return null; //if the study has been stopped by the user
      }

      //test convergence
      final Individual bestIndividual = population.getFirst(); //get the best one
      // Relative change of the best β from the previous generation.
      final double convergence = Math.abs((lastBestBeta - bestIndividual.getBeta()) / lastBestBeta);
      System.out.println("génération " + (iteration + 1) + " populationSize=" + population.size() + " beta=" + bestIndividual.getBeta() + " convergence=" + convergence);
      // A generation counts as converged when the change is below 1e-6 or the best β is exactly 0;
      // because of the negation, a NaN change resets the count.
      if (!(convergence < 1e-6) && bestIndividual.getBeta() != 0) {
        convergedCount = 0;
      } else {
        convergedCount++;
      }
      // Two converged generations in a row end the search early; otherwise it stops after 200
      // generations.
      if (convergedCount == 2) { //2 times in a row convergence is satisfied
        break; //stop the generation, this is the best solution we have for sure
      }
      lastBestBeta = bestIndividual.getBeta(); //memorize best beta for next step test
      //the next generation is automatically used in the loop of generations

      if (stopped.get()) {
        return null; //if the study has been stopped by the user
      }
    }
    //the best individual gives the best conception point
    final ConceptionPoint bestConceptionPoint = new ConceptionPoint(population.getFirst());
    population.clear(); //to allow garbage collector to "free" the memory
    System.gc();
    final double time = (System.currentTimeMillis() - startTime) / 1000d;
    variableText.setVariableText("(" + Tools.formatValue(time, GUIFactory.DECIMAL_FORMATTER_0) + " s)");
    return bestConceptionPoint;
  }

  /**
   * Evaluates the fitted polynomial a0 + Σ (ai·xi + bi·xi²) using the design matrix's column
   * layout: linear coefficient at row i+1, quadratic at row n+i+1. Example n = 1, a = (−1, 0.1,
   * 0.001), x = 5: −1 + 0.5 + 0.025 = −0.475, inside the failure domain.
   */
  private static double calculateG(final double[] x, final Matrix a) {
    final int n = x.length;
    double g = a.get(0, 0);
    for (int i = 0; i < n; i++) {
      g += x[i] * a.get(i + 1, 0) + x[i] * x[i] * a.get(n + i + 1, 0);
    }
    return g;
  }

  /**
   * β is the Euclidean norm of u, its distance from the origin: u = (3, 4) gives 5.
   */
  private static double calculateBeta(final double[] u) {
    double beta = 0;
    for (int i = 0; i < u.length; i++) {
      beta += Math.pow(u[i], 2);
    }
    beta = Math.sqrt(beta); //not normalized
    return beta;
  }

  /**
   * Failure probability Pf = Φ(−β) under the standard normal law; β = 3 gives about 1.35e-3.
   */
  private static double calculatePf(final double beta) {
    return NORMAL_DISTRIBUTION.cumulativeProbability(-beta);
  }

  /**
   * Rescales β by raising the non-failure probability Φ(β) to the power year and mapping it back:
   * β = 3 and year = 2 give Φ(3)² ≈ 0.9973, so β ≈ 2.78. Values of year between 0 and 1 raise β.
   */
  public static double calculateBetaForYear(final double beta, final double year) {
    return NORMAL_DISTRIBUTION.inverseCumulativeProbability(Math.pow(NORMAL_DISTRIBUTION.cumulativeProbability(beta), year));
  }

  /**
   * Candidate point of the genetic search; its β and failure-domain membership are computed once,
   * at construction.
   */
  private static class Individual {

    private final double[] x; //u are correlated with x : u(x)
    private final double beta;
    private final boolean validForGCondition;

    private Individual(final double[] x, final Sequence<VariableParameter> variableParameters, final Matrix a) {
      // The array is stored as given, not copied; each caller builds a new array per individual.
      this.x = x;
      final double[] u = new double[x.length];
      for (int i = 0; i < u.length; i++) {
        // u is computed with the parameter's law type from the initial mean and standard
        // deviation, not the current ones, so β measures the distance from the entered values even
        // after the means have moved.
        u[i] = variableParameters.get(i).getLawType().u(x[i], variableParameters.get(i).getInitialMean(), variableParameters.get(i).getInitialStandardDeviation());
      }
      this.beta = calculateBeta(u);
      this.validForGCondition = calculateG(x, a) <= 0; //G <= 0 means that the point lies in the failure domain of the response surface
    }

    private boolean isValidForGCondition() {
      return validForGCondition;
    }

    private double[] getX() {
      return x;
    }

    private double getBeta() {
      return beta;
    }
  }

  /**
   * Result of the search: the point, its β and Pf, and two flags telling whether it is a fallback
   * and whether that fallback is the most unfavourable one.
   */
  private static class ConceptionPoint {

    private final double[] x;
    private final double beta;
    private final double pf;
    private final boolean defaultConceptionPoint;
    private final boolean mostUnfavorableConceptionPoint;

    private ConceptionPoint(final Individual individual) {
      this(individual, false);
    }

    private ConceptionPoint(final Individual individual, final boolean defaultConceptionPoint) {
      this(individual, defaultConceptionPoint, false);
    }

    private ConceptionPoint(final Individual individual, final boolean defaultConceptionPoint, final boolean mostUnfavorableConceptionPoint) {
      // Shares the individual's x array.
      this.x = individual.getX();
      this.beta = individual.getBeta();
      // Pf is derived once from β, through Φ(−β).
      this.pf = calculatePf(this.beta);
      this.defaultConceptionPoint = defaultConceptionPoint;
      this.mostUnfavorableConceptionPoint = mostUnfavorableConceptionPoint;
    }

    private double[] getX() {
      return x;
    }

    private double getBeta() {
      return beta;
    }

    private double getPf() {
      return pf;
    }

    private boolean isDefaultConceptionPoint() {
      return defaultConceptionPoint;
    }

    private boolean isMostUnfavorableConceptionPoint() {
      return mostUnfavorableConceptionPoint;
    }
  }
}
