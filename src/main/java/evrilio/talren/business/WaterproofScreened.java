package evrilio.talren.business;

/**
 * Objet portant des ecrans etanches.
 */
public interface WaterproofScreened extends Modifiable {

    /**
     * The project (Staged) these screens belong to.
     */
    Staged getStaged();

}
