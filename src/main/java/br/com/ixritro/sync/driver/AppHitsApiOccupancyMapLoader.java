package br.com.ixritro.sync.driver;

import br.com.ixritro.sync.ErpToNabsException;
import br.com.ixritro.sync.config.Configuration;
import br.com.ixritro.sync.data.Location;
import br.com.ixritro.sync.driver.general.HttpJsonOccupancyMapLoader;

import java.util.List;
import java.util.Map;
import java.util.TreeMap;

/**
 * Both loads request pages of 50 and rebuild the paged URL from the unpaged template each time, so
 * query parameters never pile up.
 */
class AppHitsApiOccupancyMapLoader extends HttpJsonOccupancyMapLoader {
	public AppHitsApiOccupancyMapLoader() {
		super(new AppHitsApiLocationConverter());
	}

	/**
	 * Sobrecarrega o método para considerar a paginação de dados
	 *
	 * @param config Configuração advinda do NABS
	 * @return A lista de nomes de locais
	 * @throws ErpToNabsException
	 */
	@Override
	public List<String> loadLocationsList(Configuration config) throws ErpToNabsException {
		int pagingSize = 50;
		int pagingPage = 1;
		Configuration configTemp = AppHitsApiConfigConverter.convertConfig(config);

		String urlLocationsList = configTemp.getProperties().getProperty("urlLocationsList");
		configTemp.getProperties().put("urlLocationsList", urlLocationsList + "?paging.size=" + pagingSize + "&paging.page=" + pagingPage);
		List<String> tempList = super.loadLocationsList(configTemp);

		// Fetches the next page while every page so far has come back full. For example: 50 items
		// means page 2; 100 items means page 3; if page 3 adds 20, 120 is under 150 and the loop
		// stops. A last page of exactly 50 costs one extra, empty request.
		while (tempList.size() >= (pagingSize * pagingPage)) {
			// Repete a busca, alterando a página, enquanto todas as páginas
			// carregadas até aqui vierem com a quantidade máxima de locais
			pagingPage++;
			configTemp.getProperties().put("urlLocationsList", urlLocationsList + "?paging.size=" + pagingSize + "&paging.page=" + pagingPage);
			tempList.addAll(super.loadLocationsList(configTemp));
		}

		return tempList;
	}

	/**
	 * Sobrecarrega o método para considerar a paginação de dados e agrupar as reservas para os quartos com ocupação múltipla pela API
	 *
	 * @param config Configuração advinda do NABS
	 * @return O mapa de ocupação agregado de todas as páginas
	 * @throws ErpToNabsException
	 */
	@Override
	public Map<String, Location> loadOccupancyMap(Configuration config) throws ErpToNabsException {
		int pagingSize = 50;
		int pagingPage = 1;
		Configuration configTemp = AppHitsApiConfigConverter.convertConfig(config);

		String urlOccupancyMap = configTemp.getProperties().getProperty("urlOccupancyMap");
		configTemp.getProperties().put("urlOccupancyMap", urlOccupancyMap + "?paging.size=" + pagingSize + "&paging.page=" + pagingPage);
		Map<String, Location> returnOccupancyMap = new TreeMap<>();
		Map<String, Location> tempOccupancyMap = super.loadOccupancyMap(configTemp);

		// Stops only at the first page with no entries, so every load ends with one empty request.
		// A first page that is already empty returns an empty map.
		while (tempOccupancyMap.size() > 0) {
			// Repete a busca, alterando a página, enquanto a página
			// consultada retornar algum ocupante
			mergeOccupancyMap(returnOccupancyMap, tempOccupancyMap);

			pagingPage++;
			configTemp.getProperties().put("urlOccupancyMap", urlOccupancyMap + "?paging.size=" + pagingSize + "&paging.page=" + pagingPage);
			tempOccupancyMap = super.loadOccupancyMap(configTemp);
		}

		return returnOccupancyMap;
	}

	/**
	 * Integra o map de ocupação recém-carregado com o total de ocupação previamente carregado
	 *
	 * @param occupancyMap1 O map principal, com o total da última carga
	 * @param occupancyMap2 O map temporário, com a última carga
	 */
	private void mergeOccupancyMap(Map<String, Location> occupancyMap1, Map<String, Location> occupancyMap2) {
		// A room seen on an earlier page has its occupant count added in and its earlier occupant
		// names appended. The newer Location object then replaces the older one, so its other
		// fields win.
		for (String locationName : occupancyMap2.keySet()) {
			Location location1 = occupancyMap1.get(locationName);
			Location location2 = occupancyMap2.get(locationName);

			if (location1 != null) {
				location2.setOccupants(location1.getOccupants() + location2.getOccupants());
				location2.appendOccupantName(location1.getOccupantName());
			}

			occupancyMap1.put(locationName, location2);
		}
	}
}
