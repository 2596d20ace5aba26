/*
 * Shows one logo per file name from the logos asset folder, each in a centred square ImageView
 * sized from the screen width. A recycled convertView is reused, so only its layout params and
 * picture change, and Glide loads the image asynchronously.
 */
package rox.intro.moviemaker.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.bumptech.glide.Glide;

import rox.intro.moviemaker.R;

public class LogoAdapter extends BaseAdapter {
    LayoutInflater inflater = null;
    private Context mContext;
    private String[] image;

    public LogoAdapter(Context c, String[] images) {
        mContext = c;
        this.image = images;
        inflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    public int getCount() {
        return image.length;
    }

    /**
     * Returns the position itself, not the file name, so callers that need the name must index
     * their own array.
     */
    public Object getItem(int position) {
        return position;
    }

    public long getItemId(int position) {
        return position;
    }

    public View getView(int position, View convertView, ViewGroup parent) {
        View vi = convertView;
        if (convertView == null) {
            vi = inflater.inflate(R.layout.logo_adapter, null);
        }
        ImageView img = (ImageView) vi.findViewById(R.id.img);
        int width = mContext.getResources().getDisplayMetrics().widthPixels;
        // The square side is 250/1080 of the screen width and the bottom margin is 30/1080, which
        // after integer division is a 166 px side and a 20 px margin on a 720 px screen.
        RelativeLayout.LayoutParams imgLayoutParams = new RelativeLayout.LayoutParams(width * 250 / 1080, width * 250 / 1080);
        imgLayoutParams.addRule(RelativeLayout.CENTER_HORIZONTAL);
        imgLayoutParams.setMargins(0, 0, 0, width * 30 / 1080);
        img.setLayoutParams(imgLayoutParams);
        String logoname="file:///android_asset/logos/"+image[position];
        Glide.with(mContext).load(logoname).into(img);
        return vi;
    }
}
