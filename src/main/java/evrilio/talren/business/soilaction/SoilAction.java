package evrilio.talren.business.soilaction;

import evrilio.common.Nameable;
import evrilio.talren.business.Paintable;

/**
 * Une action sur le sol : surcharge ({@link GeneralLoad}) ou renforcement
 * ({@link GeneralReinforcement}), unique ou regroupée en famille. Toute action se dessine et porte
 * un nom.
 */
public interface SoilAction extends Paintable, Nameable
{
}
