package evrilio.talren.business.generic;

/**
 * Point de fond de nappe.
 */
public interface GenericGroundwaterBottomPoint extends GenericMixedGroundwaterPoint {

}
