package evrilio.talren.gui.task;

import com.sun.jna.Library;
import com.sun.jna.Native;
import com.sun.jna.Platform;

import evrilio.common.Common;
import evrilio.common.DllLink;
import evrilio.talren.file.Config;
import evrilio.talren.gui.Launcher;

/*
 * Echanges avec le noyau de calcul (bibliothèque native chargée par JNA ; sans argument, talcalc()
 * trouve tout par fichiers). Ce que le programme écrit, et ce que ses lecteurs lisent :
 *
 * - Nom : Kernel.getLibraryName() ; avec les réglages par défaut (licence
 *   PROFESSIONAL_LICENSE_WITH_LDK : LDK + IXMZK, pas de mode LT) sur une JVM 64 bits,
 *   "talcalc_ldk_x64" (libtalcalc_ldk_x64.so sous Linux), trouvé par jna.library.path.
 * - Fin : KernelTask lit Native.getLastError() juste après talcalc() ; 0 ou 183 = calcul fait, toute
 *   autre valeur = nouvel essai (20 au plus). Le noyau doit donc finir avec errno à 0.
 * - talren.fic : dans le dossier courant du processus (chemin relatif), une ligne sans fin de ligne :
 *   la base B = AbstractResultManager.TMP_DIRECTORY_PATH + séparateur + numéro de la situation.
 * - B.ta2 (entrée, WriteInputFileTask/TA2Encoder) : texte, fins de ligne CRLF, valeurs séparées par
 *   un blanc, réels à 4 décimales au plus (point décimal, exposant "E" possible). Les
 *   enregistrements suivent l'ordre de TA2Encoder ; TALDecoder lit la même suite ("ligne 2" numéro
 *   d'affaire, "ligne 3" lieu, "ligne 4" titre, "ligne 5" nombre de commentaires puis ces lignes,
 *   "ligne 6" code de méthode (1 Fellenius, 2 Bishop, 3 perturbations, 4 calcul à la rupture),
 *   1, exposant tg alpha + 1, 1 ; puis le reste : surfaces, points, segments, couches, nappes,
 *   surcharges, renforts).
 * - Sorties, toutes à côté de l'entrée : B.rrp, B.cri, B.trd, B.tra, B.ren, B.err, B.re1, B.trc
 *   (StandardResultManager.resultFilesExist() demande les neuf extensions, .ta2 compris ; .re1 et
 *   .trc ne sont pas lus et peuvent être vides), et TMP_DIRECTORY_PATH/talren.ava.
 *   . B.rrp (RRPDecoder, CriticalFailureSurfaceRRPDecoder) : XML ; sous la racine, un élément par
 *     surface, dans l'ordre, numérotées de 1 à N :
 *     cercle <RC-n X0 Y0 R XINT1 YINT1 XINT2 YINT2 MMOT F-SOL F-SURCH F-TOTAL METH INT LAMBDA MU
 *     NSPEQ/> (XINT1/YINT1 entrée et XINT2/YINT2 sortie de la surface sur le talus, MMOT moment
 *     moteur, F-SOL, F-SURCH, F-TOTAL coefficients, METH code de méthode, INT true/false, NSPEQ
 *     nombre de racines) ; polygone <RQn NUMSURF NBPOINTSURF XINT1 YINT1 XINT2 YINT2 F-SOL F-SURCH
 *     F-TOTAL METH LAMBDA MU NSPEQ/> ; spirale <SPI-n XINT1 YINT1 XINT2 YINT2 XPR YPR MMOT F-SOL
 *     F-SURCH F-TOTAL METH ANGCENTRE/>.
 *   . B.cri (CRIDecoder) : XML, chaque marque sur sa ligne :
 *     <CRI>
 *     <CRIMIN index='    i' val='    1.2345' />
 *     <CRIMAX index='    j' val='    2.3456' />
 *     </CRI>
 *     i = rang (de 1) de la surface de F-TOTAL minimal dans B.rrp, j celui du maximal.
 *   . B.trd (TRDDecoder) : XML <RESULTATS> puis, pour chaque surface dans l'ordre, <SL value='n'/>
 *     suivi des points de la surface <T X='..' Y='..'/> ; pour les cercles, les SL sont comptés dans
 *     l'ordre, pour les polygones et la rupture, value est le numéro de surface.
 *   . B.tra (TRADecoder) : XML ; <SUR n='k'> (1er attribut : numéro de surface) puis une tranche
 *     par élément T, attributs lus par position : 0 numéro de tranche, 1 largeur, 2 x et 3 y du
 *     milieu de la base, 4 angle de la base, 5 poids, 6 niveau du centre de gravité, 7 numéro de la
 *     couche sous la base (de 1, 0 aucune), 8 pression interstitielle, 9 pression d'eau extérieure,
 *     10 rds, 11 contrainte totale et 12 contrainte de cisaillement à la base.
 *   . B.ren (RENDecoder, GeneralRENDecoder) : voir RENDecoder ; <SUR n='k'> puis un <R/> par
 *     renfort coupé, 8 attributs lus par position.
 *   . B.err (ERRDecoder) : texte, un message par ligne non vide ; vide s'il n'y a pas d'erreur.
 *   . talren.ava (AVADecoder) : texte, une ligne par avancée, le pourcentage fait (0 à 100).
 */
/**
 * Loads the native calculation library through JNA, picking the library build from the JVM data
 * model, licence type and LT mode.
 */
public class Kernel {

   static {
      // Protection is turned on in the static block so it is active before the library is loaded
      // through TalcalcLibrary.
      Common.getLogger().info("The VM is not crash-protected");
      // Crash-protection
      Common.getLogger().info("Protection activation...");
      // Hors Windows, la protection de JNA detourne les signaux dont la JVM se sert elle-meme
      // (SIGSEGV des controles de null) et la fait tomber apres le premier calcul.
      Native.setProtected(Platform.isWindows());
      // Some platforms cannot be protected; the program continues, but native crashes may then
      // take the VM down.
      if (Native.isProtected()) {
         Common.getLogger().info("The VM has been successfully crash-protected");
      }
      else {
         Common.getLogger().warn("Sorry, but the VM is not crash-protectable!");
      }
   }

   // Constructors
   private Kernel() {
   }

   // Methods
   public static void init() {
      // Touching INSTANCE runs the library load now, so a missing library fails at init instead of
      // at the first calculation.
      TalcalcLibrary.INSTANCE.hashCode(); // Forces the library to be loaded
   }

   // Interfaces
   public interface TalcalcLibrary extends Library {
      /**
       * Wrapped as synchronized so calls from several threads are serialized.
       */
      TalcalcLibrary INSTANCE = (TalcalcLibrary) Native.synchronizedLibrary((TalcalcLibrary) Native.loadLibrary(getLibraryName(), TalcalcLibrary.class));

      void talcalc();
   }

   // Private
   private static String getLibraryName() {
      // Any value other than "32" selects the x64 library names; a missing property throws a
      // NullPointerException here.
      if (System.getProperty("sun.arch.data.model").equals("32")) {
         // Each branch yields one library name; LT mode adds "_lt" to the name.
         if (Config.getConfig().getDefaultLicenseType().getGeneration() == DllLink.Generation.HASP_HL) {
            if (Config.getConfig().getDefaultLicenseType().getVendorCode() == DllLink.VendorCode.IXMZK) {
               return Launcher.isLtMode() ? "talcalc_lt_m_hl" : "talcalc_m_hl";
            }
            else {
               return Launcher.isLtMode() ? "talcalc_lt_n_hl" : "talcalc_n_hl";
            }
         }
         else {
            if (Config.getConfig().getDefaultLicenseType().getVendorCode() == DllLink.VendorCode.IXMZK) {
               return Launcher.isLtMode() ? "talcalc_lt_ldk" : "talcalc_ldk";
            }
            else {
               return Launcher.isLtMode() ? "talcalc_lt_edu" : "talcalc_edu";
            }
         }
      }
      else {
         if (Config.getConfig().getDefaultLicenseType().getGeneration() == DllLink.Generation.HASP_HL) {
            if (Config.getConfig().getDefaultLicenseType().getVendorCode() == DllLink.VendorCode.IXMZK) {
               return Launcher.isLtMode() ? "talcalc_lt_m_hl_x64" : "talcalc_m_hl_x64";
            }
            else {
               return Launcher.isLtMode() ? "talcalc_lt_n_hl_x64" : "talcalc_n_hl_x64";
            }
         }
         else {
            if (Config.getConfig().getDefaultLicenseType().getVendorCode() == DllLink.VendorCode.IXMZK) {
               return Launcher.isLtMode() ? "talcalc_lt_ldk_x64" : "talcalc_ldk_x64";
            }
            else {
               return Launcher.isLtMode() ? "talcalc_lt_edu_x64" : "talcalc_edu_x64";
            }
         }
      }
   }

}
