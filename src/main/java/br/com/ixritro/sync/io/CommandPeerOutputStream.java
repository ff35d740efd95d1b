package br.com.ixritro.sync.io;

import br.com.ixritro.sync.SyncThreadGroup;
import br.com.ixritro.sync.manager.CommandPeer;
import br.com.ixritro.sync.manager.command.CommandOutput;

import java.io.IOException;
import java.io.OutputStream;
import java.nio.charset.Charset;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Simple output stream responsible for writing its content to Manager (through CommandPeers)
 *
 */
public class CommandPeerOutputStream extends OutputStream {
  
  /** List of command peers (IP\port to Manager's server) */
  private List<CommandPeer> commandPeers = new CopyOnWriteArrayList<CommandPeer>();

  private Charset charset;

  public CommandPeerOutputStream(String encoding) {
    charset = Charset.forName(encoding);
  }
  
  /**
   * Add a CommandPeer to be sent the output
   * @param commandPeer
   */
  public boolean addCommandPeer(CommandPeer commandPeer) {
    return commandPeers.add(commandPeer);
  }
  
  public boolean removeCommandPeer(CommandPeer commandPeer) {
    return commandPeers.remove(commandPeer);
  }
  
  @Override
  public void write(byte[] b, int off, int len) throws IOException {
    CommandOutput co = getCommandOutput();
    
    co.setContent(new String(b, off, len, charset));

    for (CommandPeer peer: commandPeers) {
      try {
        peer.sendCommand(co);
      } catch (IOException ex) {
        ex.printStackTrace();
      }
    }
  }

  @Override
  public void write(int b) throws IOException {
    throw new UnsupportedOperationException("Not supported yet.");
  }
  
  /**
   * Get CommandOutput with required information to Manager find which thread is writing
   * @return
   */
  private CommandOutput getCommandOutput() {
    CommandOutput co = new CommandOutput();
    
    if (Thread.currentThread().getThreadGroup() instanceof SyncThreadGroup) {
      co.setConfigId(((SyncThreadGroup)Thread.currentThread().getThreadGroup()).getConfig().getId());
    }
    
    co.setThreadName(Thread.currentThread().getName());
    return co;
  }

}
