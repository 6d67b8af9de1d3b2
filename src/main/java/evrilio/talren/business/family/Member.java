package evrilio.talren.business.family;

/**
 * Membre d'une famille, repere par son indice dans la famille.
 */
public interface Member {

    /**
     * Index within the family; Operator.getValue(index) looks values up by it.
     */
    int getIndex();

}
