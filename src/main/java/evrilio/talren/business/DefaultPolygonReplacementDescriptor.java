/*
 * Records polygon replacements as an ordered list of pairs, each a replaced polygon and the
 * polygons taking its place. A pair with a null key stands for added polygons and a pair with an
 * empty list for a removed polygon; the getters read those conventions back.
 */
package evrilio.talren.business;

import java.util.AbstractMap;
import java.util.Map;

import evrilio.common.List2;
import evrilio.common.Sequence;
import evrilio.common.SmartList;

public class DefaultPolygonReplacementDescriptor implements PolygonReplacementDescriptor {

    /**
     * Pairs keep insertion order and may repeat a polygon; each substitute list is held by
     * reference as passed.
     */
    private final List2<AbstractMap.SimpleImmutableEntry<Polygon, List2<Polygon>>> polygonReplacements;

    public DefaultPolygonReplacementDescriptor() {
        polygonReplacements = new SmartList<>();
    }

    protected void addPolygonReplacement(final Polygon polygon, final List2<Polygon> substitutes) {
        polygonReplacements.add(new AbstractMap.SimpleImmutableEntry<>(polygon, substitutes));
    }

    @Override
    public Sequence<AbstractMap.SimpleImmutableEntry<Polygon, List2<Polygon>>> getPolygonReplacements() {
        return polygonReplacements.cloneSequence();
    }

    @Override
    public Sequence<Polygon> getAddedPolygons() {
        // Only the first null-key pair is read; any later one is ignored, and with none an empty
        // sequence results.
        for(final AbstractMap.SimpleImmutableEntry<Polygon, List2<Polygon>> polygonReplacement : polygonReplacements) {
            if(polygonReplacement.getKey() == null) {
                return polygonReplacement.getValue().cloneSequence();
            }
        }
        return new SmartList<>();
    }

    @Override
    public Sequence<Polygon> getRemovedPolygons() {
        final List2<Polygon> removedPolygons = new SmartList<>();
        for(final AbstractMap.SimpleImmutableEntry<Polygon, List2<Polygon>> polygonReplacement : polygonReplacements) {
            // A pair with no substitutes marks its key as removed, e.g. A=>[] puts A in the
            // result.
            if(polygonReplacement.getValue().isEmpty()) {
                removedPolygons.add(polygonReplacement.getKey());
            }
        }
        return removedPolygons.cloneSequence();
    }

    @Override
    public String toString() {
        // Builds one line per pair such as "    A=>[B,C]", writing null for an added-polygons key,
        // inside braces after a header line.
        String s = "replacements=\n{\n";
        for(final Map.Entry<Polygon, List2<Polygon>> replacement : polygonReplacements) {
            final Polygon replacedPolygon = replacement.getKey();
            s += "    " + (replacedPolygon == null ? "null" : replacedPolygon.getName()) + "=>[";
            for(int i = 0; i < replacement.getValue().size(); i++) {
                s += replacement.getValue().get(i).getName();
                if(i < replacement.getValue().size() - 1) {
                    s += ",";
                }
            }
            s += "]\n";
        }
        s +=  "}";
        return s;
    }
}
