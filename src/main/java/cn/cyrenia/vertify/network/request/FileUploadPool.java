/*
 * Uploads one local file as the raw body of a POST. It runs on WebServiceRequest's background
 * thread like the other requests, so a missing file or a failed post reaches the handler as
 * WEB_ERROR.
 */
package cn.cyrenia.vertify.network.request;

import android.os.Handler;

import cn.cyrenia.ckj11017712.HQCHApplication;

import java.io.ByteArrayOutputStream;
import java.io.FileInputStream;
import java.io.InputStream;

/**
 * 上传一个文件到 HQCHApplication.IP_CMS + "/" + IMAGE_CACHE_UPLOAD，结果为文件的 URL
 */
public class FileUploadPool extends WebServiceRequest {

    private final String filePath;

    public FileUploadPool(int requestCode, Handler handler, String filePath) {
        super(requestCode, handler);
        this.filePath = filePath;
    }

    @Override
    protected String request() throws Exception {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        // Reads the whole file into memory first, 8192 bytes at a time. read returns -1 at end of
        // file, which ends the loop.
        try (InputStream in = new FileInputStream(filePath)) {
            byte[] buffer = new byte[8192];
            for (int n; (n = in.read(buffer)) > 0; ) {
                bytes.write(buffer, 0, n);
            }
        }
        // No SOAPAction header is sent. Trimming removes surrounding whitespace, so a reply of
        // only whitespace becomes NO_DATA.
        return post("/" + HQCHApplication.IMAGE_CACHE_UPLOAD, "application/octet-stream", null, bytes.toByteArray()).trim();
    }
}
