/*
 * Holds the server host, taken from the parkingwe.host property with a fallback, plus two path
 * suffixes.
 */
package app.net.config;

public class UrlConstants {

    public static String host = System.getProperty("parkingwe.host", "http://localhost:8080");

    public static String firstSuffix = "/app";

    public static String secondSuffix = "/api";
}
