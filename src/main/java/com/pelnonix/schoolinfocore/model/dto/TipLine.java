/*
 * Holds the tip text and the sender's name, email and phone. Each field is set and read through a
 * plain accessor pair and stays null when never set.
 */
package com.pelnonix.schoolinfocore.model.dto;

/**
 * A tip as entered by the user, sent as a multipart form.
 */
public class TipLine {
    private String body;
    private String name;
    private String email;
    private String phone;

    public String getBody() {
        return body;
    }

    public void setBody(String body) {
        this.body = body;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getEmail() {
        return email;
    }

    public void setEmail(String email) {
        this.email = email;
    }

    public String getPhone() {
        return phone;
    }

    public void setPhone(String phone) {
        this.phone = phone;
    }
}
