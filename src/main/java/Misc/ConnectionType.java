/*
 * Two connection kinds are listed here, PG and HTTP.
 */
package Misc;

public enum ConnectionType {
    PG,
    HTTP
}
