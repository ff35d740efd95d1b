package br.com.ixritro.sync.driver;

public class DesbravadorErpToNabsAdapter extends FileErpToNabsAdapter {
	
	public DesbravadorErpToNabsAdapter() {
		// cada tentativa de leitura deve ler uma linha e não o arquivo inteiro
		readLineByLine = true;
	}
	
}
