package evrilio.talren.business.family;

/**
 * Base des membres de famille : l'indice est fixe a la creation.
 */
public abstract class AbstractMember implements Member {

    /**
     * Final: a member keeps its index for its whole life.
     */
    private final int index;

    protected AbstractMember(int index) {
        this.index = index;
    }

    @Override
    public int getIndex() {
        return index;
    }

}
