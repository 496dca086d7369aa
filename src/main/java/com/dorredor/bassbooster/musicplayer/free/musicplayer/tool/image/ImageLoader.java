/*
 * Static Glide helpers that load a URL into an ImageView with a cross-fade. They cache the
 * transformed result on disk rather than the source image. The plain and rounded variants show the
 * default placeholder while loading; the blur and circle variants show none.
 */
package com.dorredor.bassbooster.musicplayer.free.musicplayer.tool.image;

import android.content.Context;
import android.widget.ImageView;

import com.acemobi.equalizer.bassbooster.musicplayer.R;
import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;

import jp.wasabeef.glide.transformations.RoundedCornersTransformation;
import jp.wasabeef.glide.transformations.BlurTransformation;
import jp.wasabeef.glide.transformations.CropCircleTransformation;

/**
 * Description : image loader
 */
public final class ImageLoader {

    /**
     * 直接加载图片
     */
    public static final void loadImage(Context context, ImageView iv, String url){
        Glide.with(context)
                .load(url)
                .crossFade()
                .diskCacheStrategy(DiskCacheStrategy.RESULT)
                .placeholder(R.mipmap.default_place_holder)
                .into(iv);
    }

    public static final void loadBlurImage(Context context, ImageView iv, String url){
        Glide.with(context)
                .load(url)
                .crossFade()
                .diskCacheStrategy(DiskCacheStrategy.RESULT)
                .bitmapTransform(new BlurTransformation(context, 25, 4))
                .into(iv);
    }

    /**
     * 加载圆角图片
     */
    public static final void loadRoundedImage(Context context, ImageView iv, String url){
        Glide.with(context)
                .load(url)
                .crossFade()
                .diskCacheStrategy(DiskCacheStrategy.RESULT)
                .placeholder(R.mipmap.default_place_holder)
                .bitmapTransform(new RoundedCornersTransformation(context, 2,2))
                .into(iv);
    }

    public static final void loadCircleImage(Context context, ImageView iv, String url){
        Glide.with(context)
                .load(url)
                .crossFade()
                .diskCacheStrategy(DiskCacheStrategy.RESULT)
                .bitmapTransform(new CropCircleTransformation(context))
                .into(iv);
    }

}
