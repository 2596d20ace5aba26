/*
 * Shows a rounded thumbnail for each path string in the supplied list and hands each string
 * straight to Glide. Rows are recycled, and each gets the same width-scaled size and corner radius
 * as the background cards.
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

public class MyWorkAdapter extends BaseAdapter {
    LayoutInflater inflater = null;
    private Context mContext;
    /**
     * Held by reference, not copied, so later changes to the caller's list appear in getCount and
     * getView once the adapter is told the data changed.
     */
    private ArrayList<String> image;

    public MyWorkAdapter(Context c, ArrayList<String> images) {
        mContext = c;
        this.image = images;
        inflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    public int getCount() {
        return image.size();
    }

    public Object getItem(int position) {
        return position;
    }

    public long getItemId(int position) {
        return position;
    }

    public View getView(int position, View convertView, ViewGroup parent) {
        View vi = convertView;
        if (convertView == null) {
            vi = inflater.inflate(R.layout.mywork_adapter, null);
        }
        RoundedImageView img = (RoundedImageView) vi.findViewById(R.id.img);

        int width = mContext.getResources().getDisplayMetrics().widthPixels;
        RelativeLayout.LayoutParams imgLayoutParams = new RelativeLayout.LayoutParams(width * 982 / 1080, width * 374 / 1080);
        imgLayoutParams.addRule(RelativeLayout.CENTER_HORIZONTAL);
        imgLayoutParams.setMargins(0, 0, 0, width * 40 / 1080);
        img.setLayoutParams(imgLayoutParams);
        img.setCornerRadius(width * 35 / 1080);
        // Passed to Glide unchanged, so each entry must be a path or URI that Glide can load an
        // image or frame from.
        String videopath=image.get(position);
        Glide.with(mContext).load(videopath).into(img);

        return vi;
    }
}
