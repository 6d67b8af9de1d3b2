package evrilio.talren.business.soilaction;

import evrilio.common.xml.XMLExportablePrototype;
import evrilio.talren.business.Commentable;
import evrilio.talren.business.Loadable;
import evrilio.talren.business.control.Controllable;

/**
 * Une ConcreteLoad rassemble les concepts dont hérite toute classe chargée de représenter une
 * surcharge. ConcreteLoad ne contient rien en propre : elle se contente de rassembler les
 * fonctionnalités des classes abstraites dont hérite toute surcharge.
 */
public interface ConcreteLoad extends GeneralLoad, XMLExportablePrototype, Controllable, Commentable
{
  /**
   * Retourne la famille de la surcharge.
   *
   * @return la famille de la surcharge.
   */
  public Loadable getLoadable();
}
