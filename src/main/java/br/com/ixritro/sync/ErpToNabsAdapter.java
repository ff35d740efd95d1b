/*
 * ErpToNabsThread retries initErpToNabs until true, uploads each processErpToNabs batch, and
 * confirms accepted batches.
 */
package br.com.ixritro.sync;

import br.com.ixritro.sync.config.Configuration;

public interface ErpToNabsAdapter {
	public boolean initErpToNabs(Configuration config) throws ErpToNabsException;
	public String processErpToNabs() throws ErpToNabsException;
	public boolean confirmErpToNabs(String s) throws ErpToNabsException;
}
