/*
 * Contract for building a Location from an untyped record, with access to the Configuration.
 */
package br.com.ixritro.sync.driver.general;

import br.com.ixritro.sync.config.Configuration;
import br.com.ixritro.sync.data.Location;

public interface LocationLoader {
    Location getLocation(Configuration config, Object data);
}
