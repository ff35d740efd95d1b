/*
 * Command carrying one address string, which stays null until setAddress is called.
 */
package br.com.ixritro.sync.manager.command;

public class CommandConnected implements Command {

    private String address;

    public String getAddress() {
        return address;
    }

    public void setAddress(String address) {
        this.address = address;
    }

}
