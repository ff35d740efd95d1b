/*
 * Holds one location's occupancy data: name, occupant count, reservation, occupant names, stay
 * dates, price, reserver and guest type. equals and hashCode both use only the name, occupant
 * count, reservation and occupant name, so two locations that differ only in the other fields
 * match. appendOccupantName merges guest names into one sorted string without duplicates.
 */
package br.com.ixritro.sync.data;

import java.util.Date;
import java.util.Objects;
import java.util.Set;
import java.util.TreeSet;

public class Location {

    private String name;
    private int occupants;
    /**
     * The reservation starts as "0" and the text fields as empty strings rather than null, so two
     * new instances built with the same name and count are equal.
     */
    private String reservation = "0";
    private String occupantName = "";
    private Date inDate;
    private Date outDate;
    private float price;
    private String reserverName = "";
    private String reserverDocument = "";
    private String guestType = "";

    public Location() {
    }

    public Location(String name, int occupants) {
        this.name = name;
        this.occupants = occupants;
    }

    @Override
    public String toString() {
        return (name + "(" + occupants + "," + occupantName + "," + reservation + ")");
    }

    @Override
    public boolean equals(Object obj) {
        if (obj instanceof Location) {
            Location loc = (Location) obj;
            // Equality rests on name, occupants, reservation and occupant name. Dates, price,
            // reserver and guest type are ignored.
            return Objects.equals(name, loc.name) && occupants == loc.occupants
                    && Objects.equals(reservation, loc.reservation) && Objects.equals(occupantName, loc.occupantName);
        } else {
            return false;
        }
    }

    @Override
    public int hashCode() {
        // Hashes the same four fields that equals compares, so equal instances get equal hashes.
        int hash = 7;
        hash = 29 * hash + (this.name != null ? this.name.hashCode() : 0);
        hash = 29 * hash + this.occupants;
        hash = 29 * hash + (this.reservation != null ? this.reservation.hashCode() : 0);
        hash = 29 * hash + (this.occupantName != null ? this.occupantName.hashCode() : 0);
        return hash;
    }

    public void appendOccupantName(String occupantName) {

        // Commas become semicolons, which keeps them out of a value that toString prints between
        // commas; a null name is treated as empty.
        occupantName = occupantName != null ? occupantName.replaceAll(",", ";") : "";

        // A name replaces the current one outright only when the current one was set to null; the
        // default empty string goes through the merge path.
        if (getOccupantName() == null) {
            setOccupantName(occupantName);
        } else {
            // The TreeSet drops duplicates and sorts names in natural String order. For example,
            // current "B" plus new "A" gives "A | B", and appending "B" again leaves "A | B".
            Set<String> sNames = new TreeSet<String>();

            // Splitting the default empty string yields one empty entry. It sorts first and adds
            // no text, so no separator is placed before the next name, and appending "A" to an
            // empty name gives "A".
            String[] names = getOccupantName().split("\\|");
            for (int i = 0; i < names.length; i++) {
                sNames.add(names[i].trim());
            }

            sNames.add(occupantName.trim());

            String tempName = "";
            for (String occupantNameTemp : sNames) {
                // The separator goes before each name once some text has been written, and matches
                // the "|" that the split above looks for; trim removes the spaces around it again.
                if (tempName.length() > 0) {
                    tempName += " | ";
                }
                tempName += occupantNameTemp;
            }

            setOccupantName(tempName);
        }
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public int getOccupants() {
        return occupants;
    }

    public void setOccupants(int occupants) {
        this.occupants = occupants;
    }

    public String getReservation() {
        return reservation;
    }

    public void setReservation(String reservation) {
        this.reservation = reservation;
    }

    public String getOccupantName() {
        return occupantName;
    }

    public void setOccupantName(String occupantName) {
        this.occupantName = occupantName;
    }

    public Date getInDate() {
        return inDate;
    }

    public void setInDate(Date inDate) {
        this.inDate = inDate;
    }

    public Date getOutDate() {
        return outDate;
    }

    public void setOutDate(Date outDate) {
        this.outDate = outDate;
    }

    public float getPrice() {
        return price;
    }

    public void setPrice(float price) {
        this.price = price;
    }

    public String getReserverDocument() {
        return reserverDocument;
    }

    public void setReserverDocument(String reserverDocument) {
        this.reserverDocument = reserverDocument;
    }

    public String getReserverName() {
        return reserverName;
    }

    public void setReserverName(String reserverName) {
        this.reserverName = reserverName;
    }

    public String getGuestType() {
        return guestType;
    }

    public void setGuestType(String guestType) {
        this.guestType = guestType;
    }
}
