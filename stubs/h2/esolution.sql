-- Stand-in schema (stubs/, not the ERP's own) for the eSolution database on H2 in SQL Server
-- mode: the table that the ESolution driver writes (Tipo 'T') and reads (Tipo 'A').
CREATE TABLE IF NOT EXISTS IntegracaoInternet (Id INT IDENTITY PRIMARY KEY, Sigla VARCHAR(10), Conteudo VARCHAR(4000),
  Tipo CHAR(1), Processado CHAR(1), Hotel INT);
