package br.com.ixritro.sync.driver;

import br.com.ixritro.sync.config.Configuration;
import br.com.ixritro.sync.data.Location;
import br.com.ixritro.sync.driver.general.HttpJsonLocationLoader;
import br.com.ixritro.sync.driver.general.LocationConverter;

import java.util.Map;

/**
 * <b>Desvio de GeneralCsvErpQueryAdapter para prover a compatibilidade com o
 * formato MAP usado pelo carregador HttpJsonLocationLoader</b>
 *
 */
class AppHitsApiHttpJsonLocationLoader extends HttpJsonLocationLoader {
	public AppHitsApiHttpJsonLocationLoader(LocationConverter<Map> locationConverter) {
		super(locationConverter);
	}

	/**
	 * Método sobrecarregado para formatar o config para o endpoint de busca por localização
	 */
	@Override
	public Location getLocation(Configuration config, Object key) {
		// The config is converted on every call, so the AppHits URLs and headers apply to whatever
		// config the caller passes.
		return super.getLocation(AppHitsApiConfigConverter.convertConfig(config), key);
	}
}
