package evrilio.talren.business.soilaction;

/**
 * Un buton d'un projet : buton réel ou famille de butons.
 */
public interface ConcreteStrut extends ConcreteReinforcement
{
}
