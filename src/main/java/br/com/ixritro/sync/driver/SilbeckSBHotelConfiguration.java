/*
 * Sets baseEndpoint, which SilbeckSBHotelConfigConverter requires, along with its display label
 * and ISO-8859-1 as the encoding.
 */
package br.com.ixritro.sync.driver;

public class SilbeckSBHotelConfiguration extends BaseConfiguration {
    public SilbeckSBHotelConfiguration () {
        super.getProperties().put( "baseEndpointLabel", "URL base do endpoint do serviço do SB Hotel" );
        super.getProperties().put( "baseEndpoint", "http://servidor:porta" );
        super.getProperties().put( "encoding", "ISO-8859-1" );
    }

}
