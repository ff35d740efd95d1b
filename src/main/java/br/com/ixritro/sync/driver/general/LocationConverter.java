/*
 * Contract for turning one source record of type T into a Location.
 */
package br.com.ixritro.sync.driver.general;

import br.com.ixritro.sync.data.Location;

public interface LocationConverter<T> {
    Location getLocation(T data);
}
