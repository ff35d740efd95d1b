/*
 * Checked exception a factory throws when it cannot create an element.
 */
package br.com.ixritro.sync.util;

public class CreateElementException extends Exception {

    public CreateElementException(String message) {
        super(message);
    }
}
