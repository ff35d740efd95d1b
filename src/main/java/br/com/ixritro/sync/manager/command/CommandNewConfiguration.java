/*
 * Command that carries a Class object and a Configuration through plain accessors, with no checks,
 * so either may be null or unrelated.
 */
package br.com.ixritro.sync.manager.command;

import br.com.ixritro.sync.config.Configuration;

public class CommandNewConfiguration implements Command {

    /**
     * Raw type: any class is accepted.
     */
    private Class newClass;
    private Configuration configuration;

    public Class getNewClass() {
        return newClass;
    }

    public void setNewClass(Class newClass) {
        this.newClass = newClass;
    }

    public Configuration getConfiguration() {
        return configuration;
    }

    public void setConfiguration(Configuration configuration) {
        this.configuration = configuration;
    }

}
