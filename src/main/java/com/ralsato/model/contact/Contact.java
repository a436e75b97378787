/*
 * Holds one contact with getters and setters and no checks, so every value is stored as given. The
 * role and state flags are independent booleans, and nothing here stops a contact from being, for
 * instance, both primary and guest. toString lists the main fields for logging.
 */
package com.ralsato.model.contact;

import com.ralsato.model.Identifiable;

import java.util.List;

/**
 * A person (or a device) that can reach the children's watches. devices holds the ids of the
 * watches this contact is assigned to.
 */
public class Contact extends Identifiable {

    private String firstName;
    private String lastName;
    private String email;
    private String phone;
    private String photo;
    private String relationship;
    /**
     * setDevices stores this same list object and getDevices returns it, so a change made through
     * either reference shows in both.
     */
    private List<Integer> devices;
    private boolean primary;
    private boolean emergency;
    private boolean guest;
    private boolean enableChatSchoolMode;
    private boolean pendingInvitation;
    /**
     * True when this contact is itself a watch, whose id is ownerDeviceId.
     */
    private boolean device;
    /**
     * Read together with device; a contact that is not a watch keeps the default 0 unless it is
     * set.
     */
    private int ownerDeviceId;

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

    /**
     * No getter pairs with this setter, so photo is written but never read through this class.
     */
    public void setPhoto(String photo) {
        this.photo = photo;
    }

    public String getRelationship() {
        return relationship;
    }

    public void setRelationship(String relationship) {
        this.relationship = relationship;
    }

    public List<Integer> getDevices() {
        return devices;
    }

    public void setDevices(List<Integer> devices) {
        this.devices = devices;
    }

    public boolean isPrimary() {
        return primary;
    }

    public void setPrimary(boolean primary) {
        this.primary = primary;
    }

    public boolean isEmergency() {
        return emergency;
    }

    public void setEmergency(boolean emergency) {
        this.emergency = emergency;
    }

    public boolean isGuest() {
        return guest;
    }

    public void setGuest(boolean guest) {
        this.guest = guest;
    }

    public boolean isEnableChatSchoolMode() {
        return enableChatSchoolMode;
    }

    public void setEnableChatSchoolMode(boolean enableChatSchoolMode) {
        this.enableChatSchoolMode = enableChatSchoolMode;
    }

    public boolean isPendingInvitation() {
        return pendingInvitation;
    }

    public void setPendingInvitation(boolean pendingInvitation) {
        this.pendingInvitation = pendingInvitation;
    }

    public boolean isDevice() {
        return device;
    }

    public void setDevice(boolean device) {
        this.device = device;
    }

    public int getOwnerDeviceId() {
        return ownerDeviceId;
    }

    public void setOwnerDeviceId(int ownerDeviceId) {
        this.ownerDeviceId = ownerDeviceId;
    }

    @Override
    public String toString() {
        // Prints phone and email as they are and shows "null" for any unset part, so a contact
        // with only a first name prints "null" in place of the last name; relationship, photo,
        // emergency and the chat flag are left out.
        return "Contact #" + id +
                ": " + firstName + " " + lastName +
                ", Phone: " + phone +
                ", Email: " + email +
                ", Primary: " + primary +
                ", Guest: " + guest +
                ", Device: " + device +
                ", Devices: " + devices;
    }
}
