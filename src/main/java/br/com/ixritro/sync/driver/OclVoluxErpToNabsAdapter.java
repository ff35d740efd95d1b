/*
 * Reads ERP data through the file-based adapter, with line-by-line reading switched on.
 */
package br.com.ixritro.sync.driver;

public class OclVoluxErpToNabsAdapter extends FileErpToNabsAdapter {

    public OclVoluxErpToNabsAdapter() {
        super.readLineByLine = true;
    }



}
