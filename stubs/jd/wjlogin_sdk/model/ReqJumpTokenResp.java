/*
 * Stand-in for the sign-in SDK's jump-token reply (not served): the page to open and its token.
 */
package jd.wjlogin_sdk.model;

public class ReqJumpTokenResp extends JumpResult {
    public ReqJumpTokenResp(String url, String token) {
        super(url, token);
    }
}
