/*
 * Shows one rounded thumbnail per background file name, loaded through Glide from the bgs asset
 * folder. The constructor stores the name array and an inflater, and getCount reports the array
 * length. getView reuses convertView when it is given, sizes the image from the screen width and
 * starts the asset load.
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

import rox.intro.moviemaker.R;

public class BgAdapter extends BaseAdapter {
    LayoutInflater inflater = null;
    private Context mContext;
    private String[] image;

    public BgAdapter(Context c, String[] images) {
        mContext = c;
        this.image = images;
        inflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    public int getCount() {
        return image.length;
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
        // Every size scales from a 1080 px reference width with integer division, so on a 720 px
        // screen the image is 654 by 249 px, with a 26 px bottom margin and a 23 px corner radius.
        RelativeLayout.LayoutParams imgLayoutParams = new RelativeLayout.LayoutParams(width * 982 / 1080, width * 374 / 1080);
        imgLayoutParams.addRule(RelativeLayout.CENTER_HORIZONTAL);
        imgLayoutParams.setMargins(0, 0, 0, width * 40 / 1080);
        img.setLayoutParams(imgLayoutParams);
        img.setCornerRadius(width * 35 / 1080);
        String bgname="file:///android_asset/bgs/"+image[position];
        Glide.with(mContext).load(bgname).into(img);
        return vi;
    }
}
