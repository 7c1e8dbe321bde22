package com.evlera.cameraview.util;

/** A phone number of a scanned contact, with its type. */
public class PhoneModel {
    private final String phonetype;
    private final String phoneNo;

    public PhoneModel(String phonetype, String phoneNo) {
        this.phonetype = phonetype;
        this.phoneNo = phoneNo;
    }

    public String getPhonetype() {
        return phonetype;
    }

    public String getPhoneNo() {
        return phoneNo;
    }
}
