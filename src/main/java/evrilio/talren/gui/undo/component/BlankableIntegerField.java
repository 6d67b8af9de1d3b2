package evrilio.talren.gui.undo.component;

import java.awt.event.InputEvent;
import java.awt.event.MouseWheelEvent;
import java.awt.event.MouseWheelListener;

import evrilio.talren.gui.MainFrame;
import evrilio.talren.gui.undo.BlankableIntegerFieldBlankEdit;
import evrilio.talren.gui.undo.BlankableIntegerFieldEdit;

/**
 * Integer counterpart of the blankable double field, with a fixed wheel step of 1 and no
 * formatter.
 */
@SuppressWarnings("serial")
public class BlankableIntegerField extends AbstractIntegerField<BlankableIntegerField.BlankableIntegerSource> {
	// ============================================================================================================================
	// ATTRIBUTS
	// ============================================================================================================================
	/**
	 * Valeur indiquant si la dernière valeur donnée avait été entrée ou non
	 */
	private boolean lastEnteredStatus;

	// ============================================================================================================================
	// CONSTRUCTEURS
	// ============================================================================================================================
	public BlankableIntegerField(final BlankableIntegerSource source, final int min, final int max,
		final String editPresentationName) {
		// Bounds and initial value handling are done in AbstractIntegerField.
		super(source, min, max, editPresentationName);
		lastEnteredStatus = source.isEntered();
		// Shows the plain decimal form; an unentered source shows an empty field.
		setText(lastEnteredStatus ? "" + lastCommitedValue : "");

		// Le champ suit les mouvements de la molette
		addMouseWheelListener(new MouseWheelListener() {
			public void mouseWheelMoved(final MouseWheelEvent e) {
				// La molette n'est déclenchée que si le champ est activé
				if (!isEnabled())
					return;
				// La molette n'est déclenchée que si la touche CTRL est enfoncée
				if ((e.getModifiers() & MouseWheelEvent.CTRL_MASK) != InputEvent.CTRL_MASK)
					return;

				// Sauvegarde la valeur du champ si possible
				if (!commitEdit())
					return;

				// Notifie les FieldChangeListeners de la modification
				for (final FieldChangeListener fieldChangeListener : getFieldChangeListeners())
					fieldChangeListener.fieldChanged(new FieldChangedEvent(BlankableIntegerField.this));

				// Si aucune valeur n'avait été entrée auparavant, il n'y a aucune valeur à déplacer
				if (!lastEnteredStatus)
					return;

				// Si on a roulé la molette vers le haut, la valeur augmente
				if (e.getWheelRotation() < 0) {
					// Plus one cannot overflow when max is Integer.MAX_VALUE because commitEdit
					// rejects that value as a parse failure.
					int newValue = lastCommitedValue + 1;
					if (newValue > max)
						newValue = max; // Cela ne change pas forcément la valeur du champ
					// Change la valeur du champ
					setText("" + newValue);
					// Essaie de sauvegarder cette nouvelle valeur
					if (commitEdit()) {
						// Si le commit a réussi, notifie les FieldChangeListeners de la modification
						// du champ
						for (final FieldChangeListener fieldChangeListener : getFieldChangeListeners())
							fieldChangeListener.fieldChanged(new FieldChangedEvent(BlankableIntegerField.this));
					}
				}
				// Si on a roulé la molette vers le bas, la valeur diminue
				else {
					// Minus one below Integer.MIN_VALUE would wrap; clamping to min only holds
					// when min is above that.
					int newValue = lastCommitedValue - 1;
					if (newValue < min)
						newValue = min; // Cela ne change pas forcément la valeur du champ
					// Change la valeur du champ
					setText("" + newValue);
					// Essaie de sauvegarder cette nouvelle valeur
					if (commitEdit()) {
						// Si le commit a réussi, notifie les FieldChangeListeners de la modification
						// du champ
						for (final FieldChangeListener fieldChangeListener : getFieldChangeListeners())
							fieldChangeListener.fieldChanged(new FieldChangedEvent(BlankableIntegerField.this));
					}
				}
			}
		});
	}

	// ============================================================================================================================
	// METHODES
	// ============================================================================================================================
	// --------------------------------------------
	// EDITION
	// --------------------------------------------
	/**
	 * Si le texte du champ est vide, la source est marquée comme non entrée. Sinon, le texte est transformé en nombre par
	 * la méthode formatValue(). S'il s'agit d'un nombre valide, celui-ci est ramené entre le minimum et le maximum puis
	 * envoyé à la source.
	 * Si le nombre n'a pas pu être lu, la couleur du champ est mise en rouge et le focus est remis sur le champ.
	 */
	@Override
	protected boolean commitEdit() {
		// Before the main frame exists, nothing is committed and the text is reported as accepted.
		if (!MainFrame.isMainFrameInitialized())
			return true;

		// Etape 1 - Récupère la chaine du champ
		final String text = getText();
		// Si cette chaine est vide, elle est mémorisée comme telle
		if (text.isEmpty()) {
			// Only the entered-to-blank transition records an edit; clearing an empty field does
			// nothing.
			if (lastEnteredStatus) {
				// Cleared before the edit runs so updateAll sees the blank state.
				lastEnteredStatus = false;
				// enrôle l'ordre de blankage
				if (editPresentationName != null)
					MainFrame
						.getMainFrame()
						.getUndoManager()
						.addEdit(
							new BlankableIntegerFieldBlankEdit(source, editPresentationName)
								.doo());
				else
					new BlankableIntegerFieldBlankEdit(source, editPresentationName).doo();
				// demande une mise à jour du champ
				MainFrame.getMainFrame().updateAll();
				// Set only when a blank edit happened.
				virgin = true;
			}
			return true;
		}

		// Etape 2 - Transforme cette chaine en nombre entier (Integer.MAX_VALUE signale un échec)
		int value = formatValue(text);
		// Integer.MAX_VALUE stands for a parse failure, so that number itself can never be
		// committed, even if typed and allowed by max.
		if (value == Integer.MAX_VALUE) {
			setBackground(ERROR_COLOR);
			// Focus is only requested when the field is visible.
			if (isVisible())
				requestFocusInWindow();
			// Sélectionne tout le texte du champ, afin qu'il soit directement remplaçable
			selectAll();
			virgin = false;
			// State and source stay unchanged on failure.
			return false;
		}

		// Etape 3 - Si la valeur est en-deçà du minimum ou au-delà du maximum, ce qui n'est pas grave,
		// la ramène dans l'intervalle et la réécrit dans le champ
		if (value < min)
			value = min;
		// Out-of-range input is clamped silently rather than rejected.
		if (value > max)
			value = max;
		setBackground(NORMAL_COLOR);
		final String formattedValue = "" + value;
		// The clamped number is written back so the text shows what the source receives.
		setText(formattedValue);

		// Etape 4 - Envoie la nouvelle valeur du champ à la source
		// Si la valeur de la source a changé...
		if (value != lastCommitedValue || !lastEnteredStatus) {
			// Enrole l'ordre d'édition
			final int oldValue = lastCommitedValue;
			// Updated before the edit runs so a reentrant refresh sees the new state.
			lastCommitedValue = value;
			lastEnteredStatus = true;
			// Without a presentation name the edit is applied but not undoable.
			if (editPresentationName != null)
				MainFrame.getMainFrame().getUndoManager()
					.addEdit(new BlankableIntegerFieldEdit(oldValue, value, source, editPresentationName).doo());
			else
				new BlankableIntegerFieldEdit(oldValue, value, source, editPresentationName).doo();
			// Demande la mise à jour du champ
			MainFrame.getMainFrame().updateAll();
		}

		// Etape 5 - Sélectionne tout le texte du champ
		selectAll();
		virgin = true;
		return true;
	}

	/**
	 * Remet la dernière valeur valide renvoyée par la source.
	 */
	@Override
	protected void cancelEdit() {
		setBackground(NORMAL_COLOR);
		setText(lastEnteredStatus ? "" + lastCommitedValue : "");
		// Sélectionne tout le texte du champ, afin qu'il soit directement remplaçable
		selectAll();
		virgin = true;
	}

	/**
	 * Le champ va rechercher dans la source la valeur à afficher.
	 */
	@Override
	public void updateValueFromSource() {
		// Récupère la valeur
		lastEnteredStatus = source.isEntered();
		// No formatter round trip for integers; the source value is used as is, then clamped.
		int value = source.getValue();
		if (value < min)
			value = min;
		if (value > max)
			value = max;
		// Clamping is local; the source keeps its out-of-range value.
		if (value != lastCommitedValue)
			lastCommitedValue = value;
		// Remet le champ dans son état neutre
		setBackground(NORMAL_COLOR);
		// The text is rebuilt even if nothing changed, dropping pending typing.
		setText(lastEnteredStatus ? "" + lastCommitedValue : "");
		selectAll();
		virgin = true;
	}

	/**
	 * Adds the entered flag; blank is stored as entered=false, not as a special number.
	 */
	public static interface BlankableIntegerSource extends AbstractIntegerField.AbstractIntegerSource {
		public boolean isEntered();
		public void setEntered(final boolean entered);
	}
}
