/*
 * Stand-in for the Baidu navigation SDK (com.baidu.navisdk): highway information (type only; the stand-in guides nowhere).
 */
package com.baidu.navisdk.adapter.struct;

public class BNHighwayInfo {
}
