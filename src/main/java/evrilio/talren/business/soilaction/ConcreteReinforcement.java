package evrilio.talren.business.soilaction;

import evrilio.common.xml.XMLExportablePrototype;
import evrilio.talren.business.Commentable;
import evrilio.talren.business.Reinforceable;
import evrilio.talren.business.control.Controllable;

/**
 * Une ConcreteReinforcement rassemble les concepts généraux dont héritent tous les renforcements
 * gérés dans TALREN. En général on utilisera, en fonction de leur type, ses implémentations
 * spécialisées.
 */
public interface ConcreteReinforcement extends GeneralReinforcement, XMLExportablePrototype, Controllable,
    Commentable
{
  /**
   * Retourne la famille de renforcements datant ce renforcement.
   *
   * @return la famille de renforcements datant ce renforcement.
   */
  public Reinforceable getReinforceable();

  /**
   * Indique si l'origine du renforcement sur l'axe des abscisses (du projet) a été
   * entrée par l'utilisateur (true) ou si cette origine a été héritée de la famille de
   * renforcements qui le contient (false).
   *
   * @return true si une abscisse non nulle a été entrée pour l'origine du point 1.
   */
  public boolean isPointXEntered();

  /**
   * Indique si l'origine du renforcement sur l'axe des abscisses (du projet) a été
   * entrée par l'utilisateur (true) ou si cette origine a été héritée de la famille de
   * renforcements qui le contient (false).
   *
   * @param pointXEntered true si une abscisse non nulle a été entrée pour l'origine du point 1.
   */
  public void setPointXEntered(boolean pointXEntered);

  /**
   * Indique si l'origine du renforcement sur l'axe des ordonnées (du projet) a été
   * entrée par l'utilisateur (true) ou si cette origine a été héritée de la famille de
   * renforcements qui le contient (false).
   *
   * @return true si une ordonnée non nulle a été entrée pour l'origine du point 1.
   */
  public boolean isPointYEntered();

  /**
   * Indique si l'origine du renforcement sur l'axe des ordonnées (du projet) a été
   * entrée par l'utilisateur (true) ou si cette origine a été héritée de la famille de
   * renforcements qui le contient (false).
   *
   * @param pointYEntered true si une ordonnée non nulle a été entrée pour l'origine du point 1.
   */
  public void setPointYEntered(boolean pointYEntered);
}
