/*
 * Wraps a safety factor set, or null, for the combo boxes of the safety factor set panel. Two
 * items are equal when they wrap the same set object, so a new item built around a set selects the
 * matching entry. The hash follows that identity, and the label reads the set's name each time the
 * item is drawn.
 */
package evrilio.talren.gui.propertypanel;

import evrilio.common.Resource;
import evrilio.talren.business.SafetyFactorSet;

/**
 * Élément de la liste de choix d'un jeu de pondérations ; l'élément sans jeu (null) signifie
 * « aucune pondération ».
 */
public class SafetyFactorSetItem
{
    private final SafetyFactorSet safetyFactorSet;

    public SafetyFactorSetItem(SafetyFactorSet safetyFactorSet)
    {
        this.safetyFactorSet = safetyFactorSet;
    }

    public SafetyFactorSet getSafetyFactorSet()
    {
        return safetyFactorSet;
    }

    @Override
    public boolean equals(Object obj)
    {
        return obj instanceof SafetyFactorSetItem && ((SafetyFactorSetItem) obj).safetyFactorSet == safetyFactorSet;
    }

    @Override
    public int hashCode()
    {
        return safetyFactorSet == null ? 0 : System.identityHashCode(safetyFactorSet);
    }

    @Override
    public String toString()
    {
        return safetyFactorSet == null ? Resource.getLabel("ponderation_item_null") : safetyFactorSet.getName();
    }
}
