package com.ralsato.ui.createaccount.devicedetails;

import com.ralsato.model.Device;

/**
 * An activity that holds the device being set up.
 */
public interface HasDeviceInterface {
    Device getDevice();
}
