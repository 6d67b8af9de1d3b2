/*
 * Modal dialog that edits a text block's text in a single field. The constructor builds the dialog
 * and also shows it, so it returns only after the dialog closes. OK and Enter copy the field into
 * the block and close; Cancel closes without touching the block.
 */
package evrilio.talren.gui.print.block;

import java.awt.BorderLayout;
import java.awt.FlowLayout;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JButton;
import javax.swing.JPanel;
import javax.swing.JTextField;

import evrilio.common.LoggedDialog;
import evrilio.common.Resource;

/**
 * Dialogue modal de modification du texte d'un commentaire ({@link ModifiableTextBlock}) de
 * l'aperçu avant impression. Un texte vidé fait retirer le commentaire par l'appelant.
 */
@SuppressWarnings("serial")
public class TextBlockModificationWizard extends LoggedDialog {

	public TextBlockModificationWizard(final Window owner, final ModifiableTextBlock textBlock) {
		super(owner, Resource.getLabel("modifier_commentaire"), true);
		final JTextField textField = new JTextField(textBlock.getText(), 40);
		// Shared by the text field and the OK button, so Enter and OK behave identically.
		final ActionListener okListener = new ActionListener() {
			@Override
			public void actionPerformed(final ActionEvent e) {
				textBlock.setText(textField.getText());
				dispose();
			}
		};
		textField.addActionListener(okListener);
		final JButton okButton = new JButton(Resource.getLabel("ok"));
		okButton.addActionListener(okListener);
		final JButton cancelButton = new JButton(Resource.getLabel("annuler"));
		cancelButton.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(final ActionEvent e) {
				dispose();
			}
		});
		final JPanel buttonPanel = new JPanel(new FlowLayout(FlowLayout.RIGHT));
		buttonPanel.add(okButton);
		buttonPanel.add(cancelButton);
		final JPanel mainPanel = new JPanel(new BorderLayout(5, 5));
		mainPanel.add(textField, BorderLayout.CENTER);
		mainPanel.add(buttonPanel, BorderLayout.SOUTH);
		setContentPane(mainPanel);
		// pack sizes the dialog around the 40-column field before it is centred on the owner.
		pack();
		setLocationRelativeTo(owner);
		// Because the dialog is modal, this call blocks until OK, Enter or Cancel disposes it.
		setVisible(true);
	}
}
