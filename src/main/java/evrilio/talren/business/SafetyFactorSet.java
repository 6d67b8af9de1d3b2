/*
 * Declares a set of partial safety factors attached to a Safetyable, used for control, XML export
 * and the nail and anchor wizards. Each gamma factor comes as a double value paired with a boolean
 * entered flag, read and written through separate methods. The set type tells neutral sets from
 * Eurocode ones, and cloneSafetyFactorSet copies the set for another owner.
 */
package evrilio.talren.business;

import evrilio.common.xml.XMLExportablePrototype;
import evrilio.talren.business.control.Controllable;

public interface SafetyFactorSet
extends Controllable, XMLExportablePrototype, NailWizardable, AnchorWizardable, ModificationSource {

    /** Gets the safetyable this set belongs to */
    Safetyable getSafetyable();

    void setName(String name);

    double getGammaMin();

    /**
     * Value and entered state are set by separate calls, so a caller that changes both must make
     * both calls.
     */
    void setGammaMin(double gammaMin);

    boolean isGammaMinEntered();

    void setGammaMinEntered(boolean gammaMinEntered);

    double getGammaS1();

    void setGammaS1(double gammaS1);

    boolean isGammaS1Entered();

    void setGammaS1Entered(boolean gammaS1Entered);

    double getGammaPrimeS1();

    void setGammaPrimeS1(double gammaPrimeS1);

    boolean isGammaPrimeS1Entered();

    void setGammaPrimeS1Entered(boolean gammaPrimeS1Entered);

    /** Gamma Phi used in Bishop method */
    double getGammaPhi();

    void setGammaPhi(double gammaPhi);

    boolean isGammaPhiEntered();

    void setGammaPhiEntered(boolean gammaPhiEntered);

    /** Gamma c' used in Bishop method */
    double getGammaCPrime();

    void setGammaCPrime(double gammaCPrime);

    boolean isGammaCPrimeEntered();

    void setGammaCPrimeEntered(boolean gammaCPrimeEntered);

    /** Gamma cu used in Bishop method */
    double getGammaCu();

    void setGammaCu(double gammaCu);

    boolean isGammaCuEntered();

    void setGammaCuEntered(boolean gammaCuEntered);

    double getGammaQ();

    void setGammaQ(double gammaQ);

    boolean isGammaQEntered();

    void setGammaQEntered(boolean gammaQEntered);

    /**
     * The Ab and Es variants of Qscl and Qsti are separate factors, each with its own value and
     * its own entered flag.
     */
    double getGammaQsclAb();

    void setGammaQsclAb(double gammaQsclAb);

    boolean isGammaQsclAbEntered();

    void setGammaQsclAbEntered(boolean gammaQsclAbEntered);

    double getGammaQsclEs();

    void setGammaQsclEs(double gammaQsclEs);

    boolean isGammaQsclEsEntered();

    void setGammaQsclEsEntered(boolean gammaQsclEsEntered);

    double getGammaQstiAb();

    void setGammaQstiAb(double gammaQstiAb);

    boolean isGammaQstiAbEntered();

    void setGammaQstiAbEntered(boolean gammaQstiAbEntered);

    double getGammaQstiEs();

    void setGammaQstiEs(double gammaQstiEs);

    boolean isGammaQstiEsEntered();

    void setGammaQstiEsEntered(boolean gammaQstiEsEntered);

    double getGammaQsba();

    void setGammaQsba(double gammaQsba);

    boolean isGammaQsbaEntered();

    void setGammaQsbaEntered(boolean gammaQsbaEntered);

    double getGammaPl();

    void setGammaPl(double gammaPl);

    boolean isGammaPlEntered();

    void setGammaPlEntered(boolean gammaPlEntered);

    double getGammaAclo();

    void setGammaAclo(double gammaAclo);

    boolean isGammaAcloEntered();

    void setGammaAcloEntered(boolean gammaAcloEntered);

    double getGammaAtir();

    void setGammaAtir(double gammaAtir);

    boolean isGammaAtirEntered();

    void setGammaAtirEntered(boolean gammaAtirEntered);

    double getGammaAban();

    void setGammaAban(double gammaAban);

    boolean isGammaAbanEntered();

    void setGammaAbanEntered(boolean gammaAbanEntered);

    /** Gamma bu used for nail wizard */
    double getGammaBu();

    void setGammaBu(double gammaBu);

    boolean isGammaBuEntered();

    void setGammaBuEntered(boolean gammaBuEntered);

    double getGammaS3();

    void setGammaS3(double gammaS3);

    boolean isGammaS3Entered();

    void setGammaS3Entered(boolean gammaS3Entered);

    /**
     * The type says whether the set follows Eurocode; a neutral type yields NaN for the
     * yield-design X factor.
     */
    SafetyFactorSetType getSafetyFactorSetType();

    /**
     * The owner for the copy is passed in, so the clone can belong to a different Safetyable than
     * this set.
     */
    SafetyFactorSet cloneSafetyFactorSet(Safetyable newSafetyable);


}
