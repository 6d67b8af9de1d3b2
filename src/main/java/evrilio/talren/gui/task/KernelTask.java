/*
 * Runs the native calculation kernel for one situation and reports its progress, warnings and
 * failures on the task whiteboard. run() loads the kernel library only when its class is not yet
 * loaded. It then calls the native calculation up to 20 times until an accepted code comes back,
 * and after each attempt it records a history event and shows the grouped lines decoded from the
 * error file. updateMessages() fills the variable text created on the first attempt with a
 * percentage read, at a throttled rate, from the progress file. A static lock serializes runs
 * across instances, and a static flag set after any Error makes every later run refuse to
 * calculate.
 */
package evrilio.talren.gui.task;

import com.sun.jna.Callback;
import com.sun.jna.Native;

import java.lang.reflect.Method;
import java.text.DateFormat;
import java.util.Date;
import java.util.Iterator;

import evrilio.common.Common;
import evrilio.common.DuplicateMap;
import evrilio.common.GUIFactory;
import evrilio.common.List2;
import evrilio.common.Resource;
import evrilio.common.SmartList;
import evrilio.common.Tools;
import evrilio.common.task.SimpleTask;
import evrilio.common.task.Styles;
import evrilio.common.task.Text;
import evrilio.common.task.VariableText;
import evrilio.talren.business.CalculationMethod;
import evrilio.talren.business.ProjectUtils;
import evrilio.talren.business.Situation;
import evrilio.talren.business.control.Control;
import evrilio.talren.business.control.ControlSet;
import evrilio.talren.business.control.DefaultControlSet;
import evrilio.talren.file.AVADecoder;
import evrilio.talren.file.ERRDecoder;
import evrilio.talren.gui.tree.GeometryNode;
import evrilio.talren.gui.tree.LoadNode;
import evrilio.talren.gui.tree.ReinforcementNode;
import evrilio.talren.gui.tree.SoilLayerNode;

/**
 * Task in charge of running the calculation kernel and displaying messages before/while calculations are done.
 */
public class KernelTask extends SimpleTask {

    /**
     * The situation to be calculated.
     */
    private final Situation situation;

    /**
     * <code>false</code> initially, this attribute is set to <code>true</code> when percentage is
     * (for the first time) > 0%.
     */
    private boolean hasBeenAfterZeroPercent;

    /**
     * In order not to file-bomb, the progress percentage is consulted at most every 80ms, otherwise it
     * is passed.
     */
    private long lastTimeAvaFileWasConsulted;

    /**
     * Last consulted percentage in the AVA file.
     */
    private double lastConsultedPercentage;

    /**
     * A mutual lock object shared by all instances of this class, because we must ensure that only <b>one</b> instance is running at any
     * given time.
     */
    private static final Object MUTUAL_LOCK_OBJECT = new Object();

    /**
     * Set only after an Error escapes a calculation, and never cleared in this class, so from then
     * on every run in the same process shows the restart message instead of calculating. It is
     * read and written only inside the MUTUAL_LOCK_OBJECT block.
     */
    private static boolean hasTerminatedAbnormally = false;

    /**
     * Constructor.
     * @param situation  the situation to be calculated
     */
    public KernelTask(final Situation situation) {
        super(false);
        this.situation = situation;
        // Progress state is per instance, so each new task shows 0% until its own first positive
        // reading.
        this.hasBeenAfterZeroPercent = false;
        this.lastTimeAvaFileWasConsulted = 0;
        this.lastConsultedPercentage = 0.0;
    }


    /**
     * Asks the system class loader whether the Kernel class is already loaded, using the
     * non-public findLoadedClass method reached by reflection. Unlike Class.forName, this does not
     * load the class as a side effect. Any reflection failure answers false, which makes run()
     * initialize the kernel again.
     */
    private boolean isKernelLoadedInMemory()
    {
    	try {
    		Method m = ClassLoader.class
    				.getDeclaredMethod("findLoadedClass", new Class[] {String.class});
    		m.setAccessible(true);
    		ClassLoader cl = ClassLoader.getSystemClassLoader();
    		Object test = m.invoke(cl, "evrilio.talren.gui.task.Kernel"); // returns null if the class has not been loaded
    		return test!=null;
    	} catch(Throwable th)
    	{
    		return false;
    	}
    }
    
    
    /**
     * {@inheritDoc}
     */
    public void run() {
        // The lock is held for the whole run, retries and sleeps included, so a second task waits
        // here until the first one has set finished.
        synchronized (MUTUAL_LOCK_OBJECT) {
            if (KernelTask.hasTerminatedAbnormally)
            {
                whiteboard.addContent(
                        new Text(Resource.getLabel("veuillez_redemarrer_talren"), Styles.ERROR_STYLE));
                onError = true;
            } else {
	            try {
	            	// Calling Kernel.init() loads the Kernel class, so a later task sees it as
	            	// loaded and skips this block.
	            	if (!isKernelLoadedInMemory())
	            	{
		                whiteboard.addContent(new Text(Resource.getLabel("chargement_moteur_calcul") + "...", Styles.NORMAL_STYLE));
		                Common.getLogger().debug("Preparing JNA v4.2.0 library...");
	
		                // set a callback exception handler that logs uncaught exceptions
		                Native.setCallbackExceptionHandler(new Callback.UncaughtExceptionHandler() {
		                    public void uncaughtException(Callback callback, Throwable throwable) {
		                        Common.getLogger().warn("Uncaught exception/error of type " + throwable.getClass().getSimpleName() + " occurs in callback " + String.valueOf(callback));
		                        Common.getLogger().warn(throwable.toString());
		                    }
		                });
		                Common.getLogger().debug("Initializing kernel library...");
		                Kernel.init();
		                Common.getLogger().debug("Kernel library successfully initialized");
	            	}
	                
	                int returnCode;
	                // Counts attempts; it selects the first-attempt message and caps retries at
	                // 20.
	                int loopCount = 0;
	                do {
	                    // Every attempt, the first included, waits 100 ms before calling the
	                    // kernel, so 20 failed attempts add two seconds of waiting.
	                    Thread.sleep(100);
	
	                    // Only the first attempt creates the VariableText bound to
	                    // CALCULATION_KEY, which updateMessages() later fills with the percentage.
	                    // Retries only append "..." lines.
	                    if (++loopCount == 1) {
	                        // For the yield design method, the label gets the value of getXf(),
	                        // formatted with DECIMAL_FORMATTER_0000, substituted for %xf.
	                        if (situation.getCalculationMethod() == CalculationMethod.YIELD_DESIGN) {
	                            whiteboard.addContent(
	                                    new VariableText(
	                                            Resource.getLabel(
	                                                    "calcul_avec_xf",
	                                                    new String[] {"%xf", Tools.formatValue(situation.getXf(), GUIFactory.DECIMAL_FORMATTER_0000)}) + "...",
	                                            Styles.NORMAL_STYLE,
	                                            CALCULATION_KEY
	                            ));
	                        } else {
	                            whiteboard.addContent(
	                                    new VariableText(
	                                            Resource.getLabel("calcul") + "...",
	                                            Styles.NORMAL_STYLE,
	                                            CALCULATION_KEY
	                            ));
	                        }
	                    } else {
	                        whiteboard.addContent(new Text("...", Styles.NORMAL_STYLE));
	                    }
	
	                    // A stop request is checked before and after the native call and before
	                    // decoding errors, and each check returns at once. An early return sets
	                    // finished = true itself, because it leaves run() before the line below.
	                    if (stopped.get()) {
	                        finished = true;
	                        return; // possible break
	                    }
	
	                    {  // save the event in the history
	                        // One history event is added per attempt, so a calculation tried three
	                        // times leaves three entries.
	                        final DuplicateMap<String, Object> eventAttributes = new DuplicateMap<String, Object>();
	                        eventAttributes.put("type", "calculate");
	                        eventAttributes.put("situation", situation.getSerial());
	                        eventAttributes.put("date", DateFormat.getDateTimeInstance().format(new Date()));
	                        eventAttributes.put("calculationMethod", situation.getCalculationMethod().getCode());
	                        ProjectUtils.getProject().addHistoryEvent(eventAttributes);
	                    }
	
	                    Kernel.TalcalcLibrary.INSTANCE.talcalc(); // Calcul (return codes 183 and 0 are considered as tolerable)
	
	                    if (stopped.get()) {
	                        finished = true;
	                        return; // possible break
	                    }
	
	                    // The status is taken from Native.getLastError() rather than from
	                    // talcalc(). Only 183 and 0 end the retry loop.
	                    returnCode = Native.getLastError();
	
	                    Common.getLogger().debug("Calculation ended with return code " + returnCode);
	
	                    if (stopped.get()) {
	                        finished = true;
	                        return; // possible break
	                    }
	
	                    // Lines read from the error file are grouped: texts equal under
	                    // ErrorLine.equals are merged and counted, in the order of first
	                    // appearance. For example, lines A, B, A give A with count 2, then B with
	                    // count 1.
	                    String[] errorLines = new ERRDecoder(situation).getLines();
	
	                    List2<ErrorLine> compiledLines = new SmartList<ErrorLine>();
	                    errorLineLoop:
	                    for (String errorLine : errorLines) {
	                        ErrorLine line = new ErrorLine(errorLine);
	                        if (compiledLines.contains(line)) {
	                            // Once the matching entry has been incremented, continue
	                            // errorLineLoop moves on to the next raw line without adding a
	                            // duplicate.
	                            for (ErrorLine el : compiledLines) {
	                                if (el.equals(line)) {
	                                    el.increment();
	                                    continue errorLineLoop;
	                                }
	                            }
	                        } else {
	                            compiledLines.add(line);
	                        }
	                    }
	
	                    // The warning header is shown only when at least one error line was
	                    // decoded.
	                    if (!compiledLines.isEmpty()) {
	                        whiteboard.addContent(
	                                new Text(
	                                        Resource.getLabel("erreurs_issues_calcul") + " :",
	                                        Styles.WARNING_STYLE));
	                    }
	
	                    for (ErrorLine el : compiledLines) {
	                        // A message seen once is shown as is. A repeated one gets the
	                        // message_affiche_fois label with %n replaced by its count, both in
	                        // the log and on the whiteboard.
	                        if (el.count == 1) {
	                            Common.getLogger().warn(el.message);
	                            whiteboard.addContent(new Text(el.message, Styles.WARNING_STYLE));
	                        } else {
	                            Common.getLogger().warn(el.message + " (" + Resource.getLabel("message_affiche_fois", new String[]{"%n", "" + el.count}) + ")");
	                            whiteboard.addContent(new Text(el.message + " (" + Resource.getLabel("message_affiche_fois", new String[]{"%n", "" + el.count}) + ")", Styles.WARNING_STYLE));
	                        }
	                    }
	                } while (returnCode != 183 && returnCode != 0 && loopCount < 20);  // retry on other return codes, at most 20 times
	
	                // Reached when the 20th attempt still returned another code. The exception is
	                // caught just below, shown as plain error text, and sets onError.
	                if (returnCode != 183 && returnCode != 0) {
	                    throw new IllegalStateException("Le calcul n'a pas pu être effectué car un fichier d'échange est certainement bloqué (original error : Kernel exited 20 times with error code " + returnCode + ").");
	                }
	            } catch (Throwable th) {
	                th.printStackTrace();
	                // Only an Error marks the kernel unusable for the rest of the process. The
	                // retry-exhausted IllegalStateException and other exceptions take the else
	                // branch and leave later runs allowed.
	                if (th instanceof Error)
	                {
	                    KernelTask.hasTerminatedAbnormally = true;
	                    whiteboard.addContent(
	                            new Text(Resource.getLabel("moteur_erreur_prematurement") + " (" + th.toString() + ")", Styles.ERROR_STYLE));
	                    // To suggest causes, all of these add their controls to one ControlSet:
	                    // the project, the geometry, soil layer, load and reinforcement
	                    // controllers, the situation's examinable, and the situation itself.
	                    ControlSet controlSet = ProjectUtils.getProject().getControls(new DefaultControlSet());
	                    new GeometryNode.ExternalizableGeometryController(ProjectUtils.getProject()).getControls(controlSet);
	                    new SoilLayerNode.ExternalizableSoilLayerController(ProjectUtils.getProject()).getControls(controlSet);
	                    new LoadNode.ExternalizableLoadController(ProjectUtils.getProject()).getControls(controlSet);
	                    new ReinforcementNode.ExternalizableReinforcementController(ProjectUtils.getProject()).getControls(controlSet);
	                    situation.getExaminable().getControls(controlSet);
	                    situation.getControls(controlSet);
	
	                    List2<Control<?>> potentiallyCriticalControls = new SmartList<Control<?>>();
	                    // Only failed controls flagged as potentially critical are listed. If
	                    // there are none, only the advice label il_est_conseille_de_fermer is
	                    // shown.
	                    for (Control<?> currentControl : controlSet.getFailedControls())
	                        if (currentControl.isPotentiallyCritical())
	                            potentiallyCriticalControls.add(currentControl);
	                    if (potentiallyCriticalControls.isEmpty()) {
	                        whiteboard.addContent(
	                                new Text(
	                                        Resource.getLabel("il_est_conseille_de_fermer"),
	                                        Styles.ERROR_STYLE));
	                    } else {
	                        whiteboard.addContent(
	                                new Text(
	                                        Resource.getLabel("causes_possibles") + " :",
	                                        Styles.ERROR_STYLE));
	                        for (Control<?> potentiallyCriticalControl : potentiallyCriticalControls)
	                            whiteboard.addContent(
	                                    new Text(" • " + potentiallyCriticalControl.getControllable().getName() + " : " + Tools.convertToPretty(potentiallyCriticalControl.getMessage()),
	                                    Styles.ERROR_STYLE));
	                        whiteboard.addContent(
	                                new Text(
	                                        Resource.getLabel("il_est_conseille_de_fermer2"),
	                                        Styles.ERROR_STYLE));
	                    }
	                } else {
	                    whiteboard.addContent(
	                            new Text(th.toString(), Styles.ERROR_STYLE));
	                }
	                onError = true;
	            }
            }
            // Reached on success and after every caught failure. The early stop returns set
            // finished themselves.
            finished = true;
        }
    }

    /**
     * {@inheritDoc}
     */
    public void updateMessages() {
        // Does nothing before a whiteboard is attached.
        if (whiteboard == null) {
            return;
        }
        // Rewrites the text registered in run() under CALCULATION_KEY with the current percentage
        // followed by "%".
        whiteboard.setVariableText(
                CALCULATION_KEY,
                Tools.formatValue(getCurrentPercentage(), GUIFactory.DECIMAL_FORMATTER_0) + "%");
    }

    private double getCurrentPercentage() {
        double percentage;
        final long now = System.currentTimeMillis();
        // The progress file is decoded at most about once per 80 ms. For example, calls at 1000,
        // 1050 and 1090 ms read the file, reuse the 1000 ms value, then read the file again.
        if (now - lastTimeAvaFileWasConsulted > 80) {
            percentage = new AVADecoder().getPercentage();
            lastConsultedPercentage = percentage;
            // The timestamp is taken after decoding, so the 80 ms window starts once the read has
            // finished.
            lastTimeAvaFileWasConsulted = System.currentTimeMillis();
        } else {
            percentage = lastConsultedPercentage;
        }

        // Once run() has set finished, the display shows 100% whatever the file holds.
        if (finished) percentage = 100.0;

        // After a positive reading has been seen, a later reading of zero or less is reported as
        // 100%. Before that, such a reading shows 0%. For example, readings 0, 35, 0 display 0%,
        // 35%, 100%.
        if (percentage > 0.0) {
            hasBeenAfterZeroPercent = true;
            return percentage;
        } else {
            if (hasBeenAfterZeroPercent) {
                return 100.0;
            } else {
                return 0.0;
            }
        }
    }

    /**
     * Retrieves the size of the result.
     * @return  the size of the result
     */
    public long getResultSize() {
        // Delegates to the situation's standard result manager.
        return situation.getStandardResultManager().getResultSize();
    }


    /**
     * Shared by run(), which creates the variable text, and updateMessages(), which rewrites it.
     */
    private final static VariableText.Key CALCULATION_KEY = new VariableText.DefaultKey("calculation");


    /**
     * One distinct kernel error message and how many times it appeared in a single attempt.
     * Equality compares only the message text, and count starts at 1.
     */
    private static class ErrorLine {
        private final String message;
        private int count;

        private ErrorLine(final String message) {
            this.message = message;
            count = 1;
        }

        private void increment() {
            count++;
        }

        public boolean equals(final Object object) {
            if (object == this) return true;
            if (!(object instanceof ErrorLine)) return false;
            return message.equals(((ErrorLine) object).message);
        }
    }

}
