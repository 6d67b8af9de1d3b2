package evrilio.common.mesh;

import evrilio.common.GradientManager;
import evrilio.common.Sequence;

/**
 * Objet qui porte des triangles d'isovaleurs et le dégradé de couleurs de leurs valeurs.
 */
public interface IsovalueContainer
{
    Sequence<IsovalueTriangle> getIsovalueTriangles();

    /**
     * With a null gradient manager, IsovaluePaint paints nothing.
     */
    GradientManager getGradientManager();
}
