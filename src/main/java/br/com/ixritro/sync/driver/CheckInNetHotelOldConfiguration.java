/*
 * Reuses the CheckInNet Hotel configuration unchanged for the older schema.
 */
package br.com.ixritro.sync.driver;

public class CheckInNetHotelOldConfiguration extends CheckInNetHotelConfiguration {
}
