// Stand-in for Google Pay's postal address.
package com.google.android.gms.identity.intents.model;

/**
 * Holds an address that is built by hand. The Play services UserAddress also has getters for
 * sorting code, phone number, company, email and post box, and this stub has none of them.
 */
public final class UserAddress {
    private final String name;
    private final String[] lines;
    private final String locality;
    private final String administrativeArea;
    private final String countryCode;
    private final String postalCode;

    public UserAddress(String name, String[] lines, String locality, String administrativeArea,
                       String countryCode, String postalCode) {
        this.name = name;
        this.lines = lines;
        this.locality = locality;
        this.administrativeArea = administrativeArea;
        this.countryCode = countryCode;
        this.postalCode = postalCode;
    }

    private String line(int i) {
        return i < lines.length ? lines[i] : "";
    }

    public String getName() { return name; }
    public String getAddress1() { return line(0); }
    public String getAddress2() { return line(1); }
    public String getAddress3() { return line(2); }
    public String getAddress4() { return line(3); }
    public String getAddress5() { return line(4); }
    public String getLocality() { return locality; }
    public String getAdministrativeArea() { return administrativeArea; }
    public String getCountryCode() { return countryCode; }
    public String getPostalCode() { return postalCode; }
}
