/*
 * Reads the results of a critical failure surface search into the situation's standard result
 * manager and reports progress and outcome on the task whiteboard. Old failure surfaces are
 * cleared first. The cri decoder then gives the critical surface index, which is handed to the rrp
 * decoder before it decodes and yields Fmin. The total F of the critical surface is checked
 * against the cri value, Fmin or a no-results line is written, and the result files are deleted.
 * stop() is forwarded to the rrp decoder, and the stop flag is checked between steps.
 */
package evrilio.talren.gui.task;

import org.jdom.input.JDOMParseException;

import evrilio.common.GUIFactory;
import evrilio.common.Resource;
import evrilio.common.Tools;
import evrilio.common.task.SimpleTask;
import evrilio.common.task.Styles;
import evrilio.common.task.Text;
import evrilio.common.task.VariableText;
import evrilio.talren.business.Situation;
import evrilio.talren.file.CRIDecoder;
import evrilio.talren.file.CriticalFailureSurfaceRRPDecoder;
import evrilio.talren.file.DecoderException;

/**
 *
 * Decoding the results of a critical failure surface search.
 *
 */
public class DecodeCriticalFailureSurfaceResultTask extends SimpleTask {

   // Members
   private final Situation                         situation;

   /**
    * Analyzes the *.rrp file of a critical failure surface search
    */
   private final CriticalFailureSurfaceRRPDecoder rrpDecoder;

   // Keys
   private final static VariableText.Key READING_KEY = new VariableText.DefaultKey("reading");

   // Constructors

   /**
    * Constructor.
    *
    * @param situation The situation.
    */
   public DecodeCriticalFailureSurfaceResultTask(Situation situation) {
      super(false);

      this.situation = situation;
      this.rrpDecoder = new CriticalFailureSurfaceRRPDecoder(situation);
   }

   // Methods
   @Override
   public void stop() {
      super.stop();
      // Forwarding the stop lets the rrp decoder end a decode that is still running, not only the
      // task loop.
      this.rrpDecoder.stop();
   }

   @Override
   public void run() {
      // Clearing comes before any reading, so surfaces from an earlier run cannot mix with the new
      // ones.
      this.situation.getStandardResultManager().removeFailureSurfaces();

      try {
         // Text
         this.whiteboard.addContent(new VariableText(Resource.getLabel("depouillement_resultats") + "...", Styles.NORMAL_STYLE, READING_KEY));

         // Analysis of the *.cri file
         CRIDecoder criDecoder = new CRIDecoder(true, this.situation.getStandardResultManager());
         // A stop returns at once without setting finished, without writing any message and
         // without deleting result files.
         if (this.stopped.get()) {
            return;
         }

         int criticalSurfaceIndex = criDecoder.getCriticalSurfaceIndex();
         // An index of -1 means the cri file names no critical surface. The task ends as finished,
         // with no message, no error flag and no file deletion.
         if (criticalSurfaceIndex == -1) {
            this.finished = true;
            return;
         }
         this.rrpDecoder.setCriticalSurfaceIndex(criticalSurfaceIndex);
         if (this.stopped.get()) {
            return;
         }

         // Analyse of the *.rrp file to find the Fmin
         this.rrpDecoder.decode();
         if (this.stopped.get()) {
            return;
         }
         // A mismatch is accepted only when the surface's total F is 0 or the cri value is 999.
         // For example, a total F of 1.25 against a cri value of 1.30 throws, and the catch shows
         // the exception and sets the error flag.
         if (this.situation.getStandardResultManager().getCriticalFailureSurface().getTotalF() != criDecoder.getValue()) {
            if (this.situation.getStandardResultManager().getCriticalFailureSurface().getTotalF() != 0 && criDecoder.getValue() != 999) {
               throw new IllegalStateException("Wrong results readen");
            }
         }
         if (this.stopped.get()) {
            return;
         }

         if (!this.situation.getStandardResultManager().areResultsLoaded()) {
            // Text : No results
            this.whiteboard.addContent(new Text(Resource.getLabel("pas_de_resultats") + ".", Styles.ERROR_STYLE));
         }
         else {

            // Text : Fmin
            this.whiteboard.addContent(new Text("Fmin=" + Tools.formatValue(this.rrpDecoder.getFMin(), GUIFactory.DECIMAL_FORMATTER_0000), Styles.LOW_SECURITY_COEFFICIENT_STYLE));
         }

         // Deleting the results files
         this.situation.getStandardResultManager().removeResultFiles(true);

         // Accomplished task!
         this.whiteboard.setVariableText(READING_KEY, "100.0%");
      }
      catch (Exception e) {
         // A decoder failure caused by an XML parse error is reported as "no results" instead of
         // as raw exception text.
         if (e instanceof DecoderException && e.getCause() instanceof JDOMParseException) {
            this.whiteboard.addContent(new Text(Resource.getLabel("pas_de_resultats") + ".", Styles.ERROR_STYLE));
         }
         else {
            this.whiteboard.addContent(new Text(e.toString(), Styles.ERROR_STYLE));
         }
         e.printStackTrace();
         this.onError = true;
      }

      // Reached both after success and after a caught error, but not after an early return on
      // stop.
      this.finished = true;
   }

   @Override
   public void updateMessages() {
   }
}
