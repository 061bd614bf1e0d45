package jaldedex.ackerman.link.exception;

/**
 * The server asked for a new RSA key: the key was fetched and the request must be sent again.
 */
public class RSAKeyTimeOutException extends Exception {
}
