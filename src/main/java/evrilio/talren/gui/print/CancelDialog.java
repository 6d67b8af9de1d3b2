/*
 * Modal progress dialog for a PDF save, with two volatile flags shared with the worker thread. The
 * cancel button and the window close box set cancelled and close the window through the
 * superclass. An outside call to dispose sets finished instead. After finished is set,
 * setVisible(true) does nothing.
 */
package evrilio.talren.gui.print;

import java.awt.BorderLayout;
import java.awt.FlowLayout;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.WindowConstants;

import evrilio.common.LoggedDialog;
import evrilio.common.Resource;

/**
 * Dialogue modal montré pendant l'enregistrement du PDF : avancement page par page et bouton
 * d'annulation. Le travail, fait sur un autre fil, consulte {@link #isCancelled()} et ferme le
 * dialogue quand il a fini ; s'il a fini avant l'affichage, le dialogue ne s'affiche pas.
 */
@SuppressWarnings("serial")
public class CancelDialog extends LoggedDialog {
	private volatile boolean cancelled = false;
	private volatile boolean finished = false;
	private final JLabel messageLabel;

	public CancelDialog(final Window owner, final int pageCount) {
		super(owner, Resource.getLabel("enregistrement_pdf"), true);
		// Closing is handled by the windowClosing listener, which routes it through cancel.
		setDefaultCloseOperation(WindowConstants.DO_NOTHING_ON_CLOSE);
		// The label starts at page 0 of pageCount; setMessage later replaces the whole text.
		messageLabel = new JLabel(Resource.getLabel("enregistrement_pdf") + " - " + Resource.getLabel("page") + " 0/" + pageCount);
		messageLabel.setBorder(BorderFactory.createEmptyBorder(10, 10, 10, 10));
		final JButton cancelButton = new JButton(Resource.getLabel("annuler"));
		cancelButton.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(final ActionEvent e) {
				cancel();
			}
		});
		addWindowListener(new WindowAdapter() {
			@Override
			public void windowClosing(final WindowEvent e) {
				cancel();
			}
		});
		final JPanel buttonPanel = new JPanel(new FlowLayout(FlowLayout.CENTER));
		buttonPanel.add(cancelButton);
		final JPanel mainPanel = new JPanel(new BorderLayout());
		mainPanel.add(messageLabel, BorderLayout.CENTER);
		mainPanel.add(buttonPanel, BorderLayout.SOUTH);
		setContentPane(mainPanel);
		setSize(380, 120);
		setLocationRelativeTo(owner);
	}

	private void cancel() {
		cancelled = true;
		// Calls super.dispose, so that a cancel closes the window without setting finished.
		super.dispose();
	}

	public boolean isCancelled() {
		return cancelled;
	}

	public void setMessage(final String message) {
		messageLabel.setText(message);
	}

	@Override
	public void setVisible(final boolean visible) {
		// A modal setVisible(true) blocks the caller until the dialog closes; if the work has
		// already disposed it, showing it would leave a dialog open with nothing left to report.
		if (visible && finished) {
			return;
		}
		super.setVisible(visible);
	}

	@Override
	public void dispose() {
		// Setting finished before closing ensures that a later setVisible(true) does not reopen
		// the dialog.
		finished = true;
		super.dispose();
	}
}
