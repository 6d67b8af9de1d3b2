/*
 * Stand-in for the Quaqua library's Base64 class (no registry serves Quaqua).
 * Only the members that the program calls; the work is handed on to java.util.Base64.
 */
package ch.randelshofer.quaqua.ext.base64;

public class Base64
{
    public static String encodeBytes(byte[] source)
    {
        return java.util.Base64.getEncoder().encodeToString(source);
    }

    public static byte[] decode(String s)
    {
        return java.util.Base64.getMimeDecoder().decode(s.trim());
    }
}
