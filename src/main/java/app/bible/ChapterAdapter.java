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

/**
 * Lists the keys of a chapter-to-verse-count map in ascending order. The verse counts are not
 * shown.
 */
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
	 * chs must not be null. The key list is copied once here, so later changes to the map do not
	 * appear in the grid.
	 */
	public ChapterAdapter(Context ct, HashMap<Integer, Integer> chs) {
		this.context = ct;		
		this.inflater = LayoutInflater.from(ct);
		
		this.chapters = chs;		
		this.chapterNumbers = new ArrayList<Integer>();
		
		for (Integer key : chapters.keySet()) {
			int cN = key.intValue();
			chapterNumbers.add(cN);
		}
		
		Collections.sort(chapterNumbers);
	}
	
	@Override
	public Integer getItem(int arg0) {
		// Positions past the end give -1, which callers treat as "no chapter".
		if (arg0 < chapterNumbers.size())
			return chapterNumbers.get(arg0);
		return new Integer(-1);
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
		
		int cN = chapterNumbers.get(position);
		// The spaces pad the number inside the cell, for example " 12 ".
		holder.title.setText(" " + cN + " ");		
		return view;
	}
}
