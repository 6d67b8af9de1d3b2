package evrilio.talren.business.generic;

import evrilio.talren.business.Vertex;

/**
 * Point de nappe (nappe, fond de nappe ou nappe exterieure) tel qu'il est transmis au calcul.
 */
public interface GenericMixedGroundwaterPoint extends Vertex {

}
