/*
 * Turns ResultsItem search results into list rows, reusing recycled views through a ViewHolder
 * stored in each view's tag. Each bind reads prices, the train's end stations and the favorite
 * state from the DatabaseLayer, so every row shown costs several queries. The gravity set through
 * setGravity picks the English or Arabic layout, currency label and route wording. Tapping the
 * star toggles the train in the favorites table and refreshes the favorites counter in
 * MainActivity. Any exception while binding is caught, and the view is returned as filled so far.
 */
package egypt.trains;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Color;
import android.graphics.Typeface;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Locale;

public class CustomListAdapter extends BaseAdapter{
    public static boolean isAdLoaded = false;
    public static boolean isAdLoaded2 = false;
    /**
     * Gravity.LEFT gives the English layout and currency label, and Gravity.RIGHT gives the Arabic
     * layout and Arabic route text. Other values mix the two, because the route text tests for
     * RIGHT while the rest tests for LEFT.
     */
    public int grvt = Gravity.LEFT;
    private ArrayList<ResultsItem> listData;
    private LayoutInflater layoutInflater;
    private Context contxt;
    private Typeface face ;
    private Typeface faceBold ;
	private DatabaseLayer db;
	/**
	 * Labels indexed by a row's 1-based working state, loaded from the WorkingStates string array.
	 */
	private String[] arrWorkingStates;

    /**
     * Assignments run in order inside one try, so a failure at one step leaves every later field
     * null. For example, a missing WorkingStates array also leaves db, listData and the inflater
     * unset.
     */
    public CustomListAdapter(Context context, ArrayList<ResultsItem> listData, DatabaseLayer dbC) {
    	try{
    	    this.contxt = context;
    	    this.arrWorkingStates = contxt.getResources().getStringArray(R.array.WorkingStates);
    	    this.db = dbC;
    		this.listData = listData;
    	    layoutInflater = LayoutInflater.from(context);
    	    face = Typeface.createFromAsset(context.getApplicationContext().getAssets(), "Roboto-Regular.ttf");
    	    faceBold = Typeface.createFromAsset(context.getApplicationContext().getAssets(), "Roboto-Bold.ttf");	
    	} catch (Exception ex){}
      
    }
 
    @Override
    public int getCount() {
        return listData.size();
    }
 
    @Override
    public Object getItem(int position) {
        return listData.get(position);
    }
 
    @Override
    public long getItemId(int position) {
        // The position doubles as the ID, so an item's ID changes when items before it are added
        // or removed.
        return position;
    }
  
 
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        
        try{
	        // The unit label follows the gravity. lbl2 stays empty unless the fixed fares below
	        // apply.
	        String unit=(grvt==Gravity.LEFT) ? "L.E" : "جنيها", lbl="--:--",lbl2="";
	
	        // The layout is chosen only when a row is inflated. A recycled convertView keeps
	        // whichever layout it was created with, so a gravity change reaches only newly
	        // inflated rows.
	        if (convertView == null) {
	            if(grvt==Gravity.LEFT){
		        	convertView = layoutInflater.inflate(R.layout.list_row_layout, null);
	            } else {
	            	convertView = layoutInflater.inflate(R.layout.list_row_layout_ar, null);
	            }
	            holder = new ViewHolder();
	            holder.trainNumberView = (TextView) convertView .findViewById(R.id.trainNumber);
	            holder.routeView = (TextView) convertView .findViewById(R.id.route);
	            holder.routeImageView = (ImageView) convertView .findViewById(R.id.btnRouteDetails);
	            holder.minutesView = (TextView) convertView .findViewById(R.id.minutes);
	            holder.minutesHintView = (TextView) convertView .findViewById(R.id.minutesHint);
	            holder.departView = (TextView) convertView .findViewById(R.id.depart);
	            holder.arriveView = (TextView) convertView .findViewById(R.id.arrive);
	            holder.favoriteImageView = (ImageView) convertView.findViewById(R.id.item_favorite);
	            holder.availabilityImageView = (ImageView) convertView.findViewById(R.id.availability);
	            holder.workingStateView = (TextView) convertView .findViewById(R.id.workingState);
	            holder.first_priceView = (TextView) convertView .findViewById(R.id.first_price);
	            holder.second_priceView = (TextView) convertView .findViewById(R.id.second_price);
	            holder.routeEndsButton = (ImageButton) convertView.findViewById(R.id.btnRouteEnds);
	            // Making the button non-focusable keeps the whole row clickable in the ListView,
	            // since a focusable child would take the row's clicks.
	            holder.routeEndsButton.setFocusable(false);
	            convertView.setTag(holder);
	        } else {
	            holder = (ViewHolder) convertView.getTag();
	        }
	        
        
    	    // The arrow is looked up on every bind instead of being cached in the holder.
    	    ImageView arrowImageView = (ImageView) convertView.findViewById(R.id.arrow);
    	    
            ResultsItem resultsItem = listData.get(position);
            
            // A null train number text marks a row with no train. This branch shows every
            // train-specific widget and the else branch hides them. Both are needed because a
            // recycled view may arrive in either state.
            if(resultsItem.getTrainNumberText()!=null) {
        	    holder.routeEndsButton.setVisibility(View.VISIBLE);
        	    convertView.findViewById(R.id.routeEndsLabel).setVisibility(View.VISIBLE);
	            
	            holder.trainNumberView.setText(resultsItem.getTrainNumberText() + " - " + resultsItem.getTrolleyTypeText());
	            // The pattern keeps two to four decimals, so 12.5 prints as 12.50 and 12.125 stays
	            // 12.125.
	            DecimalFormat df = new DecimalFormat("0.00##");
    	        // Prices come from get_prices first and fall back to try_get_prices only when that
    	        // list is empty. Index 0 fills the first price view and index 1 the second.
    	        ArrayList<Float> arrP = db.get_prices(resultsItem.getTrainNo(),resultsItem.getStationFrom(),resultsItem.getStationTo());
    	        if(arrP.size()==0)
    	        	arrP= db.try_get_prices(resultsItem.getTrainNo(),resultsItem.getStationFrom(),resultsItem.getStationTo());
    	        if (arrP.size()>0){
    	            holder.first_priceView.setText(df.format(arrP.get(0)) + " " + unit);
    	            holder.second_priceView.setText(df.format(arrP.get(1)) + " " + unit); 
    	        } else {
    		        	
    	    			// With no prices, both views show the --:-- placeholder. lbl2 is still
    	    			// empty here, so the second view shows the same text.
    	    			lbl="--:--";
    	        	
    	            holder.first_priceView.setText(lbl);
    	            holder.second_priceView.setText(lbl2 + lbl); 
    	       	}
	            
	            
	            // For trolley type "5", when neither end station ID is 3, fixed fares of 600.00
	            // and 420.00 replace whatever the lookup produced.
	            if(resultsItem.getTrolleyTypeID().equals("5") && resultsItem.getStationTo()!=3 && resultsItem.getStationFrom()!=3){
	                lbl="600.00";
	    			lbl2="420.00";
	                holder.first_priceView.setText(lbl + " " + unit);
	                holder.second_priceView.setText(lbl2 + " " + unit);
	            }
	            
	            // The string is comma-separated, and fields 1 and 2 are the train's first and last
	            // stations. For example, "id,A,B" gives start A and end B. Empty names stay fields,
	            // so "-1,," still gives three.
	            String sAndT = db.getStationsAndTrainID(resultsItem.getTrainNo());
	            String[] arrStations = sAndT.split(",", -1);
	            String txt = resultsItem.getTrainNumberText();
	    		// With fewer than three fields this index throws. The outer catch then ends the
	    		// bind, and the rest of the row keeps its earlier or empty contents.
	    		String trainNoStartStation = arrStations[1];
	    		String trainNoEndStation = arrStations[2];
	    		// Both languages build the pop-up text in the same order: train number text, then
	    		// start station, then end station. In English that reads "X comes from A and ends
	    		// at B".
	    		if(grvt==Gravity.RIGHT){
		    	    holder.routeView.setText("المسار (" + resultsItem.getStationsCount() + " محطات)");
			    		txt += " قادم من ";
		    		txt += trainNoStartStation;
		    		txt += " وينتهي عند ";
		    		txt += trainNoEndStation;
	    		} else {
	    			txt += " comes from ";
		    		txt += trainNoStartStation;
		    		txt += " and ends at ";
		    		txt += trainNoEndStation;
		    	    holder.routeView.setText("Route (" + resultsItem.getStationsCount() + " stations)");
	    		}
	    		// The anonymous listener needs a final copy of the text. Each bind sets a new
	    		// listener, which replaces the one a recycled button carried.
	    		final String final_txt = txt;
	    		holder.routeEndsButton.setOnClickListener(new OnClickListener() {
	                @Override
	                public void onClick(View v) {						
	                    Toast.makeText(contxt, final_txt, Toast.LENGTH_LONG).show();
	                }
	            });
	    		arrowImageView.setVisibility(View.VISIBLE);
	            holder.favoriteImageView.setVisibility(View.VISIBLE);
	            holder.availabilityImageView.setVisibility(View.VISIBLE);
	            holder.first_priceView.setVisibility(View.VISIBLE);
	            holder.second_priceView.setVisibility(View.VISIBLE);
	            holder.trainNumberView.setVisibility(View.VISIBLE);
	            holder.routeView.setVisibility(View.VISIBLE);
	            holder.routeImageView.setVisibility(View.VISIBLE); 
            } else {
	    		holder.routeEndsButton.setVisibility(View.INVISIBLE);
	    		convertView.findViewById(R.id.routeEndsLabel).setVisibility(View.INVISIBLE);
	            holder.favoriteImageView.setVisibility(View.INVISIBLE);
	            holder.availabilityImageView.setVisibility(View.INVISIBLE);
	            arrowImageView.setVisibility(View.INVISIBLE);
	            holder.first_priceView.setVisibility(View.INVISIBLE);
	            holder.second_priceView.setVisibility(View.INVISIBLE);
	            holder.trainNumberView.setVisibility(View.INVISIBLE);
	            holder.routeView.setVisibility(View.INVISIBLE);
	            holder.routeImageView.setVisibility(View.INVISIBLE);
            }
            // Minutes and both times are set for every row, with or without a train.
            holder.minutesView.setText(resultsItem.getMinutesText());
            holder.departView.setText(resultsItem.getLeftText());
    
            holder.arriveView.setText(resultsItem.getRightText());
            // A train ID of 0 gets a blank state. Otherwise the 1-based working state picks the
            // label, so state 1 shows arrWorkingStates[0].
            if(resultsItem.getTrainID()==0){
                holder.workingStateView.setText("");
            } else {
                holder.workingStateView.setText(arrWorkingStates[resultsItem.getWorkingState() - 1]);
            }
            
            // Both branches set the indicator color, both text colors and the hint visibility, so
            // a recycled row never keeps the previous item's look.
            if(resultsItem.getAvailability())
            {
            	Resources res = contxt.getResources();
            	holder.availabilityImageView.setBackgroundColor(res.getColor(R.color.agreen));
	    		holder.departView.setTextColor(res.getColor(R.color.departColor));
	    		holder.arriveView.setTextColor(res.getColor(R.color.arriveColor));	
	    		holder.minutesHintView.setVisibility(View.VISIBLE);
            }
            else
            {
	    		holder.departView.setTextColor(Color.DKGRAY);
	    		holder.arriveView.setTextColor(Color.GRAY);
	    		Resources res = contxt.getResources();
            	holder.availabilityImageView.setBackgroundColor(res.getColor(R.color.ared));
	    		holder.minutesHintView.setVisibility(View.INVISIBLE);
            }
            
            
            // Key identifying this train in the favorites table
            SimpleDateFormat sdf = new SimpleDateFormat("MM/dd/yyyy HH:mm:ss", Locale.US);
            // Fields are joined with " & " in a fixed order. The dates use Locale.US, so the key
            // text doesn't change with the device locale. The same string is used to count, add
            // and delete favorites.
            final String trainDetails = resultsItem.getTrainNo() + " & " + resultsItem.getTrolleyTypeID() + " & " + sdf.format(resultsItem.getDepartTime()) + " & " + sdf.format(resultsItem.getArriveTime()) + " & " + resultsItem.getTrainID() + " & " + resultsItem.getStationFrom() + " & " + resultsItem.getStationTo() + " & " + resultsItem.getTrainNumberText2();
            
            // This is the same item_favorite view as the holder's favoriteImageView, fetched again
            // as a final local so the click listener can change its icon.
            final ImageView imgFavorite = (ImageView) convertView.findViewById(R.id.item_favorite);
	        final int cnt2 = db.getFavoritesCountCondition(trainDetails);
	        // No match in the table shows the outline star, and any match shows the filled one.
	        if (cnt2 == 0) {
	        	imgFavorite.setBackgroundResource(R.drawable.ic_star_outline_grey600_24dp);
	        } else {
	            imgFavorite.setBackgroundResource(R.drawable.ic_grade_grey600_24dp);
	        }
	        imgFavorite.setOnClickListener(new OnClickListener() //favorite image click
	        {
	            public void onClick(View v) 
	            {
	            	// The count is read again at click time rather than reused from the bind, so
	            	// repeated taps toggle against the table's current state.
	            	int cnt2 = db.getFavoritesCountCondition(trainDetails);
                	if (cnt2 == 0) {
                		imgFavorite.setBackgroundResource(R.drawable.ic_grade_grey600_24dp);
                    	db.DeleteFromFavorite(trainDetails);
                		db.AddToFavorite(trainDetails);
                		updateFavoritesCount();
                		Toast.makeText(contxt, contxt.getResources().getText(R.string.trainAdded), Toast.LENGTH_SHORT).show();
                	} else {
                		imgFavorite.setBackgroundResource(R.drawable.ic_star_outline_grey600_24dp);
                		db.DeleteFromFavorite(trainDetails);
                		updateFavoritesCount();
                		Toast.makeText(contxt, contxt.getResources().getText(R.string.trainRemoved), Toast.LENGTH_SHORT).show();
                	}
	            }
	        });
         } catch (Exception e){
         }
 
        
        
        return convertView;
    }
    
    /**
     * Pushes the new total to MainActivity.updateCount after every add or remove, so the displayed
     * count follows the table.
     */
    private void updateFavoritesCount() {
    	final int count = db.getFavoritesCount();
    	MainActivity.updateCount(4, count, contxt);
    }
    
    /**
     * Call this before the list binds rows, because rows already inflated keep their layout.
     */
    public void setGravity(int grvty){
    	grvt=grvty;
    }
 
    /**
     * Caches a row's child views so a recycled row skips findViewById. It is stored in the row's
     * tag when the row is inflated.
     */
    static class ViewHolder {
        TextView trainNumberView;
        TextView routeView;
        ImageView routeImageView;
        TextView minutesView;
        TextView minutesHintView;
        TextView departView;
        TextView arriveView; 
        ImageView favoriteImageView;
        ImageView availabilityImageView;
        TextView workingStateView;
        TextView first_priceView;
        TextView second_priceView;
        ImageButton routeEndsButton; 
    }
}
