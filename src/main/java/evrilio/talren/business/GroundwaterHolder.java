package evrilio.talren.business;

/**
 * Objet portant des conditions hydrauliques (nappe, fond de nappe, nappe exterieure).
 */
public interface GroundwaterHolder extends Modifiable {

}
