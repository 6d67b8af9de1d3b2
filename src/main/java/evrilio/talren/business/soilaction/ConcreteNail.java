package evrilio.talren.business.soilaction;

import evrilio.common.Sequence;
import evrilio.talren.business.NailWizardable;

/**
 * Une ConcreteNail représente un clou en cours d'utilisation dans un projet TALREN (et dans un
 * sol, comme tous les clous).
 */
public interface ConcreteNail extends ConcreteReinforcement, NailWizardable, NailValueHolder
{
  /**
   * Indique si la résistance ultime en traction du clou a été déterminée précisément ĺ partir de
   * la résistance ultime en traction de l'armature (true) ou si la résistance ultime donnée est la
   * valeur saisie ou sélectionnée par l'utilisateur sans prise en compte de la valeur issue de la
   * résistance ultime en traction de l'armature.
   *
   * @return true si les calculs internes TALREN 'Trp' ont été utilisés pour déterminer la valeur
   *         de la résistance ultime en traction.
   */
  public boolean isTrPrecalculated();

  /**
   * Permet d'indiquer si la résistance ultime en traction du clou a été déterminée précisément ĺ
   * partir de la résistance ultime en traction de l'armature (true) ou si la résistance ultime
   * donnée est la valeur saisie ou sélectionnée par l'utilisateur sans prise en compte de la
   * valeur issue de la résistance ultime en traction de l'armature.
   *
   * @param trPrecalculated true si les calculs internes TALREN 'Trp' ont été utilisés pour
   *        déterminer la valeur de la résistance ultime en traction.
   */
  public void setTrPrecalculated(boolean trPrecalculated);

  /**
   * @return l'origine de la valeur de Qs.
   */
  public QsOrigin getQsOrigin();

  /**
   * Permet de spécifier l'origine de la valeur de Qs.
   *
   * @param qsOrigin l'origine ŕ définir (paramčtres de type Reinforceable ou valeur de Qs).
   */
  public void setQsOrigin(QsOrigin qsOrigin);

  /**
   * @return l'information indiquant si la résistance ultime en compression Rsc est déterminée ŕ
   *         partir de la résistance ultime en cisaillement Qs (true) ou si Rsc est entré(e) ou
   *         sélectionné(e) par l'utilisateur.
   */
  public boolean isRscCalculatedWithQs();

  /**
   * Crée ou supprime une dépendance entre la résistance ultime en compression Rsc et la
   * résistance ultime en cisaillement Qs.
   *
   * @param rscCalculatedWithQs true ŕ condition que Rsc est déterminée ŕ partir de Qs.
   */
  public void setRscCalculatedWithQs(boolean rscCalculatedWithQs);

  /**
   * @return la rčgle de calcul ŕ utiliser dans le cadre du calcul des clous de ce projet (la rčgle
   *         calculée par défaut, une rčgle imposée par l'utilisateur ou la rčgle 'aucune', pour
   *         laquelle aucun critčre n'est appliqué).
   */
  public NailCalculationRule getCalculationRule();

  /**
   * Permet de spécifier la rčgle de calcul ŕ utiliser dans le cadre du calcul des clous de ce
   * projet.
   *
   * @param calculationRule la rčgle de calcul choisie (la rčgle calculée par défaut, une rčgle
   *        imposée par l'utilisateur ou la rčgle 'aucune', pour laquelle aucun critčre n'est
   *        appliqué).
   */
  public void setCalculationRule(NailCalculationRule calculationRule);

  /**
   * Indique si l'utilisateur souhaite fixer manuellement les valeurs de résistance au
   * cisaillement des différentes armatures superposées pour déterminer la résistance totale ŕ
   * l'ELU du clou.
   *
   * @return true ŕ condition que la résistance au cisaillement soit entrée manuellement pour
   *         chaque armature superposée.
   */
  public boolean isVariableShear();

  /**
   * Indique si l'utilisateur souhaite fixer manuellement les valeurs de résistance au
   * cisaillement des différentes armatures superposées pour déterminer la résistance totale ŕ
   * l'ELU du clou.
   *
   * @param variableShear true ŕ condition que la résistance au cisaillement soit entrée
   *        manuellement pour chaque armature superposée.
   */
  public void setVariableShear(boolean variableShear);

  /**
   * @return les informations de valeur de résistances au cisaillement des différentes armatures
   *         superposées pour déterminer la résistance totale ŕ l'ELU du clou.
   */
  public Sequence<VariableShearValue> getVariableShearValues();

  /**
   * @return les informations de valeur de résistances au cisaillement de l'armature à l'indice
   *         donné pour déterminer la résistance totale ŕ l'ELU du clou.
   * @param bedRockIndex l'index depuis lequel récupérer les informations : -1 pour l'interface, 0
   *        pour la premičre couche, 1 pour la seconde...
   */
  public VariableShearValue getVariableShearValue(int bedRockIndex);

  /**
   * @return le nombre d'informations mémorisées concernant la résistance au cisaillement (clou en
   *         superposait plusieurs armatures dans une couche de sol).
   */
  public int getVariableShearValueCount();

  /**
   * Permet d'inverser les caractéristiques liées ŕ deux valeurs variables de cisaillement
   * consécutives. Permet d'entrer la résistance au cisaillement d'un clou (doté de plusieurs
   * armatures dans une couche de sol) sans respecter l'ordre de superposition. Sans cette méthode,
   * supposée ici d'usage privé, il serait impossible d'entrer la résistance au cisaillement de
   * l'interface sans préalablement entrer en dur la résistance au cisaillement de toutes les
   * couches.
   *
   * @param variableShearValue1 une des deux valeurs ŕ échanger.
   * @param variableShearValue2 l'autre valeur ŕ échanger.
   */
  public void switchVariableShearValues(VariableShearValue variableShearValue1, VariableShearValue variableShearValue2);
}
