/*
 * Supplies the icon, tooltip and undoable edit that AbstractPoint2DModificationTool uses to move
 * the left point of the output interval.
 */
package evrilio.talren.gui.tool;

import java.awt.geom.Point2D;

import javax.swing.ImageIcon;

import evrilio.common.Resource;
import evrilio.talren.business.ProjectUtils;
import evrilio.talren.gui.image.Image;
import evrilio.talren.gui.undo.LeftOutputIntervalPointModificationEdit;
import evrilio.talren.gui.undo.TalrenEdit;

public class LeftOutputIntervalPointModificationTool extends AbstractPoint2DModificationTool {
	public ImageIcon getIcon() {
		return Image.getIcon("modify_left_output_interval_point_icon.png");
	}
	
	public String getTooltip() {
		return Resource.getLabel("outil_modification_point_gauche_intervalle_sortie_tip");
	}
	
	/**
	 * Reads the current stage's current situation when called, so each edit targets whatever
	 * situation is current at that moment.
	 */
	public TalrenEdit getEdit(Point2D location) {
		return new LeftOutputIntervalPointModificationEdit(ProjectUtils.getProject().getCurrentStage().getCurrentSituation(), location);
	}
	
	public String getHelpString() {
		return "";
	}
}
