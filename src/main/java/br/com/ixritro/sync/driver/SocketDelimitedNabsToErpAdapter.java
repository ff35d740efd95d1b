/*
 * Sends each outgoing ticket over the one socket connection shared with the ErpToNabs adapter and
 * waits for its reply. Both adapters find or create that SocketDelimitedController under the
 * configuration map's lock, so initNabsToErp must run before processNabsToErp. A Delimiter.ACK
 * reply means success and NAK failure; any other first reply is skipped and the next one judged.
 */
package br.com.ixritro.sync.driver;

import br.com.ixritro.sync.NabsToErpAdapter;
import br.com.ixritro.sync.NabsToErpException;
import br.com.ixritro.sync.config.Configuration;
import br.com.ixritro.sync.io.Delimiter;

public class SocketDelimitedNabsToErpAdapter implements NabsToErpAdapter
{
    private Configuration config;
    private SocketDelimitedController controller = null;
    
    @Override
    public boolean initNabsToErp(Configuration config) throws NabsToErpException
    {
        this.config = config;
        
        // Unlike the ErpToNabs adapter, no pause precedes this lookup; whichever adapter locks the
        // map first creates the controller, which starts connecting at once.
        synchronized (config.getMap()) {
            if (config.getMap().containsKey("controller")) {
                controller = (SocketDelimitedController)config.getMap().get("controller");
            } else {
                controller = new SocketDelimitedController(config);
                config.getMap().put("controller", controller);
            }
        }
        return true;
    }

    @Override
    public boolean processNabsToErp(String data) throws NabsToErpException
    {
        try {
            // The data bytes are written as they are, in the platform default charset; no
            // delimiter is added here.
            controller.write(data);
            
            // A null reply counts as failure.
            String resp = controller.read();
            if (resp==null) return false;
            if (resp.equals(String.valueOf(Delimiter.ACK))) return true;
            if (resp.equals(String.valueOf(Delimiter.NAK))) return false;
        
            // Resposta diferente de '$' ou '#': aguarda a resposta seguinte
            resp = controller.read();
            if (resp==null) return false;
            if (resp.equals(String.valueOf(Delimiter.ACK))) return true;
            if (resp.equals(String.valueOf(Delimiter.NAK))) return false;
            // After the second read, any reply other than null or NAK counts as success.
            return true;
        } catch(InterruptedException ex) {
            // As on the ERP side: an interrupt of this thread, unlike "Não conectado!", is kept, so the thread ends
            if (!String.valueOf(ex.getMessage()).endsWith("Não conectado!")) Thread.currentThread().interrupt();
            throw new NabsToErpException(ex);
        } catch(Exception ex) { throw new NabsToErpException(ex); }
    }
}
