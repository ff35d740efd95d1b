/*
 * Callback that receives each command together with the peer it arrived from.
 */
package br.com.ixritro.sync.manager;

import br.com.ixritro.sync.manager.command.Command;

public interface CommandListener {
    
    public void fireCommand(Command command, CommandPeer commandPeer);
}
