/*
 * LRU cache holding at most 64 drawables, because sizeOf is not overridden and each entry counts
 * as one.
 */
package cn.cyrenia.mcd.util.imge;

import android.graphics.drawable.Drawable;
import android.util.LruCache;

/**
 * 本地图片的内存缓存
 */
public class DrawableCache extends LruCache<String, Drawable> {

    public DrawableCache() {
        super(64);
    }
}
