/*
 * Specializes AbstractPoint2DModificationTool for the right point of the input interval. It
 * supplies the icon, the tooltip and the undoable edit built for a given location.
 */
package evrilio.talren.gui.tool;

import java.awt.geom.Point2D;

import javax.swing.ImageIcon;

import evrilio.common.Resource;
import evrilio.talren.business.ProjectUtils;
import evrilio.talren.gui.image.Image;
import evrilio.talren.gui.undo.RightInputIntervalPointModificationEdit;
import evrilio.talren.gui.undo.TalrenEdit;

/**
 * Outil de modification du point droit de l'intervalle d'entree.
 */
public class RightInputIntervalPointModificationTool extends AbstractPoint2DModificationTool {

	@Override
	public ImageIcon getIcon() {
		return Image.getIcon("modify_right_input_interval_point_icon.png");
	}

	@Override
	public String getTooltip() {
		return Resource.getLabel("outil_modification_point_droit_intervalle_entree_tip");
	}

	@Override
    public TalrenEdit getEdit(final Point2D location) {
	    // The edit is bound to whatever situation is current in the current stage at call time,
	    // with the location passed through unchanged.
	    return new RightInputIntervalPointModificationEdit( ProjectUtils.getProject().getCurrentStage().getCurrentSituation(), location);
	}

	@Override
	public String getHelpString() {
		return "";
	}

}
