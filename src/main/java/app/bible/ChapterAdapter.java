/*
 * Feeds a book's chapter numbers to the chapter-picker grid, one text cell per chapter. The
 * numbers are the keys of the chapter-to-verse map given to the constructor, sorted ascending, so
 * grid position matches chapter order.
 */
package app.bible;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.allero.chantsdesperance.R;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;

public class ChapterAdapter extends BaseAdapter {
		
	Context context;
	private LayoutInflater inflater;
	ArrayList<Integer> chapterNumbers;
	private HashMap<Integer, Integer> chapters = null;
	
	public static class ChapterViewHolder {
		public TextView title;
		public ImageView icon;
	}
	
	/**
	 * chapterVerses must not be null. The key list is copied once here, so later changes to the map do not
	 * appear in the grid.
	 */
	public ChapterAdapter(Context context, HashMap<Integer, Integer> chapterVerses) {
		this.context = context;		
		this.inflater = LayoutInflater.from(context);
		
		this.chapters = chapterVerses;		
		this.chapterNumbers = new ArrayList<Integer>();
		
		for (Integer key : chapters.keySet()) {
			chapterNumbers.add(key);
		}
		
		// HashMap keys come out in no fixed order; sorting makes keys 10, 2 and 1 display as 1, 2,
		// 10.
		Collections.sort(chapterNumbers);
	}
	
	@Override
	public Integer getItem(int position) {
		// Positions past the end give -1, and the navigator ignores clicks on anything not above
		// -1.
		if (position < chapterNumbers.size())
			return chapterNumbers.get(position);
		return -1;
	}

	@Override
	public long getItemId(int position) {
		return 0;
	}
	
	@Override
	public int getCount() {
		return chapterNumbers.size();
	}
	
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ChapterViewHolder holder;
		View view = null;
		
		if (convertView == null) {
			holder = new ChapterViewHolder();
			view = inflater.inflate(R.layout.list_cell_layout, parent, false);
			holder.icon = (ImageView) view.findViewById(R.id.imgCell);
			holder.title = (TextView) view.findViewById(R.id.txtCell);
			view.setTag(holder);
			holder.icon.setVisibility(View.GONE);
		} else {
			holder = (ChapterViewHolder) convertView.getTag();
			view = convertView;
		}
		
		// Spaces on both sides pad the number in its cell, so chapter 12 shows as " 12 ".
		int chapterNumber = chapterNumbers.get(position);
		holder.title.setText(" " + chapterNumber + " ");		
		return view;
	}
}
