/*
 * NabsToErp adapter that does nothing: initialisation and every processNabsToErp call report
 * success without using the configuration or the data.
 */
package br.com.ixritro.sync.driver;

import br.com.ixritro.sync.NabsToErpAdapter;
import br.com.ixritro.sync.NabsToErpException;
import br.com.ixritro.sync.config.Configuration;

public class TesteNabsToErpAdapter implements NabsToErpAdapter {
    @Override
    public boolean initNabsToErp(Configuration config) throws NabsToErpException {
        return true;
    }

    @Override
    public boolean processNabsToErp(String data) throws NabsToErpException {
        return true;
    }
}
