package br.com.ixritro.sync.io;

import br.com.ixritro.sync.SyncThreadGroup;
import br.com.ixritro.sync.config.ConfigurationManager;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

/**
 * OutputStream responsible for writing to a persistent Storage the output for current Thread 
 *
 */
public class PersistentOutputStream extends OutputStream {

  /** Map of each ThreadGroup and its FileOutputStream */
  private Map<ThreadGroup, OutputStream> mapThreadGroupFileOutputStream = new HashMap<ThreadGroup, OutputStream>();
  /** Map of each Thread and its FileOutputStream */
  private Map<Thread, OutputStream> mapThreadFileOutputStream = new HashMap<Thread, OutputStream>();
  /** File name to be written, relative to the configurations path */
  private String logFileName = "out-err.log";
  
  public PersistentOutputStream(String logFileName) {
    this.logFileName = logFileName;
  }
  
  @Override
  public void write(byte[] b, int off, int len) throws IOException {
    OutputStream os = getPersistentOutputStream();

    if (os != null)
      os.write(b, off, len);
  }

  @Override
  public void write(int b) throws IOException {
    OutputStream os = getPersistentOutputStream();

    if (os != null)
      os.write(b);
  }

  /**
   * Get a FileOutputStream for current thread; threads of the "main" ThreadGroup share one FileOutputStream
   * @return a FileOutputStream for current thread 
   * @throws IOException 
   */
  private OutputStream getPersistentOutputStream() throws IOException {
    OutputStream os = mapThreadFileOutputStream.get(Thread.currentThread());
    
    if (os == null) {
      if (Thread.currentThread().getThreadGroup().getName().equals("main")) {
        if (mapThreadGroupFileOutputStream.get(Thread.currentThread().getThreadGroup()) == null) {
          os = new FileOutputStream(ConfigurationManager.getConfigurationsPath() + File.separator + logFileName, true);
          mapThreadGroupFileOutputStream.put(Thread.currentThread().getThreadGroup(), os);
          mapThreadFileOutputStream.put(Thread.currentThread(), os);
        } else {
          os = mapThreadGroupFileOutputStream.get(Thread.currentThread().getThreadGroup());
          mapThreadFileOutputStream.put(Thread.currentThread(), os);
        }
      } else if (Thread.currentThread().getThreadGroup() instanceof SyncThreadGroup) {
        // Threads that ended give their streams back, closing those the "main" ThreadGroup does not share
        for (Thread thread : new ArrayList<Thread>(mapThreadFileOutputStream.keySet())) {
          if (!thread.isAlive() && !mapThreadGroupFileOutputStream.containsValue(mapThreadFileOutputStream.get(thread)))
            mapThreadFileOutputStream.remove(thread).close();
        }
        os = new FileOutputStream(((SyncThreadGroup) Thread.currentThread().getThreadGroup()).getConfig().getConfigDir().getAbsolutePath() + File.separator + Thread.currentThread().getName() + ".log", true);
        mapThreadFileOutputStream.put(Thread.currentThread(), os);
      }
    }
    return os;
  }
  
}
