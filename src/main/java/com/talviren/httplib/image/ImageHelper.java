/*
 * Turns each call into one Glide request tied to the given context, which loads a URL string, a
 * File built from a path, or a resource id into the ImageView. The display, load and show variants
 * are aliases that forward to displayImage, loadHeadImage or loadResource. One instance is created
 * lazily by getInstance and shared.
 */
package com.talviren.httplib.image;

import android.content.Context;
import android.widget.ImageView;

import com.bumptech.glide.Glide;

import java.io.File;

/**
 * Loads pictures into ImageViews with Glide: from a URL (or a local path) with a placeholder
 * resource shown until it arrives (0 for none), from a file, or from a resource.
 */
public class ImageHelper {
    private static ImageHelper instance;

    public static ImageHelper getInstance() {
        if (instance == null) {
            instance = new ImageHelper();
        }
        return instance;
    }

    public void displayImage(Context context, String url, int placeholder, ImageView imageView) {
        // The same resource serves as the placeholder while loading and as the picture shown if
        // the load fails, so a broken URL leaves the placeholder in place.
        Glide.with(context).load(url).placeholder(placeholder).error(placeholder).into(imageView);
    }

    public void loadImage(Context context, String url, int placeholder, ImageView imageView) {
        displayImage(context, url, placeholder, imageView);
    }

    public void display(Context context, String url, int placeholder, ImageView imageView) {
        displayImage(context, url, placeholder, imageView);
    }

    public void showImage(Context context, String url, int placeholder, ImageView imageView) {
        displayImage(context, url, placeholder, imageView);
    }

    public void loadHeadImage(Context context, String url, int placeholder, ImageView imageView) {
        // This differs from displayImage only by dontAnimate(), so the picture replaces the
        // placeholder without Glide's fade.
        Glide.with(context).load(url).placeholder(placeholder).error(placeholder).dontAnimate().into(imageView);
    }

    public void displayHeadImage(Context context, String url, int placeholder, ImageView imageView) {
        loadHeadImage(context, url, placeholder, imageView);
    }

    public void showHeadImage(Context context, String url, int placeholder, ImageView imageView) {
        loadHeadImage(context, url, placeholder, imageView);
    }

    public void loadPath(Context context, String path, int placeholder, ImageView imageView) {
        // new File(path) throws a NullPointerException on a null path before Glide is ever
        // reached.
        Glide.with(context).load(new File(path)).placeholder(placeholder).error(placeholder).into(imageView);
    }

    public void loadResource(Context context, int resId, ImageView imageView) {
        // Unlike the URL loaders, this request sets no placeholder and no error picture.
        Glide.with(context).load(resId).into(imageView);
    }

    public void displayResource(Context context, int resId, ImageView imageView) {
        loadResource(context, resId, imageView);
    }
}
