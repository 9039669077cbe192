/*
 * Holds the account, hash code and app identifier strings as static constants.
 */
package laser.owl.app;

public class AppConstant {
    public static final String account_Id ="YOUR_ACCOUNT_ID";
    public static final String hash_Code = "YOUR_HASH_CODE" ;
    public static final String app_Id ="YOUR_APP_ID";


}
