package evrilio.talren.business.generic;

/**
 * Point de nappe exterieure.
 */
public interface GenericExternalGroundwaterPoint extends GenericMixedGroundwaterPoint {

}
