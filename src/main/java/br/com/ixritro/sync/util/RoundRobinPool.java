package br.com.ixritro.sync.util;

import java.util.Stack;

/**
 * Pool de elementos que usa o Round Robin para controle de recursos.
 * <p>Os elementos disponiveis ficam em uma pilha. Quando é solicitado um
 * elemento, caso exista um elemento disponível o mesmo é movido para a
 * pilha dos ocupados. Quando o elemento é liberado, ele é removido
 * da pilha dos ocupados e inserido na pilha dos desocupados.
 * @param <T> Tipo de elemento a ser controlado
 */
public class RoundRobinPool<T> {

    private ElementFactory<T> factory;
    private Stack<T> available = new Stack<T>();
    private Stack<T> borrowed = new Stack<T>();
    private int max;

    public RoundRobinPool(ElementFactory factory) {
        this(factory, Integer.MAX_VALUE);
    }

    public RoundRobinPool(ElementFactory factory, int max) {
        this.factory = factory;
        this.max = max;
    }

    public synchronized T borrow() throws InterruptedException, CreateElementException {
        T element = null;
        while (available.size() == 0 && borrowed.size() >= max) {
            wait();
        }
        if (available.size() == 0 && borrowed.size() < max) {
            element = factory.createElement();
        } else if (available.size() > 0) {
            element = available.remove(0);
        }
        if (element != null && !factory.checkElement(element)) {
            element = borrow();
        }
        if (element != null) {
            borrowed.add(element);
        }
        return element;
    }

    public synchronized void release(T element) {
        if (element != null) {
            borrowed.remove(element);
            available.add(element);
            notify();
        }
    }
}
