package evrilio.common;

import licensekey.LicenseKey;

/**
 * Lien avec la clé de licence (clé matérielle) : types de licence, générations de clé, codes
 * vendeur, et connexion à une fonctionnalité de la clé.
 */
public final class DllLink
{
    /**
     * Génération de la clé matérielle.
     */
    public enum Generation
    {
        HASP_HL,
        LDK
    }

    /**
     * Code vendeur programmé dans la clé.
     */
    public enum VendorCode
    {
        IXMZK,
        NETWORK
    }

    /**
     * Type de licence : une génération de clé et un code vendeur.
     */
    public enum LicenseType
    {
        /**
         * Only HASP HL keys carry the NETWORK vendor code; LDK is used with IXMZK only.
         */
        MONOPOST_LICENSE_WITH_HL(Generation.HASP_HL, VendorCode.IXMZK),
        NETWORK_LICENSE_WITH_HL(Generation.HASP_HL, VendorCode.NETWORK),
        PROFESSIONAL_LICENSE_WITH_LDK(Generation.LDK, VendorCode.IXMZK);

        private final Generation generation;
        private final VendorCode vendorCode;

        private LicenseType(Generation generation, VendorCode vendorCode)
        {
            this.generation = generation;
            this.vendorCode = vendorCode;
        }

        public Generation getGeneration()
        {
            return generation;
        }

        public VendorCode getVendorCode()
        {
            return vendorCode;
        }
    }

    private DllLink()
    {
    }

    /**
     * Se connecte à la fonctionnalité donnée de la clé du type de licence donné.
     *
     * @throws LicenseException si la clé refuse la connexion (clé absente, fonctionnalité non
     *         accordée)
     */
    public static void login(LicenseType licenseType, int featureCode) throws LicenseException
    {
        // Generation and vendor code are passed by constant name, so renaming a constant changes
        // what the key library receives.
        int status = LicenseKey.login(licenseType.getGeneration().name(), licenseType.getVendorCode().name(), featureCode);
        // Any status other than STATUS_OK is a refusal; the status goes into the message.
        if (status != LicenseKey.STATUS_OK)
        {
            throw new LicenseException("License key login refused for " + licenseType + ", feature " + featureCode + " (status " + status + ")");
        }
    }
}
