package evrilio.talren.business;

/**
 * Objet portant un fond de plan.
 */
public interface Backgrounded extends Modifiable {

    /**
     * Rayon d'accrochage, en pixels.
     */
    int getSnapToGeometryStep();

}
