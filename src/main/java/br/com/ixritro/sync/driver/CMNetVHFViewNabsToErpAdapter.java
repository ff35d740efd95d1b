/*
 * Inserts tickets exactly as CMNetVHFNabsToErpAdapter does, with no changes.
 */
package br.com.ixritro.sync.driver;

public class CMNetVHFViewNabsToErpAdapter extends CMNetVHFNabsToErpAdapter {
}
