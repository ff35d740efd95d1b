/*
 * Command carrying one Configuration, stored and returned by reference, and null until
 * setConfiguration is called.
 */
package br.com.ixritro.sync.manager.command;

import br.com.ixritro.sync.config.Configuration;

public class CommandSaveConfiguration implements Command {

    private Configuration configuration;

    public Configuration getConfiguration() {
        return configuration;
    }

    public void setConfiguration(Configuration configuration) {
        this.configuration = configuration;
    }

}
