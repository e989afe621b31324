/*
 * Shows the saved favorite trains as a list, opens a detail screen when a row is tapped, and lets
 * the user multi-select rows to delete them with an undo option. Each favorite is one " & "-joined
 * string in the shared data array. onCreate, doAction and onUndo all reload that array from
 * DatabaseLayer's favorites table, re-register its notifications, and rebuild the adapter through
 * fillAdapter, so list positions keep matching array indexes. doAction saves the deleted rows in
 * wordscopied so that onUndo can insert them again, and both then push the new count to
 * MainActivity.
 */
package egypt.trains;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Parcelable;
import android.preference.PreferenceManager;
import android.support.v7.app.AppCompatActivity;
import android.view.ActionMode;
import android.view.Gravity;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.google.android.gms.ads.InterstitialAd;

import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;

public class FavoriteActivity extends AppCompatActivity implements UndoBarController.UndoListener{

	/**
	 * Rows removed by the latest delete, kept so onUndo can insert them again; each delete
	 * replaces the list.
	 */
	private List<String> wordscopied;
	private String tableName = "";
	private DatabaseLayer db;
	private SelectionAdapter mAdapter;
	private ListView listView1;
	/**
	 * Current favorite rows, indexed the same as the list; null when the table has no rows.
	 */
	private String[] data;
	/**
	 * Built once in onCreate, so a change to the time-format preference shows only when the screen
	 * is created again.
	 */
	private SimpleDateFormat dateFormat_2;
	private UndoBarController mUndoBarController;
	private LinearLayout ly;
	private String languageCode;

	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_favorite);
		AdManager.getInstance();
		InterstitialAd ad = AdManager.getAd();
		// The interstitial appears only while AdManager.Count is below 1, and showing it raises
		// the count, so this screen stops showing it once the count reaches 1.
		if (ad.isLoaded() && AdManager.Count < 1) {
			ad.show();
			AdManager.Count++;
		}
		getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);
		ly = (LinearLayout) findViewById(R.id.layoutEmpty);

		// Defaults to true, the 24-hour pattern; false gives 12-hour with a marker, e.g. 14:05
		// becomes "02:05 PM".
		boolean returnValue = PreferenceManager.getDefaultSharedPreferences(this).getBoolean("changeFormat", true);
		String prefFormat;
		if (returnValue) {
			prefFormat = "HH:mm";
		}else{
			prefFormat = "hh:mm a";
		}
		dateFormat_2 = new SimpleDateFormat(prefFormat);
		
		languageCode = this.getResources().getConfiguration().locale.getLanguage();

		tableName = "FavoritesTable";

		db = new DatabaseLayer(this);
		// An IOException is only logged, and the favorites search below still runs.
		try {
			db.createDataBase();
		} catch (IOException e) {
			e.printStackTrace();
		}

		String[][] rows = db.doSearchFavorites(tableName);
		data = rows[0];
		// Notifications are registered again from the current rows before any list UI is built.
		db.AddAllNotifications(data);
		// With no favorites, only the empty layout is shown; the list listeners and the undo bar
		// controller are never created.
		if (data == null) {
			ly.setVisibility(View.VISIBLE);
		} else {

			fillAdapter();

			listView1 = (ListView) findViewById(R.id.list2);
			listView1.setAdapter(mAdapter);
			listView1.setChoiceMode(ListView.CHOICE_MODE_MULTIPLE_MODAL);
			listView1.setMultiChoiceModeListener(new AbsListView.MultiChoiceModeListener() {
				// Counts checked rows for the action-mode title; reset when the mode starts and on
				// delete.
				private int nr = 0;

				@Override
				public boolean onPrepareActionMode(ActionMode mode, Menu menu) {
					return false;
				}

				@Override
				public void onDestroyActionMode(ActionMode arg0) {
					mAdapter.clearSelection();
				}

				@Override
				public boolean onCreateActionMode(ActionMode arg0, Menu menu) {
					nr = 0;
					getMenuInflater().inflate(R.menu.contextual_menu, menu);
					return true;
				}

				@Override
				public boolean onActionItemClicked(ActionMode mode, MenuItem item) {
					switch (item.getItemId()) {
						case R.id.item_delete:
							nr = 0;
							doAction(mode);
							break;
						case R.id.item_checkAll:
							int x = mAdapter.getCount();
							// When nothing or every row is counted, check-all acts as clear and
							// closes the mode; otherwise it checks every row, and nr is zeroed
							// first so the check callbacks rebuild the count.
							if (nr <= 0 || nr == x) {
								nr = 0;
								mAdapter.clearSelection();
								mode.finish();
							} else {
								nr = 0;
								for (int i = 0; i < x; i++) {
									listView1.setItemChecked(i, true);
								}
							}
							mode.setTitle(nr + " selected");
							break;
						default:
					}
					return false;
				}

				@Override
				public void onItemCheckedStateChanged(ActionMode mode, int position, long id, boolean checked) {
					if (checked) {
						nr++;
						mAdapter.setNewSelection(position, checked);
					} else {
						nr--;
						mAdapter.removeSelection(position);
					}
					mode.setTitle(nr + " selected");
				}
			});

			listView1.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
				@Override
				public boolean onItemLongClick(AdapterView<?> parent, View v, int pos, long id) {
					// A long press flips the row using the adapter's own selection map as the
					// current state.
					listView1.setItemChecked(pos, !mAdapter.isPositionChecked(pos));
					return false;
				}
			});

			listView1.setOnItemClickListener(new AdapterView.OnItemClickListener() {
				@Override
				public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

					// Field use: arr[0] is shown as the train number, arr[4] must parse as an int
					// train ID, arr[5] and arr[6] are station keys turned into names, and arr[7]
					// is passed on as the second train number.
					String[] arr = data[position].split(" & ");

					String title;

					if (languageCode.equalsIgnoreCase("ar")) {
						title = "رقم القطار ";
					} else {
						title = "Train Num ";
					}

					String title2;

					if (languageCode.equalsIgnoreCase("ar")) {
						title2 = db.getStationName(arr[5]) + "   الى   " + db.getStationName(arr[6]);
					} else {
						title2 = db.getStationName(arr[5]) + "  to   " + db.getStationName(arr[6]);
					}
					// For an English row with arr[0] "905" the title reads "Train Num 905  "
					// followed by the from and to station names joined by "  to   ".
					title = title + arr[0] + "  " + title2;
					openDetailedResults(Integer.parseInt(arr[4]), title, arr[7], db.getStationName(arr[5]), db.getStationName(arr[6]));

				}
			});
			mUndoBarController = new UndoBarController(findViewById(R.id.undobar), this);
		}

	}
	
	/**
	 * Any exception from building or starting the intent is swallowed, so a failed launch just
	 * leaves the list open.
	 */
	private void openDetailedResults(int trainID, String trainNo, String tN, String startStation, String arriveStation){
		try {
			Intent detailedIntent = new Intent(this, DetailedResultsActivity.class);
		    detailedIntent.putExtra("TrainID", trainID);
		    detailedIntent.putExtra("TrainNumber", trainNo);
		    detailedIntent.putExtra("TrainNumber2", tN);
		    detailedIntent.putExtra("ArriveStation", arriveStation);
		    detailedIntent.putExtra("StartStation", startStation);
		    startActivity(detailedIntent);
		} catch (Exception e) {
			
		}
	}
	
	/**
	 * Requires data to be non-null; makes one route title per row and a new adapter, whose getView
	 * reads times and train numbers from the outer data field.
	 */
	private void fillAdapter(){

		String[] newObjs=new String[data.length];

		for (int i = 0; i < data.length; i++) {
			String title;
			if (languageCode.equalsIgnoreCase("ar")) {
				title = db.getStationName(data[i].split(" & ")[5]) + "   الى   " + db.getStationName(data[i].split(" & ")[6]);
			} else {
				title = db.getStationName(data[i].split(" & ")[5]) + "  to   " + db.getStationName(data[i].split(" & ")[6]);
			}
			newObjs[i] = title;
		}


		if (languageCode.equalsIgnoreCase("ar")) {
			mAdapter = new SelectionAdapter(FavoriteActivity.this, R.layout.row_list_item2_ar, R.id.title, newObjs, data);
		} else {
			mAdapter = new SelectionAdapter(FavoriteActivity.this, R.layout.row_list_item2, R.id.title, newObjs, data);
		}
	}

	/**
	 * Scans every adapter position for checked rows and quotes each one into a comma-separated
	 * list, e.g. rows r1 and r2 give "'r1','r2',", which is then passed to DeleteFrom.
	 */
	private void doAction(ActionMode mode) {
		wordscopied = null;
		ly.setVisibility(View.INVISIBLE);
		wordscopied = new ArrayList<String>();
		int x = mAdapter.getCount();
		String words = "";
		ArrayList<Integer> Ids = new ArrayList<Integer>();
		ArrayList<String> Datas = new ArrayList<String>();
		for (int i = 0; i < x; i++) {
			if (mAdapter.isPositionChecked(i)) {
				String toRemove = data[i];
				words += "'" + data[i] + "',";

				wordscopied.add(toRemove);

				Ids.add(Integer.parseInt(data[i].split(" & ")[0]));
				Datas.add(data[i]);
			}
		}
		if (words != "") {
			// Drops the trailing comma, so "'r1','r2'," becomes "'r1','r2'".
			words = words.substring(0, words.length() - 1);

			db.DeleteFrom(tableName, words);

			for (int i = 0; i < Ids.size(); i++) {
				// Each notification is removed using the row's leading number and its full text.
				db.DeleteNotification(Ids.get(i), Datas.get(i));
			}
			// Reloaded from the table rather than edited in place, so indexes match the rebuilt
			// adapter.
			data = db.doSearchFavorites(tableName)[0];

			db.AddAllNotifications(data);
			if (data != null) {
				try {
					// The new adapter also starts with an empty selection map.
					mAdapter = null;
					fillAdapter();
    				listView1.setAdapter(mAdapter);
				} catch (Exception e) {

				}
				ly.setVisibility(View.INVISIBLE);
			} else {
				ly.setVisibility(View.VISIBLE);
				// When the last favorite is gone the list is hidden; onUndo makes it visible
				// again.
				listView1.setVisibility(View.INVISIBLE);
			}
		}
		updateFavoritesCount();
		// The undo bar appears after every delete action, and the action mode is finished last.
		mUndoBarController.showUndoBar(false, getString(R.string.undobarmessage), null);
		mode.finish();
	}

	@Override
	public void onUndo(Parcelable token) {
		try {
			

			for (int i = 0; i < wordscopied.size(); i++) {
				db.InsertWord(tableName, wordscopied.get(i));
			}

			data = db.doSearchFavorites(tableName)[0];

			db.AddAllNotifications(data);
			
			if (data != null) {
				try {
					ly.setVisibility(View.INVISIBLE);
    				listView1.setVisibility(View.VISIBLE);
    				mAdapter = null;
    				fillAdapter();
    				listView1.setAdapter(mAdapter);
				} catch (Exception e) {

				}
				ly.setVisibility(View.INVISIBLE);
			} else {
				ly.setVisibility(View.VISIBLE);
				listView1.setVisibility(View.INVISIBLE);
			}
			updateFavoritesCount();
		} catch (Exception e) {

		}
	}
	
	/**
	 * Sends the current count to MainActivity under slot 4; failures are ignored.
	 */
	private void updateFavoritesCount(){
		try {
			int count = db.getFavoritesCount();
			MainActivity.updateCount(4, count, getApplicationContext());
		} catch (Exception e) {
			
		}
	}

	/**
	 * Passes state to the undo bar controller so an undo offer survives recreation; an exception,
	 * for example when the controller was never created, is ignored.
	 */
	protected void onSaveInstanceState(Bundle outState) {
		try {
			super.onSaveInstanceState(outState);
			mUndoBarController.onSaveInstanceState(outState);
		} catch (Exception e) {

		}
	}

	protected void onRestoreInstanceState(Bundle savedInstanceState) {

		try {
			super.onRestoreInstanceState(savedInstanceState);
			mUndoBarController.onRestoreInstanceState(savedInstanceState);
		} catch (Exception e) {

		}
	}

	/**
	 * ArrayAdapter over the route titles, plus a map of selected positions that doAction and the
	 * row views read.
	 */
	private class SelectionAdapter extends ArrayAdapter<String> {

		/**
		 * Only positions present as keys count as selected; removeSelection deletes the key
		 * instead of storing false.
		 */
		private HashMap<Integer, Boolean> mSelection = new HashMap<Integer, Boolean>();
		private String[] mData;

		public SelectionAdapter(Context context, int resourceId,
				int textviewId, String[] objects,String[] rData) {
			super(context, resourceId, textviewId, objects);
			mData=rData;
		}

		public void setNewSelection(int position, boolean value) {
			mSelection.put(position, value);
			notifyDataSetChanged();
		}

		public boolean isPositionChecked(int position) {
			Boolean result = mSelection.get(position);
			return result == null ? false : result;
		}

		public void removeSelection(int position) {
			mSelection.remove(position);
			notifyDataSetChanged();
		}

		public void clearSelection() {
			// Replacing the map drops every selection at once.
			mSelection = new HashMap<Integer, Boolean>();
			notifyDataSetChanged();
		}

		@Override
		public View getView(int position, View convertView, final ViewGroup parent) {
			View v = super.getView(position, convertView, parent);
			
			v.setBackgroundResource(R.drawable.list_selector2);

			ImageView imgDone = (ImageView) v.findViewById(R.id.item_done);
			
			if(data != null){
				// Fields are split again on each bind: 0 is the train number, 2 and 3 are the
				// depart and arrive times.
				String[] arr = data[position].split(" & ");
				TextView trainNumberView = (TextView)v.findViewById(R.id.trainNumber);
				TextView departTimeView = (TextView)v.findViewById(R.id.departTime);
				TextView arriveTimeView = (TextView)v.findViewById(R.id.arriveTime);

				String departArabic  ="";
				String arriveArabic = "";

				try {
					// If either value fails to parse, the exception is caught and both times stay
					// empty with the row's previous colors.
					Date departDate = new Date(arr[2]);
					Date arriveDate = new Date(arr[3]);

					departArabic = dateFormat_2.format(departDate);
					arriveArabic = dateFormat_2.format(arriveDate);


					// Compare time of day only (milliseconds since midnight)
					Date d = Calendar.getInstance().getTime();
					int cHour = d.getHours();
					int cMin = d.getMinutes();
					int cSec = d.getSeconds();
					// Example: 14:30:00 gives 52,200,000 ms and a 15:00:00 departure gives
					// 54,000,000, so the row counts as upcoming.
					long now = (cHour * 60 * 60 *1000)+(cMin*60*1000)+(cSec*1000);
					
					d = departDate;
					int hour = d.getHours();
					int min = d.getMinutes();
					int sec = d.getSeconds();
					long trainTime = (hour * 60 * 60 *1000)+(min*60*1000)+(sec*1000);
					// Upcoming departures use the theme colors; later or equal times are grayed.
					if(now<trainTime){
						departTimeView.setTextColor(getContext().getResources().getColor(R.color.departColor));
						arriveTimeView.setTextColor(getContext().getResources().getColor(R.color.arriveColor));
					}else{
						departTimeView.setTextColor(Color.DKGRAY);
						arriveTimeView.setTextColor(Color.GRAY);
					}

				} catch (Exception e) {
				}
				
				
				// In Arabic the AM/PM markers become Arabic letters and the arrival time aligns
				// left.
				if(languageCode.equalsIgnoreCase("ar")){
					arriveTimeView.setGravity(Gravity.LEFT);
					departArabic = departArabic.replace("AM", "ص");
					departArabic = departArabic.replace("PM", "م");
					arriveArabic = arriveArabic.replace("AM", "ص");
					arriveArabic = arriveArabic.replace("PM", "م");

					departTimeView.setText(departArabic);
					arriveTimeView.setText(arriveArabic);

					trainNumberView.setText("قطار " + arr[0]);
				}else{
					arriveTimeView.setGravity(Gravity.RIGHT);
					departTimeView.setText(departArabic);
					arriveTimeView.setText(arriveArabic);

					trainNumberView.setText("Train  "+arr[0]);
					
				}
				
			}

			// Tapping the check icon opens the context menu for that icon.
			imgDone.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					openContextMenu(v);
				}

			});

			// Selected rows get a gray background and a done icon; the others keep the selector
			// background set above.
			if (mSelection.get(position) != null) {
				v.setBackgroundColor(getResources().getColor(R.color.gray300));
				imgDone.setImageResource(R.drawable.ic_done_grey600_24dp);
			} else {
				imgDone.setImageResource(R.drawable.ic_check_box_outline_blank_grey600_24dp);
			}
			return v;
		}
	}

}
