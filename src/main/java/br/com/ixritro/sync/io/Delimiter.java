/*
 * Character constants that frame STX/ETX strings and mark single ACK or NAK replies.
 */
package br.com.ixritro.sync.io;

/**
 * Delimiter constants
 *
 */
public class Delimiter {
  public static final char ACK = '$';
  public static final char NAK = '#';
  public static final char STX = 0x02;
  public static final char ETX = 0x03;
  
}
