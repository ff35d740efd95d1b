/*
 * Mutable holder of one extract line, filled through setters and read through getters, with no
 * checks and no derived values. totalValue is stored as given and is never computed from quantity
 * and unitValue, so callers must keep the three consistent themselves.
 */
package br.com.ixritro.sync.data;

import java.util.Date;

/**
 * One item of an account extract: when, on which account and for whom it was charged, and its
 * values.
 */
public class InvoiceItem {

    /**
     * The Date passed to setDate is kept and returned as is, so changing that object later also
     * changes this item.
     */
    private Date date;
    private String accountReference;
    private String client;
    /**
     * Numeric fields start at 0.0 and text fields at null until their setters are called.
     */
    private double quantity;
    private String description;
    private double unitValue;
    private double totalValue;

    public Date getDate() {
        return date;
    }

    public void setDate(Date date) {
        this.date = date;
    }

    public String getAccountReference() {
        return accountReference;
    }

    public void setAccountReference(String accountReference) {
        this.accountReference = accountReference;
    }

    public String getClient() {
        return client;
    }

    public void setClient(String client) {
        this.client = client;
    }

    public double getQuantity() {
        return quantity;
    }

    public void setQuantity(double quantity) {
        this.quantity = quantity;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public double getUnitValue() {
        return unitValue;
    }

    public void setUnitValue(double unitValue) {
        this.unitValue = unitValue;
    }

    public double getTotalValue() {
        return totalValue;
    }

    public void setTotalValue(double totalValue) {
        this.totalValue = totalValue;
    }
}
