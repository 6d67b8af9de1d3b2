/*
 * Loads the native calculation library through JNA. The static initializer first sets crash
 * protection, and only on Windows. init() then touches TalcalcLibrary.INSTANCE, which makes the
 * interface initialize and load the library. Because Kernel's static block runs before init's
 * body, protection is set before loading. The library is wrapped with synchronizedLibrary, so
 * calls made from several threads run one at a time. The library name is chosen from the JVM's
 * data model, the default license type's generation and vendor code, and LT mode.
 */
package evrilio.talren.gui.task;

import com.sun.jna.Library;
import com.sun.jna.Native;
import com.sun.jna.Platform;

import evrilio.common.Common;
import evrilio.common.DllLink;
import evrilio.talren.file.Config;
import evrilio.talren.gui.Launcher;

public class Kernel {

   static {
      // Protection is turned on in the static block so it is active before the library is loaded
      // through TalcalcLibrary; on Windows only, since elsewhere it takes the signals that the JVM
      // uses itself (SIGSEGV of its null checks) and takes the VM down after a calculation.
      Common.getLogger().info("The VM is not crash-protected");
      // Crash-protection
      Common.getLogger().info("Protection activation...");
      Native.setProtected(Platform.isWindows());
      if (Native.isProtected()) {
         Common.getLogger().info("The VM has been successfully crash-protected");
      }
      else {
         Common.getLogger().warn("The VM is not crash-protected (protection is on under Windows only)");
      }
   }

   // Constructors
   private Kernel() {
   }

   // Methods
   public static void init() {
      // The hashCode result is not used; touching the field is enough to make the library load.
      TalcalcLibrary.INSTANCE.hashCode(); // Forces the library to be loaded
   }

   // Interfaces
   public interface TalcalcLibrary extends Library {
      /**
       * The library is loaded once, when the interface is first initialized; a load failure
       * surfaces at that first access.
       */
      TalcalcLibrary INSTANCE = (TalcalcLibrary) Native.synchronizedLibrary((TalcalcLibrary) Native.loadLibrary(getLibraryName(), TalcalcLibrary.class));

      /**
       * The native entry point takes no arguments and returns nothing.
       */
      void talcalc();
   }

   // Private
   private static String getLibraryName() {
      // Only a value of "32" selects the 32-bit names; any other data model gets the names ending
      // in "_x64". Each name adds "lt_" in LT mode. For example, a 64-bit JVM with
      // Generation.HASP_HL, vendor IXMZK and no LT mode gives "talcalc_m_hl_x64".
      if (System.getProperty("sun.arch.data.model").equals("32")) {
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
