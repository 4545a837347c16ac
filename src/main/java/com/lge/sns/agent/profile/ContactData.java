/*
 * Holds one contact row as an id and three strings, all set together by the four-argument
 * constructor; only data1 is readable.
 */
package com.lge.sns.agent.profile;

public class ContactData {
    private long _id;

    public String getData1() {
        return data1;
    }

    private String data1;
    private String data2;
    private String data3;

    public ContactData() {}

    public ContactData(long _id, String data1, String data2, String data3) {
        this._id = _id;
        this.data1 = data1;
        this.data2 = data2;
        this.data3 = data3;
    }
}
