/*
 * Keeps one city-search result as three final strings. Only the name and country have getters, and
 * the settings screen uses them to list the choices and to save the city that is picked.
 */
package com.solvedex.musicplayer;

/**
 * A city found by the weather service's city search.
 */
public class CityItem {

    private final String id;
    private final String name;
    private final String country;

    public CityItem(String id, String name, String country) {
        this.id = id;
        this.name = name;
        this.country = country;
    }

    public String getName() {
        return name;
    }

    public String getCountry() {
        return country;
    }
}
