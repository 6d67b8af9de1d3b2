/*
 * Builds and shows a modal, fixed-size dialog drawn over a background image. The dialog carries a
 * localized HTML text block with the user name, host name, operating system, Java runtime and
 * version strings. Its close button disposes the dialog, and a click anywhere else on the
 * background opens the vendor site in the default browser. Because the dialog is modal and the
 * constructor ends with setVisible(true), constructing it blocks the caller until the dialog is
 * closed.
 */
package evrilio.talren.gui;

import java.awt.BorderLayout;
import java.awt.Cursor;
import java.awt.Desktop;
import java.awt.Dimension;
import java.awt.Frame;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.net.InetAddress;
import java.net.URI;
import java.util.Properties;

import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JPanel;

import evrilio.common.Common;
import evrilio.common.LoggedDialog;
import evrilio.common.PanelImage;
import evrilio.common.Resource;
import evrilio.talren.gui.image.Image;

/**
 * Fenêtre "à propos".
 */
public class AboutDialog extends LoggedDialog {
    /**
     * Constructeur.
     *
     * @param parent Fenêtre parente
     */
    public AboutDialog(Frame parent) {
        // The title adds an LT suffix when the launcher reports LT mode, and the final true makes
        // the dialog modal.
        super(parent, Resource.getLabel("a_propos_de") + " Talren" + (Launcher.isLtMode() ? " LT" : "") +
                " v" + "5.2.10", true);

        JPanel jpFond = new PanelImage(Image.getImage("talren_about.png"));
        // With a null layout, every child is placed by absolute setBounds, and those coordinates
        // assume the 400x400 panel.
        jpFond.setLayout(null);
        jpFond.setPreferredSize(new Dimension(400, 400));

        final Properties systemProperties = System.getProperties();

        String systemName;

        // If the local host name cannot be resolved, "?" is shown instead so the dialog still
        // opens.
        try {
            systemName = InetAddress.getLocalHost().getHostName();
        } catch (Exception e) {
            systemName = "?";
        }

        // The html wrapper makes the JLabel render each br tag as a line break.
        String text = "<html>";
        text += Resource.getLabel("contenu_a_propos") + "<br/><br/>";
        text += Resource.getLabel("nom_utilisateur") + " : " + systemProperties.getProperty("user.name") + "<br/>";
        text += Resource.getLabel("nom_machine") + " : " + systemName + "<br/>";
        text += Resource.getLabel("version_systeme") + " : " + systemProperties.getProperty("os.name") + " " +
                (Common.is64BitOS() ? "64" : "32") + " bits<br/>";
        // This reports the JVM data model, whereas the line above reports the OS word size, so a
        // 32-bit JVM on a 64-bit OS shows both values; if the property is absent, the
        // concatenation prints "null".
        text += Resource.getLabel("version_java") + " : " + systemProperties.getProperty("java.version") + " " +
                System.getProperty("sun.arch.data.model") + " bits<br/>";
        text += Resource.getLabel("version_talren") + " : " + "5.2.10" +
                (Launcher.isLtMode() ? " (LT)" : "") + "<br/>";
        text += Resource.getLabel("version_tscommon") + " : " + "2.2.1" + "<br/><br/>";
        text += Resource.getLabel("contenu_iddn") + "<br/>";
        text += "</html>";

        JLabel jlTexte = new JLabel(text);
        jlTexte.setBounds(10, 60, 380, 250);
        jpFond.add(jlTexte);

        JButton aProposButton = new JButton(Resource.getLabel("fermer"));
        aProposButton.addActionListener(new ActionListener() {
            @Override public void actionPerformed(ActionEvent ev) {
                dispose();
            }
        });
        aProposButton.setBounds(160, 360, 70, 20);
        // The button is reset to the default cursor because otherwise it would inherit the hand
        // cursor set on the background below.
        aProposButton.setCursor(Cursor.getDefaultCursor());
        jpFond.add(aProposButton);

        jpFond.setCursor(new Cursor(Cursor.HAND_CURSOR));
        jpFond.setToolTipText(Resource.getLabel("naviguer_site"));
        // If browsing fails, for example because the desktop API is unsupported, the stack trace
        // is printed and the dialog stays open.
        jpFond.addMouseListener(new MouseAdapter() {
            @Override public void mouseClicked(MouseEvent e) {
                try {
                    Desktop.getDesktop().browse(new URI("http://www.software-vendor.example"));
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
            }
        });

        getContentPane().setLayout(new BorderLayout());
        getContentPane().add(jpFond, BorderLayout.CENTER);

        setSize(400, 420);
        setResizable(false);
        // Centres the dialog on the parent, so a non-null parent is required; for example, a
        // parent at x=100 with width 1000 gives 100 + 500 - 200 = 400.
        setLocation(parent.getX() + (parent.getWidth() / 2) - (getWidth() / 2),
                parent.getY() + (parent.getHeight() / 2) - (getHeight() / 2));
        setDefaultCloseOperation(JDialog.DISPOSE_ON_CLOSE);
        setVisible(true);
    }
}
