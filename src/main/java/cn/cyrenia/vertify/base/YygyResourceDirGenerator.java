/*
 * Provides directories under the app's internal files directory, kept apart per client flag, and
 * creates each one when it is asked for. A single shared instance is cached and is replaced when a
 * different flag is requested.
 */
package cn.cyrenia.vertify.base;

import cn.cyrenia.ckj11017712.HQCHApplication;

import java.io.File;

/**
 * 应用的资源目录：位于应用存储下，按客户端标识区分，用到时创建
 */
public class YygyResourceDirGenerator {

    private static YygyResourceDirGenerator instance;
    private final String clientFlag;

    private YygyResourceDirGenerator(String clientFlag) {
        this.clientFlag = clientFlag;
    }

    public static synchronized YygyResourceDirGenerator getInstance(String clientFlag) {
        // Keeps one instance only. Asking for another flag replaces it, and earlier callers keep
        // their old object.
        if (instance == null || !instance.clientFlag.equals(clientFlag)) {
            instance = new YygyResourceDirGenerator(clientFlag);
        }
        return instance;
    }

    /**
     * 根目录
     */
    public File getyygyDir() {
        // Example: flag A gives files/yygyA, with resource and temp beneath it. Each getter
        // creates the whole chain again if it is missing.
        return mkdirs(new File(HQCHApplication.getInstance().getFilesDir(), "yygy" + clientFlag));
    }

    public File getResourceDir() {
        return mkdirs(new File(getyygyDir(), "resource"));
    }

    public File getTempDir() {
        return mkdirs(new File(getyygyDir(), "temp"));
    }

    private static File mkdirs(File dir) {
        // Creates any missing parent directories too. On an existing directory it changes nothing.
        dir.mkdirs();
        return dir;
    }
}
