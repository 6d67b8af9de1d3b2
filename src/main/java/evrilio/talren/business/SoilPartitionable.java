package evrilio.talren.business;

import evrilio.common.Sequence;

/**
 * Objet dont les polygones sont affectes a des couches de sol.
 */
public interface SoilPartitionable extends Modifiable {

    SoilLayer getSoilLayer(int index);

    Sequence<SoilLayer> getSoilLayers();

    int getSoilLayerCount();

    /**
     * Gives the layer this polygon is assigned to, among getSoilLayers().
     */
    SoilLayer getAffectedSoilLayerForPolygon(Polygon polygon);

    PaintMode getPaintMode();

}
