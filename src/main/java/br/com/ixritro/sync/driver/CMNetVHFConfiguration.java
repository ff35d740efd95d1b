/*
 * Sets the defaults for the database driver: Oracle connection settings and three driver options,
 * each paired with a Portuguese label under the same key plus "Label".
 */
package br.com.ixritro.sync.driver;

public class CMNetVHFConfiguration extends DatabaseConfiguration {
  
  public CMNetVHFConfiguration() {
    super();
    super.getProperties().put("databaseDriver", "oracle.jdbc.OracleDriver");
    super.getProperties().put("databaseUrl", "jdbc:oracle:thin:@localhost:1521:cm");
    super.getProperties().put("databaseUsername", "cm");
    super.getProperties().put("databasePassword", "<database-password>");
    // cmId is placed unquoted into both queries as the IDHOTEL value.
    super.getProperties().put("cmId", "1");
    super.getProperties().put("cmIdLabel", "ID do cliente no CMNet VHF (IDHOTEL)");
    super.getProperties().put("cmHideClientAccount", "0");
    super.getProperties().put("cmHideClientAccountLabel", "Não exibir conta do Cliente reservante no extrato (0/1)");
    // Comma-separated groups; an empty value adds no filter.
    super.getProperties().put("cmHideDebCredTypeFixedGroup", "");
    super.getProperties().put("cmHideDebCredTypeFixedGroupLabel", "Não exibir lançamentos com Tipo Deb/Cred tendo Grupo Fixo (DI,IS,ETC)");
  }
}
