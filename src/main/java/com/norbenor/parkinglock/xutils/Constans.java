package com.norbenor.parkinglock.xutils;

/**
 * Values cached for the whole process.
 */
public class Constans {

    /**
     * True until Act_Splash has run in this process; a screen restored without it starts over.
     */
    public static boolean isNeedRestart = true;

    /**
     * Zero and null until assigned.
     */
    public static int CurVersionCode;
    public static String CurVersionName;
    public static String CurPhoneModel;
}
