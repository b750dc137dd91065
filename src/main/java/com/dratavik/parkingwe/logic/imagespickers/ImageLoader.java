package com.dratavik.parkingwe.logic.imagespickers;

import android.content.Context;
import android.widget.ImageView;

import java.io.Serializable;

/**
 * @description 图片加载的接口
 */
public interface ImageLoader extends Serializable {
    /**
     * 封装具体图片加载框架
     *
     * @param context   环境
     * @param path      图片地址
     * @param imageView 加载的imageview控件
     */
    void load(Context context, String path, ImageView imageView);
}
