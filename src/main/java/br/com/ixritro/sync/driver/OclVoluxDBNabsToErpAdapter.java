/*
 * Reuses the file-based NABS-to-ERP sync unchanged for this database variant.
 */
package br.com.ixritro.sync.driver;

public class OclVoluxDBNabsToErpAdapter extends FileNabsToErpAdapter {

}
