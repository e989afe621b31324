/*
 * Lists the user's saved train subscriptions from the local database and lets the user check
 * several rows and unsubscribe them from push notifications. Each stored record is one string of
 * fields joined by " & " and read by position: field 0 is the train number, 2 and 3 are the depart
 * and arrive times, and 5 and 6 are the station keys passed to getStationName. Deleting takes two
 * steps: doUnregister emits one "unregister" message per checked row over the shared Socket.IO
 * connection, and only when the server answers with "new unregister" does onNewUnregister call
 * doAction, which deletes the checked rows, rebuilds the list and updates the count. Which rows
 * are checked lives in SelectionAdapter's selection map, and both the action-mode listener and
 * doAction read it.
 */
package egypt.trains;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v7.app.AppCompatActivity;
import android.view.ActionMode;
import android.view.Gravity;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.google.firebase.iid.FirebaseInstanceId;

import egypt.trains.Chat.ChatApplication;

import io.socket.client.Socket;
import io.socket.emitter.Emitter;

import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;

import org.json.JSONException;
import org.json.JSONObject;

public class SubscriptionActivity extends AppCompatActivity {

    private DatabaseLayer db;
    /**
     * Set to "SubscriptionsTable" in onCreate before any query; doAction reuses it for the delete
     * and for the reload.
     */
    private String tableName = "";
    /**
     * Raw subscription records, index-aligned with the list rows and with the adapter's selection
     * positions; null when the table holds no subscriptions, which is what switches the empty
     * layout on.
     */
    private String[] data;
    /**
     * Empty-state layout, shown when data is null and hidden again after a delete that leaves
     * rows.
     */
    private LinearLayout ly;
    private ListView listView1;
    /**
     * Captured when Delete is pressed so that doAction can close the mode after the server
     * confirms; null until then.
     */
    ActionMode actionMode = null;
    private SelectionAdapter mAdapter;

    /**
     * Time-of-day formatter built from the "changeFormat" preference and used by getView for both
     * times.
     */
    private SimpleDateFormat dateFormat_2;

    private String languageCode;
    private Socket mSocket;
    /**
     * Firebase instance token, sent as the "token" field of each unregister message.
     */
    private String mToken;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_subscription);

        //get a reference to socket object
        try{
            ChatApplication app = (ChatApplication)getApplication();
            mSocket = app.getSocket();
            // The same listener instance is removed in onDestroy, which is why it is held in a
            // field rather than created inline here.
            mSocket.on("new unregister", onNewUnregister);
            mSocket.connect();
        }catch(Exception ex){}

        mToken = FirebaseInstanceId.getInstance().getToken();

        //prevent the virtual keyboard from showing on start
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);

        ly = (LinearLayout)findViewById(R.id.layoutEmpty);


        //get preferred time format
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(SubscriptionActivity.this);
        boolean returnValue = prefs.getBoolean("changeFormat", true);
        String prefFormat;
        // The preference defaults to true, which gives 24-hour "HH:mm"; false gives 12-hour "hh:mm
        // a", whose AM/PM marker getView rewrites for Arabic.
        if(returnValue == true) {
            prefFormat = "HH:mm";
        }
        else {
            prefFormat = "hh:mm a";
        }
        dateFormat_2 = new SimpleDateFormat(prefFormat);

        //Get the Language Code
        Locale current = getResources().getConfiguration().locale;
        // A two-letter code; "ar" switches titles, row layout, row text and toasts to Arabic
        // throughout this activity.
        this.languageCode = current.getLanguage();

        tableName = "SubscriptionsTable";

        //Initialize database
        db = new DatabaseLayer(this);
        try {
            // Prepares the database before the first query; an IOException is only printed and
            // loading carries on.
            db.createDataBase();
        } catch (IOException e) {
            e.printStackTrace();
        }
        String[][] subscriptions = db.doSearchSubscriptions(tableName);

        // Only the first row of the returned array is used, holding one " & "-joined record per
        // subscription.
        data = subscriptions[0];

        // With no records the empty layout is shown and the list is never wired up, so listView1
        // and mAdapter stay null.
        if (data == null) {
            ly.setVisibility(View.VISIBLE);
        } else {
            fillAdapter();

            listView1 = (ListView) findViewById(R.id.list2);
            listView1.setAdapter(mAdapter);
            // Modal multi-choice opens a contextual action bar as rows get checked; the listener
            // keeps nr as its own count of checked rows for the title.
            listView1.setChoiceMode(ListView.CHOICE_MODE_MULTIPLE_MODAL);
            listView1.setMultiChoiceModeListener(new ListView.MultiChoiceModeListener() {

                // Count of checked rows, raised and lowered in onItemCheckedStateChanged and reset
                // to zero whenever a new mode is created.
                private int nr=0;

                @Override
                public boolean onPrepareActionMode(ActionMode mode, Menu menu) {
                    // Returning false reports that the menu was not changed.
                    return false;
                }

                @Override
                public void onDestroyActionMode(ActionMode mode) {
                    // Closing the mode by any path drops every selection, so the rows lose their
                    // highlight.
                    mAdapter.clearSelection();
                }

                @Override
                public boolean onCreateActionMode(ActionMode mode, Menu menu) {

                    nr = 0;
                    getMenuInflater().inflate(R.menu.contextual_menu, menu);

                    return true;
                }

                @Override
                public boolean onActionItemClicked(ActionMode mode, MenuItem item) {

                    switch (item.getItemId()) {
                        case R.id.item_delete:
                            nr = 0;
                            // Only sends the unregister messages; the rows are removed later in
                            // doAction, which needs actionMode to close this mode.
                            doUnregister();
                            actionMode = mode;
                            break;

                        case R.id.item_checkAll:
                            int x = mAdapter.getCount();
                            // Selects all only when some but not all rows are checked; with none
                            // or all checked it clears the selection and closes the mode. Example:
                            // 2 of 5 checked selects all five, while 5 of 5 unselects.
                            if (nr > 0 && nr != x) {
                                //select all
                                nr = 0;
                                for (int i = 0; i < x; i++) {
                                    listView1.setItemChecked(i, true);
                                }
                            } else {//unselect all
                                nr = 0;
                                mAdapter.clearSelection();
                                mode.finish();
                            }
                            mode.setTitle("" + nr + " selected");
                            break;
                    }
                    // Returns false for both items, so the click is reported as not handled.
                    return false;
                }

                @Override
                public void onItemCheckedStateChanged(ActionMode mode, int position, long id, boolean checked) {

                    // The adapter stores only checked positions; unchecking removes the entry
                    // instead of storing false.
                    if (checked)
                    {
                        nr++;
                        mAdapter.setNewSelection(position, checked);
                    }
                    else
                    {
                        nr--;
                        mAdapter.removeSelection(position);
                    }
                    mode.setTitle(nr + " selected");
                }
            });


            //called on long click
            listView1.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
                public boolean onItemLongClick(AdapterView<?> parent, final View v, int position, long id) {

                    // Toggles the long-pressed row, using the adapter's map as the record of its
                    // current state.
                    listView1.setItemChecked(position, !mAdapter.isPositionChecked(position));

                    return false;
                }
            });
        }//end if values found
    }


    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Detaches the listener instance registered in onCreate so that server replies stop
        // reaching this activity.
        mSocket.off("new unregister", onNewUnregister);
    }


    /**
     * Builds one title per record by joining the station names for fields 5 and 6 with an Arabic
     * or English connector. It then creates a new adapter, and with it an empty selection map,
     * from the titles plus the raw records. It requires data to be non-null.
     */
    private void fillAdapter()
    {
        String [] newObjs = new String[data.length];

        for(int i=0;i<data.length;i++)
        {
            String title;
            //check if language is Arabic
            if(languageCode.equalsIgnoreCase("ar"))
            {
                title = db.getStationName(data[i].split(" & ")[5]) + "   الى   " + db.getStationName(data[i].split(" & ")[6]);
            }
            else
            {
                title = db.getStationName(data[i].split(" & ")[5]) + "  to   " + db.getStationName(data[i].split(" & ")[6]);
            }
            newObjs[i] = title;
        }

        // Arabic uses its own row layout; both layouts share the same title view id.
        if(languageCode.equalsIgnoreCase("ar"))
        {
            mAdapter = new SelectionAdapter(this, R.layout.row_list_item2_ar, R.id.title, newObjs, data);
        }
        else
        {
            mAdapter = new SelectionAdapter(this, R.layout.row_list_item2, R.id.title, newObjs, data);
        }
    }

    /**
     * Sends one message per checked row, so three checked rows give three emits with the same
     * token and each row's train number as room. A failure building or sending one is swallowed
     * and the loop goes on.
     */
    private void doUnregister() {
        //Unregister Trains from Push Notifications
        int x = mAdapter.getCount();
        for (int i = 0; i < x; i++) {
            if (mAdapter.isPositionChecked(i)) {
                // The room is the train number, field 0 of the record.
                String trainNo = data[i].split(" & ")[0];
                JSONObject jsonObj  = new JSONObject();
                try {
                    jsonObj.put("token", mToken);
                    jsonObj.put("room", trainNo);
                    mSocket.emit("unregister", jsonObj);
                }catch(Exception ex){}
            }
        }
    }

    //Removes the checked subscriptions once the server confirms the unregister
    private void doAction() {
        // Runs once per server confirmation and reads whatever is checked at that moment. After
        // the first run rebuilds the adapter or finishes the action mode, no rows stay checked, so
        // later confirmations delete nothing and only refresh the count.
        try {
            ly.setVisibility(View.INVISIBLE);

            int x = mAdapter.getCount();
            String words = "";
            for (int i = 0; i < x; i++) {
                if (mAdapter.isPositionChecked(i)) {
                    // Quotes each checked record whole and adds a comma. Example: checked records
                    // A and B give "'A','B',", which is trimmed below to "'A','B'" for DeleteFrom.
                    words += "'" + data[i] + "',";
                }
            }

            // words is still the initial literal only when nothing was checked, so nothing is
            // deleted then.
            if (words != "") {
                words = words.substring(0, words.length() - 1);
                //Go and Delete from table
                db.DeleteFrom(tableName, words);
                // Reloads from the table instead of editing data in place, so rows, records and
                // positions stay aligned.
                data = db.doSearchSubscriptions(tableName)[0];

                if (data != null) {
                    try {
                        // The new adapter from fillAdapter comes with an empty selection map,
                        // which drops the old checks.
                        mAdapter = null;
                        fillAdapter();
                        listView1.setAdapter(mAdapter);
                    }catch(Exception ex){}
                    ly.setVisibility(View.INVISIBLE);
                } else {
                    ly.setVisibility(View.VISIBLE);
                    // With every subscription gone, the list is hidden and the empty layout shown.
                    listView1.setVisibility(View.INVISIBLE);
                }
            }//end if words

            // Runs even when nothing was deleted; the whole body sits in one try, so a failure
            // anywhere ends it silently, possibly before the mode is finished.
            updateSubscriptionsCount();
            actionMode.finish();
        }catch(Exception ex){}
    }//end doAction

    //passes the subscriptions count to MainActivity
    private void updateSubscriptionsCount()
    {
        // Reads the count back from the table after the delete rather than from data.
        int count = db.getSubscriptionsCount();
        MainActivity.updateCount(5, count, getApplicationContext());
    }

    //Print message to user
    private void showToast(String msg) {
        try{
            Toast.makeText(this, msg, Toast.LENGTH_SHORT).show();
        }catch(Exception ex){}
    }

    ////////////////////////////////  Socket.IO  ////////////////////////////////////////////

    private Emitter.Listener onNewUnregister = new Emitter.Listener() {

        @Override
        public void call(final Object... args) {

            // Socket.IO delivers events off the main thread and doAction changes views, so the
            // work is posted to the UI thread.
            SubscriptionActivity.this.runOnUiThread(new Runnable() {
                @Override
                public void run() {

                    // The reply's first argument must be a JSONObject with a "room" field; without
                    // "room" the JSONException returns before doAction, so nothing is removed.
                    JSONObject jObj = (JSONObject)args[0];
                    try {

                        String room = jObj.getString("room");

                        doAction();


                        // The toast names the room echoed back by the server, not a value kept
                        // locally.
                        if(languageCode.equalsIgnoreCase("ar"))
                        {
                            showToast("تم الغاء الاشتراك بنجاح من قطار " + room);
                        }
                        else
                        {
                            showToast("Successfully un-subscribed from train " + room);
                        }
                    } catch (JSONException e) {
                        return;
                    }
                }
            });
        }
    };

    /////////////////////////////////////////////////////////////////////////////////////////



    private class SelectionAdapter extends ArrayAdapter<String> {

        //data is the values of this listview
        private String[] mData;

        /**
         * Maps a list position to true for a checked row; unchecked positions are absent rather
         * than false. Keys are positions, so they only hold for the list this adapter was built
         * from.
         */
        private HashMap<Integer, Boolean> mSelection = new HashMap<Integer, Boolean>();

        /**
         * objects are the titles ArrayAdapter shows in the title view; getView fills the other
         * views from the activity's data array at the same position.
         */
        public SelectionAdapter(Context context, int layoutResourceId,
                                int textViewResourceId, String[] objects, String[] rData) {
            super(context, layoutResourceId, textViewResourceId, objects);
            mData = rData;
        }

        public void setNewSelection(int position, boolean value) {
            mSelection.put(position, value);
            notifyDataSetChanged();
        }

        public boolean isPositionChecked(int position) {
            Boolean result = mSelection.get(position);
            // Positions that were never set read as unchecked.
            return result == null ? false : result;
        }

        public void removeSelection(int position) {
            mSelection.remove(position);
            notifyDataSetChanged();
        }

        public void clearSelection() {
            // Replaced with a fresh map instead of cleared in place, then the list is redrawn
            // without highlights.
            mSelection = new HashMap<Integer, Boolean>();
            notifyDataSetChanged();
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            View v = super.getView(position, convertView, parent);
            // The selector background is set again on every call because a recycled row may still
            // carry the gray selected background.
            v.setBackgroundResource(R.drawable.list_selector2);

            //set the click event
            ImageView imgDone = (ImageView) v.findViewById(R.id.item_done);

            if (data != null) {
                // Fields used here: 0 is the train number, 2 the depart time and 3 the arrive
                // time.
                String[] arr = data[position].split(" & ");

                //set Train Number + depart time + arrive time
                TextView trainNumberView = (TextView) v.findViewById(R.id.trainNumber);
                TextView departTimeView = (TextView) v.findViewById(R.id.departTime);
                TextView arriveTimeView = (TextView) v.findViewById(R.id.arriveTime);

                String departArabic = "";
                String arriveArabic = "";

                //set depart / arrive time
                //set soon depart and soon arrive or normal text color
                try
                {
                    // Times are parsed with the Date(String) constructor; if either parse fails,
                    // the catch leaves both time strings empty and the colors unchanged.
                    Date departDate = new Date(arr[2]);
                    Date arriveDate = new Date(arr[3]);

                    departArabic = dateFormat_2.format(departDate);
                    arriveArabic = dateFormat_2.format(arriveDate);

                    //Check if this train is soon depart from station
                    Date timeNow = Calendar.getInstance().getTime();
                    //current time from the system
                    int cHour = timeNow.getHours();
                    int cMin = timeNow.getMinutes();
                    int cSec = timeNow.getSeconds();

                    // Both times are reduced to milliseconds since midnight, so only the time of
                    // day is compared. Example: now at 14:30:00 gives 52,200,000 and a 15:00:00
                    // departure gives 54,000,000, so the row gets the highlight colors.
                    long now = (cHour * 60 * 60 * 1000) + (cMin * 60 * 1000) + (cSec * 1000);

                    //train depart time from station
                    Date d = departDate;
                    int hour = d.getHours();
                    int min = d.getMinutes();
                    int sec = d.getSeconds();
                    long trainTime = (hour * 60 * 60 * 1000) + (min * 60 * 1000) + (sec * 1000);

                    // A departure later today by the clock gets the highlight colors; one at or
                    // before the current time of day gets gray, whatever its date.
                    if (now < trainTime) {
                        //soon depart
                        departTimeView.setTextColor(getContext().getResources().getColor(R.color.departColor));
                        arriveTimeView.setTextColor(getContext().getResources().getColor(R.color.arriveColor));
                    } else {
                        //normal text color
                        departTimeView.setTextColor(Color.DKGRAY);
                        arriveTimeView.setTextColor(Color.GRAY);
                    }
                }catch(Exception ex){}

                if(languageCode.equalsIgnoreCase("ar"))
                {
                    // Arabic rows align the arrive time left, and English rows align it right.
                    arriveTimeView.setGravity(Gravity.LEFT);

                    // Rewrites Latin AM/PM markers, which only the 12-hour pattern produces, into
                    // Arabic letters.
                    departArabic = departArabic.replace("AM", "ص");
                    departArabic = departArabic.replace("PM", "م");

                    arriveArabic = arriveArabic.replace("AM", "ص");
                    arriveArabic = arriveArabic.replace("PM", "م");

                    departTimeView.setText(departArabic);
                    arriveTimeView.setText(arriveArabic);

                    trainNumberView.setText("قطار " + arr[0]);
                }
                else
                {
                    arriveTimeView.setGravity(Gravity.RIGHT);
                    departTimeView.setText(departArabic);
                    arriveTimeView.setText(arriveArabic);
                    trainNumberView.setText("Train  " + arr[0]);
                }

            }//end if not null

            // Tapping the check icon opens the activity's context menu for the tapped icon.
            imgDone.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    openContextMenu(v);
                }
            });

            // A non-null entry marks a checked row, which gets the gray background and a check
            // mark; other rows show an empty box.
            if (mSelection.get(position) != null) {
                v.setBackgroundColor(getResources().getColor(R.color.gray300));
                imgDone.setImageResource(R.drawable.ic_done_grey600_24dp);
            } else {
                imgDone.setImageResource(R.drawable.ic_check_box_outline_blank_grey600_24dp);
            }
            return v;
        }

    }//end SelectionAdapter Class



}//end class
