/*
 * Child profile with getters and setters for names, gender and birth date; photo and the update
 * flag can only be set.
 */
package com.ralsato.model;

import java.util.Date;

/**
 * Profile of the child wearing a device. Gender is 1 for a boy, 2 for a girl and 0 when not set.
 */
public class ChildProfile extends Identifiable {

    private String firstName;
    private String lastName;
    /**
     * 0 is also the int default, so a profile built without setGender reads as not set.
     */
    private int gender;
    private Date birthDate;
    /**
     * photo and update have setters but no getters, so nothing in this class reads them back.
     */
    private String photo;
    private boolean update;

    public String getFirstName() {
        return firstName;
    }

    public void setFirstName(String firstName) {
        this.firstName = firstName;
    }

    public String getLastName() {
        return lastName;
    }

    public void setLastName(String lastName) {
        this.lastName = lastName;
    }

    public int getGender() {
        return gender;
    }

    public void setGender(int gender) {
        this.gender = gender;
    }

    public Date getBirthDate() {
        return birthDate;
    }

    public void setBirthDate(Date birthDate) {
        this.birthDate = birthDate;
    }

    public void setPhoto(String photo) {
        this.photo = photo;
    }

    public void setUpdate(boolean update) {
        this.update = update;
    }
}
