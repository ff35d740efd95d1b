/*
 * ErpQueryThread retries initErpQuery until true; ErpQueryRequest then routes each request
 * argument to one of the CSV getters.
 */
package br.com.ixritro.sync;

import br.com.ixritro.sync.config.Configuration;

public interface ErpQueryAdapter {
	public boolean initErpQuery(Configuration config) throws ErpQueryException;
	public String getCsvExtract(String s) throws ErpQueryException;
	public String getCsvReservationInfo(String s) throws ErpQueryException;
}
