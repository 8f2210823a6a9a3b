/*
 * Maps string keys to prebuilt Universal Image Loader display options. The map is filled once, on
 * the first getInstance call, and then read through getDisplayImageOptions. Every option set
 * caches in memory and on disk. They differ in placeholder drawables, EXIF handling and the
 * displayer that draws the result: circle, rounded corners, plain fade or no animation. Each
 * fading displayer runs for 600 ms and animates images from network and disk but not from memory
 * cache.
 */
package com.elrara.libs.bitmaploader;

import com.elrara.libs.R;
import com.elrara.libs.bitmaploader.displayer.CircleFadeInBitmapDisplayer;
import com.elrara.libs.bitmaploader.displayer.FadeInBitmapDisplayer;
import com.elrara.libs.bitmaploader.displayer.RectFadeInBitmapDisplayer;
import com.elrara.libs.bitmaploader.displayer.RoundedFadeInBitmapDisplayer;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.display.SimpleBitmapDisplayer;

import java.util.HashMap;
import java.util.Map;

public class DisplayImageCfg {

    /**
     * Created lazily by getInstance and kept for the life of the process.
     */
    private static DisplayImageCfg _instance = null;
    /**
     * Static, but filled only by init on the first getInstance call.
     */
    private static Map<String, DisplayImageOptions> _optionsMap = null;
    
    private DisplayImageCfg() {}
    
    /**
     * The first call builds the instance and fills the options map, so every later lookup reads
     * the same map.
     */
    public static DisplayImageCfg getInstance() {
        if (_instance == null) {
            _instance = new DisplayImageCfg();
            _instance.init();
        }
        return _instance;
    }
    
    public DisplayImageOptions getDisplayImageOptions(String type) {
        // An unknown key returns null rather than a default option set.
        return _optionsMap.get(type);
    }
    
    private void init() {
        // The keys below are the only values accepted as displayCfg in BitmapLoader.
        _optionsMap = new HashMap<String, DisplayImageOptions>();
        _optionsMap.put("type_circle", getCircleOptions());
        _optionsMap.put("type_round_8", getRound8Options());
        _optionsMap.put("type_rect", getRectOptions());
        _optionsMap.put("type_no_default_image", getNoDefaultImageOptions());
        _optionsMap.put("type_no_anim", getNoAnimImageOptions());
        _optionsMap.put("type_round_16", getRound16Options());
        _optionsMap.put("type_medal", getMedalOptions());
        _optionsMap.put("type_sticker", getStickerOptions());
        _optionsMap.put("type_topic_round", getTopicRoundOptions());
    }
    
    /**
     * Circle-clipped fade with circle placeholders for loading, empty url and failure. Unlike most
     * sets, it does not apply EXIF rotation.
     */
    private DisplayImageOptions getCircleOptions() {
        return new DisplayImageOptions.Builder()
        .showImageOnLoading(R.drawable.default_img_circle).showImageForEmptyUri(R.drawable.default_img_circle)
        .showImageOnFail(R.drawable.default_img_circle).cacheInMemory(true)
        .cacheOnDisk(true).displayer(new CircleFadeInBitmapDisplayer(600, true, true, false)).build();
    }
    
    /**
     * 8 px corner radius with no margin, plus EXIF rotation.
     */
    private DisplayImageOptions getRound8Options() {
        return new DisplayImageOptions.Builder()
        .showImageOnLoading(R.drawable.default_img_round).showImageForEmptyUri(R.drawable.default_img_round)
        .showImageOnFail(R.drawable.default_img_round).cacheInMemory(true)
        .cacheOnDisk(true).displayer(new RoundedFadeInBitmapDisplayer(8, 600, true, true, false)).considerExifParams(true).build();
    }
    
    /**
     * Same as the 8 px set except for a 16 px radius.
     */
    private DisplayImageOptions getRound16Options() {
        return new DisplayImageOptions.Builder()
        .showImageOnLoading(R.drawable.default_img_round).showImageForEmptyUri(R.drawable.default_img_round)
        .showImageOnFail(R.drawable.default_img_round).cacheInMemory(true)
        .cacheOnDisk(true).displayer(new RoundedFadeInBitmapDisplayer(16, 600, true, true, false)).considerExifParams(true).build();
    }
    
    /**
     * Rect placeholders with a rect-shaped fade displayer.
     */
    private DisplayImageOptions getRectOptions() {
        return new DisplayImageOptions.Builder()
        .showImageOnLoading(R.drawable.default_img_rect).showImageForEmptyUri(R.drawable.default_img_rect)
        .showImageOnFail(R.drawable.default_img_rect).cacheInMemory(true)
        .cacheOnDisk(true).displayer(new RectFadeInBitmapDisplayer(600, true, true, false)).considerExifParams(true).build();
    }
    
    private DisplayImageOptions getNoDefaultImageOptions() {
        // No placeholders: resetViewBeforeLoading clears the view before each load so an old image
        // does not linger while the fade waits.
        return new DisplayImageOptions.Builder()
        .cacheInMemory(true)
        .cacheOnDisk(true).displayer(new FadeInBitmapDisplayer(600, true, true, false)).considerExifParams(true).resetViewBeforeLoading(true).build();
    }
    
    private DisplayImageOptions getNoAnimImageOptions() {
        // Draws the bitmap immediately with no fade and no placeholders.
        return new DisplayImageOptions.Builder()
        .cacheInMemory(true)
        .cacheOnDisk(true).displayer(new SimpleBitmapDisplayer()).considerExifParams(true).build();
    }
    
    private DisplayImageOptions getMedalOptions() {
        // Circle placeholders, but the image itself is drawn unclipped and without a fade.
        return new DisplayImageOptions.Builder()
        .showImageOnLoading(R.drawable.default_img_circle).showImageForEmptyUri(R.drawable.default_img_circle)
        .showImageOnFail(R.drawable.default_img_circle).cacheInMemory(true)
        .cacheOnDisk(true).displayer(new SimpleBitmapDisplayer()).considerExifParams(true).build();
    }
    
    private DisplayImageOptions getStickerOptions() {
        // The loading placeholder is a mipmap, while empty url and failure fall back to the rect
        // drawable. EXIF rotation is not applied.
        return new DisplayImageOptions.Builder()
                .showImageOnLoading(R.mipmap.default_img_sticker_loading).showImageForEmptyUri(R.drawable.default_img_rect)
                .showImageOnFail(R.drawable.default_img_rect).cacheInMemory(true)
                .cacheOnDisk(true).displayer(new FadeInBitmapDisplayer(600, true, true, false)).build();
    }
    
    private DisplayImageOptions getTopicRoundOptions() {
        // Same displayer as the 8 px round set, with its own placeholder.
        return new DisplayImageOptions.Builder()
        .showImageOnLoading(R.drawable.default_img_topic_round).showImageForEmptyUri(R.drawable.default_img_topic_round)
        .showImageOnFail(R.drawable.default_img_topic_round).cacheInMemory(true)
        .cacheOnDisk(true).displayer(new RoundedFadeInBitmapDisplayer(8, 600, true, true, false)).considerExifParams(true).build();
    }
    
}
