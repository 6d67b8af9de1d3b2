package evrilio.talren.business;

import evrilio.common.Resource;
import evrilio.common.xml.XMLExportableEnum;

/**
 * Enumerates the different filling modes for the display of soils.
 */
public enum PaintMode implements XMLExportableEnum<PaintMode> {

	/** Uses default colors for the display of soil layers. */
	COLORS {

		@Override
		public String toString() {
			// The label is resolved on each call, so the displayed mode name follows the active
			// locale.
			return Resource.getLabel("couleurs_defaut");
		}

	},

	/** Uses patterns for the display of soil layers. */
	PATTERNS {

		@Override
		public String toString() {
			return Resource.getLabel("motifs");
		}

	},

	/** Does not use any filling for the display of soil layers. */
	NOTHING {

		@Override
		public String toString() {
			// This NOTHING is a different constant from HydraulicConditionType.NOTHING despite the
			// shared name.
			return Resource.getLabel("aucun_remplissage");
		}

	}
}
