/*
 * Shows the saved search history from the "HistoryTable" database table as a multi-select list.
 * Tapping a row returns its route details to the calling activity. Selecting rows and choosing
 * delete removes them, with an undo bar that can put them back. onCreate loads two index-aligned
 * arrays from DatabaseLayer.doSearch: data holds the display text and data2 holds the stored row
 * values. doAction and onUndo change the table, reload both arrays and rebuild the adapter, then
 * call updateHistoryCount to push the new total to MainActivity.
 */
package egypt.trains;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Parcelable;
import android.support.v7.app.AppCompatActivity;
import android.view.Menu;
import android.view.MenuInflater;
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
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * Implements UndoBarController.UndoListener, so the undo bar created in onCreate calls back into
 * onUndo.
 */
public class HistoryActivity extends AppCompatActivity implements UndoBarController.UndoListener {

	private DatabaseLayer db;
	private LinearLayout ly;
	private UndoBarController mUndoBarController;
	private String tableName = "";
	private ListView listView1;
	/**
	 * Display strings, one per history row, at the same index as the matching entry in data2.
	 */
	private String[] data;
	/**
	 * Stored row values parallel to data; each splits on " & ", and its second part is "category -
	 * line1 - line2" as integers.
	 */
	private String[] data2;
	/**
	 * The data2 values removed by the most recent delete; onUndo reinserts exactly these.
	 */
	private List<String> wordscopied;
	private SelectionAdapter mAdapter;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_history);
    AdManager.getInstance();

		InterstitialAd ad = AdManager.getAd();
		// The shared AdManager.Count is raised after showing, so the ad is skipped on later opens
		// while the count stays at 1 or more.
		if(ad.isLoaded() && AdManager.Count<1)
		{
			ad.show();
			AdManager.Count++;
		}

		try {
			getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);
			ly = (LinearLayout) findViewById(R.id.layoutEmpty);

			// initialize database
			tableName = "HistoryTable";

			db = new DatabaseLayer(this);
			// A failure here is only logged, and the search below still runs.
			try {
				db.createDataBase();
			} catch (IOException e) {
				e.printStackTrace();
			}

			// m[0] becomes the display list and m[1] the parallel stored values.
			String[][] m = db.doSearch(tableName);
			data = m[0];
			data2 = m[1];

			// A null result means there is no history: the empty layout is shown and the list gets
			// no adapter, listeners or undo bar.
			if (data == null) {
				ly.setVisibility(View.VISIBLE);
			} else {

				mAdapter = new SelectionAdapter(this, R.layout.row_list_item, R.id.textView1, data);

				listView1 = (ListView) findViewById(R.id.list1);
				listView1.setAdapter(mAdapter);
				// In modal multiple-choice mode, checking an item starts an action mode that this
				// listener drives.
				listView1.setChoiceMode(AbsListView.CHOICE_MODE_MULTIPLE_MODAL);
				listView1.setMultiChoiceModeListener(new AbsListView.MultiChoiceModeListener() {

					// Count of checked rows, shown in the action mode title.
					private int nr = 0;

					@Override
					public boolean onPrepareActionMode(android.view.ActionMode mode, Menu menu) {
						return false;
					}

					@Override
					public void onDestroyActionMode(android.view.ActionMode mode) {
						mAdapter.clearSelection();
					}

					@Override
					public boolean onCreateActionMode(android.view.ActionMode mode, Menu menu) {
						nr = 0;
						MenuInflater inflater = getMenuInflater();
						inflater.inflate(R.menu.contextual_menu, menu);
						return true;
					}

					@Override
					public boolean onActionItemClicked(android.view.ActionMode mode, MenuItem item) {
						switch (item.getItemId()) {
							case R.id.item_delete:
								nr = 0;
								doAction(mode);
								break;

							// Checks every row only when some but not all are checked; with none
							// or all checked it clears the selection and ends the action mode. nr
							// is reset first, and the title then shows whatever the check
							// callbacks counted.
							case R.id.item_checkAll:
								int x = mAdapter.getCount();
								if (nr > 0 && nr != x) {
									nr = 0;
									for (int i = 0; i < x; i++) {
										listView1.setItemChecked(i, true);
									}
								} else {
									nr = 0;
									mAdapter.clearSelection();
									mode.finish();
								}

								mode.setTitle(nr + " selected");
								break;
						}
						return false;
					}

					@Override
					public void onItemCheckedStateChanged(android.view.ActionMode mode, int position, long id, boolean checked) {

						// Keeps nr and the adapter's selection map in step: a check records the
						// position, and an uncheck removes it from the map.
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
					public boolean onItemLongClick(AdapterView<?> parent, View v, int position, long id) {

						// Toggles the row from the adapter's own map; returning false leaves the
						// long press unconsumed, so the ListView's own handling still runs.
						boolean wasChecked = mAdapter.isPositionChecked(position);
						listView1.setItemChecked(position, !wasChecked);
						return false;
					}
				});
				listView1.setOnItemClickListener(new AdapterView.OnItemClickListener() {

					@Override
					public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
						String word = data[position];

						Intent returnIntent = new Intent();
						String[] trA = data2[position].split(" & ");

						// Display text is "From - To", optionally followed by a third and a fourth
						// part. "A - B - #12" gives train number 12; "A - B - X - #7" looks up X's
						// trolley type ID and gives train number 7.
						String[] arr = word.split(" - ");

						String stationFrom = arr[0];
						String stationTo = arr[1];
						String trainNo = "";
						int trolleyType = 0;

						if (arr.length > 2) {
							if (arr[2].startsWith("#")) {
								trainNo = arr[2].replace("#", "");
							} else {
								trolleyType = db.getTrolleyTypeID(arr[2]);
							}

							if (arr.length > 3)
								trainNo = arr[3].replace("#", "");

						}

						returnIntent.putExtra("StationFrom", stationFrom);
						returnIntent.putExtra("StationTo", stationTo);
						returnIntent.putExtra("TrainNo", trainNo);
						returnIntent.putExtra("TrolleyType", trolleyType);

						int catID = Integer.parseInt(trA[1].split(" - ")[0]);
						int selectedTrainLineID1 = Integer.parseInt(trA[1].split(" - ")[1]);
						int selectedTrainLineID2 = Integer.parseInt(trA[1].split(" - ")[2]);

						returnIntent.putExtra("TrainLineID1", selectedTrainLineID1);
						returnIntent.putExtra("TrainLineID2", selectedTrainLineID2);
						returnIntent.putExtra("CategoryID", catID);

						setResult(Activity.RESULT_OK, returnIntent);
						finish();
					}
				});
				mUndoBarController = new UndoBarController(findViewById(R.id.undobar), this);
			}
		} catch (Exception e) {
		}
	}

	/**
	 * Builds a quoted, comma-separated list of the checked rows' data2 values, such as 'a','b',
	 * and deletes them in one DeleteFrom call. It then reloads the list and offers undo.
	 */
	private void doAction(android.view.ActionMode mode) {

		try {

			// Replaced on each delete, so undo only restores the latest batch.
			wordscopied = null;

			ly.setVisibility(View.INVISIBLE);

			wordscopied = new ArrayList<String>();

			int x = mAdapter.getCount();
			String words = "";

			// check selected items
			for (int i = 0; i < x; i++) {
				if (mAdapter.isPositionChecked(i)) {

					String toRemove = data2[i];
					words += ("'" + data2[i] + "',");

					wordscopied.add(toRemove);
				}

			}

			if (words != "") {
				// Drops the trailing comma left by the loop.
				words = words.substring(0, words.length() - 1);

				db.DeleteFrom(tableName, words);

				String[][] m = db.doSearch(tableName);
				data = m[0];
				data2 = m[1];

				if (data != null)

				{
					try {
						mAdapter = null;
						// A fresh adapter starts with an empty selection map, so no rows stay
						// highlighted after the delete.
						mAdapter = new SelectionAdapter(this, R.layout.row_list_item, R.id.textView1, data);
						listView1.setAdapter(mAdapter);
					} catch (Exception e) {
					}

					ly.setVisibility(View.INVISIBLE);
				} else {
					ly.setVisibility(View.VISIBLE);
					// With nothing left, the list is hidden; onUndo makes it visible again.
					listView1.setVisibility(View.INVISIBLE);
				}
			}

			updateHistoryCount();

			// The token is null because onUndo ignores it and restores from wordscopied.
			mUndoBarController.showUndoBar(false, getString(R.string.undobarmessage), null);
			mode.finish();
		} catch (Exception e) {
		}

	}

	@Override
	public void onUndo(Parcelable token) {
		// perform the undo
		try {

			// Reinserts each removed value one at a time, then reloads the list exactly as
			// doAction does.
			for (int i = 0; i < wordscopied.size(); i++) {
				db.InsertWord(tableName, wordscopied.get(i));
			}

			String[][] m = db.doSearch(tableName);
			data = m[0];
			data2 = m[1];

			if (data != null) {
				try {
					ly.setVisibility(View.INVISIBLE);
					listView1.setVisibility(View.VISIBLE);
					mAdapter = null;
					mAdapter = new SelectionAdapter(this, R.layout.row_list_item, R.id.textView1, data);
					listView1.setAdapter(mAdapter);
				} catch (Exception e) {
				}

				ly.setVisibility(View.INVISIBLE);

			} else {
				ly.setVisibility(View.VISIBLE);
				listView1.setVisibility(View.INVISIBLE);
			}

			updateHistoryCount();
		} catch (Exception e) {
		}
	}

	private void updateHistoryCount() {
		int count = db.getHistoryCount();
		// Reads the current row count from the database and hands it to MainActivity.updateCount
		// with the argument 3.
		MainActivity.updateCount(3, count, getApplicationContext());
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		try {
			outState.putString("WORKAROUND_FOR_BUG_19917_KEY", "WORKAROUND_FOR_BUG_19917_VALUE");
			super.onSaveInstanceState(outState);
			// When history was empty at creation the controller is null; the exception this raises
			// is caught and ignored.
			mUndoBarController.onSaveInstanceState(outState);
		} catch (Exception e) {
		}
	}

	@Override
	protected void onRestoreInstanceState(Bundle savedInstanceState) {
		try {
			super.onRestoreInstanceState(savedInstanceState);
			mUndoBarController.onRestoreInstanceState(savedInstanceState);
		} catch (Exception e) {
		}
	}

	/**
	 * Adds a position-to-selection map on top of ArrayAdapter so rows can be highlighted and
	 * queried. A position missing from the map counts as unchecked.
	 */
	private class SelectionAdapter extends ArrayAdapter<String> {
		private HashMap<Integer, Boolean> mSelection = new HashMap<Integer, Boolean>();

		public SelectionAdapter(Context context, int resource, int textViewResourceId, String[] objects) {
			super(context, resource, textViewResourceId, objects);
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
			// Swaps in a new empty map instead of clearing the old one; notifyDataSetChanged
			// redraws every row unhighlighted.
			mSelection = new HashMap<Integer, Boolean>();
			notifyDataSetChanged();
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {

			View v = super.getView(position, convertView, parent);

			v.setBackgroundResource(R.drawable.list_selector2);

			ImageView imgDone = (ImageView) v.findViewById(R.id.item_done);

			// Category label from data2: 0 shows all train lines, 1 shows the Wagh_Bahary string,
			// and any other value shows Wagh_Qebly.
			if (data2 != null) {
				String[] trA = data2[position].split(" & ");
				int catID = Integer.parseInt(trA[1].split(" - ")[0]);
				TextView categoryText = (TextView) v.findViewById(R.id.categoryText);
				if (catID == 0)
					categoryText.setText(getText(R.string.allTrainLines));
				else if (catID == 1) {
					categoryText.setText(getText(R.string.Wagh_Bahary));
				} else
					categoryText.setText(getText(R.string.Wagh_Qebly));
			}

			imgDone.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					// Tapping the check icon opens the context menu for that icon.
					openContextMenu(v);
				}
			});

			// A row is highlighted whenever its position is a key in the map, whatever Boolean is
			// stored.
			if (mSelection.get(position) != null) {
				v.setBackgroundColor(getResources().getColor(R.color.gray300));
				imgDone.setImageResource(R.drawable.ic_done_grey600_24dp);
			} else {
				imgDone.setImageResource(R.drawable.ic_check_box_outline_blank_grey600_24dp);
			}

			return (v);
		}
	}

}
