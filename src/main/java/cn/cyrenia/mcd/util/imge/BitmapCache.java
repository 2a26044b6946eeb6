/*
 * LRU bitmap cache measured in bytes. Capacity is one eighth of the VM's max heap (for example 256
 * MB gives 32 MB), and each entry costs its getByteCount.
 */
package cn.cyrenia.mcd.util.imge;

import android.graphics.Bitmap;
import android.util.LruCache;

/**
 * 从网络获取的图片的内存缓存
 */
public class BitmapCache extends LruCache<String, Bitmap> {

    public BitmapCache() {
        super((int) (Runtime.getRuntime().maxMemory() / 8));
    }

    @Override
    protected int sizeOf(String key, Bitmap value) {
        return value.getByteCount();
    }
}
