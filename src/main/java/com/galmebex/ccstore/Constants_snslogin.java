package com.galmebex.ccstore;

/**
 * Login settings of the member library. false: the login button opens the member library's
 * e-mail / Facebook login page; true: telco login after the SIM check.
 */
public class Constants_snslogin {
    public static boolean useTelcoPermission = false;
}
