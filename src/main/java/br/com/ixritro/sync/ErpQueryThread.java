/*
 * Serves ERP queries for one configuration. It opens a server socket on erpQueryPort, retries the
 * adapter's initErpQuery every quarter of the sleep setting until it is ready, and then passes
 * each accepted connection to a new ErpQueryRequest in the same thread group. Any exception,
 * including the one raised when interrupt closes the socket during accept, ends the thread and
 * sends an alert through the web service.
 */
package br.com.ixritro.sync;

import br.com.ixritro.sync.config.Configuration;
import br.com.ixritro.sync.webservice.WebServiceStubs;

import java.net.ServerSocket;

public class ErpQueryThread extends Thread {
	private final ErpQueryAdapter adapter;
	private final Configuration config;
	/**
	 * Used when erpQuerySleep is missing or not a number. The not-ready wait is a quarter of it in
	 * milliseconds: 120 * 250 = 30000 ms.
	 */
	private long secondsToSleep = 120;
	/**
	 * Volatile because interrupt runs on another thread and must see the socket opened in run.
	 */
	private volatile ServerSocket serverSocket;

	public ErpQueryThread(SyncThreadGroup syncThreadGroup, ErpQueryAdapter adapter) {
		super(syncThreadGroup, "ErpQuery-" + syncThreadGroup.getConfig().getProperties().getProperty("name"));
		this.config = syncThreadGroup.getConfig();
		this.adapter = adapter;
	}

	public void run() {
		System.out.println("[ErpQuery] [INFO] Iniciando ErpQueryThread...");
		long timeToSleep;
		try {
			try { secondsToSleep = Long.parseLong(config.getProperties().getProperty("erpQuerySleep")); } catch (Exception e) {}
			if (config.getProperties().getProperty("erpQueryPort") == null) {
				// The default port 24000 is written into the shared configuration properties, not
				// just used locally.
				config.getProperties().setProperty("erpQueryPort", "24000");
			}
			serverSocket = new ServerSocket(Integer.parseInt(config.getProperties().getProperty("erpQueryPort")));
			System.out.println("[ErpQuery] [INFO] Servidor ErpQueryThread ativo na porta " + serverSocket.getLocalPort());
			while (true) {
				timeToSleep = secondsToSleep * 250;
				boolean ready = false;
				try {
					ready = adapter.initErpQuery(config);
				} catch (Exception ex) {
					System.out.println("[ErpQuery] [ERROR] " + ex.getMessage());
				}
				// falhas ao aceitar conexões, ou a interrupção que fecha o servidor, encerram a thread
				if (ready) {
					while (true) {
						new ErpQueryRequest(getThreadGroup(), getName(), serverSocket.accept(), adapter).start();
					}
				}
				Thread.sleep(timeToSleep);
			}
		} catch (Exception ex) {
			System.out.println("[ErpQuery] [ERROR] Finalizado ErpQueryThread (" + ex.getMessage() + ")");
			try {
				WebServiceStubs.sendAlert("[ErpQuery] [ERROR] ErpQueryThread (" + config.getProperties().getProperty("name") + ")",
						"clientId: " + config.getProperties().getProperty("clientId") + " (" + ex.getMessage() + ")");
			} catch (Exception ex2) {
				System.out.println("[ErpQuery] [ERROR] " + ex2.getMessage());
			}
		} finally {
			try { serverSocket.close(); } catch (Exception e) {}
		}
	}

	/** Closes the server too, as accept() does not end on an interrupt, so the port is free for the thread started again. */
	@Override
	public void interrupt() {
		super.interrupt();
		try { serverSocket.close(); } catch (Exception e) {}
	}
}
