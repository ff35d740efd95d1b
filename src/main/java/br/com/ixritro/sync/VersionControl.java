/*
 * Holds the application's version string as a compile-time constant.
 */
package br.com.ixritro.sync;

public class VersionControl {

    public static final String VERSION = "0.4.0z";
}
