package evrilio.talren.business;

/**
 * Echelles normalisees d'impression (1/20 a 1/5000), dans l'ordre croissant.
 */
public enum KutchScale {

    _20(20),
    _25(25),
    _50(50),
    _75(75),
    _100(100),
    _125(125),
    _200(200),
    _250(250),
    _300(300),
    _400(400),
    _500(500),
    _1000(1000),
    _1250(1250),
    _1500(1500),
    _2000(2000),
    _2500(2500),
    _5000(5000);

    private final int intScale;

    private KutchScale(int intScale) {
        this.intScale = intScale;
    }

    /**
     * @return le denominateur de l'echelle (100 pour 1/100)
     */
    public int getIntScale() {
        return intScale;
    }

    /**
     * Same denominator as a double, for example 100.0 for 1/100, for use in floating-point scale
     * computations.
     */
    public double getScale() {
        return intScale;
    }

    /**
     * @return le denominateur en texte, tel qu'il est enregistre ("100" pour 1/100)
     */
    public String getStringScale() {
        return String.valueOf(intScale);
    }

    /**
     * Display text only, for example "1/250". getStringScale gives the stored form "250".
     */
    @Override
    public String toString() {
        return "1/" + intScale;
    }

}
