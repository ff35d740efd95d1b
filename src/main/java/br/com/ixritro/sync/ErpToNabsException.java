/*
 * Checked wrapper that lets drivers report failures from the ERP-to-Nabs adapter methods.
 */
package br.com.ixritro.sync;

public class ErpToNabsException extends Exception {
	public ErpToNabsException(Exception cause) {
		super(cause);
	}
}
