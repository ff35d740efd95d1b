-- Stand-in schema (stubs/, not the ERP's own) for the Lexsis Queops database on H2 in SQL Server
-- mode: the tables that the LexsisQueopsDB driver's ErpToNabs SQL reads, an H2 alias for IIF,
-- which H2 lacks, and one for SUBSTRING with SQL Server's reading of a start before 1 (the SQL
-- takes SUBSTRING(x, 0, n) as the first n - 1 characters); the database URL needs
-- BUILTIN_ALIAS_OVERRIDE=TRUE for it. An ESTADIAS row with STATUS_GERAL 'A', a check-in and no check-out is a
-- stay in house.
CREATE TABLE IF NOT EXISTS APARTAMENTOS (APARTAMENTO VARCHAR(10));
CREATE TABLE IF NOT EXISTS EMPRESAS (EMPRESA INT PRIMARY KEY, NOME_FANTASIA VARCHAR(60), CGC VARCHAR(20));
CREATE TABLE IF NOT EXISTS CLIENTES (CLIENTE INT PRIMARY KEY, EMPRESA INT);
CREATE TABLE IF NOT EXISTS ESTADIAS (ESTADIA INT PRIMARY KEY, APARTAMENTO VARCHAR(10), STATUS_GERAL CHAR(1), DTHR_CHECKIN TIMESTAMP,
  DTHR_CHECKOUT TIMESTAMP, SAIDA_PREVISTA TIMESTAMP, CLIENTE INT, CLIENTE_FATURA VARCHAR(60), AVULSA CHAR(1));
CREATE TABLE IF NOT EXISTS DIARIAS (ESTADIA INT, DATA TIMESTAMP, VALOR_DIARIA DECIMAL(15,2));
CREATE TABLE IF NOT EXISTS MEMBROS (ESTADIA INT, CLIENTE INT, NOME VARCHAR(60));
-- IIF(condition, then, else)
CREATE ALIAS IF NOT EXISTS IIF AS 'String iif(Boolean condition, String whenTrue, String whenFalse) {
    return Boolean.TRUE.equals(condition) ? whenTrue : whenFalse;
}';
-- SUBSTRING(text, start, length), as SQL Server: the characters from start to start + length - 1
CREATE ALIAS IF NOT EXISTS SUBSTRING AS 'String substring(String text, int start, int length) {
    if (text == null) {
        return null;
    }
    int from = Math.max(start, 1) - 1;
    int to = Math.min(start + length - 1, text.length());
    return to > from ? text.substring(from, to) : "";
}';
