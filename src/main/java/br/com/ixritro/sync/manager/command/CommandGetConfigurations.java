/*
 * Command carrying a list of configurations; the list reference given to setConfigurations is
 * stored and returned as is, and is null until set.
 */
package br.com.ixritro.sync.manager.command;

import br.com.ixritro.sync.config.Configuration;

import java.util.List;

public class CommandGetConfigurations implements Command {

    private List<Configuration> configurations;

    public List<Configuration> getConfigurations() {
        return configurations;
    }

    public void setConfigurations(List<Configuration> configurations) {
        this.configurations = configurations;
    }

}
