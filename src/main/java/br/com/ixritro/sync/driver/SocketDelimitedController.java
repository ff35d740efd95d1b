package br.com.ixritro.sync.driver;

import br.com.ixritro.sync.ErpToNabsAdapter;
import br.com.ixritro.sync.ErpToNabsThread;
import br.com.ixritro.sync.NabsToErpAdapter;
import br.com.ixritro.sync.NabsToErpThread;
import br.com.ixritro.sync.SyncThreadGroup;
import br.com.ixritro.sync.config.Configuration;
import br.com.ixritro.sync.io.DelimitedMultiplexInputStream;

import java.io.IOException;
import java.io.OutputStream;
import java.net.ServerSocket;
import java.net.Socket;

/**
 * Holds the single connection shared by both socket adapters. The constructor starts its thread at
 * once, so creating one opens the listener, or in client mode the connection.
 */
public class SocketDelimitedController implements Runnable {
    private Configuration config = null;
    private volatile DelimitedMultiplexInputStream in = null;
    private volatile OutputStream out = null;
    private Thread thread = null;
    private volatile Socket socket = null;
    
    public SocketDelimitedController(Configuration config) {
        this.config = config;
        
        // Carrega threads
        thread = new Thread(Thread.currentThread().getThreadGroup(), this);
        thread.start();
    }
    
    /**
     * A dead input stream drops, and closes, the whole connection. With no connection it waits 10
     * seconds once, then fails with InterruptedException. The fields are read once into locals, as
     * the other adapter's thread and the connection's thread change them.
     */
    public String read() throws InterruptedException {
        DelimitedMultiplexInputStream in = this.in;
        if (in!=null && !in.isAlive()) {
            in = this.in = null;
            out = null;
            try { socket.close(); } catch (Exception ex) { }
            socket = null;
        }
        if (in==null) {
            Thread.sleep(10000);
            in = this.in;
        }
        if (in==null) {
            throw new InterruptedException("Não é possível receber comando. Não conectado!");
        }
        
        return in.read(10000);
    }
    
    /**
     * Fails at once when not connected, with no wait. Bytes use the platform default charset.
     */
    public void write(String data) throws IOException {
        Socket socket = this.socket;
        if (socket!=null && !socket.isConnected()) {
            this.socket = null;
            out = null;
        }
        OutputStream out = this.out;
        if (out==null) {
            throw new IOException("Não é possível enviar bilhete. Não conectado!");
        }
        
        out.write(data.getBytes());
    }
    
    @Override
    public void run() {
        String socketType = this.config.getProperties().getProperty("socketType");
        
        // Any value other than "client" runs the server.
        if (socketType.equals("client")) {
            runClient();
        } else {
            runServer();
        }
    }
    
    /**
     * Connects to socketHost:socketPort and, when the connection drops or cannot be made, connects
     * again after a second.
     */
    public void runClient() {
        String host = this.config.getProperties().getProperty("socketHost");
        int port = Integer.parseInt(this.config.getProperties().get("socketPort").toString());
        System.out.println("CLIENT "+host+":"+port);
        while (true) {
            try {
                socket = new Socket(host, port);
                DelimitedMultiplexInputStream inNew = new DelimitedMultiplexInputStream(socket.getInputStream());
                in = inNew;
                out = socket.getOutputStream();
                inNew.join();
                try { socket.close(); } catch (Exception ex) { }
            } catch(IOException ex) {
                System.out.println("[SocketDelimited] [ERROR] "+ex.getMessage());
            } catch(InterruptedException ex) {
                return;
            }
            try {
                Thread.sleep(1000);
            } catch(InterruptedException ex) {
                return;
            }
        }
    }
    
    public void runServer() {
        System.out.println("SERVER "+this.config.getProperties().get("socketPort"));
        try {
            ServerSocket server = new ServerSocket(Integer.parseInt(this.config.getProperties().get("socketPort").toString()));
            
            // Accepts forever. Each new connection closes and replaces the previous one, so only
            // the latest peer is read and written. An IOException ends the loop and the listener.
            while (true) {
                Socket socketNew = server.accept();
                if (socket!=null) {
                    socket.close();
                }
                socket = socketNew;
                in = new DelimitedMultiplexInputStream(socket.getInputStream());
                out = socket.getOutputStream();
            }
        } catch(IOException ex) { ex.printStackTrace(); }
    }
    
    /**
     * Both threads share one SyncThreadGroup. A failure creating one thread does not stop the
     * other.
     */
    public static void main(String[] args) {
        System.out.println("Iniciando...");
        Configuration config = new SocketDelimitedConfiguration();
        SyncThreadGroup stg = new SyncThreadGroup(config);
        
        // Empilha um Nabs To Erp Thread
        try {
            NabsToErpAdapter ntea = new SocketDelimitedNabsToErpAdapter();
            NabsToErpThread ntet = new NabsToErpThread(stg, ntea);
            ntet.start();
        } catch(Exception e) { System.out.println("[ERROR] "+e.getMessage()); }
        
        // Empilha um Erp To Nabs Thread
        try {
            ErpToNabsAdapter etna = new SocketDelimitedErpToNabsAdapter();
            ErpToNabsThread etnt = new ErpToNabsThread(stg, etna);
            etnt.start();
        } catch(Exception e) { System.out.println("[ERROR] "+e.getMessage()); }
    }
}
