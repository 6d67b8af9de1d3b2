package evrilio.talren.business.control;

import evrilio.common.Resource;

/**
 * This enumeration contains several levels to associate several {@link Control} objects,
 * the more lowest level is the {@link ControlGravity#INFORMATION} level which only contains one information.
 * A more higher level is the {@link ControlGravity#WARNING} level which contains one wrong value that can caused by an another or by some more wrong values.
 * The more highest level is the {@link ControlGravity#ERROR} level indicates than calculate cannot be done.
 * @see ControlGravity#isWorse(ControlGravity)
 * @see ControlGravity#isTheWorst()
 */
public enum ControlGravity {
	/** This instance indicates than the condition is not correct but nothing can be done to do correct the value. */
	INFORMATION {
		/*
		 * (non-Javadoc)
		 * @see java.lang.Enum#toString()
		 */
		@Override
		public String toString() {
			// Labels come from resources and vary with them, so compare gravities with == rather
			// than by text.
			return Resource.getLabel("information");
		}
		/*
		 * (non-Javadoc)
		 * @see ControlGravity#isWorse(ControlGravity)
		 */
		@Override
		public boolean isWorse(final ControlGravity otherGravity) {
			// Severity runs INFORMATION < WARNING < ERROR. isWorse is true only when the other
			// gravity is strictly more severe, so equal gravities give false.
			return otherGravity == WARNING || otherGravity == ERROR;
		}
	},
	/** This instance indicates than the condition is correct but as some consequences. */
	WARNING {
		/*
		 * (non-Javadoc)
		 * @see java.lang.Enum#toString()
		 */
		@Override
		public String toString() {
			return Resource.getLabel("avertissement");
		}
		/*
		 * (non-Javadoc)
		 * @see ControlGravity#isWorse(ControlGravity)
		 */
		@Override
		public boolean isWorse(final ControlGravity otherGravity) {
			// Only ERROR outranks WARNING.
			return otherGravity == ERROR;
		}
	},
	/** This instance indicates than the condition is not correct and that the calculation will be false. */
	ERROR {
		/*
		 * (non-Javadoc)
		 * @see java.lang.Enum#toString()
		 */
		@Override
		public String toString() {
			return Resource.getLabel("erreur");
		}
		/*
		 * (non-Javadoc)
		 * @see ControlGravity#isWorse(ControlGravity)
		 */
		@Override
		public boolean isWorse(final ControlGravity otherGravity) {
			// Nothing ranks above ERROR.
			return false;
		}
	};

	/**
	 * Indicates if the specified enumeration instance is worse that this instance.
	 * For exemple :
	 * This instace is worth that the "INFORMATION" one, so this.isWorse(INFORMATION) is false.
	 * @param otherGravity the other {@link ControlGravity} to compare with this instance
	 * @return true if the specified enumeration instance is worse that this instance else false
	 */
	public abstract boolean isWorse(ControlGravity otherGravity);

	/**
	 * Indicates if that enumeration instance is the less adaptated.
	 * @return true if that enumeration instance is the less adaptated, else false.
	 */
	public boolean isTheWorst() {
		// getWorstGravity uses this to stop scanning early.
		return this == ERROR;
	}
}
