package evrilio.talren.gui.undo.component;

import java.awt.event.InputEvent;
import java.awt.event.MouseWheelEvent;
import java.awt.event.MouseWheelListener;

import evrilio.common.Formatter;
import evrilio.talren.business.variability.ParameterDescriptor;
import evrilio.talren.gui.MainFrame;
import evrilio.talren.gui.undo.DoubleFieldEdit;

/**
 * Double field that always holds a number; unlike the blankable variant, empty text is a parse
 * error.
 */
@SuppressWarnings("serial")
public class DoubleField extends AbstractDoubleField<DoubleField.DoubleSource> {
	/**
	 * Bounds, step, formatter and undo name come from the descriptor's field helper.
	 */
	public DoubleField(final DoubleSource source, final ParameterDescriptor<?> parameterDescriptor) {
		this(source, parameterDescriptor.getFieldHelper().getFieldMin(),
			parameterDescriptor.getFieldHelper().getFieldMax(),
			parameterDescriptor.getFieldHelper().getFieldStep(),
			parameterDescriptor.getFieldHelper().getFieldFormatter(),
			parameterDescriptor.getFieldHelper().getFieldEditPresentationName());
	}

	public DoubleField(final DoubleSource source, final double min, final double max, final double step,
		final Formatter formatter,
		final String editPresentationName) {
		super(source, min, max, step, formatter, editPresentationName);
		// lastCommitedValue is already formatted and validated by the super constructor.
		setText(formatValueAsString(lastCommitedValue));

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
					fieldChangeListener.fieldChanged(new FieldChangedEvent(DoubleField.this));

				// Si on a roulé la molette vers le haut, la valeur augmente
				if (e.getWheelRotation() < 0) {
					// Stepping starts from the value just committed, so pending typing is applied
					// first.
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
							fieldChangeListener.fieldChanged(new FieldChangedEvent(DoubleField.this));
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
							fieldChangeListener.fieldChanged(new FieldChangedEvent(DoubleField.this));
					}
				}
			}
		});
	}

	/**
	 * Le texte du champ est transformé en nombre par la méthode formatValue(). S'il s'agit d'un nombre valide, celui-ci
	 * est ramené entre le minimum et le maximum puis envoyé à la source.
	 * Si le nombre n'a pas pu être lu, la couleur du champ est mise en rouge et le focus est remis sur le champ.
	 */
	@Override
	protected boolean commitEdit() {
		// Before the main frame exists, nothing is committed and the text is reported as accepted.
		if (!MainFrame.isMainFrameInitialized())
			return true;

		// Etape 1 - Récupère le texte du champ
		final String text = getText();

		// Etape 2 - Transforme le texte en nombre
		double value = formatValue(text);
		// Empty text cannot parse, so clearing this field is an error rather than a blank.
		if (Double.isNaN(value) || Double.isInfinite(value)) {
			setBackground(ERROR_COLOR);
			// Focus is only requested when visible.
			if (isVisible())
				requestFocusInWindow();
			// Sélectionne tout le texte du champ, afin qu'il soit directement remplaçable
			selectAll();
			virgin = false;
			// Source and lastCommitedValue stay unchanged on failure.
			return false;
		}

		// Etape 3 - Si la valeur est en-deçà du minimum ou au-delà du maximum, ce qui n'est pas grave,
		// la réécrit avec les méthodes du formatter
		if (value < min)
			value = min;
		// Out-of-range input is clamped silently, e.g. -5 with min 0 becomes 0.
		if (value > max)
			value = max;
		setBackground(NORMAL_COLOR);
		final String formattedValue = formatValueAsString(value);
		// Writes back the formatted clamped value, so "1e3" may appear as "1000" or similar.
		setText(formattedValue);

		// Etape 4 - Envoie la nouvelle valeur du champ à la source
		// Si la valeur de la source a changé...
		if (value != lastCommitedValue) {
			// Enrole l'ordre d'édition
			final double oldValue = lastCommitedValue;
			// Updated before doo() so a reentrant refresh sees the new value.
			lastCommitedValue = value;
			// Without a presentation name the edit is applied but not undoable.
			if (editPresentationName != null)
				MainFrame
					.getMainFrame()
					.getUndoManager()
					.addEdit(
						new DoubleFieldEdit(oldValue, value, source, editPresentationName, formatter)
							.doo());
			else
				new DoubleFieldEdit(oldValue, value, source, editPresentationName, formatter).doo();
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
		// Restores the committed value in the current formatter's form.
		setText(formatValueAsString(lastCommitedValue));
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
		double value = formatValue(source.getValue());
		// Clamping is local; the source is not written back.
		if (value < min)
			value = min;
		if (value > max)
			value = max;
		if (value != lastCommitedValue)
			lastCommitedValue = value;
		// Remet le champ dans son état neutre
		setBackground(NORMAL_COLOR);
		// The text is rebuilt even when the value is unchanged.
		setText(formatValueAsString(lastCommitedValue));
		selectAll();
		virgin = true;
	}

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
		// Same instance means no work; a distinct but equal formatter still reformats.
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
		// Rounded through the new formatter, so a finer step may become 0.
		max = formatValue(max);
		// Unlike the blankable field, reformatting always goes on since a value is always present.
		step = formatValue(step);
		// Formate la valeur du champ avec le nouveau Formatter
		double value = formatValue(lastCommitedValue);
		// Si la valeur est maintenant en-deçà du minimum ou au-delà du maximum, ce qui n'est pas grave,
		// la réécrit avec les méthodes du formatter
		if (value < min)
			value = min;
		// Reformatting may push the value out of the new bounds, so clamping is repeated.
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
	 * No additions; exists so DoubleField has its own source type.
	 */
	public static interface DoubleSource extends AbstractDoubleField.AbstractDoubleSource {
	}

}
