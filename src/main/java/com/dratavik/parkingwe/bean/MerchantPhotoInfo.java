/*
 * Empty Serializable type with no fields or methods.
 */
package com.dratavik.parkingwe.bean;

import java.io.Serializable;

public class MerchantPhotoInfo implements Serializable {
}
