package evrilio.talren.business.control;

import com.vividsolutions.jts.geom.Coordinate;
import com.vividsolutions.jts.geom.LinearRing;
import com.vividsolutions.jts.geom.Polygon;
import com.vividsolutions.jts.geom.impl.CoordinateArraySequence;

import evrilio.common.List2;
import evrilio.common.Resource;
import evrilio.common.Sequence;
import evrilio.common.SmartList;
import evrilio.talren.business.AutomaticEnvelope;
import evrilio.talren.business.Point;
import evrilio.talren.business.ProjectUtils;
import evrilio.talren.business.Segment;
import evrilio.talren.business.Stage;
import evrilio.talren.business.Vertex;

/** Si l'activité comporte au moins les coordonnées d'un polygone actif en dehors du sol, l'erreur se déclenche. */
public class StageOrphanPolygonError extends AbstractCachedControl<Stage> {
	
	public StageOrphanPolygonError(final Stage controllable) {
		super(controllable);
	}


	@Override
	protected boolean isPassedImpl() {
		return !orphanPolygonsExist();
	}


	public ControlGravity getGravity() {
		return ControlGravity.ERROR;
	}


	public String getMessage() {
		return Resource.getLabel("polygones_seuls_actives_erreur");
	}


	/** Renvoie <code>true</code> si au moins un polygone est actif mais en dehors du sol défini par le profil de terrain. */
	private boolean orphanPolygonsExist() {
		// A null soil polygon means the envelope cannot be computed; the control then passes
		// instead of failing.
		final Polygon soilPolygon = getJTSSoilPolygon();
		if (soilPolygon == null)
			return false;  // pas de profil à contrôler, donc l'alarme est satisfaite
		for (final evrilio.talren.business.Polygon p : ProjectUtils.getProject().getPolygons())  // parcours des polygones du modèle
			if (controllable.isPolygonEnabled(p))  // recherche de ceux qui sont actifs
				for (final Segment s : p.getSegments()) {
					if (!contains(soilPolygon, s.getPoint1()))
						return true;
					if (!contains(soilPolygon, s.getPoint2()))
						return true;
				}
		return false;  // tous les polygones actifs sont dans le sol
	}


	private Polygon getJTSSoilPolygon() {
		// construction directe d'un polygone JTS à partir de l'enveloppe du talus :
		final AutomaticEnvelope<Segment,Point> envelope = ProjectUtils.getProject().getSlopeEnvelope(controllable);
		if (envelope == null)
			return null;  // pas d'enveloppe calculable
		// Ring order: envelope vertices as returned, then the lower right and lower left corners
		// at the substratum bottom, then the first envelope vertex again to close the ring, as JTS
		// requires for a LinearRing.
		final List2<Coordinate> geometry = new SmartList();
		final Sequence<Point> envelopePoints = envelope.getEnvelopeVertices();
		for (final Point p : envelopePoints)
			geometry.add(new Coordinate(p.getX(), p.getY()));
		final double bottom = ProjectUtils.getProject().getSubstratumBottomCotation();
		geometry.add(new Coordinate(ProjectUtils.getProject().getXMax(), bottom));
		geometry.add(new Coordinate(ProjectUtils.getProject().getXMin(), bottom));
		// Without this closing coordinate the LinearRing constructor rejects the sequence.
		geometry.add(new Coordinate(envelopePoints.getFirst().getX(), envelopePoints.getFirst().getY()));  // fermeture de l'anneau
		return new Polygon(
			new LinearRing(
					new CoordinateArraySequence( geometry.toArray(new Coordinate[geometry.size()]) ),
					ProjectUtils.GEOMETRY_FACTORY),
			new LinearRing[0],
			ProjectUtils.GEOMETRY_FACTORY
		);
	}


	private static boolean contains(final Polygon soil, final Vertex v) {
		final com.vividsolutions.jts.geom.Point p = new com.vividsolutions.jts.geom.Point(new CoordinateArraySequence(new Coordinate[] {new Coordinate(v.getX(), v.getY())}), ProjectUtils.GEOMETRY_FACTORY);
		// Points within 1e-3 of the soil count as inside, so vertices lying on the boundary or
		// slightly off through rounding are not reported as orphans.
		if (soil.distance(p) < 1e-3)
			return true;
		if (soil.contains(p))
			return true;
		return false;
	}

}
