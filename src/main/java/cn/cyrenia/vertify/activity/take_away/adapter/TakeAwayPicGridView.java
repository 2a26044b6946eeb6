/*
 * Supplies a grid of picture thumbnails from a list of path strings, each either a web URL, a
 * local file path, or the "000000" marker for the add-photo slot. Web and local pictures load
 * through Picasso with 4 dp rounded corners and a cover mask shown on top. Cell views are recycled
 * through a small holder kept as each view's tag.
 */
package cn.cyrenia.vertify.activity.take_away.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import cn.cyrenia.ckj11017712.R;
import cn.cyrenia.mcd.util.PublicUtil;
import cn.cyrenia.mcd.widget.RemoteImageView;
import cn.cyrenia.mcd.widget.photoview.RoundTransform;

import com.squareup.picasso.Picasso;

import java.util.ArrayList;

public class TakeAwayPicGridView extends BaseAdapter {
    private ArrayList<String> picPaths;
    private Context context;
    private LayoutInflater inflater;

    /**
     * The list is kept by reference, so when it holds exactly ten entries the removal also
     * shortens the caller's list to nine. Lists of any other size are left as they are.
     */
    public TakeAwayPicGridView(ArrayList<String> picPaths, Context context) {
        this.picPaths = picPaths;
        if (picPaths.size() == 10) {
            this.picPaths.remove(this.picPaths.size() - 1);
        }
        this.context = context;
        inflater = (LayoutInflater) context
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    public int getCount() {
        return picPaths.size();
    }

    public String getItem(int position) {
        return picPaths.get(position);
    }

    public long getItemId(int position) {
        return position;
    }

    /**
     * Holds the picture view and its cover mask for one grid cell, reached through the cell's tag.
     */
    class GridItemHolder {
        RemoteImageView picture;
        ImageView coverMask;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View itemView;
        final GridItemHolder holder;

        if (convertView == null) {
            holder = new GridItemHolder();
            // Inflated against the parent for its layout params but not attached, since the grid
            // attaches the view itself.
            itemView = inflater.inflate(R.layout.takeaway_pic_select_gridview_item, parent, false);
            holder.picture = (RemoteImageView) itemView.findViewById(R.id.info_pic_select_iv);
            holder.coverMask = (ImageView) itemView.findViewById(R.id.info_pic_cover);
            itemView.setTag(holder);
        } else {
            holder = (GridItemHolder) convertView.getTag();
            itemView = convertView;
        }

        final String url = picPaths.get(position);
        // The "000000" entry is the add-photo slot: it shows a local drawable and no cover mask,
        // with any load still on its way to a recycled row cancelled.
        if (url.equals("000000")) {
            Picasso.with(context).cancelRequest(holder.picture);
            holder.picture.setImageResource(R.drawable.pick_photo_small);
            holder.coverMask.setVisibility(View.GONE);
        } else {
            holder.coverMask.setVisibility(View.VISIBLE);
            if (url.startsWith("http")) {
                Picasso.with(context).load(url).transform(new RoundTransform(PublicUtil.dip2px(4.0F))).into(holder.picture);
            } else {
                Picasso.with(context).load("file:///" + url).transform(new RoundTransform(PublicUtil.dip2px(4.0F))).into(holder.picture);
            }
        }

        return itemView;
    }

}
