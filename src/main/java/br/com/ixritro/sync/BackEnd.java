/*
 * Runs the sync back end. The constructor replaces System.out so that each printed line goes
 * through a time-logging stream to the console, a log file and the peers registered in cpOut. init
 * then starts the command server, starts the sync threads of each enabled configuration and waits
 * on the server thread. For each configuration, initSyncThreads asks the web service which system
 * to use and fills missing properties from that system's default configuration. It then loads up
 * to three driver adapters by reflection and starts one worker thread per adapter inside a shared
 * SyncThreadGroup. fireCommand handles front-end requests and shares the configuration-to-group
 * map with the start and stop methods, which are synchronized on this object.
 */
package br.com.ixritro.sync;

import br.com.ixritro.sync.config.Configuration;
import br.com.ixritro.sync.config.ConfigurationManager;
import br.com.ixritro.sync.io.CommandPeerOutputStream;
import br.com.ixritro.sync.io.MultiplexOutputStream;
import br.com.ixritro.sync.io.PersistentOutputStream;
import br.com.ixritro.sync.io.TimeLoggerPrintStream;
import br.com.ixritro.sync.manager.CommandListener;
import br.com.ixritro.sync.manager.CommandPeer;
import br.com.ixritro.sync.manager.CommandServer;
import br.com.ixritro.sync.manager.command.Command;
import br.com.ixritro.sync.manager.command.CommandConnected;
import br.com.ixritro.sync.manager.command.CommandDisconnected;
import br.com.ixritro.sync.manager.command.CommandGetConfigurations;
import br.com.ixritro.sync.manager.command.CommandInitSyncThreads;
import br.com.ixritro.sync.manager.command.CommandInterruptSyncThreads;
import br.com.ixritro.sync.manager.command.CommandListThreads;
import br.com.ixritro.sync.manager.command.CommandNewConfiguration;
import br.com.ixritro.sync.manager.command.CommandRemoveConfiguration;
import br.com.ixritro.sync.manager.command.CommandSaveConfiguration;
import br.com.ixritro.sync.webservice.WebServiceStubs;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.TimeZone;

import javax.net.ServerSocketFactory;

/**
 * BackEnd do sistema de sincronização Nabs que faz a a comunicação com o site e
 * os adaptadores.
 * 
 */
public class BackEnd implements CommandListener {
	/**
	 * Charset shared by the peer output stream and the replacement System.out.
	 */
	private String encoding = "ISO-8859-1";
	private CommandServer commandServer;
	/**
	 * Built at field initialization so it exists when the constructor adds it to the multiplexer;
	 * fireCommand adds and removes peers as front ends connect and disconnect.
	 */
	private CommandPeerOutputStream cpOut = new CommandPeerOutputStream(encoding);
	/**
	 * Keyed by Configuration, so lookups depend on its equals and hashCode; an entry is added when
	 * the web service accepts the client and removed by interruptSyncThreads.
	 */
	private Map<Configuration, SyncThreadGroup> mapConfigurationSyncThreadGroup = new HashMap<Configuration, SyncThreadGroup>();

	public BackEnd() {
		// Sets the default time zone for the whole JVM before anything is printed, so any later
		// formatting with the default zone uses it.
		TimeZone tz = TimeZone.getTimeZone("America/Sao_Paulo");
		TimeZone.setDefault(tz);
		MultiplexOutputStream outMux = new MultiplexOutputStream();
		outMux.addOutputStream(System.out);
		outMux.addOutputStream(cpOut);
		outMux.addOutputStream(new PersistentOutputStream("out-err.log"));
		try {
			System.setOut(new TimeLoggerPrintStream(outMux, encoding));
		} catch (UnsupportedEncodingException ex) {
			// Fallback when the charset is rejected: output still reaches all three streams, using
			// the encoding the one-argument constructor picks.
			System.setOut(new TimeLoggerPrintStream(outMux));
		}
	}

	public void init() throws Exception {
		System.out.println("------------------------------------------------------------------------------");
		System.out.println("[BackEnd] [INFO] Iniciando nabs-sync " + VersionControl.VERSION + "...");
		System.out.println("------------------------------------------------------------------------------");
		// This object is the listener, so peer commands arrive in fireCommand. The server starts
		// before the sync threads so front ends can connect while initAllSyncThreads is still
		// retrying.
		commandServer = new CommandServer(this, 12345, ServerSocketFactory.getDefault());
		commandServer.start();
		initAllSyncThreads();
		// Keeps init from returning while the command server thread runs.
		commandServer.join();
	}

	public static void main(String[] args) {
		try {
			// Any exception from init, including an interrupted retry sleep, is only printed, and
			// main returns.
			new BackEnd().init();
		} catch (Exception ex) {
			ex.printStackTrace();
		}
	}

	/**
	 * Handles configurations in list order and retries each one every 60 seconds until
	 * initSyncThreads returns without throwing. A configuration whose start keeps failing
	 * therefore holds back all later ones.
	 */
	private void initAllSyncThreads() throws Exception {
		List<Configuration> confs = ConfigurationManager.getConfigurations();
		for (Configuration conf : confs) {
			// Only the exact string "1" disables a configuration; a missing property or any other
			// value leaves it active.
			if (conf.getProperties().getProperty("disabled") != null && conf.getProperties().getProperty("disabled").equals("1")) {
				continue;
			}
			while (true) {
				try {
					initSyncThreads(conf);
					break;
				} catch (Exception e) {
					e.printStackTrace();
					Thread.sleep(60000);
				}
			}
		}
	}

	/**
	 * Synchronized with interruptSyncThreads, so starting and stopping a configuration never
	 * interleave. Returns early while a group for conf has live threads, so a repeated request
	 * starts no duplicates; a group whose threads have all ended is replaced.
	 */
	private synchronized void initSyncThreads(Configuration conf) throws Exception {
		if (mapConfigurationSyncThreadGroup.get(conf) != null && mapConfigurationSyncThreadGroup.get(conf).activeCount() > 0) {
			return;
		}
		SyncThreadGroup stg = new SyncThreadGroup(conf);

		// Failures from either web service call propagate: initAllSyncThreads then retries, and
		// fireCommand prints them.
		WebServiceStubs.setSyncVersion(conf.getProperties().getProperty("clientId"), VersionControl.VERSION);

		Object[] ret = WebServiceStubs.getSyncSystem(conf.getProperties().getProperty("clientId"));
		// ret[0] says whether the client was accepted and ret[1] holds the system name. If ret[0]
		// is not TRUE, nothing is stored or started and the method returns normally, so no retry
		// follows.
		if (ret[0].equals(Boolean.TRUE)) {
			// The group is recorded before the system name is checked, so even an undefined system
			// leaves a map entry; its activeCount of 0 lets a later call replace it.
			mapConfigurationSyncThreadGroup.put(conf, stg);
			String syncSystem = ret[1].toString();

			if ("".equals(syncSystem)) {
				System.out.println("[BackEnd] [INFO] Não é possível iniciar configuração '" + conf + "' (Sistema não definido)");
				return;
			} 
			System.out.println("[BackEnd] [INFO] Iniciando configuração '" + conf + "' (" + syncSystem + ")");

			// Only the part before the first underscore selects the driver classes, so "Abc_2"
			// loads AbcConfiguration, AbcNabsToErpAdapter and so on. A leading underscore is kept
			// because the index must be greater than 0.
			if (syncSystem.indexOf("_")>0) {
				syncSystem = syncSystem.substring(0, syncSystem.indexOf("_"));
			}
			// If this class is missing, the exception aborts the whole start; failures of the
			// adapter loads below are only printed.
			Configuration confTemp = (Configuration) Class.forName("br.com.ixritro.sync.driver." + syncSystem + "Configuration").getDeclaredConstructor().newInstance();
			// Copies each default key that conf lacks, plus its "...Label" key if the defaults
			// have one. Label keys are never checked on their own, and these changes are not saved
			// here.
			for (String key : confTemp.getProperties().stringPropertyNames()) {
				if (!key.endsWith("Label") && conf.getProperties().getProperty(key) == null) {
					System.out.println("[ALERT] Propriedade '" + key + "' não existia na configuração '" + conf + "'!");
					conf.getProperties().put(key, confTemp.getProperties().getProperty(key));
					key += "Label";
					if (confTemp.getProperties().getProperty(key) != null) {
						conf.getProperties().put(key, confTemp.getProperties().getProperty(key));
					}
				}
			}

			// Each direction is skipped only when its own *Disabled property is exactly "1"; a
			// failure loading one adapter does not stop the others.
			if (!"1".equals(conf.getProperties().getProperty("nabsToErpDisabled"))) {
				try {
					NabsToErpAdapter ntea = (NabsToErpAdapter) Class.forName("br.com.ixritro.sync.driver." + syncSystem + "NabsToErpAdapter")
							.getDeclaredConstructor().newInstance();
					// Every worker joins stg, so interrupting the group reaches it and activeCount
					// counts it.
					NabsToErpThread ntet = new NabsToErpThread(stg, ntea);
					ntet.start();
				} catch (Exception e) {
					System.out.println("[BackEnd] [ERROR] " + e.getMessage());
				}
			}

			if (!"1".equals(conf.getProperties().getProperty("erpToNabsDisabled"))) {
				try {
					ErpToNabsAdapter etna = (ErpToNabsAdapter) Class.forName("br.com.ixritro.sync.driver." + syncSystem + "ErpToNabsAdapter")
							.getDeclaredConstructor().newInstance();
					ErpToNabsThread etnt = new ErpToNabsThread(stg, etna);
					etnt.start();
				} catch (Exception e) {
					System.out.println("[BackEnd] [ERROR] " + e.getMessage());
				}
			}

			if (!"1".equals(conf.getProperties().getProperty("erpQueryDisabled"))) {
				try {
					ErpQueryAdapter eqa = (ErpQueryAdapter) Class.forName("br.com.ixritro.sync.driver." + syncSystem + "ErpQueryAdapter")
							.getDeclaredConstructor().newInstance();
					ErpQueryThread eqt = new ErpQueryThread(stg, eqa);
					eqt.start();
				} catch (Exception e) {
					System.out.println("[BackEnd] [ERROR] " + e.getMessage());
				}
			}
		}
	}

	private synchronized void interruptSyncThreads(Configuration conf) throws Exception {
		SyncThreadGroup stg = mapConfigurationSyncThreadGroup.get(conf);
		if (stg != null) {
			stg.interrupt();
			mapConfigurationSyncThreadGroup.remove(conf);
		}
	}

	@Override
	public void fireCommand(Command command, CommandPeer commandPeer) {
		try {
			if (command instanceof CommandConnected) {
				CommandConnected cc = (CommandConnected) command;
				System.out.println("[BackEnd] [INFO] FrontEnd conectado - " + cc.getAddress());
				// Once registered, the peer also receives each later System.out line.
				cpOut.addCommandPeer(commandPeer);
			} else if (command instanceof CommandDisconnected) {
				CommandDisconnected cd = (CommandDisconnected) command;
				cpOut.removeCommandPeer(commandPeer);
				System.out.println("[BackEnd] [INFO] FrontEnd desconectado - " + cd.getAddress());
			} else if (command instanceof CommandGetConfigurations) {
				CommandGetConfigurations cgc = (CommandGetConfigurations) command;
				cgc.setConfigurations(ConfigurationManager.getConfigurations());
				commandPeer.sendCommand(cgc);
			} else if (command instanceof CommandInitSyncThreads) {
				CommandInitSyncThreads cist = (CommandInitSyncThreads) command;
				// Looks the configuration up by id so the map is keyed by the manager's instance
				// rather than the peer's copy; unknown ids are ignored.
				Configuration conf = ConfigurationManager.getConfiguration(cist.getConfiguration().getId());
				if (conf != null) {
					initSyncThreads(conf);
				}
			} else if (command instanceof CommandInterruptSyncThreads) {
				CommandInterruptSyncThreads cist = (CommandInterruptSyncThreads) command;
				interruptSyncThreads(cist.getConfiguration());
			} else if (command instanceof CommandListThreads) {
				CommandListThreads clt = (CommandListThreads) command;
				List<String> threadList = new ArrayList<String>();
				// Thread.activeCount is only an estimate for the current group, so slots may stay
				// null (skipped below) and threads created meanwhile are missed.
				Thread[] threads = new Thread[Thread.activeCount()];
				Thread.enumerate(threads);
				for (Thread thread : threads) {
					if (thread != null)
						threadList.add(thread.toString());
				}
				clt.setThreadList(threadList);
				commandPeer.sendCommand(clt);
			} else if (command instanceof CommandNewConfiguration) {
				CommandNewConfiguration cnc = (CommandNewConfiguration) command;
				// Replies with a blank instance of the requested configuration class, clearing the
				// class reference before sending.
				Class c = cnc.getNewClass();
				cnc.setNewClass(null);
				cnc.setConfiguration((Configuration) c.getDeclaredConstructor().newInstance());
				commandPeer.sendCommand(cnc);
			} else if (command instanceof CommandRemoveConfiguration) {
				CommandRemoveConfiguration crc = (CommandRemoveConfiguration) command;
				interruptSyncThreads(crc.getConfiguration());
				if (ConfigurationManager.removeConfiguration(crc.getConfiguration())) {
					commandPeer.sendCommand(crc);
				}
			} else if (command instanceof CommandSaveConfiguration) {
				CommandSaveConfiguration csc = (CommandSaveConfiguration) command;
				// An existing configuration is updated in place: incoming properties overwrite
				// matching keys, except syncPassword, which is removed first so the value stored
				// by ErpToNabsThread survives. An unknown id adds the sent object to the manager's
				// list, and both cases are saved and echoed back.
				Configuration conf = ConfigurationManager.getConfiguration(csc.getConfiguration().getId());
				if (conf != null) {
					csc.getConfiguration().getProperties().remove("syncPassword");
					conf.getProperties().putAll(csc.getConfiguration().getProperties());
				} else {
					conf = csc.getConfiguration();
					ConfigurationManager.getConfigurations().add(conf);
				}
				conf.save();
				csc.setConfiguration(conf);
				commandPeer.sendCommand(csc);
			}
		} catch (Exception ex) {
			ex.printStackTrace();
		}
	}

}
