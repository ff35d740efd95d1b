/*
 * Ensures a keystore file exists in the configurations directory, copying it once from a classpath
 * resource, then points the JSSE key store and trust store properties at that same file.
 */
package br.com.ixritro.sync.manager;

import br.com.ixritro.sync.config.ConfigurationManager;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class SSLKeyManager {
    
    public static void init() throws IOException {
        File keystoreFile = new File(ConfigurationManager.getConfigurationsPath() + File.separator + "keystore");

        // An existing keystore file is never replaced.
        if (!keystoreFile.exists()) {
            keystoreFile.createNewFile();

            InputStream in = SSLKeyManager.class.getResourceAsStream("/br/com/ixritro/sync/manager/keystore");
            OutputStream out = new FileOutputStream(keystoreFile);
            byte[] buffer = new byte[1024];
            
            while (in.available() > 0) {
                int read = in.read(buffer);
                if (read > 0) {
                    out.write(buffer, 0, read);
                }
            }
            
            in.close();
            out.close();
        }

        // This must run before the default SSL factories are first used, since JSSE reads these
        // properties at that point.
        System.setProperty("javax.net.ssl.keyStore", keystoreFile.getAbsolutePath());
        System.setProperty("javax.net.ssl.keyStorePassword", "KEYSTORE_PASSWORD");

        System.setProperty("javax.net.ssl.trustStore", keystoreFile.getAbsolutePath());
        System.setProperty("javax.net.ssl.trustStorePassword", "KEYSTORE_PASSWORD");

    }

}
