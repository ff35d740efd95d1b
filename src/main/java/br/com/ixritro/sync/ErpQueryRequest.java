/*
 * Serves one accepted connection on its own thread: it reads a single line, dispatches on its
 * prefix to the adapter, writes the reply and closes the socket.
 */
package br.com.ixritro.sync;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.net.Socket;

class ErpQueryRequest extends Thread {
	private Socket socket;
	private ErpQueryAdapter adapter;

	public ErpQueryRequest(ThreadGroup group, String name, Socket socket, ErpQueryAdapter adapter) {
		super(group, name);
		this.socket = socket;
		this.adapter = adapter;
	}

	public void run() {
		try {
			BufferedReader reader = new BufferedReader(new InputStreamReader(socket.getInputStream()));
			// Only the first line is read, and its second space-separated token is the argument,
			// so "CsvExtract 42" calls getCsvExtract("42"). Any exception is logged and no reply
			// is written.
			String command = reader.readLine();
			String resp;
			if (command.startsWith("CsvExtract")) {
				System.out.println("[ErpQueryRequest] [INFO] " + command);
				resp = adapter.getCsvExtract(command.split(" ")[1]);
			} else if (command.startsWith("CsvReservationInfo")) {
				System.out.println("[ErpQueryRequest] [INFO] " + command);
				resp = adapter.getCsvReservationInfo(command.split(" ")[1]);
			} else {
				resp = "unknown\n";
			}
			// Encoded with the platform default charset; finally closes the socket whether or not
			// the write succeeded.
			socket.getOutputStream().write(resp.getBytes());
		} catch (Exception ex) {
			System.out.println("[ErpQueryRequest] [ERROR] " + ex.getMessage());
		} finally {
			try {
				socket.close();
			} catch (Exception e) {}
		}
	}

}
