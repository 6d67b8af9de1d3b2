package evrilio.talren.business;

import evrilio.common.Nameable;

/**
 * Element de geometrie dessine seul (point ou segment).
 */
public interface ElementaryPaintable extends Paintable, Nameable {

}
