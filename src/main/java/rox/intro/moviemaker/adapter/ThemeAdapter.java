/*
 * Displays one thumbnail per Theme, loaded from the thumb asset folder under that theme's asset
 * name. Every getView call inflates a new row and ignores convertView, then sizes the image from
 * the screen width before Glide loads it.
 */
package rox.intro.moviemaker.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.RelativeLayout;

import com.bumptech.glide.Glide;
import com.makeramen.roundedimageview.RoundedImageView;

import java.util.ArrayList;

import rox.intro.moviemaker.R;
import rox.intro.moviemaker.utils.Theme;

public class ThemeAdapter extends BaseAdapter {
    Context mContext;
    ArrayList<Theme> themes;

    public ThemeAdapter(Context mContext, ArrayList<Theme> themes) {
        this.mContext = mContext;
        this.themes = themes;
    }

    public int getCount() {
        return themes.size();
    }

    /**
     * Returns the position rather than the Theme, so callers look the theme up in their own list.
     */
    public Object getItem(int position) {
        return position;
    }

    public long getItemId(int position) {
        return position;
    }

    public View getView(final int position, View convertView, ViewGroup parent) {
        LayoutInflater inflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View relativeLayout = inflater.inflate(R.layout.bg_adapter, null);
        RoundedImageView img = (RoundedImageView) relativeLayout.findViewById(R.id.img);

        int width = mContext.getResources().getDisplayMetrics().widthPixels;
        // The card is 982 by 374 px per 1080 px of screen width, which is 654 by 249 px with a 26
        // px bottom margin on a 720 px screen; no corner radius is set in code here.
        RelativeLayout.LayoutParams imgLayoutParams = new RelativeLayout.LayoutParams(width * 982 / 1080, width * 374 / 1080);
        imgLayoutParams.addRule(RelativeLayout.CENTER_HORIZONTAL);
        imgLayoutParams.setMargins(0, 0, 0, width * 40 / 1080);
        img.setLayoutParams(imgLayoutParams);

        String thumbname="file:///android_asset/thumb/"+themes.get(position).getAssetName();
        Glide.with(mContext).load(thumbname).into(img);

        return relativeLayout;
    }
}
