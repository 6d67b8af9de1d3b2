package evrilio.talren.business.control;

import evrilio.common.DoublePolygon;
import evrilio.common.Resource;
import evrilio.talren.business.Polygon;
import evrilio.talren.business.ProjectUtils;
import evrilio.talren.business.Segment;
import evrilio.talren.business.Stage;

/** Les polygones désactivés ne doivent pas former de trous à l'intérieur du sol. */
public class StagePolygonHoleError extends AbstractCachedControl<Stage> {

	public StagePolygonHoleError(final Stage controllable) {
		super(controllable);
	}


	@Override
	protected boolean isPassedImpl() {
		return !polygonHolesExist();
	}


	public ControlGravity getGravity() {
		return ControlGravity.ERROR;
	}


	public String getMessage() {
		return Resource.getLabel("geometrie_comporte_trous_erreur");
	}


	/** Indique s'il reste des trous dans le modèle. */
	private boolean polygonHolesExist() {
		// un polygone désactivé dont les centres de tous les segments sont dans le sol forme un trou
		final DoublePolygon soil = ProjectUtils.getProject().getSoilPolygon(controllable);
		// A null soil polygon means nothing can be checked, so no hole is reported.
		if (soil == null)
			return false;  // rien à contrôler = pas de trous
		for (final Polygon p : ProjectUtils.getProject().getPolygons())
			if (!controllable.isPolygonEnabled(p) ) {  // tests uniquement sur les polygones désactivés
				// A disabled polygon counts as a hole only if the centre of every one of its
				// segments lies in the soil; one centre outside clears it.
				boolean hole = true;
				for (final Segment s : p.getSegments())  // si les centres de tous les segments du polygone sont dans le sol, c'est un trou !
					if (!soil.contains(s.getCenter())) {
						hole = false;
						break;
					}
				// A disabled polygon with no segments keeps hole true and is reported.
				if (hole)
					return true;
			}
		return false;
	}

}
