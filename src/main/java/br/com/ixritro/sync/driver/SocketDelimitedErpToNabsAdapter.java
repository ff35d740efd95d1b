package br.com.ixritro.sync.driver;

import br.com.ixritro.sync.ErpToNabsAdapter;
import br.com.ixritro.sync.ErpToNabsException;
import br.com.ixritro.sync.config.Configuration;
import br.com.ixritro.sync.io.Delimiter;

import java.io.IOException;

public class SocketDelimitedErpToNabsAdapter implements ErpToNabsAdapter
{
    private Configuration config;
    private SocketDelimitedController controller = null;
    
    @Override public boolean initErpToNabs(Configuration config) throws ErpToNabsException
    {
        this.config = config;
        
        // The 1 second pause comes before the shared lookup. Looked up and registered under the
        // map's lock, one controller serves both adapters and no second listener is opened on the
        // same port.
        try { Thread.sleep(1000); } catch(InterruptedException e) { }
        
        // The "controller" key makes adapters sharing this configuration share one connection.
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
        
    @Override public String processErpToNabs() throws ErpToNabsException
    {
        try {
            String resp = controller.read();
            // '$' e '#' respondem aos bilhetes enviados pelo NabsToErp, não vão para o NABS
            return resp == null || resp.equals(String.valueOf(Delimiter.ACK)) || resp.equals(String.valueOf(Delimiter.NAK)) ? null : resp;
        } catch(InterruptedException ex) {
            // Only the controller's "Não conectado!" is not an interrupt of this thread; an interrupt is kept, so the thread ends
            if (!String.valueOf(ex.getMessage()).endsWith("Não conectado!")) Thread.currentThread().interrupt();
            throw new ErpToNabsException(ex);
        }
    }
    
    /**
     * Ignores data and always sends "$", the reply the other adapter reads as accepted.
     */
    @Override public boolean confirmErpToNabs(String data) throws ErpToNabsException
    {
        try {
            controller.write(String.valueOf(Delimiter.ACK));
            return true;
        } catch(IOException ex) { throw new ErpToNabsException(ex); }
    }
}
