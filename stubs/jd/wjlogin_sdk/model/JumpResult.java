/*
 * Stand-in for the sign-in SDK's jump target (not served): a web page and the token it takes.
 */
package jd.wjlogin_sdk.model;

public class JumpResult {
    private final String url;
    private final String token;

    public JumpResult(String url, String token) {
        this.url = url;
        this.token = token;
    }

    public String getUrl() {
        return url;
    }

    public String getToken() {
        return token;
    }
}
