/*
 * Checked wrapper that lets drivers report any failure from the query adapter methods.
 */
package br.com.ixritro.sync;

public class ErpQueryException extends Exception {
	public ErpQueryException(Exception cause) {
		super(cause);
	}
}
