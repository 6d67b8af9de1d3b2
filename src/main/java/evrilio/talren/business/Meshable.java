package evrilio.talren.business;

import evrilio.common.Nameable;
import evrilio.common.Sequence;

/**
 * Objet portant un maillage de pressions interstitielles (noeuds et triangles).
 */
public interface Meshable extends Modifiable, Nameable {

    Staged getStaged();

    HydraulicConditionType getHydraulicConditionType();

    MeshNode getMeshNode(int index);

    Sequence<MeshNode> getMeshNodes();

    /**
     * Overloaded for nodes and triangles. The static type of the argument picks the list searched.
     */
    int indexOf(MeshNode meshNode);

    Sequence<MeshTriangle> getMeshTriangles();

    int indexOf(MeshTriangle meshTriangle);

}
