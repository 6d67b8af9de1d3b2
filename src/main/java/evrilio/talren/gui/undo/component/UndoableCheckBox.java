/*
 * Keeps a check box in step with a boolean source and turns each user toggle into an undoable
 * edit. The item listener records a CheckBoxEdit only when the box state differs from the source.
 * Refreshes through updateValueFromSource detach the listener, so they leave the undo history
 * untouched. Each recorded edit goes to the main frame's undo manager and is followed by a full
 * update of the frame.
 */
package evrilio.talren.gui.undo.component;

import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;

import javax.swing.JCheckBox;
import javax.swing.undo.CannotRedoException;
import javax.swing.undo.CannotUndoException;

import evrilio.common.Resource;
import evrilio.talren.gui.MainFrame;
import evrilio.talren.gui.undo.IndependantTalrenEdit;

/**
 * Case à cocher annulable : chaque changement d'état par l'utilisateur est enregistré dans le
 * gestionnaire d'annulations.
 */
@SuppressWarnings("serial")
public class UndoableCheckBox extends JCheckBox implements UndoableComponent<UndoableCheckBox.BooleanSource> {
	private final BooleanSource booleanSource;
	private final String editPresentationName;
	private final ItemListener itemListener;

	public UndoableCheckBox(BooleanSource booleanSource, String text, String editPresentationName) {
		super(text, booleanSource.getValue());
		this.booleanSource = booleanSource;
		this.editPresentationName = editPresentationName;
		itemListener = new ItemListener() {
			public void itemStateChanged(ItemEvent e) {
				// Skips events that arrive before the main frame exists. It also skips events
				// where the box already matches the source, such as a setSelected that only
				// mirrors the source value.
				if (!MainFrame.isMainFrameInitialized() || isSelected() == UndoableCheckBox.this.booleanSource.getValue()) {
					return;
				}
				MainFrame.getMainFrame().getUndoManager().addEdit(new CheckBoxEdit(isSelected(), UndoableCheckBox.this.booleanSource,
					UndoableCheckBox.this.editPresentationName).doo());
				MainFrame.getMainFrame().updateAll();
			}
		};
		addItemListener(itemListener);
	}

	public BooleanSource getSource() {
		return booleanSource;
	}

	/**
	 * Coche la case selon la source, sans enregistrer d'édition.
	 */
	public void updateValueFromSource() {
		// The listener is detached so that setSelected does not record an edit for a value that
		// came from the source itself.
		removeItemListener(itemListener);
		setSelected(booleanSource.getValue());
		addItemListener(itemListener);
	}

	public static interface BooleanSource extends UndoableComponent.Source {
		boolean getValue();
		void setValue(boolean value);
	}

	/**
	 * Changement annulable de la valeur d'une source booléenne.
	 */
	private static class CheckBoxEdit extends IndependantTalrenEdit {
		private final boolean newValue;
		private final BooleanSource booleanSource;
		private final String presentationName;

		private CheckBoxEdit(boolean newValue, BooleanSource booleanSource, String presentationName) {
			this.newValue = newValue;
			this.booleanSource = booleanSource;
			this.presentationName = presentationName;
		}

		public void undo() throws CannotUndoException {
			if (!canUndo()) {
				throw new CannotUndoException();
			}
			done = false;
			// An edit is only created when the new state differs from the source, so the value
			// before the edit is always the negation of newValue.
			booleanSource.setValue(!newValue);
		}

		public void redo() throws CannotRedoException {
			if (!canRedo()) {
				throw new CannotRedoException();
			}
			booleanSource.setValue(newValue);
			done = true;
		}

		public String getPresentationName() {
			return presentationName + " (" + Resource.getLabel(newValue ? "oui" : "non") + ")";
		}

		public String getDoneMessage() {
			return getPresentationName();
		}
	}
}
