/*
 * Stand-in for the Baidu navigation SDK (com.baidu.navisdk): one lane of a lane hint (type only).
 */
package com.baidu.navisdk.ui.routeguide.model;

public class RGLineItem {
}
