/*
 * Runs a polling loop that fetches newline-separated records from the web service, hands each one
 * to the adapter, and confirms the processed ones back to the service. The thread first calls the
 * adapter's init until it succeeds, then fetches, processes and sleeps in turn, with its interval
 * taken from the group's configuration. Each web service call reads the sync password and stores
 * any replacement the service returns while holding the configuration's monitor, the same lock
 * that load and save take. Processing failures are counted across records and polls, and alerts go
 * out on separate threads when a streak reaches the threshold and when it ends. The loop ends when
 * the thread is interrupted during a sleep.
 */
package br.com.ixritro.sync;

import br.com.ixritro.sync.config.Configuration;
import br.com.ixritro.sync.webservice.WebServiceStubs;

public class NabsToErpThread extends Thread {

    private final NabsToErpAdapter adapter;
    private final Configuration config;
    /**
     * Poll interval in seconds. The sleeps below multiply it by 1000, 250 or 50 to get
     * milliseconds, so the default 120 gives waits of 120 s, 30 s and 6 s.
     */
    private long secondsToSleep = 120L;
    /**
     * Length of the current streak of NabsToErpException failures. It carries over between records
     * and polls and is reset only by a successful process call.
     */
    private long errorCount = 0L;
    /**
     * The error alert is sent when the streak equals this value, and a recovery alert when a
     * success follows a streak at least this long.
     */
    private final long errorAlert = 5L;
    /**
     * Holds the message of the failure that made the streak reach errorAlert, for use in the
     * recovery alert; later failures in the same streak do not replace it.
     */
    private String errorMessage = "";
    /**
     * Printed without a newline for each poll that produced no message, so idle cycles show as a
     * run of these characters.
     */
    private final String noOperationChar = "N";

    public NabsToErpThread(SyncThreadGroup syncThreadGroup, NabsToErpAdapter adapter) {
        // The thread joins the sync group and takes its configuration from it; the thread name
        // carries the configuration's name property.
        super(syncThreadGroup, "NabsToErp-" + syncThreadGroup.getConfig().getProperties().getProperty("name"));
        this.config = syncThreadGroup.getConfig();
        this.adapter = adapter;
    }

    @Override
    public void run() {

        try {
            try {

                // A missing or non-numeric nabsToErpSleep makes parseLong throw, and the empty
                // catch keeps the 120-second default.
                secondsToSleep = Long.parseLong(config.getProperties().getProperty("nabsToErpSleep"));

            } catch (Exception ex) {
            }

            do {

                long timeToSleep;

                while (true) {

                    try {

                        System.out.println("[NabsToErp] [INFO] Iniciando NabsToErpThread (N)...");

                        // Retries init until it returns true. An exception waits a quarter
                        // interval (30 s at 120) before the next try, while a false result retries
                        // at once.
                        if (adapter.initNabsToErp(config)) {
                            break;
                        }

                    } catch (Exception ex) {
                        System.out.println("[NabsToErp] [ERROR] " + ex.getMessage());
                        timeToSleep = secondsToSleep * 250;
                        Thread.sleep(timeToSleep);
                    }
                }

                // The sync count is sent with every fetch, so it gets a starting value of 0 when
                // the configuration has none.
                if (config.getProperties().getProperty("syncCount") == null) {
                    config.getProperties().setProperty("syncCount", "0");
                }

                boolean processed = false;

                while (true) {

                    // Each poll starts with a full-interval wait, which the record and error paths
                    // below shorten or lengthen before the sleep at the end of the loop.
                    timeToSleep = secondsToSleep * 1000;

                    String message = "";

                    try {

                        Object[] ret;

                        // Holding the config lock keeps the password read, the call and the
                        // storing of a returned password together, so no other thread holding the
                        // same lock can read the password in between.
                        synchronized (config) {
                            ret = WebServiceStubs.nabsToErp(
                                    config.getProperties().getProperty("clientId"),
                                    config.getProperties().getProperty("syncPassword"),
                                    config.getProperties().getProperty("syncCount"));

                            // An empty second element leaves the password as it is; a non-empty
                            // one replaces it and is written to disk at once.
                            if (ret[1].toString().length() > 0) {
                                config.getProperties().setProperty("syncPassword", ret[1].toString());
                                config.save();
                            }
                        }

                        // The first element is compared with Boolean true. The third holds the
                        // records on success or the error text on failure, and the fourth and
                        // fifth are logged and sent back with each confirmation.
                        if (ret[0].equals(true)) {

                            String data = ret[2].toString();

                            if (!data.equals("")) {
                                message += "[NabsToErp] [INFO] " + ret[3] + "/" + ret[4] + ": ";

                                for (String bilhete : data.split("\n")) {

                                    // While records are being handled the next poll comes sooner:
                                    // 50 times the seconds, which is 6 s at the default 120.
                                    timeToSleep = secondsToSleep * 50;

                                    // Repeats the same record until the adapter returns without a
                                    // NabsToErpException, so a failing record holds back the ones
                                    // after it. Any other exception leaves this loop, and the rest
                                    // of the batch, for the outer catch.
                                    while (true) {

                                        System.out.println("[NabsToErp] [INFO] Processando: (" + bilhete + ")");

                                        try {

                                            processed = adapter.processNabsToErp(bilhete);

                                            // A success after at least errorAlert consecutive
                                            // failures sends a recovery alert with the streak
                                            // length and the message stored at the threshold.
                                            if (errorCount >= errorAlert) {
                                                // Snapshot before the counters are reset below
                                                final long recoveredErrorCount = errorCount;
                                                final String recoveredErrorMessage = errorMessage;
                                                // The alert runs on its own thread, which joins this
                                                // thread's group by default, so a slow or failing
                                                // alert call does not delay processing.
                                                new Thread(new Runnable() {

                                                    @Override
                                                    public void run() {
                                                        try {
                                                            WebServiceStubs.sendAlert(
                                                                    "NabsToErpThread reestabeleceu (" + config.getProperties().getProperty("name") + ")",
                                                                    "clientId: " + config.getProperties().getProperty("clientId") + " - "
                                                                    + config.getProperties().getProperty("name")
                                                                    + " (NabsToErpThread recuperou de " + recoveredErrorCount + " erros consecutivos.)\n\n"
                                                                    + recoveredErrorMessage);
                                                            System.out.println("[NabsToErp] [INFO] sendAlert: OK");
                                                        } catch (Exception ex) {
                                                            System.out.println("[NabsToErp] [ERROR] sendAlert: " + ex.getMessage());
                                                        }
                                                    }
                                                }).start();
                                            }

                                            errorCount = 0L;
                                            errorMessage = "";

                                        } catch (NabsToErpException ex) {

                                            processed = false;

                                            errorCount++;
                                            System.out.println("[NabsToErp] [ERROR] " + ex.getMessage());

                                            // The == test sends the error alert once per streak:
                                            // on the fifth failure, not on the sixth or any later
                                            // one.
                                            if (errorCount == errorAlert) {
                                                errorMessage = ex.getMessage();
                                                // Snapshot, as the counters may be reset before the alert runs
                                                final String alertErrorMessage = errorMessage;
                                                new Thread(new Runnable() {

                                                    @Override
                                                    public void run() {
                                                        try {
                                                            WebServiceStubs.sendAlert(
                                                                    "Erro no NabsToErpThread (" + config.getProperties().getProperty("name") + ")",
                                                                    "clientId: " + config.getProperties().getProperty("clientId") + " - "
                                                                    + config.getProperties().getProperty("name")
                                                                    + " (" + alertErrorMessage + ")");
                                                            System.out.println("[NabsToErp] [INFO] sendAlert: OK");
                                                        } catch (Exception ex) {
                                                            System.out.println("[NabsToErp] [ERROR] sendAlert: " + ex.getMessage());
                                                        }
                                                    }
                                                }).start();
                                            }

                                            // Tenta novamente após alguns segundos
                                            timeToSleep = secondsToSleep * 250;
                                            // This leaves timeToSleep at 250 times the seconds. If
                                            // the record then succeeds and is the last of the
                                            // batch, the poll ends with a 30 s wait at 120 instead
                                            // of 6 s.
                                            Thread.sleep(timeToSleep);
                                            continue;
                                        }

                                        // Only processed records are confirmed. The confirmation
                                        // sends the fetch's fourth and fifth elements, the same
                                        // values for every record in the batch, and stores a
                                        // returned password the same way the fetch does.
                                        if (processed) {
                                            message += "PROCESSADO ";

                                            Object[] ret2;

                                            synchronized (config) {
                                                ret2 = WebServiceStubs.nabsToErpConfirm(
                                                        config.getProperties().getProperty("clientId"),
                                                        config.getProperties().getProperty("syncPassword"),
                                                        ret[3].toString(),
                                                        ret[4].toString());

                                                if (ret2[1].toString().length() > 0) {
                                                    config.getProperties().setProperty("syncPassword", ret2[1].toString());
                                                    config.save();
                                                }
                                            }

                                            // ATUALIZADO is added only when the confirmation's
                                            // first element is Boolean true; any other result adds
                                            // nothing after PROCESSADO.
                                            if (ret2[0].equals(true)) {
                                                message += "ATUALIZADO ";
                                            }

                                        } else {
                                            message += "NÃO PROCESSADO ";
                                        }

                                        break;
                                    }
                                }
                            }

                        } else {
                            // After a failed fetch the wait stays at the full interval.
                            System.out.println("[NabsToErp] [ERROR] " + ret[2]);
                        }

                    } catch (InterruptedException ex) {
                        throw ex;
                    } catch (Exception ex) {
                        System.out.println("[NabsToErp] [ERROR] " + ex.getMessage());
                        // Any other failure in the cycle, from the web service or the adapter,
                        // sets a quarter-interval wait before the next poll.
                        timeToSleep = secondsToSleep * 250;
                    }

                    if (message.equals("")) {
                        System.out.print(noOperationChar);
                    } else {
                        System.out.println(message);
                    }

                    Thread.sleep(timeToSleep);
                }
            } while (true);
        } catch (InterruptedException ex) {
            System.out.println("[NabsToErp] [INFO] Finalizado NabsToErpThread");
        }
    }
}
