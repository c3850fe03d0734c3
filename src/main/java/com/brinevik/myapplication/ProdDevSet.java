package com.brinevik.myapplication;

/**
 * Build-wide switches read as constants across the app.
 */
public class ProdDevSet {


    // Defines if the app is running in dev or prod. True =  prod; False = dev;
    public final static Boolean blnProd = true;

    //Set the version
    public final static String strVersion = "1.3.5";

    //Set the app name
    public final static String strAppName = "BrineVik";

    // Set the attorney database followed by set the attorney DB
    public final static String strAttnydB = "BrineVikAttnyInfo.db";
}
