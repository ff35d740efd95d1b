/*
 * Builds one Location from a stay record held as a map of key to value, for the occupancy map
 * loader in this package. Each field is read by its key, null-checked, trimmed or parsed, and
 * given a default when absent.
 */
package br.com.ixritro.sync.driver;

import br.com.ixritro.sync.data.Location;
import br.com.ixritro.sync.driver.general.LocationConverter;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Map;

class SilbeckSBHotelLocationConverter implements LocationConverter<Map> {
    /**
     * Date-only pattern, used for data_cko; data_cki uses the date-and-time pattern below. Each
     * converter instance holds its own pair.
     */
    private SimpleDateFormat sdfD = new SimpleDateFormat("yyyy-MM-dd");
    private SimpleDateFormat sdfDT = new SimpleDateFormat("yyyy-MM-dd HH:mm");
    
    @Override
    public Location getLocation(Map source){
        //"Traz" dados da estadia
        Location locationReturn = new Location();
        
        locationReturn.setName(source.get("UH")==null? null:source.get("UH").toString().trim());
        locationReturn.setGuestType(source.get("tipo_hospede")==null? null:source.get("tipo_hospede").toString().trim());
        // A value not matching yyyy-MM-dd HH:mm is caught and the in-date is then not set;
        // trailing text after a match still parses.
        try { locationReturn.setInDate(source.get("data_cki")==null? null : sdfDT.parse(source.get("data_cki").toString())); } catch(ParseException e) { }
        String documento;
        // The document number wins over the passport. Either counts only if it is not the text
        // "null" and is longer than 3 characters after trimming, so "123" is skipped while "1234"
        // gives ";1234".
        if (source.get("documento_ocupante")!=null && !source.get("documento_ocupante").equals("null") && source.get("documento_ocupante").toString().trim().length()>3) {
            documento=";"+source.get("documento_ocupante").toString().trim();
        } else if (source.get("passaporte_ocupante")!=null && !source.get("passaporte_ocupante").equals("null") && source.get("passaporte_ocupante").toString().trim().length()>3) {
            documento=";"+source.get("passaporte_ocupante").toString().trim();
        } else {
            documento="";
        }
    
        // The chosen number follows a semicolon, e.g. name " ABC " with document "1234" gives
        // "ABC;1234"; with neither, only the trimmed name, or "" when absent.
        locationReturn.setOccupantName((source.get("nome_ocupante")==null? "":source.get("nome_ocupante").toString().trim())+documento);
        // An absent count means 1 occupant; a non-numeric value throws NumberFormatException out
        // of this method.
        locationReturn.setOccupants(source.get("quantidade_ocupantes")==null? 1:Integer.parseInt(source.get("quantidade_ocupantes").toString()));
        try { locationReturn.setOutDate(source.get("data_cko")==null? null : sdfD.parse(source.get("data_cko").toString())); } catch(ParseException e) { }
        // A comma decimal becomes a point before parsing, so "150,75" gives 150.75f; absent means
        // 0.
        locationReturn.setPrice(source.get("valor")==null? 0F:Float.parseFloat(source.get("valor").toString().replace(',','.')));
        locationReturn.setReservation(source.get("reserva")==null? "0":source.get("reserva").toString());
        locationReturn.setReserverDocument(source.get("doc_reservante")==null? null:source.get("doc_reservante").toString());
        locationReturn.setReserverName(source.get("reservante")==null? "":source.get("reservante").toString().trim());
        return locationReturn;
    }
}
