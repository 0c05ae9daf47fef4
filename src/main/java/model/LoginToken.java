package model;

/** A Divar login: its tokens and the raw JSON of Divar's confirm answer. */
public final class LoginToken {
    public final String tokenDivar;
    public final String tokenDivarAccess;
    public final String tokenDivarRefresh;
    public final String divarLoginResponse;

    public LoginToken(String tokenDivar, String tokenDivarAccess, String tokenDivarRefresh,
                      String divarLoginResponse) {
        this.tokenDivar = tokenDivar;
        this.tokenDivarAccess = tokenDivarAccess;
        this.tokenDivarRefresh = tokenDivarRefresh;
        this.divarLoginResponse = divarLoginResponse;
    }
}
