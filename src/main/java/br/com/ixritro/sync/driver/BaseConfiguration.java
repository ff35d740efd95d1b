/*
 * Provides the defaults shared by every sync configuration. These cover the name, client ID, sync
 * index and password labels, and per-thread enable flags and intervals for the ErpToNabs,
 * NabsToErp and ErpQuery threads. Values are stored as strings beside "...Label" entries that
 * describe them.
 */
package br.com.ixritro.sync.driver;

import br.com.ixritro.sync.config.Configuration;

public class BaseConfiguration extends Configuration {

	public BaseConfiguration() {
		super.getProperties().put("name", "Teste");
		super.getProperties().put("nameLabel", "Nome da configuração (NomeHotel/NomePMS)");
		super.getProperties().put("clientId", "1");
		super.getProperties().put("clientIdLabel", "ID do cliente no NABS");
		// Index of this syncer among several, starting at 0.
		super.getProperties().put("syncCount", "0");
		super.getProperties().put("syncCountLabel", "Índice do sincronizador (quando há mais de um, iniciando em 0)");
		// disabled and syncPassword get labels but no default value here.
		super.getProperties().put("disabledLabel", "Desabilitado (1=Sim)");
		super.getProperties().put("syncPasswordLabel", "Senha de sincronismo (não modificar)");
		super.getProperties().put("erpToNabsDisabled", "0");
		super.getProperties().put("erpToNabsDisabledLabel", "Desabilita Thread ErpToNabs (1=Sim)");
		// Both sync intervals are in seconds, so 120 means two minutes between runs.
		super.getProperties().put("erpToNabsSleep", "120");
		super.getProperties().put("erpToNabsSleepLabel", "Intervalo entre sincronização ERP para NABS (segundos)");
		super.getProperties().put("nabsToErpDisabled", "0");
		super.getProperties().put("nabsToErpDisabledLabel", "Desabilita Thread NabsToErp (1=Sim)");
		super.getProperties().put("nabsToErpSleep", "120");
		super.getProperties().put("nabsToErpSleepLabel", "Intervalo entre sincronização NABS para ERP (segundos)");
		// Each thread flag uses "1" to disable it, and the defaults of "0" keep all three threads
		// running.
		super.getProperties().put("erpQueryDisabled", "0");
		super.getProperties().put("erpQueryDisabledLabel", "Desabilita Thread ErpQuery (1=Sim)");
		// TCP port that the ErpQuery thread listens on.
		super.getProperties().put("erpQueryPort", "24000");
		super.getProperties().put("erpQueryPortLabel", "Porta socket da ErpQuery Thread");
	}
}
