package br.com.ixritro.sync.driver;

public class LexsisQueopsErpToNabsAdapter extends FileErpToNabsAdapter {
	
	public LexsisQueopsErpToNabsAdapter() {
		// cada tentativa de leitura deve ler uma linha e não o arquivo inteiro
		readLineByLine = true;
	}
	
}
