/*
 * Carries one item's content, status, name, title and type as mutable fields with pass-through
 * accessors and no validation.
 */
package com.alvitia.librarysdk.bean;

public class InfoBean {
    private String content;
    /**
     * Status reads as 0 and every String field as null until a setter runs; nothing ties the
     * values to one another.
     */
    private int status;
    private String name;
    private String title;
    private String type;

    public String getTitle() {
        return this.title;
    }

    public void setTitle(String t) {
        this.title = t;
    }

    public String getContent() {
        return this.content;
    }

    public void setContent(String c) {
        this.content = c;
    }

    public int getStatus() {
        return this.status;
    }

    public void setStatus(int s) {
        this.status = s;
    }

    public String getName() {
        return this.name;
    }

    public void setName(String t) {
        this.name = t;
    }

    public String getType() {
        return this.type;
    }

    public void setType(String t) {
        this.type = t;
    }
}
