/*
 * Uses the FileNabsToErpAdapter file writer unchanged, adding no behaviour.
 */
package br.com.ixritro.sync.driver;

public class LexsisQueopsNabsToErpAdapter extends FileNabsToErpAdapter {

}
