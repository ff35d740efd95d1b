package br.com.ixritro.sync.io;

import java.io.IOException;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.List;

/**
 * Simple implementation that multiplexes multiple OutputStreams, that will be sent any
 * content written in this OutputStream.
 * 
 * @see OutputStream
 */
public class MultiplexOutputStream extends OutputStream {
  
  /** List of OutputStream to be written with the any content written */
  private List<OutputStream> outs = new ArrayList<OutputStream>();
  
  public MultiplexOutputStream() {
  }

  /**
   * Add a OutputStream to be fired the output
   * @param out
   */
  public boolean addOutputStream(OutputStream out) {
    return outs.add(out);
  }

  public boolean removeOutputStream(OutputStream out) {
    return outs.remove(out);
  }
  
  @Override
  public void write(byte[] b, int off, int len) throws IOException {
    for (OutputStream out: outs) {
      try {
        out.write(b, off, len);          
      } catch (IOException ex) {
        ex.printStackTrace();
      }
    }
  }

  @Override
  public void write(int b) throws IOException {
    for (OutputStream out: outs) {
      try {
        out.write(b);
      } catch (IOException ex) {
        ex.printStackTrace();
      }
    }
  }
}
