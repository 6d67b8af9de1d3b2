/*
 * Searches for the xf coefficient of a situation by running nested level-1 calculation tasks one
 * after another. This happens only when the yield design method is used with automatic xf;
 * otherwise a single cycle runs. run() starts each Level1CalculationTaskGroup on its own thread
 * and polls until it finishes. It then records the cycle's xf and total F as a Calculation and
 * checks convergence and oscillation. Next it asks getEstimation for a new xf, which it writes
 * back into the situation before the next cycle. getEstimation chooses a strategy from the history
 * of valid and invalid calculations, then clamps and perturbs the result so that no xf already
 * calculated is proposed again.
 */
package evrilio.talren.gui.task;

import ij.measure.CurveFitter;

import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.Random;
import java.util.concurrent.atomic.AtomicBoolean;

import javax.swing.SwingUtilities;

import evrilio.common.GUIFactory;
import evrilio.common.List2;
import evrilio.common.Resource;
import evrilio.common.SmartList;
import evrilio.common.Tools;
import evrilio.common.task.AbstractBoxSelectionActionAssociatedPanel;
import evrilio.common.task.Box;
import evrilio.common.task.BoxSelectionAction;
import evrilio.common.task.DefaultWhiteboard;
import evrilio.common.task.Styles;
import evrilio.common.task.Task;
import evrilio.common.task.TaskGroup;
import evrilio.common.task.Text;
import evrilio.common.task.Whiteboard;
import evrilio.talren.business.CalculationMethod;
import evrilio.talren.business.Situation;
import evrilio.talren.business.result.FError;
import evrilio.talren.business.variability.VariabilityManager;
import evrilio.talren.gui.MainFrame;

/**
 * Second level (coefficient xf) group of nested calculation tasks {@link Task}.
 */
public class Level2CalculationTaskGroup implements Task {
	/**
	 * Shared with the nested tasks: run() writes its xf before each new cycle, and Calculation
	 * reads its result manager after each cycle ends.
	 */
	private final Situation situation;

	/**
	 * Every Level1 task started by run(), in start order; its size gives the iteration number
	 * shown, and stop() and updateMessages() walk it.
	 */
	private final List2<Task> executedTasks;

	/**
	 * Must be set through setWhiteboard before run(), which adds the box and each sub-whiteboard
	 * to it without a null check; updateMessages() does nothing while it is null.
	 */
	private Whiteboard whiteboard;
	
	/**
	 * Set at the end of run() or at once by stop(); a parent task polls it the same way run()
	 * polls its nested tasks.
	 */
	private boolean finished;
	
	/**
	 * Set by stop() and at the normal end of run(); checked after each cycle so the loop ends once
	 * the current nested task is done.
	 */
	private final AtomicBoolean stopped;

	/**
	 * Only ever goes from false to true: on a nested task error or on a detected oscillation.
	 */
	private boolean onError;
	
	/**
	 * History of the automatic xf search in time order; it feeds the oscillation check and
	 * getEstimation.
	 */
	private final List2<Calculation> calculations;

	/**
	 * Passed on to each nested task, and forced to true there while xf is searched automatically.
	 */
	private final boolean fastResults;
	
	/**
	 * @param situation the selected situation
	 * @param fastResults tells whether fast results are requested
	 */
	public Level2CalculationTaskGroup(Situation situation, boolean fastResults) {
		this.situation = situation;
		
		executedTasks = new SmartList();
		
		whiteboard = null;
		
		finished = false;
		
		stopped = new AtomicBoolean(false);
		
		onError = false;
		
		calculations = new SmartList();
		
		this.fastResults = fastResults;
	}
	
	@Override
	public Task setWhiteboard(Whiteboard whiteboard) {
		// Returns this so the call can be chained when the task is built.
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
		// Marking finished before stopping the nested tasks lets a polling parent stop waiting at
		// once.
		finished = true;
		
		stopped.set(true);
		
		// Walks an array taken from the list, passed through Tools.reverseArray, rather than the
		// list itself, which run() may still extend.
		for (Task task : Tools.reverseArray(executedTasks.toArray(new Task[executedTasks.size()]))) {
			task.stop();
		}
	}

	@Override
	public void run() {
		try {
			// The first Calculation is tagged with this manual estimation of the situation's
			// current xf, which has no base calculations.
			Estimation previousEstimation = new Estimation(situation.getXf(), SearchType.MANUAL_SEARCH);
			boolean warningShown = false;
			Box box = null;
			// The box exists only in automatic yield design mode; every later use of box sits
			// behind the same condition or a null check.
			if (situation.getCalculationMethod() == CalculationMethod.YIELD_DESIGN && situation.isAutomaticXf()) {
				box = new Box(TaskDialog.getColorForInnerTask(getClass(), 0), new BoxSelectionAction() {
					@Override
					public AbstractBoxSelectionActionAssociatedPanel getAssociatedPanel() {
						return new AbstractBoxSelectionActionAssociatedPanel() {
							@Override
							public void updatePanel() {
							}
						};
					}
					
					@Override
					public void action() {
					}
				});
				whiteboard.addContent(box);
				// The phase and situation title is shown only when no variability study is set up.
				if (situation.getVariabilityManager().getStudyType() == VariabilityManager.StudyType.NONE) {
					box.addContent(new Text(Resource.getLabel("phase") + " \"" + situation.getExaminable().getName() + "\" / " + Resource.getLabel("situation") + " \"" + situation.getName() + "\"", Styles.TITLE_STYLE));
				}
				box.addContent(new Text(Resource.getLabel("coefficient_xf_sera_calcule_automatiquement"), Styles.LOOP_STYLE));
			}
			// One nested cycle per pass; the loop ends on error, stop, convergence, oscillation,
			// or after the first pass when xf is not searched.
			while (true) {
				if (situation.getCalculationMethod() == CalculationMethod.YIELD_DESIGN && situation.isAutomaticXf()) {
					// The iteration number is executedTasks.size() + 1 because the task for this
					// pass is not added yet.
					box.addContent(new Text("\u25ba\u00a0"
								+ Resource.getLabel("iteration_n_avec_xf", new String[] { "%n", "" + (executedTasks.size() + 1), "%xf", Tools.formatValue(situation.getXf(), GUIFactory.DECIMAL_FORMATTER_0000) })
								+ " :", Styles.LOOP_STYLE));
				}
				
				TaskGroup currentCycleTask = new Level1CalculationTaskGroup(situation, fastResults || (situation.getCalculationMethod() == CalculationMethod.YIELD_DESIGN && situation.isAutomaticXf()));
				executedTasks.add(currentCycleTask);
				Whiteboard subwhiteboard;
				// Nested output goes inside the xf box when there is one, else directly on this
				// task's whiteboard.
				if (box != null) {
					subwhiteboard = new DefaultWhiteboard(box);
				} else {
					subwhiteboard = new DefaultWhiteboard(whiteboard);
				}
				currentCycleTask.setWhiteboard(subwhiteboard);
				// The nested task runs on its own thread while this thread waits for it.
				new Thread(currentCycleTask, "thread/" + currentCycleTask.getClass().getSimpleName()).start();
				// Polls every 50 ms; an interruption of sleep jumps to the catch, which skips the
				// closing of the box and sets finished.
				while (!currentCycleTask.isFinished()) {
					Thread.sleep(50);	// on rafraichit toutes les 50 ms
				}
				// Messages are updated once more after the task is finished, then dryInk is called
				// on the sub-whiteboard.
				currentCycleTask.updateMessages();
				subwhiteboard.dryInk();
				if (currentCycleTask.isOnError()) {
					onError = true;
				}
				if (onError || stopped.get()) {
					break;	// fin
				}
				// Converged when a critical surface exists, has no FError and |totalF - targetF|
				// <= tolerance; for example, target 1.5 with tolerance 0.01 accepts F = 1.505.
				if (situation.getCalculationMethod() == CalculationMethod.YIELD_DESIGN && situation.isAutomaticXf()) {
					// nouveau xf
					if (situation.getStandardResultManager().getCriticalFailureSurface() != null
						&& situation.getStandardResultManager().getCriticalFailureSurface().getFError() == null
							&& Math.abs(situation.getStandardResultManager().getCriticalFailureSurface().getTotalF() - situation.getTargetF()) <= situation.getAutomaticXfTolerance()) {
						box.addContent(new Text(Resource.getLabel("critere_convergence_atteint", new String[] { "%n", "" + executedTasks.size() }), Styles.LOOP_STYLE));
						break;	// atteinte d'un xf convenable
					}
					
					// Captures the xf and F of the cycle just finished, together with the
					// estimation that produced that xf.
					Calculation currentCalculation = new Calculation(situation, previousEstimation);
					
					// check oscillation
					int oscillationCount = 0;
					boolean oscillationDetected = false;
					// Counts earlier calculations with exactly the same F and the same xf after
					// truncation; with a maximal oscillation count of 3, two earlier matches plus
					// this one end the search.
					for (int i = calculations.size() - 1 ; i >= 0 ; i--) {
						if (calculations.get(i).getF() == currentCalculation.getF()
								&& Tools.truncateValue(calculations.get(i).getXf(), GUIFactory.DECIMAL_FORMATTER_0000) == Tools.truncateValue(currentCalculation.getXf(), GUIFactory.DECIMAL_FORMATTER_0000)) {
							oscillationCount++;
							if (oscillationCount >= situation.getMaximalOscillationCount() - 1) {
								oscillationDetected = true;
								break;
							}
						}
					}
					if (oscillationDetected) {
						box.addContent(new Text(Resource.getLabel("oscillation_detectee"), Styles.LOOP_STYLE));
						box.addContent(new Text(Resource.getLabel("critere_convergence_non_atteignable"), Styles.LOOP_STYLE));
						// After an oscillation, result files are removed and the main frame is
						// refreshed through invokeLater, because this code runs on a worker thread
						// and not on the Swing event thread.
						situation.removeResultFiles();
						SwingUtilities.invokeLater(new Runnable() {
							@Override
							public void run() {
								MainFrame.getMainFrame().updateAll();
							}
						});
						// An oscillation is reported as an error, so a parent sees the search as
						// failed.
						onError = true;
						break;	// oscillations
					}
					
					// Added only after the oscillation check, so the current calculation is never
					// compared with itself.
					calculations.add(currentCalculation);
					// Warns at most once: after sorting by ascending xf, any adjacent pair of
					// valid calculations where F rises with xf (xf 1.0 → F 1.2, xf 1.2 → F 1.3)
					// triggers the warning.
					if (!warningShown) {
						List2<Calculation> sortedCalculations = new SmartList(calculations);
						Collections.sort(sortedCalculations, new Comparator<Calculation>() {
							@Override
							public int compare(Calculation o1, Calculation o2) {
								// tri sur xf
								if (o1.getXf() == o2.getXf()) {
									return 0;
								}
								if (o1.getXf() < o2.getXf()) {
									return -1;
								}
								return +1;
							}
						});
						for (int i = 1 ; i < sortedCalculations.size() ; i++) {
							if (!sortedCalculations.get(i - 1).isInvalidCalculation() && !sortedCalculations.get(i).isInvalidCalculation()
									&& sortedCalculations.get(i - 1).getF() < sortedCalculations.get(i).getF()) {
								box.addContent(new Text(Resource.getLabel("attention_surface_changeante"), Styles.WARNING_STYLE));
								warningShown = true;
								break;
							}
						}
					}
					// Reports the relevance of this calculation as a percentage.
					box.addContent(new Text(Resource.getLabel("critere_convergence_non_atteint", new String[] { "%c", Tools.formatValue(currentCalculation.getRelevance() * 100.0, GUIFactory.DECIMAL_FORMATTER_00) }), Styles.LOOP_STYLE));
					// The next xf is derived from the whole history and written into the
					// situation, so the next nested task computes with it.
					previousEstimation = getEstimation(calculations, situation.getTargetF());
					situation.setXf(previousEstimation.getXf());
				} else {
					break;	// pas de recherche automatique de xf
				}
			}
			// The box gets its closing line and is marked consumed only when an automatic search
			// ran.
			if (box != null) {
				box.addContent(new Text(Resource.getLabel("fin_recherche"), Styles.LOOP_STYLE));
				box.setConsumed();
			}
			// Also set on normal completion, so stopped means no further cycle will start.
			stopped.set(true);
		} catch (InterruptedException interruptedException) {
			// on ne fait rien
		}
		finished = true;
	}
	
	@Override
	public void updateMessages() {
		// Nothing to refresh before a whiteboard has been given.
		if (whiteboard == null) {
			return;
		}
		// Forwards to each executed nested task in start order.
		for (Task task : executedTasks.toArray(new Task[executedTasks.size()])) {
			task.updateMessages();
		}
	}

	/**
	 * Chooses the next xf from the time-ordered history with a series of cases, tried in order. It
	 * then clamps the result to be at least 0, at most 990 and at least the largest invalid xf,
	 * moves it off any xf already calculated, and truncates it. An empty history gives xf 1.0 as a
	 * manual search.
	 */
	private static Estimation getEstimation(List2<Calculation> timeOrderedCalculations, double targetF) {
		if (timeOrderedCalculations.isEmpty()) {
			return new Estimation(1.0, SearchType.MANUAL_SEARCH);
		}
		
		// preparatory computations
		List2<Calculation> timeOrderedValidCalculations = new SmartList();
		// Starting at -1.0 means the later "below an invalid xf" clamp has no effect on
		// non-negative xf when no calculation failed.
		double maxInvalidXf = -1.0;
		for (Calculation calculation : timeOrderedCalculations) {
			if (calculation.isValidCalculation()) {
				timeOrderedValidCalculations.add(calculation);
			} else {
				if (calculation.getXf() > maxInvalidXf) {
					maxInvalidXf = calculation.getXf();
				}
			}
		}
		// Most relevant first; Collections.sort is stable, so ties keep time order. Calculations
		// with an FError have relevance 0 and sort last, as do those with F 0 when target F is
		// positive.
		List2<Calculation> relevanceOrderedCalculations = new SmartList(timeOrderedCalculations);
		Collections.sort(relevanceOrderedCalculations, new Comparator<Calculation>() {
			@Override
			public int compare(Calculation o1, Calculation o2) {
				// tri sur le taux de relevance
				double d1 = o1.getRelevance();
				double d2 = o2.getRelevance();
				if (d1 == d2) {
					return 0;
				}
				if (d1 > d2) {
					return -1;
				}
				return +1;
			}
		});
		System.out.println("        timeOrderedCalculations=" + timeOrderedCalculations);
		System.out.println("        timeOrderedValidCalculations=" + timeOrderedValidCalculations);
		System.out.println("        relevanceOrderedCalculations=" + relevanceOrderedCalculations);
		System.out.println("        lowInvalidXf=" + maxInvalidXf);
		// Keeps only valid calculations with relevance of at least 0.2, still in relevance order;
		// with target 1.5, F 3.0 gives 0.25 and stays, while F 0.6 gives 0.16 and is dropped.
		List2<Calculation> reallyRelevantCalculations = new SmartList(relevanceOrderedCalculations);
		for (int i = reallyRelevantCalculations.size() - 1 ; i >= 0 ; i--) {	// on ne garde que les calculs trustables
			Calculation calculation = reallyRelevantCalculations.get(i);
			if (calculation.isInvalidCalculation()) {
				reallyRelevantCalculations.remove(i);
			} else if (calculation.getRelevance() < 0.2) {
				reallyRelevantCalculations.remove(i);
			}
		}
		System.out.println("        reallyRelevantCalculations=" + reallyRelevantCalculations);
		// Used only by the perturbation loop below.
		Random random = new Random();

		// general algorithm
		Estimation potentialEstimation;
		// Exactly two valid calculations followed by an invalid one: this case is tested before
		// the later invalid-last case and extrapolates to x2 + 2·(x2 - x1); for example, x1 = 1.0
		// and x2 = 1.2 give 1.6.
		if (timeOrderedCalculations.size() == 3
				&& timeOrderedCalculations.getFirst().isValidCalculation() && timeOrderedCalculations.get(1).isValidCalculation() && timeOrderedCalculations.get(2).isInvalidCalculation()) {
			System.out.println("        mauvaise r\u00e9gression lin\u00e9aire initiale d\u00e9tect\u00e9e");
			Calculation firstCalculation = timeOrderedCalculations.getFirst();
			Calculation secondCalculation = timeOrderedCalculations.get(1);
			potentialEstimation = new Estimation(3 * secondCalculation.getXf() - 2 * firstCalculation.getXf(), SearchType.DICHOTOMIC_SEARCH, new Calculation[] { firstCalculation, secondCalculation });
			MainFrame.getMainFrame().getCartouchePanel().addHistoryLine(Resource.getLabel("determination_xf_recherche_dichotomique"));
			System.out.println("        recherche dichotomique, potentialEstimation=" + potentialEstimation.getXf());
		} else if (timeOrderedValidCalculations.isEmpty()) {
			// cas d'erreurs
			potentialEstimation = new Estimation(timeOrderedCalculations.getLast().getXf() + 0.5,
					SearchType.MONODIRECTIONAL_UNARY_SEARCH, new Calculation[] { timeOrderedCalculations.getLast() });
			MainFrame.getMainFrame().getCartouchePanel().addHistoryLine(Resource.getLabel("determination_xf_recherche_unaire_monodirectionnelle"));
			System.out.println("        suite \u00e0 erreurs, recherche unaire monodirectionnelle, potentialEstimation=" + potentialEstimation.getXf());
		} else if (timeOrderedCalculations.getLast().isInvalidCalculation()) {
			// cas où le calcul précédent s'est terminé par une erreur
			if (timeOrderedCalculations.size() >= 2
					&& timeOrderedCalculations.get(timeOrderedCalculations.size() - 2).isInvalidCalculation()) {
				// deux erreurs consécutives : on repart d'une valeur manuelle
				potentialEstimation = new Estimation(Math.max(maxInvalidXf + 0.1, 1.0), SearchType.MANUAL_SEARCH);
				MainFrame.getMainFrame().getCartouchePanel().addHistoryLine(Resource.getLabel("determination_xf_manuelle"));
				System.out.println("        potentialEstimation r\u00e9initialis\u00e9 car trop d'erreurs=" + potentialEstimation.getXf());
			} else {
				// Steps 0.25 above the largest invalid xf of the whole history, not just above the
				// last calculation's xf.
				potentialEstimation = new Estimation(maxInvalidXf + 0.25, SearchType.MONODIRECTIONAL_UNARY_SEARCH,
						new Calculation[] { timeOrderedCalculations.getLast() });
				MainFrame.getMainFrame().getCartouchePanel().addHistoryLine(Resource.getLabel("determination_xf_recherche_unaire_monodirectionnelle"));
				System.out.println("        suite \u00e0 erreur, recherche unaire monodirectionnelle, potentialEstimation=" + potentialEstimation.getXf());
			}
		} else if (timeOrderedValidCalculations.size() == 1) {
			// un seul calcul valide : on se déplace d'un pas selon que F est inférieur ou supérieur à la cible
			if (timeOrderedValidCalculations.getFirst().getF() < targetF) {
				potentialEstimation = new Estimation(timeOrderedValidCalculations.getFirst().getXf() - 0.1,
						SearchType.UNARY_SEARCH, new Calculation[] { timeOrderedValidCalculations.getFirst() });
			} else {
				potentialEstimation = new Estimation(timeOrderedValidCalculations.getFirst().getXf() + 0.1,
						SearchType.UNARY_SEARCH, new Calculation[] { timeOrderedValidCalculations.getFirst() });
			}
			MainFrame.getMainFrame().getCartouchePanel().addHistoryLine(Resource.getLabel("determination_xf_recherche_unaire"));
			System.out.println("        recherche unaire, potentialEstimation=" + potentialEstimation.getXf());
		} else {
			// étude de la monotonie éventuelle des 3 derniers essais
			boolean monotonyDetected = false;
			Calculation calculation_1 = null;
			Calculation calculation_2 = null;
			Calculation calculation_3 = null;
			// Monotony needs the last three calculations to be valid and randomized, with mean
			// relevance below 0.2, each within 0.2 of that mean, and all with F on the same side
			// of their target.
			if (timeOrderedCalculations.size() >= 3) {
				calculation_1 = timeOrderedCalculations.get(timeOrderedCalculations.size() - 3);
				calculation_2 = timeOrderedCalculations.get(timeOrderedCalculations.size() - 2);
				calculation_3 = timeOrderedCalculations.getLast();
				if (calculation_1.isValidCalculation()
						&& calculation_2.isValidCalculation()
						&& calculation_3.isValidCalculation()
						&& calculation_1.isRandomized()
						&& calculation_2.isRandomized()
						&& calculation_3.isRandomized()) {
					double meanRelevance = (calculation_1.getRelevance() + calculation_2.getRelevance() + calculation_3.getRelevance()) / 3;
					if (meanRelevance < 0.2	// uniquement pour de petites relevances
							&& Math.abs(calculation_1.getRelevance() - meanRelevance) < 0.2 && Math.abs(calculation_2.getRelevance() - meanRelevance) < 0.2 && Math.abs(calculation_3.getRelevance() - meanRelevance) < 0.2
							&& Math.signum(calculation_1.getF() - calculation_1.getTargetF()) == Math.signum(calculation_2.getF() - calculation_2.getTargetF()) && Math.signum(calculation_2.getF() - calculation_2.getTargetF()) == Math.signum(calculation_3.getF() - calculation_3.getTargetF())) {
						monotonyDetected = true;
					}
				}
			}
			if (monotonyDetected) {
				System.out.println("        monotonie d\u00e9tect\u00e9e");
				// The pair with the largest xf gap is used; when no gap is strictly the largest,
				// the last two calculations are used.
				double xf_1_2 = Math.abs(calculation_1.getXf() - calculation_2.getXf());
				double xf_2_3 = Math.abs(calculation_2.getXf() - calculation_3.getXf());
				double xf_3_1 = Math.abs(calculation_3.getXf() - calculation_1.getXf());
				Calculation firstCalculation, secondCalculation;
				if (xf_1_2 > xf_2_3 && xf_1_2 > xf_3_1) {
					firstCalculation = calculation_1;
					secondCalculation = calculation_2;
				} else if (xf_2_3 > xf_1_2 && xf_2_3 > xf_3_1) {
					firstCalculation = calculation_2;
					secondCalculation = calculation_3;
				} else if (xf_3_1 > xf_1_2 && xf_3_1 > xf_2_3) {
					firstCalculation = calculation_3;
					secondCalculation = calculation_1;
				} else {
					// écarts égaux : choix par défaut des deux derniers calculs
					firstCalculation = calculation_2;
					secondCalculation = calculation_3;
				}
				// Extrapolates three gaps beyond one end of the pair (4·b - 3·a = b + 3·(b - a)):
				// beyond the larger F when both F are below 1.0, else beyond the smaller F. For
				// example, xf 1.0 with F 0.5 and xf 1.1 with F 0.6 give 1.4.
				if (firstCalculation.getF() < 1.0 && secondCalculation.getF() < 1.0) {
					if (firstCalculation.getF() < secondCalculation.getF()) {
						potentialEstimation = new Estimation(4 * secondCalculation.getXf() - 3 * firstCalculation.getXf(), SearchType.DICHOTOMIC_SEARCH, new Calculation[] { firstCalculation, secondCalculation });
					} else {
						potentialEstimation = new Estimation(4 * firstCalculation.getXf() - 3 * secondCalculation.getXf(), SearchType.DICHOTOMIC_SEARCH, new Calculation[] { firstCalculation, secondCalculation });
					}
				} else {
					if (firstCalculation.getF() < secondCalculation.getF()) {
						potentialEstimation = new Estimation(4 * firstCalculation.getXf() - 3 * secondCalculation.getXf(), SearchType.DICHOTOMIC_SEARCH, new Calculation[] { firstCalculation, secondCalculation });
					} else {
						potentialEstimation = new Estimation(4 * secondCalculation.getXf() - 3 * firstCalculation.getXf(), SearchType.DICHOTOMIC_SEARCH, new Calculation[] { firstCalculation, secondCalculation });
					}
				}
				MainFrame.getMainFrame().getCartouchePanel().addHistoryLine(Resource.getLabel("determination_xf_recherche_dichotomique"));
				System.out.println("        recherche dichotomique, potentialEstimation=" + potentialEstimation.getXf());
			} else if (timeOrderedValidCalculations.size() >= 2 && reallyRelevantCalculations.size() < 3) {
				// recherche linéaire sur le calcul le plus pertinent et un second calcul, de préférence de l'autre côté de la cible
				Calculation firstCalculation = relevanceOrderedCalculations.getFirst();
				Calculation secondCalculation = null;
				// Takes the first calculation, in relevance order, whose F lies on the other side
				// of its target; otherwise the second most relevant, set on the first pass; the
				// scan stops at the first invalid calculation.
				for (int i = 1 ; i < relevanceOrderedCalculations.size() ; i++) {
					Calculation calculation = relevanceOrderedCalculations.get(i);
					if (calculation.isInvalidCalculation()) {
						break;
					}
					if (Math.signum(firstCalculation.getF() - firstCalculation.getTargetF()) != Math.signum(calculation.getF() - calculation.getTargetF())) {
						secondCalculation = calculation;
						break;
					}
					if (secondCalculation == null) {
						secondCalculation = relevanceOrderedCalculations.get(1);
					}
				}
				System.out.println("        on va se baser sur " + timeOrderedCalculations.indexOf(firstCalculation) + " " + firstCalculation.toString());
				System.out.println("                    et sur " + timeOrderedCalculations.indexOf(secondCalculation) + " " + secondCalculation.toString());
				double[][] result = convert(new SmartList(firstCalculation, secondCalculation));
				// The fit gives F = params[0] + params[1]·xf, solved for the target; for example,
				// points (1.0, 1.2) and (1.2, 1.0) give slope -1 and intercept 2.2, so target 1.5
				// yields xf 0.7.
				CurveFitter curveFitter = new CurveFitter(result[0], result[1]);
				curveFitter.doFit(CurveFitter.STRAIGHT_LINE);
				double[] params = curveFitter.getParams();
				if (params[1] != 0.0) {
					potentialEstimation = new Estimation(Tools.truncateValue((targetF - params[0]) / params[1], GUIFactory.DECIMAL_FORMATTER_0000), SearchType.LINEAR_SEARCH, new Calculation[] { firstCalculation, secondCalculation });
					MainFrame.getMainFrame().getCartouchePanel().addHistoryLine(Resource.getLabel("determination_xf_recherche_lineaire"));
					System.out.println("        recherche lin\u00e9aire " + Arrays.toString(params) + ", potentialEstimation=" + potentialEstimation.getXf());
				} else {
					// A zero slope (equal F values) falls back to a 0.1 unary step from the most
					// relevant calculation.
					if (firstCalculation.getF() < targetF) {
						potentialEstimation = new Estimation(firstCalculation.getXf() - 0.1, SearchType.UNARY_SEARCH_AFTER_ERRONEOUS_LINEAR_SEARCH, new Calculation[] { firstCalculation });
					} else {
						potentialEstimation = new Estimation(firstCalculation.getXf() + 0.1, SearchType.UNARY_SEARCH_AFTER_ERRONEOUS_LINEAR_SEARCH, new Calculation[] { firstCalculation });
					}
					MainFrame.getMainFrame().getCartouchePanel().addHistoryLine(Resource.getLabel("determination_xf_recherche_unaire"));
					System.out.println("        recherche lin\u00e9aire rat\u00e9e " + Arrays.toString(params) + ", potentialEstimation=" + potentialEstimation.getXf());
				}
			} else {
				// rassemblement des estimations majeures pour une recherche exponentielle
				List2<Calculation> selectedCalculations = new SmartList(reallyRelevantCalculations);
				// This branch is reached only with at least three really relevant calculations, so
				// exactly the three most relevant are kept.
				for (int i = selectedCalculations.size() - 1 ; i >= 3 ; i--) {	// on garde au plus 3 calculs
					selectedCalculations.remove(i);
				}
				boolean belowTargetRepresented = false;
				boolean aboveTargetRepresented = false;
				for (Calculation calculation : selectedCalculations) {
					// F exactly equal to its target counts as below the target here.
					if (calculation.getF() - calculation.getTargetF() > 0.0) {
						aboveTargetRepresented = true;
					} else {
						belowTargetRepresented = true;
					}
				}
				if (aboveTargetRepresented && !belowTargetRepresented) {
					// tous au-dessus de la cible : on remplace le dernier par un calcul au-dessous, s'il y en a un
					Calculation calculation = null;
					// Searches only the really relevant calculations beyond the three kept ones,
					// taking the most relevant strictly below target, and replaces the least
					// relevant kept one with it.
					for (int i = selectedCalculations.size() ; i < reallyRelevantCalculations.size() ; i++) {
						if (reallyRelevantCalculations.get(i).getF() - reallyRelevantCalculations.get(i).getTargetF() < 0.0) {
							calculation = reallyRelevantCalculations.get(i);
							break;
						}
					}
					if (calculation != null) {
						System.out.println("        le calcul " + timeOrderedCalculations.indexOf(selectedCalculations.getLast()) + " va se faire remplacer par le calcul " + timeOrderedCalculations.indexOf(calculation));
						selectedCalculations.remove(selectedCalculations.size() - 1);
						selectedCalculations.add(calculation);
					}
				} else if (!aboveTargetRepresented && belowTargetRepresented) {
					// tous au-dessous de la cible : on remplace le dernier par un calcul au-dessus, s'il y en a un
					Calculation calculation = null;
					// Mirror case: the most relevant remaining calculation strictly above target
					// replaces the least relevant kept one.
					for (int i = selectedCalculations.size() ; i < reallyRelevantCalculations.size() ; i++) {
						if (reallyRelevantCalculations.get(i).getF() - reallyRelevantCalculations.get(i).getTargetF() > 0.0) {
							calculation = reallyRelevantCalculations.get(i);
							break;
						}
					}
					if (calculation != null) {
						System.out.println("        le calcul " + timeOrderedCalculations.indexOf(selectedCalculations.getLast()) + " va se faire remplacer par le calcul " + timeOrderedCalculations.indexOf(calculation));
						selectedCalculations.remove(selectedCalculations.size() - 1);
						selectedCalculations.add(calculation);
					}
				}
				for (int i = 0 ; i < selectedCalculations.size() ; i++) {
					Calculation calculation = selectedCalculations.get(i);
					if (i == 0) {
						System.out.println("        on va se baser sur " + timeOrderedCalculations.indexOf(calculation) + " " + calculation.toString());
					} else if (i == selectedCalculations.size() - 1) {
						System.out.println("                    et sur " + timeOrderedCalculations.indexOf(calculation) + " " + calculation.toString());
					} else {
						System.out.println("                     , sur " + timeOrderedCalculations.indexOf(calculation) + " " + calculation.toString());
					}
				}
				// Régression exponentielle : F = params[0] * e^(params[1] * xf)
				double[][] result = convert(selectedCalculations);
				CurveFitter curveFitter = new CurveFitter(result[0], result[1]);
				curveFitter.doFit(CurveFitter.EXPONENTIAL);
				double[] params = curveFitter.getParams();
				if (params[0] > 0 && params[1] != 0) {
					// xf = ln(objectif / params[0]) / params[1]
					potentialEstimation = new Estimation(Tools.truncateValue(Math.log(targetF / params[0]) / params[1], GUIFactory.DECIMAL_FORMATTER_0000), SearchType.EXPONENTIAL_SEARCH, selectedCalculations.toArray(new Calculation[selectedCalculations.size()]));
					MainFrame.getMainFrame().getCartouchePanel().addHistoryLine(Resource.getLabel("determination_xf_recherche_exponentielle"));
					System.out.println("        recherche exponentielle " + Arrays.toString(params) + ", potentialEstimation=" + potentialEstimation.getXf());
				} else {
					// régression exponentielle inexploitable : recherche linéaire entre deux calculs valides encadrant la cible
					List2<Calculation> studyList = new SmartList(timeOrderedValidCalculations);
					// Sorts every valid calculation by descending F so that the first adjacent
					// pair going from above to below target brackets it.
					Collections.sort(studyList, new Comparator<Calculation>() {
						@Override
						public int compare(Calculation o1, Calculation o2) {
							// tri sur F décroissant
							if (o1.getF() == o2.getF()) {
								return 0;
							}
							if (o1.getF() > o2.getF()) {
								return -1;
							}
							return +1;
						}
					});
					int selectedIndex = -1;
					for (int i = 0 ; i < studyList.size() - 1 ; i++) {
						if (studyList.get(i).getF() - studyList.get(i).getTargetF() > 0.0
								&& studyList.get(i + 1).getF() - studyList.get(i + 1).getTargetF() < 0.0) {
							selectedIndex = i;
							break;
						}
					}
					if (selectedIndex > -1) {
						System.out.println("        on va se baser sur " + timeOrderedCalculations.indexOf(studyList.get(selectedIndex)) + " " + studyList.get(selectedIndex).toString());
						System.out.println("                    et sur " + timeOrderedCalculations.indexOf(studyList.get(selectedIndex + 1)) + " " + studyList.get(selectedIndex + 1).toString());
						// A straight line through the bracketing pair is solved for the target, as
						// in the linear case above.
						result = convert(new SmartList(studyList.get(selectedIndex), studyList.get(selectedIndex + 1)));
						curveFitter = new CurveFitter(result[0], result[1]);
						curveFitter.doFit(CurveFitter.STRAIGHT_LINE);
						params = curveFitter.getParams();
						if (params[1] != 0.0) {
							potentialEstimation = new Estimation(Tools.truncateValue((targetF - params[0]) / params[1], GUIFactory.DECIMAL_FORMATTER_0000), SearchType.LINEAR_SEARCH_AFTER_ERRONEOUS_EXPONENTIAL_SEARCH, new Calculation[] { studyList.get(selectedIndex), studyList.get(selectedIndex + 1) });
							MainFrame.getMainFrame().getCartouchePanel().addHistoryLine(Resource.getLabel("determination_xf_recherche_lineaire"));
							System.out.println("        recherche exponentielle rat\u00e9e devenant lin\u00e9aire " + Arrays.toString(params) + ", potentialEstimation=" + potentialEstimation.getXf());
						} else {
							// A zero slope here falls back to a 0.1 unary step from the
							// calculation above target.
							if (studyList.get(selectedIndex).getF() < targetF) {
								potentialEstimation = new Estimation(studyList.get(selectedIndex).getXf() - 0.1, SearchType.UNARY_SEARCH_AFTER_ERRONEOUS_LINEAR_SEARCH, new Calculation[] { studyList.get(selectedIndex) });
							} else {
								potentialEstimation = new Estimation(studyList.get(selectedIndex).getXf() + 0.1, SearchType.UNARY_SEARCH_AFTER_ERRONEOUS_LINEAR_SEARCH, new Calculation[] { studyList.get(selectedIndex) });
							}
							MainFrame.getMainFrame().getCartouchePanel().addHistoryLine(Resource.getLabel("determination_xf_recherche_unaire"));
							System.out.println("        recherche exponentielle rat\u00e9e devenant lin\u00e9aire rat\u00e9e aussi " + Arrays.toString(params) + ", potentialEstimation=" + potentialEstimation.getXf());
						}
					} else {
						for (int i = 0 ; i < selectedCalculations.size() ; i++) {
							Calculation calculation = selectedCalculations.get(i);
							if (i == 0) {
								System.out.println("        on va se baser sur " + timeOrderedCalculations.indexOf(calculation) + " " + calculation.toString());
							} else if (i == selectedCalculations.size() - 1) {
								System.out.println("                    et sur " + timeOrderedCalculations.indexOf(calculation) + " " + calculation.toString());
							} else {
								System.out.println("                     , sur " + timeOrderedCalculations.indexOf(calculation) + " " + calculation.toString());
							}
						}
						// Refits a straight line on the same fitter, which still holds the three
						// selected calculations, since no bracketing pair exists.
						curveFitter.doFit(CurveFitter.STRAIGHT_LINE);	// tentative avec une recherche linéaire
						params = curveFitter.getParams();
						if (params[1] != 0.0) {
							potentialEstimation = new Estimation(Tools.truncateValue((targetF - params[0]) / params[1], GUIFactory.DECIMAL_FORMATTER_0000),
									SearchType.LINEAR_SEARCH_AFTER_ERRONEOUS_EXPONENTIAL_SEARCH, selectedCalculations.toArray(new Calculation[selectedCalculations.size()]));
							MainFrame.getMainFrame().getCartouchePanel().addHistoryLine(Resource.getLabel("determination_xf_recherche_lineaire"));
							System.out.println("        recherche exponentielle rat\u00e9e devenant lin\u00e9aire " + Arrays.toString(params) + ", potentialEstimation=" + potentialEstimation.getXf());
						} else {
							// A zero slope falls back to a 0.1 step from the most relevant
							// selected calculation.
							if (selectedCalculations.getFirst().getF() < targetF) {
								potentialEstimation = new Estimation(selectedCalculations.getFirst().getXf() - 0.1, SearchType.UNARY_SEARCH_AFTER_ERRONEOUS_LINEAR_SEARCH, new Calculation[] { selectedCalculations.getFirst() });
							} else {
								potentialEstimation = new Estimation(selectedCalculations.getFirst().getXf() + 0.1, SearchType.UNARY_SEARCH_AFTER_ERRONEOUS_LINEAR_SEARCH, new Calculation[] { selectedCalculations.getFirst() });
							}
							MainFrame.getMainFrame().getCartouchePanel().addHistoryLine(Resource.getLabel("determination_xf_recherche_unaire"));
							System.out.println("        recherche exponentielle rat\u00e9e devenant lin\u00e9aire rat\u00e9e aussi " + Arrays.toString(params) + ", potentialEstimation=" + potentialEstimation.getXf());
						}
					}
				}
			}
		}
		// A negative xf is reset to 1.0 as a manual search, keeping the base calculations.
		if (potentialEstimation.getXf() < 0) {
			potentialEstimation = new Estimation(1.0, SearchType.MANUAL_SEARCH, potentialEstimation.getBaseCalculations());
			System.out.println("        potentialEstimation r\u00e9initialis\u00e9 car trop bas=" + potentialEstimation.getXf());
		}
		// An xf above 990 is reset to 1.0 in the same way.
		if (potentialEstimation.getXf() > 990) {	// évite les valeurs aberrantes
			potentialEstimation = new Estimation(1.0, SearchType.MANUAL_SEARCH, potentialEstimation.getBaseCalculations());
			System.out.println("        potentialEstimation r\u00e9initialis\u00e9 car trop haut=" + potentialEstimation.getXf());
		}
		// Runs after the two resets, so a reset value of 1.0 can still be moved; for example, a
		// largest invalid xf of 1.2 turns it into 1.45.
		if (potentialEstimation.getXf() < maxInvalidXf) {
			potentialEstimation = new Estimation(maxInvalidXf + 0.25, SearchType.MANUAL_SEARCH, potentialEstimation.getBaseCalculations());
			System.out.println("        potentialEstimation d\u00e9plac\u00e9 pour ne pas causer d'erreur g\u00e9om\u00e9trique=" + potentialEstimation.getXf());
		}
		// Compares exact doubles against every calculated xf; each pass perturbs the estimation
		// and marks it randomized until its xf is new.
		while (isAlreadyCalculated(potentialEstimation, timeOrderedCalculations)) {	// on s'assure de ne pas retomber sur un calcul déjà réalisé
			System.out.println("        potentialEstimation d\u00e9j\u00e0 calcul\u00e9=" + potentialEstimation.getXf());
			Calculation previousCalculation = getCalculation(potentialEstimation, timeOrderedCalculations);
			if (previousCalculation.isInvalidCalculation()) {
				// Near a failed xf, moves up by (1 - r1·r2)·0.1. Since r1·r2 lies in [0, 1), the
				// step lies in (0, 0.1], is never zero, and leans toward 0.1.
				potentialEstimation = new Estimation(Tools.truncateValue(potentialEstimation.getXf() +
								(1 - random.nextDouble() * random.nextDouble() /* car on veut privilégier les strictement positifs */) * 0.1, GUIFactory.DECIMAL_FORMATTER_0000), potentialEstimation.getSearchType(), true, potentialEstimation.getBaseCalculations());
			} else {
				// Each draw starts again from the repeated xf, so retries do not accumulate.
				final double startXf = potentialEstimation.getXf();
				do {
					// A smaller 0.01 scale is used when the estimation repeats the last
					// calculation's search type and base calculations, compared by reference, and
					// that calculation had relevance of at least 0.8.
					if (potentialEstimation.getSearchType() == timeOrderedCalculations.getLast().getSearchType()
							&& areEquals(potentialEstimation.getBaseCalculations(), timeOrderedCalculations.getLast().getBaseCalculations())
							&& timeOrderedCalculations.getLast().getRelevance() >= 0.8) {
						System.out.println("        estimation d\u00e9j\u00e0 calcul\u00e9e lors du calcul pr\u00e9c\u00e9dent");
						potentialEstimation = new Estimation(Tools.truncateValue(startXf +
								(previousCalculation.getF() < targetF ? -1 : +1) * (1 - random.nextDouble() * random.nextDouble() /* car on veut privilégier les strictement positifs */) * 0.01, GUIFactory.DECIMAL_FORMATTER_0000), potentialEstimation.getSearchType(), true, potentialEstimation.getBaseCalculations());
					} else {
						// Moves away from the matched calculation: down when its F is below
						// target, up otherwise, by up to 0.1.
						potentialEstimation = new Estimation(Tools.truncateValue(startXf +
								(previousCalculation.getF() < targetF ? -1 : +1) * (1 - random.nextDouble() * random.nextDouble() /* car on veut privilégier les strictement positifs */) * 0.1, GUIFactory.DECIMAL_FORMATTER_0000), potentialEstimation.getSearchType(), true, potentialEstimation.getBaseCalculations());
					}
				} while (potentialEstimation.getXf() < maxInvalidXf);
			}
		}
		// Final truncation keeps the search type, the randomized flag and the base calculations.
		potentialEstimation = new Estimation(Tools.truncateValue(potentialEstimation.getXf(), GUIFactory.DECIMAL_FORMATTER_0000), potentialEstimation.getSearchType(), potentialEstimation.isRandomized(), potentialEstimation.getBaseCalculations());	// troncature finale
		System.out.println("        potentialEstimation final=" + potentialEstimation.getXf());
		return potentialEstimation;
	}
	
	/**
	 * Same length and the same Calculation instances, by reference, at each index; two empty
	 * arrays count as equal.
	 */
	private static boolean areEquals(Calculation[] baseCalculations1, Calculation[] baseCalculations2) {
		if (baseCalculations1.length != baseCalculations2.length) {
			return false;
		}
		for (int i = 0 ; i < baseCalculations1.length ; i++) {
			if (baseCalculations1[i] != baseCalculations2[i]) {
				return false;
			}
		}
		return true;
	}
	
	/**
	 * Row 0 holds the xf values and row 1 the F values, in list order, as the x and y arrays for
	 * CurveFitter.
	 */
	private static double[][] convert(List2<Calculation> calculations) {
		double[] xf = new double[calculations.size()];
		double[] f = new double[xf.length];
		for (int i = 0 ; i < xf.length ; i++) {
			xf[i] = calculations.get(i).getXf();
			f[i] = calculations.get(i).getF();
		}
		return new double[][] { xf, f };
	}

	/**
	 * True when some calculation has exactly this xf, with no tolerance.
	 */
	private static boolean isAlreadyCalculated(Estimation estimation, List2<Calculation> calculations) {
		return getCalculation(estimation, calculations) != null;
	}
	
	/**
	 * Returns the earliest calculation, in list order, with exactly the estimation's xf, or null.
	 */
	private static Calculation getCalculation(Estimation estimation, List2<Calculation> calculations) {
		for (Calculation calculation : calculations) {
			if (calculation.getXf() == estimation.getXf()) {
				return calculation;
			}
		}
		return null;
	}
	
	/**
	 * Snapshot of a finished cycle, holding the situation's xf, the critical surface's total F and
	 * FError, the target F, and how that xf was found. F is 0.0 when there is no critical surface,
	 * which makes the calculation invalid.
	 */
	private static class Calculation {
		private final double xf;
		private final double f;
		private final FError fError;
		private final double targetF;
		private final SearchType searchType;
		private final boolean randomized;
		/**
		 * the iterations used to compute this estimation
		 */
		private final Calculation[] baseCalculations;
		
		private Calculation(Situation situation, Estimation estimation) {
			xf = situation.getXf();
			// The critical surface is read twice, so it must not change between these reads.
			f = situation.getStandardResultManager().getCriticalFailureSurface() != null ? situation.getStandardResultManager().getCriticalFailureSurface().getTotalF() : 0.0;
			fError = situation.getStandardResultManager().getCriticalFailureSurface() != null ? situation.getStandardResultManager().getCriticalFailureSurface().getFError() : null;
			targetF = situation.getTargetF();
			searchType = estimation.getSearchType();
			randomized = estimation.isRandomized();
			baseCalculations = estimation.getBaseCalculations();
		}

		private boolean isValidCalculation() {
			return !isInvalidCalculation();
		}
		
		/**
		 * Invalid when F is exactly 0.0 or an FError is present.
		 */
		private boolean isInvalidCalculation() {
			return f == 0.0 || fError != null;
		}
		
		private double getXf() {
			return xf;
		}

		private double getF() {
			return f;
		}

		/**
		 * Squared ratio of F to target, inverted above target, so it is 1.0 at the target and
		 * falls on both sides. With target 1.5, F 1.2 gives 0.64 and F 1.8 gives about 0.694; an
		 * FError gives 0.
		 */
		private double getRelevance() {
			if (fError != null) {
				return 0.0;
			}
			if (f > targetF) {
				return 1.0 / ((f / targetF) * (f / targetF));
			} else {
				return (f / targetF) * (f / targetF);
			}
		}

		private FError getFError() {
			return fError;
		}
		
		private double getTargetF() {
			return targetF;
		}

		private SearchType getSearchType() {
			return searchType;
		}
		
		private boolean isRandomized() {
			return randomized;
		}
		
		private Calculation[] getBaseCalculations() {
			return baseCalculations;
		}
		
		@Override
		public String toString() {
			// "#" marks a calculation whose xf came from the random perturbation.
			return "xf=" + xf + " f=" + f + " relevance=" + Tools.formatValue(getRelevance() * 100.0, GUIFactory.DECIMAL_FORMATTER_00) + "%" + (randomized ? " #" : "");
		}
	}
	
	/**
	 * A proposed xf with the strategy and the calculations that produced it; it is carried into
	 * the next Calculation.
	 */
	private static class Estimation {
		private final double xf;
		private final SearchType searchType;
		private final boolean randomized;
		/**
		 * the iterations used to compute this estimation
		 */
		private final Calculation[] baseCalculations;
		
		/**
		 * Estimations built without the flag are not randomized.
		 */
		private Estimation(double xf, SearchType searchType, Calculation... baseCalculations) {
			this(xf, searchType, false, baseCalculations);
		}
		
		private Estimation(double xf, SearchType searchType, boolean randomized, Calculation... baseCalculations) {
			this.xf = xf;
			this.searchType = searchType;
			this.randomized = randomized;
			this.baseCalculations = baseCalculations;
		}

		private double getXf() {
			return xf;
		}
		
		private SearchType getSearchType() {
			return searchType;
		}
		
		private boolean isRandomized() {
			return randomized;
		}
		
		private Calculation[] getBaseCalculations() {
			return baseCalculations;
		}
	}
	
	/**
	 * Each constant's toString gives its history label. The two "after erroneous" constants reuse
	 * the unary and linear labels, but they stay distinct values for the repeated-search check in
	 * getEstimation.
	 */
	private static enum SearchType {
		MANUAL_SEARCH {
			@Override
			public String toString() {
				return Resource.getLabel("determination_xf_manuelle");
			}
		},
		MONODIRECTIONAL_UNARY_SEARCH {	// recherche unaire toujours vers le haut, après une erreur
			@Override
			public String toString() {
				return Resource.getLabel("determination_xf_recherche_unaire_monodirectionnelle");
			}
		},
		UNARY_SEARCH {
			@Override
			public String toString() {
				return Resource.getLabel("determination_xf_recherche_unaire");
			}
		},
		UNARY_SEARCH_AFTER_ERRONEOUS_LINEAR_SEARCH {
			@Override
			public String toString() {
				return UNARY_SEARCH.toString();
			}
		},
		LINEAR_SEARCH_AFTER_ERRONEOUS_EXPONENTIAL_SEARCH {
			@Override
			public String toString() {
				return LINEAR_SEARCH.toString();
			}
		},
		DICHOTOMIC_SEARCH {
			@Override
			public String toString() {
				return Resource.getLabel("determination_xf_recherche_dichotomique");
			}
		},
		LINEAR_SEARCH {
			@Override
			public String toString() {
				return Resource.getLabel("determination_xf_recherche_lineaire");
			}
		},
		EXPONENTIAL_SEARCH {
			@Override
			public String toString() {
				return Resource.getLabel("determination_xf_recherche_exponentielle");
			}
		};
	}
}
