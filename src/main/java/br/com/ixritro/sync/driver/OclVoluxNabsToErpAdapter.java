/*
 * Uses the file-based NABS-to-ERP sync as is, with no overrides.
 */
package br.com.ixritro.sync.driver;

public class OclVoluxNabsToErpAdapter extends FileNabsToErpAdapter {

}
