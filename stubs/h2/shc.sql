-- Stand-in schema (stubs/, not the ERP's own) for the SHC club database on H2 in SQL Server mode:
-- the users that the SHC driver reads, and H2 aliases for the SQL Server functions it calls
-- that H2 lacks.
CREATE TABLE IF NOT EXISTS vwinf_UsuariosWIFI (Usuario VARCHAR(40), Senha VARCHAR(40));
-- IIF(condition, then, else)
CREATE ALIAS IF NOT EXISTS IIF AS 'String iif(Boolean condition, String whenTrue, String whenFalse) {
    return Boolean.TRUE.equals(condition) ? whenTrue : whenFalse;
}';
-- ISNUMERIC(text): 1 when the text reads as a number, else 0
CREATE ALIAS IF NOT EXISTS ISNUMERIC AS 'int isnumeric(String text) {
    try {
        new java.math.BigDecimal(text.trim());
        return 1;
    } catch (Exception e) {
        return 0;
    }
}';
