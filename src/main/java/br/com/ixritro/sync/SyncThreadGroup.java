/*
 * Groups a configuration's sync threads under the name Sync- plus the configuration id, and hands
 * that configuration to them.
 */
package br.com.ixritro.sync;

import br.com.ixritro.sync.config.Configuration;

public class SyncThreadGroup extends ThreadGroup {

    private Configuration config;

    public SyncThreadGroup(Configuration config) {
        super("Sync-" + config.getId());
        this.config = config;
    }

    public Configuration getConfig() {
        return config;
    }
}
