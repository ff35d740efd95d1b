/*
 * Sends a command to the remote side, throwing IOException on failure.
 */
package br.com.ixritro.sync.manager;

import br.com.ixritro.sync.manager.command.Command;

import java.io.IOException;

public interface CommandPeer {
    
    public void sendCommand(Command command) throws IOException;
    
}
