/*
 * Adds nothing to BaseConfiguration; only the base class's settings apply.
 */
package br.com.ixritro.sync.driver;

public class TesteConfiguration extends BaseConfiguration {
    public TesteConfiguration() {
        super();
    }
}
