package br.com.ixritro.sync.io;

import java.io.OutputStream;
import java.io.PrintStream;
import java.io.UnsupportedEncodingException;
import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * Extends PrintStream to keep track of the precise time of each output
 *
 */
public class TimeLoggerPrintStream extends PrintStream {

  /** Format date time to be printed before the log */
  private SimpleDateFormat sdf = new SimpleDateFormat("\n[yyyy-MM-dd HH:mm:ss] ");

  public TimeLoggerPrintStream(OutputStream out) {
    super(out);
  }

  public TimeLoggerPrintStream(OutputStream out, String encoding) throws UnsupportedEncodingException {
    super(out, false, encoding);
  }

  @Override
  public void print(String x) {

    if (x != null && x.length() > 1) {
      super.print(sdf.format(new Date()) + x);
    } else {
      super.print(x);
    }
  }
}
