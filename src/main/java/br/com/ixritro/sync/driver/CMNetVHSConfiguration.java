/*
 * Presets the connection properties for a local Firebird database, plus the debit/credit type code
 * IH for posting Internet charges and the label shown for it. The values are put after super(), so
 * they replace any same-named defaults set by the parent.
 */
package br.com.ixritro.sync.driver;

public class CMNetVHSConfiguration extends DatabaseConfiguration {
    public CMNetVHSConfiguration() {
        super();
        super.getProperties().put("databaseDriver","org.firebirdsql.jdbc.FBDriver");
        super.getProperties().put("databaseUrl","jdbc:firebirdsql://localhost:3050/c:\\cm\\dados\\vhs.fdb");
        super.getProperties().put("databaseUsername","cm");
        super.getProperties().put("databasePassword","DATABASE_PASSWORD");

        super.getProperties().put("cmTipoDebCredInt", "IH");
        super.getProperties().put("cmTipoDebCredIntLabel", "Tipo de d\u00e9bito/cr\u00e9dito de Internet" +
                " para lan\u00e7amento no CMNet VHS (COD_TIPO_DC)");
    }
}
