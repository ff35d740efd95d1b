/*
 * Keeps the configurations stored as subdirectories of .nabs-sync in the user's home directory,
 * and creates that directory when the class loads. getConfigurations builds the cached list on its
 * first call. getConfiguration and removeConfiguration work only on that cache, so a lookup made
 * before the first getConfigurations call returns null.
 */
package br.com.ixritro.sync.config;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.Set;
import java.util.TreeSet;

public class ConfigurationManager {

    private static File configDir = new File(System.getProperty("user.home") + File.separator + ".nabs-sync");
    /**
     * Null until getConfigurations runs; later calls return the same list object.
     */
    private static List<Configuration> configurations = null;

    static {
        if (!configDir.isDirectory()) {
            configDir.mkdirs();
        }
    }

    public static String getConfigurationsPath() {
        return configDir.getAbsolutePath();
    }

    public static boolean removeConfiguration(Configuration config) {

        System.out.println("[BackEnd] [INFO] Removendo configuração " + config + " (" + config.getConfigDir() + ")");

        removeFile(config.getConfigDir());
        if (configurations != null) {
            configurations.remove(config);
        }

        // Success is judged by checking that the directory is gone, since removeFile ignores the
        // result of each delete.
        return !config.getConfigDir().exists();
    }

    private static void removeFile(File dir) {
        if (dir.isFile()) {
            dir.delete();
        } else if (dir.isDirectory()) {
            // Children are deleted first because File.delete does not remove a directory that
            // still has entries.
            for (File file : dir.listFiles()) {
                removeFile(file);
            }
            dir.delete();
        }
    }

    public static Configuration getConfiguration(String id) {

        if (configurations != null) {
            for (Configuration conf : configurations) {
                if (id != null && id.equals(conf.getId())) {
                    return conf;
                }
            }
        }

        return null;
    }

    public static List<Configuration> getConfigurations() {
        if (configurations == null) {

            configurations = new ArrayList<Configuration>();

            // The TreeSet orders the directories by File's natural path order, so configurations
            // are loaded and listed in directory-name order.
            Set<File> confDirs = new TreeSet<File>();

            for (File file : configDir.listFiles()) {
                if (file.isDirectory()) {
                    confDirs.add(file);
                }
            }

            for (File file : confDirs) {
                try {
                    Configuration conf = new Configuration(file);
                    conf.load();
                    configurations.add(conf);
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
            }
        }

        return configurations;
    }
}
