/* Stand-in schema (stubs/, not the ERP's own) for the Lexsis Queops Firebird database: the table
   that the LexsisQueopsDB driver's NabsToErp SQL writes. */
CREATE TABLE TELEFONEMAS_INTERNET (SEQUENCIA INTEGER NOT NULL PRIMARY KEY, APARTAMENTO VARCHAR(10), DATA_HORA TIMESTAMP,
  DESCRICAO VARCHAR(60), VALOR NUMERIC(15,2));
COMMIT;
