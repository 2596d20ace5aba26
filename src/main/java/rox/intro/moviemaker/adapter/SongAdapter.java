/*
 * Shows song titles in a searchable list, each row with one of three circle images and a font
 * loaded once in the constructor. The constructor keeps the caller's list as the displayed rows
 * and copies every song into a second list that nothing modifies. filter rebuilds the displayed
 * rows from that copy, so repeated searches never lose songs, and getView reads titles by the
 * filtered position.
 */
package rox.intro.moviemaker.adapter;

import android.content.Context;
import android.graphics.Typeface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.Locale;

import rox.intro.moviemaker.R;
import rox.intro.moviemaker.utils.Songs;

/**
 * List adapter for songs with title search; "list" keeps the full set while "shown" holds the rows
 * shown.
 */
public class SongAdapter extends BaseAdapter {
    LayoutInflater inflater = null;
    private ArrayList<Songs> shown;
    Context mContext;
    Typeface font;
    private ArrayList<Songs> list;

    public SongAdapter(Context c, ArrayList<Songs> songs){
        this.mContext=c;
        // "shown" is the caller's own list, so filtering clears and refills that list too.
        this.shown=songs;
        inflater = (LayoutInflater) mContext.getSystemService( Context.LAYOUT_INFLATER_SERVICE);
        list=new ArrayList<Songs>();
        list.addAll(songs);
        font = Typeface.createFromAsset(mContext.getAssets(), "Montserrat-Light.otf");
    }

    public int getCount() {
        return shown.size();
    }

    public Object getItem(int position) {
        return position;
    }

    public long getItemId(int position) {
        return position;
    }

    public View getView(final int i, View view, ViewGroup viewGroup) {
        View vi=view;
        if (view==null)
            vi = inflater.inflate(R.layout.song_adapter, null);

        RelativeLayout layout =(RelativeLayout)vi.findViewById(R.id.mainLay);

        int width = mContext.getResources().getDisplayMetrics().widthPixels;
        // The row height is 225/1080 of the screen width: 150 px on a 720 px screen, with a 90 px
        // thumbnail and a 20 px left margin.
        layout.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, width*225/1080));

        TextView tv =(TextView)vi.findViewById(R.id.listtext);
        ImageView img =(ImageView)vi.findViewById(R.id.thumb_img);
        tv.setTypeface(font);
        RelativeLayout.LayoutParams paramses=new RelativeLayout.LayoutParams(width*135/1080,width*135/1080);
        paramses.addRule(RelativeLayout.CENTER_VERTICAL);
        paramses.setMargins(width*30/1080,0,0,0);
        img.setLayoutParams(paramses);
        tv.setText(shown.get(i).getTitle());
        // The circle images cycle by position: rows 0 and 3 get circle1, rows 1 and 4 get circle2,
        // and rows 2 and 5 get circle3. Because the position indexes the filtered rows, a song's
        // circle can change after a search.
        if (i%3==0){
            img.setImageResource(R.drawable.circle1);
        }
        else if (i%3==1){
            img.setImageResource(R.drawable.circle2);
        }
        else if (i%3==2){
            img.setImageResource(R.drawable.circle3);
        }
        return vi;
    }

    // Filters the songs by title
    public void filter(String charText) {
        // Matching is a case-insensitive substring test in the default locale, so "love" matches
        // "Lovely Day", and an empty query restores every song in its original order.
        charText = charText.toLowerCase(Locale.getDefault());
        shown.clear();
        if (charText.length() == 0) {
            shown.addAll(list);
        } else {
            for (Songs song : list) {
                if (song.getTitle().toLowerCase(Locale.getDefault()).contains(charText)) {
                    shown.add(song);
                }
            }
        }
        // Needed so the list redraws after "shown" is changed in place.
        notifyDataSetChanged();
    }
}
