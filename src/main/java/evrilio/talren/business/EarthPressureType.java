package evrilio.talren.business;

import evrilio.common.Resource;
import evrilio.common.xml.XMLExportableEnum;

/**
 * Enumerates the different types of earth pressures.
 */
public enum EarthPressureType implements XMLExportableEnum<EarthPressureType> {

	/** Represents active earth pressures, and return a localized version for message output. */
	ACTIVE_EARTH_PRESSURE {
		@Override
		public String toString() {
			// Labels are looked up on each call, so the text follows the current resource locale
			// rather than being fixed at class load.
			return Resource.getLabel("assistant_poussees");
		}
	},

	/** Represents passive earth pressures, and return a localized version for message output. */
	PASSIVE_EARTH_PRESSURE {
		@Override
		public String toString() {
			// Callers that show messages rely on toString, so renaming the key changes the
			// displayed text, not the constant.
			return Resource.getLabel("assistant_butees");
		}
	};

}
