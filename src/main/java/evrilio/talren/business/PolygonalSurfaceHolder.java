package evrilio.talren.business;

/**
 * Objet portant une surface de rupture polygonale.
 */
public interface PolygonalSurfaceHolder extends Modifiable {

}
