/*
 * Binds a text area to a text source and records an undoable TextEdit each time focus leaves it
 * with text that differs from the last committed value. lastCommitedText is the baseline for both
 * the change test and the edit's old text.
 */
package evrilio.talren.gui.undo.component;

import java.awt.event.FocusAdapter;
import java.awt.event.FocusEvent;

import javax.swing.JTextArea;

import evrilio.talren.gui.MainFrame;

/**
 * Zone de texte annulable, validée à la perte du focus.
 */
@SuppressWarnings("serial")
public class UndoableTextArea extends JTextArea implements UndoableTextComponent {
	private final TextSource textSource;
	private final String editPresentationName;
	private String lastCommitedText;

	public UndoableTextArea(TextSource textSource, String editPresentationName) {
		super(textSource.getText());
		this.textSource = textSource;
		this.editPresentationName = editPresentationName;
		lastCommitedText = getText();
		addFocusListener(new FocusAdapter() {
			@Override
			public void focusLost(FocusEvent e) {
				commitText();
			}
		});
	}

	/**
	 * Envoie le texte du champ à la source s'il a changé.
	 */
	private void commitText() {
		if (!MainFrame.isMainFrameInitialized() || getText().equals(lastCommitedText)) {
			return;
		}
		String oldText = lastCommitedText;
		lastCommitedText = getText();
		MainFrame.getMainFrame().getUndoManager().addEdit(new TextEdit(oldText, lastCommitedText, textSource, editPresentationName).doo());
		MainFrame.getMainFrame().updateAll();
	}

	public void updateTextFromSource() {
		// Resetting the baseline before setText keeps the next focus loss from recording the
		// source's own text as a user change.
		lastCommitedText = textSource.getText();
		setText(lastCommitedText);
	}
}
