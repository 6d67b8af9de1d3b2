/*
 * Describes a polygon change as pairs of a replaced polygon and its list of replacements, plus the
 * polygons added and removed.
 */
package evrilio.talren.business;

import java.util.AbstractMap;

import evrilio.common.List2;
import evrilio.common.Sequence;

public interface PolygonReplacementDescriptor
{
    Sequence<AbstractMap.SimpleImmutableEntry<Polygon, List2<Polygon>>> getPolygonReplacements();

    Sequence<Polygon> getAddedPolygons();

    Sequence<Polygon> getRemovedPolygons();
}
