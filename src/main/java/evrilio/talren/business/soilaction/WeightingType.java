package evrilio.talren.business.soilaction;

import evrilio.common.Resource;
import evrilio.common.xml.XMLExportableEnum;

/**
 * Pondération appliquée au poids volumique du remblai d'une bande : majorante ou minorante.
 */
public enum WeightingType implements XMLExportableEnum<WeightingType>
{
  /** Pondération majorante. */
  MAJORATING
  {
    @Override
    public String toString()
    {
      // toString gives the translated label, not the constant name. Code that needs a stable text
      // should use name().
      return Resource.getLabel("ponderation_majorante");
    }
  },

  /** Pondération minorante. */
  MINORATING
  {
    @Override
    public String toString()
    {
      return Resource.getLabel("ponderation_minorante");
    }
  };
}
