package com.gluonhq.connect.gluoncloud;

/**
 * A way for the user to sign in: its type and the addresses of its sign-in and sign-up pages.
 */
public class LoginMethod {

    public enum Type {
        FACEBOOK,
        GOOGLE_PLUS,
        TWITTER,
        PASSWORD
    }

    private final Type type;
    private final String loginUrl;
    private final String signUpUrl;

    /**
     * Nothing is checked here: the type and either address may be null, and the getters return
     * them exactly as given.
     */
    public LoginMethod(Type type, String loginUrl, String signUpUrl) {
        this.type = type;
        this.loginUrl = loginUrl;
        this.signUpUrl = signUpUrl;
    }

    public Type getType() {
        return type;
    }

    public String getLoginUrl() {
        return loginUrl;
    }

    public String getSignUpUrl() {
        return signUpUrl;
    }
}
