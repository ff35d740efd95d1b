/*
 * Sets default JDBC connection properties: driver class, URL, user name and password. Each one
 * also gets a matching "...Label" entry with its Portuguese caption.
 * DatabaseErpQueryAdapter.initErpQuery reads the four value keys.
 */
package br.com.ixritro.sync.driver;

/**
 * Configuração padrão para adaptadores que usam base de dados
 */
public class DatabaseConfiguration extends BaseConfiguration {

    public DatabaseConfiguration() {
        super.getProperties().put("databaseDriver", "java.sql.Driver");
        super.getProperties().put("databaseDriverLabel", "Driver JDBC");
        super.getProperties().put("databaseUrl", "jdbc:subprotocol:subname");
        super.getProperties().put("databaseUrlLabel", "URL da base de dados");
        super.getProperties().put("databaseUsername", "username");
        super.getProperties().put("databaseUsernameLabel", "Usuário da base de dados");
        super.getProperties().put("databasePassword", "password");
        super.getProperties().put("databasePasswordLabel", "Senha da base de dados");
    }
}
