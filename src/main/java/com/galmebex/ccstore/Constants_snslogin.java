/*
 * A single static flag; it is not final, so it can be reassigned at run time.
 */
package com.galmebex.ccstore;

/**
 * Login settings of the member library. true: the login button asks READ_PHONE_STATE, checks the SIM
 * (operator 46605 and a subscriber id) and runs the GT web login; false would open the e-mail login page.
 */
public class Constants_snslogin {
    public static boolean useTelcoPermission = true;
}
