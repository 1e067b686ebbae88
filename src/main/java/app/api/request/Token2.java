/*
 * Holds an OAuth token and its secret as an immutable pair, with a string form that prints both.
 */
package app.api.request;

public class Token2 {

    public final String token;
    public final String secret;

    /**
     * Rejects a null token. The flags argument is accepted but not stored.
     */
    public Token2(String token, String secret, int flags) {
        if (token == null) {
            throw new IllegalArgumentException("token cant be null");
        }

        this.token = token;
        this.secret = secret;
    }

    /**
     * Return a readable string representation of this Token object.
     * eg. Token[token, secret]
     */
    @Override
    public String toString() {
        return String.format("Token[%s , %s]", token, secret);
    }

    /**
     * Stores both values exactly as given, with no null check.
     */
    public Token2(String token, String secret) {
        this.token = token;
        this.secret = secret;
    }

}
