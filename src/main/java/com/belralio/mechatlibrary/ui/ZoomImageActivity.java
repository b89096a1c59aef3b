/*
 * Full-screen picture viewer: a black ImageView is filled by Universal Image Loader from the
 * "picUrl" extra. The loader is initialised here when needed, because this screen can open without
 * the host having done so.
 */
package com.belralio.mechatlibrary.ui;

import android.app.Activity;
import android.graphics.Color;
import android.os.Bundle;
import android.widget.ImageView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;

/**
 * 查看大图，图片地址由 extra "picUrl" 传入。
 */
public class ZoomImageActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ImageView imageView = new ImageView(this);
        // FIT_CENTER keeps the aspect ratio, and the black background fills the margins.
        imageView.setScaleType(ImageView.ScaleType.FIT_CENTER);
        imageView.setBackgroundColor(Color.BLACK);
        setContentView(imageView);

        ImageLoader imageLoader = ImageLoader.getInstance();
        // 进程重启后直接打开本页时宿主尚未初始化
        if (!imageLoader.isInited()) {
            imageLoader.init(ImageLoaderConfiguration.createDefault(this));
        }
        imageLoader.displayImage(getIntent().getStringExtra("picUrl"), imageView);
    }
}
