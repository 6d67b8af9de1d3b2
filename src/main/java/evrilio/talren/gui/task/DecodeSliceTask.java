/*
 * Reads the slices of one failure surface. The task builds a TRADecoder for the given container
 * and surface index and stores the decoded slices on the given SlicedFailureSurface. The
 * whiteboard line shows the surface index. Errors are written to the whiteboard and set the error
 * flag, and stop() is forwarded to the decoder.
 */
package evrilio.talren.gui.task;

import evrilio.common.Resource;
import evrilio.common.task.SimpleTask;
import evrilio.common.task.Styles;
import evrilio.common.task.Text;
import evrilio.talren.business.result.FailureSurfaceContainer;
import evrilio.talren.business.result.SlicedFailureSurface;
import evrilio.talren.file.TRADecoder;

public class DecodeSliceTask extends SimpleTask {

   // Members
   private final TRADecoder          traDecoder;
   private final SlicedFailureSurface slicedFailureSurface;
   private final int                 failureSurfaceIndex;

   // Constructors
   public DecodeSliceTask(FailureSurfaceContainer failureSurfaceContainer, boolean fromTmp, int failureSurfaceIndex, SlicedFailureSurface slicedFailureSurface) {
      super(true);

      this.traDecoder = new TRADecoder(failureSurfaceContainer, failureSurfaceIndex);
      this.slicedFailureSurface = slicedFailureSurface;
      this.failureSurfaceIndex = failureSurfaceIndex;
   }

   // Methods
   @Override
   public void stop() {
      super.stop();
      this.traDecoder.stop();
   }

   @Override
   public void run() {
      try {
         // Text
         this.whiteboard.addContent(new Text(Resource.getLabel("lecture_tranches") + " (" + this.failureSurfaceIndex + ")...", Styles.NORMAL_STYLE));

         // Analyze of the failure surface
         this.traDecoder.decode();
         if (this.stopped.get()) {
            return;
         }
         // The slices are stored only after decoding completes without a stop.
         this.slicedFailureSurface.setSlices(this.traDecoder.getSlices());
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
