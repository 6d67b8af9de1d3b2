package evrilio.talren.business.soilaction;

import evrilio.common.CodedEnum;
import evrilio.common.Resource;
import evrilio.common.xml.XMLExportableEnum;

/**
 * GŤre les différents modes de calculs de TALREN.
 */
public enum CalculationMode implements XMLExportableEnum<CalculationMode>, CodedEnum
{
  /** Calcul externe. */
  EXTERNAL
  {
    @Override
    public String toString()
    {
      return Resource.getLabel("external");
    }
  },

  /** Calcul interne et externe. */
  INTERNAL_AND_EXTERNAL
  {
    @Override
    public String toString()
    {
      return Resource.getLabel("internal_external");
    }
  };

  @Override
  public int getCode()
  {
    // The code is the ordinal, so reordering or inserting constants changes the codes of saved or
    // exported modes.
    return ordinal();
  }
}
