/*
 * ErpToNabs adapter that does nothing: init and confirm always report success, and
 * processErpToNabs always returns null, never producing data, without reading the configuration.
 */
package br.com.ixritro.sync.driver;

import br.com.ixritro.sync.ErpToNabsAdapter;
import br.com.ixritro.sync.ErpToNabsException;
import br.com.ixritro.sync.config.Configuration;

public class TesteErpToNabsAdapter implements ErpToNabsAdapter {
    @Override
    public boolean initErpToNabs(Configuration config) throws ErpToNabsException {
        return true;
    }

    @Override
    public String processErpToNabs() throws ErpToNabsException {
        return null;
    }
    
    @Override
    public boolean confirmErpToNabs(String data) throws ErpToNabsException {
        return true;
    }
}
