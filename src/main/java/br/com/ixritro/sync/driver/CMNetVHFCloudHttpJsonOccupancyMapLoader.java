package br.com.ixritro.sync.driver;

import br.com.ixritro.sync.driver.general.HttpJsonOccupancyMapLoader;
import br.com.ixritro.sync.driver.general.LocationConverter;

import java.util.Map;

class CMNetVHFCloudHttpJsonOccupancyMapLoader extends HttpJsonOccupancyMapLoader {
  
  public CMNetVHFCloudHttpJsonOccupancyMapLoader(LocationConverter<Map> converter) {
    super(converter);
  }
  
  // The response is JSON wrapped in a string: drop the backslashes and the surrounding quotes.
  @Override
  protected String prepareJsonResponse(String response) {
    // Every backslash is removed, even inside values. The response needs at least two characters,
    // or substring throws.
    response = response.replaceAll("\\\\", "");
    return response.substring(1, response.length() - 1);
  }
  
}
