package evrilio.talren.business.soilaction;

import evrilio.talren.business.AnchorWizardable;

/**
 * Un tirant d'un projet : tirant réel ou famille de tirants.
 */
public interface ConcreteAnchor extends ConcreteReinforcement, AnchorWizardable
{
  /** @return l'origine de la valeur de Qs. */
  public QsOrigin getQsOrigin();

  /** @param qsOrigin l'origine de la valeur de Qs. */
  public void setQsOrigin(QsOrigin qsOrigin);

  /** @return true si Rqs est calculé à partir de Qs et alpha. */
  public boolean isRqsCalculatedFromQsAndAlpha();

  /** @param rqsCalculatedFromQsAndAlpha true si Rqs est calculé à partir de Qs et alpha. */
  public void setRqsCalculatedFromQsAndAlpha(boolean rqsCalculatedFromQsAndAlpha);
}
