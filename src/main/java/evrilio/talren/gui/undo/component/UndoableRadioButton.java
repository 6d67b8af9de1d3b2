package evrilio.talren.gui.undo.component;

import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.lang.reflect.Array;

import javax.swing.ButtonGroup;
import javax.swing.JRadioButton;

import evrilio.talren.gui.MainFrame;
import evrilio.talren.gui.undo.EnumComboBoxEdit;

/**
 * Bouton radio annulable représentant une constante d'une énumération. Les boutons d'une même
 * énumération sont créés ensemble par {@link #createRadioButtons(UndoableEnumComponent.EnumSource, Class, String)}
 * et partagent la même source.
 */
@SuppressWarnings("serial")
public class UndoableRadioButton<T extends Enum<T>> extends JRadioButton implements UndoableEnumComponent<T> {
	private final T value;
	private final EnumSource<T> enumSource;
	private final String editPresentationName;
	private final ItemListener itemListener;

	private UndoableRadioButton(T value, EnumSource<T> enumSource, String editPresentationName) {
		// The button starts selected only if the source already holds this constant.
		super(value.toString(), enumSource.getValue() == value);
		this.value = value;
		this.enumSource = enumSource;
		this.editPresentationName = editPresentationName;
		itemListener = new ItemListener() {
			public void itemStateChanged(ItemEvent e) {
				// Seul le bouton qui devient sélectionné enregistre l'édition.
				if (!MainFrame.isMainFrameInitialized() || !isSelected()) {
					return;
				}
				// The value is read from the source, not taken from the deselected button, so undo
				// returns to whatever constant the source held before.
				T previousValue = UndoableRadioButton.this.enumSource.getValue();
				// Selecting the constant the source already holds, as a refresh does, records
				// nothing.
				if (previousValue == UndoableRadioButton.this.value) {
					return;
				}
				MainFrame.getMainFrame().getUndoManager().addEdit(new EnumComboBoxEdit<T>(previousValue, UndoableRadioButton.this.value,
					UndoableRadioButton.this.enumSource, UndoableRadioButton.this.editPresentationName).doo());
				MainFrame.getMainFrame().updateAll();
			}
		};
		addItemListener(itemListener);
	}

	/**
	 * Crée un bouton par constante de l'énumération, dans l'ordre des constantes, tous liés à la même
	 * source et réunis dans un même groupe.
	 */
	@SuppressWarnings("unchecked")
	public static <T extends Enum<T>> UndoableRadioButton<T>[] createRadioButtons(EnumSource<T> enumSource, Class<T> enumClass,
		String editPresentationName) {
		T[] constants = enumClass.getEnumConstants();
		// Array.newInstance is used because a generic array cannot be created directly, and the
		// unchecked cast is why the method suppresses warnings.
		UndoableRadioButton<T>[] radioButtons = (UndoableRadioButton<T>[])Array.newInstance(UndoableRadioButton.class, constants.length);
		// The group keeps at most one button selected. Deselection events then reach the other
		// buttons and are dropped by the isSelected() check.
		ButtonGroup buttonGroup = new ButtonGroup();
		for (int i = 0; i < constants.length; i++) {
			radioButtons[i] = new UndoableRadioButton<T>(constants[i], enumSource, editPresentationName);
			buttonGroup.add(radioButtons[i]);
		}
		return radioButtons;
	}

	public EnumSource<T> getSource() {
		return enumSource;
	}

	/**
	 * Sélectionne le bouton si la source a sa valeur, sans enregistrer d'édition.
	 */
	public void updateValueFromSource() {
		// As with the check box, the listener is detached so the refresh records no edit.
		removeItemListener(itemListener);
		setSelected(enumSource.getValue() == value);
		addItemListener(itemListener);
	}
}
