/*
 * A lazily created shared holder of flags and connection settings. Lombok's @Data generates
 * getters, setters, equals, hashCode and toString, so any caller can change the values every other
 * caller sees.
 */
package com.jalvavia.rsi;

import lombok.Data;

@Data
public class Setting {

    private static Setting instance = null;

    private boolean enableWifi = false;
    private boolean isRegistDeviceId = false;
    private boolean isRegistADID = false;
    private String host = System.getProperty("realstep.url", "https://mobile.service.example/app");
    private String version = "109";

    private Setting() {}

    public static Setting getInstance() {
        if(instance == null) {
            instance = new Setting();
        }

        return instance;
    }
}
