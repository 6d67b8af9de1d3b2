/*
 * Holds a named set of eighteen gamma factors, each paired with a boolean flag saying whether it
 * was entered, plus a set type, all belonging to one owning Safetyable. Every setter compares the
 * new value with the stored one and calls setAsModified on the owner only when they differ, before
 * storing the new value. cloneSafetyFactorSet, exportToXML and the nested importer all copy fields
 * directly and never go through the setters, so copying, saving and loading never mark the owner
 * modified. getControls adds this set's validation objects to a ControlSet that the caller
 * supplies. A set only survives an export followed by an import if both sides use the same
 * attribute names.
 */
package evrilio.talren.business;

import evrilio.common.Resource;
import evrilio.common.xml.DefaultSmartElement;
import evrilio.common.xml.ReferenceContainer;
import evrilio.common.xml.ReferenceNotFoundException;
import evrilio.common.xml.SmartElement;
import evrilio.common.xml.XMLExportable;
import evrilio.common.xml.XMLExportablePrototype;
import evrilio.common.xml.XMLImporter;
import evrilio.talren.business.control.ControlSet;
import evrilio.talren.business.control.SafetyFactorSetEmptyNameError;
import evrilio.talren.business.control.SafetyFactorSetEurocodeGammaS3Warning;
import evrilio.talren.business.control.SafetyFactorSetInvalidGammaAbanError;
import evrilio.talren.business.control.SafetyFactorSetInvalidGammaAcloError;
import evrilio.talren.business.control.SafetyFactorSetInvalidGammaAtirError;
import evrilio.talren.business.control.SafetyFactorSetInvalidGammaBuError;
import evrilio.talren.business.control.SafetyFactorSetInvalidGammaCPrimeError;
import evrilio.talren.business.control.SafetyFactorSetInvalidGammaCuError;
import evrilio.talren.business.control.SafetyFactorSetInvalidGammaMinError;
import evrilio.talren.business.control.SafetyFactorSetInvalidGammaPhiError;
import evrilio.talren.business.control.SafetyFactorSetInvalidGammaPlError;
import evrilio.talren.business.control.SafetyFactorSetInvalidGammaPrimeS1Error;
import evrilio.talren.business.control.SafetyFactorSetInvalidGammaQError;
import evrilio.talren.business.control.SafetyFactorSetInvalidGammaQsbaError;
import evrilio.talren.business.control.SafetyFactorSetInvalidGammaQsclAbError;
import evrilio.talren.business.control.SafetyFactorSetInvalidGammaQsclEsError;
import evrilio.talren.business.control.SafetyFactorSetInvalidGammaQstiAbError;
import evrilio.talren.business.control.SafetyFactorSetInvalidGammaQstiEsError;
import evrilio.talren.business.control.SafetyFactorSetInvalidGammaS1Error;
import evrilio.talren.business.control.SafetyFactorSetInvalidGammaS3Error;

/**
 * The second type argument of XMLExportable is the nested importer, which ties exportToXML to
 * StandardSafetyFactorSetImporter.importFromXML: every attribute name written by one side is read
 * back by the same string on the other.
 */
public class StandardSafetyFactorSet implements SafetyFactorSet, XMLExportable<StandardSafetyFactorSet, StandardSafetyFactorSet.StandardSafetyFactorSetImporter> {
	/**
	 * Any setter that changes a value calls this owner, so it must be non-null whenever values
	 * change; the constructor stores it as given. It is final, so giving the set a different owner
	 * means calling cloneSafetyFactorSet with that owner.
	 */
	private final Safetyable safetyable;
	/**
	 * Never null, because both the constructor and setName reject null; this lets setName call
	 * equals on the stored name without a check.
	 */
	private String name;

	/**
	 * The value and its Entered flag are independent fields with separate setters, so a value can
	 * be nonzero while its flag is false, or the reverse. Adding a factor means extending the
	 * field list, the constructor, cloneSafetyFactorSet, exportToXML, the importer and
	 * getControls, because each one lists every factor by hand.
	 */
	private double gammaMin;
	private boolean gammaMinEntered;

	private double gammaS1;
	private boolean gammaS1Entered;

	private double gammaPrimeS1;
	private boolean gammaPrimeS1Entered;

	private double gammaPhi;
	private boolean gammaPhiEntered;

	private double gammaCPrime;
	private boolean gammaCPrimeEntered;

	private double gammaCu;
	private boolean gammaCuEntered;

	private double gammaQ;
	private boolean gammaQEntered;

	private double gammaQsclAb;
	private boolean gammaQsclAbEntered;

	private double gammaQsclEs;
	private boolean gammaQsclEsEntered;

	private double gammaQstiAb;
	private boolean gammaQstiAbEntered;

	private double gammaQstiEs;
	private boolean gammaQstiEsEntered;

	private double gammaQsba;
	private boolean gammaQsbaEntered;

	private double gammaPl;
	private boolean gammaPlEntered;

	private double gammaAclo;
	private boolean gammaAcloEntered;

	private double gammaAtir;
	private boolean gammaAtirEntered;

	private double gammaAban;
	private boolean gammaAbanEntered;

	private double gammaBu;
	private boolean gammaBuEntered;

	private double gammaS3;
	private boolean gammaS3Entered;

	/**
	 * Has a getter but no setter, so outside this class it cannot change; only
	 * cloneSafetyFactorSet and the importer give it a value other than the constructor's NEUTRAL.
	 */
	private SafetyFactorSetType safetyFactorSetType;

	/**
	 * Every gamma starts at 0.0 and every flag at false, the same as Java's field defaults, and
	 * the explicit writes keep the starting state in one place. No setAsModified call happens
	 * during construction, so creating a set does not mark its owner modified.
	 */
	public StandardSafetyFactorSet(Safetyable safetyable, String name) {
		super();
		this.safetyable = safetyable;
		// The importer passes the name it reads straight into this constructor, so an element
		// whose name reads as null also fails here with IllegalArgumentException.
		if (name == null) {
			throw new IllegalArgumentException("Name must be not null");
		}
		this.name = name;
		this.gammaMin = 0.0;
		this.gammaMinEntered = false;
		this.gammaS1 = 0.0;
		this.gammaS1Entered = false;
		this.gammaPrimeS1 = 0.0;
		this.gammaPrimeS1Entered = false;
		this.gammaPhi = 0.0;
		this.gammaPhiEntered = false;
		this.gammaCPrime = 0.0;
		this.gammaCPrimeEntered = false;
		this.gammaCu = 0.0;
		this.gammaCuEntered = false;
		this.gammaQ = 0.0;
		this.gammaQEntered = false;
		this.gammaQsclAb = 0.0;
		this.gammaQsclAbEntered = false;
		this.gammaQsclEs = 0.0;
		this.gammaQsclEsEntered = false;
		this.gammaQstiAb = 0.0;
		this.gammaQstiAbEntered = false;
		this.gammaQstiEs = 0.0;
		this.gammaQstiEsEntered = false;
		this.gammaQsba = 0.0;
		this.gammaQsbaEntered = false;
		this.gammaPl = 0.0;
		this.gammaPlEntered = false;
		this.gammaAclo = 0.0;
		this.gammaAcloEntered = false;
		this.gammaAtir = 0.0;
		this.gammaAtirEntered = false;
		this.gammaAban = 0.0;
		this.gammaAbanEntered = false;
		this.gammaBu = 0.0;
		this.gammaBuEntered = false;
		this.gammaS3 = 0.0;
		this.gammaS3Entered = false;
		// NEUTRAL is also the fallback the importer passes when an element has no
		// safetyFactorSetType attribute, so new and loaded sets agree on the default.
		this.safetyFactorSetType = SafetyFactorSetType.NEUTRAL;
	}

	/**
	 * Returns the owner fixed at construction; it is the same object for the whole life of this
	 * set.
	 */
	public Safetyable getSafetyable() {
		return safetyable;
	}

	public String getName() {
		return this.name;
	}

	/**
	 * Content equality decides whether the owner is told: renaming "A" to another String holding
	 * "A" is silent, while renaming "A" to "B" notifies. An empty string is accepted here.
	 */
	public void setName(String name) {
		if (name == null) {
			throw new IllegalArgumentException("Name must be not null");
		}
		if (!this.name.equals(name)) {
			// The owner is notified before the new name is stored, so if setAsModified reads
			// getName it still sees the old name.
			this.safetyable.setAsModified(this);
		}
		this.name = name;
	}

	/**
	 * Returns the stored value whatever its Entered flag says, so a factor that was never entered
	 * still reads 0.0; callers that care must check isGammaMinEntered separately.
	 */
	public double getGammaMin() {
		return this.gammaMin;
	}

	/**
	 * The primitive != comparison means only a numeric change reaches the owner: 1.0 to 1.0 is
	 * silent, and 1.0 to 1.35 notifies and then stores. Two cases follow from double comparison.
	 * Changing 0.0 to -0.0 compares equal, so it is silent even though the stored sign changes.
	 * NaN never equals itself, so storing NaN over NaN notifies every time.
	 */
	public void setGammaMin(double gammaMin) {
		if (this.gammaMin != gammaMin) {
			this.safetyable.setAsModified(this);
		}
		this.gammaMin = gammaMin;
	}

	public boolean isGammaMinEntered() {
		return this.gammaMinEntered;
	}

	/**
	 * A flag change notifies the owner on its own, with no link to the value; setting false on a
	 * fresh set, where the flag is already false, is silent.
	 */
	public void setGammaMinEntered(boolean gammaMinEntered) {
		if (this.gammaMinEntered != gammaMinEntered) {
			this.safetyable.setAsModified(this);
		}
		this.gammaMinEntered = gammaMinEntered;
	}

	public double getGammaS1() {
		return this.gammaS1;
	}

	/**
	 * Same notify-then-store shape as setGammaMin; the owner sees the old value if it reads it
	 * during setAsModified.
	 */
	public void setGammaS1(double gammaS1) {
		if (this.gammaS1 != gammaS1) {
			this.safetyable.setAsModified(this);
		}
		this.gammaS1 = gammaS1;
	}

	public boolean isGammaS1Entered() {
		return this.gammaS1Entered;
	}

	public void setGammaS1Entered(boolean gammaS1Entered) {
		if (this.gammaS1Entered != gammaS1Entered) {
			this.safetyable.setAsModified(this);
		}
		this.gammaS1Entered = gammaS1Entered;
	}

	public double getGammaPrimeS1() {
		return this.gammaPrimeS1;
	}

	public void setGammaPrimeS1(double gammaPrimeS1) {
		if (this.gammaPrimeS1 != gammaPrimeS1) {
			this.safetyable.setAsModified(this);
		}
		this.gammaPrimeS1 = gammaPrimeS1;
	}

	public boolean isGammaPrimeS1Entered() {
		return this.gammaPrimeS1Entered;
	}

	public void setGammaPrimeS1Entered(boolean gammaPrimeS1Entered) {
		if (this.gammaPrimeS1Entered != gammaPrimeS1Entered) {
			this.safetyable.setAsModified(this);
		}
		this.gammaPrimeS1Entered = gammaPrimeS1Entered;
	}

	public double getGammaPhi() {
		return this.gammaPhi;
	}

	public void setGammaPhi(double gammaPhi) {
		if (this.gammaPhi != gammaPhi) {
			this.safetyable.setAsModified(this);
		}
		this.gammaPhi = gammaPhi;
	}

	public boolean isGammaPhiEntered() {
		return this.gammaPhiEntered;
	}

	public void setGammaPhiEntered(boolean gammaPhiEntered) {
		if (this.gammaPhiEntered != gammaPhiEntered) {
			this.safetyable.setAsModified(this);
		}
		this.gammaPhiEntered = gammaPhiEntered;
	}

	public double getGammaCPrime() {
		return this.gammaCPrime;
	}

	public void setGammaCPrime(double gammaCPrime) {
		if (this.gammaCPrime != gammaCPrime) {
			this.safetyable.setAsModified(this);
		}
		this.gammaCPrime = gammaCPrime;
	}

	public boolean isGammaCPrimeEntered() {
		return this.gammaCPrimeEntered;
	}

	public void setGammaCPrimeEntered(boolean gammaCPrimeEntered) {
		if (this.gammaCPrimeEntered != gammaCPrimeEntered) {
			this.safetyable.setAsModified(this);
		}
		this.gammaCPrimeEntered = gammaCPrimeEntered;
	}

	public double getGammaCu() {
		return this.gammaCu;
	}

	public void setGammaCu(double gammaCu) {
		if (this.gammaCu != gammaCu) {
			this.safetyable.setAsModified(this);
		}
		this.gammaCu = gammaCu;
	}

	public boolean isGammaCuEntered() {
		return this.gammaCuEntered;
	}

	public void setGammaCuEntered(boolean gammaCuEntered) {
		if (this.gammaCuEntered != gammaCuEntered) {
			this.safetyable.setAsModified(this);
		}
		this.gammaCuEntered = gammaCuEntered;
	}

	public double getGammaQ() {
		return this.gammaQ;
	}

	public void setGammaQ(double gammaQ) {
		if (this.gammaQ != gammaQ) {
			this.safetyable.setAsModified(this);
		}
		this.gammaQ = gammaQ;
	}

	public boolean isGammaQEntered() {
		return this.gammaQEntered;
	}

	public void setGammaQEntered(boolean gammaQEntered) {
		if (this.gammaQEntered != gammaQEntered) {
			this.safetyable.setAsModified(this);
		}
		this.gammaQEntered = gammaQEntered;
	}

	public double getGammaQsclAb() {
		return this.gammaQsclAb;
	}

	public void setGammaQsclAb(double gammaQsclAb) {
		if (this.gammaQsclAb != gammaQsclAb) {
			this.safetyable.setAsModified(this);
		}
		this.gammaQsclAb = gammaQsclAb;
	}

	public boolean isGammaQsclAbEntered() {
		return this.gammaQsclAbEntered;
	}

	public void setGammaQsclAbEntered(boolean gammaQsclAbEntered) {
		if (this.gammaQsclAbEntered != gammaQsclAbEntered) {
			this.safetyable.setAsModified(this);
		}
		this.gammaQsclAbEntered = gammaQsclAbEntered;
	}

	public double getGammaQsclEs() {
		return this.gammaQsclEs;
	}

	public void setGammaQsclEs(double gammaQsclEs) {
		if (this.gammaQsclEs != gammaQsclEs) {
			this.safetyable.setAsModified(this);
		}
		this.gammaQsclEs = gammaQsclEs;
	}

	public boolean isGammaQsclEsEntered() {
		return this.gammaQsclEsEntered;
	}

	public void setGammaQsclEsEntered(boolean gammaQsclEsEntered) {
		if (this.gammaQsclEsEntered != gammaQsclEsEntered) {
			this.safetyable.setAsModified(this);
		}
		this.gammaQsclEsEntered = gammaQsclEsEntered;
	}

	public double getGammaQstiAb() {
		return this.gammaQstiAb;
	}

	public void setGammaQstiAb(double gammaQstiAb) {
		if (this.gammaQstiAb != gammaQstiAb) {
			this.safetyable.setAsModified(this);
		}
		this.gammaQstiAb = gammaQstiAb;
	}

	public boolean isGammaQstiAbEntered() {
		return this.gammaQstiAbEntered;
	}

	public void setGammaQstiAbEntered(boolean gammaQstiAbEntered) {
		if (this.gammaQstiAbEntered != gammaQstiAbEntered) {
			this.safetyable.setAsModified(this);
		}
		this.gammaQstiAbEntered = gammaQstiAbEntered;
	}

	public double getGammaQstiEs() {
		return this.gammaQstiEs;
	}

	public void setGammaQstiEs(double gammaQstiEs) {
		if (this.gammaQstiEs != gammaQstiEs) {
			this.safetyable.setAsModified(this);
		}
		this.gammaQstiEs = gammaQstiEs;
	}

	public boolean isGammaQstiEsEntered() {
		return this.gammaQstiEsEntered;
	}

	public void setGammaQstiEsEntered(boolean gammaQstiEsEntered) {
		if (this.gammaQstiEsEntered != gammaQstiEsEntered) {
			this.safetyable.setAsModified(this);
		}
		this.gammaQstiEsEntered = gammaQstiEsEntered;
	}

	public double getGammaQsba() {
		return this.gammaQsba;
	}

	public void setGammaQsba(double gammaQsba) {
		if (this.gammaQsba != gammaQsba) {
			this.safetyable.setAsModified(this);
		}
		this.gammaQsba = gammaQsba;
	}

	public boolean isGammaQsbaEntered() {
		return this.gammaQsbaEntered;
	}

	public void setGammaQsbaEntered(boolean gammaQsbaEntered) {
		if (this.gammaQsbaEntered != gammaQsbaEntered) {
			this.safetyable.setAsModified(this);
		}
		this.gammaQsbaEntered = gammaQsbaEntered;
	}

	public double getGammaPl() {
		return gammaPl;
	}

	/**
	 * No range is enforced when a value is set: a negative value such as -1.5 is stored and
	 * reported to the owner like any other change.
	 */
	public void setGammaPl(double gammaPl) {
		if (this.gammaPl != gammaPl) {
			this.safetyable.setAsModified(this);
		}
		this.gammaPl = gammaPl;
	}

	public boolean isGammaPlEntered() {
		return this.gammaPlEntered;
	}

	public void setGammaPlEntered(boolean gammaPlEntered) {
		if (this.gammaPlEntered != gammaPlEntered) {
			this.safetyable.setAsModified(this);
		}
		this.gammaPlEntered = gammaPlEntered;
	}

	public double getGammaAclo() {
		return gammaAclo;
	}

	public void setGammaAclo(double gammaAclo) {
		if (this.gammaAclo != gammaAclo) {
			this.safetyable.setAsModified(this);
		}
		this.gammaAclo = gammaAclo;
	}

	public boolean isGammaAcloEntered() {
		return this.gammaAcloEntered;
	}

	public void setGammaAcloEntered(boolean gammaAcloEntered) {
		if (this.gammaAcloEntered != gammaAcloEntered) {
			this.safetyable.setAsModified(this);
		}
		this.gammaAcloEntered = gammaAcloEntered;
	}

	public double getGammaAtir() {
		return gammaAtir;
	}

	public void setGammaAtir(double gammaAtir) {
		if (this.gammaAtir != gammaAtir) {
			this.safetyable.setAsModified(this);
		}
		this.gammaAtir = gammaAtir;
	}

	public boolean isGammaAtirEntered() {
		return gammaAtirEntered;
	}

	public void setGammaAtirEntered(boolean gammaAtirEntered) {
		if (this.gammaAtirEntered != gammaAtirEntered) {
			this.safetyable.setAsModified(this);
		}
		this.gammaAtirEntered = gammaAtirEntered;
	}

	public double getGammaAban() {
		return gammaAban;
	}

	public void setGammaAban(double gammaAban) {
		if (this.gammaAban != gammaAban) {
			this.safetyable.setAsModified(this);
		}
		this.gammaAban = gammaAban;
	}

	public boolean isGammaAbanEntered() {
		return gammaAbanEntered;
	}

	public void setGammaAbanEntered(boolean gammaAbanEntered) {
		if (this.gammaAbanEntered != gammaAbanEntered) {
			this.safetyable.setAsModified(this);
		}
		this.gammaAbanEntered = gammaAbanEntered;
	}

	public double getGammaBu() {
		return gammaBu;
	}

	public void setGammaBu(double gammaBu) {
		if (this.gammaBu != gammaBu) {
			this.safetyable.setAsModified(this);
		}
		this.gammaBu = gammaBu;
	}

	public boolean isGammaBuEntered() {
		return gammaBuEntered;
	}

	public void setGammaBuEntered(boolean gammaBuEntered) {
		if (this.gammaBuEntered != gammaBuEntered) {
			this.safetyable.setAsModified(this);
		}
		this.gammaBuEntered = gammaBuEntered;
	}

	public double getGammaS3() {
		return gammaS3;
	}

	public void setGammaS3(double gammaS3) {
		if (this.gammaS3 != gammaS3) {
			this.safetyable.setAsModified(this);
		}
		this.gammaS3 = gammaS3;
	}

	public boolean isGammaS3Entered() {
		return gammaS3Entered;
	}

	/**
	 * As with every flag setter, a flip in either direction notifies the owner, true to false
	 * included.
	 */
	public void setGammaS3Entered(boolean gammaS3Entered) {
		if (this.gammaS3Entered != gammaS3Entered) {
			this.safetyable.setAsModified(this);
		}
		this.gammaS3Entered = gammaS3Entered;
	}

	public SafetyFactorSetType getSafetyFactorSetType() {
		return safetyFactorSetType;
	}

	/**
	 * Returns the name alone, which is never null, so anything that prints this object shows only
	 * its name.
	 */
	@Override
	public String toString() {
		return getName();
	}

	/**
	 * Builds the copy through the constructor, so the name null check runs again, then writes each
	 * field directly instead of calling setters. As a result neither the old owner nor
	 * newSafetyable is notified, and a caller that needs the new owner marked modified must do it
	 * itself. The name String is shared, which has no effect on either object because Java strings
	 * are immutable.
	 */
	public StandardSafetyFactorSet cloneSafetyFactorSet(Safetyable newSafetyable) {
		StandardSafetyFactorSet safetyFactorSet = new StandardSafetyFactorSet(newSafetyable, this.name);

		safetyFactorSet.gammaMin = this.gammaMin;
		safetyFactorSet.gammaMinEntered = this.gammaMinEntered;
		safetyFactorSet.gammaS1 = this.gammaS1;
		safetyFactorSet.gammaS1Entered = this.gammaS1Entered;
		safetyFactorSet.gammaPrimeS1 = this.gammaPrimeS1;
		safetyFactorSet.gammaPrimeS1Entered = this.gammaPrimeS1Entered;
		safetyFactorSet.gammaPhi = this.gammaPhi;
		safetyFactorSet.gammaPhiEntered = this.gammaPhiEntered;
		safetyFactorSet.gammaCPrime = this.gammaCPrime;
		safetyFactorSet.gammaCPrimeEntered = this.gammaCPrimeEntered;
		safetyFactorSet.gammaCu = this.gammaCu;
		safetyFactorSet.gammaCuEntered = this.gammaCuEntered;
		safetyFactorSet.gammaQ = this.gammaQ;
		safetyFactorSet.gammaQEntered = this.gammaQEntered;
		safetyFactorSet.gammaQsclAb = this.gammaQsclAb;
		safetyFactorSet.gammaQsclAbEntered = this.gammaQsclAbEntered;
		safetyFactorSet.gammaQsclEs = this.gammaQsclEs;
		safetyFactorSet.gammaQsclEsEntered = this.gammaQsclEsEntered;
		safetyFactorSet.gammaQstiAb = this.gammaQstiAb;
		safetyFactorSet.gammaQstiAbEntered = this.gammaQstiAbEntered;
		safetyFactorSet.gammaQstiEs = this.gammaQstiEs;
		safetyFactorSet.gammaQstiEsEntered = this.gammaQstiEsEntered;
		safetyFactorSet.gammaQsba = this.gammaQsba;
		safetyFactorSet.gammaQsbaEntered = this.gammaQsbaEntered;
		safetyFactorSet.gammaPl = this.gammaPl;
		safetyFactorSet.gammaPlEntered = this.gammaPlEntered;
		safetyFactorSet.gammaAclo = this.gammaAclo;
		safetyFactorSet.gammaAcloEntered = this.gammaAcloEntered;
		safetyFactorSet.gammaAtir = this.gammaAtir;
		safetyFactorSet.gammaAtirEntered = this.gammaAtirEntered;
		safetyFactorSet.gammaAban = this.gammaAban;
		safetyFactorSet.gammaAbanEntered = this.gammaAbanEntered;
		safetyFactorSet.gammaBu = this.gammaBu;
		safetyFactorSet.gammaBuEntered = this.gammaBuEntered;
		safetyFactorSet.gammaS3 = this.gammaS3;
		safetyFactorSet.gammaS3Entered = this.gammaS3Entered;
		// The type is copied too, because it has no setter and the constructor would otherwise
		// leave the copy at NEUTRAL.
		safetyFactorSet.safetyFactorSetType = this.safetyFactorSetType;
		return safetyFactorSet;
	}

	/**
	 * Adds twenty controls bound to this set to the given ControlSet and returns that same
	 * instance, so one ControlSet can be filled by several objects in turn. The order is the name
	 * control, then one error control per factor in field order, then the gammaS3 warning. Each
	 * call builds new control objects, so calling twice with the same ControlSet adds them twice
	 * unless ControlSet itself drops repeats.
	 */
	public ControlSet getControls(ControlSet controlSet) {
		controlSet.addControl(new SafetyFactorSetEmptyNameError(this));
		controlSet.addControl(new SafetyFactorSetInvalidGammaMinError(this));
		controlSet.addControl(new SafetyFactorSetInvalidGammaS1Error(this));
		controlSet.addControl(new SafetyFactorSetInvalidGammaPrimeS1Error(this));
		controlSet.addControl(new SafetyFactorSetInvalidGammaPhiError(this));
		controlSet.addControl(new SafetyFactorSetInvalidGammaCPrimeError(this));
		controlSet.addControl(new SafetyFactorSetInvalidGammaCuError(this));
		controlSet.addControl(new SafetyFactorSetInvalidGammaQError(this));
		controlSet.addControl(new SafetyFactorSetInvalidGammaQsclAbError(this));
		controlSet.addControl(new SafetyFactorSetInvalidGammaQsclEsError(this));
		controlSet.addControl(new SafetyFactorSetInvalidGammaQstiAbError(this));
		controlSet.addControl(new SafetyFactorSetInvalidGammaQstiEsError(this));
		controlSet.addControl(new SafetyFactorSetInvalidGammaQsbaError(this));
		controlSet.addControl(new SafetyFactorSetInvalidGammaPlError(this));
		controlSet.addControl(new SafetyFactorSetInvalidGammaAcloError(this));
		controlSet.addControl(new SafetyFactorSetInvalidGammaAtirError(this));
		controlSet.addControl(new SafetyFactorSetInvalidGammaAbanError(this));
		controlSet.addControl(new SafetyFactorSetInvalidGammaBuError(this));
		controlSet.addControl(new SafetyFactorSetInvalidGammaS3Error(this));
		// gammaS3 is the only factor with a second control, a warning added after its error
		// control.
		controlSet.addControl(new SafetyFactorSetEurocodeGammaS3Warning(this));
		return controlSet;
	}

	/**
	 * Returns a label that Resource looks up by key, not the Java class name; exportToXML writes
	 * getClass().getSimpleName() for its type attribute instead.
	 */
	public String getClassName() {
		return Resource.getLabel("jeu_coefficients_securite");
	}

	/**
	 * Returns true for every situation without reading the argument, so every caller asking this
	 * set is told that result files should be removed.
	 */
	public boolean shouldRemoveResultFiles(Situation situation) {
		return true;
	}

	/**
	 * Writes one element, named by the caller, with every field as an attribute and each value
	 * next to its Entered flag. The attribute names equal the field names and must stay equal to
	 * the strings in importFromXML; renaming only one side means the import no longer finds that
	 * attribute. The owner is not written, because the importer gets it from the
	 * ReferenceContainer under the key safetyable.
	 */
	public SmartElement exportToXML(String elementName) {
		SmartElement element = new DefaultSmartElement(elementName);
		// getClass() gives the runtime class, so an instance of a subclass would be written with
		// the subclass's simple name rather than StandardSafetyFactorSet.
		element.setAttribute2("type", getClass().getSimpleName());
		element.setAttribute2("name", this.name);
		element.setAttribute2("gammaMin", this.gammaMin);
		element.setAttribute2("gammaMinEntered", this.gammaMinEntered);

		element.setAttribute2("gammaS1", this.gammaS1);
		element.setAttribute2("gammaS1Entered", this.gammaS1Entered);

		element.setAttribute2("gammaPrimeS1", this.gammaPrimeS1);
		element.setAttribute2("gammaPrimeS1Entered", this.gammaPrimeS1Entered);

		element.setAttribute2("gammaPhi", this.gammaPhi);
		element.setAttribute2("gammaPhiEntered", this.gammaPhiEntered);

		element.setAttribute2("gammaCPrime", this.gammaCPrime);
		element.setAttribute2("gammaCPrimeEntered", this.gammaCPrimeEntered);

		element.setAttribute2("gammaCu", this.gammaCu);
		element.setAttribute2("gammaCuEntered", this.gammaCuEntered);

		element.setAttribute2("gammaQ", this.gammaQ);
		element.setAttribute2("gammaQEntered", this.gammaQEntered);

		element.setAttribute2("gammaQsclAb", this.gammaQsclAb);
		element.setAttribute2("gammaQsclAbEntered", this.gammaQsclAbEntered);

		element.setAttribute2("gammaQsclEs", this.gammaQsclEs);
		element.setAttribute2("gammaQsclEsEntered", this.gammaQsclEsEntered);

		element.setAttribute2("gammaQstiAb", this.gammaQstiAb);
		element.setAttribute2("gammaQstiAbEntered", this.gammaQstiAbEntered);

		element.setAttribute2("gammaQstiEs", this.gammaQstiEs);
		element.setAttribute2("gammaQstiEsEntered", this.gammaQstiEsEntered);

		element.setAttribute2("gammaQsba", this.gammaQsba);
		element.setAttribute2("gammaQsbaEntered", this.gammaQsbaEntered);

		element.setAttribute2("gammaPl", this.gammaPl);
		element.setAttribute2("gammaPlEntered", this.gammaPlEntered);

		element.setAttribute2("gammaAclo", this.gammaAclo);
		element.setAttribute2("gammaAcloEntered", this.gammaAcloEntered);

		element.setAttribute2("gammaAtir", this.gammaAtir);
		element.setAttribute2("gammaAtirEntered", this.gammaAtirEntered);

		element.setAttribute2("gammaAban", this.gammaAban);
		element.setAttribute2("gammaAbanEntered", this.gammaAbanEntered);

		element.setAttribute2("gammaBu", this.gammaBu);
		element.setAttribute2("gammaBuEntered", this.gammaBuEntered);

		element.setAttribute2("gammaS3", this.gammaS3);
		element.setAttribute2("gammaS3Entered", this.gammaS3Entered);

		// The enum is passed to setAttribute2 as an object; the importer reads it back by giving
		// SafetyFactorSetType.class.
		element.setAttribute2("safetyFactorSetType", this.safetyFactorSetType);

		return element;
	}

	/**
	 * Static, so it can be created without an existing set; it rebuilds a set from an element of
	 * the form exportToXML writes.
	 */
	public static class StandardSafetyFactorSetImporter implements XMLImporter<StandardSafetyFactorSet> {
		/**
		 * The owner comes from the container under safetyable and is cast to Safetyable, so any
		 * other type stored there throws ClassCastException. Fields are assigned directly rather
		 * than through setters, so loading never calls setAsModified on the owner.
		 */
		public StandardSafetyFactorSet importFromXML(SmartElement element, ReferenceContainer referenceContainer) throws ReferenceNotFoundException, Exception {
			StandardSafetyFactorSet safetyFactorSet = new StandardSafetyFactorSet((Safetyable) referenceContainer.getReference("safetyable"), (String) element.getAttributeValue2("name"));
			// When an attribute is absent, its alternative name (*Enabled, *Sl) is read instead
			safetyFactorSet.gammaMin = ((Double) element.getAttributeValue2(XMLExportablePrototype.DOUBLE, "gammaMin")).doubleValue();
			// The flag falls back to gammaMinEnabled and then to false, so a file that has neither
			// name loads the flag as not entered. Java evaluates the inner fallback read before
			// the outer call, so the alternative name is read even when gammaMinEntered is
			// present.
			safetyFactorSet.gammaMinEntered = ((Boolean) element.getAttributeValue2(XMLExportablePrototype.BOOLEAN, "gammaMinEntered", element.getAttributeValue2(XMLExportablePrototype.BOOLEAN, "gammaMinEnabled", Boolean.valueOf(false)))).booleanValue();
			// The fallback read of gammaSl has no default of its own, so when both names are
			// missing the outer read gets a null fallback, and a null result throws
			// NullPointerException at doubleValue().
			safetyFactorSet.gammaS1 = ((Double) element.getAttributeValue2(XMLExportablePrototype.DOUBLE, "gammaS1", element.getAttributeValue2(XMLExportablePrototype.DOUBLE, "gammaSl"))).doubleValue();
			// Names are tried in the order gammaS1Entered, gammaS1Enabled, gammaSlEnabled, then
			// false. For example, an element that has only gammaSlEnabled set to true loads the
			// flag as true, and one with none of the three loads false.
			safetyFactorSet.gammaS1Entered = ((Boolean) element.getAttributeValue2(XMLExportablePrototype.BOOLEAN, "gammaS1Entered", element.getAttributeValue2(XMLExportablePrototype.BOOLEAN, "gammaS1Enabled", element.getAttributeValue2(XMLExportablePrototype.BOOLEAN, "gammaSlEnabled", Boolean.valueOf(false))))).booleanValue();
			safetyFactorSet.gammaPrimeS1 = ((Double) element.getAttributeValue2(XMLExportablePrototype.DOUBLE, "gammaPrimeS1", element.getAttributeValue2(XMLExportablePrototype.DOUBLE, "gammaPrimeSl"))).doubleValue();
			safetyFactorSet.gammaPrimeS1Entered = ((Boolean) element.getAttributeValue2(XMLExportablePrototype.BOOLEAN, "gammaPrimeS1Entered", element.getAttributeValue2(XMLExportablePrototype.BOOLEAN, "gammaPrimeS1Enabled", element.getAttributeValue2(XMLExportablePrototype.BOOLEAN, "gammaPrimeSlEnabled", Boolean.valueOf(false))))).booleanValue();
			// From gammaPhi on, each value is read by its single name, and each flag by its
			// Entered name, then its Enabled name, then false.
			safetyFactorSet.gammaPhi = ((Double) element.getAttributeValue2(XMLExportablePrototype.DOUBLE, "gammaPhi")).doubleValue();
			safetyFactorSet.gammaPhiEntered = ((Boolean) element.getAttributeValue2(XMLExportablePrototype.BOOLEAN, "gammaPhiEntered", element.getAttributeValue2(XMLExportablePrototype.BOOLEAN, "gammaPhiEnabled", Boolean.valueOf(false)))).booleanValue();
			safetyFactorSet.gammaCPrime = ((Double) element.getAttributeValue2(XMLExportablePrototype.DOUBLE, "gammaCPrime")).doubleValue();
			safetyFactorSet.gammaCPrimeEntered = ((Boolean) element.getAttributeValue2(XMLExportablePrototype.BOOLEAN, "gammaCPrimeEntered", element.getAttributeValue2(XMLExportablePrototype.BOOLEAN, "gammaCPrimeEnabled", Boolean.valueOf(false)))).booleanValue();
			safetyFactorSet.gammaCu = ((Double) element.getAttributeValue2(XMLExportablePrototype.DOUBLE, "gammaCu")).doubleValue();
			safetyFactorSet.gammaCuEntered = ((Boolean) element.getAttributeValue2(XMLExportablePrototype.BOOLEAN, "gammaCuEntered", element.getAttributeValue2(XMLExportablePrototype.BOOLEAN, "gammaCuEnabled", Boolean.valueOf(false)))).booleanValue();
			safetyFactorSet.gammaQ = ((Double) element.getAttributeValue2(XMLExportablePrototype.DOUBLE, "gammaQ")).doubleValue();
			safetyFactorSet.gammaQEntered = ((Boolean) element.getAttributeValue2(XMLExportablePrototype.BOOLEAN, "gammaQEntered", element.getAttributeValue2(XMLExportablePrototype.BOOLEAN, "gammaQEnabled", Boolean.valueOf(false)))).booleanValue();
			safetyFactorSet.gammaQsclAb = ((Double) element.getAttributeValue2(XMLExportablePrototype.DOUBLE, "gammaQsclAb")).doubleValue();
			safetyFactorSet.gammaQsclAbEntered = ((Boolean) element.getAttributeValue2(XMLExportablePrototype.BOOLEAN, "gammaQsclAbEntered", element.getAttributeValue2(XMLExportablePrototype.BOOLEAN, "gammaQsclAbEnabled", Boolean.valueOf(false)))).booleanValue();
			safetyFactorSet.gammaQsclEs = ((Double) element.getAttributeValue2(XMLExportablePrototype.DOUBLE, "gammaQsclEs")).doubleValue();
			safetyFactorSet.gammaQsclEsEntered = ((Boolean) element.getAttributeValue2(XMLExportablePrototype.BOOLEAN, "gammaQsclEsEntered", element.getAttributeValue2(XMLExportablePrototype.BOOLEAN, "gammaQsclEsEnabled", Boolean.valueOf(false)))).booleanValue();
			safetyFactorSet.gammaQstiAb = ((Double) element.getAttributeValue2(XMLExportablePrototype.DOUBLE, "gammaQstiAb")).doubleValue();
			safetyFactorSet.gammaQstiAbEntered = ((Boolean) element.getAttributeValue2(XMLExportablePrototype.BOOLEAN, "gammaQstiAbEntered", element.getAttributeValue2(XMLExportablePrototype.BOOLEAN, "gammaQstiAbEnabled", Boolean.valueOf(false)))).booleanValue();
			safetyFactorSet.gammaQstiEs = ((Double) element.getAttributeValue2(XMLExportablePrototype.DOUBLE, "gammaQstiEs")).doubleValue();
			safetyFactorSet.gammaQstiEsEntered = ((Boolean) element.getAttributeValue2(XMLExportablePrototype.BOOLEAN, "gammaQstiEsEntered", element.getAttributeValue2(XMLExportablePrototype.BOOLEAN, "gammaQstiEsEnabled", Boolean.valueOf(false)))).booleanValue();
			safetyFactorSet.gammaQsba = ((Double) element.getAttributeValue2(XMLExportablePrototype.DOUBLE, "gammaQsba")).doubleValue();
			safetyFactorSet.gammaQsbaEntered = ((Boolean) element.getAttributeValue2(XMLExportablePrototype.BOOLEAN, "gammaQsbaEntered", element.getAttributeValue2(XMLExportablePrototype.BOOLEAN, "gammaQsbaEnabled", Boolean.valueOf(false)))).booleanValue();
			safetyFactorSet.gammaPl = ((Double) element.getAttributeValue2(XMLExportablePrototype.DOUBLE, "gammaPl")).doubleValue();
			safetyFactorSet.gammaPlEntered = ((Boolean) element.getAttributeValue2(XMLExportablePrototype.BOOLEAN, "gammaPlEntered", element.getAttributeValue2(XMLExportablePrototype.BOOLEAN, "gammaPlEnabled", Boolean.valueOf(false)))).booleanValue();
			safetyFactorSet.gammaAclo = ((Double) element.getAttributeValue2(XMLExportablePrototype.DOUBLE, "gammaAclo")).doubleValue();
			safetyFactorSet.gammaAcloEntered = ((Boolean) element.getAttributeValue2(XMLExportablePrototype.BOOLEAN, "gammaAcloEntered", element.getAttributeValue2(XMLExportablePrototype.BOOLEAN, "gammaAcloEnabled", Boolean.valueOf(false)))).booleanValue();
			safetyFactorSet.gammaAtir = ((Double) element.getAttributeValue2(XMLExportablePrototype.DOUBLE, "gammaAtir")).doubleValue();
			safetyFactorSet.gammaAtirEntered = ((Boolean) element.getAttributeValue2(XMLExportablePrototype.BOOLEAN, "gammaAtirEntered", element.getAttributeValue2(XMLExportablePrototype.BOOLEAN, "gammaAtirEnabled", Boolean.valueOf(false)))).booleanValue();
			safetyFactorSet.gammaAban = ((Double) element.getAttributeValue2(XMLExportablePrototype.DOUBLE, "gammaAban")).doubleValue();
			safetyFactorSet.gammaAbanEntered = ((Boolean) element.getAttributeValue2(XMLExportablePrototype.BOOLEAN, "gammaAbanEntered", element.getAttributeValue2(XMLExportablePrototype.BOOLEAN, "gammaAbanEnabled", Boolean.valueOf(false)))).booleanValue();
			safetyFactorSet.gammaBu = ((Double) element.getAttributeValue2(XMLExportablePrototype.DOUBLE, "gammaBu")).doubleValue();
			safetyFactorSet.gammaBuEntered = ((Boolean) element.getAttributeValue2(XMLExportablePrototype.BOOLEAN, "gammaBuEntered", element.getAttributeValue2(XMLExportablePrototype.BOOLEAN, "gammaBuEnabled", Boolean.valueOf(false)))).booleanValue();
			safetyFactorSet.gammaS3 = ((Double) element.getAttributeValue2(XMLExportablePrototype.DOUBLE, "gammaS3")).doubleValue();
			safetyFactorSet.gammaS3Entered = ((Boolean) element.getAttributeValue2(XMLExportablePrototype.BOOLEAN, "gammaS3Entered", element.getAttributeValue2(XMLExportablePrototype.BOOLEAN, "gammaS3Enabled", Boolean.valueOf(false)))).booleanValue();
			// The type is read as an enum with NEUTRAL as the fallback, matching the constructor's
			// starting value, so elements without this attribute load as NEUTRAL.
			safetyFactorSet.safetyFactorSetType = (SafetyFactorSetType) element.getAttributeValue2(SafetyFactorSetType.class, "safetyFactorSetType", SafetyFactorSetType.NEUTRAL);

			return safetyFactorSet;
		}
	}
}
