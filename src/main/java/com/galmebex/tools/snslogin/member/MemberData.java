/*
 * An immutable holder of one member's nineteen string columns; it is built once through the
 * positional constructor and leaves the app either through the getters or as JSON from
 * getJSONObjectData. Several columns, such as name, birthday and device_type, have no getter and
 * reach the outside only through that JSON.
 */
package com.galmebex.tools.snslogin.member;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * One member record, in the column order of the member table.
 */
public class MemberData {
    private String um2;
    private String member_id;
    private String device_id;
    private String big_udn_id;
    private String sns_type;
    private String sns_account;
    private String token_for_business;
    private String account_number;
    private String name;
    private String link;
    private String profile_picture;
    private String email;
    private String mobile_number;
    private String birthday;
    private String gender;
    private String location;
    private String last_app;
    private String old_member_id;
    private String device_type;

    /**
     * All nineteen parameters are Strings in table column order, so swapped arguments still
     * compile; keep every call in exactly this order. None of them is checked for null.
     */
    public MemberData(String um2, String member_id, String device_id, String big_udn_id, String sns_type,
                      String sns_account, String token_for_business, String account_number, String name,
                      String link, String profile_picture, String email, String mobile_number, String birthday,
                      String gender, String location, String last_app, String old_member_id, String device_type) {
        this.um2 = um2;
        this.member_id = member_id;
        this.device_id = device_id;
        this.big_udn_id = big_udn_id;
        this.sns_type = sns_type;
        this.sns_account = sns_account;
        this.token_for_business = token_for_business;
        this.account_number = account_number;
        this.name = name;
        this.link = link;
        this.profile_picture = profile_picture;
        this.email = email;
        this.mobile_number = mobile_number;
        this.birthday = birthday;
        this.gender = gender;
        this.location = location;
        this.last_app = last_app;
        this.old_member_id = old_member_id;
        this.device_type = device_type;
    }

    public String getUm2() {
        return um2;
    }

    public String getMember_id() {
        return member_id;
    }

    public String getDevice_id() {
        return device_id;
    }

    public String getBig_udn_id() {
        return big_udn_id;
    }

    public String getSns_type() {
        return sns_type;
    }

    public String getSns_account() {
        return sns_account;
    }

    public String getLink() {
        return link;
    }

    public String getProfile_picture() {
        return profile_picture;
    }

    public String getEmail() {
        return email;
    }

    public String getMobile_number() {
        return mobile_number;
    }

    public String getGender() {
        return gender;
    }

    public String getLocation() {
        return location;
    }

    /** The record as sent (encrypted) to the login record API, keyed by column name. */
    public JSONObject getJSONObjectData() throws JSONException {
        // Each key is the column name. Android's JSONObject.put removes the key when the value is
        // null, so a member with no email produces JSON with no email key rather than a null
        // entry; with only String values put does not throw, because it throws only for non-finite
        // numbers.
        return new JSONObject()
                .put("um2", um2)
                .put("member_id", member_id)
                .put("device_id", device_id)
                .put("big_udn_id", big_udn_id)
                .put("sns_type", sns_type)
                .put("sns_account", sns_account)
                .put("token_for_business", token_for_business)
                .put("account_number", account_number)
                .put("name", name)
                .put("link", link)
                .put("profile_picture", profile_picture)
                .put("email", email)
                .put("mobile_number", mobile_number)
                .put("birthday", birthday)
                .put("gender", gender)
                .put("location", location)
                .put("last_app", last_app)
                .put("old_member_id", old_member_id)
                .put("device_type", device_type);
    }
}
