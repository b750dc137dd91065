package com.dratavik.parkingwe;

import com.dratavik.parkingwe.enums.ProductChannelEnum;
import app.net.config.UrlConstants;

public class AppConfig {

    public static String baseUrl;

    public static String firstPath;

    public static String secondPath;

    //是否是调试模式
    public static boolean debugMode;


    static {

        //渠道类型
        ProductChannelEnum productChannel = ProductChannelEnum.soargift;

        debugMode = false;
        // firstPath and secondPath are built once, when the class loads. Changing baseUrl later
        // does not update them.
        baseUrl = UrlConstants.host;

        firstPath = baseUrl + UrlConstants.firstSuffix;

        secondPath = baseUrl + UrlConstants.secondSuffix;
    }

}
