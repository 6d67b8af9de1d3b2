/*
 * Stand-in for the hardware licence key (dongle) and its runtime, which evrilio.common.DllLink
 * logs in to. No key can be had here: this stand-in never finds one, so every login is refused.
 */
package licensekey;

public final class LicenseKey
{
    /**
     * Login accepted (never returned by this stand-in).
     */
    public static final int STATUS_OK = 0;

    /**
     * No licence key is plugged in or reachable.
     */
    public static final int STATUS_KEY_NOT_FOUND = 1;

    private LicenseKey()
    {
    }

    /**
     * Asks the key of the given generation and vendor code for the given feature.
     *
     * @return always {@link #STATUS_KEY_NOT_FOUND}: there is no key
     */
    public static int login(String generation, String vendorCode, int featureCode)
    {
        return STATUS_KEY_NOT_FOUND;
    }
}
