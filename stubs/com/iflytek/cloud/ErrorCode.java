// Stand-in for the iFlytek speech SDK (Msc.jar): the result code the app compares with.
package com.iflytek.cloud;

public class ErrorCode {
    public static final int SUCCESS = 0;
}
