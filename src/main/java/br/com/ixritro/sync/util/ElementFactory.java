/*
 * Contract for a pool's element source: create new elements and test existing ones.
 */
package br.com.ixritro.sync.util;

public interface ElementFactory<T> {

    T createElement() throws CreateElementException;

    boolean checkElement(T element);
}
