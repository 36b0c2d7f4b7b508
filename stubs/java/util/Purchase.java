/*
 * Stand-in for the store billing helper's Purchase: one bought product and its token. Only the
 * billing stand-in makes these, and only when a test has switched it to answer paid.
 */
package util;

public class Purchase {
    private final String mSku;
    private final String mToken;

    Purchase(String sku, String token) {
        mSku = sku;
        mToken = token;
    }

    public String getSku() {
        return mSku;
    }

    public String getToken() {
        return mToken;
    }
}
