/*
 * Keeps one sync configuration as a Properties set stored as XML inside its own directory, whose
 * name serves as its id. save writes the same content to a main file and then to a backup. load
 * reads the main file and falls back to the backup when the main file added no new keys. load and
 * save synchronize on the instance, the same lock the sync thread takes around password changes.
 * The map holds objects that are kept only at runtime and are not serialized.
 */
package br.com.ixritro.sync.config;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.Serializable;
import java.util.HashMap;
import java.util.Map;
import java.util.Properties;

public class Configuration implements Serializable {

    private File configDir;
    private String id;
    private String configFileName;
    private String configFileNameBkp;
    private Properties properties = new Properties();
    /**
     * Because the field is transient, the map is null after Java deserialization: field
     * initializers do not run then.
     */
    private transient Map<String, Object> map = new HashMap<String, Object>();

    public Configuration() {
        // The directory is named after the current time in milliseconds, so two instances created
        // in the same millisecond share an id and a directory.
        this(new File(ConfigurationManager.getConfigurationsPath() + File.separator + System.currentTimeMillis()));
    }

    public Configuration(String id) {
        this(new File(ConfigurationManager.getConfigurationsPath() + File.separator + id));
    }

    public Configuration(File configDir) {
        this.configDir = configDir;
        this.id = configDir.getName();
        this.configFileName = configDir.getAbsolutePath() + File.separator + "config";
        this.configFileNameBkp = configDir.getAbsolutePath() + File.separator + "config-bkp";
    }

    @Override
    public boolean equals(Object obj) {
        // Equality and the hash use only the id. A configuration with a null id equals nothing,
        // not even itself.
        return (obj instanceof Configuration) && (getId() != null && getId().equals(((Configuration) obj).getId()));
    }

    @Override
    public int hashCode() {
        int hash = 5;
        hash = 59 * hash + (this.id != null ? this.id.hashCode() : 0);
        return hash;
    }

    @Override
    public String toString() {

        // Shows the name property, or the id when there is no name; a disabled value of 1 adds the
        // inactive marker.
        String tabName = getProperties().getProperty("name") != null ? getProperties().getProperty("name") : getId();

        if (getProperties().getProperty("disabled") != null && getProperties().getProperty("disabled").equals("1")) {
            tabName += " (Inativa)";
        }

        return tabName;
    }

    public synchronized void load() throws IOException {

        // Properties load into the existing set, so growth in size is the test for whether the
        // main file added anything. A second load of an unchanged file adds no new keys, so it
        // also reads the backup over the current values.
        int sizeBefore = properties.size();
        int sizeAfter = sizeBefore;

        // A config that cannot be read counts as one that added nothing
        if (new File(this.configFileName).isFile()) {
            try (InputStream in = new BufferedInputStream(new FileInputStream(this.configFileName))) {
                properties.loadFromXML(in);
                sizeAfter = properties.size();
            } catch (IOException ex) {
            }
        }

        // Carrega arquivo backup caso arquivo config seja corrompido
        if ((sizeAfter - sizeBefore) == 0 && new File(this.configFileNameBkp).isFile()) {
            System.out.println("[ALERT] Carregou arquivo config-bkp");
            try (InputStream in = new BufferedInputStream(new FileInputStream(this.configFileNameBkp))) {
                // Errors while reading the backup are not caught and reach the caller.
                properties.loadFromXML(in);
            }
        }

    }

    public synchronized void save() throws IOException {

        if (!configDir.exists()) {
            configDir.mkdirs();
        }

        // The main file is written first. If that write throws, the backup is not touched and
        // still holds the previous contents.
        try (OutputStream out = new BufferedOutputStream(new FileOutputStream(this.configFileName))) {
            properties.storeToXML(out, "Configuração Integração NABS-Sistema Hoteleiro", "ISO-8859-1");
        }
        try (OutputStream out = new BufferedOutputStream(new FileOutputStream(this.configFileNameBkp))) {
            properties.storeToXML(out, "Configuração Integração NABS-Sistema Hoteleiro", "ISO-8859-1");
        }
    }

    public String getId() {
        return id;
    }

    public File getConfigDir() {
        return configDir;
    }

    public Properties getProperties() {
        return properties;
    }

    public Map<String, Object> getMap() {
        return map;
    }

    public void setMap(Map<String, Object> map) {
        this.map = map;
    }
}
