package br.com.ixritro.sync.io;

import java.io.IOException;
import java.io.InputStream;
import java.util.HashMap;

/**
 * This class is responsible for reading STX / ETX strings from a InputStream and shares the
 * data read to any Thread trying to read. ACK's ('$') and NAK's ('#') received outside a
 * STX / ETX string are shared as single character strings.
 *
 */
public class DelimitedMultiplexInputStream extends Thread {

  /** Inner InputStream to be multiplexed */
  private InputStream inputStream;
  /** Whether a STX / ETX string is currently being read */
  private boolean readingText = false;
  /** String currently being read */
  private String textReading = "";
  /** Ring buffer of Strings read */
  private String[] buffer = new String[50];
  /** Write Index in buffer */
  private int writeIndex = 0;
  /** Hash map to store readers counter, by Thread name, so a Thread started again in place of an interrupted one goes on from where it stopped */
  private HashMap<String, Integer> mapThreadIndex = new HashMap<String, Integer>();

  /**
   * Create instance of this multiplex InputStream
   * @param inputStream inner InputStream to be multiplexed
   */
  public DelimitedMultiplexInputStream(InputStream inputStream) {
    super(Thread.currentThread().getThreadGroup(), "DelimitedMultiplexInputStream");
    this.inputStream = inputStream;
    start();
  }

  /**
   * Reads a String (including its STX and ETX delimiters).
   * <p> Waits until a new String is read (shared with another Threads)
   * @return String read, or <code>null</code> if none was available after waiting
   * @throws InterruptedException
   */
  public synchronized String read() throws InterruptedException {
    return read(0);
  }

  /**
   * Reads a String (including its STX and ETX delimiters)
   * @param ms <i>milliseconds</i> to wait for a String; if <code>0</code> wait until notified
   * @return String read, or <code>null</code> if none was available after waiting
   * @throws InterruptedException
   */
  public synchronized String read(long ms) throws InterruptedException {
    if (!isAlive())
      throw new InterruptedException("Não conectado!");

    int readIndex = 0;
    
    if (mapThreadIndex.get(Thread.currentThread().getName()) != null)
        readIndex = mapThreadIndex.get(Thread.currentThread().getName());
    // Strings older than the ring buffer were overwritten: go on from the oldest one kept
    readIndex = Math.max(readIndex, writeIndex - buffer.length);
    
    if (readIndex < writeIndex) {
      System.out.println("r:" + readIndex);
        mapThreadIndex.put(Thread.currentThread().getName(), readIndex+1);
        return buffer[readIndex % buffer.length];
    } else {
        if (ms>0) 
            wait(ms);
        else
            wait();
    }

    readIndex = Math.max(readIndex, writeIndex - buffer.length);
    if (readIndex < writeIndex) {
        mapThreadIndex.put(Thread.currentThread().getName(), readIndex+1);
        return buffer[readIndex % buffer.length];
    }

    return null;
  }

  private synchronized void endRead() {
    buffer[writeIndex++ % buffer.length] = textReading;
    textReading = "";
    notifyAll();
    readingText = false;
  }

  /**
   * Read delimited strings and shares with another Threads. Notifies Threads waiting for a String to be read
   */
  @Override
  public void run() {
    int c = 0;

    while (true) {
      try {
        c = inputStream.read();

        if (c == -1) {
          break;
        } else if (readingText) {
          textReading += (char) c;

          if (c == Delimiter.ETX) {
            endRead();
          }
        } else if (c == Delimiter.STX) {
          textReading += (char) c;
          readingText = true;
        } else if (c == Delimiter.ACK) {
          textReading += (char) c;
          endRead();
        } else if (c == Delimiter.NAK) {
          textReading += (char) c;
          endRead();
        } else
          System.err.println("Não reconhecido: " + ((Character.isLetter((char) c)) ? "'" + (char) c + "'" : "(" + c + ")"));
      } catch (IOException ex) {
        ex.printStackTrace();
        break;
      }
    }
  }
}
