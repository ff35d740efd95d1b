/*
 * Builds two Oracle queries for one reservation number and reads single columns from their result
 * rows. generateExtractSql selects the posted charges, whose columns the getItem methods read;
 * generateReservationInfoSql selects the reservation with its main guest, whose columns the
 * getLocation methods read. Both filter by the hotel id in the cmId setting, and the getters read
 * columns by the aliases these queries define, such as DESCRICAOOK, VALORUNITARIO and HORACHEGADA,
 * so a renamed alias must be renamed in its getter too.
 */
package br.com.ixritro.sync.driver;

import java.sql.ResultSet;
import java.sql.SQLException;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;

public class CMNetVHFErpQueryAdapter extends DatabaseErpQueryAdapter {

  /**
   * Instance formatters used only by getItemDate to split and rejoin the posting day and time.
   */
  private final SimpleDateFormat sdfD = new SimpleDateFormat("yyyy-MM-dd");
  private final SimpleDateFormat sdfT = new SimpleDateFormat("HH:mm:ss");
  private final SimpleDateFormat sdfDT = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");

  // Quotes a value as an SQL string literal; null stays SQL NULL.
  private static String sqlLiteral(String value) {
    // Doubles each single quote, so a'b becomes 'a''b'; the key reaches both queries only through
    // this.
    return value == null ? "NULL" : "'" + value.replace("'", "''") + "'";
  }

  /**
   * Builds the charge query for one reservation. Rows come from account postings joined to their
   * accounts, reservation, guest and type; reversed postings are left out, and accounts of type
   * 'C' are left out when the stay is marked confidential (DIARIACONFIDENCIA 'S') or when
   * cmHideClientAccount is "1". Results are ordered by account, posting date and posting id.
   */
  @Override
  protected String generateExtractSql(String key) {
    String cmHideDebCredTypeFixedGroup = config.getProperties().getProperty("cmHideDebCredTypeFixedGroup");
    String whereHideDebCredTypeFixedGroup = "";
    if (cmHideDebCredTypeFixedGroup != null && cmHideDebCredTypeFixedGroup.length() > 0) {
      // Each comma-separated group adds one "GRUPOFIXO <> group AND" condition, so "DI,IS"
      // excludes both; items are not trimmed, so "DI, IS" compares against " IS".
      for (String temp : cmHideDebCredTypeFixedGroup.split(",")) {
        whereHideDebCredTypeFixedGroup += "   (TDC.GRUPOFIXO      <> '" + temp + "'         ) AND\n";
      }
    }

    // Every condition but the last ends in AND, so the optional ones are spliced in before the
    // hotel and reservation lines. The (+) marks are Oracle outer joins, so postings without a PDV
    // note, product or linked posting still appear, with quantity 1. When a linked posting LF2 and
    // a PDV unit price exist, the price is scaled by LF/LF2: price 10, LF 5, LF2 20 give 2.5.
    // VALORTOTAL multiplies the undiscounted unit by quantity before subtracting the discount
    // once: unit 10, quantity 3, discount 2 give total 28 while VALORUNITARIO is 8.
    return      "SELECT\n" +
                "   CF.IDCONTA,\n" +
                "   LF.IDLANCAMENTO,\n" +
                "   CF.TIPOCONTA,\n" +
                "   LF.DATALANCAMENTO,\n" +
                "   LF.HORALANCAMENTO,\n" +
                "   CF.DESIGNACAO,\n" +
                "   NVL(L.QUANTIDADE, 1) AS QUANTIDADE,\n" +
                "   CASE WHEN P.DESCPROD IS NULL THEN (TDC.DESCRICAO || CASE WHEN LF.DOCUMENTO IS NULL THEN '' ELSE ' (' || LF.DOCUMENTO || ')' END) ELSE (P.DESCPROD || ' (' || TDC.DESCRICAO || ')') END AS DESCRICAOOK,\n" +
                "   (CASE WHEN LF2.VLRLANCAMENTO IS NOT NULL THEN (CASE WHEN L.PRECOUNITARIO IS NOT NULL THEN (L.PRECOUNITARIO * LF.VLRLANCAMENTO / LF2.VLRLANCAMENTO) ELSE (LF.VLRLANCAMENTO) END) ELSE (NVL(L.PRECOUNITARIO, LF.VLRLANCAMENTO)) END) - NVL(L.VALORDESCONTOITEM, 0) AS VALORUNITARIO,\n" +
                "   ((CASE WHEN LF2.VLRLANCAMENTO IS NOT NULL THEN (CASE WHEN L.PRECOUNITARIO IS NOT NULL THEN (L.PRECOUNITARIO * LF.VLRLANCAMENTO / LF2.VLRLANCAMENTO) ELSE (LF.VLRLANCAMENTO) END) ELSE (NVL(L.PRECOUNITARIO, LF.VLRLANCAMENTO)) END) * NVL(L.QUANTIDADE, 1)) - NVL(L.VALORDESCONTOITEM, 0) AS VALORTOTAL,\n" +
                "   M.DIARIACONFIDENCIA,\n" +
                "   LF.DOCUMENTO,\n" +
                "   H.NOME,\n" +
                "   H.SOBRENOME\n" +
                " FROM\n" +
                "   TIPODEBCREDHOTEL TDC, HOSPEDE H, MOVIMENTOHOSPEDES M,\n" +
                "   PRODUTO P, LANCAMENTOSPDV L, CONTASFRONT CF, RESERVASFRONT RF, LANCAMENTOSFRONT LF, LANCAMENTOSFRONT LF2\n" +
                " WHERE\n" +
                "   (LF.IDNOTASPDV      = L.IDNOTASPDV       (+) ) AND\n" +
                "   (L.CODARTIGO        = P.CODPRODUTO       (+) ) AND\n" +
                "   (LF.IDHOTEL         = CF.IDHOTEL         (+) ) AND\n" +
                "   (LF.IDLANCASSOCIADO = LF2.IDLANCAMENTO   (+) ) AND\n" +
                "   (CF.IDRESERVASFRONT = RF.IDRESERVASFRONT     ) AND\n" +
                "   (RF.IDRESERVASFRONT = M.IDRESERVASFRONT      ) AND\n" +
                "   (CF.IDHOSPEDE       = M.IDHOSPEDE            ) AND\n" +
                "   (CF.IDHOSPEDE       = H.IDHOSPEDE            ) AND\n" +
                "   (LF.IDCONTA         = CF.IDCONTA             ) AND\n" +
                "   (LF.IDHOTEL         = CF.IDHOTEL             ) AND\n" +
                "   (LF.IDTIPODEBCRED   = TDC.IDTIPODEBCRED      ) AND\n" +
                "   (LF.IDHOTEL         = TDC.IDHOTEL            ) AND\n" +
                "   (LF.IDMOTIVOESTORNO IS NULL                  ) AND\n" +
                "   (LF.IDLANCESTORNO   IS NULL                  ) AND\n" +
                "   CF.TIPOCONTA        <> (CASE WHEN M.DIARIACONFIDENCIA = 'S' THEN 'C' ELSE ' ' END) AND\n" +
                whereHideDebCredTypeFixedGroup +
                ("1".equals(config.getProperties().getProperty("cmHideClientAccount")) ? 
                "   CF.TIPOCONTA        <> 'C' AND\n" : "") +
                "   (LF.IDHOTEL        = " + config.getProperties().getProperty("cmId") + ") AND\n" +
                "   (RF.NUMRESERVA      = " + sqlLiteral(key) + ")\n" +
                " ORDER BY CF.IDCONTA, LF.DATALANCAMENTO, LF.IDLANCAMENTO";
  }

  @Override
  protected String getItemClient(ResultSet rs) throws SQLException {
    return rs.getString("DESIGNACAO");
  }

  @Override
  protected String getItemAccount(ResultSet rs) throws SQLException {
    return rs.getString("IDCONTA");
  }

  @Override
  protected Date getItemDate(ResultSet rs) throws SQLException {
    Date temp;
    try {
      // Merges the day of DATALANCAMENTO with the time of HORALANCAMENTO; if the joined text will
      // not parse, the plain DATALANCAMENTO date is returned instead.
      temp = sdfDT.parse(sdfD.format(
              rs.getTimestamp("DATALANCAMENTO")) + " " + 
              sdfT.format(rs.getTimestamp("HORALANCAMENTO")));
    } catch (ParseException ex) {
      temp = rs.getDate("DATALANCAMENTO");
    }
    return temp;
  }

  @Override
  protected int getItemQuantity(ResultSet rs) throws SQLException {
    return rs.getInt("QUANTIDADE");
  }

  @Override
  protected String getItemDescription(ResultSet rs) throws SQLException {
    return rs.getString("DESCRICAOOK");
  }

  @Override
  protected double getItemUnitValue(ResultSet rs) throws SQLException {
    return rs.getDouble("VALORUNITARIO");
  }

  @Override
  protected double getItemTotalValue(ResultSet rs) throws SQLException {
    return rs.getDouble("VALORTOTAL");
  }

  @Override
  protected String generateReservationInfoSql(String key) {
    // Selects the reservation with its main guest only (principal 'S'); RESERVANTE is the company
    // name when set, else the person name, and is null when no PESSOA row matches the left join.
    return  "SELECT "
          + " R.CODUH, "
          + "  R.NUMRESERVA, "
          + "  R.IDRESERVASFRONT, "
          + "  CASE WHEN P.razaosocial IS NOT NULL THEN P.razaosocial ELSE P.Nome END as RESERVANTE, "
          + "  P.NumDocumento, "
          + "  R.ContratoInicial, "
          + "  R.ADULTOS, "
          + "  R.VLRDIARIA, "
          + "  R.DATACHEGADAREAL AS DATACHEGADA, "
          + "  R.HORACHEGADAREAL AS HORACHEGADA, "
          + "  R.DATAPARTPREVISTA AS DATAPARTIDA, "
          + "  R.HORAPARTPREVISTA AS HORAPARTIDA, "
          + "  H.IDHOSPEDE, H.NOME, H.SOBRENOME "
          + "FROM RESERVASFRONT R "
          + "  JOIN MOVIMENTOHOSPEDES M ON R.IDRESERVASFRONT = M.IDRESERVASFRONT "
          + "  JOIN HOSPEDE H ON H.IDHOSPEDE = M.IDHOSPEDE "
          + "  LEFT OUTER JOIN PESSOA P ON R.ClienteReservante = P.IdPessoa "
          + "WHERE R.NUMRESERVA  = " + sqlLiteral(key) + " "
          + " AND R.IDHOTEL = " + config.getProperties().getProperty("cmId") + " "
          + " AND m.principal = 'S'";
  }

  @Override
  protected String getLocationName(ResultSet rs) throws SQLException {
    return rs.getString("CODUH").trim();
  }

  @Override
  protected String getLocationOccupantName(ResultSet rs) throws SQLException {
    // Joins first and last name with one space after trimming each.
    return rs.getString("NOME").trim() + " " + rs.getString("SOBRENOME").trim();
  }

  @Override
  protected int getLocationOccupants(ResultSet rs) throws SQLException {
    return rs.getInt("ADULTOS");
  }

  @Override
  protected int getLocationReservation(ResultSet rs) throws SQLException {
    return rs.getInt("NUMRESERVA");
  }

  @Override
  protected Date getLocationInDate(ResultSet rs) throws SQLException, ParseException {
    // HORACHEGADA is the real arrival time column aliased in generateReservationInfoSql.
    return rs.getTimestamp("HORACHEGADA");
  }

  @Override
  protected Date getLocationOutDate(ResultSet rs) throws SQLException, ParseException {
    // Uses the planned departure date column; HORAPARTIDA is selected but not read here.
    return rs.getTimestamp("DATAPARTIDA");
  }

  @Override
  protected float getLocationPrice(ResultSet rs) throws SQLException {
    return rs.getFloat("VLRDIARIA");
  }

  @Override
  protected String getLocationReserverName(ResultSet rs) throws SQLException {
    // A null from the outer join becomes an empty string.
    return rs.getString("RESERVANTE") == null ? "" : rs.getString("RESERVANTE").trim();
  }

  @Override
  protected String getLocationReserverDocument(ResultSet rs) throws SQLException {
    return rs.getString("NumDocumento") == null ? "" : rs.getString("NumDocumento").trim();
  }

}
