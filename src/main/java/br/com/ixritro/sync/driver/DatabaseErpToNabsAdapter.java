package br.com.ixritro.sync.driver;

import br.com.ixritro.sync.ErpToNabsAdapter;
import br.com.ixritro.sync.ErpToNabsException;
import br.com.ixritro.sync.config.Configuration;
import br.com.ixritro.sync.data.Location;
import br.com.ixritro.sync.util.ClassSingleton;
import br.com.ixritro.sync.util.DatabaseFactory;
import br.com.ixritro.sync.util.RoundRobinPool;
import br.com.ixritro.sync.webservice.WebServiceStubs;

import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;
import java.util.TreeSet;

public abstract class DatabaseErpToNabsAdapter implements ErpToNabsAdapter {

    protected Configuration config;
    private String databaseUrl;
    private String databaseUsername;
    private String databasePassword;
    private Connection conn;
    /**
     * Flag para informar localização inexistente no NABS somente uma vez.
     */
    private Map<String, Boolean> locationLogged = new TreeMap<String, Boolean>();
    /**
     * Armazena situação atual das ocupações.
     */
    protected Map<String, Location> locationsActual = new TreeMap<String, Location>();
    private long locationsActualLastUpdate = 0L;
    /**
     * Armazena situação nova das ocupações.
     */
    private Map<String, Location> locationsNew = new TreeMap<String, Location>();
    /**
     * Relação de locais no ERP.
     */
    private Set<String> locationsErp = null;
    /**
     * Armazena situação atual das ocupações por número da reserva.
     */
    private Map<String, Location> reservationLocationActual = new TreeMap<String, Location>();
    /**
     * Armazena dados novos das ocupações por número da reserva.
     */
    private Map<String, Location> reservationLocationNew = new TreeMap<String, Location>();
    /**
     * Ponteiro para persistência temporária.
     */
    private Map<String, Location> mapData_Location = new TreeMap<String, Location>();
    /**
     * Ponteiro para persistência temporária 2.
     */
    private Map<String, Location> mapData_Location2 = new TreeMap<String, Location>();
    /**
     * Formato de data.
     */
    private SimpleDateFormat sdfD = new SimpleDateFormat("yyyy-MM-dd");
    /**
     * Formato de hora.
     */
    private SimpleDateFormat sdfT = new SimpleDateFormat("HH:mm");
    /**
     * Formato de data e hora.
     */
    private SimpleDateFormat sdfDT = new SimpleDateFormat("yyyy-MM-dd HH:mm");
    /**
     * Formato de data completa.
     */
    private SimpleDateFormat sdfDTF = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
    private RoundRobinPool<Connection> databasePool = null;

    /**
     * Retorna sql.
     *
     * @return
     */
    protected abstract String generateSql();

    /**
     * Retorna sql.
     *
     * @return
     */
    protected abstract String generateSqlListLocations();

    /**
     * Retorna nome da localização.
     *
     * @param rs
     * @return
     * @throws SQLException
     */
    protected abstract String getLocationName(ResultSet rs) throws SQLException;

    /**
     * Retorna nome do ocupante.
     *
     * @param rs
     * @return
     * @throws SQLException
     */
    protected abstract String getLocationOccupantName(ResultSet rs) throws SQLException;

    /**
     * Retorna número de ocupantes.
     *
     * @param rs
     * @return
     * @throws SQLException
     */
    protected abstract int getLocationOccupants(ResultSet rs) throws SQLException;

    /**
     * Retorna número da reserva.
     *
     * @param rs
     * @return
     * @throws SQLException
     */
    protected abstract String getLocationReservation(ResultSet rs) throws SQLException;

    /**
     * Retorna data de entrada.
     *
     * @param rs
     * @return
     * @throws SQLException
     * @throws ParseException
     */
    protected abstract Date getLocationInDate(ResultSet rs) throws SQLException, ParseException;

    /**
     * Retorna data de saída.
     *
     * @param rs
     * @return
     * @throws SQLException
     * @throws ParseException
     */
    protected abstract Date getLocationOutDate(ResultSet rs) throws SQLException, ParseException;

    /**
     * Retorna preço.
     *
     * @param rs
     * @return
     * @throws SQLException
     */
    protected abstract float getLocationPrice(ResultSet rs) throws SQLException;

    /**
     * Retorna o nome do responsável pela reserva.
     *
     * @param rs
     * @return
     * @throws SQLException
     */
    protected abstract String getLocationReserverName(ResultSet rs) throws SQLException;

    /**
     * Retorna o documento do responsável pela reserva.
     *
     * @param rs
     * @return
     * @throws SQLException
     */
    protected abstract String getLocationReserverDocument(ResultSet rs) throws SQLException;

    /**
     * Retorna o tipo de hóspede.
     *
     * @param rs
     * @return
     * @throws SQLException
     */
    protected abstract String getLocationGuestType(ResultSet rs) throws SQLException;

    /**
     * {@inheritDoc }
     */
    @Override
    public boolean initErpToNabs(Configuration config) throws ErpToNabsException {
        this.config = config;
        databaseUrl = config.getProperties().getProperty("databaseUrl");
        databaseUsername = config.getProperties().getProperty("databaseUsername");
        databasePassword = config.getProperties().getProperty("databasePassword");

        databasePool = (RoundRobinPool<Connection>) ClassSingleton.objects.get(config);
        if (databasePool == null) {
            System.out.println("[ErpToNabs] [INFO] Criando RoundRobinPool (" + databaseUrl + ")");
            databasePool = new RoundRobinPool<Connection>(new DatabaseFactory(databaseUrl, databaseUsername, databasePassword));
            ClassSingleton.objects.put(config, databasePool);
        }

        try {
            Class.forName(config.getProperties().getProperty("databaseDriver"));

            // Carregar no NABS central a situação de ocupação atual
            loadLocationsFromNabs();
            locationsActualLastUpdate = System.currentTimeMillis();

            // Carregar a relação de locais do ERP
            System.out.println("[ErpToNabs] [INFO] Carregando lista de locais do ERP");
            if (generateSqlListLocations() != null) {
                Statement stmt = null;
                try {
                    conn = databasePool.borrow();
                    if (conn == null) {
                        throw new Exception("Problema ao tentar conectar no BD");
                    }
                    stmt = conn.createStatement();
                    stmt.setQueryTimeout(30);
                    ResultSet rs = stmt.executeQuery(generateSqlListLocations());
                    locationsErp = new TreeSet<String>();
                    while (rs.next()) {
                        locationsErp.add(getLocationName(rs));
                    }
                } catch (Exception ee) {
                    // Uma lista incompleta não filtra os locais
                    locationsErp = null;
                    System.out.println("[ALERT] Não foi possível carregar a lista de locais do ERP (" + ee.getMessage() + ")");
                } finally {
                    if (conn != null) {
                        databasePool.release(conn);
                    }
                    if (stmt != null) {
                        try {
                            stmt.close();
                        } catch (Exception e1) {
                        }
                    }
                }
            }
            if (locationsErp != null) {
                for (String locationName : locationsActual.keySet()) {
                    if (!locationsErp.contains(locationName)) {
                        System.out.println("[ALERT] Localização " + locationName + " inexistente no ERP");
                    }
                }
                for (String locationName : locationsErp) {
                    if (!locationsActual.containsKey(locationName)) {
                        System.out.println("[ALERT] Localização " + locationName + " inexistente no NABS");
                    }
                }
            }
        } catch (Exception e) {
            throw new ErpToNabsException(e);
        }

        return true;
    }

    /**
     * {@inheritDoc }
     */
    @Override
    public String processErpToNabs() throws ErpToNabsException {
        Statement stmt = null;
        boolean forceLocationsActualUpdate = false;

        try {
            // a cada 6 horas carregar no NABS central a situação de ocupação atual
            if (System.currentTimeMillis() - locationsActualLastUpdate > 1440 * 15 * 1000) {
                loadLocationsFromNabs();
                locationsActualLastUpdate = System.currentTimeMillis();
            }

            conn = databasePool.borrow();
            if (conn == null) {
                throw new Exception("Problema ao tentar conectar no BD");
            }

            stmt = conn.createStatement();
            stmt.setQueryTimeout(30); // 30 segundos para executar.

            ResultSet rs = stmt.executeQuery(generateSql());
            locationsNew = new TreeMap<String, Location>();
            reservationLocationNew = new TreeMap<String, Location>();

            for (String locationName : locationsActual.keySet()) {
                locationsNew.put(locationName, new Location(locationName, 0));
            }
            while (rs.next()) {
                Location locationNew = locationsNew.get(getLocationName(rs));
                if (locationNew != null) {
                    locationNew.setName(getLocationName(rs));
                    locationNew.setOccupants(locationNew.getOccupants() + getLocationOccupants(rs));
                    locationNew.appendOccupantName(getLocationOccupantName(rs));
                    locationNew.setReservation(getLocationReservation(rs));
                    locationNew.setInDate(getLocationInDate(rs));
                    locationNew.setOutDate(getLocationOutDate(rs));
                    locationNew.setReserverDocument(getLocationReserverDocument(rs));
                    locationNew.setReserverName(getLocationReserverName(rs));
                    locationNew.setGuestType(getLocationGuestType(rs));
                    locationNew.setPrice(getLocationPrice(rs));

                    // Carrega a reserva nova por número da reserva
                    reservationLocationNew.put(locationNew.getReservation(), locationNew);
                } else {
                    if (locationLogged.get(getLocationName(rs)) == null) {
                        System.out.println("[ALERT] Localização " + getLocationName(rs) + " inexistente no NABS!");
                        locationLogged.put(getLocationName(rs), true);
                    }
                }
            }
            String syncData = "";
            Location locationTemp = null;

            for (String locationName : locationsNew.keySet()) {
                if (locationsErp == null || locationsErp.contains(locationName)) {
                    Location locationActual = locationsActual.get(locationName);
                    Location locationNew = locationsNew.get(locationName);

                    if (!locationActual.equals(locationNew)) {
                        forceLocationsActualUpdate = false;

                        System.out.println("[ErpToNabs] [INFO] Atual: " + locationActual + " | Novo: " + locationNew);

                        // primeiro teste: se tem um quarto onde tinha nenhum e agora existem hóspedes
                        if (locationActual.getOccupants() == 0 && locationNew.getOccupants() > locationActual.getOccupants()) {
                            // verificar se existe um quarto onde estava o cliente
                            if (reservationLocationActual.get(locationNew.getReservation()) != null
                                    && !reservationLocationActual.get(locationNew.getReservation()).getName().equals(locationNew.getName())) {
                                // MUD - a pessoa saiu do quarto X e hora está no quarto Y
                                locationTemp = reservationLocationActual.get(locationNew.getReservation());

                                syncData += prepareMUD(locationTemp, locationNew);

                                locationTemp = locationsNew.get(locationTemp.getName());
                                if (locationTemp.getOccupants() > 0) {
                                    locationTemp = null;
                                }
                            } else {
                                // CKI - a pessoa entrou em um quarto que não existia
                                syncData += prepareCKI(locationActual, locationNew);
                            }
                            // segundo teste: se tem um quarto onde tinha hóspedes e agora não tem mais
                        } else if (locationNew.getOccupants() == 0 && locationNew.getOccupants() < locationActual.getOccupants()) {
                            // Verifica se existe uma nova localização para o hóspede
                            if (reservationLocationNew.get(locationActual.getReservation()) == null) {
                                // CKO - a pessoa saiu do quarto e não existe outra localização no banco novo para ele
                                syncData += prepareCKO(locationActual, locationNew);
                            } else {
                                // MUD - a pessoa saiu do quarto X e hora está no quarto Y
                                locationTemp = reservationLocationNew.get(locationActual.getReservation());

                                syncData += prepareMUD(locationNew, locationTemp);
                            }
                            // comparação de quartos atuais
                        } else if (locationActual.getReservation() != null && locationActual.getReservation().equals(locationNew.getReservation())) {
                            // testar se aumentou o número de hóspedes
                            if (locationNew.getOccupants() > locationActual.getOccupants()) {
                                //CKI - entrada de mais uma pessoa no sistema
                                syncData += prepareCKI(locationActual, locationNew);
                                // testar se diminuiu o número de hóspedes
                            } else if (locationNew.getOccupants() < locationActual.getOccupants()) {
                                // CKO - saida de mais uma pessoa no sistema
                                syncData += prepareCKO(locationActual, locationNew);
                                syncData += prepareANP(locationNew);
                                // o próprio hóspede foi trocado
                            } else if (locationNew.getOccupantName() != null && !locationNew.getOccupantName().equals(locationActual.getOccupantName())) {
                                syncData += prepareANP(locationNew);
                            }
                            // comparação de mudanças de quartos
                        } else if (reservationLocationNew.get(locationActual.getReservation()) == null) {
                            // a reserva do cliente foi movida para um quarto que não existia
                            syncData += prepareCKI(locationActual, locationNew);
                        } else if (reservationLocationNew.get(locationActual.getReservation()).equals(locationsActual.get(reservationLocationNew.get(locationActual.getReservation()).getName()))) {
                            // a reserva do cliente foi movida para um quarto que tem outro cliente
                            syncData += prepareCKI(locationActual, locationNew);
                        } else {
                            System.out.println("[ErpToNabs] [DEBUG] MUD ???");
                            forceLocationsActualUpdate = true;
                        }
                    }

                    if (syncData.length() > 0) {
                        mapData_Location.put(syncData, locationNew);
                        if (locationTemp != null) {
                            mapData_Location2.put(syncData, locationTemp);
                        }
                        return syncData;
                    }
                }
            }
        } catch (SQLException e) {
            System.out.println("[ErpToNabs] [ERROR] processErpToNabs: Não foi possivel conectar na base (" + e.getMessage() + ")");
            try {
                conn.close();
            } catch (Exception e1) {
            } finally {
                conn = null;
            }
            throw new ErpToNabsException(e);
        } catch (Exception e) {
            System.out.println("[ErpToNabs] [ERROR] processErpToNabs: " + e.getMessage());
            e.printStackTrace();
            throw new ErpToNabsException(e);
        } finally {
            if (conn != null) {
                databasePool.release(conn);
            }
            if (stmt != null) {
                try {
                    stmt.close();
                } catch (Exception e1) {
                }
            }
            if (forceLocationsActualUpdate) {
                locationsActualLastUpdate = 0L;
            }
        }

        return null;
    }

    /**
     * {@inheritDoc }
     */
    @Override
    public boolean confirmErpToNabs(String data) throws ErpToNabsException {
        try {
            Location locationTemp = mapData_Location.remove(data);
            if (locationTemp != null) {
                locationsActual.put(locationTemp.getName(), locationTemp);
                reservationLocationActual.put(locationTemp.getReservation(), locationTemp);
            }

            locationTemp = mapData_Location2.remove(data);
            if (locationTemp != null) {
                locationsActual.put(locationTemp.getName(), locationTemp);
                reservationLocationActual.put(locationTemp.getReservation(), locationTemp);
            }

            return true;
        } catch (Exception ex) {
            throw new ErpToNabsException(ex);
        }
    }

    /**
     * Auxiliar para diminuir o código.
     *
     * @param rs ResultSet
     * @param columnLabel Nome da coluna
     * @return Valor
     * @throws SQLException
     */
    protected String getStringTrim(ResultSet rs, String columnLabel) throws SQLException {
        return rs.getString(columnLabel) == null ? "" : rs.getString(columnLabel).trim();
    }

    /**
     * Carrega ocupações existentes no NABS central.
     *
     * @throws Exception
     */
    private void loadLocationsFromNabs() throws Exception {
        System.out.println("[ErpToNabs] [INFO] Carregando ocupação do NABS central");

        locationsActual.clear();
        reservationLocationActual.clear();

        Object[] ret = WebServiceStubs.getLocations(config.getProperties().getProperty("clientId"));

        if (ret[0].equals(Boolean.TRUE)) {
            for (Object[] location : ((Object[][]) ret[1])) {
                Location tempLocation = new Location(location[0].toString(), Integer.parseInt(location[1].toString()));
                tempLocation.setOccupantName(location[2] == null ? "" : location[2].toString().trim());
                tempLocation.setReservation(location[3] != null && !location[3].equals("") ? location[3].toString() : "0");
                tempLocation.setReserverDocument(location[4] == null ? "" : location[4].toString());
                tempLocation.setInDate(location[5] != null && !location[5].equals("") ? sdfDTF.parse(location[5].toString()) : null);
                tempLocation.setGuestType(location[6] == null ? "" : location[6].toString());

                locationsActual.put(tempLocation.getName(), tempLocation);
                // carregar por reservation
                if (tempLocation.getReservation() != null && !"0".equals(tempLocation.getReservation())) {
                    if (reservationLocationActual.get(tempLocation.getReservation()) != null) {
                        System.out.println("[ALERT] Reserva duplicada no NABS (" + tempLocation.getReservation() + ")");
                    }
                    reservationLocationActual.put(tempLocation.getReservation(), tempLocation);
                }
            }
        }

        if (locationsActual.size() == 0) {
            System.out.println("[ALERT] Sem ocupação no NABS");
        }
    }

    /**
     * Preparar SYNC de check-in.
     *
     * @param locationActual Localização atual
     * @param locationNew Nova localização
     * @return Dados
     */
    private String prepareCKI(Location locationActual, Location locationNew) {
        return "CKI,"
                + locationNew.getName() + ","
                + locationNew.getOccupantName() + ","
                + (locationNew.getOccupants() - locationActual.getOccupants()) + ","
                + sdfDTF.format(locationNew.getInDate() != null ? locationNew.getInDate() : new Date()) + ","
                + sdfDTF.format(locationNew.getOutDate() != null ? locationNew.getOutDate() : new Date()) + ","
                + locationNew.getReservation() + ","
                + (locationNew.getReserverDocument() != null ? locationNew.getReserverDocument().replaceAll(",", ".") : "") + ","
                + (locationNew.getReserverName() != null ? locationNew.getReserverName().replaceAll(",", " ") : "") + ","
                + (locationNew.getGuestType() != null ? locationNew.getGuestType().replaceAll(",", " ") : "") + ","
                + locationNew.getPrice() + "\n";
    }

    /**
     * Preparar SYNC de check-out.
     *
     * @param locationActual Localização atual
     * @param locationNew Nova localização
     * @return Dados
     */
    private String prepareCKO(Location locationActual, Location locationNew) {
        return "CKO,"
                + locationNew.getName() + ","
                + (locationActual.getOccupants() - locationNew.getOccupants()) + "\n";
    }

    /**
     * Preparar SYNC de movimentação.
     *
     * @param locationSource Fonte
     * @param locationDestination Destino
     * @return Dados
     */
    private String prepareMUD(Location locationSource, Location locationDestination) {
        return "MUD,"
                + locationSource.getName() + ","
                + locationDestination.getName() + "\n";
    }

    /**
     * Preparar SYNC de alteração.
     *
     * @param location Nova localização
     * @return Dados
     */
    private String prepareANP(Location location) {
        return "ANP,"
                + location.getName() + ","
                + location.getOccupantName() + ","
                + sdfD.format(location.getOutDate() != null ? location.getOutDate() : new Date()) + "\n";
    }
}
