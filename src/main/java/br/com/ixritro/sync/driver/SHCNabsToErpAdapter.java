/*
 * Uses TesteNabsToErpAdapter's behaviour unchanged for SHC.
 */
package br.com.ixritro.sync.driver;

public class SHCNabsToErpAdapter extends TesteNabsToErpAdapter {

}
