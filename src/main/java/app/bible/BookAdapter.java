/*
 * Supplies Book names to the book-picker grid, one text cell per book with its icon hidden. Items
 * are read from the list passed in, so positions follow that list's order.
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

public class BookAdapter extends BaseAdapter {
		
	ArrayList<Book> books;
	Context context;
	private LayoutInflater inflater;
	
	public static class BookViewHolder {
		public TextView title;
		public ImageView icon;
	}
	
	public BookAdapter(ArrayList<Book> books, Context context) {
		this.books = books;
		this.context = context;		
		this.inflater = LayoutInflater.from(context);
	}
	
	/**
	 * Out-of-range positions and a null list yield null, which the navigator's click handler
	 * checks for.
	 */
	@Override
	public Book getItem(int position) {
		if (books != null && position < books.size())
			return books.get(position);
		return null;
	}

	@Override
	public long getItemId(int position) {
		// Every row reports id 0; callers use the position and getItem, not the id.
		return 0;
	}
	
	@Override
	public int getCount() {
		return (books != null) ? books.size() : 0;
	}
	
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// A new cell is inflated only when no recycled view is given; its holder is stored as the
		// view tag, and the icon is hidden once then, so reused cells keep it hidden.
		BookViewHolder holder;
		View view = null;
		
		if (convertView == null) {
			holder = new BookViewHolder();
			view = inflater.inflate(R.layout.list_cell_layout, parent, false);
			holder.icon = (ImageView) view.findViewById(R.id.imgCell);
			holder.title = (TextView) view.findViewById(R.id.txtCell);
			view.setTag(holder);
			holder.icon.setVisibility(View.GONE);
		} else {
			holder = (BookViewHolder) convertView.getTag();
			view = convertView;
		}
		
		Book b = books.get(position);
		holder.title.setText(b.name);		
		return view;
	}
}
