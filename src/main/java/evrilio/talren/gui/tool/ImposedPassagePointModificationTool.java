/*
 * Gives the point-modification tool its icon, tooltip and edit. getEdit builds an
 * ImposedPassagePointModificationEdit of the current situation of the current stage for the given
 * location, and the help text is empty.
 */
package evrilio.talren.gui.tool;

import java.awt.geom.Point2D;

import javax.swing.ImageIcon;

import evrilio.common.Resource;
import evrilio.talren.business.ProjectUtils;
import evrilio.talren.gui.image.Image;
import evrilio.talren.gui.undo.ImposedPassagePointModificationEdit;
import evrilio.talren.gui.undo.TalrenEdit;

/**
 * Sets the imposed passage point of the current situation of the current stage at a chosen
 * location.
 */
public class ImposedPassagePointModificationTool extends AbstractPoint2DModificationTool {
	public ImageIcon getIcon() {
		return Image.getIcon("modify_imposed_passage_point_icon.png");
	}
	
	public String getTooltip() {
		return Resource.getLabel("outil_modification_point_passage_impose_tip");
	}
	
	public TalrenEdit getEdit(Point2D location) {
		// The stage and situation are looked up on each call, so the edit targets whichever
		// situation is current when getEdit runs.
		return new ImposedPassagePointModificationEdit(ProjectUtils.getProject().getCurrentStage().getCurrentSituation(), location);
	}
	
	public String getHelpString() {
		return "";
	}
}
