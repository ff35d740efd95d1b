/*
 * Static wrappers for the sync server's SOAP operations. Each method first makes sure a shared
 * WebServiceClient exists, then invokes the operation with its arguments in order and casts the
 * reply to Object[]. The client is created on the first call and reused. The server comes from the
 * nabs.webservice system property when set, otherwise from resolving a fixed host name.
 */
package br.com.ixritro.sync.webservice;

import java.net.InetAddress;
import java.net.UnknownHostException;

public class WebServiceStubs {

    /**
     * Assigned once by resolveServerName and never replaced, so later property changes have no
     * effect.
     */
    private static WebServiceClient wsc = null;

    private static void resolveServerName() throws UnknownHostException {
        if (wsc == null && System.getProperty("nabs.webservice") != null) {
            wsc = new WebServiceClient(System.getProperty("nabs.webservice") + "/sync/webservices");
        } else if (wsc == null) {
            // Resolved to an IP address only once; an UnknownHostException propagates and leaves
            // wsc null, so the next call tries again.
            String host = InetAddress.getByName("www.sync-server.example").getHostAddress();
            wsc = new WebServiceClient(host + "/sync/webservices");
        }
    }

    public static Object[] erpToNabs(String clientId, String syncPassword, String data, String syncCount) throws Exception {
        resolveServerName();
        // A reply that is not an array causes a ClassCastException.
        return (Object[]) wsc.invoke("ErpToNabs", new Object[]{clientId, syncPassword, data, syncCount});
    }

    public static Object[] nabsToErp(String clientId, String syncPassword, String syncCount) throws Exception {
        resolveServerName();
        return (Object[]) wsc.invoke("NabsToErp", new Object[]{clientId, syncPassword, syncCount});
    }

    public static Object[] nabsToErpConfirm(String clientId, String syncPassword, String type, String id) throws Exception {
        resolveServerName();
        return (Object[]) wsc.invoke("NabsToErpConfirm", new Object[]{clientId, syncPassword, type, id});
    }

    public static Object[] getLocations(String clientId) throws Exception {
        resolveServerName();
        return (Object[]) wsc.invoke("GetLocations", new Object[]{clientId});
    }

    public static Object[] getSyncSystem(String clientId) throws Exception {
        resolveServerName();
        return (Object[]) wsc.invoke("GetSyncSystem", new Object[]{clientId});
    }

    public static Object[] setSyncVersion(String clientId, String version) throws Exception {
        resolveServerName();
        return (Object[]) wsc.invoke("SetSyncVersion", new Object[]{clientId, version});
    }

    public static Object[] sendAlert(String subject, String content) throws Exception {
        resolveServerName();
        return (Object[]) wsc.invoke("SendAlert", new Object[]{subject, content});
    }
}
