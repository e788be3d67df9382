/*
 * Each page is a bare ImageView made in instantiateItem and returned as the page key.
 * isViewFromObject compares that key by identity, and destroyItem removes it from the container.
 * The image loader is a shared singleton, which is given a default configuration here only if it
 * has not been initialised yet.
 */
package com.jaldavik.camguardian.view;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.jaldavik.camguardian.model.EventImageModel;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;

import java.util.List;

/**
 * One page per event picture: the full image (getImg) from the media server, loaded with the image
 * loader; the gallery strip below shows the thumbnails.
 */
public class UrlPagerAdapter extends PagerAdapter {

    private Context context;
    private List<EventImageModel> list;
    private DisplayImageOptions options;

    public UrlPagerAdapter(Context context, List<EventImageModel> list) {
        this.context = context;
        this.list = list;
        if (!ImageLoader.getInstance().isInited())
            ImageLoader.getInstance().init(ImageLoaderConfiguration.createDefault(context));
        // Memory and disk caching let a page rebuilt after being destroyed show its picture
        // without a new download.
        options = new DisplayImageOptions.Builder().cacheInMemory(true).cacheOnDisk(true).build();
    }

    @Override
    public int getCount() {
        return list.size();
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        return view == object;
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        ImageView image = new ImageView(context);
        image.setScaleType(ImageView.ScaleType.FIT_CENTER);
        // MATCH_PARENT on both sides lets FIT_CENTER scale the picture within the whole page.
        container.addView(image, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        // The address is a fixed base path with the model's getImg value appended as it is.
        String url = "http://media.example/eventfile/image/" + list.get(position).getImg();
        ImageLoader.getInstance().displayImage(url, image, options);
        return image;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        container.removeView((View) object);
    }
}
