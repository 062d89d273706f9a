/*
 * Holds one configuration record as plain mutable fields, each read and written through a matching
 * getter and setter with no checks or conversion.
 */
package com.alvitia.librarysdk.bean;

public class ConfigInfo {
    /**
     * The two int fields, count and level, read as 0 until set; the five String fields read as
     * null, and the setters store null or empty values unchanged.
     */
    private int count;
    private String name;
    private String groupName;
    private String phone;
    private int level;
    private String email;
    private String remark;

    public int getCount() {
        return this.count;
    }

    public void setCount(int c) {
        this.count = c;
    }

    public String getName() {
        return this.name;
    }

    public void setName(String n) {
        this.name = n;
    }

    public String getGroupName() {
        return this.groupName;
    }

    public void setGroupName(String a) {
        this.groupName = a;
    }

    public String getPhone() {
        return this.phone;
    }

    public void setPhone(String p) {
        this.phone = p;
    }

    public int getLevel() {
        return this.level;
    }

    public void setLevel(int l) {
        this.level = l;
    }

    public String getEmail() {
        return this.email;
    }

    public void setEmail(String e) {
        this.email = e;
    }

    public String getRemark() {
        return this.remark;
    }

    public void setRemark(String r) {
        this.remark = r;
    }
}
