/*
 * Declares a single string constant, SENDMAIL, nested in the permission class.
 */
package vellario.libsys;

public final class Manifest {
    public static final class permission {
        public static final String SENDMAIL="oem.permission.SENDMAIL";
    }
}
