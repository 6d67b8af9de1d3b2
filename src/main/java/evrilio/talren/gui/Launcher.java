package evrilio.talren.gui;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import javax.swing.SwingUtilities;
import javax.swing.UIManager;

import org.jvnet.substance.SubstanceLookAndFeel;

import evrilio.common.Common;
import evrilio.common.DllLink;
import evrilio.common.LicenseException;
import evrilio.talren.file.Config;

/**
 * Point d'entrée de l'application : installe l'apparence Substance du projet, se connecte à la
 * clé de licence comme le demandent les réglages, puis crée et affiche la fenêtre principale.
 */
public final class Launcher {

    // ATTRIBUTS STATIQUES

    /**
     * Type de licence de la dernière connexion réussie ; null tant qu'aucune clé n'a accepté la
     * connexion (mode démonstration).
     */
    private static DllLink.LicenseType lastGoodLicenseType = null;
    /**
     * Nom de la société de la dernière connexion réussie ; vide si aucune.
     */
    private static String lastGoodCompanyName = "";
    private static boolean ltMode = false;
    private static boolean scriptMode = false;
    private static boolean kernelMode = false;
    private static boolean validationMode = false;

    // CONSTRUCTEUR

    private Launcher() {}

    // POINT D'ENTREE

    public static void main(String[] args) throws Exception {
        // Le choix LT est lu dans les réglages avant toute connexion, car il fixe le code de
        // fonctionnalité demandé à la clé.
        ltMode = Config.getConfig().getDefaultLtChoice();

        // Connexion à la clé de licence : le type par défaut d'abord ; en licence automatique, les
        // autres types sont essayés ensuite
        int featureCode = ltMode ? MainFrame.TALREN_LT_FEATURE_CODE : MainFrame.TALREN_FEATURE_CODE;
        // The default type comes first, so it wins whenever several keys would accept.
        List<DllLink.LicenseType> licenseTypes = new ArrayList<DllLink.LicenseType>();
        licenseTypes.add(Config.getConfig().getDefaultLicenseType());
        if (Config.getConfig().isAutomaticLicense()) {
            for (DllLink.LicenseType licenseType : DllLink.LicenseType.values()) {
                // Types already in the list are not added again, so the default type is tried only
                // once.
                if (!licenseTypes.contains(licenseType)) {
                    licenseTypes.add(licenseType);
                }
            }
        }
        for (DllLink.LicenseType licenseType : licenseTypes) {
            try {
                DllLink.login(licenseType, featureCode);
                lastGoodLicenseType = licenseType;
                // Only the first accepted type is kept. Later types are not tried.
                break;
            } catch (LicenseException e) {
                // A refusal is only logged, and the next type is then tried.
                Common.getLogger().info("Licence refusée (" + licenseType + ")");
            }
        }
        // Sans clé, le programme tourne en mode démonstration
        if (lastGoodLicenseType == null) {
            setKeyNotAvailable();
        }

        // Substance exige que l'apparence soit installée et la fenêtre créée dans le thread Swing
        SwingUtilities.invokeAndWait(new Runnable() {
            public void run() {
                // The skin is set before any component is created, so that every component uses
                // it.
                SubstanceLookAndFeel.setSkin(new TalrenSubstanceSkin());
                // The tab UI is replaced for every JTabbedPane created after this line.
                UIManager.put("TabbedPaneUI", TalrenTabbedPaneUI.class.getName());
                // Le choix par palettes de Substance compte sur le JDK 6, où un panneau sans modèle
                // lève une exception ; le JDK 17 rend null et sa construction échoue, et avec elle
                // celle de tout sélecteur de couleur : il est retiré des choix par défaut
                List<String> colorChoosers = new ArrayList<String>(Arrays.asList((String[]) UIManager.get("ColorChooser.defaultChoosers")));
                colorChoosers.remove("contrib.ch.randelshofer.quaqua.colorchooser.ColorPalettesChooser");
                // The list is converted back to String[], the type read from this key above.
                UIManager.put("ColorChooser.defaultChoosers", colorChoosers.toArray(new String[0]));
                // The returned frame is not used. The call builds the frame on the Swing thread,
                // after the look and feel is set.
                MainFrame.getMainFrame();
            }
        });
    }

    // ACCESSEURS

    public static DllLink.LicenseType getLastGoodLicenseType() {
        return lastGoodLicenseType;
    }

    public static String getLastGoodCompanyName() {
        return lastGoodCompanyName;
    }

    public static boolean isLtMode() {
        return ltMode;
    }

    public static boolean isScriptMode() {
        return scriptMode;
    }

    public static boolean isKernelMode() {
        return kernelMode;
    }

    public static boolean isValidationMode() {
        return validationMode;
    }

    // MODIFICATEURS

    /**
     * La clé n'est plus disponible : le programme passe en mode démonstration.
     */
    public static void setKeyNotAvailable() {
        // This is also called at startup when no licence type was accepted.
        lastGoodLicenseType = null;
        lastGoodCompanyName = "";
    }
}
