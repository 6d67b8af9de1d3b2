package evrilio.talren.business.soilaction;

import evrilio.common.CodedEnum;
import evrilio.common.Resource;
import evrilio.common.xml.XMLExportableEnum;

/**
 * The code is the ordinal, so reordering or inserting constants changes the stored codes; prj
 * codes are mapped separately, starting from 1.
 */
public enum NailCalculationRule implements XMLExportableEnum<NailCalculationRule>,CodedEnum  {
  /**
   * TCal contrôlé par cimentation.
   */
  TCAL_CIMP {
    // Labels are read from resources on each call, so they follow the current language.
    public String toString() {return Resource.getLabel("tcal_cimp");}

    public String toShortString() {return Resource.getLabel("tcal_cimp_court");}
  },

  /**
   * TNul contrôlé par contact sol-coulis.
   */
  TNUL_CCAL {
    public String toString() {return Resource.getLabel("tnul_ccal");}

    public String toShortString() {return Resource.getLabel("tnul_ccal_court");}
  },

  /**
   * TCal contrôlé par contact sol-coulis.
   */
  TCAL_CCAL {
    public String toString() {return Resource.getLabel("tcal_ccal");}

    public String toShortString() {return Resource.getLabel("tcal_ccal_court");}
  };

  /**
   * Retourne un nom court.
   * @return un nom court
   */
  public abstract String toShortString();



  //------------------------------------------------------------------
  // CodedEnum interface
  //------------------------------------------------------------------

  @Override
  public int getCode() {return ordinal();}

  //------------------------------------------------------------------
  // Utils
  //------------------------------------------------------------------
  /**
   * Convert int code to NailCalculationRule to keep compatibility with prj files
   * @param prjcode prj code to convert
   * @return NailCalculationRule corresponding to code
   */
  public static NailCalculationRule getNailCalculationRuleFromPRJ(int prjcode){
    // Prj codes 1 to 3 map to the constants in declaration order; any other code, including 0,
    // falls back to TCAL_CIMP instead of failing.
    switch (prjcode) {
      case 1:
        return TCAL_CIMP;

      case 2:
        return TNUL_CCAL;

      case 3:
        return TCAL_CCAL;

      default:
        return TCAL_CIMP;
    }
  }

}
