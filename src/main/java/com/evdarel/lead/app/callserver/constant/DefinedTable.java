package com.evdarel.lead.app.callserver.constant;

/**
 * Application table definition.
 */
public final class DefinedTable {

    /**
     * Constructor.
     * <p/>
     * Do nothing for the private constructor.
     */
    private DefinedTable() {

    }

    /**
     * Definition of system table.
     */
    public static class System {

        /**
         * Key name of system Installed Date.
         */
        public static final String KEY_INSTALLED_DATE = "InstalledDate";
        /**
         * Key name of Capability of this device can send/receive SMS or not.
         */
        public static final String KEY_CAPABILITY_SMS = "CapabilitySMS";

        /**
         * Key name of login status.
         */
        public static final String KEY_IS_LOGIN = "IsLogin";
    }

    /**
     * Definition of webAuth table.
     */
    public static class WebAuth {
        /**
         * Key name of UserID.
         */
        public static final String KEY_USERID = "LoginId";

        /**
         * Key name of Password.
         */
        public static final String KEY_PASSWORD = "Password";

        /**
         * Key name of Host Name.
         */
        public static final String KEY_HOST = "HostName";

        /**
         * Key name of Host Name Including only "New number part".
         */
        public static final String KEY_HOST_ONLY = "HostNameOnly";

        /**
         * Key name of Call server host name.
         */
        public static final String KEY_CALL_SERVER_HOST = "CallServerHostName";
    }

    /**
     * コマンド：アプリバージョンチェック
     */
    public static final String APP_VERSION_CHECK_URL = "http://app-info.example/app_info.json";

    /**
     * アプリバージョンチェック 認証ID
     */
    public static final String BASIC_USERNAME_VERCHK = "YOUR_BASIC_USERNAME";
    /**
     * アプリバージョンチェック 認証パスワード
     */
    public static final String BASIC_PASSWORD_VERCHK = "YOUR_BASIC_PASSWORD";

    /**
     * Key name of last sms fetch date.
     */
    public static final String KEY_LAST_SMS_FETCH_DATE = "last_sms_fetch_date";
}
