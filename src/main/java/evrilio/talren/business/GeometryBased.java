package evrilio.talren.business;

/**
 * Objet portant une geometrie (points, segments, polygones).
 */
public interface GeometryBased extends Modifiable {

}
