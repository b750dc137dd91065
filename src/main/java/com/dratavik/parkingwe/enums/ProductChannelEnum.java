package com.dratavik.parkingwe.enums;

/**
 * Channel constants; valueOf is case-sensitive, and these names mix upper and lower case.
 */
public enum ProductChannelEnum {
    ALI,
    BYD,
    BAIDU,//百度
    huawei,//华为
    lenovo,//联想
    m91,
    m360,
    meizu,//魅族
    oppo,
    vivo,
    soargift,
    xiaomi,//小米
    yingyongbao;//腾讯手机助手
}
