/*
 * Lists thirteen subpanel kinds, from safety factor sets and groundwater to surfaces and results,
 * as plain constants.
 */
package evrilio.talren.gui.tool;

public enum SubpanelType {
	
	SAFETY_FACTOR_SET,
	BACKGROUND,
	GROUNDWATER,
	GROUNDWATER_BOTTOM,
	EXTERNAL_GROUNDWATER,
	MESH,
	ENVELOPE,
	EARTH_PRESSURE,
	AUTOMATIC_CIRCULAR_SURFACE,
	MANUAL_CIRCULAR_SURFACE,
	POLYGONAL_SURFACE,
	LOGARITHMIC_SURFACE,
	RESULTS

} // End of evrilio.talren.gui.tool.SubpanelType
