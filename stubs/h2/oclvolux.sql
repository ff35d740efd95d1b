-- Stand-in schema (stubs/, not the ERP's own) for the OCL Volux database on H2 in SQL Server
-- mode: the tables that OclVoluxDB reads and the TDM_ views that OclVoluxDBView reads.
-- A Hospede row is a guest in house; check-out removes it.
CREATE TABLE IF NOT EXISTS TipoEspaco (Codigo INT, Cod_Empresa INT, Habitacao CHAR(1));
CREATE TABLE IF NOT EXISTS Espaco (Numero VARCHAR(10), Cod_Empresa INT, Cod_TipoEsp INT, Descricao VARCHAR(40));
CREATE TABLE IF NOT EXISTS Cliente (Codigo INT PRIMARY KEY, RazaoSocial_Nome VARCHAR(60), Nome_Fantasia VARCHAR(60), Sexo CHAR(1),
  Data_Nasc DATE, Identidade VARCHAR(20), Tipo_Doc VARCHAR(10), Num_Doc VARCHAR(20), Expedidor VARCHAR(10), CGC_CPF VARCHAR(20),
  DDI VARCHAR(4), DDD VARCHAR(4), Telefone VARCHAR(12), DDD_Celular VARCHAR(4), Celular VARCHAR(12), EMail VARCHAR(60));
CREATE TABLE IF NOT EXISTS Ocupacao (Sequencial INT PRIMARY KEY, Cod_Empresa INT, Num_Espaco VARCHAR(10), Identificacao VARCHAR(20),
  DH_Ocupacao TIMESTAMP, Qtde_Hospedes INT, Cod_Tarifa INT, Tipo_Hospedagem VARCHAR(10), Num_Reserva INT, Valor_Diaria DECIMAL(15,2),
  Codigo_Acesso VARCHAR(20), Cod_ClienteTar INT);
CREATE TABLE IF NOT EXISTS Hospede (Seq_Ocupacao INT, Cod_Cliente INT, Idade INT, DH_Entrada TIMESTAMP, DH_Saida TIMESTAMP);
CREATE OR REPLACE VIEW TDM_LOCAL AS
  SELECT Espaco.Cod_Empresa AS HOTEL, Espaco.Numero AS CODUH FROM Espaco;
CREATE OR REPLACE VIEW TDM_HOSPEDE AS
  SELECT Ocupacao.Cod_Empresa AS HOTEL, Ocupacao.Num_Espaco AS CODUH, Cliente.RazaoSocial_Nome AS NOME, Cliente.Nome_Fantasia AS SOBRENOME,
    Ocupacao.Sequencial AS IDENTIFICADOR, Hospede.DH_Entrada AS DATAHORACHEGADA, Hospede.DH_Saida AS DATAHORAPARTIDA,
    Ocupacao.Valor_Diaria AS VLRDIARIA, CliTar.RazaoSocial_Nome AS RESERVANTE, CliTar.CGC_CPF AS CNPJRESERVANTE,
    Ocupacao.Tipo_Hospedagem AS TIPOHOSPEDE
  FROM Hospede JOIN Ocupacao ON Hospede.Seq_Ocupacao = Ocupacao.Sequencial JOIN Cliente ON Cliente.Codigo = Hospede.Cod_Cliente
    LEFT JOIN Cliente CliTar ON CliTar.Codigo = Ocupacao.Cod_ClienteTar;
