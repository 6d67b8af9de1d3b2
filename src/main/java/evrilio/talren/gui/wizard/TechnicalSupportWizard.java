/*
 * Shows a dialog where the user describes what they were doing, above a read-only report built
 * from the error and the runtime environment. Save writes the description and the report to a
 * UTF-8 text file the user picks. Copy puts the same text on the system clipboard. Cancel only
 * closes the dialog. Only the save and copy handlers set the success flag, just before they
 * dispose the dialog, so cancelling or closing the window leaves it false.
 */
package evrilio.talren.gui.wizard;

import java.awt.BorderLayout;
import java.awt.FlowLayout;
import java.awt.Toolkit;
import java.awt.Window;
import java.awt.datatransfer.StringSelection;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.File;
import java.io.IOException;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Date;

import javax.swing.JButton;
import javax.swing.JFileChooser;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JSplitPane;
import javax.swing.JTextArea;

import evrilio.common.LoggedDialog;
import evrilio.common.Resource;

/**
 * Rapport d'erreur pour le support technique, proposé par le dialogue d'erreur. L'utilisateur
 * décrit ce qu'il faisait ; le rapport (description, erreur, pile d'appels, environnement) est
 * enregistré dans un fichier texte ou copié dans le presse-papiers, pour être joint à un courrier
 * au support. Rien n'est envoyé par le programme lui-même.
 */
@SuppressWarnings("serial")
public class TechnicalSupportWizard extends LoggedDialog
{
    /**
     * Set to true only after a successful save or copy; read by the caller through isSuccessful.
     */
    private boolean successful = false;

    public TechnicalSupportWizard(Window owner, final Throwable throwable)
    {
        super(owner, Resource.getLabel("envoyer_support"), true);
        JPanel mainPanel = new JPanel(new BorderLayout());
        final JTextArea descriptionArea = new JTextArea(6, 50);
        descriptionArea.setLineWrap(true);
        descriptionArea.setWrapStyleWord(true);
        // The report is built once, when the dialog is created. It is not editable, but save and
        // copy take it back from the area's current text.
        final JTextArea reportArea = new JTextArea(createReport(throwable), 12, 50);
        reportArea.setEditable(false);
        JPanel descriptionPanel = new JPanel(new BorderLayout());
        descriptionPanel.add(new JLabel(Resource.getLabel("description_probleme")), BorderLayout.NORTH);
        descriptionPanel.add(new JScrollPane(descriptionArea), BorderLayout.CENTER);
        JSplitPane splitPane = new JSplitPane(JSplitPane.VERTICAL_SPLIT, descriptionPanel, new JScrollPane(reportArea));
        mainPanel.add(splitPane, BorderLayout.CENTER);

        JPanel buttonPanel = new JPanel(new FlowLayout(FlowLayout.RIGHT));
        JButton saveButton = new JButton(Resource.getLabel("enregistrer_rapport"));
        saveButton.addActionListener(new ActionListener()
        {
            public void actionPerformed(ActionEvent e)
            {
                JFileChooser fileChooser = new JFileChooser();
                fileChooser.setSelectedFile(new File("rapport_erreur.txt"));
                // Closing the file chooser without approving leaves the dialog open and the flag
                // false.
                if (fileChooser.showSaveDialog(TechnicalSupportWizard.this) != JFileChooser.APPROVE_OPTION)
                    return;
                try
                {
                    // Writes the whole text in one call, creating the file or replacing an
                    // existing one with the same name.
                    Files.write(fileChooser.getSelectedFile().toPath(),
                                getFullReport(descriptionArea.getText(), reportArea.getText()).getBytes(StandardCharsets.UTF_8));
                    successful = true;
                    dispose();
                }
                catch (IOException ex)
                {
                    // After a write error the dialog stays open with the flag false, so the user
                    // can try another file or copy the report instead.
                    JOptionPane.showMessageDialog(TechnicalSupportWizard.this, ex.getLocalizedMessage(), Resource.getLabel("erreur"),
                                                  JOptionPane.ERROR_MESSAGE);
                }
            }
        });
        buttonPanel.add(saveButton);
        JButton copyButton = new JButton(Resource.getLabel("copier_rapport"));
        copyButton.addActionListener(new ActionListener()
        {
            public void actionPerformed(ActionEvent e)
            {
                // No clipboard owner is passed, so nothing is notified when another program
                // replaces the contents.
                Toolkit.getDefaultToolkit().getSystemClipboard()
                       .setContents(new StringSelection(getFullReport(descriptionArea.getText(), reportArea.getText())), null);
                successful = true;
                dispose();
            }
        });
        buttonPanel.add(copyButton);
        JButton cancelButton = new JButton(Resource.getLabel("annuler"));
        cancelButton.addActionListener(new ActionListener()
        {
            public void actionPerformed(ActionEvent e)
            {
                dispose();
            }
        });
        buttonPanel.add(cancelButton);
        mainPanel.add(buttonPanel, BorderLayout.SOUTH);
        setContentPane(mainPanel);
        // The layout is packed and centred on the owner before the dialog is made visible, so it
        // first appears at its final size and place.
        pack();
        setLocationRelativeTo(owner);
        setVisible(true);
    }

    /**
     * @return vrai si le rapport a été enregistré ou copié
     */
    public boolean isSuccessful()
    {
        return successful;
    }

    private static String getFullReport(String description, String report)
    {
        // The description comes first, then a blank line, then the report. An empty description
        // still leaves the two line breaks.
        return description + "\n\n" + report;
    }

    private static String createReport(Throwable throwable)
    {
        StringWriter stringWriter = new StringWriter();
        PrintWriter writer = new PrintWriter(stringWriter);
        writer.println(new Date());
        for (String property : new String[] { "java.version", "java.vendor", "os.name", "os.version", "os.arch" })
            writer.println(property + " = " + System.getProperty(property));
        // Integer division to whole megabytes. For example, 2147483648 bytes divided by 1048576
        // gives 2048 Mo.
        writer.println("mémoire max = " + Runtime.getRuntime().maxMemory() / (1024 * 1024) + " Mo");
        writer.println();
        // With a null throwable the report holds only the date and the environment lines.
        if (throwable != null)
            throwable.printStackTrace(writer);
        // Flushes the PrintWriter so that all printed lines reach the StringWriter before its text
        // is read.
        writer.flush();
        return stringWriter.toString();
    }
}
