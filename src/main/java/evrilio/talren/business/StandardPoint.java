/*
 * Models a named, movable 2D point inside a GeometryBased owner, carrying a list of comments and a
 * cached label angle used for painting. Moving the point refreshes the point itself, then every
 * segment that references it by identity, then every polygon of the owner. The point's own refresh
 * stores the direction of the widest gap between its linked segments, and the painter helper reads
 * that value. Name and comment changes are reported to the owner. The importer rebuilds the name,
 * truncated coordinates and comments without calling setLocation.
 */
package evrilio.talren.business;

import java.awt.geom.Point2D;
import java.util.Arrays;

import evrilio.common.Common;
import evrilio.common.DefaultGraphicalBounds;
import evrilio.common.GUIFactory;
import evrilio.common.GraphicalBounds;
import evrilio.common.List2;
import evrilio.common.Resource;
import evrilio.common.Sequence;
import evrilio.common.SmartList;
import evrilio.common.Tools;
import evrilio.common.xml.AutomaticXMLImporter;
import evrilio.common.xml.DefaultSmartElement;
import evrilio.common.xml.ReferenceContainer;
import evrilio.common.xml.ReferenceNotFoundException;
import evrilio.common.xml.SmartElement;
import evrilio.common.xml.XMLExportable;
import evrilio.common.xml.XMLExportablePrototype;
import evrilio.common.xml.XMLImporter;
import evrilio.talren.business.control.ControlSet;
import evrilio.talren.business.control.PointXOutsideXMaxError;
import evrilio.talren.business.control.PointXOutsideXMinError;
import evrilio.talren.business.paintinfo.PaintInfo;
import evrilio.talren.business.selectionbounds.NullSelectionBounds;
import evrilio.talren.business.selectionbounds.RoundSelectionBounds;
import evrilio.talren.business.selectionbounds.SelectionBounds;

public class StandardPoint extends AbstractPoint implements Point, Vertex, 
		ComplexPaintable<StandardPoint.StandardPointPainterHelper>,
		XMLExportable<StandardPoint, StandardPoint.StandardPointImporter>
{
	/**
	 * Owner that is notified of changes and supplies the segments, polygons, current stage and
	 * snap step this point relies on.
	 */
	private final GeometryBased geometryBased;
	private String name;
	private final List2<Comment> comments;
	/**
	 * Written only by refresh; it stays at 0.0 until refresh first runs, since no constructor
	 * calls it.
	 */
	private double currentBestAbsoluteAngle = 0.0;
	
	/**
	 * Name is mandatory in every constructor; geometryBased is stored unchecked.
	 */
	public StandardPoint(GeometryBased geometryBased, String name)
	{
		this.geometryBased = geometryBased;
		if (name == null) throw new IllegalArgumentException("Name must be not null");
		this.name = name;
		comments = new SmartList<Comment>();
	}
	
	public StandardPoint(GeometryBased geometryBased, String name, double x, double y)
	{
		super(x, y);
		this.geometryBased = geometryBased;
		if (name == null) throw new IllegalArgumentException("Name must be not null");
		this.name = name;
		comments = new SmartList<Comment>();
	}
	
	public StandardPoint(GeometryBased geometryBased, String name, Point2D point)
	{
		super(point);
		this.geometryBased = geometryBased;
		if (name == null) throw new IllegalArgumentException("Name must be not null");
		this.name = name;
		comments = new SmartList<Comment>();
	}

	public GeometryBased getGeometryBased()
	{
		return geometryBased;
	}
	
	public String getName()
	{
		return name;
	}
	
	public String getClassName()
	{
		return Resource.getLabel("point");
	}
	
	public void setName(String name)
	{
		if (name == null) throw new IllegalArgumentException("Name must be not null");
		// The owner is notified only when the name really differs, and before it is stored;
		// refresh still runs on every call.
		if (!this.name.equals(name))
		{
			geometryBased.setAsModified(this);
		}
		this.name = name;
		refresh();
	}

	public Point2D getPoint2D()
	{
		return this;
	}

	public Point getOriginal()
	{
		return this;
	}

	@Override
	public void setLocation(double x, double y)
	{
		// Order matters: the coordinates change first so that this point, its segments and then
		// all of the owner's polygons recompute from the new position. Polygons are refreshed
		// whether or not they use this point.
		super.setLocation(x, y);
		refresh();
		for (Segment s : getLinkedSegments())
		{
			s.refresh();
		}
		for (Polygon p : geometryBased.getPolygons())
		{
			p.refresh();
		}
	}
	
	public void setLocation(Vertex vertex)
	{
		setLocation(vertex.getX(), vertex.getY());
	}
	
	@Override
	protected Modifiable getModifiableToNotify()
	{
		return geometryBased;
	}
	
	public Sequence<Segment> getLinkedSegments()
	{
		return getLinkedSegments(geometryBased);
	}
	
	/**
	 * Matching uses reference identity, so another point at the same coordinates is not treated as
	 * linked.
	 */
	public Sequence<Segment> getLinkedSegments(GeometryBased geometryBased)
	{
		List2<Segment> segments = new SmartList<Segment>();
		for (Segment segment : geometryBased.getSegments())
		{
			if (segment.getPoint1() == this || segment.getPoint2() == this)
			{
				segments.add(segment);
			}
		}
		return segments.cloneSequence();
	}
	
	// Computes the absolute angle lying in the widest gap between the linked segments
	public void refresh()
	{
		Sequence<Segment> linkedSegments = getLinkedSegments();
		double tempBestAbsoluteAngle = 0.0;
		if (linkedSegments.isEmpty())
		{
			// With no linked segments, the label falls back to a fixed angle of π/4.
			tempBestAbsoluteAngle = Math.PI / 4.0;
		}
		else if (linkedSegments.size() == 1)
		{
			Segment linkedSegment = linkedSegments.getFirst();
			if (linkedSegment.getPoint1() == this)
			{
				// With one segment, the result points directly away from the other end: a far end
				// at π/2 gives (π/2 + π) mod 2π = 3π/2.
				tempBestAbsoluteAngle = (PointUtils.getAbsoluteAngle((Vertex) this, linkedSegment.getPoint2()) + Math.PI) % (Math.PI * 2);
			}
			else
			{
				tempBestAbsoluteAngle = (PointUtils.getAbsoluteAngle((Vertex) this, linkedSegment.getPoint1()) + Math.PI) % (Math.PI * 2);
			}
		}
		else
		{
			// One absolute angle per segment, measured from this point towards the segment's far
			// end.
			final double[] angles = new double[linkedSegments.size()];
			for (int i = 0; i < angles.length; i++)
			{
				Segment linkedSegment = linkedSegments.get(i);
				if (linkedSegment.getPoint1() == this)
				{
					angles[i] = PointUtils.getAbsoluteAngle((Vertex) this, linkedSegment.getPoint2());
				}
				else
				{
					angles[i] = PointUtils.getAbsoluteAngle((Vertex) this, linkedSegment.getPoint1());
				}
			}
			// Sort angles in ascending order
			Arrays.sort(angles);
			
			// Finds the bigger offset between each pair of consecutive values
			double bestOffsetFound = 0.0;
			for (int i = 0; i < angles.length; i++)
			{
				double angleOfFirstSegment = angles[i];
				// For i = 0, the predecessor is the largest angle shifted down by 2π, so the gap
				// that wraps across zero is also measured. With angles 0.5, 1.0 and 6.0, the gaps
				// are about 0.78, 0.5 and 5.0, so the result is (6.0 + 1.0) / 2 = 3.5.
				double angleOfSecondSegment = i == 0 ? angles[angles.length - 1] - (Math.PI * 2) : angles[i - 1];
				double offset = angleOfFirstSegment - angleOfSecondSegment;
				// The strict comparison keeps the earliest gap on ties. If all angles are equal,
				// only the wrapped gap (2π) counts, and the result is that angle plus π.
				if (offset > bestOffsetFound)
				{
					bestOffsetFound = offset;
					// Adding 2π before the modulo maps the negative midpoints of the wrapped case
					// back into [0, 2π).
					tempBestAbsoluteAngle = ((angleOfFirstSegment + angleOfSecondSegment) / 2 + Math.PI * 2) % (Math.PI * 2);
				}
			}
		}
		// Assigned once, after the whole computation.
		currentBestAbsoluteAngle = tempBestAbsoluteAngle;
	}
	
	/**
	 * Orders points by x, then by y, using exact equality; any point sorts after null. For
	 * example, this at (1,2) against (1,5) gives -1.
	 */
	public int compareTo(Point point)
	{
		if (point == null) return 1;
		if (point.getX() == x)
		{
			if (point.getY() == y)
			{
				return 0;
			}
			else if (point.getY() > y)
			{
				return -1;
			}
			else
			{
				return 1;
			}
		}
		else if (point.getX() > x)
		{
			return -1;
		}
		else
		{
			return 1;
		}
	}
	
	public String toString()
	{
		return name;
	}
	
	public boolean shouldActuallyPaint()
	{
		// Without a current stage or situation, the point is always painted. Otherwise it is
		// painted only when at least one linked segment is, so an unlinked point is hidden.
		if (geometryBased.getCurrentStage() == null
				|| geometryBased.getCurrentStage().getCurrentSituation() == null)
		{
			return true;
		}
		for (Segment segment : getLinkedSegments())
		{
			if (segment.shouldActuallyPaint())
			{
				return true;
			}
		}
		return false;
	}
	
	public StandardPointPainterHelper getPainterHelper()
	{
		// The anonymous helper reads the field on every call, so it reflects refreshes made after
		// it was created.
		return new StandardPointPainterHelper()
		{
			public double getCurrentBestAbsoluteAngle()
			{
				return currentBestAbsoluteAngle;
			}
		};
	}
	
	public GraphicalBounds getGraphicalBounds(PaintInfo paintInfo)
	{
		if (!shouldActuallyPaint()) return new DefaultGraphicalBounds(true);
		return new DefaultGraphicalBounds(x, x, y, y);
	}
	
	public SelectionBounds getSelectionBounds(PaintInfo paintInfo)
	{
		if (!shouldActuallyPaint()) return new NullSelectionBounds();
		// The selection radius is the snap step divided by the zoom factor: a step of 10 at zoom 2
		// gives 5, so the radius shrinks as zoom grows.
		return new RoundSelectionBounds(getLocation(), 
				geometryBased.getSnapToGeometryStep() / paintInfo.getZoomFactor());
	}
	
	public String getPaintName()
	{
		return Resource.getLabel("point")+' '+name+" (x="+Tools.formatValue(x, GUIFactory.DECIMAL_FORMATTER_000)+" y="+Tools.formatValue(y, GUIFactory.DECIMAL_FORMATTER_000)+')';
	}

	public Comment getComment(int index)
	{
		return comments.get(index);
	}

	public Sequence<Comment> getComments()
	{
		return comments.cloneSequence();
	}
	
	public int getCommentCount()
	{
		return comments.size();
	}

	public void addComment(Comment comment)
	{
		addComment(comment, comments.size());
	}

	public void addComment(Comment comment, int index)
	{
		if (comment == null) throw new IllegalArgumentException("Comment must be not null");
		// The owner is notified after the insert, so an add that throws sends no notification.
		comments.add(index, comment);
		geometryBased.setAsModified(this);
	}

	public void removeComment(int index)
	{
		comments.remove(index);
		geometryBased.setAsModified(this);
	}

	public void removeComment(Comment comment)
	{
		if (comment == null) throw new IllegalArgumentException("Comment must be not null");
		// The owner is notified only when the comment was actually present and removed.
		if (comments.remove(comment))
		{
			geometryBased.setAsModified(this);
		}
	}

	public void removeComments()
	{
		// Emptiness is tested before clearing, because the list is always empty afterwards.
		if (!comments.isEmpty())
		{
			geometryBased.setAsModified(this);
		}
		comments.clear();
	}

	public Point2D getAnchorForComments()
	{
		return new Point2D.Double(x, y);
	}
	
	public ControlSet getControls(ControlSet controlSet)
	{
		controlSet.addControl(new PointXOutsideXMinError(this));
		controlSet.addControl(new PointXOutsideXMaxError(this));
		return controlSet;
	}
	
	public boolean shouldRemoveResultFiles(Situation situation)
	{
		return true;
	}
	
	public void setAsModified(ModificationSource source)
	{
		geometryBased.setAsModified(source);
	}

	public SmartElement exportToXML(String elementName)
	{
		SmartElement element = new DefaultSmartElement(elementName);
		element.setAttribute2("type", getClass().getSimpleName());
		element.setAttribute2("name", name);
		element.setAttribute2("x", java.lang.Double.valueOf(x));
		element.setAttribute2("y", java.lang.Double.valueOf(y));
		for (Comment comment : comments)
		{
			element.addContent2(comment, "comment");
		}
		return element;
	}
	
	public interface StandardPointPainterHelper extends ComplexPaintable.PainterHelper
	{
		public double getCurrentBestAbsoluteAngle();
	}
	
	public static class StandardPointImporter implements XMLImporter<StandardPoint>
	{
		public StandardPoint importFromXML(SmartElement element, ReferenceContainer referenceContainer) throws ReferenceNotFoundException, Exception
		{
			// Coordinates are written straight into the fields, truncated to the three-decimal
			// formatter. This skips setLocation, so import neither notifies the owner nor
			// refreshes; the label angle stays 0.0 until refresh is called.
			StandardPoint point = new StandardPoint((GeometryBased)referenceContainer.getReference("geometryBased"), element.<String>getAttributeValue2("name"));
			point.x = Tools.truncateValue(element.<java.lang.Double>getAttributeValue2(XMLExportablePrototype.DOUBLE, "x"), GUIFactory.DECIMAL_FORMATTER_000);
			point.y = Tools.truncateValue(element.<java.lang.Double>getAttributeValue2(XMLExportablePrototype.DOUBLE, "y"), GUIFactory.DECIMAL_FORMATTER_000);
			// The point is registered as "commentable" before its comment children are read, so
			// that reference exists while they import.
			referenceContainer.addReference("commentable", point);
			for (SmartElement commentElement : element.getChildren2("comment"))
			{
				String type;
				if (commentElement.attributeExists2("type"))
				{
					type = commentElement.getAttributeValue2("type");
				}
				else
				{
					// A comment element with no type attribute is read as a StandardComment.
					type = StandardComment.class.getSimpleName();
				}
				Comment comment = AutomaticXMLImporter.instance(Comment.class).importFromXML(type, commentElement, referenceContainer);
				if (comment != null)
				{
					point.comments.add(comment);
				}
				else
				{
					// An unrecognised comment type is skipped with a warning, and the rest of the
					// point still loads.
					Common.getLogger().warn("Unknown type of comment found ("+type+")");
				}
			}
			return point;
		}
	}
}
