/*
 * Seeds the default settings for an HTTP-based integration: URLs for the occupancy map, location
 * list, extract, reservation info and access-charge submission, plus the character encoding. Each
 * setting has a companion key ending in Label that holds its Portuguese description.
 */
package br.com.ixritro.sync.driver.general;

import br.com.ixritro.sync.driver.BaseConfiguration;

public class HttpConfiguration extends BaseConfiguration
{
	public HttpConfiguration()
	{
		super.getProperties().put("urlOccupancyMapLabel", "URL com consulta de mapa de ocupação");
		super.getProperties().put("urlOccupancyMap", "http://host/path/file?query");

		super.getProperties().put("urlLocationsListLabel", "URL com consulta de lista de UHs");
		super.getProperties().put("urlLocationsList", "http://host/path/file?query");

		super.getProperties().put("urlExtractLabel", "URL com consulta do extratp da conta de determinada reserva");
		// [KEY] marks where a query key goes; HttpJsonLocationLoader, for example, substitutes it
		// in urlReservationInfo before the request.
		super.getProperties().put("urlExtract", "http://host/path/file?var=[KEY]");

		super.getProperties().put("urlReservationInfoLabel", "URL com consulta das informações de uma reserva");
		super.getProperties().put("urlReservationInfo", "http://host/path/file?var=[KEY]");

		super.getProperties().put("urlSendAccessChargeLabel", "URL para envio de cobrança de um acesso");
		super.getProperties().put("urlSendAccessCharge", "http://host/path/file?var=[DATA]");

		super.getProperties().put("encodingLabel", "Padrão de codificação de caracteres");
		super.getProperties().put("encoding", "ISO-8859-1");
	}
}
