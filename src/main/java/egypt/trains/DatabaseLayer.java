package egypt.trains;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.preference.PreferenceManager;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;

/**
 * Extends SQLiteOpenHelper mostly for its file handling. onCreate and onUpgrade do nothing, so
 * schema and data come from the copied asset. A caller is expected to run createDataBase or
 * forceCreateDataBase before the first query, so that the file exists when getNormalDatabase opens
 * it.
 */
public class DatabaseLayer extends SQLiteOpenHelper {

    /**
     * Folder of the database file, with a trailing slash. The constructor sets it from
     * getDatabasePath, and copyDataBase, checkDataBase and getOpenDatabase build their paths from
     * it. It is static, so the most recently constructed instance decides it for all instances.
     */
    private static String DB_PATH = "";
    /**
     * File name used both for the asset copied in copyDataBase and for the file opened by
     * getOpenDatabase. It is also passed to the SQLiteOpenHelper constructor, so changing it after
     * construction separates the helper's file from the one opened here.
     */
    public static String  DB_NAME = "newone2";
    /**
     * Set to true as soon as copyDataBase starts, even if the copy then fails, and reset to false
     * at the start of createDataBase. Reading it after createDataBase tells whether that call
     * copied the asset.
     */
    public boolean isCopied = false;

    public static List<Integer> selectedTrainNumbers;
    /**
     * Line IDs that restrict getTrainLineID and the filtered form of getTrainLines. It must be
     * assigned before either is called, because both read it directly.
     */
    public static List<Integer> selectedTrainLinesIDs;

    /**
     * Parallel lists rebuilt by each getTrainLines call. Position k holds the from-station name,
     * the to-station name and the line ID of the same TrainLine row.
     */
    public static List<String> TrainLines_FromStations,TrainLines_ToStations;
    public static List<Integer> TrainLines_TrainLineIds;

    /**
     * getTrainLineData fills FromStations and ToStations with the same station names in the same
     * order. FillRooms fills AllRooms with train numbers as strings. Each call assigns a new list
     * object instead of clearing the old one, so callers holding the old reference keep stale
     * contents.
     */
    public static ArrayList<String>  FromStations, ToStations, AllRooms;

    private final Context myContext;

    /**
     * Time formatter for result rows. Each getResults call replaces it with the pattern chosen
     * from the changeFormat preference; getDetailedResults declares its own local of the same name
     * instead.
     */
    private SimpleDateFormat dateFormat_2;

    /**
     * Fills the static FromStations and ToStations lists with localized station names sorted by
     * that name. A TrainLineID1 of 0 lists every station; otherwise only stations where some trip
     * on either of the two lines starts are listed. If the query fails, the lists are left empty
     * and the connection is closed.
     */
    public void getTrainLineData(int TrainLineID1,int TrainLineID2) {
        try{
            String colName = getStationColumnName();

            FromStations = new ArrayList<String>();
            ToStations = new ArrayList<String>();

            String selectQueryDepart;
            Cursor cursor1 = null;
            SQLiteDatabase db = getOpenDatabase();

            // Only FK_StartStationID is joined here, so a station that is only ever an arrival on
            // these lines, such as the end of a run, does not appear. DISTINCT removes repeats
            // across trains and lines.
            if (TrainLineID1 != 0) {
                selectQueryDepart = "SELECT DISTINCT Station." + colName
                        + " FROM Station INNER JOIN (Train INNER JOIN Travel ON Train.[_id] = FK_TrainID) "
                        + "ON Station.[_id] = FK_StartStationID "
                        + "WHERE FK_TrainLineID=" + TrainLineID1 + " OR "
                        + "FK_TrainLineID=" + TrainLineID2 + " Order by " + colName;
                try {
                    cursor1 = db.rawQuery(selectQueryDepart, null);
                } catch (Exception ex) {
                    if (cursor1 != null) {
                        cursor1.close();
                    }
                    try {
                        db.close();
                    } catch (Exception ex2) {
                    }
                    return;
                }
                if (cursor1.moveToFirst()) {
                    do {
                        FromStations.add(cursor1.getString(0));
                        ToStations.add(cursor1.getString(0));
                    } while (cursor1.moveToNext());
                }
                cursor1.close();
            } else {//ALL
                selectQueryDepart = "SELECT DISTINCT Station." + colName + " FROM Station Order by " + colName;
                try {
                    cursor1 = db.rawQuery(selectQueryDepart, null);
                } catch (Exception ex) {
                    if (cursor1 != null) {
                        cursor1.close();
                    }
                    try {
                        db.close();
                    } catch (Exception ex2) {
                    }
                    return;
                }
                if (cursor1.moveToFirst()) {
                    do {
                        FromStations.add(cursor1.getString(0));
                        ToStations.add(cursor1.getString(0));

                    } while (cursor1.moveToNext());
                }
                cursor1.close();
            }

            db.close();
        }catch (Exception e) {}
    }
    /**
     * Builds six price rows for one station from its TicketPrice record. The order is new first
     * class, VIP first class, new second class and VIP second class, followed by the two child
     * columns. Label and currency text are Arabic when the device language is ar and English
     * otherwise. If the station has no TicketPrice row, arr.get(0) throws, the exception is
     * swallowed and an empty list is returned.
     */
    public ArrayList<ResultsItem> getResultsPrices(int aStationID){//("FirstNew,ChildFirstNew, SecondNew,ChildSecondNew, VIPFirst, VIPSecond");
        ArrayList<ResultsItem> list =  new  ArrayList<ResultsItem>();
        ArrayList<Double> arr = new ArrayList<Double>();

        try{
            String selectQuery = "SELECT FirstNew,ChildFirstNew, SecondNew,ChildSecondNew, VIPFirst, VIPSecond  FROM TicketPrice WHERE FK_StationID = " + aStationID;

            SQLiteDatabase db = getOpenDatabase();

            Cursor cursor = null;

            try {
                cursor = db.rawQuery(selectQuery, null);
            }
            catch(Exception s){
                try {db.close();} catch (Exception ex) {}
                return list;
            }
            if (cursor != null) {
                if (cursor.moveToFirst()) {
                    do {

                        // Each row adds six values in SELECT order: index 0 FirstNew, 1
                        // ChildFirstNew, 2 SecondNew, 3 ChildSecondNew, 4 VIPFirst, 5 VIPSecond.
                        // With several matching rows arr keeps growing, but only the first row's
                        // six values are read below.
                        arr.add(cursor.getDouble(0)); arr.add(cursor.getDouble(1)); arr.add(cursor.getDouble(2)); arr.add(cursor.getDouble(3)); arr.add(cursor.getDouble(4)); arr.add(cursor.getDouble(5));
                    } while (cursor.moveToNext());
                    cursor.close();
                }
            }
            db.close();

            // The language affects only the label text. Prices come from String.valueOf on a
            // Double, so a fare of 35 shows as "35.0 L.E".
            String languageCode = myContext.getResources().getConfiguration().locale.getLanguage();

            ResultsItem i;

            i = new ResultsItem();
            if (languageCode.equalsIgnoreCase("ar")) {
                i.setTrainNumberText2("جديد");
                i.setLeftText("درجة أولى");
                i.setRightText(String.valueOf(arr.get(0))  + " جنيه مصري");
            } else {
                i.setTrainNumberText2("New");
                i.setLeftText("1st Class");
                i.setRightText(String.valueOf(arr.get(0)) + " L.E");
            }
            list.add(i);

            i = new ResultsItem();
            if (languageCode.equalsIgnoreCase("ar")) {
                i.setTrainNumberText2("خدمة خاصة");
                i.setLeftText("درجة أولى");
                i.setRightText(String.valueOf(arr.get(4))  + " جنيه مصري");
            } else {
                i.setTrainNumberText2("VIP");
                i.setLeftText("1st Class");
                i.setRightText(String.valueOf(arr.get(4)) + " L.E");
            }
            list.add(i);

            i = new ResultsItem();
            if (languageCode.equalsIgnoreCase("ar")) {
                i.setTrainNumberText2("جديد");
                i.setLeftText("درجة ثانية");
                i.setRightText(String.valueOf(arr.get(2)) + " جنيه مصري");
            } else {
                i.setTrainNumberText2("New");
                i.setLeftText("2nd Class");
                i.setRightText(String.valueOf(arr.get(2)) + " L.E");
            }
            list.add(i);

            i = new ResultsItem();
            if (languageCode.equalsIgnoreCase("ar")) {
                i.setTrainNumberText2("خدمة خاصة");
                i.setLeftText("درجة ثانية");
                i.setRightText(String.valueOf(arr.get(5)) + " جنيه مصري");
            } else {
                i.setTrainNumberText2("VIP");
                i.setLeftText("2nd Class");
                i.setRightText(String.valueOf(arr.get(5)) + " L.E");
            }
            list.add(i);



            // The last two rows read index 1 and index 3, the child fares, and carry the same New
            // labels as the adult rows above.
            i = new ResultsItem();
            if (languageCode.equalsIgnoreCase("ar")) {
                i.setTrainNumberText2("جديد");
                i.setLeftText("درجة أولى");
                i.setRightText(String.valueOf(arr.get(1))  + " جنيه مصري");
            } else {
                i.setTrainNumberText2("New");
                i.setLeftText("1st Class");
                i.setRightText(String.valueOf(arr.get(1)) + " L.E");
            }
            list.add(i);

            i = new ResultsItem();
            if (languageCode.equalsIgnoreCase("ar")) {
                i.setTrainNumberText2("جديد");
                i.setLeftText("درجة ثانية");
                i.setRightText(String.valueOf(arr.get(3)) + " جنيه مصري");
            } else {
                i.setTrainNumberText2("New");
                i.setLeftText("2nd Class");
                i.setRightText(String.valueOf(arr.get(3)) + " L.E");
            }
            list.add(i);
        }
        catch(Exception aw){
        }
        return list;
    }
    /**
     * Returns localized names of stations that have at least one TicketPrice row, sorted by name,
     * which are the stations getResultsPrices can price. An empty list is returned when the query
     * fails.
     */
    public ArrayList<String>  getStations() {
        ArrayList<String> stations = new ArrayList<String>();
        try{
            String colName = getStationColumnName();
            String selectQuery="SELECT DISTINCT Station." + colName + " FROM Station INNER JOIN TicketPrice ON Station.[_id] = TicketPrice.FK_StationID  Order by " + colName;

            SQLiteDatabase db = getOpenDatabase();

            Cursor cursor = null;

            try {
                cursor = db.rawQuery(selectQuery, null);
            }
            catch(Exception s){
                try {db.close();} catch (Exception ex) {}
                stations =  new ArrayList<String>();
                return stations;
            }
            if (cursor.moveToFirst()) {
                do {

                    stations.add(cursor.getString(0));
                } while (cursor.moveToNext());
            }
            cursor.close();
            db.close();
        }
        catch(Exception aw){
        }
        return stations;
    }

    public void addWordToHistory(String wordText) {
        SQLiteDatabase db = null;
        try {
            db = getOpenDatabase(); //Write mode
            // Deleting any earlier copy before inserting gives the word a new, higher _id. As a
            // result the table holds each word once, and doSearch, which orders by _id descending,
            // lists the most recent use first.
            db.execSQL("DELETE FROM HistoryTable WHERE Word = ?", new Object[]{wordText});
            db.execSQL("INSERT INTO HistoryTable VALUES(NULL, ?)", new Object[]{wordText});
            db.close();
        } catch (Exception e) {
            if (db != null) {
                try {
                    db.close();
                } catch (Exception e1) {
                }
            }
        }
    }

    /**
     * Uses the same delete-then-insert pattern as addWordToHistory on SubscriptionsTable, so a
     * repeated word moves to the newest position instead of being stored twice.
     */
    public void addWordToSubscriptions(String wordText) {
        SQLiteDatabase db = null;
        try {
            db = getOpenDatabase(); //Write mode
            db.execSQL("DELETE FROM SubscriptionsTable WHERE Word = ?", new Object[]{wordText});
            db.execSQL("INSERT INTO SubscriptionsTable VALUES(NULL, ?)", new Object[]{wordText});
            db.close();
        } catch (Exception e) {
            if (db != null) {
                try {
                    db.close();
                } catch (Exception e1) {
                }
            }
        }
    }
    /**
     * Splits a favorite record on " & " and returns five ints. They are the train number from
     * field 0, which doubles as the notification ID, then the hour (0-23), minute, second and
     * AM/PM flag of the time in field 2. A record with fewer than three fields or a non-numeric
     * field 0 throws; AddNotification swallows that.
     */
    public int[] getNotificationFromFavorite(String favorite) {
        int[] arr = new int[5];
        String[] arr2 = favorite.split(" & ");

        Calendar calendar = Calendar.getInstance();
        // Field 2 is parsed by the legacy Date(String) constructor, which accepts the MM/dd/yyyy
        // HH:mm:ss form that AddAllNotifications writes. Calendar then splits it into fields in
        // the default time zone.
        Date departTime = new Date(arr2[2]);
        calendar.setTime(departTime);

        int hour = calendar.get( Calendar.HOUR_OF_DAY );
        int min = calendar.get(Calendar.MINUTE);
        int second = calendar.get(Calendar.SECOND);
        // AddNotification only stores am_pm in NotificationsTable. The alarm time is computed from
        // the 24-hour hour value.
        int am_pm = calendar.get(Calendar.AM_PM);

        arr[0] = Integer.parseInt(arr2[0]);
        arr[1] = hour;
        arr[2] = min;
        arr[3] = second;
        arr[4] = am_pm;

        return arr;
    }
    /**
     * Rebuilds every favorite's reminder from the current timetable. The first loop cancels each
     * alarm and deletes each NotificationsTable row before the second loop adds any. That order
     * means cancelling one record cannot undo an alarm just set for another record with the same
     * train number. The second loop refreshes the times in each record and passes the rebuilt
     * string to AddNotification.
     */
    public void AddAllNotifications(){
        try {
            // doSearchFavorites puts null in slot 0 when the table is empty or the query fails,
            // and the null check below handles that case.
            String [] words = doSearchFavorites("FavoritesTable")[0];
            if (words != null) {
                int i;
                for (i = 0; i < words.length; i++) {
                    DeleteNotification(Integer.parseInt(words[i].split(" & ")[0]), words[i]);
                }
                DateFormat dateFormat2 = new SimpleDateFormat("MM/dd/yyyy HH:mm:ss", Locale.US);

                for (i = 0; i < words.length; i++) {
                    String[] arr = words[i].split(" & ");

                    // Field 4 is passed as the train ID list, and fields 5 and 6 are station IDs
                    // converted to names for getDetailedResults. If that returns an empty list,
                    // get(0) throws and the outer catch ends the whole loop, so later favorites
                    // are not rescheduled.
                    ArrayList<ResultsItem3> listResults = getDetailedResults(arr[4],getStationName(arr[5]),getStationName(arr[6]));

                    // The first returned stop carries the departure and the last carries the final
                    // arrival. Both are formatted in the US locale as MM/dd/yyyy HH:mm:ss so that
                    // getNotificationFromFavorite can parse them back.
                    arr[2] = dateFormat2.format(listResults.get(0).getDepartTime());
                    arr[3] = dateFormat2.format(listResults.get(listResults.size()-1).getArriveTime());
                    // Only fields 2 and 3 change, and the FavoritesTable row itself is not
                    // updated. The rebuilt string is what AddNotification stores in
                    // NotificationsTable.
                    String  fav = arr[0] + " & " + arr[1] + " & " + arr[2] + " & " + arr[3] + " & "
                            + arr[4] + " & " + arr[5] + " & " + arr[6] + " & " + arr[7];

                    AddNotification(fav);
                }
            }
        }
        catch (Exception e) {

        }
    }
    /**
     * Performs the same two-pass rebuild as the no-argument form, but over a caller-supplied array
     * of records in the same " & " format instead of the whole FavoritesTable. A null array does
     * nothing.
     */
    public void AddAllNotifications(String[] words){
        try {
            if (words != null) {
                int i;
                for (i = 0; i < words.length; i++) {
                    String train = words[i];
                    String[] arr0 = train.split(" & ");
                    int notID = Integer.parseInt(arr0[0]);
                    DeleteNotification(notID, train);
                }
                DateFormat dateFormat2 = new SimpleDateFormat("MM/dd/yyyy HH:mm:ss", Locale.US);

                for (i = 0; i < words.length; i++) {
                    String[] arr = words[i].split(" & ");

                    ArrayList<ResultsItem3> listResults = getDetailedResults(arr[4],getStationName(arr[5]),getStationName(arr[6]));

                    arr[2] = dateFormat2.format(listResults.get(0).getDepartTime());
                    arr[3] = dateFormat2.format(listResults.get(listResults.size()-1).getArriveTime());
                    String  favo = arr[0] + " & " + arr[1] + " & " + arr[2] + " & " + arr[3] + " & "
                            + arr[4] + " & " + arr[5] + " & " + arr[6] + " & " + arr[7];

                    AddNotification(favo);
                }
            }
        }
        catch (Exception e) {

        }
    }
    /**
     * Schedules a daily repeating alarm that fires 15 minutes before the departure time of day
     * taken from field 2. The train number serves as both the PendingIntent request code and the
     * NotID extra. The reminder is then recorded in NotificationsTable. Only hour, minute and
     * second are used, so the date part of field 2 has no effect. Any failure, including a
     * malformed record, skips both the alarm and the table insert.
     */
    public void AddNotification(String favorite){
        try {

            int [] arr = getNotificationFromFavorite(favorite);

            int notID = arr[0];
            int hour  = arr[1];
            int min =  arr[2];
            int sec =  arr[3];
            int am_pm = arr[4];

            Calendar c = Calendar.getInstance();
            //get current time
            Calendar calendar = Calendar.getInstance();
            Date timeNow = calendar.getTime();
            int cHour = timeNow.getHours();
            int cMin = timeNow.getMinutes();
            int cSec = timeNow.getSeconds();

            // Both values are milliseconds since midnight. With at most 23 hours the largest value
            // is 86,399,000, well inside int range, so the int multiplication before widening to
            // long cannot overflow.
            long now = cHour * 60 * 60 * 1000 + cMin * 60 * 1000 + cSec * 1000 ;
            long trainTime = hour * 60 * 60 * 1000 + min * 60 * 1000 + sec * 1000;
            long t = 0;

            // Computes the delay until the next occurrence of the departure time. Example: now
            // 10:00:00 is 36,000,000 ms and a 09:30:00 train is 34,200,000 ms, so t = 86,400,000 -
            // 36,000,000 + 34,200,000 = 84,600,000 ms, which is 23.5 hours ahead. A departure at
            // exactly the current second also takes the next-day branch.
            if(now < trainTime){
                t = trainTime - now;
            }
            else {
                t = 24 * 60 * 60 * 1000 - now + trainTime;
            }

            //subtract 15 minutes
            long fifteen = 15 * 60 * 1000;
            // Continuing the example, t becomes 83,700,000 ms, so the first alarm is at 09:15 the
            // next day. When the train leaves within the next 15 minutes, t drops below zero and
            // the first trigger time lies in the past.
            t = t - fifteen;
            //================================================================
            Intent myIntent = new Intent(myContext, MyReceiver.class);
            myIntent.putExtra("Title", myContext.getString(R.string.NotificationTitle));
            myIntent.putExtra("TrainNo", "Train#: " + notID);
            myIntent.putExtra("NotID", notID);

            // FLAG_UPDATE_CURRENT with the train number as request code makes a second schedule
            // for the same train reuse one PendingIntent. The new alarm therefore replaces the old
            // one, and DeleteNotification can cancel it by rebuilding an intent with the same
            // class and code.
            PendingIntent pendingIntent = PendingIntent.getBroadcast(myContext, notID, myIntent, PendingIntent
                    .FLAG_UPDATE_CURRENT);

            AlarmManager alarmManager = (AlarmManager) myContext.getSystemService(Context.ALARM_SERVICE);
            // c was read at the start of the method, so c plus t is the absolute trigger time.
            // INTERVAL_DAY repeats the alarm every 24 hours until it is cancelled.
            alarmManager.setRepeating(AlarmManager.RTC_WAKEUP, c.getTimeInMillis() + t, AlarmManager.INTERVAL_DAY, pendingIntent);

            // The row stores the parsed time parts together with the full record string.
            // DeleteFromNotifications later matches on that exact string.
            AddToNotificationTable(hour, min, sec, am_pm, favorite);
        }
        catch (Exception e) {

        }
    }

    /**
     * Returns each distinct train number in Train, read as an int; DeleteAllOldNotifications uses
     * these as the request codes to cancel. The list is empty when the query fails.
     */
    public ArrayList<Integer> getAllTrainNumbers() {
        ArrayList<Integer> trainNumbers = new ArrayList<Integer>();
        try{
            SQLiteDatabase db = getOpenDatabase();

            String selectQuery = "Select Distinct TrainNumber from Train";
            Cursor cursor = null;
            try {
                cursor = db.rawQuery(selectQuery, null);
            }
            catch(Exception s){
                try {db.close();} catch (Exception ex) {}
                return trainNumbers;
            }

            if (cursor.moveToFirst()) {
                do {
                    int trainNumber = cursor.getInt(0);
                    trainNumbers.add(trainNumber);

                } while (cursor.moveToNext());
            }
            cursor.close();
            db.close();
        }
        catch (Exception e){
        }
        return trainNumbers;
    }
    /**
     * Cancels the alarm under every train number in the timetable, whether or not one was set, and
     * leaves NotificationsTable untouched. It also reaches alarms whose records are gone, as long
     * as they were scheduled with a request code equal to a current train number.
     */
    public void DeleteAllOldNotifications(){

        try {
            ArrayList<Integer> trainNumbers = getAllTrainNumbers();
            for (int i = 0; i < trainNumbers.size(); i++)
            {
                int notID = trainNumbers.get(i).intValue();
                // This intent carries no extras, unlike the one built in AddNotification.
                // PendingIntent matching ignores extras, so the class and request code are enough
                // for cancel to find the alarm.
                Intent myIntent = new Intent(myContext, MyReceiver.class);
                PendingIntent pendingIntent = PendingIntent.getBroadcast(myContext, notID, myIntent, PendingIntent
                        .FLAG_UPDATE_CURRENT);

                AlarmManager alarmManager = (AlarmManager) myContext.getSystemService(Context.ALARM_SERVICE);
                alarmManager.cancel(pendingIntent);
            }
        }
        catch (Exception e){
        }
    }
    /**
     * Cancels the alarm scheduled under notID, then deletes the NotificationsTable row whose Word
     * equals favorite exactly. The row is deleted even when no alarm was set.
     */
    public void DeleteNotification(int notID, String favorite) {
        try {

            Intent myIntent = new Intent(myContext, MyReceiver.class);
            PendingIntent pendingIntent = PendingIntent.getBroadcast(myContext, notID, myIntent, PendingIntent
                    .FLAG_UPDATE_CURRENT);

            AlarmManager alarmManager = (AlarmManager) myContext.getSystemService(Context.ALARM_SERVICE);
            alarmManager.cancel(pendingIntent);
            DeleteFromNotifications(favorite);
        }
        catch (Exception e){
        }
    }

    /**
     * Inserts the record into FavoritesTable without checking for an existing copy, then schedules
     * its reminder. If the insert throws, AddNotification is skipped as well.
     */
    public void AddToFavorite(String fav){
        SQLiteDatabase db = null;
        try {
            db = getOpenDatabase(); //Write mode
            db.execSQL("INSERT INTO FavoritesTable VALUES (NULL, ?)", new Object[]{fav});
            db.close();

            AddNotification(fav);

        } catch (Exception e) {
            if (db != null) {
                try {
                    db.close();
                } catch (Exception e1) {
                }
            }
        }
    }
    /**
     * Adds a subscription for a train number. It builds an eight-field " & " record in the
     * favorites layout from getStationIDsAndTrainID, with the literal words subs and cribed in the
     * two time fields. The record is inserted only when getSubscriptionsCount finds no identical
     * string, so repeated calls for one train add it only once.
     */
    public void AddToSubscription(String trainNo){
        SQLiteDatabase db = null;
        try {

            String ids = getStationIDsAndTrainID(trainNo);
            String [] arr = ids.split(",");

            // Example: train 936 with ID 12 running from station 5 to station 40 gives "936 & 12 &
            // subs & cribed & 936 & 5 & 40 & 936". If getStationIDsAndTrainID returns an empty
            // string, the split yields one element, arr[1] throws and nothing is inserted.
            String fav = trainNo + " & " + arr[0] + " & " + "subs" + " & " + "cribed" + " & " + trainNo + " & " +
                    arr[1] + " & " + arr[2] +  " & " + trainNo;
            int count = getSubscriptionsCount(fav);
            if(count==0) {
                db = getOpenDatabase(); //Write mode
                db.execSQL("INSERT INTO SubscriptionsTable VALUES (NULL, ?)", new Object[]{fav});
                db.close();
            }
        } catch (Exception e) {
            if (db != null) {
                try {
                    db.close();
                } catch (Exception e1) {
                }
            }
        }
    }
    /**
     * Returns the UUID of the last row read from UserDataTable. It returns an empty string when
     * the table is empty or cannot be read.
     */
    public  String getUUID(){
        String uuid = "";

        try{
            String selectQuery = "Select UUID FROM UserDataTable";
            SQLiteDatabase db = getOpenDatabase();

            Cursor cursor = null;

            try {
                cursor = db.rawQuery(selectQuery, null);
            }
            catch(Exception s){
                return uuid;
            }
            if (cursor != null) {
                if (cursor.moveToFirst()) {
                    do {
                        uuid = cursor.getString(0);

                    } while (cursor.moveToNext());
                    cursor.close();
                }
            }
            db.close();
        }
        catch (Exception e){
        }
        return uuid;
    }
    /**
     * Returns the Room value of the last UserDataTable row as text. An empty table gives "0", but
     * a failing query gives "", so callers can receive two different empty values.
     */
    public  String getRoom(){
        Integer  room = 0;

        try{
            String selectQuery = "Select Room FROM UserDataTable";
            SQLiteDatabase db = getOpenDatabase();

            Cursor cursor = null;

            try {
                cursor = db.rawQuery(selectQuery, null);
            }
            catch(Exception s){
                return "";
            }
            if (cursor != null) {
                if (cursor.moveToFirst()) {
                    do {
                        room = cursor.getInt(0);

                    } while (cursor.moveToNext());
                    cursor.close();
                }
            }
            db.close();
        }
        catch (Exception e){
        }
        return room.toString();
    }
    /**
     * Returns the NickName of the last UserDataTable row, or an empty string when there is none.
     */
    public  String getUserName(){
        String name = "";

        try{
            String selectQuery = "Select NickName FROM UserDataTable";
            SQLiteDatabase db = getOpenDatabase();

            Cursor cursor = null;

            try {
                cursor = db.rawQuery(selectQuery, null);
            }
            catch(Exception s){
                return name;
            }
            if (cursor != null) {
                if (cursor.moveToFirst()) {
                    do {
                        name = cursor.getString(0);

                    } while (cursor.moveToNext());
                    cursor.close();
                }
            }
            db.close();
        }
        catch (Exception e){
        }
        return name;
    }
    /**
     * Reads the first and second class fares for a train between two station IDs from the price
     * table. Results come back flattened in pairs: [first, second] for one matching row, [first1,
     * second1, first2, second2] for two. An empty list means there is no row for exactly this
     * station pair.
     */
    public ArrayList<Float> get_prices(String train_number, int from_station_id, int to_station_id){
        ArrayList<Float> prices = new ArrayList<Float>();

        try{
            String selectQuery = "Select first_price, second_price" +
                    " FROM price" +
                    " Where train_number = ?" +
                    " AND from_station_id =" + from_station_id +
                    " AND to_station_id =" + to_station_id ;

            SQLiteDatabase db = getOpenDatabase();

            Cursor cursor = null;

            try {
                cursor = db.rawQuery(selectQuery, new String[]{train_number});
            }
            catch(Exception s){
                return prices;
            }

            if (cursor != null) {
                if (cursor.moveToFirst()) {
                    do {

                        Float first_price = cursor.getFloat(0);
                        Float second_price = cursor.getFloat(1);
                        prices.add(first_price);prices.add(second_price);

                    } while (cursor.moveToNext());
                    cursor.close();
                }
            }
            db.close();
        }
        catch (Exception e){
        }
        return prices;
    }
    /**
     * Collects every station ID that appears as a from or to station in the price rows for a
     * train, each ID once. From-station IDs come first in query order, followed by any new
     * to-station IDs. try_get_prices uses this list to know which stops have fares.
     */
    public ArrayList<Integer> get_price_list_IDs(String train_number){
        ArrayList<Integer> Ids = new ArrayList<Integer>();

        try{
            String selectQuery = "Select from_station_id" +
                    " FROM price" +
                    " Where train_number = ?";

            SQLiteDatabase db = getOpenDatabase();

            Cursor cursor = null;

            try {
                cursor = db.rawQuery(selectQuery, new String[]{train_number});
            }
            catch(Exception s){
                return Ids;
            }
            if (cursor != null) {
                if (cursor.moveToFirst()) {
                    do {

                        Integer val = cursor.getInt(0);
                        if(!Ids.contains(val)){
                            Ids.add(val);
                        }




                    } while (cursor.moveToNext());
                    cursor.close();
                }
            }

            // The second query reuses the same connection. If it throws, the outer catch returns
            // whatever IDs the first pass collected.
            selectQuery = "Select to_station_id" +
                    " FROM price" +
                    " Where train_number = ?";
            cursor = db.rawQuery(selectQuery, new String[]{train_number});
            if (cursor != null) {
                if (cursor.moveToFirst()) {
                    do {
                        Integer val = cursor.getInt(0);
                        if(!Ids.contains(val)){
                            Ids.add(val);
                        }
                    } while (cursor.moveToNext());
                    cursor.close();
                }
            }
            db.close();
        }
        catch (Exception e){
        }
        return Ids;
    }
    /**
     * Returns the stops of a train in route order: the start station of the first Travel segment,
     * then the arrival station of each segment, following Travel._id. Example: segments 3→7, 7→9
     * and 9→12 give [3, 7, 9, 12]. With no segments, start_ids.get(0) throws and an empty list is
     * returned.
     */
    public ArrayList<Integer> get_travel_list_IDs(String train_number){

        ArrayList<Integer> Ids = new ArrayList<Integer>();
        ArrayList<Integer> start_ids = new ArrayList<Integer>();
        ArrayList<Integer> end_ids = new ArrayList<Integer>();

        try{
            String selectQuery = "select FK_StartStationID, FK_ArriveStationID" +
                    " FROM Travel" +
                    " INNER JOIN Train ON Travel.FK_TrainID = Train.[_id]" +
                    " Where Train.TrainNumber= ?" + " ORDER BY Travel.[_id] ";

            SQLiteDatabase db = getOpenDatabase();

            Cursor cursor = null;

            try {
                cursor = db.rawQuery(selectQuery, new String[]{train_number});
            }
            catch(Exception s){
                return Ids;
            }

            if (cursor != null) {
                if (cursor.moveToFirst()) {
                    do {
                        start_ids.add(cursor.getInt(0));
                        end_ids.add(cursor.getInt(1));
                    } while (cursor.moveToNext());
                    cursor.close();
                }
            }
            db.close();
            Ids.add(start_ids.get(0));
            Ids.addAll(end_ids);
        }
        catch (Exception e){
        }
        return Ids;

    }
    /**
     * Finds fares for a trip even when an end of the trip is not a fare station. The from station
     * moves back along the route to the nearest earlier stop that has a fare, and the to station
     * moves forward to the nearest later one. Example: route [3, 7, 9, 12, 15] with fare stations
     * {3, 9, 15} turns a 7→12 trip into a lookup for 3→15. No fare rows at all for the train gives
     * an empty list.
     */
    public ArrayList<Float> try_get_prices(String train_number, int from_station_id, int to_station_id){
        ArrayList<Float> prices = new ArrayList<Float>();

        ArrayList<Integer> price_list_IDs = get_price_list_IDs(train_number);
        ArrayList<Integer> travel_list_IDs = get_travel_list_IDs(train_number);

        if(price_list_IDs.size() > 0){
            Integer index_of_from_id = travel_list_IDs.indexOf(from_station_id);
            Integer index_of_to_id = travel_list_IDs.indexOf(to_station_id);

            Integer found_from_id = 0;
            Integer found_to_id = 0;

            // For a from station that is not on the route, indexOf gives -1, the loop condition
            // fails at once and found_from_id stays 0.
            if (!price_list_IDs.contains(from_station_id)){
                for(int i = index_of_from_id; i >= 0; i--) {
                    if (price_list_IDs.contains(travel_list_IDs.get(i))){
                        found_from_id = travel_list_IDs.get(i);
                        break;
                    }
                }
            }
            else{
                found_from_id = from_station_id;
            }

            // The forward search mirrors the backward one. If no later stop has a fare,
            // found_to_id keeps its initial 0.
            if (!price_list_IDs.contains(to_station_id)){
                for(int i = index_of_to_id; i < travel_list_IDs.size(); i++) {
                    if (price_list_IDs.contains(travel_list_IDs.get(i))){
                        found_to_id = travel_list_IDs.get(i);
                        break;
                    }
                }
            }
            else{
                found_to_id = to_station_id;
            }

            prices = get_prices(train_number,  found_from_id,  found_to_id);

        }

        return  prices;
    }
    /**
     * Replaces AllRooms with every distinct train number, sorted by TrainNumber and read as
     * strings. If the query fails, the list stays empty.
     */
    public  void FillRooms(){
        AllRooms =  new  ArrayList<String>();
        try{
            String selectQuery = "Select Distinct TrainNumber FROM Train order by TrainNumber";
            SQLiteDatabase db = getOpenDatabase();

            Cursor cursor = null;

            try {
                cursor = db.rawQuery(selectQuery, null);
            }
            catch(Exception s){
                return ;
            }
            if (cursor != null) {
                if (cursor.moveToFirst()) {
                    do {
                        String room = cursor.getString(0);
                        AllRooms.add(room);

                    } while (cursor.moveToNext());
                    cursor.close();
                }
            }
            db.close();
        }
        catch (Exception e){
        }
    }
    /**
     * Returns the raw favorite records with no ORDER BY. doSearchFavorites returns the same
     * records newest first.
     */
    public ArrayList<String> getFavorites(){
        ArrayList<String> favorites =  new  ArrayList<String>();
        try{
            String selectQuery = "Select Word FROM FavoritesTable";
            SQLiteDatabase db = getOpenDatabase();

            Cursor cursor = null;

            try {
                cursor = db.rawQuery(selectQuery, null);
            }
            catch(Exception s){
                return favorites;
            }
            if (cursor != null) {
                if (cursor.moveToFirst()) {
                    do {
                        String fav = cursor.getString(0);
                        favorites.add(fav);

                    } while (cursor.moveToNext());
                    cursor.close();
                }
            }
            db.close();
        }
        catch (Exception e){
        }
        return favorites;
    }
    /**
     * Returns the raw HistoryTable words with no ORDER BY. doSearch gives the display form newest
     * first.
     */
    public ArrayList<String> getHistories(){
        ArrayList<String> history =  new  ArrayList<String>();
        try{
            String selectQuery = "Select Word FROM HistoryTable";
            SQLiteDatabase db = getOpenDatabase();

            Cursor cursor = null;

            try {
                cursor = db.rawQuery(selectQuery, null);
            }
            catch(Exception s){
                return history;
            }
            if (cursor != null) {
                if (cursor.moveToFirst()) {
                    do {
                        String his = cursor.getString(0);
                        history.add(his);

                    } while (cursor.moveToNext());
                    cursor.close();
                }
            }
            db.close();
        }
        catch (Exception e){
        }
        return history;
    }
    /**
     * Returns the raw SubscriptionsTable records with no ORDER BY; doSearchSubscriptions returns
     * them newest first.
     */
    public ArrayList<String> getSubscriptions(){
        ArrayList<String> subscriptions =  new  ArrayList<String>();
        try{
            String selectQuery = "Select Word FROM SubscriptionsTable";
            SQLiteDatabase db = getOpenDatabase();

            Cursor cursor = null;

            try {
                cursor = db.rawQuery(selectQuery, null);
            }
            catch(Exception s){
                return subscriptions;
            }
            if (cursor != null) {
                if (cursor.moveToFirst()) {
                    do {
                        String subs = cursor.getString(0);
                        subscriptions.add(subs);

                    } while (cursor.moveToNext());
                    cursor.close();
                }
            }
            db.close();
        }
        catch (Exception e){
        }
        return subscriptions;
    }
    /**
     * Returns the stored data version, taken from the last row read. It returns -1 when
     * VersionTable has no row or cannot be read. UpdateVersion relies on that -1 to choose between
     * inserting and updating.
     */
    public  Integer getVersion(){
        Integer ver = -1;
        try{
            String selectQuery = "Select Version FROM VersionTable";
            SQLiteDatabase db = getOpenDatabase();

            Cursor cursor = null;

            try {
                cursor = db.rawQuery(selectQuery, null);
            }
            catch(Exception ex){
                ver = -1;
                return ver;
            }
            if (cursor != null) {
                if (cursor.moveToFirst()) {
                    do {
                        ver =  cursor.getInt(0);

                    } while (cursor.moveToNext());
                    cursor.close();
                }
            }
            db.close();
        }
        catch (Exception e){
        }
        return ver;
    }
    /**
     * Appends a new row on every call. getUUID, getRoom and getUserName read the last row their
     * query returns.
     */
    public void AddToUserData(String UUID, String nick_name, String room){

        SQLiteDatabase db = null;
        try {
            db = getOpenDatabase(); //Write mode
            db.execSQL("INSERT INTO UserDataTable VALUES (NULL, ?, ?, ?)", new Object[]{UUID, nick_name, room});
            db.close();
        }
        catch(Exception e) {

            if(db!=null){
                try {db.close();} catch (Exception e1) {}
            }
        }

    }
    /**
     * The statement has no WHERE clause, so NickName and Room change in every UserDataTable row.
     * With no rows it changes nothing.
     */
    public void UpdateToUserData(String nick_name, String room){

        SQLiteDatabase db = null;
        try {
            db = getOpenDatabase(); //Write mode
            db.execSQL("UPDATE UserDataTable SET NickName = ?, Room = ?", new Object[]{nick_name, room});
            db.close();
        }
        catch(Exception e) {

            if(db!=null){
                try {db.close();} catch (Exception e1) {}
            }
        }

    }

    /**
     * oldVer is expected to be the value getVersion returned. A value of -1 inserts the first
     * VersionTable row; any other value overwrites Version in every row. The new number is
     * concatenated into the SQL text.
     */
    public void UpdateVersion(Integer oldVer, Integer ver){

        SQLiteDatabase db = null;
        try {
            db = getOpenDatabase(); //Write mode
            if(oldVer == -1){
                //add
                db.execSQL("INSERT INTO VersionTable VALUES (NULL," + ver + ")");
            }
            else{
                //update
                db.execSQL("UPDATE VersionTable SET Version=" + ver);
            }

            db.close();
        }
        catch(Exception e) {
            if(db!=null){
                try {db.close();} catch (Exception e1) {}
            }
        }

    }

    /**
     * Changes Room in every UserDataTable row, because there is no WHERE clause.
     */
    public void UpdateRoomInUserData(String room){

        SQLiteDatabase db = null;
        try {
            db = getOpenDatabase(); //Write mode
            db.execSQL("UPDATE UserDataTable SET Room = ?", new Object[]{room});
            db.close();
        }
        catch(Exception e) {

            if(db!=null){
                try {db.close();} catch (Exception e1) {}
            }
        }

    }
    /**
     * Stores the time parts and the full record. The integers are written into the SQL text, while
     * the record is bound as a parameter, so quotes or " & " inside it are stored unchanged.
     */
    public void AddToNotificationTable(int hour, int min, int sec, int am_pm, String favorite){

        SQLiteDatabase db = null;
        try {
            db = getOpenDatabase(); //Write mode
            db.execSQL("INSERT INTO NotificationsTable VALUES (NULL," + hour + "," + min + "," + sec + "," +
                    am_pm + ", ?)", new Object[]{favorite});
            db.close();
        }
        catch(Exception e) {

            if(db!=null){
                try {db.close();} catch (Exception e1) {}
            }
        }

    }
    /**
     * Removes every FavoritesTable row equal to the record, then cancels its alarm using field 0
     * as the request code and removes the matching NotificationsTable row. If the delete throws,
     * the alarm is left in place. getWritableDatabase goes through the helper's own connection
     * instead of getOpenDatabase, so the CREATE TABLE IF NOT EXISTS statements do not run here.
     */
    public void DeleteFromFavorite(String favorite){

        SQLiteDatabase db = null;
        try {
            db = this.getWritableDatabase();  //Write mode
            db.execSQL("DELETE FROM FavoritesTable WHERE Word = ?", new Object[]{favorite});
            db.close();

            String [] arr = favorite.split(" & ");
            int notID = Integer.parseInt(arr[0]);
            DeleteNotification(notID, favorite);
        }
        catch(Exception e) {
            if(db!=null){
                try {db.close();} catch (Exception e1) {}
            }
        }

    }
    /**
     * Deletes NotificationsTable rows whose Word equals the record exactly. A record whose times
     * were rewritten by AddAllNotifications matches only in its rewritten form.
     */
    public void DeleteFromNotifications(String favorite){

        SQLiteDatabase db = null;
        try {
            db = this.getWritableDatabase();  //Write mode
            db.execSQL("DELETE FROM NotificationsTable WHERE Word = ?", new Object[]{favorite});
            db.close();

        }
        catch(Exception e) {
            if(db!=null){
                try {db.close();} catch (Exception e1) {}
            }
        }

    }

    /**
     * Returns two parallel arrays, newest first: slot 0 holds display text and slot 1 the raw Word
     * values. Both slots are null when the table is empty, the query fails or any row cannot be
     * decoded. tableName is placed into the SQL as given.
     */
    public String[][] doSearch(String tableName) {
        String TransStrings[][] = new String[2][];
        ArrayList<String> translations;
        ArrayList<String> translations2;
        try {
            SQLiteDatabase db = getOpenDatabase();
            translations = new ArrayList<String>();
            translations2 = new ArrayList<String>();
            Cursor cursor = null;
            String selectQuery = "SELECT Word FROM " + tableName + " ORDER BY _id DESC";
            try {
                cursor = db.rawQuery(selectQuery, null);
            } catch (Exception s) {
                if(cursor!=null) {
                    cursor.close();
                }
                translations.clear();
                translations2.clear();

                try{
                    db.close();
                }
                catch(Exception ex){

                }
                TransStrings[0] = null;
                TransStrings[1] = null;
                return TransStrings;
            }
            if (cursor == null) {
                db.close();
                TransStrings[0] = null;
                TransStrings[1] = null;
                return TransStrings;
            }
            if (!cursor.moveToFirst()) {
                cursor.close();
                try{
                    db.close();
                }
                catch(Exception ex){

                }
                TransStrings[0] = null;
                TransStrings[1] = null;
                return TransStrings;
            } else
                do {
                    String tr = cursor.getString(0);
                    // Only the part before the first " & " is decoded. It is expected to look like
                    // fromID - toID, optionally followed by a trolley part and a fourth part.
                    String tr2 = tr.split(" & ")[0];

                    // Example: "5 - 40 - N3 - x" shows as the names of stations 5 and 40, then the
                    // trolley type name for ID 3, then x. A part with no " - " makes arr[1] throw,
                    // and the whole result becomes nulls.
                    String [] arr = tr2.split(" - ");
                    tr2 = getStationName(arr[0]) + " - " + getStationName(arr[1]);
                    if(arr.length>2){//get Name of Trolley Type
                        if(arr[2].startsWith("N")){
                            // replace removes every N in the part, not only the leading one, and
                            // the rest is looked up as a trolley type ID. A part without the N
                            // prefix is shown as stored.
                            arr[2] = arr[2].replace("N","");
                            tr2 = tr2 + " - " + getTrolleyTypeName(arr[2]);
                        }
                        else{
                            tr2 = tr2 + " - " + arr[2];
                        }

                        if(arr.length>3){
                            tr2 = tr2 + " - " + arr[3];
                        }

                    }
                    translations.add(tr2);
                    translations2.add(tr);
                } while (cursor.moveToNext());
            cursor.close();
            db.close();
        } catch (Exception e) {
            TransStrings[0] = null;
            TransStrings[1] = null;
            return TransStrings;
        }
        // c is one less than the row count and only tests for emptiness. The arrays handed to
        // toArray are one element too short, so toArray allocates full-size arrays and no row is
        // lost.
        int c = translations.size() - 1;
        if (c < 0) {
            TransStrings[0] = null;
            TransStrings[1] = null;
        }
        else {
            // word-translation, word
            TransStrings[0] = translations.toArray(new String[c]);
            TransStrings[1] = translations2.toArray(new String[c]);
        }
        return TransStrings;
    }
    /**
     * Returns the raw Word values of tableName newest first in slot 0 of a one-element array. That
     * slot is null when there are no rows or the query fails. AddAllNotifications reads
     * FavoritesTable through this method.
     */
    public String[][] doSearchFavorites(String tableName) {
        String TransStrings[][] = new String[1][];
        ArrayList<String> translations;
        try {
            SQLiteDatabase db = getOpenDatabase();
            translations = new ArrayList<String>();
            Cursor cursor = null;
            String selectQuery = "SELECT Word FROM " + tableName + " ORDER BY _id DESC";
            try {
                cursor = db.rawQuery(selectQuery, null);
            } catch (Exception s) {
                if(cursor!=null) {
                    cursor.close();
                }
                translations.clear();

                try{
                    db.close();
                }
                catch(Exception ex){

                }
                TransStrings[0] = null;
                return TransStrings;
            }
            if (cursor == null) {
                db.close();
                TransStrings[0] = null;
                return TransStrings;
            }
            if (!cursor.moveToFirst()) {
                cursor.close();
                db.close();
                TransStrings[0] = null;
                return TransStrings;
            } else
                do {
                    String tr = cursor.getString(0);
                    translations.add(tr);
                } while (cursor.moveToNext());
            cursor.close();
            db.close();
        } catch (Exception e) {
            TransStrings[0] = null;
            return TransStrings;
        }
        int c = translations.size() - 1;
        if (c < 0) {
            TransStrings[0] = null;
        }
        else {
            TransStrings[0] = translations.toArray(new String[c]);
        }
        return TransStrings;
    }
    /**
     * Works like doSearchFavorites. The table name is a parameter here too, so both methods read
     * whichever table they are given.
     */
    public String[][] doSearchSubscriptions(String tableName) {
        String TransStrings[][] = new String[1][];
        ArrayList<String> translations;
        try {
            SQLiteDatabase db = getOpenDatabase();
            translations = new ArrayList<String>();
            Cursor cursor = null;
            String selectQuery = "SELECT Word FROM " + tableName + " ORDER BY _id DESC";
            try {
                cursor = db.rawQuery(selectQuery, null);
            } catch (Exception s) {
                if(cursor!=null) {
                    cursor.close();
                }
                translations.clear();

                try{
                    db.close();
                }
                catch(Exception ex){

                }
                TransStrings[0] = null;
                return TransStrings;
            }
            if (cursor == null) {
                db.close();
                TransStrings[0] = null;
                return TransStrings;
            }
            if (!cursor.moveToFirst()) {
                cursor.close();
                db.close();
                TransStrings[0] = null;
                return TransStrings;
            } else
                do {
                    String tr = cursor.getString(0);
                    translations.add(tr);
                } while (cursor.moveToNext());
            cursor.close();
            db.close();
        } catch (Exception e) {
            TransStrings[0] = null;
            return TransStrings;
        }
        int c = translations.size() - 1;
        if (c < 0) {
            TransStrings[0] = null;
        }
        else {
            TransStrings[0] = translations.toArray(new String[c]);
        }
        return TransStrings;
    }

    /**
     * Counts rows by fetching them all and reading the cursor count. A result of 0 also stands for
     * a failed query.
     */
    public int getFavoritesCount() {
        int count = 0;
        String selectQuery = "SELECT * FROM " + "FavoritesTable";
        Cursor cursor = null;
        SQLiteDatabase db = null;
        try {
            db = getOpenDatabase();
            cursor = db.rawQuery(selectQuery, null);
            count = cursor.getCount();
            cursor.close();
            db.close();
        }
        catch(Exception e){
            if(cursor!=null) cursor.close();
            try{db.close();}catch(Exception ex){}
            count = 0;
        }
        return count;
    }
    public int getSubscriptionsCount() {
        int count = 0;
        String selectQuery = "SELECT * FROM " + "SubscriptionsTable";
        Cursor cursor = null;
        SQLiteDatabase db = null;
        try {
            db = getOpenDatabase();
            cursor = db.rawQuery(selectQuery, null);
            count = cursor.getCount();
            cursor.close();
            db.close();
        }
        catch(Exception e){
            if(cursor!=null) cursor.close();
            try{db.close();}catch(Exception ex){}
            count = 0;
        }
        return count;
    }
    /**
     * Counts subscriptions whose Word equals the given record exactly. AddToSubscription inserts
     * only when this count is 0.
     */
    public int getSubscriptionsCount(String word) {
        int count = 0;
        String selectQuery = "SELECT * FROM SubscriptionsTable" + " WHERE Word = ?";
        Cursor cursor = null;
        SQLiteDatabase db = null;
        try {
            db = getOpenDatabase();
            cursor = db.rawQuery(selectQuery, new String[]{word});
            count = cursor.getCount();
            cursor.close();
            db.close();
        }
        catch(Exception e){
            if(cursor!=null) cursor.close();
            try{db.close();}catch(Exception ex){}
            count = 0;
        }
        return count;
    }
    public int getNotificationsCount() {
        int count = 0;
        String selectQuery = "SELECT * FROM " + "NotificationsTable";
        Cursor cursor = null;
        SQLiteDatabase db = null;
        try {
            db = getOpenDatabase();
            cursor = db.rawQuery(selectQuery, null);
            count = cursor.getCount();
            cursor.close();
            db.close();
        }
        catch(Exception e){
            if(cursor!=null) cursor.close();
            try{db.close();}catch(Exception ex){}
            count = 0;
        }
        return count;
    }

    /**
     * Counts FavoritesTable rows whose Word equals the given record exactly. SQLite column names
     * ignore case, so the lower-case word column name matches Word.
     */
    public int getFavoritesCountCondition(String word) {
        int count = 0;
        String selectQuery = "SELECT * FROM " + "FavoritesTable WHERE word= ?";
        Cursor cursor = null;
        SQLiteDatabase db = null;
        try {
            db = getOpenDatabase();
            cursor = db.rawQuery(selectQuery, new String[]{word});
            count = cursor.getCount();
            cursor.close();
            db.close();
        }
        catch(Exception e){
            if(cursor!=null) cursor.close();
            try{db.close();}catch(Exception ex){}
            count = 0;
        }
        return count;
    }

    public int getHistoryCount() {
        int count = 0;
        String selectQuery = "SELECT * FROM " + "HistoryTable";
        Cursor cursor = null;
        SQLiteDatabase db = null;
        try {
            db = getOpenDatabase();
            cursor = db.rawQuery(selectQuery, null);
            count = cursor.getCount();
            cursor.close();
            db.close();
        }
        catch(Exception e){
            if(cursor!=null) cursor.close();
            try{db.close();}catch(Exception ex){}
            count = 0;
        }
        return count;
    }

    /**
     * Builds one ResultsItem2 per headline in results, pairing results[k] with line ID tIds[k],
     * and sets its left text to five station names of that line joined by " - ". idsStr is a
     * comma-separated list of line IDs that is bound as parameters. The passed connection is
     * closed here, so the caller must not use it afterwards. If a line has fewer than five
     * stations after its first row, stations.get throws and the items built so far are returned.
     */
    public ArrayList<ResultsItem2> getTopFiveStationsForAllLines(List<String> results, String idsStr,
                                                                 List<Integer> tIds, SQLiteDatabase db){

        String colName = getStationColumnName();
        ArrayList<String> stations = new ArrayList<String>();
        ArrayList<Integer> trainLineIDs = new ArrayList<Integer>();
        ArrayList<ResultsItem2> resultItems = new ArrayList<ResultsItem2>();

        try{
            // Example: "3, 8" becomes ["3", "8"], and the IN list becomes (?,?).
            String[] lineIdArgs = splitList(idsStr);
            String selectQueryDepart = "SELECT Distinct FK_TrainLineID, Station.[_id], Station." + colName +
                    " FROM Station INNER JOIN  "+
                    " (Train INNER JOIN Travel ON Train.[_id] = Travel.FK_TrainID) " +
                    " ON Station.[_id] = FK_StartStationID " +
                    " WHERE FK_TrainLineID in (" + placeholders(lineIdArgs.length) + ")" +
                    " order by FK_TrainLineID, Station.[_id]";

            Cursor cursor = null;
            try {
                cursor = db.rawQuery(selectQueryDepart, lineIdArgs);
            } catch (Exception e) {
                if (cursor != null) {
                    cursor.close();
                }
                db.close();
                return resultItems;
            }

            // Rows come sorted by line ID and then station _id. Each line's stations therefore
            // form one contiguous run ordered by station ID, not by position on the route.
            if (cursor.moveToFirst()) {
                do {
                    stations.add(cursor.getString(2));
                    trainLineIDs.add(cursor.getInt(0));
                } while (cursor.moveToNext());
            }
            cursor.close();
            db.close();

            //-------------------------------------------------------

            ResultsItem2 item = new ResultsItem2();
            int resultIndex = 0;
            int stationsIndex = 0;
            int resultsCount = 0;
            int stationsLast = 0;
            String text;
            String headText;
            String detailText;
            resultsCount = results.size() - 1;
            stationsLast = stations.size() - 1;

            for (resultIndex = 0; resultIndex <= resultsCount ; resultIndex++)
            {
                text = "";
                item = new ResultsItem2();
                headText = results.get(resultIndex);
                item.setHeadline(headText);


                // the five stations following the line's first entry
                int startIndex = trainLineIDs.indexOf(tIds.get(resultIndex))+1;
                int stationsCount = startIndex + 4;

                for (stationsIndex = startIndex; stationsIndex <= stationsCount; stationsIndex++)
                {
                    detailText = stations.get(stationsIndex);
                    text = text + detailText;
                    text = text + " - ";

                }
                // Cuts the trailing " - " after the last name.
                text = text.substring(0, text.lastIndexOf(" - "));
                item.setLeftText(text);

                resultItems.add(item);
            }

        } catch (Exception aw) {
        }

        return resultItems;
    }

    /**
     * Returns the IDs of the selected lines on which departStation comes before arriveStation in
     * StationOrder. Station names are matched in the current language column. When
     * selectedTrainLinesIDs is empty, no query runs and the list is empty.
     */
    public ArrayList<Integer> getTrainLineID(String departStation, String arriveStation){
        ArrayList<Integer> allTrainLines = new ArrayList<Integer>();

        SQLiteDatabase db = getOpenDatabase();
        String colName = getStationColumnName();

        ArrayList<Integer> orderings = new ArrayList<Integer>();
        ArrayList<Integer> trainLineIDs = new ArrayList<Integer>();
        ArrayList<String> stations = new ArrayList<String>();

        try{
            String selectQueryDepart = "SELECT " + colName +", TrainLineID, Ordering FROM Station " +
                    " INNER JOIN StationOrder ON Station.[_id] = StationOrder.StationID " +
                    " WHERE (" + colName + " = ? OR " +
                    colName + " = ?) ";
            // The selected line IDs are written into the SQL as numbers, while the two station
            // names are bound as parameters.
            if(selectedTrainLinesIDs.size()!=0) {
                selectQueryDepart =  selectQueryDepart + " AND (" + "TrainLineID =" + String.valueOf(selectedTrainLinesIDs.get(0));
                for(int i = 1; i < selectedTrainLinesIDs.size(); i++) {
                    selectQueryDepart =  selectQueryDepart + " OR " +  "TrainLineID = " +
                            String.valueOf(selectedTrainLinesIDs.get(i));
                }
                selectQueryDepart = selectQueryDepart + ") Order by TrainLineID, Ordering";
                Cursor cursor = null;
                try {
                    cursor = db.rawQuery(selectQueryDepart, new String[]{departStation, arriveStation});
                } catch (Exception e) {
                    if (cursor != null) {
                        cursor.close();
                    }
                    try {
                        db.close();
                    } catch (Exception e1) {

                    }
                    return allTrainLines;
                }
                if (cursor.moveToFirst()) {
                    do {
                        trainLineIDs.add(cursor.getInt(1));
                        orderings.add(cursor.getInt(2));
                        stations.add(cursor.getString(0));


                    } while (cursor.moveToNext());
                }
                cursor.close();
                db.close();

                for (int i = 0; i < orderings.size() - 1 ; i++)
                {
                    if (departStation.equalsIgnoreCase(stations.get(i)) && trainLineIDs.get(i).equals(trainLineIDs.get(i + 1)))
                    {
                        allTrainLines.add(trainLineIDs.get(i));
                    }
                }
            }
        } catch (Exception aw) {

        }

        return allTrainLines;

    }

    /**
     * Picks StationArabic when the device language is ar and StationName otherwise. Every query
     * that matches or returns station names uses it, so station names passed in must be in the
     * language the device is using.
     */
    private String getStationColumnName() {
        String colName = "StationName";
        try {
            if (myContext.getResources().getConfiguration().locale.getLanguage().equalsIgnoreCase("ar")) {
                colName = "StationArabic";
            } else {
                colName = "StationName";
            }
        } catch (Exception e) {
        }
        return colName;
    }

    /**
     * Applies the same language switch to TrolleyType, choosing between TypeArabic and Type.
     */
    private String getTrolleyColumnName() {
        String colName = "Type";
        try {
            if (myContext.getResources().getConfiguration().locale.getLanguage().equalsIgnoreCase("ar")) {
                colName = "TypeArabic";
            } else {
                colName = "Type";
            }
        } catch (Exception e) {}
        return colName;
    }
    /**
     * Splits on commas and trims each part, so "12, 15,18" gives ["12", "15", "18"]. An empty
     * input gives a single empty part.
     */
    private static String[] splitList(String values) {
        String[] parts = values.split(",");
        for (int k = 0; k < parts.length; k++) {
            parts[k] = parts[k].trim();
        }
        return parts;
    }

    /**
     * placeholders(3) gives "?,?,?", one marker per value from splitList, so the values are bound
     * as arguments instead of being joined into the SQL.
     */
    private static String placeholders(int count) {
        StringBuilder sb = new StringBuilder();
        for (int k = 0; k < count; k++) {
            if (k > 0) {
                sb.append(",");
            }
            sb.append("?");
        }
        return sb.toString();
    }

    /**
     * The order of the two arrays must match the order of the ? markers in the SQL. getResults
     * puts the station first, and getDetailedResults puts the train IDs first.
     */
    private static String[] concatArgs(String[] first, String[] second) {
        String[] all = new String[first.length + second.length];
        System.arraycopy(first, 0, all, 0, first.length);
        System.arraycopy(second, 0, all, first.length, second.length);
        return all;
    }

    /**
     * Opens a new read-write connection to DB_PATH + DB_NAME on every call; the caller owns it and
     * must close it. It returns null when opening fails, and the caller's next call on that null
     * throws into its catch block.
     */
    public SQLiteDatabase getOpenDatabase() {
        String myPath = null;
        SQLiteDatabase db = null;
        try{
            myPath = DB_PATH + DB_NAME;

            db = openOrCreateDB(myPath);
        }catch (Exception e){}
        return db;
    }
    private SQLiteDatabase openOrCreateDB(String aPath)
    {
       return getNormalDatabase(aPath);
    }
    /**
     * Opens the existing file read-write and makes sure the user tables exist. OPEN_READWRITE
     * without the create flag requires the file to be present already, which createDataBase
     * provides. The CREATE TABLE IF NOT EXISTS statements run on every open and do nothing once
     * the tables exist.
     */
    private SQLiteDatabase getNormalDatabase(String aPath)
    {
        SQLiteDatabase db = SQLiteDatabase.openDatabase(aPath, null, SQLiteDatabase.OPEN_READWRITE);
        db.execSQL("CREATE TABLE IF NOT EXISTS  HistoryTable  (_id INTEGER PRIMARY KEY, Word TEXT); ");
        db.execSQL("CREATE TABLE IF NOT EXISTS FavoritesTable (_id INTEGER PRIMARY KEY, Word TEXT); ");
        db.execSQL("CREATE TABLE IF NOT EXISTS SubscriptionsTable (_id INTEGER PRIMARY KEY, Word TEXT); ");
        db.execSQL("CREATE TABLE IF NOT EXISTS NotificationsTable (_id INTEGER PRIMARY KEY, hour INTEGER, min INTEGER, sec INTEGER, am_pm INTEGER, Word TEXT); ");

        db.execSQL("CREATE TABLE IF NOT EXISTS  UserDataTable  (_id INTEGER PRIMARY KEY, UUID TEXT, NickName TEXT, Room INTEGER); ");
        db.execSQL("CREATE TABLE IF NOT EXISTS  VersionTable  (_id INTEGER PRIMARY KEY, Version INTEGER); ");
        return db;
    }

    /**
     * Lists the trains from stationFrom to stationTo, sorted by departure time, as ResultsItem
     * rows with localized text. trainNo is empty for any train or holds a comma-separated list of
     * train numbers; a trolleyType of 0 means any type. Departures and arrivals come from two
     * queries and are paired by train ID. Pairs are merged so that one train number and time shows
     * its trolley types joined by "/", then sorted, and each row gets a stop count from
     * getDetailedResults. A failure returns whatever rows were built so far.
     */
    public ArrayList<ResultsItem> getResults(String stationFrom, String stationTo, String trainNo,  int trolleyType){
        String colName = getStationColumnName();
        String colTrolleyName = getTrolleyColumnName();

        List<String> listStartTrolleyTypes = new ArrayList<String>();
        List<String> listStartTrainNumbers = new ArrayList<String>();
        List<Integer> listStartTrolleyTypesIDs = new ArrayList<Integer>();
        List<Integer> listWorkingStates = new ArrayList<Integer>();

        List<Date> listStartTime = new ArrayList<Date>();
        List<Date> listArriveTime = new ArrayList<Date>();
        List<Integer> listStartTrainIDs = new ArrayList<Integer>();
        List<Integer> listArriveTrainIDs = new ArrayList<Integer>();
        List<Integer> listFinalWorkingStates = new ArrayList<Integer>();

        List<String> listFinalTrolleyTypes = new ArrayList<String>();
        List<String> listFinalTrainNumbers = new ArrayList<String>();
        List<String> listFinalTrolleyTypesIDs = new ArrayList<String>();

        List<Date> listFinalStartTime =new ArrayList<Date>();
        List<Date> listFinalArriveTime =new ArrayList<Date>();
        List<Integer> listFinalTrainIDs = new ArrayList<Integer>();

        ArrayList<ResultsItem> list =  new  ArrayList<ResultsItem>();

        try{
            // The departure side yields one row per Travel segment that leaves stationFrom. Each
            // row has the train number, start time, train ID, trolley type ID, localized type name
            // and working state.
            String selectStartTime = "SELECT Distinct TrainNumber, StartTime, FK_TrainID, FK_TrolleyTypeID, " + colTrolleyName +
                    ",FK_WorkingState" +
                    " FROM TrolleyType INNER JOIN (Station INNER JOIN " +
                    "(Train INNER JOIN Travel ON Train.[_id] = FK_TrainID) " +
                    "ON Station.[_id] = FK_StartStationID ) ON TrolleyType.[_id] = FK_TrolleyTypeID " +
                    "WHERE  ( " + colName + " = ?) ";

            // An empty trainNo adds no train filter and no arguments. Otherwise each
            // comma-separated number gets its own ? in the IN list, and the same arguments follow
            // the station name in both queries.
            String[] trainNoArgs = trainNo.equalsIgnoreCase("") ? new String[0] : splitList(trainNo);
            if(!trainNo.equalsIgnoreCase("")){
                selectStartTime =  selectStartTime + " AND TrainNumber in (" + placeholders(trainNoArgs.length) + ") ";
            }

            if(trolleyType == 0)
            {
                selectStartTime =  selectStartTime + " Order by FK_TrainID";
            }
            else {
                // trolleyType is an int concatenated into the SQL, while the station and the train
                // numbers are bound as parameters.
                selectStartTime =  selectStartTime + " AND FK_TrolleyTypeID =" + trolleyType +
                        " Order by FK_TrainID";
            }

            // The arrival side yields the arrival time and train ID of each segment that ends at
            // stationTo, with the same train number and trolley filters.
            String selectArriveTime = "SELECT Distinct ArriveTime, FK_TrainID FROM Station INNER JOIN (Train INNER JOIN Travel ON Train.[_id] = FK_TrainID) " +
                    "ON Station.[_id] = FK_ArriveStationID WHERE ( " + colName + " = ?) ";

            if(!trainNo.equalsIgnoreCase("")){
                selectArriveTime = selectArriveTime +
                        " AND TrainNumber in (" + placeholders(trainNoArgs.length) + ")";
            }

            if(trolleyType == 0)
            {
                selectArriveTime = selectArriveTime + " Order by FK_TrainID";
            }
            else {
                selectArriveTime =  selectArriveTime + " AND FK_TrolleyTypeID =" + trolleyType +
                        " Order by FK_TrainID";
            }


            SQLiteDatabase db = getOpenDatabase();

            Cursor cursor = null;
            String trainNumber, startTime;

            try {
                cursor = db.rawQuery(selectStartTime, concatArgs(new String[]{stationFrom}, trainNoArgs));
            }
            catch(Exception s){
                try {db.close();} catch (Exception ex) {}
                return list;
            }
            if (cursor != null) {
                if (cursor.moveToFirst()) {
                    do {
                        trainNumber = cursor.getString(0);startTime = cursor.getString(1);
                        // Stored times are text in yyyy/MM/dd HH:mm:ss form. A single unparsable
                        // start time abandons the whole search and returns the empty list.
                        SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy/MM/dd HH:mm:ss" );
                        Date date1;
                        try {
                            date1 = dateFormat.parse(startTime);
                        }
                        catch(Exception s){
                            try {cursor.close();db.close();} catch (Exception ex) {}
                            return list;
                        }

                        listStartTrainNumbers.add(trainNumber);
                        listStartTime.add(date1);

                        int trainID = cursor.getInt(2);
                        listStartTrainIDs.add(trainID);

                        listStartTrolleyTypesIDs.add(cursor.getInt(3));
                        listStartTrolleyTypes.add(cursor.getString(4));
                        listWorkingStates.add(cursor.getInt(5));

                    } while (cursor.moveToNext());
                    cursor.close();
                }
            }

            int trainID;
            String arriveTime;
            cursor = null;
            try {
                cursor = db.rawQuery(selectArriveTime, concatArgs(new String[]{stationTo}, trainNoArgs));
            }
            catch(Exception s){
                try {db.close();} catch (Exception ex) {}
                return list;
            }
            if (cursor != null) {
                if (cursor.moveToFirst()) {
                    do {
                        trainID =cursor.getInt(1);
                        listArriveTrainIDs.add(trainID);
                        arriveTime = cursor.getString(0);
                        SimpleDateFormat dateFormat2 = new SimpleDateFormat("yyyy/MM/dd HH:mm:ss" );
                        Date date2;
                        try {
                            date2 = dateFormat2.parse(arriveTime);
                            listArriveTime.add(date2);
                        }
                        catch(Exception s){
                            try {cursor.close();db.close();} catch (Exception ex) {}
                            return list;
                        }

                    } while (cursor.moveToNext());
                    cursor.close();
                }
            }
            db.close();

            // With no departures or no arrivals nothing can pair, so the result is empty.
            if(listStartTrainIDs.size()==0){
                return list;
            }
            if(listArriveTrainIDs.size()==0){
                return list;
            }
//=========================================================Colapse========================================

            int pos;
            int count = listStartTrainIDs.size() - 1;

            for(pos = 0; pos <= count;pos++){
                // indexOf takes the first arrival row of the train in query order, so that row's
                // time is paired with this departure. Trains that never reach stationTo are
                // skipped.
                int indexArrive = listArriveTrainIDs.indexOf(listStartTrainIDs.get(pos));
                if (indexArrive == -1) continue;
                boolean containsTrainNo = listFinalTrainNumbers.contains(listStartTrainNumbers.get(pos));
                boolean containsTrainTime = listFinalStartTime.contains(listStartTime.get(pos));

                // When the train number and the start time are both already present in the final
                // lists, the row is treated as another trolley type of a listed train. Its type
                // name and ID are appended with "/" to the entry found by train number. Example:
                // train 936 with types 1 and 3 ends up as one entry with IDs "1/3".
                if(containsTrainNo==true && containsTrainTime==true){
                    int index = listFinalTrainNumbers.indexOf(listStartTrainNumbers.get(pos));

                    //listFinalTrolleyTypes
                    String item = listFinalTrolleyTypes.get(index);
                    item = item + "/" + listStartTrolleyTypes.get(pos);
                    listFinalTrolleyTypes.set(index, item);

                    //listFinalTrolleyTypesIDs
                    String item2 = listFinalTrolleyTypesIDs.get(index);
                    item2 = item2 + "/" + listStartTrolleyTypesIDs.get(pos);
                    listFinalTrolleyTypesIDs.set(index, item2);
                }
                else{

                    listFinalTrainIDs.add(listStartTrainIDs.get(pos));

                    listFinalStartTime.add(listStartTime.get(pos));

                    listFinalTrainNumbers.add(listStartTrainNumbers.get(pos));

                    listFinalTrolleyTypes.add(listStartTrolleyTypes.get(pos));

                    listFinalTrolleyTypesIDs.add("" + listStartTrolleyTypesIDs.get(pos));

                    listFinalArriveTime.add(listArriveTime.get(indexArrive));

                    listFinalWorkingStates.add(listWorkingStates.get(pos));

                }

            }

//-------------------------------------------Ordering--------------------------------------

            if(listFinalArriveTime.size()==0){
                return list;
            }

            // If the first merged train departs at the same instant it arrives, no result rows are
            // built at all.
            if(listFinalStartTime.get(0).equals(listFinalArriveTime.get(0))){
                return list;
            }

            // getOrderedIndices returns the positions sorted by start time. Each parallel list is
            // rebuilt in that order so that position k still refers to the same train in all of
            // them.
            List<Integer> orderedIndicesList = getOrderedIndices(listFinalStartTime);

            listFinalStartTime = doOrderingToDateList(orderedIndicesList, listFinalStartTime);

            listFinalArriveTime = doOrderingToDateList(orderedIndicesList, listFinalArriveTime);

            listFinalTrainNumbers = doOrderingToStringList(orderedIndicesList, listFinalTrainNumbers);

            listFinalTrainIDs = doOrderingToIntList(orderedIndicesList, listFinalTrainIDs);

            listFinalTrolleyTypes = doOrderingToStringList(orderedIndicesList, listFinalTrolleyTypes);

            listFinalTrolleyTypesIDs = doOrderingToStringList(orderedIndicesList, listFinalTrolleyTypesIDs);

            listFinalWorkingStates = doOrderingToIntList(orderedIndicesList, listFinalWorkingStates);

            //=====================================================================================
            long trainTime;
            long t;
            int hour;
            int min;
            int sec;

            String languageCode = myContext.getResources().getConfiguration().locale.getLanguage();

            ResultsItem i = new ResultsItem();

                SharedPreferences getPrefs = PreferenceManager.getDefaultSharedPreferences(myContext);
                // changeFormat true, which is also the default, selects the 24-hour HH:mm pattern;
                // false selects hh:mm a.
                boolean returnValue = getPrefs.getBoolean("changeFormat", true);

                String prefFormat = "";
                if(returnValue){
                    prefFormat = "HH:mm";//24H format
                }
                else{
                    prefFormat = "hh:mm a";//12H format
                }
            dateFormat_2 = new SimpleDateFormat( prefFormat);

            Calendar calendar = Calendar.getInstance();
            Date timeNow = calendar.getTime();
            int cHour = timeNow.getHours();
            int cMin = timeNow.getMinutes();
            int cSec = timeNow.getSeconds();

            // now and trainTime compare times of day only, in milliseconds since midnight, and
            // ignore the date part of the stored times.
            long now = cHour * 60 * 60 * 1000 + cMin * 60 * 1000 + cSec * 1000 ;

            for( pos = 0; pos <= (listFinalStartTime.size() -1); pos++) {
                i = new ResultsItem();
                Date d1 = listFinalStartTime.get(pos);
                hour = d1.getHours();
                min = d1.getMinutes();
                sec = d1.getSeconds();
                trainTime = hour * 60 * 60 * 1000 + min * 60 * 1000 + sec * 1000;

                if(now < trainTime){
                    t = trainTime - now;

                    // Example: now 14:20:00 and departure 16:05:00 give t = 6,300,000 ms, so
                    // minutes = 105 % 60 = 45 and hours = 1, shown as "1 h  45 m". A train that
                    // already left today is marked unavailable with no countdown instead of being
                    // counted toward tomorrow.
                    long minutes = ( t / (1000*60) ) % 60;
                    long hours = ( t / (1000*60*60) ) % 24;

                    i.setAvailability(true);
                    if (languageCode.equalsIgnoreCase("ar")) {

                        i.setMinutesText(hours + " س  " + minutes + " د");
                    } else {

                        i.setMinutesText(hours + " h  " + minutes + " m");
                    }
                }
                else{
                    i.setAvailability(false);
                    i.setMinutesText("");
                }


                i.setTrainNumberText2(listFinalTrainNumbers.get(pos));
                //-------------------------------------------------
                i.setTrainID(listFinalTrainIDs.get(pos));
                i.setTrainNo(listFinalTrainNumbers.get(pos));

                i.setDepartTime(listFinalStartTime.get(pos));
                i.setArriveTime(listFinalArriveTime.get(pos));
                i.setTrolleyType(listFinalTrolleyTypes.get(pos));
                i.setTrolleyTypeID(listFinalTrolleyTypesIDs.get(pos));
                // getStationID runs again for each row with the same two names and matches them in
                // the current language column.
                i.setStationFrom(getStationID(stationFrom));
                i.setStationTo(getStationID(stationTo));
                i.setWorkingState(listFinalWorkingStates.get(pos));


                String sFrom = getStationName("" + i.getStationFrom());
                String sTo = getStationName("" + i.getStationTo());

                String trainNos = i.getTrainNo();
                // The train number is turned back into its train IDs so that getDetailedResults
                // can count the stops from sFrom to sTo. This step opens several extra connections
                // for every result row.
                String trainIds = getTrainIDs(trainNos);
                i.setStationsCount(getDetailedResults(trainIds + "", sFrom, sTo).size());
                //------------------------------------------------------
                if (languageCode.equalsIgnoreCase("ar")) {
                    i.setTrainNumberText("قطار " + i.getTrainNo());
                    i.setTrolleyTypeText(i.getTrolleyType());

                    String departArabic = dateFormat_2.format(i.getDepartTime());
                    String arriveArabic = dateFormat_2.format(i.getArriveTime());

                    // Any AM or PM marker in the formatted text is replaced by the Arabic
                    // abbreviation.
                    departArabic = departArabic.replace("AM", "ص");
                    departArabic = departArabic.replace("PM", "م");

                    arriveArabic = arriveArabic.replace("AM", "ص");
                    arriveArabic = arriveArabic.replace("PM", "م");

                    i.setLeftText(departArabic);
                    i.setRightText(arriveArabic);
                } else {
                    i.setTrainNumberText("Train " + i.getTrainNo());
                    i.setTrolleyTypeText(i.getTrolleyType());
                    i.setLeftText(dateFormat_2.format(i.getDepartTime()));
                    i.setRightText(dateFormat_2.format(i.getArriveTime()));
                }
                list.add(i);

            }

        }
        catch(Exception aw){
        }
        return list;
    }

    /**
     * Variant of getResults limited to one train line and at most one train number, both added to
     * the SQL filters. It does not set a stop count. The pairing, merging and sorting steps are
     * the same as in the other overload.
     */
    public ArrayList<ResultsItem> getResults(String stationFrom, String stationTo, int trainLineID, String trainNo,  int trolleyType){
        String colName = getStationColumnName();
        String colTrolleyName = getTrolleyColumnName();

        List<String> listStartTrolleyTypes = new ArrayList<String>();
        List<String> listStartTrainNumbers = new ArrayList<String>();
        List<Integer> listStartTrolleyTypesIDs = new ArrayList<Integer>();

        List<Date> listStartTime = new ArrayList<Date>();
        List<Date> listArriveTime = new ArrayList<Date>();
        List<Integer> listStartTrainIDs = new ArrayList<Integer>();
        List<Integer> listArriveTrainIDs = new ArrayList<Integer>();
        List<Integer> listWorkingStates = new ArrayList<Integer>();
        List<Integer> listFinalWorkingStates = new ArrayList<Integer>();

        List<String> listFinalTrolleyTypes = new ArrayList<String>();
        List<String> listFinalTrainNumbers = new ArrayList<String>();
        List<String> listFinalTrolleyTypesIDs = new ArrayList<String>();

        List<Date> listFinalStartTime =new ArrayList<Date>();
        List<Date> listFinalArriveTime =new ArrayList<Date>();
        List<Integer> listFinalTrainIDs = new ArrayList<Integer>();

        ArrayList<ResultsItem> list =  new  ArrayList<ResultsItem>();

        try{
            String selectStartTime = "SELECT Distinct TrainNumber, StartTime, FK_TrainID, FK_TrolleyTypeID, " + colTrolleyName +
                    ",FK_WorkingState" +
                    " FROM TrolleyType INNER JOIN (Station INNER JOIN " +
                    "(Train INNER JOIN Travel ON Train.[_id] = FK_TrainID) " +
                    "ON Station.[_id] = FK_StartStationID ) ON TrolleyType.[_id] = FK_TrolleyTypeID " +
                    "WHERE  ( " + colName + " = ?) " +
                    "AND FK_TrainLineID= " + trainLineID;

            // trainNo is bound whole as a single value here and is not split on commas.
            String[] trainNoArgs = trainNo.equalsIgnoreCase("") ? new String[0] : new String[]{trainNo};
            if(!trainNo.equalsIgnoreCase("")){
                selectStartTime =  selectStartTime + " AND TrainNumber = ?";
            }

            if(trolleyType == 0)
            {
                selectStartTime =  selectStartTime + " Order by FK_TrainID";
            }
            else {
                selectStartTime =  selectStartTime + " AND FK_TrolleyTypeID =" + trolleyType +
                        " Order by FK_TrainID";
            }

            String selectArriveTime = "SELECT Distinct ArriveTime, FK_TrainID FROM Station INNER JOIN (Train INNER JOIN Travel ON Train.[_id] = FK_TrainID) " +
                    "ON Station.[_id] = FK_ArriveStationID WHERE ( " + colName + " = ?) " +
                    "AND FK_TrainLineID= " + trainLineID;

            if(!trainNo.equalsIgnoreCase("")){
                selectArriveTime = selectArriveTime +
                        " AND TrainNumber = ?";
            }

            if(trolleyType == 0)
            {
                selectArriveTime = selectArriveTime + " Order by FK_TrainID";
            }
            else {
                selectArriveTime =  selectArriveTime + " AND FK_TrolleyTypeID =" + trolleyType +
                        " Order by FK_TrainID";
            }

            SQLiteDatabase db = getOpenDatabase();

            Cursor cursor = null;
            String trainNumber, startTime;

            try {
                cursor = db.rawQuery(selectStartTime, concatArgs(new String[]{stationFrom}, trainNoArgs));
            }
            catch(Exception s){
                try {db.close();} catch (Exception ex) {}
                return list;
            }
            if (cursor != null) {
                if (cursor.moveToFirst()) {
                    do {
                        trainNumber = cursor.getString(0);startTime = cursor.getString(1);
                        SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy/MM/dd HH:mm:ss" );
                        Date date1;
                        try {
                            date1 = dateFormat.parse(startTime);
                        }
                        catch(Exception s){
                            try {cursor.close();db.close();} catch (Exception ex) {}
                            return list;
                        }

                        listStartTrainNumbers.add(trainNumber);
                        listStartTime.add(date1);

                        int trainID = cursor.getInt(2);
                        listStartTrainIDs.add(trainID);

                        listStartTrolleyTypesIDs.add(cursor.getInt(3));
                        listStartTrolleyTypes.add(cursor.getString(4));
                        listWorkingStates.add(cursor.getInt(5));

                    } while (cursor.moveToNext());
                    cursor.close();
                }
            }

            int trainID;
            String arriveTime;
            cursor = null;
            try {
                cursor = db.rawQuery(selectArriveTime, concatArgs(new String[]{stationTo}, trainNoArgs));
            }
            catch(Exception s){
                try {db.close();} catch (Exception ex) {}
                return list;
            }
            if (cursor != null) {
                if (cursor.moveToFirst()) {
                    do {
                        trainID =cursor.getInt(1);
                        listArriveTrainIDs.add(trainID);
                        arriveTime = cursor.getString(0);
                        SimpleDateFormat dateFormat2 = new SimpleDateFormat("yyyy/MM/dd HH:mm:ss" );
                        Date date2;
                        try {
                            date2 = dateFormat2.parse(arriveTime);
                            listArriveTime.add(date2);
                        }
                        catch(Exception s){
                            try {cursor.close();db.close();} catch (Exception ex) {}
                            return list;
                        }

                    } while (cursor.moveToNext());
                    cursor.close();
                }
            }
            db.close();

            if(listStartTrainIDs.size()==0){
                return list;
            }
            if(listArriveTrainIDs.size()==0){
                return list;
            }
//==============================================================================
            int pos;
            int count = listStartTrainIDs.size() - 1;

            for(pos = 0; pos <= count;pos++){

                int indexArrive = listArriveTrainIDs.indexOf(listStartTrainIDs.get(pos));
                if (indexArrive != -1){

                    boolean containsTrainNo = listFinalTrainNumbers.contains(listStartTrainNumbers.get(pos));
                    boolean containsTrainTime = listFinalStartTime.contains(listStartTime.get(pos));

                    if(containsTrainNo==true && containsTrainTime==true){
                        int index = listFinalTrainNumbers.indexOf(listStartTrainNumbers.get(pos));

                        //listFinalTrolleyTypes
                        String item = listFinalTrolleyTypes.get(index);
                        item = item + "/" + listStartTrolleyTypes.get(pos);
                        listFinalTrolleyTypes.set(index, item);

                        //listFinalTrolleyTypesIDs
                        String item2 = listFinalTrolleyTypesIDs.get(index);
                        item2 = item2 + "/" + listStartTrolleyTypesIDs.get(pos);
                        listFinalTrolleyTypesIDs.set(index, item2);
                    }
                    else{

                        listFinalTrainIDs.add(listStartTrainIDs.get(pos));

                        listFinalStartTime.add(listStartTime.get(pos));
                        listFinalTrainNumbers.add(listStartTrainNumbers.get(pos));

                        listFinalTrolleyTypes.add(listStartTrolleyTypes.get(pos));
                        listFinalTrolleyTypesIDs.add("" + listStartTrolleyTypesIDs.get(pos));

                        listFinalArriveTime.add(listArriveTime.get(indexArrive));

                        listFinalWorkingStates.add(listWorkingStates.get(pos));

                    }
                }

            }

//-------------------------------------------Ordering--------------------------------------

            if(listFinalArriveTime.size()==0){
                return list;
            }
            if(listFinalStartTime.get(0).equals(listFinalArriveTime.get(0))){
                return list;
            }

            List<Integer> orderedIndicesList = getOrderedIndices(listFinalStartTime);

            listFinalStartTime = doOrderingToDateList(orderedIndicesList, listFinalStartTime);

            listFinalArriveTime = doOrderingToDateList(orderedIndicesList, listFinalArriveTime);

            listFinalTrainNumbers = doOrderingToStringList(orderedIndicesList, listFinalTrainNumbers);

            listFinalTrainIDs = doOrderingToIntList(orderedIndicesList, listFinalTrainIDs);

            listFinalTrolleyTypes = doOrderingToStringList(orderedIndicesList, listFinalTrolleyTypes);

            listFinalTrolleyTypesIDs = doOrderingToStringList(orderedIndicesList, listFinalTrolleyTypesIDs);

            listFinalWorkingStates = doOrderingToIntList(orderedIndicesList, listFinalWorkingStates);
            //=====================================================================================
            long trainTime;
            long t;
            int hour;
            int min;
            int sec;

            String languageCode = myContext.getResources().getConfiguration().locale.getLanguage();

            ResultsItem i = new ResultsItem();
            SharedPreferences getPrefs = PreferenceManager.getDefaultSharedPreferences(myContext);
            boolean returnValue = getPrefs.getBoolean("changeFormat", true);

            String prefFormat = "";
            if(returnValue){
                prefFormat = "HH:mm";//24H format
            }
            else{
                prefFormat = "hh:mm a";//12H format
            }
            dateFormat_2 = new SimpleDateFormat( prefFormat);

            Calendar calendar = Calendar.getInstance();
            Date timeNow = calendar.getTime();
            int cHour = timeNow.getHours();
            int cMin = timeNow.getMinutes();
            int cSec = timeNow.getSeconds();

            long now = cHour * 60 * 60 * 1000 + cMin * 60 * 1000 + cSec * 1000 ;

            for( pos = 0; pos <= (listFinalStartTime.size() -1); pos++) {
                i = new ResultsItem();
                Date d1 = listFinalStartTime.get(pos);
                hour = d1.getHours();
                min = d1.getMinutes();
                sec = d1.getSeconds();
                trainTime = hour * 60 * 60 * 1000 + min * 60 * 1000 + sec * 1000;

                if(now < trainTime){
                    t = trainTime - now;

                    long minutes = ( t / (1000*60) ) % 60;
                    long hours = ( t / (1000*60*60) ) % 24;

                    i.setAvailability(true);
                    if (languageCode.equalsIgnoreCase("ar")) {

                        i.setMinutesText(hours + " س  " + minutes + " د");
                    } else {

                        i.setMinutesText(hours + " h  " + minutes + " m");
                    }
                }
                else{
                    i.setAvailability(false);
                    i.setMinutesText("");
                }


                i.setTrainNumberText2(listFinalTrainNumbers.get(pos));
                //-------------------------------------------------
                i.setTrainID(listFinalTrainIDs.get(pos));
                i.setTrainNo(listFinalTrainNumbers.get(pos));

                i.setDepartTime(listFinalStartTime.get(pos));
                i.setArriveTime(listFinalArriveTime.get(pos));
                i.setTrolleyType(listFinalTrolleyTypes.get(pos));
                i.setTrolleyTypeID(listFinalTrolleyTypesIDs.get(pos));
                i.setStationFrom(getStationID(stationFrom));
                i.setStationTo(getStationID(stationTo));
                i.setWorkingState(listFinalWorkingStates.get(pos));

                //------------------------------------------------------
                if (languageCode.equalsIgnoreCase("ar")) {
                    i.setTrainNumberText("قطار " + i.getTrainNo());
                    i.setTrolleyTypeText(i.getTrolleyType());

                    String departArabic = dateFormat_2.format(i.getDepartTime());
                    String arriveArabic = dateFormat_2.format(i.getArriveTime());

                    departArabic = departArabic.replace("AM", "ص");
                    departArabic = departArabic.replace("PM", "م");

                    arriveArabic = arriveArabic.replace("AM", "ص");
                    arriveArabic = arriveArabic.replace("PM", "م");

                    i.setLeftText(departArabic);
                    i.setRightText(arriveArabic);
                } else {
                    i.setTrainNumberText("Train " + i.getTrainNo());
                    i.setTrolleyTypeText(i.getTrolleyType());
                    i.setLeftText(dateFormat_2.format(i.getDepartTime()));
                    i.setRightText(dateFormat_2.format(i.getArriveTime()));
                }
                list.add(i);

            }

        }
        catch(Exception aw){
        }
        return list;
    }

    /**
     * Returns the elements of list in the order given by orderedIndicesList, so orderedIndicesList
     * needs at least list.size() valid indices. If it is shorter, the exception is swallowed and
     * only the elements placed so far are returned.
     */
    private List<Date> doOrderingToDateList(List<Integer> orderedIndicesList, List<Date> list) {
        List<Date> orderedList =new ArrayList<Date>();
        int i;
        try{
            for (i = 0 ; i <= list.size() - 1; i++)
            {
                int index = orderedIndicesList.get(i);
                Date item = list.get(index);
                orderedList.add(item);
            }
        }
        catch(Exception s){
        }
        return orderedList;
    }
    /**
     * Applies the same reordering to String lists.
     */
    private List<String> doOrderingToStringList(List<Integer> orderedIndicesList, List<String> list) {
        List<String> orderedList =new ArrayList<String>();
        int i;
        try{
            for (i = 0 ; i <= list.size() - 1; i++)
            {
                int index = orderedIndicesList.get(i);
                String item = list.get(index);
                orderedList.add(item);
            }
        }
        catch(Exception s){
        }
        return orderedList;
    }
    /**
     * Applies the same reordering to Integer lists.
     */
    private List<Integer> doOrderingToIntList(List<Integer> orderedIndicesList, List<Integer> list) {
        List<Integer> orderedList =new ArrayList<Integer>();
        int i;
        try{
            for (i = 0 ; i <= list.size() - 1; i++)
            {
                int index = orderedIndicesList.get(i);
                int item = list.get(index);
                orderedList.add(item);
            }
        }
        catch(Exception s){
        }
        return orderedList;
    }
    /**
     * Returns the indices of list sorted by ascending date, with equal dates kept in their
     * original order. On each pass it takes the earliest date left in a working copy, then picks
     * the first original index holding an equal date that is not used yet. Example: [10:00, 08:00,
     * 10:00] gives [1, 0, 2]. The work grows roughly with the cube of the list size.
     */
    private List<Integer> getOrderedIndices(List<Date> list) {
        List<Date> copiedList =new ArrayList<Date>();
        List<Integer> orderedIndicesList =new ArrayList<Integer>();
        int i;
        try{
            Object[] copiedArr = list.toArray();
            for (i = 0 ; i <= copiedArr.length - 1; i++)
            {
                copiedList.add((Date) copiedArr[i]);
            }
            int index = -1;
            Date item;
            // zero is only a starting value; the first element overwrites item on each pass.
            Date zero = new Date();
            int sIndex = -1;
            while(copiedList.size() > 0)
            {
                item = zero;

                // earliest remaining date
                for(i = 0; i <= copiedList.size() - 1; i++)
                    {
                        Date itemnew   = copiedList.get(i);
                        if (i == 0)
                        {
                            item = itemnew;
                            sIndex = i;
                        }
                        else
                        {
                            if(item.after(itemnew))
                            {
                                item = itemnew;
                                sIndex = i;
                            }
                        }
                    }

                // first original index of that date not taken yet
                for(int k = 0; k <= list.size()-1; k++){
                    Date itemnew   = list.get(k);
                    if(itemnew.equals(item))
                    {
                        // Skipping indices already taken makes tied dates come out in original
                        // order instead of producing the same index twice.
                        if(orderedIndicesList.indexOf(k)==-1) {
                            index = k;
                            break;
                        }

                    }
                }

                orderedIndicesList.add(index);

                // sIndex points into the working copy, not the original list, so removing it drops
                // exactly the date just placed.
                copiedList.remove(sIndex);
                item = zero;
                sIndex = -1;
                index = -1;

            }

        }
        catch(Exception s){
        }
        return orderedIndicesList;
    }
    /**
     * Builds the stop-by-stop schedule from startStation to arriveStation for the trains listed in
     * trainIDs, which is comma-separated. Segments are read from Travel, and a final entry is
     * added for the arrival station when no segment starts there. The segments are then chained by
     * matching each arrival station ID to the next start station ID, and the chain is cut to the
     * stretch between the two stations. The first row shows the departure time, middle rows show
     * the arrival and either a departure or a leaves-directly note, and the last row is marked as
     * the destination.
     */
    public ArrayList<ResultsItem3> getDetailedResults(String trainIDs, String startStation, String arriveStation){
        String colName = getStationColumnName();
        int i;

        List<String> listStationNames = new ArrayList<String>();
        List<Date> listTimes = new ArrayList<Date>();
        List<Date> listTimes2 = new ArrayList<Date>();
        List<Integer> listStartIDs = new ArrayList<Integer>();
        List<Integer> listArriveIds = new ArrayList<Integer>();

        ArrayList<ResultsItem3> list =  new  ArrayList<ResultsItem3>();

        try{
            String[] trainIdArgs = splitList(trainIDs);
            // Returns one row per segment, named after its start station and ordered by StartTime.
            // listTimes receives the segment's start time and listTimes2 its arrival time at the
            // next stop.
            String selectStartTime = "Select distinct " + colName + ", StartTime, ArriveTime, FK_StartStationID, FK_ArriveStationID from Travel " +
                    "INNER JOIN Station ON Station.[_id] = FK_StartStationID " +
                    " Where FK_TrainID in ( " + placeholders(trainIdArgs.length) + ")" +
                    " order by StartTime";

            // Finds the segments that end at arriveStation. It is needed because the first query
            // only names start stations.
            String selectArriveTime = "Select distinct " + colName + ", StartTime, ArriveTime, FK_StartStationID, FK_ArriveStationID from Travel " +
                    "INNER JOIN Station ON Station.[_id] = FK_ArriveStationID " +
                    " Where FK_TrainID in (" + placeholders(trainIdArgs.length) + ")" +
                    " and " + colName + " = ?";

            SQLiteDatabase db = getOpenDatabase();

            Cursor cursor = null;
            String startTime, arriveTime;
            Date date2;
            try {
                cursor = db.rawQuery(selectStartTime, trainIdArgs);
            }
            catch(Exception s){
                return list;
            }
            if (cursor != null) {
                if (cursor.moveToFirst()) {
                    do {

                        listStationNames.add(cursor.getString(0));
                        startTime = cursor.getString(1);
                        arriveTime = cursor.getString(2);
                        SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy/MM/dd HH:mm:ss" );
                        Date date1;
                        try {
                            date1 = dateFormat.parse(startTime);
                            date2 = dateFormat.parse(arriveTime);
                            listTimes.add(date1);
                            listTimes2.add(date2);
                        }
                        catch(Exception s){

                        }
                        listStartIDs.add(cursor.getInt(3));
                        listArriveIds.add(cursor.getInt(4));
                    } while (cursor.moveToNext());
                    cursor.close();
                }
            }
            try {
                cursor = db.rawQuery(selectArriveTime, concatArgs(trainIdArgs, new String[]{arriveStation}));
            }
            catch(Exception s){
                return list;
            }
            if (cursor != null) {
                if (cursor.moveToFirst()) {
                    int startID = 0;
                    do {
                        startID = cursor.getInt(4);
                        // When the arrival station never starts a segment, it is appended as an
                        // extra entry whose start and arrive IDs are both its own ID and whose two
                        // times are both the arrival time. The chain below can then end on it.
                        if(!listStartIDs.contains(startID))
                        {
                            listStationNames.add(cursor.getString(0));
                            startTime = cursor.getString(1);
                            arriveTime = cursor.getString(2);
                            SimpleDateFormat dateFormat2 = new SimpleDateFormat("yyyy/MM/dd HH:mm:ss" );
                            Date date1;
                            try {
                                date1 = dateFormat2.parse(startTime);
                                date2 = dateFormat2.parse(arriveTime);
                                listTimes.add(date2);
                                listTimes2.add(date2);
                            }
                            catch(Exception s){
                            }
                            listStartIDs.add(startID);
                            listArriveIds.add(startID);
                        }
                    } while (cursor.moveToNext());
                    cursor.close();
                }
            }
            db.close();
//----------------------------------------------------------------------------------
            List<Integer> orderedIndicesList = new ArrayList<Integer>();
            int index = -1;
            int sID = -1;
            for( i = 0; i <= listStationNames.size() - 1; i++)
            {
                // Matching ignores case, and the stored spelling replaces the argument so that the
                // exact-match indexOf calls further down find it.
                if(startStation.equalsIgnoreCase(listStationNames.get(i)))
                {
                    startStation = listStationNames.get(i);
                    index = i;
                    break;
                }
            }

            for( i = 0; i <= listStationNames.size() - 1; i++)
            {
                if(arriveStation.equalsIgnoreCase(listStationNames.get(i)))
                {
                    arriveStation = listStationNames.get(i);
                    break;
                }
            }

            // The chain starts at the first entry named startStation, and sID becomes that entry's
            // arrival station. If the name is not found, no start index is added and sID stays 0.
            sID = 0;
            if(index!=-1){
                orderedIndicesList.add(index);
                sID = listArriveIds.get(index);
            }
            //------------------------------------------
            // chain each segment to the one starting where the previous arrived
            int sSize = listStartIDs.size();
            // Example: entries A→B, C→D and B→C starting at A chain as A→B, B→C, C→D. The loop
            // stops when every entry is used or no unused entry starts where the last one arrived,
            // so entries that do not connect are left out.
            while(orderedIndicesList.size()!=sSize){
                index = -1;
                for( i = 0; i <= sSize - 1; i++)
                {
                    int startID = listStartIDs.get(i);
                    if(sID==startID && !orderedIndicesList.contains(i)){
                        index = i;
                        break;
                    }
                }
                if(index != -1)
                {
                    orderedIndicesList.add(index);
                    sID = listArriveIds.get(index);
                }
                else break;
            }

            //-------------------------------------------------------

            List<String> listOrderedStationNames = doOrderingToStringList(orderedIndicesList, listStationNames);
            List<Date> listOrderedTimes = doOrderingToDateList(orderedIndicesList, listTimes);
            List<Date> listOrderedTimes2 = doOrderingToDateList(orderedIndicesList, listTimes2);

            List<String> listfilteredStationNames = new ArrayList<String>();
            List<Date> listfilteredTimes = new ArrayList<Date>();
            List<Date> listfilteredTimes2 = new ArrayList<Date>();
            //index of(starstation) to index of(arriveStation) get details
            int startIndex  = listOrderedStationNames.indexOf(startStation);
            int endIndex  = listOrderedStationNames.indexOf(arriveStation);
            // Copies the chained entries from startIndex to endIndex inclusive, so both end
            // stations are part of the output.
            for (i = startIndex; i <= endIndex; i++)
            {
                listfilteredStationNames.add(listOrderedStationNames.get(i));
                listfilteredTimes.add(listOrderedTimes.get(i));
                listfilteredTimes2.add(listOrderedTimes2.get(i));
            }

          //====================================================================
            String languageCode = myContext.getResources().getConfiguration().locale.getLanguage();

            SharedPreferences getPrefs = PreferenceManager.getDefaultSharedPreferences(myContext);
            boolean returnValue = getPrefs.getBoolean("changeFormat", true);

            String prefFormat = "";
            if(returnValue){
                prefFormat = "HH:mm";//24H format
            }
            else{
                prefFormat = "hh:mm a";//12H format
            }

            ResultsItem3 i2 = new ResultsItem3();

            SimpleDateFormat dateFormat_2 = new SimpleDateFormat(prefFormat);

            // Row 0 is the boarding station and shows only its departure time. Each later row
            // compares its own departure with the arrival of the segment before it.
            for(i = 0; i <= listfilteredTimes.size() - 1; i++) {

                i2 = new ResultsItem3();

                //----------------- 1. Station title----------------------------------//
                i2.setHeadline(listfilteredStationNames.get(i));

                //----------------- 2. LIST TIMES ------------------------------//
                if(i == 0){
                    //Start Station
                    i2.setDepartTime(listfilteredTimes.get(i));
                    i2.setStartCity(true);

                    if (languageCode.equalsIgnoreCase("ar")) {
                        String departArabic = dateFormat_2.format(listfilteredTimes.get(i));

                        departArabic = departArabic.replace("AM", "ص");
                        departArabic = departArabic.replace("PM", "م");

                        i2.setLeftText(departArabic);
                    } else {
                        i2.setLeftText(dateFormat_2.format(listfilteredTimes.get(i)));
                    }
                    list.add(i2);
                }
                else
                {
                    i2.setStartCity(false);
                    // train waits at this station when it leaves after the previous arrival time
                    if(listfilteredTimes.get(i).after(listfilteredTimes2.get(i - 1))){
                        // listfilteredTimes2.get(i - 1) is the arrival time of the segment that
                        // ended at this station. Example: arriving at 10:12 and leaving at 10:20
                        // shows 10:12 on the left and "Leaves at 10:20" on the right, highlighted.
                        i2.setDepartTime(listfilteredTimes.get(i));
                        i2.setArriveTime(listfilteredTimes2.get(i - 1));

                        if (languageCode.equalsIgnoreCase("ar")) {
                            String departArabic = dateFormat_2.format(listfilteredTimes.get(i));

                            departArabic = departArabic.replace("AM", "ص");
                            departArabic = departArabic.replace("PM", "م");

                            i2.setRightText("يغادر عند " + departArabic);

                            i2.setColorIt(true);

                            String arriveArabic = dateFormat_2.format(listfilteredTimes2.get(i - 1));

                            arriveArabic = arriveArabic.replace("AM", "ص");
                            arriveArabic = arriveArabic.replace("PM", "م");

                            i2.setLeftText(arriveArabic);
                        } else {
                            i2.setLeftText(dateFormat_2.format(listfilteredTimes2.get(i - 1)));

                            i2.setRightText("Leaves at " + dateFormat_2.format(listfilteredTimes.get(i)));

                            i2.setColorIt(true);
                        }
                    }
                    else{
                        //then left column should display ^directly^
                        i2.setArriveTime(listfilteredTimes.get(i));

                        // Otherwise the stop's own departure time is the only time shown, with no
                        // highlighting.
                        if (languageCode.equalsIgnoreCase("ar")) {

                            String departArabic = dateFormat_2.format(listfilteredTimes.get(i));

                            departArabic = departArabic.replace("AM", "ص");
                            departArabic = departArabic.replace("PM", "م");

                            i2.setLeftText(departArabic);
                            i2.setRightText("يغادر مباشرة");
                            i2.setColorIt(false);
                        } else {
                            i2.setLeftText(dateFormat_2.format(listfilteredTimes.get(i)));
                            i2.setRightText("Leaves directly");
                            i2.setColorIt(false);

                        }
                    }

                    // The last row keeps the time chosen above, but its right text is replaced by
                    // the destination label.
                    if(i == listfilteredTimes.size() - 1)
                    {
                        //Last Station
                        if (languageCode.equalsIgnoreCase("ar")) {
                            i2.setRightText("\u0645\u0643\u0640\u0640\u0640\u0640\u0627\u0646 \u0627\u0644\u0648\u0635\u0640\u0640\u0640\u0640\u0640\u0648\u0644");
                        } else {
                            i2.setRightText("Y o u r  D e s t i n a t i o n");
                        }
                    }
                    list.add(i2);

                }
            }

        }
        catch(Exception aw){
        }
        return list;
    }
    /**
     * Returns "trainID,startName,arriveName" for a train number. The train ID comes from the last
     * segment row, the start station from the first segment and the arrival station from the last,
     * in Travel._id order and named in the current language. With no rows, all three values stay
     * -1 before the name lookups; a failing query returns an empty string.
     */
    public String getStationsAndTrainID(String trainNumber)
    {
        int trainID = -1;
        int startStationID = -1;
        int arriveStationID = -1;

        try{
            String selectQuery = "Select FK_TrainID, FK_StartStationID, FK_ArriveStationID" +
                    " FROM Travel" +
                    " INNER JOIN Train ON Travel.FK_TrainID = Train.[_id]" +
                    " WHERE TrainNumber = ?";

            selectQuery =  selectQuery + " ORDER BY Travel.[_id]";
            SQLiteDatabase db = getOpenDatabase();

            Cursor cursor = null;

            try {
                cursor = db.rawQuery(selectQuery, new String[]{trainNumber});
            }
            catch(Exception s){
               return "";
            }
            if (cursor != null) {
                if (cursor.moveToFirst()) {
                    do {
                            trainID = cursor.getInt(0);
                        if (startStationID == -1)
                        {
                            startStationID = cursor.getInt(1);
                        }
                            arriveStationID = cursor.getInt(2);

                    } while (cursor.moveToNext());
                    cursor.close();
                }
            }
            db.close();
        }
        catch(Exception aw){
        }

        return trainID + "," + getStationName("" + startStationID) + "," + getStationName("" + arriveStationID);
    }
    /**
     * Works like getStationsAndTrainID but returns the raw station IDs, giving "-1,-1,-1" when the
     * train number has no segments and an empty string when the query fails.
     */
    public String getStationIDsAndTrainID(String trainNumber)
    {
        int trainID = -1;
        int startStationID = -1;
        int arriveStationID = -1;

        try{
            String selectQuery = "Select FK_TrainID, FK_StartStationID, FK_ArriveStationID" +
                    " FROM Travel" +
                    " INNER JOIN Train ON Travel.FK_TrainID = Train.[_id]" +
                    " WHERE TrainNumber = ?";

            selectQuery =  selectQuery + " ORDER BY Travel.[_id]";
            SQLiteDatabase db = getOpenDatabase();

            Cursor cursor = null;

            try {
                cursor = db.rawQuery(selectQuery, new String[]{trainNumber});
            }
            catch(Exception s){
                return "";
            }
            if (cursor != null) {
                if (cursor.moveToFirst()) {
                    do {
                        trainID = cursor.getInt(0);
                        if (startStationID == -1)
                        {
                            startStationID = cursor.getInt(1);
                        }
                        arriveStationID = cursor.getInt(2);

                    } while (cursor.moveToNext());
                    cursor.close();
                }
            }
            db.close();
        }
        catch(Exception aw){
        }

        return trainID + "," + startStationID + "," + arriveStationID;
    }

    /**
     * Returns the comma-joined Train._id values of every row whose TrainNumber is in the
     * comma-separated input, ready to pass to getDetailedResults. Example: "936, 940" might give
     * "12,13". No match gives an empty string.
     */
    public String getTrainIDs(String trainNumber)
    {
        String trainIds = "";

        try {
            String[] trainNumberArgs = splitList(trainNumber);
            String selectQuery = "Select Train.[_id] FROM Train" +
                    " WHERE TrainNumber in (" + placeholders(trainNumberArgs.length) + ")";
            SQLiteDatabase db = getOpenDatabase();

            Cursor cursor = null;

            try {
                cursor = db.rawQuery(selectQuery, trainNumberArgs);
            } catch (Exception s) {
                return trainIds;
            }
            if (cursor != null) {
                if (cursor.moveToFirst()) {
                    do {
                        int id = cursor.getInt(0);
                        if(trainIds.equalsIgnoreCase("")){
                            trainIds = trainIds + id;
                        }
                        else{
                            trainIds = trainIds + "," + id;
                        }


                    } while (cursor.moveToNext());
                    cursor.close();
                }
            }
            db.close();
        } catch (Exception aw) {
        }
        return trainIds;
    }

    /**
     * Returns the ID of the last station row matching the name in the current language column. It
     * returns -1 when no row matches and 0 when the query itself fails.
     */
    public int getStationID(String station){
        int stID = -1;
        String colName = getStationColumnName();
        try {
            String selectStationName = "Select Station.[_id] FROM Station WHERE " + colName + "= ?";
            SQLiteDatabase db = getOpenDatabase();

            Cursor cursor = null;

            try {
                cursor = db.rawQuery(selectStationName, new String[]{String.valueOf(station)});
            } catch (Exception s) {
                return 0;
            }
            if (cursor != null) {
                if (cursor.moveToFirst()) {
                    do {
                        stID = cursor.getInt(0);
                    } while (cursor.moveToNext());
                    cursor.close();
                }
            }
            db.close();
        } catch (Exception aw) {
        }
        return stID;
    }

    /**
     * Returns the localized name for a station ID passed as text, or an empty string when no row
     * matches.
     */
    public String getStationName(String stID){
        String stName = "";
        String colName = getStationColumnName();
        try {
            String selectStationName = "Select " + colName + " FROM Station WHERE Station.[_id]= ?";
            SQLiteDatabase db = getOpenDatabase();

            Cursor cursor = null;

            try {
                cursor = db.rawQuery(selectStationName, new String[]{stID});
            } catch (Exception s) {
                return stName;
            }
            if (cursor != null) {
                if (cursor.moveToFirst()) {
                    do {
                        stName = cursor.getString(0);
                    } while (cursor.moveToNext());
                    cursor.close();
                }
            }
            db.close();
        } catch (Exception aw) {
        }
        return stName;
    }
    /**
     * Trolley type counterpart of getStationID, with the same -1 and 0 results.
     */
    public int getTrolleyTypeID(String tName){
        int tID = -1;
        String colName = getTrolleyColumnName();
        try {
            String selectQuery = "Select [_id] FROM TrolleyType WHERE " + colName + "= ?";
            SQLiteDatabase db = getOpenDatabase();

            Cursor cursor = null;

            try {
                cursor = db.rawQuery(selectQuery, new String[]{String.valueOf(tName)});
            } catch (Exception s) {
                return 0;
            }
            if (cursor != null) {
                if (cursor.moveToFirst()) {
                    do {
                        tID = cursor.getInt(0);
                    } while (cursor.moveToNext());
                    cursor.close();
                }
            }
            db.close();
        } catch (Exception aw) {
        }
        return tID;
    }
    /**
     * Trolley type counterpart of getStationName. doSearch uses it for parts written with an N
     * prefix.
     */
    public String getTrolleyTypeName(String tID){
        String tName = "";
        String colName = getTrolleyColumnName();
        try {
            String selectQuery = "Select " + colName + " FROM TrolleyType WHERE TrolleyType.[_id]= ?";
            SQLiteDatabase db = getOpenDatabase();

            Cursor cursor = null;

            try {
                cursor = db.rawQuery(selectQuery, new String[]{tID});
            } catch (Exception s) {
                return tName;
            }
            if (cursor != null) {
                if (cursor.moveToFirst()) {
                    do {
                        tName = cursor.getString(0);
                    } while (cursor.moveToNext());
                    cursor.close();
                }
            }
            db.close();
        } catch (Exception aw) {
        }
        return tName;
    }

    /**
     * tableName is placed into the SQL as given. The row gets a new _id with the word bound as a
     * parameter, and there is no duplicate check.
     */
    public void InsertWord(String tableName, String word) {
        SQLiteDatabase db = null;
        try {
            db = getOpenDatabase(); //Write mode
            db.execSQL("INSERT INTO " + tableName + " VALUES(NULL, ?)", new Object[]{word});
            db.close();
        } catch (Exception e) {
                db.close();
        }
    }

    /**
     * wordsText goes into IN(...) unchanged, so the caller must pass quoted, comma-separated SQL
     * literals such as 'a','b'.
     */
    public void DeleteFrom(String tableName, String wordsText) {
        SQLiteDatabase db = null;
        try {
            db = getOpenDatabase(); //Write mode
            db.execSQL("DELETE FROM " + tableName + " WHERE Word in(" + wordsText + ")");
            db.close();
        } catch (Exception e) {
            db.close();
        }
    }
//----------------------------------------------------------------------------------------


    public ArrayList<Object> getTrainAndTravelIDs(String aStation, String StationColumn, String timeCol) {

        // Returns three parallel lists inside an ArrayList<Object>: train numbers at index 0,
        // Travel IDs at 1 and parsed times at 2. They cover every segment whose station, joined
        // through the Travel column named by StationColumn, has the given name, and timeCol picks
        // which Travel time column is read. Rows that repeat a train number and time already seen
        // are dropped, and rows with unparsable times are skipped one by one.
        ArrayList<Integer> TrainNumbers = new ArrayList<Integer>();
        ArrayList<Integer> TravelIDs = new ArrayList<Integer>();
        ArrayList<Date> TravelTimes = new ArrayList<Date>();
        ArrayList<String> times = new ArrayList<String>();
        ArrayList<Object> arr = new ArrayList<Object>();
        try {
            SQLiteDatabase db = getOpenDatabase();

            String colName = getStationColumnName();

            String selectQueryDepart = "Select Distinct Travel.[_id], Train.TrainNumber, Travel." + timeCol + " from " +
                    "(Travel" +
                    " INNER JOIN Station" +
                    " ON Station.[_id] = Travel.";

            selectQueryDepart = selectQueryDepart + StationColumn + ")" +
            " INNER JOIN Train" +
            " On Train.[_id] = Travel.FK_TrainID" +
            " WHERE Station." + colName + " = ?" +
            " Order by Travel.[_id]";

            Cursor cursor = null;
            try {
                cursor = db.rawQuery(selectQueryDepart, new String[]{String.valueOf(aStation)});
            }
            catch (Exception e) {
                if (cursor != null) {
                    cursor.close();
                }
                db.close();
                return arr;
            }
            if (cursor.moveToFirst()) {
                do {
                    try {
                        int travelID = cursor.getInt(0);
                        int trainNumber = cursor.getInt(1);
                        String aTime = cursor.getString(2);
                        Date date2;
                        SimpleDateFormat dateFormat2 = new SimpleDateFormat("yyyy/MM/dd HH:mm:ss");
                        date2 = dateFormat2.parse(aTime);

                        // Example: two segments of train 936 with the same time text share one
                        // key, so only the one with the lower Travel._id is kept, because rows
                        // arrive ordered by _id.
                        if(!times.contains(trainNumber + "_" + aTime)){
                            TrainNumbers.add(trainNumber);
                            TravelIDs.add(travelID);
                            TravelTimes.add(date2);
                            times.add(trainNumber + "_" + aTime);
                        }
                    } catch (Exception s) {

                    }
                } while (cursor.moveToNext());
            }
            cursor.close();
            db.close();
        } catch (Exception aw) {
        }
        // The lists are added after the catch, so a failure after the query still yields three
        // lists. A failing query returns earlier with an empty outer list.
        arr.add(TrainNumbers);
        arr.add(TravelIDs);
        arr.add(TravelTimes);
        return arr;
    }
//----------------------------------------------------------------------------------------
    public void getTrainLines(int categoryId, boolean filtered, SQLiteDatabase db) {
        // Fills the TrainLines_ lists for one train category using a connection that the caller
        // owns and that stays open. With filtered true, only lines in selectedTrainLinesIDs are
        // kept.
        try {

            int colStationFromIndex = 0;
            int colStationToIndex = 0;

            // SELECT * returns Station_1's columns, then Station_2's, then TrainLine's. The fixed
            // indices pick the from and to station names in the current language and column 6 as
            // the line ID, so they depend on those table layouts staying as they are.
            if (myContext.getResources().getConfiguration().locale.getLanguage().equalsIgnoreCase("ar")) {
                colStationFromIndex = 2;
                colStationToIndex = 5;
            } else {
                colStationFromIndex = 1;
                colStationToIndex = 4;
            }

            TrainLines_FromStations = new ArrayList<String>();
            TrainLines_ToStations = new ArrayList<String>();
            TrainLines_TrainLineIds = new ArrayList<Integer>();
            String selectQuery = "SELECT * FROM Station as Station_1 " +
                    "INNER JOIN (Station as Station_2 INNER JOIN TrainLine ON Station_2.[_id]= FK_ToStationID) ON Station_1.[_id] = FK_FromStationID" +
                    " WHERE FK_TrainCategoryID=" + categoryId;
            Cursor cursor = null;
            try {
                cursor = db.rawQuery(selectQuery, null);
            } catch (Exception e) {
                return;
            }
            if (cursor != null) {
                if (cursor.moveToFirst()) {
                    do {
                        String fromStation = cursor.getString(colStationFromIndex);
                        String toStation = cursor.getString(colStationToIndex);
                        int trainLineID = cursor.getInt(6);

                        if (filtered == false || selectedTrainLinesIDs.contains(trainLineID)) {
                            TrainLines_FromStations.add(fromStation);
                            TrainLines_ToStations.add(toStation);
                            TrainLines_TrainLineIds.add(trainLineID);
                        }

                    } while (cursor.moveToNext());
                    cursor.close();

                }
            }
        } catch (Exception e) {
        }
    }
    /**
     * Same as the overload above, but it opens and closes its own connection.
     */
    public void getTrainLines(int categoryId, boolean filtered) {
        try {
            SQLiteDatabase db = getOpenDatabase();
            int colStationFromIndex = 0;
            int colStationToIndex = 0;

            if (myContext.getResources().getConfiguration().locale.getLanguage().equalsIgnoreCase("ar")) {
                colStationFromIndex = 2;
                colStationToIndex = 5;
            } else {
                colStationFromIndex = 1;
                colStationToIndex = 4;
            }

            TrainLines_FromStations = new ArrayList<String>();
            TrainLines_ToStations = new ArrayList<String>();
            TrainLines_TrainLineIds = new ArrayList<Integer>();
            String selectQuery = "SELECT * FROM Station as Station_1 " +
                    "INNER JOIN (Station as Station_2 INNER JOIN TrainLine ON Station_2.[_id]= FK_ToStationID) ON Station_1.[_id] = FK_FromStationID" +
                    " WHERE FK_TrainCategoryID=" + categoryId;
            Cursor cursor = null;
            try {
                cursor = db.rawQuery(selectQuery, null);
            } catch (Exception e) {
                return;
            }
            if (cursor != null) {
                if (cursor.moveToFirst()) {
                    do {
                        String fromStation = cursor.getString(colStationFromIndex);
                        String toStation = cursor.getString(colStationToIndex);
                        int trainLineID = cursor.getInt(6);

                        if(filtered == false || selectedTrainLinesIDs.contains(trainLineID)){
                            TrainLines_FromStations.add(fromStation);
                            TrainLines_ToStations.add(toStation);
                            TrainLines_TrainLineIds.add(trainLineID);
                        }

                    } while (cursor.moveToNext());

                }
                cursor.close();
            }
            db.close();
        } catch (Exception e) {
        }
    }

    /**
     * Copies the asset database only when no file exists yet. getReadableDatabase first lets
     * SQLiteOpenHelper create the folder and an empty database, which copyDataBase then
     * overwrites. A copy failure is rethrown as an Error, not as an IOException.
     */
    public void createDataBase() throws IOException
    {
      isCopied = false;
      boolean dbExist = checkDataBase();
      if(!dbExist) {
          getReadableDatabase();
          try{copyDataBase();}
          catch(IOException e){throw new Error("Error copying database");}
      	}
    	}
    /**
     * Copies the asset over the existing file unconditionally. This also replaces the history,
     * favorites, subscriptions, notifications, user data and version tables, because they live in
     * the same file.
     */
    public void forceCreateDataBase() throws IOException
    {
        getReadableDatabase();
        try{copyDataBase();}
        catch(IOException e){throw new Error("Error copying database");}
    	}
    
    /**
     * Makes sure the DB_PATH folder exists and reports whether the database file is already there.
     * Any exception reads as not existing, which makes createDataBase copy the asset.
     */
    private boolean checkDataBase() {
        boolean exist = false;
         try{
            File dir = new File(DB_PATH);
            dir.mkdirs();
            File dbFile = myContext.getDatabasePath(DB_NAME);
            exist =  dbFile.exists();
        } catch(Exception e){}
        return exist;
    }
    /**
     * Streams the asset named DB_NAME into DB_PATH + DB_NAME in 1024-byte chunks. The finally
     * block closes both streams even when a read or write fails.
     */
    private void copyDataBase()throws IOException {
            InputStream myInput = null;
            OutputStream myOutput = null;
            try {
                isCopied = true;
                //Open your local db as the input stream
                myInput = myContext.getAssets().open(DB_NAME);
                String outFileName = DB_PATH + DB_NAME;
                myOutput = new FileOutputStream(outFileName);
                byte[] buffer = new byte[1024];
                int length;
                while ((length = myInput.read(buffer)) > 0) {
                    myOutput.write(buffer, 0, length);
                }
                myOutput.flush();
            }
            finally {
                if (myOutput != null) myOutput.close();
                if (myInput != null) myInput.close();
            }
    }
    /**
     * Nothing to create here: the schema arrives with the copied asset, and getNormalDatabase adds
     * the user tables.
     */
    @Override
    public void onCreate(SQLiteDatabase db) {

    }
    /**
     * Also sets the shared DB_PATH to the folder that holds DB_NAME, with a trailing slash.
     */
    public DatabaseLayer(Context context)
    {
        // 57 is the helper's schema version. onUpgrade is empty, so changing this number by itself
        // does not touch the data in the file.
        super(context, DB_NAME, null, 57);
        myContext = context;
        try{DB_PATH = myContext.getDatabasePath(DB_NAME).getParent() + "/";}
        catch(Exception e){}
    }

    /**
     * Empty, so a version change leaves the file as it is; replacing the data is done by
     * forceCreateDataBase.
     */
    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {

    }
}
