/*
 * Marker type for commands: declares no methods, only requires serializability.
 */
package br.com.ixritro.sync.manager.command;

import java.io.Serializable;

public interface Command extends Serializable {
}
