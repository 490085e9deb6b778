/*
 * Hands out one lazily created RealstepAuth, whose getCurrentUser builds a new RealstepUser on
 * every call.
 */
package com.jalvavia.auth;

public class RealstepAuth {
    private static RealstepAuth instance;

    private final static String RSI_TAG = "rsi service : ";

    private RealstepAuth(){
    }

    public static RealstepAuth getInstance(){
        if(instance == null){
            instance = new RealstepAuth();
        }
        return instance;
    }

    public RealstepUser getCurrentUser(){
        return new RealstepUser();
    }
}
