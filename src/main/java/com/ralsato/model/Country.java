package com.ralsato.model;

/**
 * A country offered in the phone and address forms. code is the international dialling code (1 for
 * the United States) and countryCode the two-letter region code ("US").
 */
public class Country extends Identifiable {

    private int defaultCountry;
    private int code;
    private String countryCode;
    private String shortName;
    private String name;

    /**
     * defaultCountry is 1 for the country to offer first and 0 otherwise. For example
     * new Country(1, 1, 1, "US", "USA", "United States").
     */
    public Country(int id, int defaultCountry, int code, String countryCode, String shortName, String name) {
        this.id = id;
        this.defaultCountry = defaultCountry;
        this.code = code;
        this.countryCode = countryCode;
        this.shortName = shortName;
        this.name = name;
    }

    public int getCode() {
        return code;
    }

    public String getCountryCode() {
        return countryCode;
    }

    public String getName() {
        return name;
    }
}
