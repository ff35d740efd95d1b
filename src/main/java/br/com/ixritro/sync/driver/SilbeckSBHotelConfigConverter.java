/*
 * Builds a full HTTP/JSON configuration from one that only needs baseEndpoint. It copies the given
 * properties, then adds fixed basic-auth credentials and the endpoint URLs and root keys the JSON
 * loaders read. The loaders call convertConfig on every request, so this configuration is rebuilt
 * each time.
 */
package br.com.ixritro.sync.driver;

import br.com.ixritro.sync.config.Configuration;
import br.com.ixritro.sync.driver.general.HttpJsonConfiguration;

class SilbeckSBHotelConfigConverter {
    public static Configuration convertConfig ( Configuration config ) {
        Configuration configTemp = new HttpJsonConfiguration();

        // Throws NullPointerException when baseEndpoint is absent, because toString is called on
        // the lookup result.
        String baseEndpoint = config.getProperties().get("baseEndpoint").toString();

        // The hotel id is fixed at 1 in every endpoint URL.
        String idHotel = "1";

        // The input is copied before the fixed keys are put, so the auth and URL entries override
        // any same-named input keys.
        configTemp.getProperties().putAll(config.getProperties());
        configTemp.getProperties().put("authType", "basic");
        configTemp.getProperties().put("authUser", "sync_user");
        configTemp.getProperties().put("authPassword", "CHANGE_ME");

        configTemp.getProperties().put("urlOccupancyMap", baseEndpoint + "/datasnap/rest/v1/nabs/ocupacao?id_hotel=" + idHotel);
        configTemp.getProperties().put("rootKeyOccupancyMap", "dados");

        configTemp.getProperties().put("urlLocationsList", baseEndpoint + "/datasnap/rest/v1/nabs/lista_uhs?id_hotel=" + idHotel);
        configTemp.getProperties().put("rootKeyLocationsList", "dados");

        configTemp.getProperties().put("urlInvoiceItemList", baseEndpoint + "/datasnap/rest/v1/nabs/extrato_reserva?id_hotel=" + idHotel + "&reserva=[KEY]&ocultarTipos=[]");
        configTemp.getProperties().put("rootKeyInvoiceItemList", "dados");

        configTemp.getProperties().put("urlReservationInfo", baseEndpoint + "/datasnap/rest/v1/nabs/info_reserva?id_hotel=" + idHotel + "&reserva=[KEY]");
        configTemp.getProperties().put("rootKeyReservationInfo", "dados");

        configTemp.getProperties().put("urlSendAccessCharge", baseEndpoint + "/datasnap/rest/v1/nabs/tarifacao?id_hotel=" + idHotel);

        return configTemp;
    }
}
