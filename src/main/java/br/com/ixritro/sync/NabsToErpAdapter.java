/*
 * Driver contract for the Nabs-to-ERP direction: an initialization check plus a processing call
 * that reports success.
 */
package br.com.ixritro.sync;

import br.com.ixritro.sync.config.Configuration;

public interface NabsToErpAdapter {
	public boolean initNabsToErp(Configuration config) throws NabsToErpException;
	public boolean processNabsToErp(String s) throws NabsToErpException;
}
