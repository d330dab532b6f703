/*
 * Shows the songs of one book or search result in a sortable list and opens the song viewer for
 * the tapped entry. onCreate takes its data from intent extras: a book entry, a list of encoded
 * search strings, or a ready song list. When only a book is given, loadSongList fills songList on
 * a worker thread and posts the adapter setup back through mainHandler. The fields songList,
 * selectedItem and activeBook are shared by sorting, searching, downloads and licensing.
 * pendingPurchaseType links a purchase callback to the music or sheet download that asked for it.
 */
package com.allero.hymnapps;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.AssetManager;
import android.content.res.TypedArray;
import android.graphics.Point;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.view.ContextMenu;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.AutoCompleteTextView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import app.ads.NoAdsProduct;
import com.allero.billing.Utils.InAppBillingActivity;
import com.allero.billing.Utils.PurchaseHelper;
import com.allero.chantsdesperance.R;
import com.google.firebase.appindexing.FirebaseAppIndex;
import com.google.firebase.appindexing.Indexable;

import app.ads.Crypto;
import app.ads.SpecialSearchUtil;
import app.ads.WpUtil;
import app.book.list.AlphaComparator;
import app.book.list.CustomListAdapter;
import app.book.list.NumberComparator;

import app.book.BookEntry;
import app.book.FavoritesList;
import app.songs.SongFilter;

import app.util.AppUtils;
import app.util.DownloadManager;
import app.util.StorageChecker;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Random;

public class SongPickerActivity extends AppCompatActivity {
	/**
	 * activeBook holds the url of the chosen entry; loadSongList matches it against "favorites",
	 * "songs" and other values to pick a loader, and it is forwarded to the viewer. title is only
	 * shown in the status line.
	 */
	String activeBook, title;
	TextView  statusText;
	/**
	 * Shared by the list adapter, the autocomplete adapter, SearchTask and the download methods;
	 * each loader replaces it wholesale instead of adding to it.
	 */
	ArrayList<BookEntry> songList;
	private ListView listView ;
	CustomListAdapter songAdapter;
	ImageButton sortNumButton,  sortAlphaButton, backButton,
			    exitButton ,aboutButton;
    Toast toast;
    String favoritesFileName;
    AutoCompleteTextView searchText;
    /**
     * Bound to the main looper, so worker threads and download callbacks post their view updates
     * through it.
     */
    Handler mainHandler;
    ProgressDialog progressDialog;
    PurchaseHelper billingHelper=null;
    private Integer[] backgroundIcons = {
		   R.drawable.bible1_small };
    final String listFileName= "list.txt";
    /**
     * Entry passed in as "praiseitem". loadSongListFromUrl appends the list file name to its url,
     * and downloadSheets reads its zipUrl, so both need it non-null.
     */
    BookEntry selectedItem=null;
    Activity hostActivity=null;
    String searchQuery = null;
     private Uri contentUri=null;
    private Uri documentUri=null;
    String filterText = "";
    /**
     * Song name passed as "extra", with underscores for spaces; loadSongList searches for it once
     * after the list is shown and then clears it.
     */
    String extraQuery=null;
    SpecialSearchUtil searchDialog=null;
    private it.sephiroth.android.library.tooltip.b_2 tooltipSequence = it.sephiroth.android.library.tooltip.b_2.h;
    /**
     * Set to "music" or "sheets" just before a purchase starts; the purchase listener checks it to
     * continue with the matching download and then resets it to null.
     */
    private String pendingPurchaseType=null;
    /**
     * Recomputed by updateSheetButtons; when true, the about button starts the sheet license flow
     * instead of the about screen.
     */
    boolean hasSheetDownloads=false;
        
    void setGotoNumberVisibility(int visibility){
    	// findViewById returns null when the layout has no such view, hence the check.
    	LinearLayout layoutGotoNumber =   (LinearLayout) findViewById(R.id.SongPickerLayoutGotoNumber);
    	if(layoutGotoNumber!=null)
    		layoutGotoNumber.setVisibility(visibility);
    }
    
    
    /**
     * Matches the query against every entry off the main thread. It returns null for an empty list
     * or no match, otherwise one tilde-joined string per hit in the field order toPraiseItem
     * decodes.
     */
    private class SearchTask extends AsyncTask<String, Void, ArrayList<String>> {
    	
    	
    	@Override
        protected void onPostExecute(ArrayList<String> result) {
    		// The dialog opened in onPreExecute is closed first, so it never stays over the
    		// results or the not-found message.
    		if ((progressDialog != null)) {
				progressDialog.cancel();
				progressDialog=null;
			}
    		
    		
    		searchQuery=null;
			if (result != null) {
				// doInBackground never returns an empty list, so a non-null result has at least
				// one hit. Several hits open a chooser, and a single hit opens the viewer
				// directly.
				if (result.size() > 1) {
					String[] searchResults=new String[result.size()];
					result.toArray(searchResults);
					showSearchResultsDialog(searchResults, searchQuery);	
				} else {
					String selection = result.get(0);
					openSearchResult(selection);
				}
			} else {
				// A null result means an empty list or no match, and both are reported as not
				// found.
				String title,message;
				title=  hostActivity.getString(R.string.notFound);
				message=hostActivity.getString(R.string.searchNotFound);
				
				AppUtils.showDialog(message, title, hostActivity);
				
			}
        }

        @Override
        protected void onPreExecute() {
        	super.onPreExecute();
	    	// searchQuery is set by startSearch before execute, so the message names the query
	    	// when there is one and falls back to a generic phrase otherwise.
	    	progressDialog = ProgressDialog.show(hostActivity,
					hostActivity.getString(R.string.searchingDlgTitle),
					hostActivity.getString(R.string.searchingDlgMsg)+
					(searchQuery !=null?" "+searchQuery : hostActivity.getString(R.string.yourLyric))
							);
        	
        	
        }
    	@Override
    	protected ArrayList<String> doInBackground(String... searchString) {
    		String query="";
    		if(songList == null || songList.size() < 1)
    			return null;
    		query = searchString[0];
    		// Line breaks are removed and runs of whitespace are collapsed. For example, "
    		// Amazing\n  grace " becomes "Amazing  grace" after trimming and removing the break,
    		// then "Amazing grace".
    		query = query.trim().replaceAll("\\n", "").replaceAll("\\r", "");
    		query = query.replaceAll("\\s{2,}"," ");
    		Log.d("SongPickerActivity", "doInBackground searching: "+searchString);
    		/*
    		 *   - url~title~index~Type~Info~category 
    		 */
    		ArrayList<String> searchResultList=new ArrayList<String>();
    		for(BookEntry item:songList){
    			if(AppUtils.matchesTitle(item.toString(), query)){
    				// Optional fields are appended only when set. The result is, for example,
    				// "u~Title~3~xml~i~c~e~a.mp3~12" when extra, musicFile and a positive
    				// sortNumber exist.
    				String matchedResult=item.url+"~"+item.title+"~"+
    									 item.index+"~"+item.type+"~"+
    									 item.info+"~"+item.category;
    				if(item.extra!=null)
    					matchedResult+="~"+item.extra;
    				
    				if(item.musicFile!=null)
    					matchedResult+="~"+item.musicFile;
    				if(item.sortNumber>0)
    					matchedResult+="~"+item.sortNumber;
    				
    				searchResultList.add(matchedResult);
    			}
    		}
    			
    		if(searchResultList.size()<1)
    			return null;
    		else
    			return searchResultList;
    		
    	}
    	
    }
    /**
     * The dropdown rows are the BookEntry objects given to the ArrayAdapter, so the cast holds.
     * Any failure is logged and the tap is ignored.
     */
    private AdapterView.OnItemClickListener autoCompleteClickListener= new AdapterView.OnItemClickListener() {
    	  @Override
    	  public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
    	    BookEntry book=null;
    	    Log.d("onItemClick"," arg0: "+parent.toString()+" arg2: "+position);
    		try{
		    	book=(BookEntry)parent.getItemAtPosition(position);
		    	Log.d("onItemClick","Item: "+book.title);
		 
		    	activateSongReader(book);
    		} catch(Exception xe){
    			Log.d("SongPickerActivity", xe.toString());
    		}
    	  }
    };

    
    AdapterView.OnItemClickListener listItemClickListener = new AdapterView.OnItemClickListener() {
 		@Override
 		public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
 			// Reads from the adapter rather than songList because sorting reorders the adapter's
 			// list, and the position refers to the order on screen.
 			BookEntry item=(BookEntry) listView.getAdapter().getItem(position);
 			activateSongReader(item);
 		}
 	};

	 View.OnClickListener buttonClickListener = new View.OnClickListener() {
		
		@Override
		public void onClick(View v) {
			// Every button bound in bindButtons shares this listener and is told apart by view id.
			switch(v.getId()){
			
			case R.id.ImgButBack:
				onBackPressed();
				break;
			case R.id.ImgButSortAlpha:
				sortByAlpha();
				break;
			case R.id.ImgButSortNum:
				sortByNumber();
				break;
			case R.id.SongPicker_imgButSearch:
				{
					// The search popup is created on the first click with the current songList and
					// reused afterwards.
					if(searchDialog==null){
						searchDialog=new SpecialSearchUtil(hostActivity);	                
		                searchDialog.setSongList(songList);
					}
					searchDialog.showSearchPopup(null, selectedItem, new Point(50,80), new Point(330,350));
				}
				break;
			case R.id.imageButAbout:
				try{
					Log.d("SongPickerActivity", "imageButAbout is clicked...");
					// When the list has downloadable sheets this button starts the sheet license
					// check; otherwise it opens the about screen.
					if(hasSheetDownloads)
						checkForSheetLicense2();
					else{
						Intent intent = new Intent(SongPickerActivity.this,
								AboutActivity.class);
						startActivity(intent);
					}
					
				} catch(Exception exb){
					Log.d("SongPickerActivity", "Exception calling checkForSheetLicense() "+exb.toString());
				}
				break;
				
			case R.id.imgButExit:
			try {
				Log.d("SongPickerActivity", "imgButExit clicked, calling CheckForLicenseToDownload()");
				// The exit button is used as the music download button; it goes through the
				// license and network checks first.
				checkForMusicDownload();
				} catch (Exception xe) {
					Log.d("SongPickerActivity", xe.toString());
				}
				break;
			
             case R.id.imgDelete:
            	 TextView autoSearchTextView= (TextView)findViewById(R.id.songPicker_autoCompleteTxt);
            	
            	 if(autoSearchTextView!=null)
                	 autoSearchTextView.setText("");
            	 
            	 break;
             default:
            	 break;
			}
			
			
		};
	}; 
 
    private void sortByAlpha(){
    	// A missing list shows a toast. A missing or empty adapter returns silently.
    	if ( songList==null ){
    			toast= Toast.makeText(this, hostActivity.getString(R.string.noItemInListToSortBy), Toast.LENGTH_LONG);
    			toast.show();
    			return;
    		}
    		
			if (songAdapter == null || songAdapter.getBooks().size() < 1)
				return;

			try {

				// Sorts the adapter's list in place and then notifies it, so later clicks by
				// position see the new order.
				Collections.sort(songAdapter.getBooks(), new AlphaComparator());
				songAdapter.notifyDataSetChanged();
			} catch (Exception xe) {
				Log.d("processSortByAlpha", "Error is sorting", xe);
			}

    	
    }
    
	private void sortByNumber() {
		if (songList == null) {
			toast = Toast.makeText(this, hostActivity.getString(R.string.noItemInListToSortBy),Toast.LENGTH_LONG);
			toast.show();
			return;
		}
		if (songAdapter == null || songAdapter.getBooks().size() < 1)
			return;

		
			try {

				// Same flow as sortByAlpha, but uses NumberComparator.
				Collections.sort(songAdapter.getBooks(), new NumberComparator());
				songAdapter.notifyDataSetChanged();
			} catch (Exception xe) {
				Log.d("processSortByNum", "Error is sorting", xe);
			}

	}
    
 
    private void startSearch(String query){
    	// Must be set before execute, because onPreExecute reads it for the progress message.
    	this.searchQuery=query;
    	new  SearchTask().execute(query);
    }
    
	@Override
	protected void onCreate(Bundle savedInstanceState) {
	
		super.onCreate(savedInstanceState);
	
		setContentView(R.layout.mainsongpicker);
		mainHandler=new Handler(Looper.getMainLooper());
		hostActivity = this;
	
		try{
			// Billing is set up only when the WpUtil store flag is false; failures are logged and
			// the screen still loads.
			if(!WpUtil.isAmazonApp)
				setupInAppBilling2();
		}catch(Exception xe){
			Log.d("SongPickerActivity", "Error setupInAppBilling() "+xe.toString());
		}
	
		Intent intent= getIntent();
		// The data sources are checked in order: the "praiseitem" entry, then "SearchResult"
		// strings, then a "songList" bundle entry.
		BookEntry item =(BookEntry) intent.getSerializableExtra("praiseitem");
		if(intent.hasExtra("extra")){
			extraQuery= intent.getStringExtra("extra");
			Log.d("SongPickerActivity", "Got Extra: "+extraQuery);
		}
		if(item!=null){
			selectedItem= item;
			activeBook=item.url;
			title =item.title;
		}
		else 
			if(intent.hasExtra("SearchResult")){
				// Each string is decoded by toPraiseItem. A malformed one ends the loop in the
				// catch, and the entries added before it are kept.
				ArrayList<String> searchResultsList = intent.getStringArrayListExtra("SearchResult");
				if(searchResultsList!=null){
					
					title= hostActivity.getText(R.string.found)+" "+ searchResultsList.size()+" "+ hostActivity.getText(R.string.titles);
					try{
						songList=new ArrayList<BookEntry>();
						for(String listItem:searchResultsList){
							BookEntry contentItem = toPraiseItem(listItem);
							songList.add(contentItem);
						}
						Log.d("onCreate-SongPicker", "list has now: "+songList.size());
					} catch(Exception xe){
						Log.d("SongPicker-OnCreate" ,"populating search result in list: "+xe.toString());
					}
					
				}
			}
		
			else{
				Bundle bundle = intent.getExtras();
				if(bundle.containsKey("songList")){
					songList=(ArrayList<BookEntry>)bundle.get("songList");	
					title= hostActivity.getText(R.string.found)+" "+ songList.size()+" "+ hostActivity.getText(R.string.titles);
				}
			}
		
		favoritesFileName= getResources().getString(R.string.favorityFile);
		searchText  = (AutoCompleteTextView) findViewById(R.id.songPicker_autoCompleteTxt);
		searchText.setOnItemClickListener(autoCompleteClickListener);
		/*  Custom search button clicked */ 
		ImageView searchButton = (ImageView)findViewById(R.id.imgSongPickerSearch);  
		searchButton.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				try {
					
					String query = searchText.getText().toString();
					// The query needs at least three characters; "ab" only shows a hint toast.
					if (query != null && query.length() > 2) {
						startSearch(query);
					} else {
						Toast.makeText(hostActivity, hostActivity.getString(R.string.enterValidSearchTitle),
								Toast.LENGTH_SHORT).show();

					}
				} catch (Exception xe) {
					Log.d("search excetion", "Exception: " + xe.toString());
				}

			}
		});
		
		
		setGotoNumberVisibility(View.GONE);
		
		statusText = (TextView) findViewById(R.id.txtStatus);
		bindButtons();
		
		
		try {
			// A list taken from the extras is shown at once. Otherwise loadSongList fetches one,
			// which needs activeBook from the "praiseitem" entry.
			if (songList != null && songList.size() > 0) {
				// show it
				statusText.setText(hostActivity.getText(R.string.activeBookTitle)+ " " + title);
				songAdapter = new CustomListAdapter(this, backgroundIcons, songList);
				if(listView==null){
				   listView = (ListView)findViewById(R.id.listView1);	
				}
				listView.setAdapter(songAdapter);
				listView.setOnItemClickListener(listItemClickListener);	
				// Autocomplete is attached unless the "disableAutoCompleSearch" preference is
				// true.
				if(!AppUtils.getBooleanPref(hostActivity, "disableAutoCompleSearch", false)){
	                 ArrayAdapter<BookEntry> adapter = new ArrayAdapter<BookEntry>(this,android.R.layout.simple_dropdown_item_1line, songList);
	                 searchText.setAdapter(adapter);
				}
				
				
				
			} else
				loadSongList();
		} catch (Exception xe) {
			Log.d("called configureActivityAsync", xe.toString());
		}
		
		try {
			Log.d("SongPickerActivity", "Checking if External Storage available");
			// Checks storage and creates the "music" folder on a worker thread; the outcome is
			// only logged.
			Runnable externalStorageChecker= new Runnable(){
				
				@Override
				public void run(){
					String message="";    
					if ( AppUtils.isExternalStorageAvailable(hostActivity) ){
						AppUtils.createFolder(hostActivity, "music");
						message= "External Storage is available and writeable and folder created.";
					}else{
						message="External Storage is not available or is Read-Only";
					}
				 Log.d("SongPickerActivity", message);
				}
			};
			new Thread(externalStorageChecker).start();
		} catch (Exception xe) {
			Log.d("Calling AutoCheckUpdateRunnable", xe.toString());
		}

		// A single entry opens the viewer straight away. A list of fewer than eight, on a fresh
		// start with the hasSongPickerBGImage resource set to "true", gets a random background.
		if(songList!=null)
			if(songList.size()==1){
				activateSongReader(songList.get(0));
			} else {
				if((songList.size() < 8) && savedInstanceState == null  &&
						getString(R.string.hasSongPickerBGImage).equalsIgnoreCase("true")){
					Log.d("onCreate", "savedInstanceState is null,setting new background");
					setSpecialBackground();
				}
			}
	
		
	}
	
    private void setSpecialBackground() {
		try {
			View view = findViewById(R.id.LLayoutListView_main);
			if (view != null) {
				
				TypedArray bgImageIntArray = getResources().obtainTypedArray(R.array.bgIntArray);
				int arrayItemCount = bgImageIntArray.length();
				Log.d("SongPickerActivity","setSpecialBackground() number of BG image found in array: "+arrayItemCount);
				// nextInt returns 0 to count minus one and throws for a count of 0; that exception
				// is caught below, leaving the background unchanged.
				int randomIndex = new Random().nextInt(arrayItemCount);
				Log.d("SongPickerActivity","setSpecialBackground() Random index: "+randomIndex);
				if (randomIndex < arrayItemCount) {
					view.setBackgroundResource(bgImageIntArray.getResourceId(randomIndex, 0));
				}
			}
		} catch (Exception xe) {
			Log.d("SongPickerActivity","setSpecialBackground() failed "+xe.toString());
		}
}
	
	/**
	 * Decodes url~title~index~type~info~category with optional extra, musicFile and sortNumber. At
	 * least six fields are required; fewer throw an index exception to the caller. A sortNumber
	 * that is not numeric is logged and the entry keeps its default.
	 */
	private BookEntry toPraiseItem(String itemData){
		BookEntry item=new BookEntry();
		/*
		 * url~title~index~type~info~category[~extra[~musicFile[~sortNumber]]]
		 */
		
		String parts[] = itemData.split("~");
		item.url=parts[0];
		item.title=parts[1];
		item.index=parts[2];
		item.type=parts[3];
		item.info=parts[4];
		item.category=parts[5];
		if(parts.length >6){
			item.extra=parts[6];
			if(parts.length >7){
				item.musicFile=parts[7];
				if(parts.length >8){
					try {
						item.sortNumber = Integer.parseInt(parts[8]);
					} catch (Exception e) {
						Log.d("convertToPraiseItem", e.toString());
					}
				}
			}
		}
		
		return item;
	}

	/**
	 * Every chosen result string is decoded back into a BookEntry and shown in the viewer.
	 */
	private void openSearchResult(String itemData){
		activateSongReader(toPraiseItem(itemData));
	}

	private void showSearchResultsDialog(String[] searchResultArray, String filterText){

     String[] displayarray =new String[searchResultArray.length];
     for(int idx=0;idx<searchResultArray.length;idx++){
    	 String itemData=searchResultArray[idx];
    	 String parts[] = itemData.split("~");
    	 // Only field 1, the title, is displayed. The tapped index selects the string at the same
    	 // position in searchResultArray.
    	 displayarray[idx] =parts[1];
     }
	   AlertDialog alert=new AlertDialog.Builder(hostActivity)
              .setTitle(hostActivity.getString(R.string.found) + " "+
                       searchResultArray.length+" " +
                       hostActivity.getString(R.string.wordSong))
              .setItems(displayarray,new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int which){
                	openSearchResult(searchResultArray[which]);
                }
              })
              .create();
      alert.show();
	}
	/*
	 *   Reloads the favorites list when a song was added to or removed from it
	 */
	
	 @Override
	  protected void  onActivityResult(int requestCode, int resultCode, Intent data){
		 super.onActivityResult(requestCode,resultCode,data);
		 // Only the favorites book reacts. The viewer reports "add" or "remove" as the intent
		 // action, and the list is then reloaded so it matches the stored favorites.
		 if(activeBook==null)
			 return;
			try{ 
				if (activeBook.equalsIgnoreCase("favorites") && data!=null)
				    {
			            String action = data.getAction();
						if(action!=null && (action.equalsIgnoreCase("add") || action.equalsIgnoreCase("remove"))){
								try {
									loadSongList();
								} catch (Exception xe) {
									Log.d("onActivityResult", xe.toString());
								}
						}
					}
			} catch (Exception xe) {
				Log.d("onActivityResult", xe.toString());
			}
		 
	  } 
	 
	 
	/**
	 * Runs on the loader thread. The base url comes from preferences, and the PDF base falls back
	 * to the same value. The guard keeps a repeated load from appending the list file twice, so
	 * ".../book1" becomes ".../book1/list.txt" only once.
	 */
	void loadSongListFromUrl() {
		SongFilter itemFilter = new SongFilter(this);
		
		String baseUrl= AppUtils.getStringPref(hostActivity, "PrimaryBaseUrl","https://songs.provider.example");
		itemFilter.setBaseUrl(baseUrl);
		
		itemFilter.setImageBaseUrl(baseUrl);
		itemFilter.setPdfBaseUrl(AppUtils.getStringPref(hostActivity, "PDFBaseURL", baseUrl));
		if (!selectedItem.url.endsWith("/"+listFileName))
			selectedItem.url += "/" + listFileName;
		songList = itemFilter.loadSongs(selectedItem);
		
		
	}
    
    /**
     * Unlike openSongViewer, this also passes the whole list and a start position to the viewer.
     */
    void openSongViewerAt(BookEntry songItem,  int position){
    	
		try{
			Intent intent = new Intent(SongPickerActivity.this,
					SongViewerActivity.class);
			intent.putExtra("SongBook", songItem);
			intent.putExtra("activebook", activeBook);
			intent.putExtra("SongList", songList);
			intent.putExtra("SongIndex", position);
			startActivityForResult(intent,0);
		}catch(Exception xe){
			Log.d("activateSongReader", "exception during attempt to activate: "+xe.toString());
		}
    	
    	
    }
    
    private void activateSongReader(BookEntry song){
    
    	try{
    		openSongViewer(song, null);
    	}catch(Exception xe){
    		Log.d("activateSongReader", "exception during attempt to activate: "+xe.toString());
    	}
    }
    
    /**
     * Starts the viewer for result, so onActivityResult can reload favorites afterwards.
     */
    private void openSongViewer(BookEntry song, String extraCommand) {
		try {
			Intent intent = new Intent(SongPickerActivity.this,
					SongViewerActivity.class);
			intent.putExtra("SongBook", song);
			intent.putExtra("activebook", activeBook);
			if(extraCommand!=null){
				intent.putExtra("extra", extraCommand);
			}

			if(hostActivity.getString(R.string.IsMusicSheetApp).equalsIgnoreCase("true")){
				/*
				 *   Use the image of page one of the PDF as image path
				 */
				intent.putExtra("isMusicScore", true);
				if(song.pdfUrl!=null && song.pdfUrl.length()> 1) {
					// For sheet apps the first page image path is derived from the PDF url:
					// ".../pdfs/h12.pdf" becomes ".../pdf_images/h12_001.jpg". This changes the
					// entry itself, and downloadSheets later selects entries by this imagePath.
					song.imagePath=song.pdfUrl.replace("pdfs", "pdf_images").replace(".pdf","_001.jpg");	
				}
			}
			startActivityForResult(intent, 0);
		} catch (Exception xe) {
			Log.d("activateSongReader",  "exception during attempt to activate: " + xe.toString());
		}

	}
    
    
	void loadFavorites(){
    	
		// Each stored favorites line passes through this Crypto: encode trims and encrypts, decode
		// decrypts, and null input gives null both ways.
		final Crypto crypto = new Crypto("FAVORITES_KEY_PLACEHOLDER");

		FavoritesList favoritesList = new FavoritesList(hostActivity, hostActivity
						.getString(R.string.favorityFile),
				new FavoritesList.FavoritesCodec() {

					@Override
					public String decode(String data) {
						if (data == null || crypto == null) {
							return null;
						}
						Log.d("SongPickerActivity", "Decrypting fav line: " + data);
						return crypto.decrypt(data);

					}

					@Override
					public String encode(String data) {
						if (data != null && crypto != null) {
							Log.d("SongPickerActivity", "Encrypting fav line: " + data);
							return crypto.encrypt(data.trim().getBytes());
						} else
							return null;
					}

				});
		// The file must be loaded before getFavorites is read; the result replaces songList.
		favoritesList.load();
		songList = favoritesList.getFavorites();
		
    }
    
    /*
	 * Loads songs preloaded in assets
	 */
	void loadContemporarySongs() {
		AssetManager assetManager = getAssets();
	
		try {
			// Lists the asset folder named by activeBook. Each file becomes an entry titled by the
			// text before ".xml", with a sequential index; for example "Grace.xml" gives the title
			// "Grace" and the url "songs/Grace.xml".
			String[] booksFromAssets = assetManager.list(activeBook);
			// An empty folder leaves songList as it was.
			if (booksFromAssets.length > 0) {
				songList = new ArrayList<BookEntry>();
				BookEntry item = null;
				int i = 0;
				for (String book : booksFromAssets) {
					item = new BookEntry();
					item.url = activeBook + "/" + book;
					item.title = book.substring(0,book.indexOf(".xml"));
					item.category = "Contemporary Songs";
					item.type = "xml";
					item.index = Integer.toString(i);
					songList.add(item);
					i++;
				}
				Log.d("initializeContemporarySongList", "Song count: " + i);
			}
		} catch (IOException e1) {
			e1.printStackTrace();
		}

	}
	/*
	 * Load songs from a specific folder in the assets folder
	 * 
	 */
	void loadSongsFromFolder(String folder, String filterString,
			String category, String type) {
		AssetManager assetManager = getAssets();

		String[] booksFromAssets = null;
		try {
			// Same as loadContemporarySongs, but the folder, the suffix cut from titles, the
			// category and the type are given by the caller.
			booksFromAssets = assetManager.list(folder);
			if (booksFromAssets.length <= 0)
				return;// no books exist

			songList = new ArrayList<BookEntry>();
			BookEntry item = null;
			int i = 0;
			for (String book : booksFromAssets) {
				// A file name without filterString makes substring throw. The per-file try skips
				// that file, and since i only counts added entries, the indexes stay contiguous.
				try {

					item = new BookEntry();
					item.url = folder + "/" + book;
					item.title = book.substring(0, book.indexOf(filterString));
					item.category = category;
					item.type = type;
					item.index = Integer.toString(i);
					songList.add(item);
					i++;

				} catch (Exception itemError) {
					Log.d("initializeSongFromFolder",
							"Exception: " + itemError.toString());
				}
			}
			Log.d("initializeSongFromFolder", "Song count: " + i);
		} catch (IOException e1) {
			e1.printStackTrace();
		}

	}
	
	void loadSongList() {
		// A null activeBook means there is nothing to load, since a list given in the extras was
		// already shown by onCreate.
		if (activeBook == null){
			return;
		}
		statusText.setText(" " + hostActivity.getString(R.string.activeBookTitle) + " " + title);
		/*
		 * Load songs in background thread
		 */
		Runnable songLoader = new Runnable() {
			@Override
			public void run() {
				
				// The loader is chosen by activeBook: "favorites", the "songs" asset folder, a
				// "folder" type entry read from assets, or otherwise the remote list.
				if (activeBook.equalsIgnoreCase("favorites")) {
					loadFavorites();
				} else if (activeBook.equalsIgnoreCase("songs")) {
					loadContemporarySongs();
				} else {
					if(selectedItem!=null && selectedItem.type!=null && selectedItem.type.equalsIgnoreCase("folder")) {
						Log.d("configureActivityAsync", "Here to process folder based...");
						loadSongsFromFolder(activeBook, ".txt", "Perfect mix", "txt");
					} else
						loadSongListFromUrl();
					
				}
				// A null list is only logged, and the screen keeps whatever it showed before.
				if (songList != null) {
					if(searchText!=null){
						// Adapters are views' data, so they are attached on the main thread
						// through mainHandler rather than from this loader thread.
						mainHandler.post(new Runnable() {
							@Override
							public void run() {
								ArrayAdapter<BookEntry> adapter = new ArrayAdapter<BookEntry>(SongPickerActivity.this,
											android.R.layout.simple_dropdown_item_1line, songList);
								if(!AppUtils.getBooleanPref(hostActivity, "disableAutoCompleSearch", false))
									searchText.setAdapter(adapter);
							}
						});
					}
					
					// The caller's extras are read here, before the setup is posted, and the
					// runnable uses them afterwards.
					final Bundle callerIntentBundle = hostActivity.getIntent().getExtras();
                    Runnable initAdapter= new Runnable(){
								
						@Override
						public void run(){
							songAdapter = new CustomListAdapter(SongPickerActivity.this,
									backgroundIcons, songList);
							if (listView == null) {
								listView = (ListView) findViewById(R.id.listView1);
							}
							listView.setAdapter(songAdapter);
							listView.setOnItemClickListener(listItemClickListener);	
							try {
								// The tutorial is considered only when the list has music files;
								// the check also refreshes the button visibility.
								if(updateSheetButtons())
									initiateTutorialIfNeeded();
								
							} catch (Exception xe) {
								Log.d("SongPickerActivity", xe.toString());
							}
							// A pending extraQuery takes precedence over a "song" extra. It is
							// cleared after use so a later reload, such as after a favorites
							// change, does not search again.
							if (extraQuery != null) {
								try {
									// extraQuery holds the song we are looking for, with _ in place of spaces
									String query = extraQuery.replaceAll("_"," ");
									Log.d("AppIndexing", "Abut to call search with: "+query );
									startSearch(query);
									extraQuery = null;
								} catch (Exception xe) {
									Log.d("SongPickerActivity", "searching for Extra failed "+xe.toString());
								}
							} else{
								// A "song" entry in the caller's extras opens the viewer at
								// position 0 of the loaded list.
								if (callerIntentBundle!=null && callerIntentBundle.containsKey("song")) {
									Log.d("SongPickerActivity",
											"Activating SongViewer from existing song...");
									final BookEntry item = (BookEntry) callerIntentBundle
											.get("song");
									openSongViewerAt(item, 0);
								}
							}	
						}
					};
					mainHandler.post(initAdapter);				
					
				} else {
					Log.d("ListIsNull", "List should not be null, post a msg");
				}

			}
		};
		new Thread(songLoader).start();
	}
    
    @Override 
    public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
    	
    	super.onCreateContextMenu(menu, v, menuInfo);
    	
    }
    
    @Override
    protected void onDestroy() {
       super.onDestroy();
    	
    	try{
    		
			// Releases the billing helper created in setupInAppBilling2 and clears the field so it
			// is released only once.
			if (billingHelper != null) {
				
				billingHelper.destroy();
				billingHelper = null;
			}
			
			
    	}catch(Exception xe){
    		Log.d("SongPickerActivity", "onDestroy "+xe.toString());
    	}
       
    }
    
    @Override
    protected void onPause()
     {
       super.onPause();
       
    }
    
    @Override
    protected void onRestart() {
    	super.onRestart();
    	 
    	 Log.d("SongPicker", "on restart");
    	
    }
    
    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
    	 super.onRestoreInstanceState(savedInstanceState);
    }

    @Override
    protected void onResume() {
    	super.onResume();
    	 Log.d("SongPicker", " on resume...");
    	try {
			Log.d("SongPicker", "Checking for external storage availability.");
			if (AppUtils.isExternalStorageAvailable(this)) {
				Log.d("SongPicker", "External Storage is available...");

				// The download button is shown only when storage is available and the list has
				// entries; updateSheetButtons can still hide it later.
				if (exitButton!=null && songList != null	&& songList.size()>0) {
                    exitButton.setVisibility(View.VISIBLE);		
					}
			} else {
				exitButton.setVisibility(View.GONE);
				Log.d("SongPicker", "External Storage is NOT available");
		}
		} catch (Exception xe) {
			Log.d("SongPicker", xe.toString());
		}
    
}
    
    @Override 
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
    }
    

	/**
	 * Pushes one Indexable built from the given title and the description and web url resource
	 * strings.
	 */
	private void indexForFirebase(String initialTitle) {

		String descriptionText = getString(R.string.Description_);
		String web_url = getString(R.string.Web_URL);
		Log.d("SongPickerActivity","Attempting to Firebase Index: "+initialTitle);

		FirebaseAppIndex.getInstance(this).update(new Indexable.Builder()
				.setName(initialTitle)
				.setDescription(descriptionText)
				.setUrl(web_url)
				.build());
	}

	@Override
   	public void onStart() {
		super.onStart();
		// Falls back to the app name when no entry with a title was passed in; indexing errors are
		// ignored so the screen still starts.
		String indexTitle=getString(com.amazon.admob_adapter.R.string.app_name);
		if(selectedItem!=null && selectedItem.title!=null)
			indexTitle = selectedItem.title;
		try{
			indexForFirebase(indexTitle);
		}catch(Exception  xe){}
	}

	@Override
	public void onStop() {
		Log.d("debug", "onStop()");
		super.onStop();
	}
	 /**
	  * Scans songList for music files ending in .mid or .mp3, in any case, and for sheet files
	  * ending in .pdf or jpg, matched case-sensitively. The exit button is visible only when music
	  * exists. When exitButton is null nothing is scanned and both results stay false. Returns
	  * whether music files exist.
	  */
	 private boolean updateSheetButtons()
   	 {
   		 boolean hasMusicFiles=false;
   		 hasSheetDownloads=false;
   		if(exitButton!=null) {
   			if(songList!=null && songList.size() > 0) {
                    for(BookEntry item:songList)
                    		if(item.musicFile!=null && (item.musicFile.toLowerCase().endsWith(".mid") || item.musicFile.toLowerCase().endsWith(".mp3"))){
                    			hasMusicFiles=true;   
                    			break;
                    		}
					for (BookEntry item : songList)
						if (item.pdfUrl!=null && (item.pdfUrl.endsWith(".pdf") || item.pdfUrl.endsWith("jpg"))) {
							hasSheetDownloads=true;
							break;
						}
   			}
					
					if(!hasMusicFiles)
						exitButton.setVisibility(View.GONE);
					else
						exitButton.setVisibility(View.VISIBLE);
					if(hasSheetDownloads){
						// The about button first gets the sheet download icon and is then hidden
						// while sheets exist.
						aboutButton.setImageResource(R.drawable.download_sheet);
						Log.d("SongPickerActivity", "Hiding button that was set to download MusicSheets");
						aboutButton.setVisibility(View.GONE);
					}
                          
		}
		return hasMusicFiles;
   	 }
	
	@Override
	public void onBackPressed() {
		super.onBackPressed();
	}
	  
	private void setupInAppBilling2() {
		Log.d("SongPickerActivity", "setupInAppBilling() for music license.");

		if (billingHelper == null)
			billingHelper = new PurchaseHelper(this);

		
		// The listener must be in place before startBilling below, so purchase results reach it.
		billingHelper.setPurchaseListener(new PurchaseHelper.PurchaseListener() {

			@Override
			public void onPurchaseSucceeded(NoAdsProduct purchaseItem) {
				 
					if (purchaseItem != null) {
						
						String sku = purchaseItem.sku;
						if (sku == PurchaseHelper.musicSku  ||
								sku == PurchaseHelper.musicSubscriptionSku) {
							// A music purchase turns on WpUtil.musicEnabled, and it continues the
							// download only when checkForMusicDownload set the pending type to
							// "music".
							WpUtil.musicEnabled = true;
							Log.d("SongPickerActivity", "purchaseSucceeded Music License will be enabled: "+purchaseItem.sku);
							if(pendingPurchaseType!=null && pendingPurchaseType.equalsIgnoreCase("music")){
								pendingPurchaseType=null;
								downloadMusicFiles();
							}
						} else{
							// A purchase whose sku matches skuHymnBook continues the sheet
							// download only when purchaseSheetLicense set the pending type to
							// "sheets".
							if (sku.equalsIgnoreCase(hostActivity.getString(R.string.skuHymnBook))) {
								if(pendingPurchaseType!=null && pendingPurchaseType.equalsIgnoreCase("sheets")){
									downloadSheets();
									pendingPurchaseType=null;
								}
							}
						}
					}


			}
			@Override
			public void onPurchaseFailed2(String sku, int resultCode) {
			}

		});

		billingHelper.startBilling();

	}
	
	
	 private void initiateTutorialIfNeeded() {
					
		 // The tutorial is shown only when both WpUtil flags are true.
		 if(WpUtil.adsFlag && WpUtil.purchaseInProgress){
			  initiateTutorial(false);
		 }
	 }
	 
	 private void initiateTutorial(boolean force){
		 // force=true skips the check for "tutorial already done".
		 if(!force && AppUtils.getBooleanPref(hostActivity, "SongPickerActivity-tutorial", false)){
			 Log.d("SongPickerActivity", "initiateTutorial() user completed tutorial do not show again.");
			 return;
		 }
		 /*
		  * Wait about a second so the screen is rendered before the tutorial
		  */
		 new Thread(new Runnable() {
		        public void run() {
		        	try {
						// Sleeps 1001 ms on a worker thread, then builds the tips on the main
						// thread through mainHandler.
						Thread.sleep(1001);
					} catch (InterruptedException e2) {
						e2.printStackTrace();
					}
		        	mainHandler.post(new Runnable() {
		                public void run() {
							// Button visibility is recomputed here so the tip map names only
							// buttons that match the current list: sheets, music, and always
							// search.
							boolean hasMusicFiles=updateSheetButtons();
							HashMap<Integer, String> map = new HashMap<Integer,String>();
							if (hasSheetDownloads) {
								map.put(R.id.imageButAbout, hostActivity.getString(R.string.sheetDownloadMsg));
							}
							
							if (hasMusicFiles) {
								map.put(R.id.imgButExit, hostActivity.getString(R.string.musicDownloadTip));
							}
			
							map.put(R.id.SongPicker_imgButSearch, hostActivity.getString(R.string.SearchTutorialMsg));
							
							Log.d("SongPickerActivity", "Calling WpUtil.ShowTipTargetSequence(ctx,map)");
							try {
								WpUtil.showTipSequence(hostActivity, map, "SongPickerActivity-tutorial");
							} catch (Exception xe) {
								Log.d("SongPickerActivity", "WpUtil.ShowTipTargetSequence(ctx,map) failed " + xe.toString());
							}
						}
					});

				}
			}).start();
	}
	
	void bindButtons(){
		sortNumButton = (ImageButton) findViewById(R.id.ImgButSortNum);
		sortAlphaButton = (ImageButton) findViewById(R.id.ImgButSortAlpha); 
	        sortAlphaButton.setOnClickListener(buttonClickListener);
			sortNumButton.setOnClickListener(buttonClickListener);
			backButton = (ImageButton) findViewById(R.id.ImgButBack);
			backButton.setOnClickListener(buttonClickListener);
			aboutButton=(ImageButton) findViewById(R.id.imageButAbout);
			aboutButton.setOnClickListener(buttonClickListener);
			exitButton = (ImageButton)findViewById(R.id.imgButExit);
			// Only the exit button is checked for null; the other buttons must exist in the layout
			// or this throws.
			if(exitButton!=null)
			  exitButton.setOnClickListener(buttonClickListener);
			ImageButton searchPopupButton = (ImageButton) findViewById(R.id.SongPicker_imgButSearch);
			searchPopupButton.setOnClickListener(buttonClickListener);
			
            ImageButton deleteButton = (ImageButton) findViewById(R.id.imgDelete);
            deleteButton.setOnClickListener(buttonClickListener);
            
	}
	 
	 private void purchaseMusicLicense(){
		// Acts only when the WpUtil store flag is true. InAppBillingActivity receives the music
		// product and the preference "validMusicLicense" with the value true, to store once the
		// purchase succeeds.
		if(WpUtil.isAmazonApp){
			  NoAdsProduct noAdVersion=new NoAdsProduct(getString(R.string.skuMusicId),R.string.payforMusicExplain,NoAdsProduct.ManagementType.MANAGED);	
			  Intent intentMyAdFree= new Intent(hostActivity,InAppBillingActivity.class);
			  intentMyAdFree.putExtra("Catalog", noAdVersion);
			  intentMyAdFree.putExtra("settingKey", "validMusicLicense");
			  intentMyAdFree.putExtra("settingValue", true);
			   startActivity(intentMyAdFree);
		}
	}
	  
	 private void checkForMusicDownload(){
		 boolean hasLicense=false;
         // A license is required only when the mustBuyMusicLicense resource is "true"; then either
         // the "validMusicLicense" or the "MusicSubscription" preference is enough.
         if(getString(R.string.mustBuyMusicLicense).equalsIgnoreCase("true"))
		    hasLicense= (AppUtils.getBooleanPref(this, "validMusicLicense", false) || AppUtils.getBooleanPref(this,"MusicSubscription", false));
         else{
        	 hasLicense=true;
         }
		if(!hasLicense){
				AppUtils.showYesNoDialog(
						getString(R.string.BuyMusicForDownloadMsg), SongPickerActivity.this,
						new DialogInterface.OnClickListener() {
							
							@Override
							public void onClick(DialogInterface dialog, int which) {
								// The pending type is set before the purchase starts so that the
								// billing listener can continue with downloadMusicFiles.
								pendingPurchaseType="music";
								if (WpUtil.isAmazonApp)
									purchaseMusicLicense();
								else WpUtil.initiateMusicPurchase(hostActivity, PurchaseHelper.musicSku, billingHelper);
							}
						});
		}
		else{
			/*
			 *  Check for internet access before triggering download
			 */
			boolean canDownload=false;
			// Without a network only a message is shown; with one, the user confirms before the
			// download starts.
			if(!AppUtils.isNetworkAvailable(hostActivity)){
				  AppUtils.showMessage(hostActivity.getString(R.string.noInternetDetectedMsg), hostActivity);
			}
			else
				canDownload=true;
		if(canDownload){
					String messageToUser=hostActivity.getString(R.string.askDownloadMusic);

					
					AppUtils.showYesNoDialog(messageToUser, hostActivity, new DialogInterface.OnClickListener() {
						
						@Override
						public void onClick(DialogInterface dialog, int which) {
							Log.d("SongPickerActivity", "YES Selected to download Music");
							downloadMusicFiles();
							
						}
					});
			}
		}	
		
	}
	 
	 private void downloadMusicFiles(){
		 if(songList==null)
			 return;
		
		 ArrayList<String> musicFileList= new ArrayList<String>(songList.size());
		 for(BookEntry item:songList){
			 // Only musicFile values longer than one character are collected; an empty collection
			 // gives a toast and no download.
			 if( (item.musicFile!=null) && item.musicFile.length() > 1)
				 musicFileList.add(item.musicFile);
			 
		 }
		 if(musicFileList.size()<1){
			 Toast.makeText(this, getString(R.string.nothingToDownloadMsg), Toast.LENGTH_SHORT).show();
			 return;
		 }
		 DownloadManager download= new DownloadManager(
                 this, "music", musicFileList);
         download.setShowProgress(true,hostActivity.getString(R.string.downloadingMusicMsg));
         
         // Both callbacks show UI through mainHandler, so they work whichever thread
         // DownloadManager calls them on.
         download.setDownloadListener(new DownloadManager.DownloadListener2() {
			
			@Override
			public void onDownloadError(String file, String message) {
				final String errorMessage=message;
				
				mainHandler.post(new Runnable() {
                    public void run() {
                        AppUtils.showMessage(hostActivity.getString(R.string.DownloadFailed)+"\n"+errorMessage,hostActivity);
                    }
                });
				
			}
			
			@Override
			public void onDownloadComplete(String message) {
				mainHandler.post(new Runnable() {
                    public void run() {
                        Toast.makeText(hostActivity,hostActivity.getString(R.string.musicFilesDownloadedSuccessfully),Toast.LENGTH_LONG).show();
                    }
                });
				
				
			}
		});
         download.start();
	 }
	 private void checkForSheetLicense2(){
		 Log.d("SongPickerActivity","checkForSheetLicense() ");
		 String requiredString= hostActivity.getString(R.string.skuHymnBook);
			// A sku resource of "none" turns sheet downloads off without any prompt.
			if( requiredString.equalsIgnoreCase("none")){
				Log.d("SongPickerActivity", "Music Sheet SKU is NONE, so NO Prompt");
				return;
			}
			
				// Devices above Android 9 (API 28) only get a message and no download.
				if(Build.VERSION.SDK_INT > Build.VERSION_CODES.P){
					AppUtils.showMessage(hostActivity.getString(R.string.MusicSheetDownloadNotOnYourDevice), hostActivity);
					                                
					return;
					
				}
			   
				// The license is a boolean preference named after the sku with "-license"
				// appended.
				boolean hasSheetLicense = AppUtils.getBooleanPref(hostActivity, requiredString+"-license", false);
				if(hasSheetLicense){
					Log.d("SongPickerActivity","checkForSheetLicense() sheetlicense is found, initialing sheet download");
					downloadSheets();
					return;
				}
			Log.d("SongPickerActivity","checkForSheetLicense() sheetlicense is NOT found.");
			
			 AppUtils.showYesNoDialog(getString(R.string.BuySheetForDownloadMsg), this,new DialogInterface.OnClickListener() {
				
				@Override
				public void onClick(DialogInterface dialog, int which) {
					purchaseSheetLicense(requiredString);
				}
			});
			
		 	
	 }
	
	 private void downloadSheets(){
     final WpUtil wpUtil = new WpUtil(hostActivity,mainHandler);
     StorageChecker fileChecker = new StorageChecker(hostActivity, mainHandler);
  		File downloadFolder;
  		boolean haveSpace=false;
     	if(AppUtils.isExternalStorageAvailable(hostActivity)){
  				downloadFolder= AppUtils.getExternalFolder(hostActivity, "sheetFld");
  				// about 400 MB are needed for the sheets
  				haveSpace= fileChecker.hasExternalSpace(400*1l*1024*1024);
  		}else{
  			downloadFolder= hostActivity.getDir("sheetFld", MODE_PRIVATE);
  			haveSpace= fileChecker.hasInternalSpace(400*1l*1024*1024);
  		}
  	
  		Log.d("SongPickerActivity", "Creating folder: "+downloadFolder); 
  		// The folder is created before the space check, so it exists even when the download is
  		// refused.
  		downloadFolder.mkdir();
  		
  		if(!haveSpace){
  			String errorMessage= hostActivity.getString(R.string.NotEnoughSpace);
  			Log.d("SongPickerActivity", "checkAndDownloadSheets() Your device does Not have enough space for download existing");
  			AppUtils.showMessage(errorMessage, hostActivity);
  			return;
  		}
  		final 	File targetFolder= downloadFolder;
  	
  		long sizeRequired=400;
  		String placeHolderText = hostActivity.getString(R.string.StorageRequiredMsg);
  		// "###" in the message is replaced by the 400 MB figure shown to the user.
  		placeHolderText = placeHolderText.replace("###", sizeRequired+"");	
  		AppUtils.showYesNoDialog(placeHolderText, hostActivity, 
  				new DialogInterface.OnClickListener() {

  			@Override
  			public void onClick(DialogInterface dialog, int which) {
  				Log.d("SongPickerActivity", "Yes to download Music Sheets selected");
  			ArrayList<BookEntry> items= new ArrayList<BookEntry>();	
  			// An entry with a zipUrl longer than two characters is downloaded as a whole.
  			// Otherwise each song whose imagePath ends in .jpg or .png is included; openSongViewer
  			// sets those paths for sheet apps.
  			if(selectedItem.zipUrl!=null && selectedItem.zipUrl.length()> 2){
				items.add(selectedItem);
			}else{
				Log.d("SongPickerActivity","zipUrl is null, so let check each PraiseItem for jpg or png list size: "+songList.size() );
				for(BookEntry song:songList){
					if(song.imagePath!=null && (
		  					song.imagePath.endsWith(".jpg") || song.imagePath.endsWith(".png")
		  					)){
						items.add(song);
					}
				}
				
			}
  				Log.d("SongPickerActivity", "Calling checkAndDownloadSheets() with "+items.size()+" items");
  				
  				wpUtil.checkAndDownloadSheets(targetFolder, items,true);
  			}
  			
  		});
   }
		 
	 
	private void purchaseSheetLicense(String sku){
		// Marks the pending purchase as "sheets" so a successful purchase continues with
		// downloadSheets.
		pendingPurchaseType="sheets";
		WpUtil.initiateGenericFeaturePurchase(this, sku, billingHelper);
		
	}

}
