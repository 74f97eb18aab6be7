package com.sylatec.library;

/**
 * use to skip PUSH message to custom process
 */
public class SylatecPUSHBridge {

    /**
     * @return return false to default process, return true to skip default process.
     * false is default.
     */
    public static boolean intercept(String messageBody){
        return false;
    }
}
