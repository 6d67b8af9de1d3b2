/*
 * Activable, paintable and nameable item type, with a translucent grey for disabled drawing.
 */
package evrilio.talren.business;

import java.awt.Color;

import evrilio.common.Nameable;

public interface Activable extends ActivablePrototype, Paintable, Nameable {

    Color DISABLED_COLOR = new Color(200, 200, 200, 150);

}
