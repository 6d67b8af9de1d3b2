package evrilio.talren.gui.undo.component;

import java.awt.event.InputEvent;
import java.awt.event.MouseWheelEvent;
import java.awt.event.MouseWheelListener;

import evrilio.common.Formatter;
import evrilio.talren.business.variability.ParameterDescriptor;
import evrilio.talren.gui.MainFrame;
import evrilio.talren.gui.undo.BlankableDoubleFieldBlankEdit;
import evrilio.talren.gui.undo.BlankableDoubleFieldEdit;

/**
 * Double field that may also be left empty; emptiness is tracked apart from the numeric value,
 * which keeps its last committed number while blank.
 */
@SuppressWarnings("serial")
public class BlankableDoubleField extends AbstractDoubleField<BlankableDoubleField.BlankableDoubleSource> {
	// ============================================================================================================================
	// ATTRIBUTS
	// ============================================================================================================================
	/**
	 * Indique si une valeur était entrée lors du dernier commit ou de la dernière mise à jour depuis la source
	 */
	private boolean lastEnteredStatus;

	// ============================================================================================================================
	// CONSTRUCTEURS
	// ============================================================================================================================
	public BlankableDoubleField(final BlankableDoubleSource source,
		final ParameterDescriptor<?> parameterDescriptor) {
		// All bounds, step, formatter and undo name come from the descriptor's field helper.
		this(source, parameterDescriptor.getFieldHelper().getFieldMin(),
			parameterDescriptor.getFieldHelper().getFieldMax(),
			parameterDescriptor.getFieldHelper().getFieldStep(),
			parameterDescriptor.getFieldHelper().getFieldFormatter(),
			parameterDescriptor.getFieldHelper().getFieldEditPresentationName());
	}

	public BlankableDoubleField(final BlankableDoubleSource source, final double min, final double max,
		final double step, final Formatter formatter,
		final String editPresentationName) {
		super(source, min, max, step, formatter, editPresentationName);
		// Must run after super, which has already validated the source value even when the source
		// is not entered.
		lastEnteredStatus = source.isEntered();
		// An unentered source shows an empty field even though lastCommitedValue holds a number.
		setText(lastEnteredStatus ? formatValueAsString(lastCommitedValue) : "");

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
					fieldChangeListener.fieldChanged(new FieldChangedEvent(BlankableDoubleField.this));

				// Si aucune valeur n'avait été entrée auparavant, il n'y a aucune valeur à déplacer
				if (!lastEnteredStatus)
					return;

				// Si on a roulé la molette vers le haut, la valeur augmente
				if (e.getWheelRotation() < 0) {
					// Stepping starts from the last committed value, which the commit above has
					// just refreshed from the text.
					double newValue = lastCommitedValue + step;
					if (newValue > max)
						newValue = max; // Cela ne change pas forcément la valeur du champ
					// Change la valeur du champ
					setText(formatValueAsString(newValue));
					// Essaie de sauvegarder cette nouvelle valeur
					if (commitEdit()) {
						// Si le commit a réussi, notifie les FieldChangeListeners de la modification
						// du champ
						for (final FieldChangeListener fieldChangeListener : getFieldChangeListeners())
							fieldChangeListener.fieldChanged(new FieldChangedEvent(BlankableDoubleField.this));
					}
				}
				// Si on a roulé la molette vers le bas, la valeur diminue
				else {
					double newValue = lastCommitedValue - step;
					if (newValue < min)
						newValue = min; // Cela ne change pas forcément la valeur du champ
					// Change la valeur du champ
					setText(formatValueAsString(newValue));
					// Essaie de sauvegarder cette nouvelle valeur
					if (commitEdit()) {
						// Si le commit a réussi, notifie les FieldChangeListeners de la modification
						// du champ
						for (final FieldChangeListener fieldChangeListener : getFieldChangeListeners())
							fieldChangeListener.fieldChanged(new FieldChangedEvent(BlankableDoubleField.this));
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
		// Before the main frame exists, nothing is committed and the text is reported as accepted,
		// because the undo manager and updateAll are reached through it.
		if (!MainFrame.isMainFrameInitialized())
			return true;

		// Etape 1 - Récupère le texte du champ
		final String text = getText();
		// S'il est vide, la valeur lui signalant que la valeur était vide auparavant doit être
		// remise à false
		if (text.isEmpty()) {
			// Clearing an already empty field records nothing; only the entered-to-blank
			// transition creates an edit.
			if (lastEnteredStatus) {
				// Cleared before the edit runs so that updateAll cannot see a stale entered
				// status.
				lastEnteredStatus = false;
				// Enrolle l'ordre de blankage
				if (editPresentationName != null)
					MainFrame.getMainFrame().getUndoManager()
						.addEdit(new BlankableDoubleFieldBlankEdit(source,
							editPresentationName).doo());
				else
					new BlankableDoubleFieldBlankEdit(source, editPresentationName).doo();
				// Demande la mise à jour du champ
				MainFrame.getMainFrame().updateAll();
				// Set only when a blank edit happened; a repeated empty commit leaves virgin
				// unchanged.
				virgin = true;
			}
			return true;
		}

		// Etape 2 - Transforme le texte en nombre
		double value = formatValue(text);
		// Infinity is rejected along with NaN, since neither could be clamped into [min, max].
		if (Double.isNaN(value) || Double.isInfinite(value)) {
			setBackground(ERROR_COLOR);
			// Focus is only requested when visible; asking for focus on a hidden component would
			// fail.
			if (isVisible())
				requestFocusInWindow();
			// Sélectionne tout le texte du champ, afin qu'il soit directement remplaçable
			selectAll();
			virgin = false;
			// On failure the source, lastCommitedValue and lastEnteredStatus are left untouched.
			return false;
		}

		// Etape 3 - Si la valeur est en-deçà du minimum ou au-delà du maximum, ce qui n'est pas grave,
		// la réécrit avec les méthodes du formatter
		if (value < min)
			value = min;
		if (value > max)
			value = max;
		setBackground(NORMAL_COLOR);
		final String formattedValue = formatValueAsString(value);
		// The clamped value is written back so the text matches what is sent to the source, e.g.
		// 150 with max 100 shows 100.
		setText(formattedValue);

		// Etape 4 - Envoie la nouvelle valeur du champ à la source
		// Si la valeur de la source a changé...
		if (value != lastCommitedValue || !lastEnteredStatus) {
			// Enrole l'ordre d'édition
			final double oldValue = lastCommitedValue;
			// Fields are updated before doo() and updateAll, so any reentrant refresh sees the new
			// state.
			lastCommitedValue = value;
			lastEnteredStatus = true;
			// Without a presentation name the edit is applied but not recorded, so it cannot be
			// undone.
			if (editPresentationName != null)
				MainFrame.getMainFrame()
					.getUndoManager()
					.addEdit(
						new BlankableDoubleFieldEdit(oldValue, value, source, editPresentationName,
							formatter).doo());
			else
				new BlankableDoubleFieldEdit(oldValue, value, source, editPresentationName, formatter).doo();
			// Refreshes every view, which may call updateValueFromSource on this field.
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
		setText(lastEnteredStatus ? formatValueAsString(lastCommitedValue) : "");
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
		// The value is read and clamped even when the source is not entered, so unblanking later
		// shows a valid number.
		double value = formatValue(source.getValue());
		if (value < min)
			value = min;
		if (value > max)
			value = max;
		// Source values outside [min, max] are clamped only locally; the source itself is not
		// written back.
		if (value != lastCommitedValue)
			lastCommitedValue = value;
		// Remet le champ dans son état neutre
		setBackground(NORMAL_COLOR);
		// The text is rebuilt even when the value is unchanged, discarding any pending typing.
		setText(lastEnteredStatus ? formatValueAsString(lastCommitedValue) : "");
		selectAll();
		virgin = true;
	}

	// --------------------------------------------
	// SETTERS
	// --------------------------------------------
	/**
	 * Change le Formatter utilisé par le champ. Si la valeur du champ était valide auparavant, et qu'elle est toujours valide,
	 * alors elle sera reformatée avec la nouvelle syntaxe. Sinon, l'effet du changement de Formatteur sera visible au prochain
	 * updateValueFromSource().
	 * Les valeurs minimales, maximales et le pas du champ seront également toutes reformatées avec cette nouvelle syntaxe.
	 * Les FieldChangeListeners seront notifiés si la valeur du champ a changé, ou s'il a commité une valeur pas encore comittée.
	 * @param formatter le nouveau Formatter à utiliser
	 * @exception IllegalArgumentException si le Formatter fourni est null
	 */
	@Override
	public void setFormatter(Formatter formatter) {
		// Vérifications préliminaires
		if (formatter == null)
			throw new IllegalArgumentException("Formatter is null");
		// Same instance means no work; an equal but distinct formatter still triggers full
		// reformatting.
		if (formatter == this.formatter)
			return;
		// Si une valeur était en cours de modification, essaie de la commiter. Si l'opération a
		// réussie, renvoie
		// un FieldChangedEvent
		if (!commitEdit())
			cancelEdit(); // Si l'opération a échouée, remet le texte du champ dans son état, en attendant
							// que le formatteur soit changé
		else {
			// Notifie les FieldChangeListeners du commit
			for (final FieldChangeListener fieldChangeListener : getFieldChangeListeners())
				fieldChangeListener.fieldChanged(new FieldChangedEvent(this));
		}
		// Change le formatter
		this.formatter = formatter;
		// Convertit les valeurs min, max et pas
		min = formatValue(min);
		// Min, max and step are rounded through the new formatter, so a finer step may become 0
		// with a coarser one.
		max = formatValue(max);
		step = formatValue(step);
		// Si aucune valeur n'était entrée auparavant, aucune valeur n'a besoin d'être formatée
		if (!lastEnteredStatus)
			return;
		// Formate la valeur du champ avec le nouveau Formatter
		double value = formatValue(lastCommitedValue);
		// Si la valeur est maintenant en-deçà du minimum ou au-delà du maximum, ce qui n'est pas grave,
		// la réécrit avec les méthodes du formatter
		if (value < min)
			value = min;
		// Reformatting can shift the value past the new bounds, e.g. 0.05 with min 0.05 rounding
		// to 0.1 or 0.0.
		if (value > max)
			value = max;
		// Si la valeur n'a pas changé, l'opération est terminée
		if (value == lastCommitedValue)
			return;
		// Remplace la valeur du champ par la nouvelle valeur
		setText(formatValueAsString(value));
		// Essaie de sauvegarder cette nouvelle valeur
		// Si le commit a réussi, notifie les FieldChangeListeners de la modification du champ
		if (commitEdit())
			for (final FieldChangeListener fieldChangeListener : getFieldChangeListeners())
				fieldChangeListener.fieldChanged(new FieldChangedEvent(this));
	}

	/**
	 * Adds the entered flag; a blank field is stored as entered=false rather than as a special
	 * number.
	 */
	public static interface BlankableDoubleSource extends AbstractDoubleField.AbstractDoubleSource {
		public boolean isEntered();
		public void setEntered(final boolean entered);
	}

}
