/*
 * Holds one device id, set only by the constructor and possibly null.
 */
package com.jalvavia.auth;

public class GetUserResult {
    private String deviceId;

    public GetUserResult(String deviceId){
        this.deviceId = deviceId;
    }

    public String getDeviceId(){
        return deviceId;
    }
}
