/*
 * Builds up to three INSERT ... SELECT statements from a semicolon-separated key=value string: a
 * charge, its ISS and its service fee, all posted to account 1 of a reservation with status '2'.
 * The debit/credit type comes from the cmTipoDebCredInt setting unless the input carries its own
 * COD_TIPO_DC. Each value is escaped or normalised once and then reused by all three statements.
 */
package br.com.ixritro.sync.driver;

import java.math.BigDecimal;
import java.util.Properties;

/**
 * Driver para o sistema CMNet
 * 
 */
public class CMNetVHSNabsToErpAdapter extends DatabaseNabsToErpAdapter {
	@Override
	protected String generateSql(String data) {
		// build properties
		Properties propertiesTemp = new Properties();
		propertiesTemp.put("COD_TIPO_DC", this.config.getProperties().getProperty("cmTipoDebCredInt"));
		// Entries without '=' are skipped, and text after a second '=' is lost, e.g.
		// "description=a=b" stores "a"; a repeated key keeps its last value.
		for (String entry : data.split(";")) {
			String[] pair = entry.split("=");
			if(pair.length >= 2)
				propertiesTemp.put(pair[0],pair[1]);
		}
		// real job
		String lancamentoPrincipal = "";
		// The ISS entry is value * PERCENTUAL_ISS / 100, e.g. 200 at 5 gives 10, and is added only
		// when the type has COBRA_ISS='S'. NUMLANCPAI is the highest entry number of that type on
		// the account, so the principal must be inserted first.
		String lancamentoIss = "";
		// The service fee uses PERCENTIMPOSTO and COBRA_TAXA='True' in the same way; the 'IS' row
		// inserted before it fails the type filter, so MAX still picks the principal.
		String lancamentoTaxa = "";
		// With no reserve_number the method returns an empty string; a reservation that fails the
		// filters makes each INSERT add no rows.
		if(propertiesTemp.getProperty("reserve_number")!=null) {
			// value must parse as a BigDecimal or NumberFormatException escapes; a missing value
			// becomes SQL null, and a missing description becomes the text "null".
			propertiesTemp.put("COD_TIPO_DC", sqlString(propertiesTemp.getProperty("COD_TIPO_DC")));
			propertiesTemp.put("description", sqlString(propertiesTemp.getProperty("description")));
			propertiesTemp.put("value", sqlNumber(propertiesTemp.getProperty("value")));
			propertiesTemp.put("reserve_number", sqlNumber(propertiesTemp.getProperty("reserve_number")));
			// principal
			lancamentoPrincipal =
				"INSERT INTO LANCAMENVHL (NUMERO_LANCAMENTO, COD_TIPO_DC, DATA_LANCAMENTO, HORA_LANCAMENTO, REG_FUNC, VALOR_LANCAMENTO, COBRA_TAXA, DOCUMENTO, FORA_DA_NOTA, INTEGRADO, IDCONTACOR, FLGSINAL)"+"\n"+
				"SELECT GEN_ID(GENLANCAMENVHL, 1), '"+
					propertiesTemp.getProperty("COD_TIPO_DC")+
				"', CURRENT_DATE, CURRENT_TIME, 0, "+
					propertiesTemp.getProperty("value")+
				", 'False', '"+propertiesTemp.getProperty("description")+
				"', 'False', 'False', C.IDCONTACOR, 1"+"\n"+
				"FROM RESERVA R, CONTACOR C"+"\n"+
				"WHERE R.NUM_RESERVA="+propertiesTemp.getProperty("reserve_number")+
				" AND R.COD_STATUS_RESERVA='2' AND R.NUM_RESERVA=C.NUM_RESERVA AND C.NUM_CONTA=1;"+"\n";
			// iss
			lancamentoIss =
				"INSERT INTO LANCAMENVHL (NUMERO_LANCAMENTO, COD_TIPO_DC, DATA_LANCAMENTO, HORA_LANCAMENTO, REG_FUNC, VALOR_LANCAMENTO, COBRA_TAXA, DOCUMENTO, FORA_DA_NOTA, INTEGRADO, IDCONTACOR, FLGSINAL, NUMLANCPAI)"+"\n"+
				"SELECT GEN_ID(GENLANCAMENVHL, 1), 'IS', CURRENT_DATE, CURRENT_TIME, 0, "+
					propertiesTemp.getProperty("value")+
					" * T.PERCENTUAL_ISS / 100, 'False', '"+propertiesTemp.getProperty("description")+
				"', 'False', 'False', C.IDCONTACOR, 1, MAX(L.NUMERO_LANCAMENTO)"+"\n"+
				"FROM RESERVA R, CONTACOR C, TIPODC T, LANCAMENVHL L"+"\n"+
				"WHERE R.NUM_RESERVA="+propertiesTemp.getProperty("reserve_number")+
				" AND R.COD_STATUS_RESERVA='2' AND R.NUM_RESERVA=C.NUM_RESERVA AND C.NUM_CONTA=1"+
				" AND T.COD_TIPO_DC='"+propertiesTemp.getProperty("COD_TIPO_DC")+"' AND T.COBRA_ISS='S'"+
				" AND L.IDCONTACOR=C.IDCONTACOR AND L.COD_TIPO_DC=T.COD_TIPO_DC"+"\n"+
				"GROUP BY L.IDCONTACOR, C.IDCONTACOR, T.PERCENTUAL_ISS;"+"\n";
			// taxa de serviço
			lancamentoTaxa =
				"INSERT INTO LANCAMENVHL (NUMERO_LANCAMENTO, COD_TIPO_DC, DATA_LANCAMENTO, HORA_LANCAMENTO, REG_FUNC, VALOR_LANCAMENTO, COBRA_TAXA, DOCUMENTO, FORA_DA_NOTA, INTEGRADO, IDCONTACOR, FLGSINAL, NUMLANCPAI)"+"\n"+
				"SELECT GEN_ID(GENLANCAMENVHL, 1), 'TS', CURRENT_DATE, CURRENT_TIME, 0, "+
					propertiesTemp.getProperty("value")+
					" * T.PERCENTIMPOSTO / 100, 'False', '"+propertiesTemp.getProperty("description")+
				"', 'False', 'False', C.IDCONTACOR, 1, MAX(L.NUMERO_LANCAMENTO)"+"\n"+
				"FROM RESERVA R, CONTACOR C, TIPODC T, LANCAMENVHL L"+"\n"+
				"WHERE R.NUM_RESERVA="+propertiesTemp.getProperty("reserve_number")+
				" AND R.COD_STATUS_RESERVA='2' AND R.NUM_RESERVA=C.NUM_RESERVA AND C.NUM_CONTA=1"+
				" AND T.COD_TIPO_DC='"+propertiesTemp.getProperty("COD_TIPO_DC")+"' AND T.COBRA_TAXA='True'"+
				" AND L.IDCONTACOR=C.IDCONTACOR AND L.COD_TIPO_DC=T.COD_TIPO_DC"+"\n"+
				"GROUP BY L.IDCONTACOR, C.IDCONTACOR, T.PERCENTIMPOSTO;"+"\n";
		}
		// return
		return (lancamentoPrincipal + lancamentoIss + lancamentoTaxa);
	}

	/**
	 * Doubles single quotes so the text fits inside a '...' literal, e.g. it's becomes it''s; null
	 * becomes "null".
	 */
	private static String sqlString(String value) {
		return String.valueOf(value).replace("'", "''");
	}

	/**
	 * Trims the text and renders it again through BigDecimal, so " 1E2 " becomes 100; null yields
	 * the SQL literal null.
	 */
	private static String sqlNumber(String value) {
		return value == null ? "null" : new BigDecimal(value.trim()).toPlainString();
	}

}
