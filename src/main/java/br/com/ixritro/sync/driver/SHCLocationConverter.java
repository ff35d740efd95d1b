/*
 * Turns one row from the SHC queries into a Location. The Tipo category serves as both name and
 * guest type, and user and password are packed into the occupant name.
 */
package br.com.ixritro.sync.driver;

import br.com.ixritro.sync.data.Location;
import br.com.ixritro.sync.driver.general.LocationConverter;

import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.logging.Level;
import java.util.logging.Logger;

class SHCLocationConverter implements LocationConverter<ResultSet> {

    @Override
    public Location getLocation(ResultSet source) {
        Location locationReturn = new Location();

        try {
            locationReturn.setName( source.getString( "Tipo" ) );
            locationReturn.setGuestType( source.getString( "Tipo" ) );
            locationReturn.setInDate( null );
            // Usuario and Senha are joined with a semicolon, e.g. '1234' and '567890' give
            // '1234;567890'. A null column appears as the text null.
            locationReturn.setOccupantName( source.getString( "Usuario" ) + ";" + source.getString( "Senha" ) );
            locationReturn.setOccupants( 1 );
            locationReturn.setOutDate( null );
            locationReturn.setPrice( 0 );
            // TipoNum, which is 1 or 2, serves as the reservation key.
            locationReturn.setReservation( source.getString( "TipoNum" ) );
            locationReturn.setReserverDocument( null );
            locationReturn.setReserverName( "SHC" );

        } catch (SQLException ex) {
            // A failed column read is only logged. The partly filled Location is still returned,
            // keeping the fields set before the failure.
            Logger.getLogger(SHCLocationConverter.class.getName()).log(Level.SEVERE, null, ex);
        }

        return locationReturn;
    }
}
