package evrilio.talren.business;

import java.awt.geom.Line2D;
import java.awt.geom.Point2D;
import java.util.Iterator;
import evrilio.common.ColorManager.ValuedColor;
import evrilio.common.Common;
import evrilio.common.GradientManager;
import evrilio.common.ImmutablePoint;
import evrilio.common.List2;
import evrilio.common.ProgressMonitor;
import evrilio.common.RainbowManager;
import evrilio.common.Resource;
import evrilio.common.SmartList;
import evrilio.common.Tools;
import evrilio.common.mesh.AbstractIsovaluePoint;
import evrilio.common.mesh.IsovalueCornerPoint;
import evrilio.common.mesh.IsovaluePoint;
import evrilio.common.mesh.IsovalueSubzone;
import evrilio.common.mesh.IsovalueTriangle;
import evrilio.common.mesh.IsovalueZoneMap;
import evrilio.common.task.Styles;
import evrilio.common.task.Text;
import evrilio.common.task.Whiteboard;
import evrilio.common.xml.XMLExportable;

public class StandardStage implements Stage, ComplexPaintable<StandardStage.StandardStagePainterHelper>, XMLExportable<StandardStage, StandardStage.StandardStageImporter> {
	private final Staged staged;
	private HydraulicConditionType hydraulicConditionType;

	private final List2<MeshTriangle> meshTriangles;
	private final List2<IsovalueTriangle> isovalueTriangles;
	private IsovalueZoneMap isovalueZoneMap;

	private GradientManager gradientManager;
	private RainbowManager rainbowManager;

	private final List2<Line2D> groundwaterLines;

	private double isovalueUMin;
	private double isovalueUMax;

	public interface StandardStagePainterHelper extends ComplexPaintable.PainterHelper {		
		List2<GroundwaterPoint> getGroundwaterPoints();
		List2<GroundwaterBottomPoint> getGroundwaterBottomPoints();
		List2<MeshTriangle> getMeshTriangles();
		List2<IsovalueTriangle> getIsovalueTriangles();
		List2<Line2D> getGroundwaterLines();
		List2<MeshNode> getMeshNodes();
		List2<ExternalGroundwaterPoint> getExternalGroundwaterPoints();
		List2<Comment> getComments();
	}

	@Override
	public double getIsovalueUMax() {
		return isovalueUMax;
	}

	@Override
	public void setIsovalueUMax( final double isovalueUMax ) {
		// The owner is flagged as modified only when the value really changes.
		if ( this.isovalueUMax != isovalueUMax ) {
			staged.setAsModified( null  );
		}

		this.isovalueUMax = isovalueUMax;
	}

	@Override
	public boolean isCompatibleWithIsovalue() {
		return hydraulicConditionType == HydraulicConditionType.INTERSTITIAL_PRESSURES_MESH;
	}

	@Override
	public ProgressMonitor compileIsovalue( final ProgressMonitor progressMonitor, final Whiteboard whiteboard ) {
		progressMonitor.setStarted();

		// Every rebuild and every reset of the derived state happens under the isovalueTriangles
		// lock, so readers holding the same lock never see a half-built result.
		synchronized ( isovalueTriangles ) {
			try {
				// All derived state is cleared before any early return. An incompatible stage or
				// an empty mesh therefore ends with empty results, not stale ones.
				isovalueTriangles.clear();
				isovalueZoneMap = new IsovalueZoneMap();
				gradientManager = null;
				rainbowManager = null;
				groundwaterLines.clear();

				if ( isCompatibleWithIsovalue() ) {
					// An empty mesh finishes at once and builds no gradient or rainbow managers,
					// which leaves both null.
					if ( meshTriangles.size() < 1 ) {
						return progressMonitor.setFinished();
					}

					progressMonitor.setPercentage( 1.0 );
					// Every stop check clears the same state before returning, so a cancelled run
					// leaves nothing partly built. The monitor is returned without being marked
					// finished.
					if ( progressMonitor.isStopped() ) {
						isovalueTriangles.clear();
						isovalueZoneMap = new IsovalueZoneMap();
						gradientManager = null;
						rainbowManager = null;
						groundwaterLines.clear();

						return progressMonitor;
					}

					long lastWriteTime = System.currentTimeMillis();
					int lastProcessedTriangles = 0;
					boolean saidAnything = false;

					if ( progressMonitor.isStopped() ) {
						isovalueTriangles.clear();
						isovalueZoneMap = new IsovalueZoneMap();
						gradientManager = null;
						rainbowManager = null;
						groundwaterLines.clear();

						return progressMonitor;
					}

					progressMonitor.setPercentage( 3.0 );

					for ( int meshTriangleIndex = 0; meshTriangleIndex < meshTriangles.size(); meshTriangleIndex++ ) {
						if ( progressMonitor.isStopped() ) {
							isovalueTriangles.clear();
							isovalueZoneMap = new IsovalueZoneMap();
							gradientManager = null;
							rainbowManager = null;
							groundwaterLines.clear();

							return progressMonitor;
						}

						final long currentTime = System.currentTimeMillis();
						// A progress line is written at most every 2.5 seconds. The rate is the
						// number of triangles since the last line divided by the elapsed seconds.
						if ( currentTime - lastWriteTime >= 2500 ) {
							whiteboard.addContent( new Text( Resource.getLabel( "traitement_triangle",
																				new String[] { "%i", String.valueOf( meshTriangleIndex + 1 ), "%t", String.valueOf( meshTriangles.size() ) } )
													+ " (" + ( int )( ( meshTriangleIndex - lastProcessedTriangles ) / ( ( currentTime - lastWriteTime ) / 1000.0 ) )
													+ " " + Resource.getLabel( "triangles_s" ) + ")...", Styles.NORMAL_STYLE ) );
							saidAnything = true;

							lastWriteTime = System.currentTimeMillis();
							lastProcessedTriangles = meshTriangleIndex;
						}

						final MeshTriangle meshTriangle = meshTriangles.get( meshTriangleIndex );

						final ImmutablePoint point1 = new ImmutablePoint( meshTriangle.getNode1().getPoint2D() );
						final ImmutablePoint point2 = new ImmutablePoint( meshTriangle.getNode2().getPoint2D() );
						final ImmutablePoint point3 = new ImmutablePoint( meshTriangle.getNode3().getPoint2D() );
						final double value1 = meshTriangle.getNode1().getPressure();
						final double value2 = meshTriangle.getNode2().getPressure();
						final double value3 = meshTriangle.getNode3().getPressure();

						final IsovalueTriangle isovalueTriangle = new IsovalueTriangle( point1, point2, point3, value1, value2, value3, this );
						isovalueTriangles.add( isovalueTriangle );

						// Building the triangles takes progress from 3 to 18 percent. Zoning takes
						// it from 18 to 100 percent below.
						progressMonitor.setPercentage( 3.0 + 15.0 * meshTriangleIndex / meshTriangles.size() );
					}

					if ( saidAnything ) {
						whiteboard.addContent( new Text( Resource.getLabel( "traitement_triangles_termine",
																			new String[] { "%t", String.valueOf( meshTriangles.size() ) } ),
													Styles.NORMAL_STYLE ) );
					}

					if ( progressMonitor.isStopped() ) {
						isovalueTriangles.clear();
						isovalueZoneMap = new IsovalueZoneMap();
						gradientManager = null;
						rainbowManager = null;
						groundwaterLines.clear();

						return progressMonitor;
					}

					try {
						// Dividing the span by 1.001 sets the top of the scale slightly below
						// isovalueUMax. For example, with min 0 and max 100.1 the top is 100. If
						// the manager cannot be built from these bounds, the fixed -2 to -1 range
						// is used so that painting still has a manager.
						gradientManager = new GradientManager( Tools.reverseArray( GRADIENT_COLORS ), isovalueUMin, isovalueUMin + ( ( ( isovalueUMax - isovalueUMin ) ) / 1.001 ) );
					} catch ( final Exception exception ) {
						gradientManager = new GradientManager( Tools.reverseArray( GRADIENT_COLORS ), -2, -1 );
					}

					try {
						rainbowManager = new RainbowManager( Tools.reverseArray( RAINBOW_COLORS ), isovalueUMin, isovalueUMin + ( ( ( isovalueUMax - isovalueUMin ) ) / 1.001 ) );
					} catch ( final Exception exception ) {
						rainbowManager = new RainbowManager( Tools.reverseArray( RAINBOW_COLORS ), -2, -1 );
					}

					if ( progressMonitor.isStopped() ) {
						isovalueTriangles.clear();
						isovalueZoneMap = new IsovalueZoneMap();
						gradientManager = null;
						rainbowManager = null;
						groundwaterLines.clear();

						return progressMonitor;
					}

					final ValuedColor[] valuedColors = rainbowManager.getValuedColors();

					for ( int isovalueTriangleIndex = 0; isovalueTriangleIndex < isovalueTriangles.size(); isovalueTriangleIndex++ ) {
						final IsovalueTriangle isovalueTriangle = isovalueTriangles.get( isovalueTriangleIndex );

						// Corners and the points where each side crosses a color boundary, walked around the triangle
						final List2<AbstractIsovaluePoint> availablePoints = new SmartList<AbstractIsovaluePoint>();

						// The points are added in the order corner1, side 1-2, corner2, side 2-3,
						// corner3, side 3-1. This keeps them in order around the triangle, so each
						// subzone gets its vertices in polygon order.
						availablePoints.add( new IsovalueCornerPoint( isovalueTriangle.getPoint1(), ( ValuedColor )( Object )rainbowManager.getColorForValue( isovalueTriangle.getValue1(), true ) ) );

						double minValue, maxValue;
						boolean inverse;
						// Sorting the side's two values gives the boundary search an increasing
						// range; inverse records that the side runs from the higher value down, so
						// crossing points are still added in walking order from point1 to point2.
						if ( isovalueTriangle.getValue1() < isovalueTriangle.getValue2() ) {
							minValue = isovalueTriangle.getValue1();
							maxValue = isovalueTriangle.getValue2();
							inverse = false;
						} else {
							minValue = isovalueTriangle.getValue2();
							maxValue = isovalueTriangle.getValue1();
							inverse = true;
						}

						// startIndex ends one past the last boundary at or below minValue and
						// endIndex one before the first boundary at or above maxValue, so only
						// boundaries strictly between the two corner values get a crossing point.
						// If startIndex is 0, index - 1 below is -1 and the exception is
						// swallowed, so no point is added.
						int startIndex = 0, endIndex = valuedColors.length - 1;

						for ( int index = 0; index < valuedColors.length; index++ ) {
							if ( valuedColors[ index ].getValue() <= minValue ) {
								startIndex = index + 1;
							}

							if ( valuedColors[ index ].getValue() >= maxValue ) {
								endIndex = index - 1;

								break;
							}
						}

						// Boundaries are pushed from the highest index down so the side is still
						// walked from its first corner to its second; the color pair is swapped to
						// match that direction.
						if ( inverse ) {
							for ( int index = endIndex; index >= startIndex; index-- ) {
								try {
									final Point2D point = IsovaluePoint.getPointWithValue( valuedColors[ index ].getValue(), isovalueTriangle.getPoint2(), isovalueTriangle.getPoint1(), minValue, maxValue );
									availablePoints.add( new IsovaluePoint( point, valuedColors[ index ], valuedColors[ index - 1 ] ) );
								} catch ( final Exception exception ) {}
							}
						} else {
							for ( int index = startIndex; index <= endIndex; index++ ) {
								try {
									final Point2D point = IsovaluePoint.getPointWithValue( valuedColors[ index ].getValue(), isovalueTriangle.getPoint1(), isovalueTriangle.getPoint2(), minValue, maxValue );
									availablePoints.add( new IsovaluePoint( point, valuedColors[ index - 1 ], valuedColors[ index ] ) );
								} catch ( final Exception exception ) {}
							}
						}

						availablePoints.add( new IsovalueCornerPoint( isovalueTriangle.getPoint2(), ( ValuedColor )( Object )rainbowManager.getColorForValue( isovalueTriangle.getValue2(), true ) ) );

						if ( isovalueTriangle.getValue2() < isovalueTriangle.getValue3() ) {
							minValue = isovalueTriangle.getValue2();
							maxValue = isovalueTriangle.getValue3();
							inverse = false;
						} else {
							minValue = isovalueTriangle.getValue3();
							maxValue = isovalueTriangle.getValue2();
							inverse = true;
						}

						startIndex = 0;
						endIndex = valuedColors.length - 1;

						for ( int index = 0; index < valuedColors.length; index++ ) {
							if ( valuedColors[ index ].getValue() <= minValue ) {
								startIndex = index + 1;
							}

							if ( valuedColors[ index ].getValue() >= maxValue ) {
								endIndex = index - 1;

								break;
							}
						}

						if ( inverse ) {
							for ( int index = endIndex; index >= startIndex; index-- ) {
								try {
									final Point2D point = IsovaluePoint.getPointWithValue( valuedColors[ index ].getValue(), isovalueTriangle.getPoint3(), isovalueTriangle.getPoint2(), minValue, maxValue );
									availablePoints.add( new IsovaluePoint( point, valuedColors[ index ], valuedColors[ index - 1 ] ) );
								} catch ( final Exception exception ) {}
							}
						} else {
							for ( int index = startIndex; index <= endIndex; index++ ) {
								try {
									final Point2D point = IsovaluePoint.getPointWithValue( valuedColors[ index ].getValue(), isovalueTriangle.getPoint2(), isovalueTriangle.getPoint3(), minValue, maxValue );
									availablePoints.add( new IsovaluePoint( point, valuedColors[ index - 1 ], valuedColors[ index ] ) );
								} catch ( final Exception exception ) {}
							}
						}

						availablePoints.add( new IsovalueCornerPoint( isovalueTriangle.getPoint3(), ( ValuedColor )( Object )rainbowManager.getColorForValue( isovalueTriangle.getValue3(), true ) ) );

						if ( isovalueTriangle.getValue3() < isovalueTriangle.getValue1() ) {
							minValue = isovalueTriangle.getValue3();
							maxValue = isovalueTriangle.getValue1();
							inverse = false;
						} else {
							minValue = isovalueTriangle.getValue1();
							maxValue = isovalueTriangle.getValue3();
							inverse = true;
						}

						startIndex = 0;
						endIndex = valuedColors.length - 1;

						for ( int index = 0; index < valuedColors.length; index++ ) {
							if ( valuedColors[ index ].getValue() <= minValue ) {
								startIndex = index + 1;
							}

							if ( valuedColors[ index ].getValue() >= maxValue ) {
								endIndex = index - 1;

								break;
							}
						}

						if ( inverse ) {
							for ( int index = endIndex; index >= startIndex; index-- ) {
								try {
									final Point2D point = IsovaluePoint.getPointWithValue( valuedColors[ index ].getValue(), isovalueTriangle.getPoint1(), isovalueTriangle.getPoint3(), minValue, maxValue );
									availablePoints.add( new IsovaluePoint( point, valuedColors[ index ], valuedColors[ index - 1 ] ) );
								} catch ( final Exception exception ) {}
							}
						} else {
							for ( int index = startIndex; index <= endIndex; index++ ) {
								try {
									final Point2D point = IsovaluePoint.getPointWithValue( valuedColors[ index ].getValue(), isovalueTriangle.getPoint3(), isovalueTriangle.getPoint1(), minValue, maxValue );
									availablePoints.add( new IsovaluePoint( point, valuedColors[ index - 1 ], valuedColors[ index ] ) );
								} catch ( final Exception exception ) {}
							}
						}

						if ( progressMonitor.isStopped() ) {
							isovalueTriangles.clear();
							isovalueZoneMap = new IsovalueZoneMap();
							gradientManager = null;
							rainbowManager = null;
							groundwaterLines.clear();

							return progressMonitor;
						}

						ValuedColor currentColor = null;

						// Group the unread points by color into subzones until every point has been read
						final List2<AbstractIsovaluePoint> currentPoints = new SmartList<AbstractIsovaluePoint>();
						// Each pass picks the next color of the first unread point, collects every
						// unread corner of that color and every crossing that borders it, and
						// marks them read. The loop ends when a pass collects nothing. Zones with
						// fewer than three points are logged and dropped, but their points stay
						// read.
						do {
							currentPoints.clear();

							if ( currentColor == null ) {
								// currentColor is reset to null after every zone, so this lookup
								// runs on every pass except one that found no points.
								for ( final Iterator<AbstractIsovaluePoint> iterator = availablePoints.iterator(); iterator.hasNext(); ) {
									final AbstractIsovaluePoint point = iterator.next();

									if ( !point.isReaden() ) {
										currentColor = point.getNextColor();
										break;
									}
								}
							}

							if ( currentColor != null ) {
								for ( final Iterator<AbstractIsovaluePoint> iterator = availablePoints.iterator(); iterator.hasNext(); ) {
									final AbstractIsovaluePoint point = iterator.next();

									if ( !point.isReaden() ) {
										// Colors are compared by reference, so this relies on the
										// rainbow manager returning the same ValuedColor instances
										// for corners and boundaries.
										if ( point instanceof IsovalueCornerPoint && ( ( IsovalueCornerPoint )point ).getColor() == currentColor ) {
											currentPoints.add( point );
										} else if ( point instanceof IsovaluePoint && ( ((IsovaluePoint)point).getColor1() == currentColor || ((IsovaluePoint)point).getColor2() == currentColor ) ) {
											currentPoints.add( point );
										}
									}
								}
							}

							if ( !currentPoints.isEmpty() ) {
								for ( final Iterator<AbstractIsovaluePoint> iterator = currentPoints.iterator(); iterator.hasNext(); ) {
									final AbstractIsovaluePoint point = iterator.next();
									point.setReaden();
								}

								if ( currentPoints.size() >= 3 ) {
									isovalueZoneMap.add( new IsovalueSubzone( currentColor, currentPoints.toArray( new Point2D[ currentPoints.size() ] ) ) );
								} else {
									Common.getLogger().warn( "An isovalue zone is added with only " + currentPoints.size() + " points" );
								}

								currentColor = null;
							}

							if ( progressMonitor.isStopped() ) {
								isovalueTriangles.clear();
								isovalueZoneMap = new IsovalueZoneMap();
								gradientManager = null;
								rainbowManager = null;
								groundwaterLines.clear();

								return progressMonitor;
							}
						} while ( !currentPoints.isEmpty() );

						progressMonitor.setPercentage( 18.0 + 82.0 * isovalueTriangleIndex / isovalueTriangles.size() );
					}

					// Trace the zero-pressure line through each mesh triangle
					for ( final Iterator<MeshTriangle> iterator = meshTriangles.iterator(); iterator.hasNext(); ) {
						MeshTriangle meshTriangle = iterator.next();

						// The barycenter gives each node the weight of the opposite node's
						// absolute pressure, which places the zero crossing by linear
						// interpolation. For example, pressures -1 at A and 3 at B give weights 3
						// and 1, so the point lies a quarter of the way from A to B.
						Point2D point12 = null;
						// Only a strict sign change counts as a crossing. A node at exactly zero
						// is handled by the node-on-line cases below.
						if ( ( meshTriangle.getNode1().getPressure() < 0 ) && ( meshTriangle.getNode2().getPressure() > 0 ) || ( meshTriangle.getNode1().getPressure() > 0 ) && ( meshTriangle.getNode2().getPressure() < 0 ) ) {
							point12 = Tools.getBarycenter( meshTriangle.getNode1().getLocation(), Math.abs( meshTriangle.getNode2().getPressure() ),
														   meshTriangle.getNode2().getLocation(), Math.abs( meshTriangle.getNode1().getPressure() ) );
						}

						Point2D point23 = null;
						if ( ( meshTriangle.getNode2().getPressure() < 0 ) && ( meshTriangle.getNode3().getPressure() > 0 ) || ( meshTriangle.getNode2().getPressure() > 0 ) && ( meshTriangle.getNode3().getPressure() < 0 ) ) {
							point23 = Tools.getBarycenter( meshTriangle.getNode2().getLocation(), Math.abs( meshTriangle.getNode3().getPressure() ),
														   meshTriangle.getNode3().getLocation(), Math.abs( meshTriangle.getNode2().getPressure() ) );
						}

						Point2D point31 = null;
						if ( ( meshTriangle.getNode3().getPressure() < 0 ) && ( meshTriangle.getNode1().getPressure() > 0 ) || ( meshTriangle.getNode3().getPressure() > 0 ) && ( meshTriangle.getNode1().getPressure() < 0 ) ) {
							point31 = Tools.getBarycenter( meshTriangle.getNode3().getLocation(), Math.abs( meshTriangle.getNode1().getPressure() ),
														   meshTriangle.getNode1().getLocation(), Math.abs( meshTriangle.getNode3().getPressure() ) );
						}

						// When no side changes sign, the line can only be a side whose two end
						// nodes are both at zero. If none is, nothing is added and no warning is
						// logged.
						if ( point12 == null && point23 == null && point31 == null ) {
							if ( meshTriangle.getNode1().getPressure() == 0 && meshTriangle.getNode2().getPressure() == 0 ) {
								groundwaterLines.add( new Line2D.Double( meshTriangle.getNode1().getLocation(), meshTriangle.getNode2().getLocation() ) );
							} else if ( meshTriangle.getNode2().getPressure() == 0 && meshTriangle.getNode3().getPressure() == 0 ) {
								groundwaterLines.add( new Line2D.Double( meshTriangle.getNode2().getLocation(), meshTriangle.getNode3().getLocation() ) );
							} else if ( meshTriangle.getNode3().getPressure() == 0 && meshTriangle.getNode1().getPressure() == 0 ) {
								groundwaterLines.add( new Line2D.Double( meshTriangle.getNode3().getLocation(), meshTriangle.getNode1().getLocation() ) );
							}
						} else if ( point12 != null && point23 != null && point31 == null ) {
							groundwaterLines.add( new Line2D.Double( point12, point23 ) );
						} else if ( point12 == null && point23 != null && point31 != null ) {
							groundwaterLines.add( new Line2D.Double( point23, point31 ) );
						} else if ( point12 != null && point23 == null && point31 != null ) {
							groundwaterLines.add( new Line2D.Double( point31, point12 ) );
						} else if (point12 != null && point23 == null && point31 == null && meshTriangle.getNode3().getPressure() == 0) {
							groundwaterLines.add( new Line2D.Double( point12, meshTriangle.getNode3().getLocation() ) );
						} else if (point12 == null && point23 != null && point31 == null && meshTriangle.getNode1().getPressure() == 0) {
							groundwaterLines.add( new Line2D.Double( point23, meshTriangle.getNode1().getLocation() ) );
						} else if (point12 == null && point23 == null && point31 != null && meshTriangle.getNode2().getPressure() == 0) {
							groundwaterLines.add( new Line2D.Double( point31, meshTriangle.getNode2().getLocation() ) );
						} else {
							Common.getLogger().warn( "invalid combination of null points for groundwater in mesh triangle " + ( meshTriangles.indexOf2( meshTriangle ) + 1 ) );
						}
					}
				}

				return progressMonitor.setFinished();
			} catch ( final Exception exception ) {
				// Any failure leaves empty results flagged as calculated, unlike a stop. The trace
				// is logged, and the method still reports itself as finished.
				isovalueTriangles.clear();
				isovalueZoneMap = new IsovalueZoneMap();
				isovalueZoneMap.setEmptyButCalculated( true );
				gradientManager = null;
				rainbowManager = null;
				groundwaterLines.clear();

				Common.getLogger().warn( exception.toString() + " " + Tools.getStringifiedThrowableTrace( exception, 0, 8 ) );

			}

			return progressMonitor.setFinished();
		}
	}
}
