/*
 * Stand-in for the Baidu navigation SDK (com.baidu.navisdk): a guidance position (type only; the stand-in guides nowhere).
 */
package com.baidu.navisdk.adapter.struct;

public class BNaviLocation {
}
