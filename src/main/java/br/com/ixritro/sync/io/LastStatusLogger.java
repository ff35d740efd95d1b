package br.com.ixritro.sync.io;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

/**
 * Caches, per thread, the timestamp of the last time a signal of "OK - everything is running smoothly" was received.
 * And prints all latest "OK's" on every update.
 * 
 * <p> Everytime something is logged which means there is something bad happening, the last OK status should help the administrator find when all was running fine.
 */
public class LastStatusLogger {
    
    private static SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
    
    private static Map<String,Date> threads = new HashMap<String,Date>();
    
    
    public static synchronized void update() {
        threads.put(Thread.currentThread().getName(), new Date());
        print();
    }
    
    public static synchronized void print() {
        System.err.print("\rUltimo status OK: ");
        
        for (String key: threads.keySet()) {
            System.err.print("["+key+" / "+sdf.format(threads.get(key)) +"] ");
        }
    }    
}
