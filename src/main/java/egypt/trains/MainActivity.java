/*
 * Runs the main screen of a train-timetable app, with a station-search tab and a train-number tab
 * for chat and subscriptions. onCreate prepares the local DatabaseLayer: a fresh copy seeds a new
 * user, and a stored version other than 57 triggers a rebuild that carries over user data,
 * favorites, history and subscriptions. It then restores the last history entry into the form.
 * Picks made in SearchActivity, TrainLinesActivity and HistoryActivity return through
 * onActivityResult, which updates the station buttons and the selectedTrainLineID1/2 pair that
 * loadData uses to refill the station lists. In Arabic the depart and arrive buttons trade roles,
 * so every read or write of them branches on languageCode. A socket.io connection sends
 * subscription requests and receives replies in onNewRegister, and JSONTask compares the server's
 * database version with 57.
 */
package egypt.trains;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TabHost;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.firebase.iid.FirebaseInstanceId;

import egypt.trains.Chat.ChatApplication;

import io.socket.client.Socket;
import io.socket.emitter.Emitter;

import java.io.BufferedInputStream;
import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.Serializable;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;
import java.util.Date;
import java.util.Locale;
import java.util.UUID;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Implements the drawer callback so drawer taps reach onNavigationDrawerItemSelected, which in
 * turn drives onSectionAttached through PlaceholderFragment.
 */
public class MainActivity extends AppCompatActivity implements NavigationDrawerFragment.NavigationDrawerCallbacks {

    /**
     * Static so the static updateCount can reach the drawer's items and list adapter; it holds the
     * fragment found by the most recent onCreate.
     */
    public static NavigationDrawerFragment mNavigationDrawerFragment; // Fragment managing the behaviors, interactions and presentation of the navigation drawer.
    private CharSequence mTitle; // Used to store the last screen title. For use in {@link #restoreActionBar()}.
    private DatabaseLayer db;
    private Button btnDepartStation, btnArriveStation;
    private ImageButton btnSubscription;
    private TextView lblDepartStation, lblArriveStation;
    private Button btnSwap;
    /**
     * Always the logical departure and arrival stations, whichever button shows them; filled by
     * the Find click and SwapText and read by ShowResults.
     */
    private String selectedStationTo, selectedStationFrom;
    private EditText editTextTrainNo, editTextUserName, editTextTrainNo2;
    private Spinner spinner;
    private TextView txtTitle;
    private CheckBox cbTrainNo, cbTrolleyType, cbByTrainNo;
    /**
     * stations1 is passed to SearchActivity for the depart button and stations2 for the arrive
     * button; loadData replaces both whenever the train line changes.
     */
    private ArrayList<String> stations1 = new ArrayList<>(), stations2 = new ArrayList<>();
    private Typeface face, faceBold;
    /**
     * Request codes for startActivityForResult; 1 and 2 are used for the two station buttons and
     * 111 for settings. LOWEREGYPT_CODE 3 and UPPEREGYPT_CODE 4 are picked so that requestCode - 2
     * gives category 1 or 2 in onActivityResult.
     */
    private int HISTORY_CODE = 11, FAVORITES_CODE = 12, LOWEREGYPT_CODE = 3, UPPEREGYPT_CODE = 4;
    /**
     * selectedTrolleyPos stays -1 until the spinner reports a choice, and a trolley type ID is
     * that position + 2, with 0 meaning none. A train-line pair of 0 and 0 stands for all train
     * lines.
     */
    private int selectedTrolleyPos = -1, selectedTrainLineID1, selectedTrainLineID2;
    public Locale myLocale;
    private String languageCode;
    private Intent intActivity = null;
    /**
     * Set to true at the end of onCreate so that the first Home section attach does not wipe the
     * restored history; onSectionAttached then clears it.
     */
    private boolean isLoad = false;
    /**
     * Static, so its value outlives the finish-and-restart that a language switch performs.
     */
    private static boolean isMenuTitleSet = false; //for changing menu text
    /**
     * Static, so the keyboard is hidden only on the first creation within the process and not
     * after a language restart.
     */
    private static boolean isKeyboardHidden = false; //for hiding the keyboard once
    /**
     * Category of the current train line: 0 for all lines, 1 and 2 for the two regions picked from
     * the drawer; it is forwarded to ResultsActivity.
     */
    private int catID = 0;
    private Menu menuX;
    private AdView adView;
    /**
     * Shared by onCreate, ConfirmSubscription and onDestroy; it is obtained from the application
     * object rather than created here.
     */
    private Socket mSocket;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        // The listener is attached before connect so that replies to a later "register" emit are
        // handled; any failure here is swallowed and the screen still loads.
        try {
            ChatApplication app = ((ChatApplication) this.getApplication());
            mSocket = app.getSocket();
            mSocket.on("new register", onNewRegister);
            mSocket.connect();
        } catch (Exception e) {
        }

        // Ad setup goes through the AdManager singleton before the layout's own banner is loaded
        // further down.
        AdManager.getInstance();
        AdManager.createAd(this);

        boolean is_new_notification = false;
        try {
            Serializable new_notification = this.getIntent().getSerializableExtra("new_notification");
            if (new_notification != null)
                is_new_notification = true;
        } catch (Exception e) {
        }

        // Firebase token that ConfirmSubscription sends to the server so the subscription can
        // target this device.
        mToken = FirebaseInstanceId.getInstance().getToken();

        try {
            // The language of the current configuration; every Arabic branch below compares it
            // with "ar" ignoring case.
            languageCode = getBaseContext().getResources().getConfiguration().locale.getLanguage();
        } catch (Exception e) {
        }

        // A TabHost found with findViewById must have setup() called before any tab is added.
        TabHost host = (TabHost) findViewById(R.id.tabHost);
        host.setup();

        //Tab 1
        TabHost.TabSpec spec = host.newTabSpec("Tab One");
        spec.setContent(R.id.tab1);
        spec.setIndicator(getString(R.string.tab1));
        host.addTab(spec);

        //Tab 2
        spec = host.newTabSpec("Tab Two");
        spec.setContent(R.id.tab2);
        spec.setIndicator(getString(R.string.tab2));
        host.addTab(spec);

        int i;
        // Colors each tab title white, one pass over every tab the widget holds.
        for (i = 0; i < host.getTabWidget().getChildCount(); i++) {
            TextView tv = (TextView) host.getTabWidget().getChildAt(i).findViewById(android.R.id.title); //Unselected tabs
            tv.setTextColor(getResources().getColor(R.color.whiteColor));
        }

        // Stored before setUp, because the update*Count calls later in onCreate reach the drawer
        // through this static field.
        mNavigationDrawerFragment = (NavigationDrawerFragment) getSupportFragmentManager().findFragmentById(R.id.navigation_drawer);
        mTitle = getTitle();
        // Set up the drawer.
        mNavigationDrawerFragment.setUp(R.id.navigation_drawer, (DrawerLayout) findViewById(R.id.drawer_layout));
        // Asks for the options menu to be rebuilt, which runs onCreateOptionsMenu and with it
        // restoreActionBar.
        supportInvalidateOptionsMenu();
        // Stays hidden until cbTrainNo is checked; ShowResults reads the train number only while
        // this field is visible.
        editTextTrainNo = (EditText) findViewById(R.id.trainNoEditText);
        editTextTrainNo.setVisibility(View.INVISIBLE);
        editTextTrainNo2 = (EditText) findViewById(R.id.trainNoEditText2);
        editTextUserName = (EditText) findViewById(R.id.nicknameEditText);
        final LinearLayout lytrolley = (LinearLayout) findViewById(R.id.lytrolley);
        final LinearLayout lytrainno = (LinearLayout) findViewById(R.id.lytrainno);
        cbByTrainNo = (CheckBox) findViewById(R.id.checkbox3);
        cbTrainNo = (CheckBox) findViewById(R.id.checkBox1);
        // Checking the box darkens its row and shows the train-number field; unchecking hides the
        // field again, and that drops the number from the next search.
        cbTrainNo.setOnCheckedChangeListener(new CheckBox.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (isChecked) {
                    lytrainno.setBackgroundColor(getResources().getColor(R.color.gray400));
                } else {
                    lytrainno.setBackgroundColor(getResources().getColor(R.color.gray300));
                }

                if (isChecked) {
                    editTextTrainNo.setVisibility(View.VISIBLE);
                } else {
                    editTextTrainNo.setVisibility(View.INVISIBLE);
                }
            }
        });

        // When this box and cbTrainNo are both checked, the station buttons turn grey because Find
        // then skips station checks and searches by train number alone.
        cbByTrainNo.setOnCheckedChangeListener(new CheckBox.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (isChecked && cbTrainNo.isChecked()) {
                    btnDepartStation.setBackgroundColor(getResources().getColor(R.color.gray600));
                    btnArriveStation.setBackgroundColor(getResources().getColor(R.color.gray400));
                } else {
                    btnDepartStation.setBackgroundColor(getResources().getColor(R.color.departColor));
                    btnArriveStation.setBackgroundColor(getResources().getColor(R.color.arriveColor));
                }
            }
        });

        // Hidden until cbTrolleyType is checked; ShowResults sends a trolley type only while the
        // spinner is visible.
        spinner = (Spinner) findViewById(R.id.trolleyType1);
        spinner.setVisibility(View.INVISIBLE);

        // Create an ArrayAdapter using the string array and a default spinner layout
        ArrayAdapter<CharSequence> adapter = ArrayAdapter.createFromResource(this, R.array.Trolley_array, android.R.layout.simple_spinner_item);
        // Specify the layout to use when the list of choices appears
        adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        // Apply the adapter
        spinner.setAdapter(adapter);
        // Records the chosen position; ShowResults turns it into a trolley type ID by adding 2.
        spinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int position, long id) {
                selectedTrolleyPos = position;
            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {

            }
        });

        // Same show and hide pattern as cbTrainNo, applied to the trolley-type row and spinner.
        cbTrolleyType = (CheckBox) findViewById(R.id.checkBox2);
        cbTrolleyType.setOnCheckedChangeListener(new CheckBox.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (isChecked) {
                    lytrolley.setBackgroundColor(getResources().getColor(R.color.gray400));
                } else {
                    lytrolley.setBackgroundColor(getResources().getColor(R.color.gray300));
                }

                if (isChecked) {
                    spinner.setVisibility(View.VISIBLE);
                } else {
                    spinner.setVisibility(View.INVISIBLE);
                }
            }
        });

        // get a reference to the database layer
        db = new DatabaseLayer(this);
        // prepare database for use
        try {
            // isCopied marks a freshly copied database: a new user gets a random UUID as chat
            // username, the nickname "Anonymous" and room "0", which means no room.
            db.createDataBase();
            if (db.isCopied) {
                //New User
                String usrName = "Anonymous";
                String uuid = UUID.randomUUID().toString();
                String room = "0";

                //Delete old Notifications
                db.DeleteAllOldNotifications();
                db.AddToUserData(uuid, usrName, room);

                // Records version 57 for the new copy so the rebuild branch below is not taken on
                // the next launch.
                db.UpdateVersion(-1, 57);
            } else {
                // On a version mismatch everything the user owns is read out first, because
                // forceCreateDataBase replaces the database and would lose it. It is then written
                // back and the new version recorded.
                Integer ver = db.getVersion();
                if (ver != 57) {
                    //Backup and Reset user data
                    String usrName = db.getUserName();
                    String uuid = db.getUUID();
                    String room = db.getRoom();

                    ArrayList<String> favorites = db.getFavorites();
                    ArrayList<String> histories = db.getHistories();
                    ArrayList<String> subscriptions = db.getSubscriptions();

                    // A new DatabaseLayer instance is created before the forced rebuild; the
                    // restore calls below write through this new instance.
                    db = new DatabaseLayer(this);
                    db.forceCreateDataBase();

                    //Restore UserData
                    db.AddToUserData(uuid, usrName, room);
                    // Re-adds each saved favorite, history entry and subscription in the order
                    // they were read.
                    for (i = 0; i < favorites.size(); i++) {
                        db.AddToFavorite(favorites.get(i));
                    }

                    for (i = 0; i < histories.size(); i++) {
                        db.addWordToHistory(histories.get(i));
                    }

                    for (i = 0; i < subscriptions.size(); i++) {
                        db.addWordToSubscriptions(subscriptions.get(i));
                    }

                    db.UpdateVersion(ver, 57);
                }
            }

            try {
                // Asks the server for its database version in the background;
                // JSONTask.onPostExecute decides whether to open UpdateActivity.
                new JSONTask().execute(getString(R.string.server_url) + "/dbversion");
            } catch (Exception ex) {

            }

            // Notifications are seeded only when the table is empty, so repeated launches do not
            // add them again.
            int notificationsCount = db.getNotificationsCount();
            if (notificationsCount == 0) {
                db.AddAllNotifications();
            }

            // Fills db.AllRooms, the list that the chat, subscribe and find-in-conversation
            // actions check a typed train number against.
            db.FillRooms();
        } catch (IOException ioe) {

        }

        // Refreshes the history, favorites and subscriptions badges in the drawer from the
        // database counts.
        updateHistoryCount();
        updateFavoritesCount();
        updateSubscriptionsCount();

        editTextUserName.setText(db.getUserName());
        // Room "0" means no room chosen, so the train-number field is prefilled only for a real
        // room.
        String room = db.getRoom();
        if (!room.equals("0")) {
            editTextTrainNo2.setText(room);
            try {
                // Moves the cursor to the end of the prefilled number.
                editTextTrainNo2.setSelection(room.length());
            } catch (Exception e) {
            }
        }

        System.gc();

        try {
            // get our buttons from the layout
            face = Typeface.createFromAsset(getAssets(), "Roboto-Regular.ttf");
            faceBold = Typeface.createFromAsset(getAssets(), "Roboto-Bold.ttf");
            ImageButton btnFind = (ImageButton) findViewById(R.id.btnFind);
            ImageButton btnFind2 = (ImageButton) findViewById(R.id.btnFind2);
            ImageButton btnChat = (ImageButton) findViewById(R.id.btnChat);
            ImageButton btnYoutube = (ImageButton) findViewById(R.id.btnYoutube);
            ImageButton btnContacts = (ImageButton) findViewById(R.id.btnContacts);
            btnDepartStation = (Button) findViewById(R.id.btnDepartStation);
            btnArriveStation = (Button) findViewById(R.id.btnArriveStation);
            btnSubscription = (ImageButton) findViewById(R.id.btnSubscribe);
            lblDepartStation = (TextView) findViewById(R.id.lblDepartStation);
            lblArriveStation = (TextView) findViewById(R.id.lblArriveStation);
            btnSwap = (Button) findViewById(R.id.btnSwap);
            LinearLayout lDepart = (LinearLayout) findViewById(R.id.linearDepart);
            LinearLayout lArrive = (LinearLayout) findViewById(R.id.linearArrive);
            LinearLayout lParent = (LinearLayout) findViewById(R.id.linearParent);

            setTitle(R.string.title_activity_main);
            txtTitle = (TextView) findViewById(R.id.textTrainLine);
            String titleText = (String) getText(R.string.allTrainLines);
            txtTitle.setText(titleText);
            txtTitle.setTypeface(faceBold);

            // In Arabic the layout is right-aligned and the buttons swap roles: btnDepartStation
            // becomes the arrival button and btnArriveStation the departure button, with labels to
            // match.
            if (languageCode.equalsIgnoreCase("ar")) {
                lDepart.setGravity(Gravity.RIGHT);
                lArrive.setGravity(Gravity.RIGHT);
                lParent.setGravity(Gravity.RIGHT);
                btnDepartStation.setBackgroundResource(R.drawable.arrive_button);
                btnArriveStation.setBackgroundResource(R.drawable.depart_button);
                btnDepartStation.setText(R.string.arrive_station);
                btnArriveStation.setText(R.string.departStation);
                lblDepartStation.setText(R.string.arrive_station2);
                lblArriveStation.setText(R.string.departStation2);
            }

            //Set Last History
            String[][] m = db.doSearch("HistoryTable");
            if (m[0] != null) {
                // Examples: "A - B - #12" gives trainNo "12" from arr[2], while "A - B - X - #12"
                // looks up trolley type X from arr[2] and takes trainNo "12" from arr[3].
                String[] arr = m[0][0].split(" - "); //Depart Station - Arrive Station - Trolley Type - Train No.
                String stationFrom = arr[0];
                String stationTo = arr[1];
                String trainNo = "";
                int trolleyType = 0;
                if (arr.length > 2) {
                    if (arr[2].startsWith("#")) { //Train No.
                        trainNo = arr[2].replace("#", "");
                    } else { //Trolley Type
                        trolleyType = db.getTrolleyTypeID(arr[2]);
                    }

                    if (arr.length > 3) { //Trolley Type and Train No.
                        trainNo = arr[3].replace("#", "");
                    }
                }

                // The same role swap as above: Arabic puts the arrival station on
                // btnDepartStation.
                if (languageCode.equalsIgnoreCase("ar")) {
                    btnDepartStation.setText(stationTo);
                    btnArriveStation.setText(stationFrom);
                    lblDepartStation.setText(R.string.arrive_station2);
                    lblArriveStation.setText(R.string.departStation2);
                } else {
                    btnDepartStation.setText(stationFrom);
                    btnArriveStation.setText(stationTo);
                    lblDepartStation.setText(R.string.departStation2);
                    lblArriveStation.setText(R.string.arrive_station2);
                }

                // An empty train number unchecks the box and hides the field, so the restored
                // state matches what the checkbox listener would produce.
                if (trainNo.equals("")) {
                    editTextTrainNo.setVisibility(View.INVISIBLE);
                    cbTrainNo.setChecked(false);
                } else {
                    editTextTrainNo.setVisibility(View.VISIBLE);
                    editTextTrainNo.setText(trainNo);
                    cbTrainNo.setChecked(true);
                }

                if (trolleyType == 0) {
                    //Hide Trolley Type
                    spinner.setVisibility(View.INVISIBLE);
                    cbTrolleyType.setChecked(false);
                } else {
                    //Show Trolley Type
                    spinner.setVisibility(View.VISIBLE);
                    // Reverses the +2 used in ShowResults, so trolley type ID 3 selects spinner
                    // position 1.
                    spinner.setSelection(trolleyType - 2);
                    cbTrolleyType.setChecked(true);
                }

                //HERE SET UP TRAIN LINE
                String[] trA = m[1][0].split(" & ");
                catID = Integer.parseInt(trA[1].split(" - ")[0]);
                TextView view1 = (TextView) findViewById(R.id.categoryText);

                if (catID == 0) //all train lines
                    titleText = (String) getText(R.string.allTrainLines);
                else if (catID == 1) //بحري
                    titleText = (String) getText(R.string.Wagh_Bahary);
                else //قبلي
                    titleText = (String) getText(R.string.Wagh_Qebly);

                this.selectedTrainLineID1 = Integer.parseInt(trA[1].split(" - ")[1]);
                this.selectedTrainLineID2 = Integer.parseInt(trA[1].split(" - ")[2]);
            }

            // Shows either the all-lines title or the restored category title chosen above.
            txtTitle.setText(titleText);

            // Keeps the Home fragment that attaches during startup from resetting the restored
            // train line.
            isLoad = true;

            // Request code 1 tells onActivityResult to put the chosen station on btnDepartStation,
            // and code 2 below targets btnArriveStation.
            btnDepartStation.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    openSearchActivity(stations1, 1);
                }
            });

            btnArriveStation.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    openSearchActivity(stations2, 2);
                }
            });

            btnSwap.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    SwapText();
                }
            });

            // Fills stations1 and stations2 for the current train-line pair, which is either the
            // restored one or 0 and 0 for all lines.
            loadData(); //fill stations depend on tainID

            // Hides the keyboard only once per process because the flag is static.
            if (!isKeyboardHidden) {
                hideSoftKeyboard(); //to hide keyboard when the app loaded.
                isKeyboardHidden = true;
            }

            btnContacts.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    ShowContacts();
                }
            });
            //When FindInConverstion clicked.
            btnFind2.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    ShowResultsInConversation();
                }
            });

            //When Subscribe Button clicked.
            btnSubscription.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    ConfirmSubscription();
                }
            });

//            When btnChat clicked.
            btnChat.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    ShowChatApp();
                }
            });

//            When btnYoutube clicked
            btnYoutube.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    startYoutubeIntent();
                }
            });

            //When Find button is clicked.
            btnFind.setOnClickListener(new View.OnClickListener() {
                // Reads the logical from and to stations according to the language, then checks
                // them unless a train-number-only search is set up.
                @Override
                public void onClick(View v) {
                    String departDefaultText = (String) getText(R.string.departStation);
                    String arriveDefaultText = (String) getText(R.string.arrive_station);

                    if (languageCode.equalsIgnoreCase("ar")) {
                        selectedStationTo = btnDepartStation.getText().toString();
                        selectedStationFrom = btnArriveStation.getText().toString();
                    } else {
                        selectedStationFrom = btnDepartStation.getText().toString();
                        selectedStationTo = btnArriveStation.getText().toString();
                    }

                    // Station checks run unless both checkboxes are checked: neither station may
                    // still show its placeholder text, and the two may not match ignoring case and
                    // surrounding spaces, so "A" and " a" are rejected.
                    if (!cbTrainNo.isChecked() || !cbByTrainNo.isChecked()) {
                        if (selectedStationFrom.trim().equalsIgnoreCase(departDefaultText) || selectedStationTo.trim().equalsIgnoreCase(arriveDefaultText)) {
                            if (languageCode.equalsIgnoreCase("ar"))
                                showToast("قم باختيار محطتين صحيحتين");
                            else
                                showToast("Choose two valid Stations");
                            return;
                        }
                        if (selectedStationFrom.trim().equalsIgnoreCase(selectedStationTo.trim())) {
                            if (languageCode.equalsIgnoreCase("ar"))
                                showToast("اختر محطتين مختلفتين");
                            else
                                showToast("Choose two different Stations");
                            return;
                        }
                    }
                    // The selected stations are already stored in the fields that ShowResults
                    // reads.
                    ShowResults();
                }
            });

            //google ad
            adView = (AdView) this.findViewById(R.id.adMain);
            // The banner request registers one test device and is loaded into the layout's AdView;
            // a failure anywhere in this block is swallowed.
            AdRequest adRequest2 = new AdRequest.Builder()
                    .addTestDevice("B3EEABB8EE11C2BE770B684D95219ECB")
                    .build();
            adView.loadAd(adRequest2);
        } catch (Exception e) {

        }
    }

    /**
     * Opens ContactsActivity without expecting a result.
     */
    private void ShowContacts() {
        Intent contactsIntent = new Intent(this, ContactsActivity.class);
        startActivity(contactsIntent);
    }

    /**
     * Hides the soft keyboard using the token of the window's decor view, so it works whichever
     * view holds focus.
     */
    private void hideSoftKeyboard() {
        InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(getWindow().getDecorView().getWindowToken(), 0);
    }

    //Swap between two stations
    private void SwapText() {
        // Uses the same validation as the Find button, so the stations can only be swapped once
        // both are real and different.
        String departDefaultText = (String) getText(R.string.departStation);
        String arriveDefaultText = (String) getText(R.string.arrive_station);

        if (languageCode.equalsIgnoreCase("ar")) {
            selectedStationTo = btnDepartStation.getText().toString();
            selectedStationFrom = btnArriveStation.getText().toString();
        } else {
            selectedStationFrom = btnDepartStation.getText().toString();
            selectedStationTo = btnArriveStation.getText().toString();
        }

        if (selectedStationFrom.trim().equalsIgnoreCase(departDefaultText) || selectedStationTo.trim().equalsIgnoreCase(arriveDefaultText)) {
            if (languageCode.equalsIgnoreCase("ar"))
                showToast("قم باختيار محطتين صحيحتين");
            else
                showToast("Choose two valid Stations");
            return;
        }
        if (selectedStationFrom.trim().equalsIgnoreCase(selectedStationTo.trim())) {
            if (languageCode.equalsIgnoreCase("ar"))
                showToast("اختر محطتين مختلفتين");
            else
                showToast("Choose two different Stations");
            return;
        }

        // Each button receives the other button's old text; the language branch only picks which
        // variable holds which, so the visible result is a plain swap in both layouts.
        if (languageCode.equalsIgnoreCase("ar")) {
            btnDepartStation.setText(selectedStationFrom);
            btnArriveStation.setText(selectedStationTo);
        } else {
            btnDepartStation.setText(selectedStationTo);
            btnArriveStation.setText(selectedStationFrom);
        }
    }

    //Start Method since we make AdView.
    @Override
    public void onResume() {
        // Resumes the ad banner together with the activity; adView is null if setup failed in
        // onCreate.
        super.onResume();
        if (adView != null) {
            adView.resume();
        }
    }

    /**
     * Called when leaving the activity
     */
    @Override
    public void onPause() {
        // Pauses the ad banner while the activity is not in front.
        super.onPause();
        if (adView != null) {
            adView.pause();
        }
    }

    /**
     * Called before the activity is destroyed
     */
    @Override
    public void onDestroy() {
        Log.d("MainActivity", "Destroying helper.");
        super.onDestroy();
        // Disconnects first and then removes the "new register" listener that was added in
        // onCreate.
        mSocket.disconnect();
        mSocket.off("new register", onNewRegister);
        if (adView != null) {
            adView.destroy();
        }
    }

    /**
     * Handles the server's reply to the "register" emit in ConfirmSubscription; socket callbacks
     * do not run on the main thread, so the work is posted with runOnUiThread.
     */
    private Emitter.Listener onNewRegister = new Emitter.Listener() {
        @Override
        public void call(final Object... args) {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    // args[0] is read as a JSON object with a "room" field, and a JSONException is
                    // ignored.
                    JSONObject l_data = (JSONObject) args[0];
                    try {
                        String room = l_data.getString("room");

                        // Room "-1" means the user is already subscribed; any other value is saved
                        // as a new subscription and the drawer badge is refreshed.
                        if (room.equals("-1")) {
                            if (languageCode.equalsIgnoreCase("ar"))
                                showToast("أنت بالفعل مشترك في هذا القطار");
                            else
                                showToast("You already subscribed to this Train");
                        } else {
                            db.AddToSubscription(room);
                            updateSubscriptionsCount();
                            if (languageCode.equalsIgnoreCase("ar"))
                                showToast("تم الاشتراك بنجاح في قطار " + room);
                            else
                                showToast("Successfully subscribed to train " + room);
                        }
                    } catch (JSONException e) {

                    }
                }
            });
        }
    };

    /**
     * Changes the resource configuration to the requested language and finishes this instance; the
     * caller then restarts the same intent so the new strings and languageCode take effect.
     */
    public void setLocale(String lang) {

        myLocale = new Locale(lang);
        Resources res = getResources();
        DisplayMetrics dm = res.getDisplayMetrics();
        Configuration conf = res.getConfiguration();
        conf.locale = myLocale;
        res.updateConfiguration(conf, dm);

        finish();
    }

    //Return to the MainActivity from Other Activities
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // The counters are refreshed for every return, including a cancelled one, because the
        // child screens may change history, favorites or subscriptions.
        try {
            //نحدث العدادات حتى لو لم يتم الضغط على زر update
            updateHistoryCount();
            updateFavoritesCount();
            updateSubscriptionsCount();

            //Found Result in the SearcActivity?
            if (resultCode == RESULT_OK) {
                // Returns from the two station pickers hide the keyboard the search screen may
                // have left open.
                if (requestCode == 1 || requestCode == 2)
                    hideSoftKeyboard();

                // A region's train-line picker returned: the stations go back to their
                // placeholders, because earlier picks may not belong to the new line.
                if (requestCode == LOWEREGYPT_CODE || requestCode == UPPEREGYPT_CODE) {
                    String departDefaultText = (String) getText(R.string.departStation);
                    String arriveDefaultText = (String) getText(R.string.arrive_station);

                    if (languageCode.equalsIgnoreCase("ar")) {
                        btnDepartStation.setText(arriveDefaultText);
                        btnArriveStation.setText(departDefaultText);
                        lblDepartStation.setText(R.string.arrive_station2);
                        lblArriveStation.setText(R.string.departStation2);
                    } else {
                        btnDepartStation.setText(departDefaultText);
                        btnArriveStation.setText(arriveDefaultText);
                        lblDepartStation.setText(R.string.departStation2);
                        lblArriveStation.setText(R.string.arrive_station2);
                    }

                    // Request code 3 gives category 1 and code 4 gives category 2.
                    catID = requestCode - 2;
                    int position = data.getIntExtra("position", 0);
                    selectedTrainLineID1 = db.TrainLines_TrainLineIds.get(position);
                    selectedTrainLineID2 = selectedTrainLineID1 + 1;
                    // The title reads "from - to" for the picked line, taken from the same list
                    // position.
                    String titleText = db.TrainLines_FromStations.get(position) + " - " + db.TrainLines_ToStations.get(position);
                    txtTitle.setText(titleText);

                    loadData(); //fill stations depend on tainID
                } else {
                    // Every other code reads the same extras; SearchActivity gets its StationFrom
                    // and StationTo from the button texts, so the buttons keep their order. A
                    // FAVORITES_CODE return takes only this shared part.
                    String choosenStation = (String) data.getSerializableExtra("ChoosenStation");
                    String stationFrom = (String) data.getSerializableExtra("StationFrom");
                    String stationTo = (String) data.getSerializableExtra("StationTo");

                    btnDepartStation.setText(stationFrom);
                    btnArriveStation.setText(stationTo);

                    if (languageCode.equalsIgnoreCase("ar")) {
                        lblDepartStation.setText(R.string.arrive_station2);
                        lblArriveStation.setText(R.string.departStation2);
                    } else {
                        lblDepartStation.setText(R.string.departStation2);
                        lblArriveStation.setText(R.string.arrive_station2);
                    }

                    // Adopts the train-line pair sent back by the returning screen, defaulting to
                    // 0, which is all lines.
                    selectedTrainLineID1 = data.getIntExtra("TrainLineID1", 0);
                    selectedTrainLineID2 = data.getIntExtra("TrainLineID2", 0);

                    //To select station
                    if (requestCode == 1) {
                        //Label1
                        btnDepartStation.setText(choosenStation);
                    } else if (requestCode == 2) {
                        //Label2
                        btnArriveStation.setText(choosenStation);
                    } else if (requestCode == HISTORY_CODE) {
                        // History extras carry logical from and to, so in Arabic they are put on
                        // the buttons the other way round.
                        if (languageCode.equalsIgnoreCase("ar")) {
                            btnDepartStation.setText(stationTo);
                            btnArriveStation.setText(stationFrom);
                            lblDepartStation.setText(R.string.arrive_station2);
                            lblArriveStation.setText(R.string.departStation2);
                        } else {
                            btnDepartStation.setText(stationFrom);
                            btnArriveStation.setText(stationTo);
                            lblDepartStation.setText(R.string.departStation2);
                            lblArriveStation.setText(R.string.arrive_station2);
                        }

                        // catID is restored here because the train-line lookup below is scoped to
                        // it.
                        catID = data.getIntExtra("CategoryID", 0);
                        String trainNo = (String) data.getSerializableExtra("TrainNo");
                        int trolleyType = data.getIntExtra("TrolleyType", 0);

                        // Restores the train-number and trolley-type controls as the history
                        // restore in onCreate does.
                        if (trainNo.equals("")) {
                            //Hide Train No.
                            editTextTrainNo.setVisibility(View.INVISIBLE);
                            cbTrainNo.setChecked(false);
                        } else {
                            //Show Train No.
                            editTextTrainNo.setVisibility(View.VISIBLE);
                            editTextTrainNo.setText(trainNo);
                            cbTrainNo.setChecked(true);
                        }

                        if (trolleyType == 0) {
                            //Hide Trolley Type
                            spinner.setVisibility(View.INVISIBLE);
                            cbTrolleyType.setChecked(false);
                        } else {
                            //Show Trolley Type
                            spinner.setVisibility(View.VISIBLE);
                            // Same conversion as in onCreate: trolley type ID minus 2 gives the
                            // spinner position.
                            spinner.setSelection(trolleyType - 2);
                            cbTrolleyType.setChecked(true);
                        }

                        //Set TrainLine
                        if (this.selectedTrainLineID1 != 0 || this.selectedTrainLineID2 != 0) { //Train Line History
                            // db.getTrainLines fills the TrainLines_* lists for the restored
                            // category, and the loop finds the index whose ID equals
                            // selectedTrainLineID1 so the title can be rebuilt.
                            int position = -1;
                            db.getTrainLines(catID, false); //here catID get the previous category ID
                            for (int i = 0; i < db.TrainLines_TrainLineIds.size(); i++) {
                                if (this.selectedTrainLineID1 == db.TrainLines_TrainLineIds.get(i)) {
                                    position = i;
                                    break;
                                }
                            }

                            String titleText = db.TrainLines_FromStations.get(position) + " - " + db.TrainLines_ToStations.get(position);
                            txtTitle.setText(titleText);
                            loadData(); //fill stations depend on tainID
                        } else { //All Train lines History
                            // A history entry with both IDs at 0 belongs to the all-lines search,
                            // so only the title is reset before the stations are reloaded.
                            String titleText = (String) getText(R.string.allTrainLines);
                            txtTitle.setText(titleText);
                            loadData(); //fill stations depend on tainID
                        }
                    }
                }
            }
        } catch (Exception e) {

        }
    }

    //Open SearchActivity to choose the station
    private void openSearchActivity(ArrayList<String> arr, int requestCode) {
        try {
            // SearchActivity gets the current line pair, both button texts and the station list
            // for the tapped button, and the request code says which button its answer fills.
            Intent searchIntent = new Intent(this, SearchActivity.class);
            searchIntent.putExtra("TrainLineID1", selectedTrainLineID1);
            searchIntent.putExtra("TrainLineID2", selectedTrainLineID2);
            searchIntent.putExtra("StationFrom", btnDepartStation.getText().toString());
            searchIntent.putExtra("StationTo", btnArriveStation.getText().toString());
            searchIntent.putStringArrayListExtra("Stations", arr);
            startActivityForResult(searchIntent, requestCode);
        } catch (Exception e) {

        }
    }

    //Show short message to the user
    private void showToast(String msg) {
        // Shows a short toast; any failure to show it is swallowed.
        try {
            Toast.makeText(this, msg, Toast.LENGTH_SHORT).show();
        } catch (Exception e) {

        }
    }

    //Search with specific train number or train path .
    private void ShowResults() {
        try {
            // Spaces are removed only for the empty check, so "  " counts as no train number.
            String txt = editTextTrainNo.getText().toString();
            txt = txt.replace(" ", "");
            if (cbTrainNo.isChecked() && txt.equals("")) {
                if (languageCode.equalsIgnoreCase("ar"))
                    showToast("من فضلك ادخل رقم القطار");
                else
                    showToast("please Add Train Number");
            } else if (cbTrainNo.isChecked() && cbByTrainNo.isChecked()) {
                // Train-number search: getStationsAndTrainID returns "trainID,start,arrive", split
                // into arr[0], arr[1] and arr[2] for DetailedResultsActivity.
                String trainNo = "";
                if (editTextTrainNo.getVisibility() == View.VISIBLE) {
                    trainNo = editTextTrainNo.getText().toString();
                }

                String sAndT = db.getStationsAndTrainID(trainNo);
                String arr[] = sAndT.split(",");

                Intent detailedIntent = new Intent(this, DetailedResultsActivity.class);
                detailedIntent.putExtra("TrainID", arr[0]);
                detailedIntent.putExtra("TrainNumber", getResources().getString(R.string.results_train) + " " + trainNo);
                detailedIntent.putExtra("TrainNumber2", trainNo);
                detailedIntent.putExtra("ArriveStation", arr[2]);
                detailedIntent.putExtra("StartStation", arr[1]);
                startActivity(detailedIntent);
            } else {
                // Station search: matching train numbers collect on db.selectedTrainNumbers, which
                // is cleared first so earlier searches do not leak in.
                db.selectedTrainNumbers = new ArrayList<>();

                //Fill All Train Travels From
                ArrayList<Integer> travelIDsFrom = new ArrayList<>(), trainNumbersFrom = new ArrayList<>();
                ArrayList<Date> timesFrom = new ArrayList<>();
                // Returns three parallel lists (train numbers, travel IDs, times) for trains that
                // start from the station; the matching call below does the same for arrivals.
                ArrayList<Object> arrFrom = db.getTrainAndTravelIDs(selectedStationFrom, "FK_StartStationID", "StartTime");
                if (arrFrom.size() > 0) {
                    trainNumbersFrom = (ArrayList<Integer>) arrFrom.get(0);
                    travelIDsFrom = (ArrayList<Integer>) arrFrom.get(1);
                    timesFrom = (ArrayList<Date>) arrFrom.get(2);
                }

                //Fill All Train And Travels To
                ArrayList<Integer> travelIDsTo = new ArrayList<>(), trainNumbersTo = new ArrayList<>();
                ArrayList<Date> timesTo = new ArrayList<>();
                ArrayList<Object> arrTo = db.getTrainAndTravelIDs(selectedStationTo, "FK_ArriveStationID", "ArriveTime");
                if (arrTo.size() > 0) {
                    trainNumbersTo = (ArrayList<Integer>) arrTo.get(0);
                    travelIDsTo = (ArrayList<Integer>) arrTo.get(1);
                    timesTo = (ArrayList<Date>) arrTo.get(2);
                }

                //Fill Suitable Train Numbers
                for (int i = 0; i < trainNumbersFrom.size(); i++) {
                    // A train qualifies when its number appears on both sides with the departure
                    // travel ID not above the arrival one; for example departure travel 12 and
                    // arrival travel 15 match, but 12 and 10 do not.
                    int x = trainNumbersFrom.get(i);
                    int x2 = travelIDsFrom.get(i);
                    Date date = timesFrom.get(i);
                    for (int j = 0; j < trainNumbersTo.size(); j++) {
                        int y = trainNumbersTo.get(j);
                        int y2 = travelIDsTo.get(j);
                        Date date1 = timesTo.get(j);

                        // The inner loop stops at the first match, so each departure row adds its
                        // train number at most once.
                        if (x == y && x2 <= y2) {
                            db.selectedTrainNumbers.add(x);
                            break;
                        }
                    }
                }

                // An empty match list ends with a toast and no results screen.
                if (db.selectedTrainNumbers.size() == 0) {
                    if (languageCode.equalsIgnoreCase("ar"))
                        showToast("لا توجد نتائج");
                    else
                        showToast("No Result found.");
                } else {
                    Intent resultsIntent = new Intent(this, ResultsActivity.class);
                    resultsIntent.putExtra("StationFrom", selectedStationFrom);
                    resultsIntent.putExtra("StationTo", selectedStationTo);
                    // The train-line IDs linking the two stations are looked up and passed to
                    // ResultsActivity.
                    ArrayList<Integer> AllTrainLines = db.getTrainLineID(selectedStationFrom, selectedStationTo);
                    resultsIntent.putExtra("TrainLineIDs", AllTrainLines);
                    // The train number is sent only while its field is visible, meaning the box is
                    // checked.
                    String trainNo = "";
                    if (editTextTrainNo.getVisibility() == View.VISIBLE) {
                        trainNo = editTextTrainNo.getText().toString();
                    }

                    int trolleyTypeID;
                    // A visible spinner gives position + 2, so position 0 becomes ID 2; a hidden
                    // spinner sends 0 for no filter.
                    if (spinner.getVisibility() == View.VISIBLE) {
                        trolleyTypeID = selectedTrolleyPos + 2;
                    } else {
                        trolleyTypeID = 0;
                    }
                    resultsIntent.putExtra("TrainNo", trainNo);
                    resultsIntent.putExtra("TrolleyType", trolleyTypeID);
                    resultsIntent.putExtra("TrainLineID1", selectedTrainLineID1);
                    resultsIntent.putExtra("TrainLineID2", selectedTrainLineID2);
                    resultsIntent.putExtra("CategoryID", catID);
                    startActivity(resultsIntent);
                }
            }
        } catch (Exception e) {

        }
    }

    //Search with train number within a conversation
    private void ShowResultsInConversation() {
        try {
            // Spaces are removed, so " 9 01" becomes "901", and the result must be one of the
            // rooms that db.FillRooms loaded.
            String trainNo = editTextTrainNo2.getText().toString().replace(" ", "");
            if (trainNo.equals("")) {
                if (languageCode.equalsIgnoreCase("ar"))
                    showToast("من فضلك ادخل رقم القطار");
                else
                    showToast("please Add Train Number");
            } else if (!db.AllRooms.contains(trainNo)) {
                if (languageCode.equalsIgnoreCase("ar"))
                    showToast("من فضلك ادخل رقم قطار صحيح");
                else
                    showToast("please Add a correct Train Number");
            } else {
                try {
                    editTextTrainNo2.setSelection(trainNo.length());
                } catch (Exception e) {
                }

                // Saves the room as the user's current room, so the next launch prefills this
                // field.
                db.UpdateRoomInUserData(trainNo);

                // Same "trainID,start,arrive" split as the train-number search in ShowResults.
                String sAndT = db.getStationsAndTrainID(trainNo);
                String arr[] = sAndT.split(",");

                Intent detailedIntent = new Intent(this, DetailedResultsActivity.class);
                detailedIntent.putExtra("TrainID", arr[0]);
                detailedIntent.putExtra("TrainNumber", getResources().getString(R.string.results_train) + " " + trainNo);
                detailedIntent.putExtra("TrainNumber2", trainNo);
                detailedIntent.putExtra("ArriveStation", arr[2]);
                detailedIntent.putExtra("StartStation", arr[1]);
                startActivity(detailedIntent);
            }
        } catch (Exception e) {

        }
    }

    //Subscribe to a specific train number
    private void ConfirmSubscription() {
        try {
            // The train number must be non-empty and a known room before any nickname or server
            // work happens.
            String trainNo = editTextTrainNo2.getText().toString().replace(" ", "");
            if (trainNo.equals("")) {
                if (languageCode.equalsIgnoreCase("ar"))
                    showToast("من فضلك ادخل رقم القطار");
                else
                    showToast("please Add Train Number");
            } else if (!db.AllRooms.contains(trainNo)) {
                if (languageCode.equalsIgnoreCase("ar"))
                    showToast("من فضلك ادخل رقم قطار صحيح");
                else
                    showToast("please Add a correct Train Number");
            } else {
                // A blank nickname falls back to the stored user name, and only if both are empty
                // is the user asked to type one.
                String nickName = editTextUserName.getText().toString().replace(" ", "");
                if (nickName.equals(""))
                    nickName = db.getUserName();

                if (nickName.equals("")) {
                    if (languageCode.equalsIgnoreCase("ar"))
                        showToast("من فضلك ادخل اسمك المستعار");
                    else
                        showToast("please type your nickname");
                } else {
                    // The stored UUID serves as the username; an empty one blocks subscribing with
                    // a prompt to visit the chat first.
                    String userName = db.getUUID();
                    if (userName.equals("")) {
                        if (languageCode.equalsIgnoreCase("ar"))
                            showToast("من فضلك قم بزيارة الشات اولا لتتمكن من المشاركة");
                        else
                            showToast("please visit the chat page first, then you can subscribe to Trains");
                    } else {
                        // The register payload carries the Firebase token, room, UUID username and
                        // nickname, and the server answers through onNewRegister.
                        JSONObject jsonObj = new JSONObject();
                        jsonObj.put("token", this.mToken);
                        jsonObj.put("room", trainNo);
                        jsonObj.put("username", userName);
                        jsonObj.put("nickname", nickName);

                        // connect is called again before emitting, so the request is sent even if
                        // the connection made in onCreate was dropped.
                        mSocket.connect();
                        mSocket.emit("register", jsonObj);
                    }
                }
            }
        } catch (Exception e) {

        }
    }

    /**
     * Set once in onCreate from Firebase and read only by ConfirmSubscription.
     */
    private String mToken;

    private void ShowChatApp() {
        try {
            // Uses the same train-number checks as ConfirmSubscription, but the nickname has to be
            // typed here; there is no fallback to the stored name.
            String trainNo = editTextTrainNo2.getText().toString().replace(" ", "");
            if (trainNo.equals("")) {
                if (languageCode.equalsIgnoreCase("ar"))
                    showToast("من فضلك ادخل رقم القطار");
                else
                    showToast("please Add Train Number");
            } else if (!db.AllRooms.contains(trainNo)) {
                if (languageCode.equalsIgnoreCase("ar"))
                    showToast("من فضلك ادخل رقم قطار صحيح");
                else
                    showToast("please Add a correct Train Number");
            } else {
                String nickName = editTextUserName.getText().toString().replace(" ", "");
                if (nickName.equals("")) {
                    if (languageCode.equalsIgnoreCase("ar"))
                        showToast("من فضلك ادخل اسمك المستعار");
                    else
                        showToast("please type your nickname");
                } else {
                    // Stores the nickname and room before opening the chat, so they become the
                    // defaults that onCreate prefills.
                    db.UpdateToUserData(nickName, trainNo);
                    String userName = db.getUUID();

                    // ChatActivity gets the UUID as username, the typed nickname and the train
                    // number as room.
                    Intent intent = new Intent(this, ChatActivity.class);
                    intent.putExtra("username", userName); //English characters
                    intent.putExtra("nickname", nickName); //Maybe Other character than English
                    intent.putExtra("room", trainNo);
                    startActivity(intent);
                }
            }
        } catch (Exception e) {

        }
    }

    //Fill stations in arrays, depend on trainLineID
    private void loadData() {
        // db.getTrainLineData fills db.FromStations and db.ToStations for the current pair, and 0
        // and 0 selects all lines.
        try {
            //Fill all Stations in the Train Line
            db.getTrainLineData(selectedTrainLineID1, selectedTrainLineID2);

            // Arabic swaps which list goes to which button, matching the swapped button roles; the
            // lists are assigned by reference, not copied.
            if (languageCode.equalsIgnoreCase("ar")) {
                stations1 = db.ToStations;
                stations2 = db.FromStations;
            } else {
                stations1 = db.FromStations;
                stations2 = db.ToStations;
            }
        } catch (Exception e) {

        }
    }

    /**
     * Each drawer tap replaces the container with a PlaceholderFragment numbered position + 1; its
     * onAttach then calls onSectionAttached with that number.
     */
    @Override
    public void onNavigationDrawerItemSelected(int position) {
        // update the main content by replacing fragments
        FragmentManager fragmentManager = getSupportFragmentManager();
        // to open the selected Activity
        fragmentManager.beginTransaction().replace(R.id.container, PlaceholderFragment.newInstance(position + 1)).commit();

    }


    /**
     * Section numbers: 1 Home, 2 and 3 the two regions' train lines, 4 history, 5 favorites, 6
     * subscriptions, 7 rate, 8 share, 9 contact.
     */
    public void onSectionAttached(int number) {
        try {
            switch (number) {
                case 1://Home
                    // Home resets the search to all train lines, except for the attach during
                    // startup, which isLoad skips so the restored history survives.
                    if (!isLoad) {
                        String titleText = (String) getText(R.string.allTrainLines);
                        if (txtTitle != null) {
                            txtTitle.setText(titleText);
                            txtTitle.setTypeface(faceBold);
                        }
                        //Empty old data
                        this.catID = 0;
                        this.selectedTrainLineID1 = 0;
                        this.selectedTrainLineID2 = 0;

                        loadData();
                    }

                    isLoad = false;
                    break;
                case 2://بحري
                    // Both regions open TrainLinesActivity with their category ID; the result
                    // returns under LOWEREGYPT_CODE or UPPEREGYPT_CODE.
                    intActivity = new Intent(this, TrainLinesActivity.class);
                    intActivity.putExtra("CategoryId", 1); //Cartegory id
                    try {
                        startActivityForResult(intActivity, LOWEREGYPT_CODE);
                    } catch (Exception e2) {
                    }
                    break;
                case 3://قبلي
                    intActivity = new Intent(this, TrainLinesActivity.class);
                    intActivity.putExtra("CategoryId", 2); //Cartegory id
                    startActivityForResult(intActivity, UPPEREGYPT_CODE);
                    break;
                // History and favorites are opened for a result, so a chosen entry is applied in
                // onActivityResult.
                case 4://History
                    intActivity = new Intent(this, HistoryActivity.class);
                    startActivityForResult(intActivity, HISTORY_CODE);
                    break;
                case 5://Favorites
                    intActivity = new Intent(this, FavoriteActivity.class);
                    startActivityForResult(intActivity, FAVORITES_CODE);
                    break;
                // Subscriptions are opened without a result code, and the counters refresh through
                // restoreActionBar and the other update calls.
                case 6://Notifications
                    intActivity = new Intent(this, SubscriptionActivity.class);
                    startActivity(intActivity);
                    break;
                // Opens the app's store page through a market URI.
                case 7: //Rate
                    Intent i2 = new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=egypt.trains"));
                    startActivity(i2);
                    break;
                // Shares the store link as plain text through a chooser.
                case 8: //Share
                    Intent i = new Intent(android.content.Intent.ACTION_SEND);
                    i.setType("text/plain");
                    i.putExtra(Intent.EXTRA_SUBJECT, "Feedback Egypt Trains_1.0.0");
                    i.putExtra(Intent.EXTRA_TEXT, "https://play.google.com/store/apps/details?id=egypt.trains");
                    startActivity(Intent.createChooser(i, "Share via"));
                    break;
                // Builds a mailto URI with an encoded address and subject and an empty body, then
                // offers a chooser of mail apps.
                case 9: //Contact Us
                    Intent send = new Intent(Intent.ACTION_SENDTO);
                    String uriText = "mailto:" + Uri.encode("feedback@trains-app.example") +
                            "?subject=" + Uri.encode("Feedback Egypt Trains_1.0.0") +
                            "&body=" + Uri.encode("");
                    Uri uri = Uri.parse(uriText);

                    send.setData(uri);
                    startActivity(Intent.createChooser(send, "Send email"));
                    break;
            }
        } catch (Exception e) {

        }
    }

    /**
     * Restores the title saved in mTitle and refreshes all three drawer badges;
     * onCreateOptionsMenu calls it each time the menu is built.
     */
    public void restoreActionBar() {
        ActionBar actionBar = getSupportActionBar();
        actionBar.setNavigationMode(ActionBar.NAVIGATION_MODE_STANDARD);
        actionBar.setDisplayShowTitleEnabled(true);
        actionBar.setTitle(mTitle);

        updateHistoryCount();
        updateFavoritesCount();
        updateSubscriptionsCount();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // While the drawer is open the main menu is not inflated and the train-number field loses
        // focus.
        if (!mNavigationDrawerFragment.isDrawerOpen()) {
            // Only show items in the action bar relevant to this screen
            // if the drawer is not showing. Otherwise, let the drawer
            // decide what to show in the action bar.
            getMenuInflater().inflate(R.menu.main, menu);
            restoreActionBar();

            menuX = menu;
            MenuItem item = menuX.findItem(R.id.action_language);
            // The language item shows action_language under Arabic and action_language2 otherwise;
            // onOptionsItemSelected compares this title to decide which language to switch to.
            if (languageCode.equalsIgnoreCase("ar")) {
                if (!isMenuTitleSet) {
                    item.setTitle(getString(R.string.action_language));
                    isMenuTitleSet = true; //show text in Arabic
                } else {
                    item.setTitle(getString(R.string.action_language));
                }
            } else {
                if (!isMenuTitleSet) {
                    item.setTitle(getString(R.string.action_language2));
                    isMenuTitleSet = true; //show text in English
                } else {
                    item.setTitle(getString(R.string.action_language2));
                }
            }

            return true;
        } else {
            editTextTrainNo.clearFocus();
            return super.onCreateOptionsMenu(menu);
        }
    }

    /**
     * Subscriptions use drawer item 5, favorites 4 and history 3.
     */
    private void updateSubscriptionsCount() {
        int usC = db.getSubscriptionsCount();
        updateCount(5, usC, getApplicationContext());
    }

    private void updateFavoritesCount() {
        int fC = db.getFavoritesCount();
        updateCount(4, fC, getApplicationContext());
    }

    private void updateHistoryCount() {
        int hC = db.getHistoryCount();
        updateCount(3, hC, getApplicationContext());
    }

    /**
     * Badge text: counts above 99 show "99+", 1 to 99 show the number, and 0 or less shows an
     * empty, hidden badge; for example, 150 gives "99+" and 7 gives "7".
     */
    public static void updateCount(int index, int count, Context con) {
        try {
            String str = "";
            boolean b = false;
            if (count > 99) {
                b = true;
                str = "99+";
            } else if (count > 0) {
                b = true;
                str = "" + count;
            }

            mNavigationDrawerFragment.navDrawerItems.get(index).setCount(str);
            mNavigationDrawerFragment.navDrawerItems.get(index).setCounterVisibility(b);

            // A new adapter is built and set on the drawer list so the changed item is drawn
            // again.
            mNavigationDrawerFragment.adapter = new NavDrawerListAdapter(con, mNavigationDrawerFragment.navDrawerItems);
            NavigationDrawerFragment.mDrawerListView.setAdapter(mNavigationDrawerFragment.adapter);
        } catch (Exception e) {

        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        // Settings opens with request code 111 and reports the item as not handled.
        if (id == R.id.action_settings) {
            Intent i = new Intent(this, SettingsActivity.class);
            startActivityForResult(i, 111);

            return false;
        }

        if (id == R.id.action_ticket_price) {
            startActivity(new Intent(this, TicketPriceActivity.class));
            return true;
        }

        //Switch language activity
        if (id == R.id.action_language) {
            // If the title is the Arabic-mode text the app switches to English, otherwise to
            // Arabic; setLocale finishes this instance and the same intent starts a fresh one.
            String curTitle = item.getTitle().toString();
            if (curTitle.equals(getString(R.string.action_language))) {
                try {
                    setLocale("en");
                    startActivity(getIntent());
                } catch (Exception e) {
                }
            } else {
                try {
                    setLocale("ar");
                    startActivity(getIntent());
                } catch (Exception e) {

                }
            }
        }

        return super.onOptionsItemSelected(item);
    }

    /**
     * Opens a fixed video link with ACTION_VIEW, so whichever app handles the link shows it.
     */
    private void startYoutubeIntent() {
        String url = "https://www.youtube.com/watch?v=q4zQjuypxX8&feature=youtu.be";

        Intent cnt = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
        startActivity(cnt);
    }

    /**
     * Shows the same empty layout for every section; its only role is to report its section number
     * to MainActivity when it attaches.
     */
    public static class PlaceholderFragment extends Fragment {

        /**
         * The section number is stored in the arguments bundle, which the fragment keeps if it is
         * re-created.
         */
        public static PlaceholderFragment newInstance(int sectionNumber) {
            PlaceholderFragment fragment = new PlaceholderFragment();
            Bundle args = new Bundle();
            args.putInt("section_number", sectionNumber);
            fragment.setArguments(args);
            return fragment;
        }

        @Override
        public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
            View rootView = inflater.inflate(R.layout.fragment_main, container, false);

            return rootView;
        }

        @Override
        public void onAttach(Activity activity) {
            super.onAttach(activity);
            // The host is cast to MainActivity, and a failure in the cast or the call is
            // swallowed.
            try {
                ((MainActivity) activity).onSectionAttached(getArguments().getInt("section_number"));
            } catch (Exception e) {
            }
        }
    }

    /**
     * Fetches the server's database version off the main thread and opens UpdateActivity when the
     * server is ahead of 57.
     */
    public class JSONTask extends AsyncTask<String, String, String> {
        @Override
        protected String doInBackground(String... params) {
            // The whole response body is gathered line by line, each line followed by '\n'.
            StringBuilder total = new StringBuilder();

            try {
                URL url = new URL(params[0]);
                HttpURLConnection urlConnection = (HttpURLConnection) url.openConnection();
                urlConnection.connect();
                try {
                    InputStream in = new BufferedInputStream(urlConnection.getInputStream());
                    BufferedReader r = new BufferedReader(new InputStreamReader(in));
                    String line;
                    while ((line = r.readLine()) != null) {
                        total.append(line).append('\n');
                    }

                    return total.toString();
                } catch (Exception e) {
                    e.printStackTrace();
                    return "";
                } finally {
                    // The connection is closed whether reading succeeds or fails; any failure
                    // makes the task return an empty string.
                    urlConnection.disconnect();
                }
            } catch (MalformedURLException e) {
                e.printStackTrace();
            } catch (IOException e1) {
                e1.printStackTrace();
            }
            return "";
        }

        @Override
        protected void onPostExecute(String result) {
            try {
                super.onPostExecute(result);

                // Newlines are removed before parsing, so "58\n" becomes 58 and opens the update
                // screen; an empty or non-numeric body makes parseInt throw, and the exception is
                // ignored.
                result = result.replace("\n", "");
                int server_version = Integer.parseInt(result);

                if (57 < server_version) {
                    Intent updateIntent = new Intent(getBaseContext(), UpdateActivity.class);
                    startActivity(updateIntent);
                }
            } catch (Exception e) {
            }
        }
    }
}
