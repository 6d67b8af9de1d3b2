package evrilio.talren.business.mesh;

/**
 * Base des noeuds de maillage ; les sous-classes fournissent les coordonnees.
 */
public abstract class AbstractNode implements Node {

    @Override
    public String toString() {
        // Prints, for example, (1.5, -2.0).
        return "(" + getX() + ", " + getY() + ")";
    }

}
