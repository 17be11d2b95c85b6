/*
 * Holds shared static settings for member login: login-type codes, endpoint addresses for
 * checking, registering, recovering and authenticating member accounts, server status strings, and
 * codes for input validation alerts. None of the fields is final, so any caller can reassign a
 * value at runtime and every later reader sees the change.
 */
package com.galmebex.tools.snslogin;

public class PublicVariable {

    /**
     * Login types are plain ints 1 to 3, distinct so that a single int can tell the three login
     * paths apart.
     */
    public static int login_type_udn = 1;
    public static int login_type_google = 2;
    public static int login_type_facebook = 3;

    public static int RC_SIGN_IN = 9991;
    public static String requestIdToken = "YOUR_GOOGLE_CLIENT_ID.apps.googleusercontent.com";
    public static boolean udn_mobile_official_api = true;

    /** 檢查email是否已註冊 */
    public static String udn_check_email_api = "https://api.member.example/official/Member/v2/MemberCheckEmail.php";
    /**
     * The check-email type states why an address is being checked: 1 when registering, 2 for a
     * forgotten password.
     */
    public static int udn_check_email_register_type = 1;
    public static int udn_check_email_forgot_password_type = 2;
    /**
     * Server result codes are kept as strings, so they must be compared with equals rather than
     * ==, and leading zeros are kept.
     */
    public static String udn_check_email_already_have = "E01";
    public static String udn_check_email_not_found = "000";

    /** 註冊帳號 */
    public static String udn_register_account_api = "https://api.member.example/official/Member/v2/MemberRegister.php";

    /** 忘記密碼 */
    public static String udn_forgot_password_api = "https://api.member.example/official/Member/v2/MemberForgotPwd.php";

    /** 會員登入api */
    public static String udn_login_url = "https://auth.member.example/Member/MobileAuth";
    public static String udn_google_auth_url = "https://auth.member.example/Member/GoogleAuth";
    public static String udn_facebook_auth_url = "https://auth.member.example/Member/FBAuth";
    public static String udn_member_profile_url = "https://auth.member.example/Member/GetMemberProfile";

    /** 會員登入狀態 */
    public static String udn_loginStatus_Success = "200";
    /**
     * Stored as a string next to the success code so that server replies can be matched as text.
     */
    public static String udn_login_status_timeout_code = "002";

    /** 取得會員資料 */
    public static String udn_get_member_data_api = "https://record.member.example/member/api/GetMemberData.php";
    /**
     * Each record endpoint has a paired test address, and callers decide which one to use.
     */
    public static String udn_get_member_data_api_test = "https://test.member.example/member/api/GetMemberData.php";

    /** App開啟 */
    public static String udn_start_app_record_api = "https://record.member.example/member/api/StartAppForMember.php";
    public static String udn_start_app_record_api_test = "https://test.member.example/member/api/StartAppForMember.php";

    /** 會員登入 */
    public static String udn_member_login_record_api = "https://record.member.example/member/api/LoginAppForMember.php";
    public static String udn_member_login_record_api_test = "https://test.member.example/member/api/LoginAppForMember.php";

    /** register 登入 alert Type */
    public static int alert_type_email_is_empty = 0;
    /**
     * Alert types run from 0 to 6 with no gaps, one per failed field check; the two password
     * length types mark fewer than six or more than twenty characters.
     */
    public static int alert_type_password_is_empty = 1;
    public static int alert_type_phone_is_empty = 2;
    public static int alert_type_email_format_error = 3;
    public static int alert_type_password_less_six = 4;
    public static int alert_type_password_more_twenty = 5;
    public static int alert_type_phone_format_error = 6;
}
