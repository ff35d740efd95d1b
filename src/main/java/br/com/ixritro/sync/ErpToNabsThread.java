package br.com.ixritro.sync;

import br.com.ixritro.sync.config.Configuration;
import br.com.ixritro.sync.webservice.WebServiceStubs;

public class ErpToNabsThread extends Thread {
	private final ErpToNabsAdapter adapter;
	private final Configuration config;
	private long secondsToSleep = 120;
	private long errorCount = 0;
	private final long errorAlert = 5;
	private String errorMessage = "";
	private final String noOperationChar = "E";

	public ErpToNabsThread(SyncThreadGroup syncThreadGroup, ErpToNabsAdapter adapter) {
		super(syncThreadGroup, "ErpToNabs-" + syncThreadGroup.getConfig().getProperties().getProperty("name"));
		this.config = syncThreadGroup.getConfig();
		this.adapter = adapter;
	}


	public void run() {
		try {
			try { secondsToSleep = Long.parseLong(config.getProperties().getProperty("erpToNabsSleep")); } catch (Exception e) {}
			System.out.println("[ErpToNabs] [INFO] Iniciando ErpToNabsThread (" + noOperationChar + ")...");
			long timeToSleep;
			while (true) {
				timeToSleep = secondsToSleep * 250;
				boolean ready = false;
				try {
					ready = adapter.initErpToNabs(config);
				} catch (Exception ex) {
					System.out.println("[ErpToNabs] [ERROR] " + ex.getMessage());
				}
				if (ready) {
					String data = "";
					String dataWS = "";
					while (true) {
						timeToSleep = secondsToSleep * 1000;
						try {
							data = adapter.processErpToNabs();
							if (data != null && data.length() > 0) {
								// remove caracteres inválidos
								String xml10pattern = "[^"
										+ "\u0009\r\n"
										+ "\u0020-\uD7FF"
										+ "\uE000-\uFFFD"
										+ "\ud800\udc00-\udbff\udfff"
										+ "]";
								dataWS = data.replaceAll(xml10pattern, "");

								System.out.println("[ErpToNabs] [INFO] Processando: [" + dataWS + "]");
								Object[] ret;
								
								synchronized (config) {
									ret = WebServiceStubs.erpToNabs(config.getProperties().getProperty("clientId"), config.getProperties().getProperty("syncPassword"), dataWS, config.getProperties().getProperty("syncCount"));
									if (ret[1].toString().length() > 0) {
										config.getProperties().setProperty("syncPassword", ret[1].toString());
										config.save();
									}
								}
								if (ret[0].equals(Boolean.TRUE)) {
									System.out.println("[ErpToNabs] [INFO] Confirmando: " + ret[2]);
									adapter.confirmErpToNabs(data);
									timeToSleep = secondsToSleep * 50;
								} else {
									throw new Exception("Problema ao processar no servidor: " + ret[2]);
								}
							} else {
								System.out.print(noOperationChar);
							}
							if (errorCount >= errorAlert)  {
								// valores copiados antes de serem zerados abaixo
								final long recoveredErrorCount = errorCount;
								final String lastErrorMessage = errorMessage;
								new Thread(new Runnable() {
									public void run() {
										try {
											WebServiceStubs.sendAlert("ErpToNabsThread reestabeleceu (" + config.getProperties().getProperty("name") + ")", "clientId: " + config.getProperties().getProperty("clientId") + " - " + config.getProperties().getProperty("name") + " (ErpToNabsThread recuperou de " + recoveredErrorCount + " erros consecutivos.)\n\n" + lastErrorMessage);
											System.out.println("[ErpToNabs] [INFO] sendAlert: OK");
										} catch (Exception ex) {
											System.out.println("[ErpToNabs] [ERROR] sendAlert: " + ex.getMessage());
										}
									}
								}).start();
							}
							errorCount = 0;
							errorMessage = "";
						} catch (Exception ex) {
							errorCount++;
							System.out.println("[ErpToNabs] [ERROR] [" + ex.getMessage() + "] [" + dataWS + "]");
							timeToSleep = secondsToSleep * 250;

							if (errorCount == errorAlert)  {
								errorMessage = ex.getMessage();
								// valor copiado antes de ser zerado
								final String alertErrorMessage = errorMessage;
								new Thread(new Runnable() {
									public void run() {
										try {
											WebServiceStubs.sendAlert("Erro no ErpToNabsThread (" + config.getProperties().getProperty("name") + ")", "clientId: " + config.getProperties().getProperty("clientId") + " - " + config.getProperties().getProperty("name") + " (" + alertErrorMessage + ")");
											System.out.println("[ErpToNabs] [INFO] sendAlert: OK");
										} catch (Exception ex) {
											System.out.println("[ErpToNabs] [ERROR] sendAlert: " + ex.getMessage());
										}
									}
								}).start();
							}

						}
						Thread.sleep(timeToSleep);
					}
				}
				Thread.sleep(timeToSleep);
			}
		} catch (InterruptedException ex) {
			System.out.println("[ErpToNabs] [INFO] Finalizado ErpToNabsThread");
		}
	}
}
