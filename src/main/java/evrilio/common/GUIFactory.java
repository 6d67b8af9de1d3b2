package evrilio.common;

import java.awt.Component;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.event.MouseWheelEvent;
import java.awt.event.MouseWheelListener;
import java.math.RoundingMode;
import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.text.Format;
import java.text.ParseException;
import java.text.ParsePosition;
import java.util.Locale;

import javax.swing.Icon;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JFormattedTextField;
import javax.swing.JLabel;
import javax.swing.JScrollPane;
import javax.swing.JSpinner;
import javax.swing.JTabbedPane;
import javax.swing.SpinnerNumberModel;
import javax.swing.SwingConstants;
import javax.swing.text.DefaultFormatterFactory;

import evrilio.common.model.LabelModel;

/**
 * The shared number formatters and the factories of the components used by the panels, so that
 * they all look and behave alike.
 */
public final class GUIFactory {
	/**
	 * Static holder only; never instantiated.
	 */
	private GUIFactory() {
	}

	/**
	 * These formatters are shared by every field. Each one guards its DecimalFormat with a lock,
	 * because the format is not thread-safe.
	 */
	public static final Formatter INTEGER_FORMATTER = new SmartNumberFormatter(createDecimalFormat("0"));
	public static final Formatter DECIMAL_FORMATTER_0 = new SmartNumberFormatter(createDecimalFormat("0.0"));
	public static final Formatter DECIMAL_FORMATTER_00 = new SmartNumberFormatter(createDecimalFormat("0.00"));
	public static final Formatter DECIMAL_FORMATTER_000 = new SmartNumberFormatter(createDecimalFormat("0.000"));
	public static final Formatter DECIMAL_FORMATTER_0000 = new SmartNumberFormatter(createDecimalFormat("0.0000"));
	public static final Formatter DECIMAL_FORMATTER_000000 = new SmartNumberFormatter(createDecimalFormat("0.000000"));
	/**
	 * The exponent has two digits: 12345 is written "1.23E04".
	 */
	public static final Formatter SCIENTIFIC_FORMATTER_00E00 = new SmartNumberFormatter(createDecimalFormat("0.00E00"));
	public static final Formatter SCIENTIFIC_FORMATTER_0000E00 = new SmartNumberFormatter(createDecimalFormat("0.0000E00"));

	/**
	 * Turning the wheel over a combo box selects the next or previous item.
	 */
	public static final MouseWheelListener COMBO_BOX_MOUSE_WHEEL_LISTENER = new MouseWheelListener() {
		@Override
		public void mouseWheelMoved(final MouseWheelEvent e) {
			// The listener may be added to any component; components other than combo boxes are
			// ignored.
			if (!(e.getComponent() instanceof JComboBox)) {
				return;
			}
			final JComboBox<?> comboBox = (JComboBox<?>) e.getComponent();
			if (!comboBox.isEnabled() || comboBox.getItemCount() == 0) {
				return;
			}
			// Wheel down moves to the next item, and the index is clamped at both ends. With
			// nothing selected (-1), either direction gives index 0.
			final int index = Math.max(0, Math.min(comboBox.getItemCount() - 1, comboBox.getSelectedIndex() + e.getWheelRotation()));
			// At either end of the list the selection does not change, so no event is fired.
			if (index != comboBox.getSelectedIndex()) {
				comboBox.setSelectedIndex(index);
			}
		}
	};

	/**
	 * Create a format with a point as decimal separator and no grouping, rounding half up.
	 */
	private static DecimalFormat createDecimalFormat(final String pattern) {
		// Locale.ROOT gives a point as decimal separator whatever the user's locale.
		final DecimalFormat decimalFormat = new DecimalFormat(pattern, DecimalFormatSymbols.getInstance(Locale.ROOT));
		decimalFormat.setGroupingUsed(false);
		// With HALF_UP, 0.25 formatted with "0.0" gives "0.3", where the default HALF_EVEN gives
		// "0.2".
		decimalFormat.setRoundingMode(RoundingMode.HALF_UP);
		return decimalFormat;
	}

	/**
	 * The label of a key if it has one, else the text itself: the factories take either.
	 */
	private static String getText(final String keyOrText) {
		if (keyOrText == null) {
			return null;
		}
		// A text that happens to be a defined key is shown as that key's label.
		return Resource.isDefined(keyOrText) ? Resource.getLabel(keyOrText) : keyOrText;
	}

	/**
	 * Create a label from label keys.
	 *
	 * @param key The key of the text.
	 * @param tooltipKey The key of the tooltip, or null.
	 *
	 * @return The label.
	 */
	public static PJLabel createLabel(final String key, final String tooltipKey) {
		return createLabel2(getText(key), getText(tooltipKey));
	}

	/**
	 * Create a label.
	 *
	 * @param text The text.
	 * @param tooltip The tooltip, or null.
	 *
	 * @return The label.
	 */
	public static PJLabel createLabel2(final String text, final String tooltip) {
		final PJLabel label = new PJLabel(text);
		label.setToolTipText(tooltip);
		return label;
	}

	/**
	 * Create a label whose text is read from a model each time it is shown.
	 *
	 * @param text The text shown while the model gives none.
	 * @param tooltip The tooltip, or null.
	 * @param labelModel The model.
	 *
	 * @return The label.
	 */
	public static PJLabel createLabel2(final String text, final String tooltip, final LabelModel labelModel) {
		final PJLabel label = new PJLabel(labelModel);
		// With a model, the given text is ignored; the model's text replaces it when the label is
		// added.
		if (labelModel == null) {
			label.setText(text);
		}
		label.setToolTipText(tooltip);
		return label;
	}

	/**
	 * Create a button with a text.
	 */
	public static JButton createButton(final String text) {
		return createButton(text, null, null, null);
	}

	/**
	 * Create a button with an icon and a tooltip.
	 */
	public static JButton createButton(final Icon icon, final String tooltip) {
		return createButton(null, icon, tooltip, null);
	}

	/**
	 * Create a button with a text, an icon and a tooltip.
	 */
	public static JButton createButton(final String text, final Icon icon, final String tooltip) {
		return createButton(text, icon, tooltip, null);
	}

	/**
	 * Create a button.
	 *
	 * @param text The text or its key; null or empty for an icon only.
	 * @param icon The icon, or null.
	 * @param tooltip The tooltip or its key, or null.
	 * @param preferredSize The preferred size, or null.
	 *
	 * @return The button.
	 */
	public static JButton createButton(final String text, final Icon icon, final String tooltip, final Dimension preferredSize) {
		final JButton button = new JButton(getText(text), icon);
		button.setToolTipText(getText(tooltip));
		// The button is not focusable, so a click leaves keyboard focus in the field being edited.
		button.setFocusable(false);
		if (preferredSize != null) {
			button.setPreferredSize(preferredSize);
		}
		return button;
	}

	/**
	 * Create a flat button of the menu bar, its text under its icon.
	 *
	 * @param icon The icon.
	 * @param key The key of the text.
	 * @param tooltipKey The key of the tooltip, or null.
	 *
	 * @return The button.
	 */
	public static JButton createUnderButton(final Icon icon, final String key, final String tooltipKey) {
		final JButton button = new JButton(getText(key), icon);
		button.setToolTipText(getText(tooltipKey));
		button.setVerticalTextPosition(SwingConstants.BOTTOM);
		button.setHorizontalTextPosition(SwingConstants.CENTER);
		button.setContentAreaFilled(false);
		button.setBorderPainted(false);
		button.setFocusable(false);
		return button;
	}

	/**
	 * Create a check box.
	 *
	 * @param key The key of the text.
	 * @param icon The icon, or null.
	 * @param selected True if the box is checked.
	 * @param tooltipKey The key of the tooltip, or null.
	 *
	 * @return The check box.
	 */
	public static JCheckBox createCheckBox(final String key, final Icon icon, final boolean selected, final String tooltipKey) {
		final JCheckBox checkBox = new JCheckBox(getText(key), selected);
		if (icon != null) {
			checkBox.setIcon(icon);
		}
		checkBox.setToolTipText(getText(tooltipKey));
		return checkBox;
	}

	/**
	 * Create a combo box of the given items, changed with the wheel.
	 */
	public static <E> PJComboBox<E> createComboBox(final E[] items) {
		final PJComboBox<E> comboBox = new PJComboBox<E>(items);
		comboBox.addMouseWheelListener(COMBO_BOX_MOUSE_WHEEL_LISTENER);
		return comboBox;
	}

	/**
	 * Create a combo box of the values of an enumeration, changed with the wheel.
	 */
	public static <E extends Enum<E>> PJComboBox<E> createComboBox(final Class<E> enumClass) {
		// The items follow the declaration order of the constants.
		return createComboBox(enumClass.getEnumConstants());
	}

	/**
	 * Create a number spinner.
	 *
	 * @param value The initial value.
	 * @param min The minimal value.
	 * @param max The maximal value.
	 * @param step The step of the arrows.
	 * @param columns The width of the field, in characters.
	 * @param formatter The formatter of the field.
	 *
	 * @return The spinner.
	 */
	public static PJSpinner createSpinnerNum(final double value, final double min, final double max, final double step, final int columns, final Formatter formatter) {
		// SpinnerNumberModel throws IllegalArgumentException unless min <= value <= max.
		final PJSpinner spinner = new PJSpinner(new SpinnerNumberModel(Double.valueOf(value), Double.valueOf(min), Double.valueOf(max), Double.valueOf(step)));
		final JFormattedTextField textField = ((JSpinner.DefaultEditor) spinner.getEditor()).getTextField();
		textField.setFormatterFactory(new DefaultFormatterFactory(formatter));
		textField.setColumns(columns);
		// The value is set again after the formatter is installed, so the first text shown follows
		// its pattern.
		textField.setValue(Double.valueOf(value));
		return spinner;
	}

	/**
	 * Create a scroll pane that scrolls fast with the wheel, with its bars shown as needed.
	 */
	public static JScrollPane createWheelFastScrollPane(final Component view) {
		return createWheelFastScrollPane(view, JScrollPane.VERTICAL_SCROLLBAR_AS_NEEDED, JScrollPane.HORIZONTAL_SCROLLBAR_AS_NEEDED);
	}

	/**
	 * Create a scroll pane that scrolls fast with the wheel.
	 *
	 * @param view The scrolled component.
	 * @param verticalPolicy The policy of the vertical bar (JScrollPane.VERTICAL_SCROLLBAR_...).
	 * @param horizontalPolicy The policy of the horizontal bar (JScrollPane.HORIZONTAL_SCROLLBAR_...).
	 *
	 * @return The scroll pane.
	 */
	public static JScrollPane createWheelFastScrollPane(final Component view, final int verticalPolicy, final int horizontalPolicy) {
		final JScrollPane scrollPane = new JScrollPane(view, verticalPolicy, horizontalPolicy);
		// Scrolls 16 pixels per wheel step rather than the small default.
		scrollPane.getVerticalScrollBar().setUnitIncrement(16);
		scrollPane.getHorizontalScrollBar().setUnitIncrement(16);
		return scrollPane;
	}

	/**
	 * A label whose text may come from a {@link LabelModel}, read when the label is added and each
	 * time it is painted, that is after each update of its panel; in between, and while Swing
	 * removes the label, it keeps the text last read.
	 */
	public static class PJLabel extends JLabel {
		private final LabelModel labelModel;

		/**
		 * Create a label with a fixed text.
		 */
		public PJLabel(final String text) {
			super(text);
			this.labelModel = null;
		}

		/**
		 * Create a label showing the text of a model.
		 */
		public PJLabel(final LabelModel labelModel) {
			super();
			this.labelModel = labelModel;
		}

		@Override
		public void addNotify() {
			super.addNotify();
			// Reads the model as soon as the label becomes displayable.
			readModel();
		}

		@Override
		protected void paintComponent(final Graphics g) {
			// The model is read before painting, so this same paint already shows the new text.
			readModel();
			super.paintComponent(g);
		}

		private void readModel() {
			if (this.labelModel != null) {
				setText(this.labelModel.getText());
			}
		}
	}

	/**
	 * A combo box giving its selected item with its type.
	 *
	 * @param <E> The type of the items.
	 */
	public static class PJComboBox<E> extends JComboBox<E> {
		/**
		 * Create a combo box of the given items.
		 */
		public PJComboBox(final E[] items) {
			super(items);
		}

		/**
		 * @return The selected item, or null.
		 */
		@SuppressWarnings("unchecked")
		public E getSelectedItem2() {
			return (E) getSelectedItem();
		}

		/**
		 * Replace the items; the selected item stays selected if it is still among them, else the
		 * first item is selected. The item listeners are not told: the caller updates what
		 * depends on the selection.
		 *
		 * @param items The new items.
		 */
		public void setNewValues(final E[] items) {
			// Item listeners are removed so that removing and adding items fires no item events;
			// they are put back in the same order.
			final java.awt.event.ItemListener[] listeners = getItemListeners();
			for (final java.awt.event.ItemListener listener : listeners) {
				removeItemListener(listener);
			}
			// Read before removeAllItems, which clears the selection.
			final Object selectedItem = getSelectedItem();
			removeAllItems();
			for (final E item : items) {
				addItem(item);
			}
			// The first item added is selected; an item no longer in the list is not selected.
			if (selectedItem != null) {
				setSelectedItem(selectedItem);
			}
			for (final java.awt.event.ItemListener listener : listeners) {
				addItemListener(listener);
			}
		}

		/**
		 * Select an item.
		 */
		public <U extends E> void setSelectedItem2(final U item) {
			setSelectedItem(item);
		}

		/**
		 * Select an index without telling the item listeners.
		 */
		public void setSelectedIndexWithoutNotifyingItemListeners(final int index) {
			final java.awt.event.ItemListener[] listeners = getItemListeners();
			for (final java.awt.event.ItemListener listener : listeners) {
				removeItemListener(listener);
			}
			setSelectedIndex(index);
			for (final java.awt.event.ItemListener listener : listeners) {
				addItemListener(listener);
			}
		}
	}

	/**
	 * A spinner of numbers.
	 */
	public static class PJSpinner extends JSpinner {
		/**
		 * Create a spinner on a number model.
		 */
		public PJSpinner(final SpinnerNumberModel model) {
			super(model);
		}
	}

	/**
	 * A tabbed pane whose tabs stay on one row and scroll when they do not fit.
	 */
	public static class PJTabbedPane extends JTabbedPane {
		/**
		 * Create an empty tabbed pane.
		 */
		public PJTabbedPane() {
			// SCROLL_TAB_LAYOUT keeps a single row of tabs with scroll arrows.
			super(TOP, SCROLL_TAB_LAYOUT);
		}
	}

	/**
	 * A formatter of numbers that reads a comma as well as a point for the decimal separator,
	 * gives its values as Double, and never writes a negative zero.
	 */
	public static class SmartNumberFormatter extends Formatter {
		private final DecimalFormat decimalFormat;

		/**
		 * Constructor.
		 *
		 * @param decimalFormat The format of the numbers.
		 */
		public SmartNumberFormatter(final DecimalFormat decimalFormat) {
			this.decimalFormat = decimalFormat;
		}

		@Override
		public Format getFormat() {
			return this.decimalFormat;
		}

		@Override
		public Object stringToValue(final String text) throws ParseException {
			// Blank text is rejected, so a field can never be emptied to null.
			if (text == null || text.trim().isEmpty()) {
				throw new ParseException("Empty number", 0);
			}
			// "1,5" becomes "1.5" and "2e+3" becomes "2E3"; every lowercase e is raised to E.
			final String normalized = text.trim().replace(',', '.').replace("e", "E").replace("E+", "E");
			final ParsePosition position = new ParsePosition(0);
			final Number number;
			// Uses the same lock as valueToString, because the format object is shared and not
			// thread-safe.
			synchronized (this.decimalFormat) {
				number = this.decimalFormat.parse(normalized, position);
			}
			// Text that the format does not read to its end gets a second try with
			// Double.parseDouble.
			if (number == null || position.getIndex() != normalized.length()) {
				try {
					return Double.valueOf(Double.parseDouble(normalized));
				} catch (final NumberFormatException e) {
					// Reports where the format stopped when it gave no error index.
					throw new ParseException("Not a number: " + text, position.getErrorIndex() < 0 ? position.getIndex() : position.getErrorIndex());
				}
			}
			// DecimalFormat may return a Long, for "3" say, so the value is always turned into a
			// Double.
			return Double.valueOf(number.doubleValue());
		}

		@Override
		public String valueToString(final Object value) throws ParseException {
			if (value == null) {
				// A null value shows as an empty field.
				return "";
			}
			if (!(value instanceof Number)) {
				throw new ParseException("Not a number: " + value, 0);
			}
			final double number = ((Number) value).doubleValue();
			synchronized (this.decimalFormat) {
				final String text = this.decimalFormat.format(number);
				// -0.0001 gives "-0.000": shown as zero.
				if (text.startsWith("-") && this.decimalFormat.parse(text, new ParsePosition(0)).doubleValue() == 0) {
					// Zero is written with the same pattern, so "-0.000" becomes "0.000".
					return this.decimalFormat.format(0);
				}
				return text;
			}
		}
	}

	/**
	 * A file filter that may want to be the only one of its dialog.
	 */
	public static interface AdvancedFileFilter {
		/**
		 * @return True if the files of this filter are shown alone.
		 */
		public boolean isExclusive();
	}
}
