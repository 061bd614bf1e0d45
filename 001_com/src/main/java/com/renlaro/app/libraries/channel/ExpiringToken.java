/*
 * Pairs a token string with its absolute expiry time in milliseconds; create derives that time
 * from now plus a timeout, and copyOf snapshots any Token.
 */
package com.renlaro.app.libraries.channel;

public class ExpiringToken implements Token {

    private String token;

    private long expireTime;

    public ExpiringToken(String token, long expireTime) {
        this.token = token;
        this.expireTime = expireTime;
    }

    @Override
    public String getToken() {
        return token;
    }

    @Override
    public long getExpireTime() {
        return expireTime;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) { return true; }
        if (o == null || getClass() != o.getClass()) { return false; }

        ExpiringToken that = (ExpiringToken) o;

        // Expiry is compared first because it is a cheap primitive check before the string
        // comparison.
        if (expireTime != that.expireTime) { return false; }

        return token.equals(that.token);
    }

    @Override
    public int hashCode() {
        int result = token.hashCode();
        // Folds the 64-bit expiry into 32 bits by XOR-ing its high half into its low half before
        // combining it with the token's hash.
        result = 31 * result + (int) (expireTime ^ (expireTime >>> 32));
        return result;
    }

    public static ExpiringToken copyOf(Token token) {
        if (token == null) {
            return null;
        }
        // A null token gives null, which lets callers pass the result on as an optional old token.
        return new ExpiringToken(token.getToken(), token.getExpireTime());
    }

    public static ExpiringToken create(String token, long timeout) {
        // The timeout is relative: with 60000, the token expires one minute after this call.
        return new ExpiringToken(token, System.currentTimeMillis() + timeout);
    }
}
