package model;

/** The agency server's login token for the user. */
public final class Token {
    public final String value;

    public Token(String value) {
        this.value = value;
    }
}
