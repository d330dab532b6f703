/*
 * Reads book, chapter and verse counts from two asset files and drives a two-step popup picker: a
 * grid of every loaded book, then a grid of the chosen book's chapters, and finally an ACTION_VIEW
 * intent carrying a "Book chapter:1" reference. loadOldTestament and loadNewTestament must both
 * run before showBookChapterChoice, which reads both maps. Each schema line adds a Book to its
 * testament's map or updates one already there. The two popups share selectedBook and
 * lastSelection, and each reopens the other only after dismissing itself. The last tapped book
 * name is also kept as a string preference under "lastBookName".
 */
package app.bible;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.graphics.Point;
import android.graphics.Typeface;
import android.net.Uri;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.GridView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.allero.chantsdesperance.R;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;

import app.util.AppUtils;

public class BibleNavigator {		
	private static String logTag = "BibleProcessor";	
	/**
	 * Keyed by trimmed book name and null until loadOldTestament runs; showBookChapterChoice
	 * iterates it without a null check, so the load must come first.
	 */
	private HashMap<String, Book> oldTestamentBooks = null;
	/**
	 * Same as the old testament map, filled by loadNewTestament; it must also be loaded before the
	 * book popup is shown.
	 */
	private HashMap<String, Book> newTestamentBooks = null;
	private String lastSelection = null; //last selected reference or book name
	Context context;	
	private int selectedChapter = -1;
	/**
	 * Book whose name starts the reference built in the chapter popup; set when a book is tapped,
	 * otherwise defaulted to the first book after sorting.
	 */
	Book selectedBook = null;
	private String oldTestamentFile = "old_testament.txt";
	private String newTestamentFile = "new_testament.txt";
	
	/**
	 * Both popups cast this context to Activity for every dp conversion of width and height, so it
	 * must be an Activity.
	 */
	public BibleNavigator(Context context) {
		this.context = context;
		
	}
	
	/**
	 * Launches whatever handles the hbc scheme with the reference as an extra, for example
	 * "Genesis 3:1". When no app handles it, this is only logged.
	 */
	private void openReference(String ref) {
		Uri uri = Uri.parse("hbc://holybiblecompanion");
		Intent intent = new Intent(Intent.ACTION_VIEW, uri);
		intent.putExtra("reference", ref);
		intent.setData(uri);
		try {
			context.startActivity(intent);
		} catch (ActivityNotFoundException e) {
			Log.d(logTag, "openReference() no app for " + ref);
		}
	}
	
	//shows a popup to pick a chapter of the selected book
	private void showChapterChoice(final View anchor, Book selBook, Point location, Point dimension) {		
		Log.d(logTag, "showChapterChoice started");		
		// With no book there is no chapter map to build the grid from, so no popup is shown.
		if (selBook == null) {
			Log.d(logTag, "selBook cannot be null exiting.");
			return;
		}
		
		LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		View popUpView = inflater.inflate(R.layout.layout_book_chapter_selection, null, false);
		GridView gridViewChapters = (GridView) popUpView.findViewById(R.id.gridBooks);
		TextView tvBooksSel = (TextView) popUpView.findViewById(R.id.txtBooksSel);
		final TextView tvCancel = (TextView) popUpView.findViewById(R.id.txtCancel);		
		final TextView tvSelect = (TextView) popUpView.findViewById(R.id.txtSelect);		
		TextView tvChapterSel = (TextView) popUpView.findViewById(R.id.txtChapterSel);
		TextView tvVerseSel = (TextView) popUpView.findViewById(R.id.txtVerseSel);
		
		if (tvVerseSel != null) {
			tvVerseSel.setVisibility(View.GONE);
		}
		if (tvSelect != null) {
			tvSelect.setVisibility(View.GONE);
		}
		if (tvChapterSel != null) {
			tvChapterSel.setTypeface(Typeface.DEFAULT, Typeface.BOLD_ITALIC);
		}
		
		// Extra dp added to both width and height. Large is tested before extra-large, so if both
		// report true the offset is 100, not 150.
		int offSet = 15;
		if (AppUtils.isLargeScreen(context)) {
			offSet = 100;
		} else if (AppUtils.isXLargeScreen(context)) {
			offSet = 150;
		}
		
		Log.d(logTag, "offSet is: " + offSet);
		
		//getting x and y cordinates of the papup on the screen
		int xLocation = 0;
		int yLocation = 0;
		int[] intLoation = new int[2];
		
		// With an anchor, its on-screen pixel position is used and location is ignored; otherwise
		// location, or the 20, 75 default, is treated as dp and converted.
		if (anchor != null) {
			anchor.getLocationOnScreen(intLoation);
			xLocation = intLoation[0];
			Log.d(logTag, "Got from view X: " + xLocation);
			yLocation = intLoation[1];
			Log.d(logTag, "Got from view Y: " + yLocation);			
		} else {
			intLoation[0] = AppUtils.dpToPx ((Activity)context, (location != null ? location.x: 20));
			intLoation[1] = AppUtils.dpToPx ((Activity)context, (location != null ? location.y: 75));
			Log.d(logTag, "X: " + intLoation[0]);
			Log.d(logTag, "Y: " + intLoation[1]);			
		}
		
		// With no dimension on a normal screen this gives 305 + 15 = 320 dp wide and 310 + 15 =
		// 325 dp tall before conversion to pixels.
		int width = AppUtils.dpToPx ((Activity)context, (dimension != null ? dimension.x + offSet: 305 + offSet));
		int height = AppUtils.dpToPx ((Activity)context, (dimension != null ? dimension.y + offSet: 310 + offSet));
		
		// The grid shows only chapters present as keys in the book's chapterVerses map, not a
		// range built from chapterCount.
		final ChapterAdapter chapterAdapter = new ChapterAdapter(context, selBook.chapterVerses);	
		gridViewChapters.setNumColumns(3);		
		gridViewChapters.setAdapter(chapterAdapter);		
		final PopupWindow popupWindow = new PopupWindow(popUpView,
			width, height, true);

		popupWindow.setFocusable(true);
		popupWindow.setOutsideTouchable(true);
		popupWindow.setBackgroundDrawable(context.getResources().getDrawable(R.drawable.dialog_background1));		
		popupWindow.setAnimationStyle(R.style.ZoomPopupAnimation);
		
		// Adding the anchor's height places the popup's top just below the anchor instead of over
		// it.
		if (anchor != null)
			popupWindow.showAtLocation(popUpView, Gravity.TOP, intLoation[0], intLoation[1] + anchor.getHeight() );
		else
			popupWindow.showAtLocation(popUpView, Gravity.TOP, intLoation[0], intLoation[1]);	
		
		if (tvBooksSel != null) {
			tvBooksSel.setTypeface(Typeface.DEFAULT, Typeface.NORMAL);
			// Going back to books dismisses first and passes no location or dimension, so without
			// an anchor the book popup falls back to its default position and size.
			tvBooksSel.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {				
					popupWindow.dismiss();
					showBookChapterChoice (anchor, null, null);					
				}
			});
		}
		
		if (tvCancel != null) {
			tvCancel.setOnClickListener(new OnClickListener() {
				
				@Override
				public void onClick(View v) {
					popupWindow.dismiss();					
				}
			});
		}
		
		if (tvSelect != null) {
			tvSelect.setOnClickListener(new OnClickListener() {				
				@Override
				public void onClick(View v) {
					popupWindow.dismiss();
				}
			});
		}
				
		//open the selected chapter at its first verse.
		gridViewChapters.setOnItemClickListener(new OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// getItem returns -1 past the end, which the check below skips. The reference uses
				// selectedBook rather than selBook; both shown callers pass selectedBook or set it
				// to the tapped book first, so they name the same book. For example chapter 5 of
				// "Exodus" gives "Exodus 5:1".
				Integer chapterNumber = chapterAdapter.getItem(position);
				if (chapterNumber > -1) {					
					lastSelection = selectedBook.name +" " + chapterNumber + ":1";
					openReference(lastSelection);
				}
			}
		});		
		
	}
	
	/**
	 * Trims and parses the text, returning -1 when it is not an integer. A parsed "-1" is
	 * indistinguishable from failure, and a null argument is not caught here.
	 */
	public int parseIntOrDefault(String intValue) {
        int number = -1;
        try {
           number = Integer.parseInt(intValue.trim());
        } catch(NumberFormatException e) {            
        }
        
        return number;
    }
	
	/**
	 * Clearing rather than replacing the map keeps the same map instance and drops books from any
	 * earlier load before the file is read again.
	 */
	public void loadNewTestament() {		
		if (newTestamentBooks != null)
			newTestamentBooks.clear();
		else
			newTestamentBooks = new HashMap<String, Book>();
		loadSchemaFile(newTestamentFile);
	}
	
	
	/**
	 * Same reset-then-load order as the new testament, writing to the old testament map.
	 */
	public void loadOldTestament() {		
		if (oldTestamentBooks != null)
			oldTestamentBooks.clear();
		else
			oldTestamentBooks = new HashMap<String, Book>();
		loadSchemaFile(oldTestamentFile);
		Log.d(logTag, "processOldTestament() after calling processSchemaFile : " + oldTestamentBooks.size());		
	}
	
	//reads the book, chapter and verse schema from an asset file
	public void loadSchemaFile(String fileName) {
		// Any exception, such as a missing asset or a null target map because the matching load
		// method was not called, is only logged; books added before the failure stay in the map.
		try {
			InputStream schemaStream = context.getAssets().open(fileName);
			if (schemaStream != null) {
				Log.d(logTag, " processSchemaFile() schema file opened. " + fileName);
				HashMap<String, Book> bookCollection = null;				
				// Only the exact new testament file name selects that map; any other file name is
				// loaded into the old testament map.
				if (fileName.equals(newTestamentFile)) {
					bookCollection = newTestamentBooks;
				} else {
					bookCollection = oldTestamentBooks;
				}					
								
				// No charset is given, so the platform default charset decodes the file.
				BufferedReader reader = new BufferedReader(new InputStreamReader(schemaStream));
								
				String line = "";
				String [] tokens = null;				
				
				while ((line = reader.readLine()) != null) {
					//process line					
					tokens = line.split("~");					
					// Lines with fewer than four "~" fields are skipped without a log.
					if (tokens.length > 3) {																				
						String firstToken = AppUtils.substringAfter(tokens[0], ":");
						int bookOrder = -1;
						
						// An optional "=order" follows the name: if the first field yields
						// "Genesis=1", the name is "Genesis" and the order is 1; without "=" the
						// order stays -1 and the Book's order is left unset.
						int orderPosition = firstToken.indexOf("=");
												
						if (orderPosition > -1) {
							String val = firstToken.substring(0, orderPosition);
							bookOrder = parseIntOrDefault(AppUtils.substringAfter(firstToken,"="));							
							firstToken = val;
						}
						
						String bookName = firstToken.trim();
						Book b = null;
						
						// A repeated book name reuses the existing Book, so its order comes only
						// from the first line that created it.
						if (bookCollection.containsKey(bookName)) {
							b = bookCollection.get(bookName);
						} else {
							b = new Book();
							b.name = bookName;
							if (bookOrder > -1)
								b.order = bookOrder;
							b.chapterVerses = new HashMap<Integer, Integer>();							
							bookCollection.put(b.name, b);
						}										
						
						// Each valid line overwrites chapterCount, so the last parsable value for
						// a book wins; unparsable values leave it unchanged.
						int chapterCount = parseIntOrDefault(AppUtils.substringAfter(tokens[1], ":"));						
						if (chapterCount > -1)
							b.chapterCount = chapterCount;
							
						int chapterNumber = parseIntOrDefault(AppUtils.substringAfter(tokens[2], ":"));												
						// A repeated chapter number replaces the earlier verse count, and an
						// unparsable verse count is stored as -1.
						if (chapterNumber > -1) {
							int verseCount = parseIntOrDefault(AppUtils.substringAfter(tokens[3], ":"));
							b.chapterVerses.put(chapterNumber, verseCount);	
						}
					}
				}
				
				schemaStream.close();
				reader.close();
				Log.d(logTag, "map created : " + bookCollection);
			}
		} catch (Exception e) {
			Log.d(logTag, "processSchemaFile() failed " + e.toString());
		}		
	}
	
	
	//book and chapter selection.
	public void showBookChapterChoice(final View anchor, Point location, Point dimension) {
		// Shows every loaded book in one grid; tapping one stores it as the selection and opens
		// its chapter popup.
		Log.d(logTag, "showBookChapterChoice started");	
		LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		View popUpView = inflater.inflate(R.layout.layout_book_chapter_selection, null, false);
		GridView gridViewBooks = (GridView) popUpView.findViewById(R.id.gridBooks);
		TextView tvChapterSel = (TextView) popUpView.findViewById(R.id.txtChapterSel);
		final TextView tvBooksSel = (TextView) popUpView.findViewById(R.id.txtBooksSel);
		TextView tvVerseSel = (TextView) popUpView.findViewById(R.id.txtVerseSel);
		View tvCancel = popUpView.findViewById(R.id.txtCancel);
		View tvSelect = popUpView.findViewById(R.id.txtSelect);
		
		if (tvVerseSel != null) {
			tvVerseSel.setVisibility(View.GONE);
		}
		if (tvSelect != null) {
			tvSelect.setVisibility(View.GONE);
		}
		if (tvBooksSel != null) {
			tvBooksSel.setTypeface(Typeface.DEFAULT, Typeface.BOLD_ITALIC);
		}
		if (tvChapterSel != null) {
			tvChapterSel.setTypeface(Typeface.DEFAULT, Typeface.NORMAL);
		}
		
		// Same screen-size offset as the chapter popup, so both popups grow by the same dp.
		int offSet = 15;
		if (AppUtils.isLargeScreen(context)) {
			offSet = 100;
		} else if (AppUtils.isXLargeScreen(context)) {
			offSet = 150;
		}
		
		Log.d(logTag, "offSet is: " + offSet);
		
		// getting x and y cordinates of the papup on the screen
		int xLocation = 0;
		int yLocation = 0;
		int[] intLoation = new int[2];

		if (anchor != null) {
			anchor.getLocationOnScreen(intLoation);
			xLocation = intLoation[0];
			Log.d(logTag, "Got from view X: " + xLocation);
			yLocation = intLoation[1];
			Log.d(logTag, "Got from view Y: " + yLocation);
		} else {
			intLoation[0] = AppUtils
					.dpToPx((Activity) context, (location != null ? location.x : 20));
			intLoation[1] = AppUtils
					.dpToPx((Activity) context, (location != null ? location.y : 75));
			Log.d(logTag, "X: " + intLoation[0]);
			Log.d(logTag, "Y: " + intLoation[1]);
		}
				
		// With no dimension on a normal screen this is 345 + 15 = 360 dp wide and 350 + 15 = 365
		// dp tall, slightly larger than the chapter popup.
		int width = AppUtils.dpToPx ((Activity)context, (dimension != null ? dimension.x + offSet: 345 + offSet));
		int height = AppUtils.dpToPx ((Activity)context, (dimension != null ? dimension.y + offSet: 350 + offSet));
		// Old testament books are added first, then new testament ones; BookComparator decides the
		// final order.
		ArrayList<Book>	allBooks = new ArrayList<Book>();
		Log.d(logTag, "show old testament books first.");
		
		for (String key : oldTestamentBooks.keySet()) {
			Log.d(logTag, "showBookChapterChoice Key: " + key);
			allBooks.add(oldTestamentBooks.get(key));
		}
		
		Log.d(logTag, "Show New testament next.");
		
		for (String key: newTestamentBooks.keySet()) {
			allBooks.add(newTestamentBooks.get(key));
		}
		
		//sort this stuff
		Collections.sort(allBooks, new BookComparator());

		// The adapter holds this sorted list, so a grid position maps straight to a book in sorted
		// order.
		BookAdapter bookAdapter = new BookAdapter(allBooks, context);
		gridViewBooks.setAdapter(bookAdapter);				
		
		final PopupWindow popupWindow = new PopupWindow(popUpView,
			width, height, true);

		popupWindow.setFocusable(true);
		popupWindow.setOutsideTouchable(true);
		popupWindow.setBackgroundDrawable(context.getResources().getDrawable(R.drawable.dialog_background1));		
		
		if (anchor != null)
			popupWindow.showAtLocation(popUpView, Gravity.TOP, intLoation[0], intLoation[1] + anchor.getHeight() );
		else
			popupWindow.showAtLocation(popUpView, Gravity.TOP, intLoation[0], intLoation[1]);
				
		if (tvCancel != null) {
			tvCancel.setOnClickListener(new OnClickListener() {
				
				@Override
				public void onClick(View v) {
					popupWindow.dismiss();					
				}
			});
		}
					
		// When no book has been picked yet the first sorted book becomes the default; get(0)
		// throws if both maps are empty.
		if (this.selectedBook == null) {
			this.selectedBook = allBooks.get(0);
		}		
		
		// lastSelection takes the stored book name, falling back to the current book's name;
		// selectedBook itself is not changed by the stored value.
		lastSelection = AppUtils.getStringPref(context, "lastBookName", selectedBook.name);
		
		if(tvChapterSel != null) {
			// The chapters tab opens the chapter popup for selectedBook, which is the last tapped
			// or default book.
			tvChapterSel.setOnClickListener(new OnClickListener() {
				
				@Override
				public void onClick(View v) {
					popupWindow.dismiss();
					Log.d(logTag, "showBookChapterChoice popWindow dismissed");
					showChapterChoice(anchor, selectedBook, null, null);
				}
			});
		}
		
				
		gridViewBooks.setOnItemClickListener(new OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// selectedBook must be set before showChapterChoice, because that popup's item
				// click reads the field to build the reference. The preference is saved only after
				// the new popup is shown.
				Book b = (Book)parent.getItemAtPosition(position);
				if (b != null) {
					lastSelection = b.name;
					selectedBook = b;			
					popupWindow.dismiss();
					Log.d(logTag, "showBookChapterChoice popWindow dismissed");
					showChapterChoice(anchor, b, null, null);
					AppUtils.saveStringPref(context, "lastBookName", b.name);
				}				
			}
		});
	}	
}
