/*
 * Checked wrapper that lets drivers report failures from the Nabs-to-ERP adapter methods.
 */
package br.com.ixritro.sync;

public class NabsToErpException extends Exception {
	public NabsToErpException(Exception cause) {
		super(cause);
	}
}
