/*
 * Reads the results of a standard failure surface search into the situation's standard result
 * manager. run records the result size and decodes the rrp file while writing progress to the
 * whiteboard. It then takes the cri decoder from the rrp decoder and decodes the reinforcement
 * stresses of the critical surface. Next it queues, on the Swing event thread, a switch of the
 * property panel chosen by the first failure surface's type and the calculation method, and
 * finally writes Fmin. updateMessages polls the rrp decoder's percentage into the progress text,
 * and stop() is forwarded to the rrp decoder.
 */
package evrilio.talren.gui.task;

import javax.swing.SwingUtilities;

import org.jdom.input.JDOMParseException;

import evrilio.common.Common;
import evrilio.common.GUIFactory;
import evrilio.common.LoggedThread;
import evrilio.common.Resource;
import evrilio.common.Tools;
import evrilio.common.task.SimpleTask;
import evrilio.common.task.Styles;
import evrilio.common.task.Text;
import evrilio.common.task.VariableText;
import evrilio.talren.business.CalculationMethod;
import evrilio.talren.business.Situation;
import evrilio.talren.business.result.FailureCircle;
import evrilio.talren.business.result.FailurePolyline;
import evrilio.talren.business.result.FailureSpiral;
import evrilio.talren.file.CRIDecoder;
import evrilio.talren.file.DecoderException;
import evrilio.talren.file.RENDecoder;
import evrilio.talren.file.RRPDecoder;
import evrilio.talren.gui.MainFrame;
import evrilio.talren.gui.propertypanel.SituationPropertyPanel;
import evrilio.talren.gui.propertypanel.StandardResultPropertyPanel;

/**
 *
 * Decoding the results of a search failure surface.
 *
 */
public class DecodeStandardResultTask extends SimpleTask {

   // Members
   private final Situation                         situation;

   /**
    * Analysis of the *.rrp file, which also gives access to the *.cri decoder
    */
   private final RRPDecoder                        rrpDecoder;

   /**
    * Stays 0 until run starts; getResultSize exposes it.
    */
   private long                                    resultSize;

   // Keys
   private final static VariableText.Key READING_KEY = new VariableText.DefaultKey("reading");

   // Constructors

   /**
    * Constructeur.
    *
    * @param situation The situation.
    */
   public DecodeStandardResultTask(Situation situation, boolean calculateBounds) {
      super(false);
      this.situation = situation;
      // Passes the calculateBounds flag to the rrp decoder, which fills the situation's standard
      // result manager.
      this.rrpDecoder = new RRPDecoder(calculateBounds, situation.getStandardResultManager(), true);
      this.resultSize = 0;
   }

   // Methods
   @Override
   public void stop() {
      super.stop();
      this.rrpDecoder.stop();
   }

   @Override
   public void run() {
      try {
         //Calculate the size of the result files
         this.resultSize = this.situation.getStandardResultManager().getResultSize();
         // The cartouche panel is refreshed once the size is known, and again after the stresses
         // are read.
         MainFrame.getMainFrame().getCartouchePanel().update();

         // Text
         this.whiteboard.addContent(new VariableText(Resource.getLabel(this.situation.isCompatibleWithIsovalue() ? "depouillement_resultats2" : "depouillement_resultats") + "...", Styles.NORMAL_STYLE,
               READING_KEY));

         // Analysis of the *.rrp file
         this.rrpDecoder.decode(this.whiteboard);
         CRIDecoder criDecoder = this.rrpDecoder.getCRIDecoder();
         // With no cri decoder there is nothing more to read; the task ends there.
         if (criDecoder == null) {
            this.finished = true;
            return;
         }

         // Stress decoding has its own catch so a missing or unreadable stress file only logs a
         // warning; the results already read, with Fmin, are still shown.
         try {
            // The stress decoder targets the critical surface whose index the cri decoder found.
            RENDecoder renDecoder = new RENDecoder(this.situation.getStandardResultManager(), criDecoder.getCriticalSurfaceIndex());
            renDecoder.decode();
            this.situation.getStandardResultManager().getCriticalFailureSurface().setReinforcementStresses(renDecoder.getReinforcementStresses());
         }
         catch (DecoderException | NullPointerException e) {
            Common.getLogger().warn("DecodingStandardResultTask try/catch interne " + e.toString());
         }

         MainFrame.getMainFrame().getCartouchePanel().update();

         //Update the property panel according to the result type
         SwingUtilities.invokeLater(new LoggedThread(TaskDialog.getTaskDialog(), this.getClass().getSimpleName() + "Thread") {

            @Override
            public void run2() {
               // Only the surface at index 0 decides the panel. Circles and polylines each choose
               // between a perturbations and a non-perturbations table, and a spiral has one
               // table. Any other surface type leaves the property panel unchanged, but the
               // graphical panel is still updated.
               if (DecodeStandardResultTask.this.situation.getStandardResultManager().areResultsLoaded()) {
                  if (DecodeStandardResultTask.this.situation.getStandardResultManager().getFailureSurface(0) instanceof FailureCircle) {
                     //Circular surface
                     if (DecodeStandardResultTask.this.situation.getCalculationMethod().equals(CalculationMethod.PERTURBATIONS)) {
                        MainFrame.getMainFrame().setPropertyPanel(new StandardResultPropertyPanel(StandardResultPropertyPanel.DisplayTableType.PERTURBATIONS_CIRCULAR_SURFACE, DecodeStandardResultTask.this.situation));
                     }
                     else {
                        MainFrame.getMainFrame().setPropertyPanel(new StandardResultPropertyPanel(StandardResultPropertyPanel.DisplayTableType.NON_PERTURBATIONS_CIRCULAR_SURFACE, DecodeStandardResultTask.this.situation));
                     }
                  }
                  else if (DecodeStandardResultTask.this.situation.getStandardResultManager().getFailureSurface(0) instanceof FailurePolyline) {

                     if (DecodeStandardResultTask.this.situation.getCalculationMethod().equals(CalculationMethod.PERTURBATIONS)) {
                        MainFrame.getMainFrame().setPropertyPanel(new StandardResultPropertyPanel(StandardResultPropertyPanel.DisplayTableType.PERTURBATIONS_POLYGONAL_SURFACE, DecodeStandardResultTask.this.situation));
                     }
                     else {
                        MainFrame.getMainFrame().setPropertyPanel(new StandardResultPropertyPanel(StandardResultPropertyPanel.DisplayTableType.NON_PERTURBATIONS_POLYGONAL_SURFACE, DecodeStandardResultTask.this.situation));
                     }
                  }
                  else if (DecodeStandardResultTask.this.situation.getStandardResultManager().getFailureSurface(0) instanceof FailureSpiral) {
                     MainFrame.getMainFrame().setPropertyPanel(new StandardResultPropertyPanel(StandardResultPropertyPanel.DisplayTableType.YIELD_DESIGN_LOGARITHMIC_SPIRAL_SURFACE, DecodeStandardResultTask.this.situation));
                  }
               }
               else {
                  // No results : delete the results files
                  DecodeStandardResultTask.this.situation.removeResultFiles();

                  // Go back to the situation property panel
                  MainFrame.getMainFrame().setPropertyPanel(new SituationPropertyPanel(DecodeStandardResultTask.this.situation));
               }

               // Update the graphical panel
               MainFrame.getMainFrame().getGraphicalPanel().update(true);
            }
         });
         if (this.stopped.get()) {
            return;
         }

         if (!this.situation.getStandardResultManager().areResultsLoaded()) {
            // Text : No results
            this.whiteboard.addContent(new Text(Resource.getLabel("pas_de_resultats") + ".", Styles.ERROR_STYLE));
         }
         else {
            // Adding some text to whiteboard
            String fMin = Tools.formatValue(this.rrpDecoder.getFMin(), GUIFactory.DECIMAL_FORMATTER_0000);
            // With the yield design method the line also shows XF, as in "Fmin=<value>
            // (XF=<value>)"; every other method shows Fmin alone.
            if (this.situation.getCalculationMethod() == CalculationMethod.YIELD_DESIGN) {
               this.whiteboard.addContent(new Text("Fmin=" + fMin + " (XF=" + Tools.formatValue(this.situation.getXf(), GUIFactory.DECIMAL_FORMATTER_0000) + ")", Styles.LOW_SECURITY_COEFFICIENT_STYLE));
            }
            else {
               this.whiteboard.addContent(new Text("Fmin=" + fMin, Styles.LOW_SECURITY_COEFFICIENT_STYLE));
            }
         }
      }
      catch (Exception e) {
         // Every failure is logged first; then a decoder failure caused by an XML parse error is
         // shown as "no results", and any other failure as its exception text.
         Common.getLogger().warn("DecodingResultTask try/catch principal " + e.toString());
         if (e instanceof DecoderException && e.getCause() instanceof JDOMParseException) {
            this.whiteboard.addContent(new Text(Resource.getLabel("pas_de_resultats") + ".", Styles.ERROR_STYLE));
         }
         else {
            this.whiteboard.addContent(new Text(e.toString(), Styles.ERROR_STYLE));
         }
         e.printStackTrace();
         this.onError = true;
      }
      this.finished = true;
   }

   @Override
   public void updateMessages() {
      // Messages can be polled before a whiteboard has been set, and then nothing is written.
      if (this.whiteboard == null) {
         return;
      }

      // The progress percentage is formatted with the zero-decimal formatter and given a "%"
      // suffix.
      this.whiteboard.setVariableText(READING_KEY, Tools.formatValue(this.rrpDecoder.getPercentage(), GUIFactory.DECIMAL_FORMATTER_0) + "%");
   }

   /**
    * @return the resultSize
    */
   public long getResultSize() {
      return this.resultSize;
   }
}
