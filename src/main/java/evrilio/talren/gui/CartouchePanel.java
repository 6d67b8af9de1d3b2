/*
 * Provides the status strip along the bottom of the main window. The left group shows the date,
 * the locale and a heap-usage indicator, and the right group shows the licence holder, the licence
 * type and the latest information message. A background thread started by the constructor, and the
 * update method, both recompute the heap ratios ue1 and ue2 and restyle the indicator while
 * holding lockObject. Calls to addHistoryLine append to a history list and show the newest line.
 * Clicking the information label opens a HistoryWindow listing every line, anchored just above the
 * label.
 */
package evrilio.talren.gui;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.GridLayout;
import java.awt.Point;
import java.awt.Toolkit;
import java.awt.Window;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.awt.geom.Rectangle2D;
import java.lang.management.ManagementFactory;
import java.lang.management.MemoryMXBean;
import java.text.SimpleDateFormat;
import java.util.Date;

import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;
import javax.swing.SwingConstants;
import javax.swing.SwingUtilities;

import evrilio.common.Common;
import evrilio.common.DllLink;
import evrilio.common.List2;
import evrilio.common.LoggedThread;
import evrilio.common.LoggedWindow;
import evrilio.common.Resource;
import evrilio.common.SmartList;
import evrilio.common.Tools;

/**
 * Cartouche de la fenêtre principale.
 */
public class CartouchePanel extends JPanel {
    /** Date (libellé jour/mois/année). */
    private final JLabel dateLabel;

    /** Label de langue. */
    private final JLabel languageLabel;

    /** Indicateur de l'expérience utilisateur (qualité et occupation mémoire). */
    private final JLabel userExperienceLabel;

    /** Valeur de l'expérience utilisateur (occupation mémoire). */
    private double ue1;

    /** Valeur de l'expérience utilisateur (mémoire réservée). */
    private double ue2;

    /** Nom de l'entreprise titulaire de la licence. */
    private final JLabel companyNameLabel;

    /** Type de licence. */
    private final JLabel licenseLabel;

    /** Boîte de commentaire. */
    private final JLabel infoLabel;

    /** Historique de toutes les lignes d'informations. */
    private final List2<HistoryLine> history;

    /** Dernière fenêtre d'historique ouverte. */
    private HistoryWindow lastHistoryWindow;

    /** Verrou pour modifier la qualité de l'expérience utilisateur depuis l'affichage. */
    private final Object lockObject;

    /**
     * Constructeur.
     */
    public CartouchePanel() {
        // The BorderLayout lets the two label groups sit against the west and east edges.
        super(new BorderLayout());
        // The lock is created first because the refresher thread started at the end of this
        // constructor synchronizes on it.
        this.lockObject = new Object();

        final Font typo = new Font("sansserif", Font.PLAIN, 10);
        // Every label border uses a shade one step darker than the panel background.
        Color couleur = getBackground().darker();

        // The date is captured once, when the panel is built.
        dateLabel = new JLabel("" + new SimpleDateFormat("dd/MM/yyyy").format(new Date()));
        dateLabel.setBorder(BorderFactory.createLineBorder(couleur));
        dateLabel.setVerticalAlignment(SwingConstants.BOTTOM);
        // Setting the minimum, preferred and maximum sizes to the same value stops BoxLayout from
        // stretching or shrinking the label.
        dateLabel.setPreferredSize(new Dimension(80, 18));
        dateLabel.setMinimumSize(new Dimension(80, 18));
        dateLabel.setMaximumSize(new Dimension(80, 18));
        dateLabel.setFont(typo);

        // The leading space pads the locale text away from the border.
        languageLabel = new JLabel(" " + Resource.getLocale());
        languageLabel.setBorder(BorderFactory.createLineBorder(couleur));
        languageLabel.setPreferredSize(new Dimension(100, 18));
        languageLabel.setMinimumSize(new Dimension(100, 18));
        languageLabel.setMaximumSize(new Dimension(100, 18));
        languageLabel.setVerticalAlignment(SwingConstants.BOTTOM);
        languageLabel.setFont(typo);

        // The ratios start at zero, so no bar is painted until the first measurement.
        ue1 = ue2 = 0;
        userExperienceLabel = new JLabel(Resource.getLabel("qualite_experience_utilisateur") + " : " +
                Resource.getLabel("excellente")) {
            // Paints translucent blue bars over the text. The bar widths are the inner width times
            // a ratio; for example, with a width of 250 and ue2 = 0.6 the bar is 246 * 0.6 = 147.6
            // px.
            @Override protected void paintComponent(final Graphics g) {
                super.paintComponent(g);
                try {
                    Graphics2D g2d = (Graphics2D)g;
                    // With an alpha of 20 the bars stay faint, and where the used bar overlaps the
                    // committed bar that area looks darker.
                    g2d.setColor(new Color(0, 0, 255, 20));
                    g2d.fill(new Rectangle2D.Double(2, 2, (getWidth() - 4) * ue2, getHeight() - 4));
                    g2d.fill(new Rectangle2D.Double(2, 2, (getWidth() - 4) * ue1, getHeight() - 4));
                } catch (Exception e) {
                    // L'affichage n'a pu se faire correctement, mais ceci n'a pas d'impact sur le logiciel.
                }
            }
        };
        // The initial green matches the "excellente" band, which applies when ue1 <= 0.5.
        userExperienceLabel.setForeground(Color.GREEN);
        userExperienceLabel.setBorder(BorderFactory.createLineBorder(couleur));
        userExperienceLabel.setPreferredSize(new Dimension(250, 18));
        userExperienceLabel.setMinimumSize(new Dimension(250, 18));
        userExperienceLabel.setMaximumSize(new Dimension(250, 18));
        userExperienceLabel.setVerticalAlignment(SwingConstants.BOTTOM);
        userExperienceLabel.setFont(typo);

        // A single space, rather than empty text, keeps the label's text baseline until update
        // fills it in.
        companyNameLabel = new JLabel(" ");
        companyNameLabel.setBorder(BorderFactory.createLineBorder(couleur));
        companyNameLabel.setPreferredSize(new Dimension(300, 18));
        companyNameLabel.setMinimumSize(new Dimension(300, 18));
        companyNameLabel.setMaximumSize(new Dimension(300, 18));
        companyNameLabel.setVerticalAlignment(SwingConstants.BOTTOM);
        companyNameLabel.setFont(typo);

        licenseLabel = new JLabel(" ");
        licenseLabel.setBorder(BorderFactory.createLineBorder(couleur));
        licenseLabel.setPreferredSize(new Dimension(140, 18));
        licenseLabel.setMinimumSize(new Dimension(140, 18));
        licenseLabel.setMaximumSize(new Dimension(140, 18));
        licenseLabel.setVerticalAlignment(SwingConstants.BOTTOM);
        licenseLabel.setFont(typo);

        infoLabel = new JLabel(" ");
        infoLabel.setBorder(BorderFactory.createLineBorder(couleur));
        infoLabel.setPreferredSize(new Dimension(400, 18));
        infoLabel.setMinimumSize(new Dimension(400, 18));
        infoLabel.setMaximumSize(new Dimension(400, 18));
        infoLabel.setVerticalAlignment(SwingConstants.BOTTOM);
        infoLabel.setFont(typo);
        // A left click toggles the history window, while a right click only closes it.
        infoLabel.addMouseListener(new MouseAdapter() {
            @Override public void mousePressed(final MouseEvent e) {
                if (SwingUtilities.isLeftMouseButton(e)) {
                    // The window hides itself when it loses focus, so the reference can be
                    // non-null yet hidden; in that case a left click builds a new window from the
                    // current history.
                    if (lastHistoryWindow != null && lastHistoryWindow.isVisible()) {
                        lastHistoryWindow.setVisible(false); // Fermeture de la fenêtre
                    } else { // Ouverture de la fenêtre
                        // The HistoryWindow constructor also turns wait mode on, so the call after
                        // it returns is what restores the normal cursor.
                        MainFrame.getMainFrame().getCursorManager().setWaitMode(true);
                        lastHistoryWindow = new HistoryWindow();
                        MainFrame.getMainFrame().getCursorManager().setWaitMode(false);
                    }
                } else if (SwingUtilities.isRightMouseButton(e)) {
                    if (lastHistoryWindow != null && lastHistoryWindow.isVisible()) {
                        lastHistoryWindow.setVisible(false); // Fermeture de la fenêtre
                    }
                }
            }
        });

        // The history grows with every added line, and nothing in this class removes entries.
        history = new SmartList<HistoryLine>();

        // The very large preferred width asks for as much horizontal room as the parent will
        // grant.
        setPreferredSize(new Dimension(10000, 18));
        setMinimumSize(new Dimension(500, 18));

        // BoxLayout needs a reference to its container, so the layout is set after the panel
        // exists.
        JPanel jpSouthWest = new JPanel(null); // Panneau Sud-Ouest
        jpSouthWest.setLayout(new BoxLayout(jpSouthWest, BoxLayout.X_AXIS));
        jpSouthWest.add(dateLabel);
        // The one-pixel struts keep adjacent borders from merging.
        jpSouthWest.add(Box.createHorizontalStrut(1));
        jpSouthWest.add(languageLabel);
        jpSouthWest.add(Box.createHorizontalStrut(1));
        jpSouthWest.add(userExperienceLabel);

        JPanel jpSouthEast = new JPanel(null); // Panneau Sud-Est
        jpSouthEast.setLayout(new BoxLayout(jpSouthEast, BoxLayout.X_AXIS));
        jpSouthEast.add(companyNameLabel);
        jpSouthEast.add(Box.createHorizontalStrut(1));
        jpSouthEast.add(licenseLabel);
        jpSouthEast.add(Box.createHorizontalStrut(1));
        jpSouthEast.add(infoLabel);

        add(jpSouthWest, BorderLayout.WEST);
        add(jpSouthEast, BorderLayout.EAST);

        new LoggedThread((Window)null, "userExperienceRefresher") {
            public void run2() {
                try {
                    // The first measurement is delayed by about five seconds after construction.
                    sleep(5175);
                    while (true) {
                        if (userExperienceLabel.isVisible()) {
                            try {
                                // Holding the lock keeps update() from interleaving its own writes
                                // to ue1, ue2 and the label.
                                synchronized (lockObject) {
                                    MemoryMXBean mmxb = ManagementFactory.getMemoryMXBean();
                                    // The MiB conversions cancel out, so the result is used/max;
                                    // for example, 512 MiB used out of 1024 gives 0.5, which is
                                    // "excellente". If the maximum is undefined, getMax returns
                                    // -1, the ratio becomes negative and falls in the first band.
                                    ue1 = mmxb.getHeapMemoryUsage().getUsed() / 1024d / 1024d /
                                            (mmxb.getHeapMemoryUsage().getMax() / 1024d / 1024d);
                                    ue2 = mmxb.getHeapMemoryUsage().getCommitted() / 1024d / 1024d /
                                            (mmxb.getHeapMemoryUsage().getMax() / 1024d / 1024d);
                                    String oldText = userExperienceLabel.getText();
                                    // The bands are: up to 0.5 green, above that up to 0.8 yellow,
                                    // above that up to 0.9 orange, and red otherwise; for example,
                                    // 0.85 gives "moyenne".
                                    if (ue1 <= 0.5) {
                                        userExperienceLabel.setText(Resource.getLabel("qualite_experience_utilisateur") +
                                                " : " + Resource.getLabel("excellente"));
                                        userExperienceLabel.setForeground(Color.GREEN);
                                    } else if (ue1 <= 0.8) {
                                        userExperienceLabel.setText(Resource.getLabel("qualite_experience_utilisateur") +
                                                " : " + Resource.getLabel("bonne"));
                                        userExperienceLabel.setForeground(Color.YELLOW);
                                    } else if (ue1 <= 0.9) {
                                        userExperienceLabel.setText(Resource.getLabel("qualite_experience_utilisateur") +
                                                " : " + Resource.getLabel("moyenne"));
                                        userExperienceLabel.setForeground(Color.ORANGE);
                                    } else {
                                        userExperienceLabel.setText(Resource.getLabel("qualite_experience_utilisateur") +
                                                " : " + Resource.getLabel("mauvaise"));
                                        userExperienceLabel.setForeground(Color.RED);
                                    }
                                    // Logging happens only when the text changes, so the log
                                    // records band transitions rather than every sample.
                                    if (!oldText.equals(userExperienceLabel.getText())) {
                                        Common.getLogger().info("La qualité de l'expérience utilisateur passe à " +
                                                (ue1 <= 0.5 ? "excellente" : ue1 <= 0.8 ? "bonne" :
                                                        (ue1 <= 0.9 ? "moyenne" : "mauvaise")));
                                    }
                                    // A repaint is needed even when the text is unchanged, because
                                    // the bar widths follow ue1 and ue2.
                                    userExperienceLabel.repaint();
                                }
                                // The roughly 2.3-second pause happens outside the lock; if an
                                // exception is thrown before it, the next iteration starts without
                                // pausing.
                                sleep(2314);
                            } catch (InterruptedException e) {
                                // An interruption is rethrown to the outer catch, which ends the
                                // loop; any other failure only skips this cycle.
                                throw e;
                            } catch (Exception e) {
                                // Ce n'est pas grave si l'actualisation du champ de qualité d'expérience utilisateur
                                // n'a pas eu lieu, ça passera au prochain tour.
                            }
                        }
                    }
                } catch (InterruptedException e) {
                    // Il y a eu une demande d'arrêt.
                }
            }
        }.start();
    }

    /**
     * Ajout d'une information à l'historique des informations et mise à jour sur l'infobulle de la cartouche.
     *
     * @param historyLines Lignes de description
     */
    public synchronized void addHistoryLine(final HistoryLine... historyLines) {
        // This method synchronizes on the panel itself, not on lockObject. A null array or a null
        // element is skipped, each line is appended in order, and the label ends up showing the
        // last non-null line.
        if (historyLines != null) {
            for (HistoryLine historyLine : historyLines) {
                if (historyLine != null) {
                    history.add(historyLine);
                    // The label shows toString(), whereas the debug log records getText().
                    infoLabel.setText(historyLine.toString());
                    Common.getLogger().debug("[History] " + historyLine.getText());
                }
            }
        }
    }

    /**
     * Ajout d'une information à l'historique des informations et mise à jour sur l'infobulle de la cartouche.
     *
     * @param message Ligne de description
     */
    public void addHistoryLine(final String message) {
        // A null message is ignored, and otherwise the text goes through Tools.convertToPretty
        // before it is wrapped.
        if (message != null) {
            addHistoryLine(new HistoryLine(Tools.convertToPretty(message)));
        }
    }

    /**
     * Mise à jour du nom de la société, du type de licence et de l'indicateur d'expérience utilisateur.
     */
    public void update() {
        // A null licence type means demonstration mode, and any type not matched below gets the
        // educational label.
        if (Launcher.getLastGoodLicenseType() != null) {
            if (Launcher.getLastGoodLicenseType() == DllLink.LicenseType.MONOPOST_LICENSE_WITH_HL) {
                licenseLabel.setText(Resource.getLabel("licence_monoposte"));
            } else if (Launcher.getLastGoodLicenseType() == DllLink.LicenseType.NETWORK_LICENSE_WITH_HL) {
                licenseLabel.setText(Resource.getLabel("licence_reseau"));
            } else if (Launcher.getLastGoodLicenseType() == DllLink.LicenseType.PROFESSIONAL_LICENSE_WITH_LDK) {
                licenseLabel.setText(Resource.getLabel("licence_ldk"));
            } else {
                licenseLabel.setText(Resource.getLabel("licence_educative"));
            }
        } else {
            licenseLabel.setText(Resource.getLabel("demonstration"));
        }
        // The company name must be non-null here; a blank name is replaced by a single space to
        // keep the label's baseline.
        if (Launcher.getLastGoodCompanyName().isEmpty()) {
            companyNameLabel.setText(" ");
        } else {
            companyNameLabel.setText(Launcher.getLastGoodCompanyName());
        }
        // These are the same computation and the same bands as in the refresher thread, run under
        // the same lock, so changing a threshold means editing both places.
        synchronized (lockObject) {
            MemoryMXBean mmxb = ManagementFactory.getMemoryMXBean();
            ue1 = mmxb.getHeapMemoryUsage().getUsed() / 1024d / 1024d /
                    (mmxb.getHeapMemoryUsage().getMax() / 1024d / 1024d);
            ue2 = mmxb.getHeapMemoryUsage().getCommitted() / 1024d / 1024d /
                    (mmxb.getHeapMemoryUsage().getMax() / 1024d / 1024d);
            String oldText = userExperienceLabel.getText();
            if (ue1 <= 0.5) {
                userExperienceLabel.setText(Resource.getLabel("qualite_experience_utilisateur") + " : " +
                        Resource.getLabel("excellente"));
                userExperienceLabel.setForeground(Color.GREEN);
            } else if (ue1 <= 0.8) {
                userExperienceLabel.setText(Resource.getLabel("qualite_experience_utilisateur") + " : " +
                        Resource.getLabel("bonne"));
                userExperienceLabel.setForeground(Color.YELLOW);
            } else if (ue1 <= 0.9) {
                userExperienceLabel.setText(Resource.getLabel("qualite_experience_utilisateur") + " : " +
                        Resource.getLabel("moyenne"));
                userExperienceLabel.setForeground(Color.ORANGE);
            } else {
                userExperienceLabel.setText(Resource.getLabel("qualite_experience_utilisateur") + " : " +
                        Resource.getLabel("mauvaise"));
                userExperienceLabel.setForeground(Color.RED);
            }
            if (!oldText.equals(userExperienceLabel.getText())) {
                Common.getLogger().info("La qualité de l'expérience utilisateur passe à " +
                        (ue1 <= 0.5 ? "excellente" : ue1 <= 0.8 ? "bonne" : (ue1 <= 0.9 ? "moyenne" : "mauvaise")));
            }
            userExperienceLabel.repaint();
        }
    }

    // Classe interne ==================================================================================================

    /**
     * Fenêtre montrant toutes les lignes d'informations de l'historique.
     */
    private class HistoryWindow extends LoggedWindow {
        /**
         * Constructeur.
         */
        private HistoryWindow() {
            // The main frame owns the window.
            super(MainFrame.getMainFrame());

            // Wait mode is switched on here but not off, which leaves it to the caller to restore
            // the cursor.
            MainFrame.getMainFrame().getCursorManager().setWaitMode(true);

            // On focus loss the window is only hidden, not disposed, so clicking elsewhere closes
            // it.
            addWindowFocusListener(new WindowAdapter() {
                @Override public void windowLostFocus(final WindowEvent e) {
                    setVisible(false);
                }
            });

            final JPanel jpFond = new JPanel(new GridLayout(1, 1));
            setContentPane(jpFond);

            // Concaténation de toutes les lignes, séparées par un retour chariot
            String text = "";
            // This takes a snapshot of the history at construction; lines added afterwards appear
            // only in a newly built window. The iteration does not hold the lock used by
            // addHistoryLine.
            for (HistoryLine historyLine : history) {
                text += historyLine.toString() + "\n";
            }
            JTextArea list = new JTextArea(text);
            list.setEditable(false);
            list.setFont(new Font("Lucida Console", Font.PLAIN, 11));
            JScrollPane listScrollPane = new JScrollPane(list);
            // Placing the caret at the end scrolls the view to the newest line.
            list.setCaretPosition(text.length());
            jpFond.add(listScrollPane);
            list.addMouseListener(new MouseAdapter() {
                @Override public void mousePressed(final MouseEvent e) {
                    if (SwingUtilities.isRightMouseButton(e)) {
                        setVisible(false);
                    }
                }
            });

            setSize(new Dimension(580, 250));
            // Subtracting the 250-px height puts the window's bottom edge on the label's top. The
            // label must be showing on screen, otherwise getLocationOnScreen throws.
            Point anchorLocation = infoLabel.getLocationOnScreen();
            anchorLocation.y -= getSize().height;

            Dimension screenSize = Toolkit.getDefaultToolkit().getScreenSize();
            // Only the right edge is clamped; for example, a label at x=1500 on a 1920-wide screen
            // gives 1500 + 580 = 2080, so x becomes 1340.
            if (anchorLocation.x + getSize().width > screenSize.width) {
                anchorLocation.x = screenSize.width - getSize().width;
            }
            setLocation(anchorLocation);
            setVisible(true);
            // Requesting focus lets the focus-loss listener hide the window once the user clicks
            // away.
            requestFocus();
        }
    }

}
