/*
 * Reuses the file-based NABS-to-ERP sync unchanged for the view-based variant.
 */
package br.com.ixritro.sync.driver;

public class OclVoluxDBViewNabsToErpAdapter extends FileNabsToErpAdapter {

}
