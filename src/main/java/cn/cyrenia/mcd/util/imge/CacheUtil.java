/*
 * Constructing an instance creates the image cache folder under the application's resource
 * directory. The context parameter and the mkdirs result are unused, and a folder that already
 * exists is fine.
 */
package cn.cyrenia.mcd.util.imge;

import android.content.Context;

import cn.cyrenia.ckj11017712.HQCHApplication;

import java.io.File;

/**
 * 图片缓存：创建资源目录下的图片缓存目录（HQCHApplication.IMAGE_CACHE_PATH）
 */
public class CacheUtil {

    public CacheUtil(Context context) {
        File cacheDir = new File(HQCHApplication.getInstance().getResourceDir(), HQCHApplication.IMAGE_CACHE_PATH);
        cacheDir.mkdirs();
    }
}
