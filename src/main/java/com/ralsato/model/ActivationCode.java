package com.ralsato.model;

/**
 * Body of the v2 request that has an activation code sent by SMS to a watch's number.
 */
public class ActivationCode {

    private int operatorId;
    private String gsmNumber;
    private int type;

    /**
     * Callers pass the operator id, the watch's phone number and the device type id.
     */
    public ActivationCode(int operatorId, String gsmNumber, int type) {
        this.operatorId = operatorId;
        this.gsmNumber = gsmNumber;
        this.type = type;
    }
}
