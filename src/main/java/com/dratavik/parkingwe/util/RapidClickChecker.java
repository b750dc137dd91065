/*
 * Flags a call as rapid when it comes within 1000 ms of the last accepted call; rapid calls leave
 * the static timestamp unchanged.
 */
package com.dratavik.parkingwe.util;

/**
 * 防止快速点击,重复创建
 */
public class RapidClickChecker {

	private static long lastClickTime;
	private static long minClickInterval = 1000;		
	
    /**   
     * 判断是否重复点击
     */  
    public static boolean isRapidClick() {  
        long currentTime = System.currentTimeMillis();
        long temp = currentTime - lastClickTime;
        if (0 <temp && temp < minClickInterval) {  
            return true;  
        }  
        lastClickTime = currentTime;  
        return false;  
    }  
}
