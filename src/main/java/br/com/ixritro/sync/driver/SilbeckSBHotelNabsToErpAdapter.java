/*
 * Sends data through the generic HTTP adapter after converting the configuration, then judges the
 * JSON reply. An "erro" key becomes an exception; otherwise success means "mensagem" equals
 * "Sucesso".
 */
package br.com.ixritro.sync.driver;

import br.com.ixritro.sync.NabsToErpException;
import br.com.ixritro.sync.config.Configuration;
import br.com.ixritro.sync.driver.general.HttpNabsToErpAdapter;

import org.json.JSONObject;

public class SilbeckSBHotelNabsToErpAdapter extends HttpNabsToErpAdapter {
    @Override
    public boolean initNabsToErp(Configuration config) throws NabsToErpException {
        return super.initNabsToErp(SilbeckSBHotelConfigConverter.convertConfig(config));
    }

    @Override protected boolean processResponse(String response) throws NabsToErpException {
        // A reply that is not a JSON object makes this constructor throw the unchecked
        // JSONException, not NabsToErpException.
        JSONObject jsonObj = new JSONObject(response);
        if (jsonObj==null || jsonObj.toMap()==null) {
            throw new NabsToErpException(new Exception("Retorno em formato inválido ("+response+")"));
        }
        // "erro" is checked first, so {"mensagem":"Sucesso","erro":"x"} throws with message x.
        if (jsonObj.toMap().get("erro")!=null) {
            throw new NabsToErpException(new Exception(jsonObj.toMap().get("erro").toString()));
        } else {
            return jsonObj.toMap().get("mensagem")!=null && jsonObj.toMap().get("mensagem").equals("Sucesso");
        }
    }
}
