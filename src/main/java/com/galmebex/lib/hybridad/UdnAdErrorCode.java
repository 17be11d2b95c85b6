/*
 * Plain constants with no fields; the detail travels in the separate message string, and
 * AdExampleActivity only stores and logs the value, so no switch there has to cover new constants.
 */
package com.galmebex.lib.hybridad;

/**
 * Why an ad could not be loaded or replaced; handed to the listeners' onAdFailedTo... callbacks.
 */
public enum UdnAdErrorCode {
    UDN_AD_ERR_CODE_INTERNET,
    UDN_AD_ERR_CODE_JSON_STATUS_FALSE,
    UDN_AD_ERR_CODE_MISSING_AD_SIZE,
    UDN_AD_ERR_CODE_MISSING_AD_UNIT_ID,
    UDN_AD_ERR_CODE_MISSING_DEVICE_ID,
    UDN_AD_ERR_CODE_PARSE_JSON_EXCEPTION,
    UDN_AD_ERR_CODE_REPLACE_UNCHANGED,
    UDN_AD_ERR_CODE_UNEXPECTED_ERR
}
