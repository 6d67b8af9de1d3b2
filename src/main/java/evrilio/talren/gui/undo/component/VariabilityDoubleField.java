package evrilio.talren.gui.undo.component;

import java.awt.Graphics;
import java.awt.image.BufferedImage;

import evrilio.talren.business.variability.AvailableParameter;
import evrilio.talren.gui.image.Image;

/**
 * Champ réel d'un paramètre qui peut être étudié en variabilité. Quand le paramètre est variable
 * dans au moins une situation, une icône le signale à gauche du champ.
 */
@SuppressWarnings("serial")
public class VariabilityDoubleField extends DoubleField {
	/**
	 * The icon is loaded once and shared by every field of this class.
	 */
	private static final BufferedImage VARIABILITY_USED_SPECIAL_ICON = Image.getImage(Image.VARIABILITY_USED_SPECIAL_ICON);

	private final AvailableParameter availableParameter;

	public VariabilityDoubleField(final DoubleSource source, final AvailableParameter availableParameter) {
		super(source, availableParameter.getDescriptor());
		this.availableParameter = availableParameter;
	}

	@Override
	protected void paintComponent(Graphics g) {
		super.paintComponent(g);
		if (isEnabled() && availableParameter.isVariableInSituations()) {
			// The icon is drawn after the field paints itself, so it sits on top of it, 2 pixels
			// from the left and centred vertically. For example, a field 20 pixels high with a
			// 16-pixel icon gives y = 2.
			g.drawImage(VARIABILITY_USED_SPECIAL_ICON, 2, (getHeight() - VARIABILITY_USED_SPECIAL_ICON.getHeight()) / 2, null);
		}
	}
}
