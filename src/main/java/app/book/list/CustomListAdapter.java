/*
 * Shows a list of BookEntry items supplied by the caller, each as number and title, an optional
 * book title, an icon and an audio marker. With fewer than two icons every row uses the first;
 * otherwise the icon at the row's position is used, and a drawable named after an entry's
 * imageName overrides either.
 */
package app.book.list;

import android.content.Context;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.allero.chantsdesperance.R;

import app.book.BookEntry;
import app.util.AppUtils;

import java.util.ArrayList;

public class CustomListAdapter extends BaseAdapter {

	private Context context;
	private LayoutInflater inflater;
	private Integer[] icons;
	private ArrayList<BookEntry> books;
    private Boolean useSingleIcon = false;

	public CustomListAdapter(Context ctx) {
		context = ctx;
		inflater = LayoutInflater.from(context);
	}
	
	/**
	 * If icon is null, the length check throws after icons and books are assigned; the error is
	 * logged and per-position icons stay selected.
	 */
	public  CustomListAdapter(Context ctx, Integer[] icon, ArrayList<BookEntry> Books ) {
		this(ctx);
		try {
			icons = icon;
			books = Books;
            if (icon.length < 2) useSingleIcon = true;
		} catch (Exception e) {
			Log.d("ListCustomAdapter",e.toString());
		}		
	}
	
	
	public ArrayList<BookEntry> getBooks() {
		return books;
	}

	public View buildView(int position, View convertView,
			ViewGroup parent) {

    ViewHolder holder;
    if (convertView == null) {
        convertView = inflater.inflate(R.layout.lviewrelativelayout2, parent,
            false);

        holder = new ViewHolder();
        holder.titleText = (TextView) convertView
                .findViewById(R.id.lviewItem_SongTitleTxt);
        holder.bookTitleText = (TextView) convertView.findViewById(R.id.txtBookTitle);
        holder.iconImage = (ImageView) convertView
                .findViewById(R.id.imageViewlv1);
        convertView.setTag(holder);
        holder.audioIcon = (ImageView) convertView.findViewById(R.id.imgAudio);

    } else {
        holder = (ViewHolder) convertView.getTag();
    }
	
	BookEntry song = books.get(position);

	holder.titleText.setText(song.number + " " + song.title); // set the position of the song with
								// the title of th song
    String answer = song.bookTitle;
        // An empty or null book title hides the line with GONE, so such rows take no space for it.
        if ((answer != null) && (answer.length() > 0)) {
            holder.bookTitleText.setText(song.bookTitle);
            holder.bookTitleText.setVisibility(View.VISIBLE);
        } else  holder.bookTitleText.setVisibility(View.GONE);

        // answer is reused to hold the chosen icon id as text, which is parsed back into an int
        // below.
        if( this.useSingleIcon ) answer = icons[0].toString();
        else
            answer = icons[position].toString();
        // Only names with a dot after the first character override the icon, e.g. hymn.png looks
        // up drawable hymn; a name without a dot is ignored, and a failed lookup keeps the array
        // icon.
        if((song.imageName != null) && ( song.imageName.indexOf(".") > 0)){
            String resName = song.imageName.substring(0, song.imageName
                    .indexOf("."));
            int resId = AppUtils.getResourceId(context, "drawable", resName, -1);
            if (resId > 0)
                answer = Integer.toString(resId);
        }
		holder.iconImage.setImageResource(Integer.parseInt(answer));

	holder.iconImage.setContentDescription(song.title);	

    // do we have an audio reference
    if ((song.audioFile !=  null) && (song.audioFile.length() > 3)) {
        // The audio indicator shows only when audioFile has more than three characters.
        holder.audioIcon.setVisibility(View.VISIBLE);
    } else
        holder.audioIcon.setVisibility(View.GONE);

	return convertView;
}

   public static class ViewHolder {
        public TextView titleText;
        public TextView bookTitleText;
        public ImageView iconImage;
        public ImageView audioIcon;
    }

	@Override
	public int getCount() {

		return books.size();
	}

	@Override
	public Object getItem(int position) {
		if (position < books.size())
			return books.get(position);
		return null;
	}

	@Override
	public long getItemId(int position) {
		return 0;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		return buildView(position,convertView,parent );
	}


}
