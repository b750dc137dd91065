// Stand-in for the iFlytek speech SDK (Msc.jar): told the engine's init code (always ErrorCode.SUCCESS here).
package com.iflytek.cloud;

public interface InitListener {
    void onInit(int code);
}
