package evrilio.talren.file;

import evrilio.talren.business.mesh.AbstractNode;

/**
 * Noeud de maillage lu dans un fichier Plaxis (.p2dx) : ses coordonnées et l'identifiant du point
 * Plaxis dont il vient, par lequel les lignes du fichier désignent leurs extrémités.
 */
public class PlaxisNode extends AbstractNode
{
    private final double x;
    private final double y;
    /**
     * Immutable: the lines of the file refer to this id, so it must stay the same as the point's.
     */
    private final String id;

    /**
     * @param x L'abscisse du noeud.
     * @param y L'ordonnée du noeud.
     * @param id L'identifiant du point dans le fichier Plaxis.
     */
    public PlaxisNode(final double x, final double y, final String id)
    {
        this.x = x;
        this.y = y;
        this.id = id;
    }

    @Override
    public double getX()
    {
        return this.x;
    }

    @Override
    public double getY()
    {
        return this.y;
    }

    /**
     * @return L'identifiant du point dans le fichier Plaxis.
     */
    public String getId()
    {
        return this.id;
    }
}
