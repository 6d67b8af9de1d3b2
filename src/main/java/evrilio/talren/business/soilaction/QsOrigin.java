package evrilio.talren.business.soilaction;

import evrilio.common.Resource;
import evrilio.common.xml.XMLExportableEnum;

/**
 * Origine de la valeur du frottement latéral Qs d'un clou ou d'un tirant : les abaques ou
 * l'emploi d'une loi.
 */
public enum QsOrigin implements XMLExportableEnum<QsOrigin>
{
  /** Qs lu sur les abaques. */
  CURVES
  {
    // toString returns a translated label for display, so code must compare constants rather than
    // parse this text back.
    @Override
    public String toString()
    {
      return Resource.getLabel("qs_abaques");
    }
  },

  /** Qs issu de l'emploi d'une loi. */
  USE_OF_A_LAW
  {
    @Override
    public String toString()
    {
      return Resource.getLabel("qs_loi");
    }
  };
}
