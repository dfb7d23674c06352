/*
 * Holds the API base URL, which the galvinia.api.url system property can override, and a fixed
 * User-Agent string.
 */
package com.galvinia.app.http;

public class Config {

    public static final String API_BASE_URL = System.getProperty("galvinia.api.url", "https://api.podcast-site.example/wp-json/app/v1/");

    /**
     * Yields "GalviNiaApp/1.2.2".
     */
    public static final String DEFAULT_USER_AGENT = String.format("GalviNiaApp/%s", "1.2.2");

}
