/*
 * Maps one JSON reservation record onto a Location, with null guards on most fields, defaults for
 * absent values, and an identity document chosen from up to three fields and appended to the
 * occupant name.
 */
package br.com.ixritro.sync.driver;

import br.com.ixritro.sync.data.Location;
import br.com.ixritro.sync.driver.general.LocationConverter;

import java.util.Map;

class CMNetVHFCloudLocationConverter implements LocationConverter<Map> {
  
  @Override
  public Location getLocation(Map source) {
    Location locationReturn = new Location();
    locationReturn.setGuestType(source.get("CODREDUZIDO") == null ? null : source.get("CODREDUZIDO").toString().trim());
    locationReturn.setInDate(source.get("HORACHEGADA") == null ? null : CMNetVHFCloudConfiguration.cmStrDateToDate(source.get("HORACHEGADA").toString()));
    locationReturn.setName(source.get("CODUH") == null ? null : source.get("CODUH").toString().trim());
    String documento;
    // Document order is CPF, then PASSAPORTE, then DOC3; the first that is present, is not the
    // text "null" and has more than three trimmed characters (DOC3: at least three) wins, prefixed
    // with ';'. A CPF of "123" is too short, so the passport is tried.
    if (source.get("CPF") != null && !source.get("CPF").equals("null") && source.get("CPF").toString().trim().length() > 3) {
      documento = ";" + source.get("CPF").toString().trim();
    } else if (source.get("PASSAPORTE") != null && !source.get("PASSAPORTE").equals("null") && source.get("PASSAPORTE").toString().trim().length() > 3) {
      documento = ";" + source.get("PASSAPORTE").toString().trim();
    } else if (source.get("DOC3") != null && !source.get("DOC3").equals("null") && source.get("DOC3").toString().trim().length() >= 3) {
      documento = ";" + source.get("DOC3").toString().trim();
    } else {
      documento = "";
    }
    // With NOME "X", SOBRENOME "Y" and CPF "12345" the result is "X Y;12345"; a missing SOBRENOME
    // leaves "X " with its trailing space.
    locationReturn.setOccupantName((source.get("NOME") == null ? "" : source.get("NOME").toString().trim() + " ") + (source.get("SOBRENOME") == null ? "" : source.get("SOBRENOME").toString().trim()) + documento);
    locationReturn.setOccupants(1);
    locationReturn.setOutDate(source.get("DATAPARTIDA") == null ? null : CMNetVHFCloudConfiguration.cmStrDateToDate(source.get("DATAPARTIDA").toString()));
    locationReturn.setPrice(source.get("VLRDIARIA") == null ? 0 : Float.parseFloat(source.get("VLRDIARIA").toString()));
    locationReturn.setReservation(source.get("NUMRESERVA") == null ? "0" : source.get("NUMRESERVA").toString());
    
    String numDocumento = source.get("NUMDOCUMENTO") != null ? source.get("NUMDOCUMENTO").toString().trim() : "";
    String contratoInicial = source.get("CONTRATOINICIAL") != null ? source.get("CONTRATOINICIAL").toString().trim() : "";
    
    // NUMDOCUMENTO "123" with CONTRATOINICIAL "45" gives "123-45"; CONTRATOINICIAL "null" gives
    // "123" and an absent one gives "123-"; NUMDOCUMENTO "null" gives an empty document.
    locationReturn.setReserverDocument("null".equals(numDocumento) ? "" : numDocumento + ("null".equals(contratoInicial) ? "" : "-" + contratoInicial));
    locationReturn.setReserverName(source.get("RESERVANTE") == null ? "" : source.get("RESERVANTE").toString().trim());
    
    return locationReturn;
  }
  
}
