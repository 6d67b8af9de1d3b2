/*
 * Reads the reinforcement stresses of one failure surface. The task builds a RENDecoder for the
 * given container and surface index and stores the decoded stresses on the given FailureSurface.
 * The whiteboard line shows the surface index. Errors are written to the whiteboard and set the
 * error flag, and stop() is forwarded to the decoder.
 */
package evrilio.talren.gui.task;

import evrilio.common.Resource;
import evrilio.common.task.SimpleTask;
import evrilio.common.task.Styles;
import evrilio.common.task.Text;
import evrilio.talren.business.result.FailureSurface;
import evrilio.talren.business.result.FailureSurfaceContainer;
import evrilio.talren.file.RENDecoder;

public class DecodeReinforcementStressTask extends SimpleTask {

   // Members
   private final RENDecoder          renDecoder;
   private final FailureSurface      failureSurface;
   private final int                 failureSurfaceIndex;

   // Constructors
   public DecodeReinforcementStressTask(FailureSurfaceContainer failureSurfaceContainer, boolean fromTmp, int failureSurfaceIndex, FailureSurface failureSurface) {
      super(true);

      this.renDecoder = new RENDecoder(failureSurfaceContainer, failureSurfaceIndex);
      this.failureSurface = failureSurface;
      this.failureSurfaceIndex = failureSurfaceIndex;
   }

   // Methods
   @Override
   public void stop() {
      super.stop();
      this.renDecoder.stop();
   }

   @Override
   public void run() {
      try {
         // Text
         this.whiteboard.addContent(new Text(Resource.getLabel("lecture_stress") + " (" + this.failureSurfaceIndex + ")...", Styles.NORMAL_STYLE));

         // Analyze of the failure surface
         this.renDecoder.decode();
         if (this.stopped.get()) {
            return;
         }
         // The stresses are stored only after decoding completes without a stop.
         this.failureSurface.setReinforcementStresses(this.renDecoder.getReinforcementStresses());
         if (this.stopped.get()) {
            return;
         }
      }
      catch (Exception e) {
         this.whiteboard.addContent(new Text(e.toString(), Styles.ERROR_STYLE));
         e.printStackTrace();
         this.onError = true;
      }
      // Set after a caught error as well; a stop returns earlier and leaves finished unset.
      this.finished = true;
   }

   @Override
   public void updateMessages() {
   }
}
