/*
 * Uses the file-based NABS to ERP adapter unchanged, adding no behaviour of its own.
 */
package br.com.ixritro.sync.driver;

public class APPHotelNabsToErpAdapter extends FileNabsToErpAdapter {
}
