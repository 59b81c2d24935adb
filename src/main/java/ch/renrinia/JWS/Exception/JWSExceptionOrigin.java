/*
 * Tags where a JWSException arose: SERVER, LOGIC or CLIENT.
 */
package ch.renrinia.JWS.Exception;

public enum JWSExceptionOrigin {
    SERVER,
    LOGIC,
    CLIENT
}
