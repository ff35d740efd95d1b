/*
 * Listens on one port and hands each accepted socket to a new CommandPeerAdapter thread that
 * reports to the shared listener. The server socket is created only when run starts. Any failure,
 * whether in creation or in accept, prints the trace and stops accepting.
 */
package br.com.ixritro.sync.manager;

import java.io.IOException;
import java.net.ServerSocket;
import java.net.Socket;

import javax.net.ServerSocketFactory;

public class CommandServer extends Thread {

    private int port;
    private ServerSocketFactory serverSocketFactory;
    private ServerSocket serverSocket;
    private CommandListener commandListener;

    public CommandServer(CommandListener commandListener) throws IOException {
        // When no port is given, 12345 is used.
        this(commandListener, 12345);
    }

    public CommandServer(CommandListener commandListener, int port) throws IOException {
        // The default factory gives plain TCP sockets; the third constructor accepts another
        // factory, such as an SSL one.
        this(commandListener, port, ServerSocketFactory.getDefault());
    }

    public CommandServer(CommandListener commandListener, int port, ServerSocketFactory serverSocketFactory) throws IOException {
        this.commandListener = commandListener;
        this.port = port;
        this.serverSocketFactory = serverSocketFactory;
        setName("ManagerServer");
    }

    @Override
    public void run() {
        try {
            System.out.println("[BackEnd] [INFO] Iniciando ManagerServer na porta " + port + "...");
            serverSocket = serverSocketFactory.createServerSocket(port);

            do {
                Socket socket = serverSocket.accept();

                CommandPeerAdapter cpa = new CommandPeerAdapter(socket);
                // The listener is added before start so that it also receives the CommandConnected
                // event.
                cpa.addCommandListener(commandListener);
                cpa.start();
            } while (true);
        } catch (Exception ex) {
            ex.printStackTrace();

        }
    }
}
