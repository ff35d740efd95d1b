package br.com.ixritro.sync;

/**
 * A row of the FrontEnd's property editor: shows the label and holds the property key.
 */
public class Property {

    private String label;
    private String value;

    public Property(String label, String value) {
        this.label = label;
        this.value = value;
    }

    public String getValue() {
        return value;
    }

    @Override
    public String toString() {
        return label;
    }
}
