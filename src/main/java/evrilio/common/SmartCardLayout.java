package evrilio.common;

import java.awt.CardLayout;
import java.awt.Component;
import java.util.HashMap;
import java.util.Map;

/**
 * A card layout that tells whether a card is already there under a name.
 */
public class SmartCardLayout extends CardLayout {
	/**
	 * Maps each name added with a String constraint to its component. A name added again points to
	 * the newest component.
	 */
	private final Map<String, Component> cards;

	/**
	 * Create an empty card layout.
	 */
	public SmartCardLayout() {
		super();
		this.cards = new HashMap<String, Component>();
	}

	@Override
	public void addLayoutComponent(final Component component, final Object constraints) {
		// The super call comes first, so if CardLayout rejects the constraint the map stays
		// unchanged.
		super.addLayoutComponent(component, constraints);
		if (constraints instanceof String) {
			this.cards.put((String) constraints, component);
		}
	}

	@Override
	public void removeLayoutComponent(final Component component) {
		super.removeLayoutComponent(component);
		// Removes one entry that maps to this component.
		this.cards.values().remove(component);
	}

	/**
	 * @param name The name of a card.
	 *
	 * @return True if a card was added under that name and not removed.
	 */
	public boolean containsCard(final String name) {
		return this.cards.containsKey(name);
	}
}
