/*
 * Sets up the shared ImageLoader once, when the process starts, using the library's default
 * configuration.
 */
package com.evbenex.tp;

import android.app.Application;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;

/**
 * 应用入口：初始化图片加载器，列表适配器与各页面直接使用 ImageLoader.getInstance()。
 */
public class MyApplication extends Application {

    @Override
    public void onCreate() {
        super.onCreate();
        // Runs before any screen is created, so later getInstance() display calls find the loader
        // ready.
        ImageLoader.getInstance().init(ImageLoaderConfiguration.createDefault(this));
    }
}
