/*
 * Builds one row per font file name, each showing sample text in the typeface loaded from the
 * font_style asset folder. getView inflates a fresh row on every call and ignores any recycled
 * view, then sets the row height from the screen width and applies the font.
 */
package rox.intro.moviemaker.adapter;

import android.content.Context;
import android.graphics.Typeface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.RelativeLayout;
import android.widget.TextView;

import rox.intro.moviemaker.R;

public class FontAdapter extends BaseAdapter {
    String[] fonts;
    Context mContext;
    public FontAdapter(Context mContext, String[] fonts) {
        this.mContext = mContext;
        this.fonts=fonts;
    }

    public int getCount() {
        return fonts.length;
    }

    public Object getItem(int position) {
        return position;
    }

    public long getItemId(int position) {
        return position;
    }

    public View getView(final int i, View view, ViewGroup viewGroup) {
        View vi = view;
        LayoutInflater inflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        vi = inflater.inflate(R.layout.font_adapter, null);
        int width = mContext.getResources().getDisplayMetrics().widthPixels;
        RelativeLayout relativeLayout = (RelativeLayout) vi.findViewById(R.id.mainlay);
        // Row height is 150/1080 of screen width, e.g. 100 px on a 720 px screen.
        relativeLayout.setLayoutParams(new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, width * 150 / 1080));

        TextView textView = (TextView) vi.findViewById(R.id.txt);
        // The path is font_style/ plus the array entry, so each entry must be a file name inside
        // that folder, and a new Typeface is built on every getView call.
        Typeface typeface = Typeface.createFromAsset(mContext.getAssets(), "font_style/"+fonts[i]);
        textView.setTypeface(typeface);
        return vi;
    }
}
