/*
 * Serves one accepted socket as a command peer on its own thread. run opens the object streams,
 * reports a CommandConnected, then reads Command objects in a loop and passes each one, with this
 * adapter, to every listener. When reading stops, it reports a CommandDisconnected and closes the
 * socket. sendCommand writes on the same socket, so it needs run to have created the output stream
 * first.
 */
package br.com.ixritro.sync.manager;

import br.com.ixritro.sync.manager.command.Command;
import br.com.ixritro.sync.manager.command.CommandConnected;
import br.com.ixritro.sync.manager.command.CommandDisconnected;

import java.io.EOFException;
import java.io.IOException;
import java.io.InvalidClassException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.ObjectStreamClass;
import java.net.Socket;
import java.util.ArrayList;
import java.util.List;

public class CommandPeerAdapter extends Thread implements CommandPeer {

    private Socket socket;
    private ObjectInputStream in;
    private ObjectOutputStream out;
    private List<CommandListener> listeners = new ArrayList<CommandListener>();

    public CommandPeerAdapter(Socket socket) {
        super("CommandPeerAdapter-"+socket.getInetAddress().getHostAddress()+":"+socket.getPort());
        this.socket = socket;
        // A daemon thread, so open peer connections do not keep the JVM running.
        setDaemon(true);
    }

    public void addCommandListener(CommandListener commandListener) {
        listeners.add(commandListener);
    }

    public void removeCommandListener(CommandListener commandListener) {
        listeners.remove(commandListener);
    }

    /**
     * Synchronized so that commands sent from different threads are written one whole object at a
     * time.
     */
    @Override
    public synchronized void sendCommand(Command command) throws IOException {
        out.writeObject(command);
        // Reset clears the stream's table of objects already written, so a command sent again with
        // changed fields is written anew instead of as a back-reference.
        out.reset();
    }

    @Override
    public void run() {
        try {
            // The output stream is created before the input stream because the ObjectInputStream
            // constructor blocks until it reads the peer's stream header.
            out = new ObjectOutputStream(socket.getOutputStream());
            in = new ObjectInputStream(socket.getInputStream()) {
                // Only the commands and what they carry are read from the peer
                @Override
                protected Class<?> resolveClass(ObjectStreamClass desc) throws IOException, ClassNotFoundException {
                    // Names outside the application package, plain java.lang classes, three
                    // java.util collections and java.io.File raise InvalidClassException, which
                    // ends the connection through the general catch.
                    if (!desc.getName().matches("br\\.com\\.ixritro\\.sync\\..*|java\\.lang\\.\\w+|java\\.util\\.(ArrayList|Properties|Hashtable)|java\\.io\\.File")) {
                        throw new InvalidClassException(desc.getName(), "Classe não permitida");
                    }
                    return super.resolveClass(desc);
                }
            };
            
            CommandConnected connected = new CommandConnected();
            
            connected.setAddress(socket.getInetAddress().getHostAddress()+":"+socket.getPort());

            for (CommandListener listener: listeners)
                listener.fireCommand(connected, this);

            // A peer that closes its side raises EOFException, which ends the loop without a
            // trace; in every case the finally block still runs.
            do {
                Command command = (Command) in.readObject();
                
                for (CommandListener listener: listeners)
                    listener.fireCommand(command, this);
            } while (true);
        } catch (EOFException ex) {
        } catch (Exception ex) {
            ex.printStackTrace();
        } finally {
            // Errors from listeners or from closing the socket here are ignored.
            try {
                CommandDisconnected disconnected = new CommandDisconnected();
                
                disconnected.setAddress(socket.getInetAddress().getHostAddress()+":"+socket.getPort());
                
                for (CommandListener listener: listeners)
                    listener.fireCommand(disconnected, this);

                socket.close();
            } catch (Exception ex) {
            }
        }
    }
}
