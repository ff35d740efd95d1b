/*
 * Posts NABS charges to the App Hits integration-partner folio endpoint. It converts the
 * configuration before handing it to the generic HTTP adapter. It reshapes each charge into the
 * API's folio JSON and reads success or error from the reply.
 */
package br.com.ixritro.sync.driver;

import br.com.ixritro.sync.NabsToErpException;
import br.com.ixritro.sync.config.Configuration;
import br.com.ixritro.sync.driver.general.HttpNabsToErpAdapter;

import org.json.JSONObject;

public class AppHitsApiNabsToErpAdapter extends HttpNabsToErpAdapter {
	@Override
	public boolean initNabsToErp(Configuration config) throws NabsToErpException {
		// The converted config supplies the URL and headers, including urlSendAccessCharge.
		return super.initNabsToErp(AppHitsApiConfigConverter.convertConfig(config));
	}

	@Override
	protected String prepareData(String data) throws NabsToErpException {
		JSONObject jsonData = new JSONObject(data);
		JSONObject jsonObj = new JSONObject();
		JSONObject jsonObjEntity = new JSONObject();
		JSONObject jsonObjProduct = new JSONObject();

		// Tenant, property, point of sale, department and product IDs come from the user's App
		// Hits settings.
		jsonObj.put("Tenant", config.getProperties().get("apiTenantName"));
		jsonObj.put("PropertyId", config.getProperties().get("apiPropertyCode"));
		jsonObj.put("PointOfSaleId", config.getProperties().get("apiPointOfSaleId"));
		jsonObjEntity.put("IsConsumer", true);
		jsonObj.put("Entity", jsonObjEntity);
		jsonObj.put("DepartmentId", config.getProperties().get("apiDepartmentId"));
		jsonObj.put("UserId", 1);
		jsonObj.put("IntegrationPartnerId", "TDM Network");
		jsonObj.put("InfosPartner", "Integracao NABS");
		jsonObj.put("IntegrationPaymentType", 2);

		jsonObj.put("RoomId", jsonData.get("UH"));

		jsonObjProduct.put("IntegrationPartnerId", "TDM Network");
		jsonObjProduct.put("ProductId", config.getProperties().get("apiProductId"));
		jsonObjProduct.put("Description", jsonData.get("descricao"));
		jsonObjProduct.put("Quantity", 1);
		// Quantity is fixed at 1, so unit and total both carry valor; for example, "25,90" is sent
		// as "25.90".
		jsonObjProduct.put("UnitValue", jsonData.getString("valor").replaceAll(",", "."));
		jsonObjProduct.put("AdjustmentValue", 0);
		jsonObjProduct.put("ServiceTaxValue", 0);
		jsonObjProduct.put("TotalValue", jsonData.getString("valor").replaceAll(",", "."));
		jsonObjProduct.put("UserId", 1);

		// append wraps the product in a one-element Products array.
		jsonObj.append("Products", jsonObjProduct);

		return jsonObj.toString();
	}

	@Override
	protected boolean processResponse(String response) throws NabsToErpException {
		// The raw reply is written to standard error before it is parsed.
		System.err.println(response);
		JSONObject jsonObj = new JSONObject(response);
		// Any Messages entry is raised as an exception; otherwise success means the reply contains
		// an IdFolio.
		if (jsonObj != null && jsonObj.toMap() != null) {
			if (jsonObj.toMap().get("Messages") != null) {
				throw new NabsToErpException(new Exception(jsonObj.toMap().get("Messages").toString()));
			} else {
				return jsonObj.toMap().get("IdFolio") != null;
			}
		} else {
			throw new NabsToErpException(new Exception("Retorno em formato inválido (" + response  + ")"));
		}
	}
}
