/*
 * Produces the two queries over the vwinf_UsuariosWIFI view that are handed to
 * DatabaseOccupancyMapLoader for the SHC driver.
 */
package br.com.ixritro.sync.driver;

import br.com.ixritro.sync.config.Configuration;
import br.com.ixritro.sync.driver.general.DatabaseOccupancyMapSqlGenerator;

class SHCDatabaseOccupancyMapSqlGenerator implements DatabaseOccupancyMapSqlGenerator {
    @Override
    public String generateSqlOccupancyMap(Configuration config) {
        // ISNUMERIC returns 1 or 0. So a numeric Usuario is labelled Socio with TipoNum 2, and
        // anything else is Funcionario with TipoNum 1. Only rows whose Senha is numeric and longer
        // than five characters are kept, e.g. '123456' passes and '12345' does not.
        return "SELECT IIF( ISNUMERIC(Usuario) = 1,'Socio','Funcionario') AS Tipo, ISNUMERIC(Usuario) + 1 AS TipoNum, Usuario, Senha\n"
                + "FROM vwinf_UsuariosWIFI\n"
                + "WHERE ISNUMERIC(Senha) = 1 AND LEN(Senha) > 5\n"
                + "ORDER BY Tipo, Usuario";

    }

    @Override
    public String generateSqlLocationsList(Configuration config) {
        // DISTINCT over the constant columns leaves at most two rows, one per category. The fixed
        // Nome and Documento values fill the Usuario and Senha columns that SHCLocationConverter
        // reads.
        return "SELECT DISTINCT IIF( ISNUMERIC(Usuario) = 1,'Socio','Funcionario') AS Tipo, ISNUMERIC(Usuario) + 1 AS TipoNum, 'Nome' as Usuario, 'Documento' as Senha\n"
                + "FROM vwinf_UsuariosWIFI\n"
                + "ORDER BY Tipo";

    }
}
