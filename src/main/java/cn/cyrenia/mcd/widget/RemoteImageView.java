/*
 * ImageView that loads a remote picture by URL through Picasso.
 */
package cn.cyrenia.mcd.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageView;

import com.squareup.picasso.Picasso;

/**
 * 显示网络图片的 ImageView（Picasso 加载）
 */
public class RemoteImageView extends ImageView {

    public RemoteImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * 加载 url 的图片；url 为空时清空
     */
    public void setImageUrl(String url) {
        if (url == null || url.length() == 0) {
            // Cancelling first stops an earlier load from arriving in a view that has since been
            // cleared, as happens with reused list rows.
            Picasso.with(getContext()).cancelRequest(this);
            setImageDrawable(null);
        } else {
            Picasso.with(getContext()).load(url).into(this);
        }
    }
}
