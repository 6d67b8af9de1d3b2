package evrilio.talren.business;

import evrilio.common.CodedEnum;
import evrilio.common.Resource;
import evrilio.common.xml.XMLExportableEnum;

/**
 * Enumerates the possibilities for hydraulic conditions of the situation in Talren 4.
 */
public enum HydraulicConditionType implements XMLExportableEnum<HydraulicConditionType>,
		CodedEnum {

	/** No hydraulic condition. */
	NOTHING {

		@Override
		public String toString() {
			// The label is resolved on each call, so message output follows the active locale.
			return Resource.getLabel("hydrau_cond_type_nothing");
		}

	},

	/** Use a groundwater line. */
	GROUNDWATER {

		@Override
		public String toString() {
			return Resource.getLabel("hydrau_cond_type_nappe");
		}

	},

	/** Use hydraulic data given along failure surface. */
	GIVEN_HYDRAULIC_DATA_ALONG_FAILURE_SURFACE {

		@Override
		public String toString() {
			return Resource.getLabel("hydrau_cond_type_given_data");
		}

	},

	/** Use an interstitial pressures mesh. */
	INTERSTITIAL_PRESSURES_MESH {

		@Override
		public String toString() {
			return Resource.getLabel("hydrau_cond_type_interstitial_mesh");
		}

	};

	/** {@inheritDoc} */
	public int getCode() {
		// The code is the ordinal, so reordering or inserting constants changes the stored code of
		// every later one.
		return this.ordinal();
	}

}
