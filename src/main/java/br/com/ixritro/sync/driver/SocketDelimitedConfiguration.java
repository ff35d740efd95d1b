/*
 * Default socket settings: server mode listening on all interfaces at port 1210. Each value has a
 * paired Label key holding its description text.
 */
package br.com.ixritro.sync.driver;

public class SocketDelimitedConfiguration extends BaseConfiguration {
    public SocketDelimitedConfiguration() {
        super();
        // The controller runs the client only for "client"; any other value runs the server.
        super.getProperties().put("socketType", "server");
        super.getProperties().put("socketTypeLabel", "Tipo de socket a usar (server|client)");
        super.getProperties().put("socketHost", "0.0.0.0");
        super.getProperties().put("socketHostLabel", "Host do socket a conectar ou IP a escutar");
        super.getProperties().put("socketPort", "1210");
        super.getProperties().put("socketPortLabel", "Porta do socket a conectar ou a escutar");
    }
}
