package com.ralsato.model.contact;

import java.util.List;

/**
 * Body of the request that adds the watch ownerId, with its name and number, as a contact of the
 * selected watches and removes it from the unselected ones.
 */
public class AddDevices {

    private Integer ownerId;
    private String firstName;
    private String lastName;
    private String phone;
    private List<Integer> selectedDevices;
    private List<Integer> unselectedDevices;

    public void setOwnerId(Integer ownerId) {
        this.ownerId = ownerId;
    }

    public void setFirstName(String firstName) {
        this.firstName = firstName;
    }

    public void setLastName(String lastName) {
        this.lastName = lastName;
    }

    public void setPhone(String phone) {
        this.phone = phone;
    }

    public void setSelectedDevices(List<Integer> selectedDevices) {
        this.selectedDevices = selectedDevices;
    }

    public void setUnselectedDevices(List<Integer> unselectedDevices) {
        this.unselectedDevices = unselectedDevices;
    }
}
