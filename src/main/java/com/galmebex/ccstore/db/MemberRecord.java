/*
 * Plain holder for a stored member's login state and profile, all as public Strings that start
 * null; loginStatus and loginDate are text, not typed values.
 */
package com.galmebex.ccstore.db;

/**
 * One row of the Member table (MemberDao), fields in column order.
 */
public class MemberRecord {
    public String memberAccount;
    public String cookieUm2;
    public String loginStatus;
    public String loginDate;
    public String deviceId;
    public String email;
    public String gender;
    public String link;
    public String location;
    public String memberId;
    public String mobileNumber;
    public String name;
    public String profilePicture;
    public String profilePicturePath;
    public String snsAccount;
    public String snsType;
    public String testUpgrade;
}
