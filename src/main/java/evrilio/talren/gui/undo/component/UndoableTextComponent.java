package evrilio.talren.gui.undo.component;

import javax.swing.undo.CannotRedoException;
import javax.swing.undo.CannotUndoException;
import javax.swing.undo.UndoableEdit;

import evrilio.talren.gui.undo.AbstractTalrenEdit;

/**
 * Composant texte annulable : le texte est validé à la perte du focus (et à l'appui sur Entrée pour
 * un champ), et chaque validation qui change le texte est une édition annulable.
 */
public interface UndoableTextComponent
{
	/**
	 * Relit le texte de la source et l'affiche, sans enregistrer d'édition.
	 */
	void updateTextFromSource();

	/**
	 * Source d'un texte.
	 */
	public static interface TextSource extends UndoableComponent.Source {
		String getText();
		void setText(String text);
	}

	/**
	 * Changement annulable d'un texte ; les validations rapprochées d'une même source sont fusionnées.
	 */
	public static class TextEdit extends AbstractTalrenEdit {
		/**
		 * Creation time in milliseconds. It moves forward on each merge, so the 2-second window
		 * runs from the latest commit.
		 */
		private long time = System.currentTimeMillis();
		private final String oldText;
		private String newText;
		private final TextSource textSource;
		private final String presentationName;

		public TextEdit(String oldText, String newText, TextSource textSource, String presentationName) {
			this.oldText = oldText;
			this.newText = newText;
			this.textSource = textSource;
			this.presentationName = presentationName;
		}

		public void undo() throws CannotUndoException {
			if (!canUndo()) {
				throw new CannotUndoException();
			}
			done = false;
			textSource.setText(oldText);
		}

		public void redo() throws CannotRedoException {
			if (!canRedo()) {
				throw new CannotRedoException();
			}
			textSource.setText(newText);
			done = true;
		}

		@Override
		public boolean addEdit(UndoableEdit anEdit) {
			if (!(anEdit instanceof TextEdit)) {
				return false;
			}
			TextEdit textEdit = (TextEdit)anEdit;
			// Source identity, not equality: only edits of the very same source merge.
			if (textEdit.textSource != textSource) {
				return false;
			}
			// Successive edits of the same source within 2 seconds are merged
			if (textEdit.time - time < 2000) {
				// A merge keeps this edit's oldText and takes the later newText, so one undo
				// returns to the text before the first commit. For example, commits at 0 s, 1.5 s
				// and 3 s all merge, because each gap is under 2 s.
				time = textEdit.time;
				newText = textEdit.newText;
				return true;
			}
			return false;
		}

		public String getPresentationName() {
			// The name shows the latest text, including texts merged in later.
			return presentationName + " (" + newText + ")";
		}

		public String getDoneMessage() {
			return getPresentationName();
		}
	}
}
