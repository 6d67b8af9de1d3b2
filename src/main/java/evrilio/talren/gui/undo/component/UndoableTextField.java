/*
 * Binds a single-line text field to a text source. Pressing Enter or losing focus commits the
 * text, and a commit records a TextEdit only when the text differs from lastCommitedText.
 */
package evrilio.talren.gui.undo.component;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.FocusAdapter;
import java.awt.event.FocusEvent;

import javax.swing.JTextField;

import evrilio.talren.gui.MainFrame;

/**
 * Champ texte annulable, validé par Entrée ou à la perte du focus.
 */
@SuppressWarnings("serial")
public class UndoableTextField extends JTextField implements UndoableTextComponent {
	private final TextSource textSource;
	private final String editPresentationName;
	private String lastCommitedText;

	public UndoableTextField(TextSource textSource, String editPresentationName) {
		super(textSource.getText());
		this.textSource = textSource;
		this.editPresentationName = editPresentationName;
		// The baseline starts at the text shown, so a field that is left untouched commits
		// nothing.
		lastCommitedText = getText();
		addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				commitText();
			}
		});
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
		// The old text is taken before the baseline moves. When Enter is followed by a focus loss,
		// the second commit sees equal text and returns.
		String oldText = lastCommitedText;
		lastCommitedText = getText();
		MainFrame.getMainFrame().getUndoManager().addEdit(new TextEdit(oldText, lastCommitedText, textSource, editPresentationName).doo());
		MainFrame.getMainFrame().updateAll();
	}

	public void updateTextFromSource() {
		lastCommitedText = textSource.getText();
		setText(lastCommitedText);
	}
}
