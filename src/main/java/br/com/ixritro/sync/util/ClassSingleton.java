/*
 * One static, unsynchronized HashMap shared across the whole program.
 */
package br.com.ixritro.sync.util;

import java.util.HashMap;
import java.util.Map;

public class ClassSingleton {

    public static Map<Object, Object> objects = new HashMap<Object, Object>();
}
