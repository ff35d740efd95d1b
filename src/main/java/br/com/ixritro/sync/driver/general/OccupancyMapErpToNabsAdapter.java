/*
 * Keeps a cached copy of occupancy from the central NABS web service and turns each difference
 * from the ERP occupancy map into a sync string built by an ErpToNabsOutputPreparator. The call
 * order is initErpToNabs, then repeated processErpToNabs/confirmErpToNabs pairs. processErpToNabs
 * returns the first pending change, or null when none is left, and remembers the Location(s)
 * behind that string. confirmErpToNabs copies those Locations into the cache so the same change is
 * not produced again. The cache is reloaded from NABS after six hours, or after a change that fits
 * no case.
 */
package br.com.ixritro.sync.driver.general;

import br.com.ixritro.sync.ErpToNabsAdapter;
import br.com.ixritro.sync.ErpToNabsException;
import br.com.ixritro.sync.config.Configuration;
import br.com.ixritro.sync.data.Location;
import br.com.ixritro.sync.webservice.WebServiceStubs;

import java.text.SimpleDateFormat;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

public abstract class OccupancyMapErpToNabsAdapter implements ErpToNabsAdapter {

    protected Configuration config;
    private final OccupancyMapLoader loader;
    private final ErpToNabsOutputPreparator preparator;
    /**
     * Names already reported as missing from NABS by processErpToNabs; entries are never removed,
     * so each name is alerted once per adapter instance.
     */
    private final Map<String, Boolean> locationLogged = new TreeMap<>();

    /**
     * Last known NABS state keyed by location name, filled by loadLocationsFromNabs and patched by
     * confirmErpToNabs.
     */
    protected Map<String, Location> locationsActual = new TreeMap<>();
    /**
     * Time in milliseconds of the last NABS load; 0 forces a reload on the next call.
     */
    private long locationsActualLastUpdate = 0l;
    private Map<String, Location> locationsNew = new TreeMap<>();
    /**
     * Names from loader.loadLocationsList; while null, no filtering is applied and every location
     * in the occupancy map is examined.
     */
    private List<String> locationsErp = null;

    /**
     * Reservation to location, holding only reservations other than "0". Used to detect a guest
     * moving between locations. HashMaps, so a location without reservation (null) finds none.
     */
    private final Map<String, Location> reservationLocationActual = new HashMap<>();
    /**
     * The ERP-side counterpart of reservationLocationActual, rebuilt on each processErpToNabs
     * call.
     */
    private Map<String, Location> reservationLocationNew = new HashMap<>();

    /**
     * Pending changes keyed by the exact sync string returned. mapData_Location holds the Location
     * to store on confirm, and mapData_Location2 holds the second location of a move. Entries that
     * are never confirmed stay here.
     */
    private final Map<String, Location> mapData_Location = new TreeMap<>();
    private final Map<String, Location> mapData_Location2 = new TreeMap<>();

    private final SimpleDateFormat sdfDTF = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");

    /**
     * Always throws; the adapter works only with a loader and a preparator.
     */
    public OccupancyMapErpToNabsAdapter() {
        throw new UnsupportedOperationException("Not supported yet.");
    }

    public OccupancyMapErpToNabsAdapter(OccupancyMapLoader loader, ErpToNabsOutputPreparator preparator) {
        this.loader = loader;
        this.preparator = preparator;
    }

    @Override
    public boolean initErpToNabs(Configuration config) throws ErpToNabsException {
        this.config = config;
        try {
            // 1000 * 60 * 60 * 6 = 21,600,000 ms, six hours. The timestamp starts at 0, so the
            // first call always loads, and it is set only after a load succeeds, so a failed load
            // is retried next call.
            if ((System.currentTimeMillis() - locationsActualLastUpdate) > (1000 * 60 * 60 * 6)) {
                loadLocationsFromNabs();
                locationsActualLastUpdate = System.currentTimeMillis();
            }
            System.out.println("[ErpToNabs] [INFO] Carregando lista de locais do ERP");
            // These comparisons only log alerts; neither list is changed by them.
            locationsErp = loader.loadLocationsList(config);
            if (locationsErp != null) {
                for (String locationName : locationsActual.keySet()) {
                    if (!locationsErp.contains(locationName)) {
                        System.out.println("[ErpToNabs] [ALERT] Localização " + locationName + " inexistente no ERP");
                    }
                }

                for (String locationName : locationsErp) {
                    if (!locationsActual.containsKey(locationName)) {
                        System.out.println("[ErpToNabs] [ALERT] Localização " + locationName + " inexistente no NABS");
                    }
                }
            }
            return true;
        } catch (Exception e) {
            throw new ErpToNabsException(e);
        }
    }

    /**
     * preparar conteúdo para confirmar com confirmErpToNabs
     *
     * @return conteudo para confirmar com confirmErpToNabs
     */
    @Override
    public String processErpToNabs() throws ErpToNabsException {
        boolean forceLocationsActualUpdate = false;
        try {

            if ((System.currentTimeMillis() - locationsActualLastUpdate) > (1000 * 60 * 60 * 6)) {
                loadLocationsFromNabs();
                locationsActualLastUpdate = System.currentTimeMillis();
            }

            // The ERP map replaces locationsNew on every call.
            locationsNew = loader.loadOccupancyMap(config);
            reservationLocationNew = new HashMap<>();

            // A location cached in NABS but absent from the ERP map is added with 0 occupants, so
            // an occupied NABS location missing from the ERP is handled as emptied.
            for (String locationName : locationsActual.keySet()) {
                if (locationsNew.get(locationName) == null) {
                    locationsNew.put(locationName, new Location(locationName, 0));
                }
            }

            for (String locationName : locationsNew.keySet()) {
                if ((locationsActual.get(locationName) == null) && (locationLogged.get(locationName) == null)) {
                    System.out.println("[ErpToNabs] [ALERT] Localização " + locationName + " inexistente no NABS");
                    locationLogged.put(locationName, true);
                }
            }

            // Reservations null or "0" are skipped, matching the "0" that loadLocationsFromNabs
            // uses for no reservation; if two locations share a reservation, the later name in
            // sort order wins.
            for (String locationName : locationsNew.keySet()) {
                if ((locationsNew.get(locationName).getReservation() != null)
                        && !"0".equals(locationsNew.get(locationName).getReservation())) {
                    reservationLocationNew.put(locationsNew.get(locationName).getReservation(), locationsNew.get(locationName));
                }
            }

            Location locationActual;
            Location locationNew;

            String syncData = "";
            // The other location involved in a move, saved to mapData_Location2 when set.
            Location locationTemp = null;

            for (String locationName : locationsNew.keySet()) {

                // Once locationsErp is loaded, only locations it lists are synced.
                if ((locationsErp == null) || (locationsErp.contains(locationName))) {

                    locationActual = locationsActual.get(locationName);
                    locationNew = locationsNew.get(locationName);

                    if (locationActual == null) {
                        System.out.println("[ErpToNabs] [ALERT] Localização " + locationName + " inexistente no NABS");
                        continue;
                    }

                    // Locations equal to their cached state produce nothing and the loop moves on.
                    if (!locationActual.equals(locationNew)) {

                        // Reset for each changed location, so a reload is forced only when the
                        // last changed location examined fit no case.
                        forceLocationsActualUpdate = false;

                        System.out.println("[ErpToNabs] [INFO] Atual: " + locationActual + " | Novo: " + locationNew);

                        // NABS shows the location empty and the ERP shows guests. If the cache has
                        // the same reservation at another location, it is a move: reservation R
                        // cached at "101" and now shown by the ERP at an empty "102" gives
                        // prepareMUD(101, 102). Otherwise it is prepareCKI.
                        if ((locationActual.getOccupants() == 0) && (locationNew.getOccupants() > locationActual.getOccupants())) { // CKI
                            if ((reservationLocationActual.get(locationNew.getReservation()) != null)
                                    && !reservationLocationActual.get(locationNew.getReservation()).getName().equals(locationNew.getName())) {
                                locationTemp = reservationLocationActual.get(locationNew.getReservation());
                                syncData += preparator.prepareMUD(locationTemp, locationNew);
                                // The source of the move is confirmed with its ERP state only when
                                // the ERP shows it empty; otherwise locationTemp is cleared so it
                                // gets its own change later.
                                locationTemp = locationsNew.get(locationTemp.getName());
                                if ((locationTemp != null) && (locationTemp.getOccupants() > 0)) {
                                    locationTemp = null;
                                }

                            } else {
                                syncData += preparator.prepareCKI(locationActual, locationNew);
                            }

                        } else if ((locationNew.getOccupants() == 0) && (locationNew.getOccupants() < locationActual.getOccupants())) { // CKO ou MUD
                            // The ERP shows the location empty while NABS has guests. If the
                            // cached reservation now appears at another ERP location, prepareMUD
                            // runs from here to there, and that location is confirmed as the
                            // second one. Otherwise prepareCKO runs.
                            if (reservationLocationNew.get(locationActual.getReservation()) == null) {
                                syncData += preparator.prepareCKO(locationActual, locationNew);
                            } else {
                                locationTemp = reservationLocationNew.get(locationActual.getReservation());
                                syncData += preparator.prepareMUD(locationNew, locationTemp);
                            }

                        } else if ((locationActual.getReservation() != null) && locationActual.getReservation().equals(locationNew.getReservation())) { // Mesma reserva
                            // Same reservation on both sides. More occupants gives CKI, fewer
                            // gives CKO followed by ANP in one string, and an equal count with a
                            // different non-null occupant name gives ANP alone.
                            if (locationNew.getOccupants() > locationActual.getOccupants()) { // Entrada de hóspedes
                                syncData += preparator.prepareCKI(locationActual, locationNew);
                            } else if (locationNew.getOccupants() < locationActual.getOccupants()) { // Saída de hóspedes
                                syncData += preparator.prepareCKO(locationActual, locationNew);
                                syncData += preparator.prepareANP(locationNew);
                            } else if ((locationNew.getOccupantName() != null) && !locationNew.getOccupantName().equals(locationActual.getOccupantName())) {
                                syncData += preparator.prepareANP(locationNew);
                            }

                        } else if (reservationLocationNew.get(locationActual.getReservation()) == null) {
                            // The reservation changed, and the old cached reservation is nowhere
                            // in the ERP, so the new state is sent as CKI.
                            syncData += preparator.prepareCKI(locationActual, locationNew);
                        } else if (reservationLocationNew.get(locationActual.getReservation()).equals(locationsActual.get(reservationLocationNew.get(locationActual.getReservation()).getName()))) {
                            // The old reservation sits in the ERP at a location whose cached state
                            // already equals its ERP state, so this is also sent as CKI.
                            syncData += preparator.prepareCKI(locationActual, locationNew);
                        } else {
                            // No case fits: nothing is emitted for this location, and the finally
                            // block forces a full NABS reload on the next call.
                            System.out.println("[ErpToNabs] [DEBUG] MUD ???");
                            forceLocationsActualUpdate = true;
                        }

                    }

                    // Returns at the first non-empty change, so each call yields at most one
                    // location's change.
                    if (syncData.length() > 0) {
                        mapData_Location.put(syncData, locationNew);
                        if (locationTemp != null) {
                            mapData_Location2.put(syncData, locationTemp);
                        }
                        return syncData;
                    }

                }

            }
            // Null means no pending difference was found.
            return null;
        } catch (Exception e) {
            System.out.println("[ErpToNabs] [ERROR] processErpToNabs: " + e.getMessage());
            throw new ErpToNabsException(e);
        } finally {
            // Runs on return and on exception alike.
            if (forceLocationsActualUpdate) {
                locationsActualLastUpdate = 0l; // forçar recarga do NABS central
            }
        }
    }

    @Override
    public boolean confirmErpToNabs(String data) throws ErpToNabsException {
        try {
            // Removing the entry lets each string confirm only once; an unknown string changes
            // nothing and still returns true.
            Location locationTemp = mapData_Location.remove(data);
            if (locationTemp != null) {
                locationsActual.put(locationTemp.getName(), locationTemp);
                if ((locationTemp.getReservation() != null) && !"0".equals(locationTemp.getReservation())) {
                    reservationLocationActual.put(locationTemp.getReservation(), locationTemp);
                }
            }

            // The second location of a move: the emptied source or the destination.
            locationTemp = mapData_Location2.remove(data);
            if (locationTemp != null) {
                locationsActual.put(locationTemp.getName(), locationTemp);
                if ((locationTemp.getReservation() != null) && !"0".equals(locationTemp.getReservation())) {
                    reservationLocationActual.put(locationTemp.getReservation(), locationTemp);
                }
            }

            return true;
        } catch (Exception ex) {
            throw new ErpToNabsException(ex);
        }
    }

    /**
     * Clears the cache and refills it from WebServiceStubs.getLocations for the configured
     * clientId. The result is read as [Boolean, Object[][]], and each row holds name, occupants,
     * occupant name, reservation, reserver document, in date and guest type. When the first
     * element is not TRUE, the cache stays empty and the alert below is printed.
     */
    private void loadLocationsFromNabs() throws Exception {

        System.out.println("[ErpToNabs] [INFO] Carregando ocupação do NABS central");

        locationsActual.clear();
        reservationLocationActual.clear();

        Object[] ret = WebServiceStubs.getLocations(config.getProperties().getProperty("clientId"));
        if (ret[0].equals(Boolean.TRUE)) {
            for (Object[] location : (Object[][]) ret[1]) {
                // Occupants are parsed from the text form; a non-numeric value throws, and callers
                // wrap it in ErpToNabsException.
                Location tempLocation = new Location(location[0].toString(), Integer.parseInt(location[1].toString()));
                tempLocation.setOccupantName((location[2] == null) ? "" : location[2].toString().trim());
                // A null or empty reservation becomes "0", which every reservation map treats as
                // none.
                tempLocation.setReservation((location[3] == null || location[3].equals("")) ? "0" : location[3].toString());
                tempLocation.setReserverDocument((location[4] == null) ? "" : location[4].toString());
                // In dates must match sdfDTF's "yyyy-MM-dd HH:mm:ss"; a ParseException aborts the
                // whole load.
                tempLocation.setInDate((location[5] == null || location[5].equals("")) ? null : sdfDTF.parse(location[5].toString()));
                tempLocation.setGuestType((location[6] == null) ? "" : location[6].toString());

                locationsActual.put(tempLocation.getName(), tempLocation);
                if ((tempLocation.getReservation() != null) && !"0".equals(tempLocation.getReservation())) {
                    // A duplicate reservation is reported, and the later row replaces the earlier
                    // one in the map.
                    if (reservationLocationActual.get(tempLocation.getReservation()) != null) {
                        System.out.println("[ErpToNabs] [ALERT] Reserva duplicada no NABS (Reserva: " + tempLocation.getReservation() + " | UHs: "
                                + tempLocation.getName() + "/" + reservationLocationActual.get(tempLocation.getReservation()).getName() + ")");
                    }
                    reservationLocationActual.put(tempLocation.getReservation(), tempLocation);
                }
            }
        }

        if (locationsActual.isEmpty()) {
            System.out.println("[ErpToNabs] [ALERT] Sem ocupação no NABS");
        }

    }

}
