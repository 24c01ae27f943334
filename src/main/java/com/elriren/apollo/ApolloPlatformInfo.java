/*
 * Holds app IDs and keys for each platform as public strings that default to "0", plus an MSDK
 * flag.
 */
package com.elriren.apollo;

public class ApolloPlatformInfo {
    public String qqAppId = "0";
    public String qqAppKey = "0";
    public String wxAppId = "0";
    public String wxAppKey = "0";
    public String offerId = "0";        //米大师上的offerid
    public String wtAppId = "0";        //微投sdk Appid
    public boolean useMSDK = false;
}
