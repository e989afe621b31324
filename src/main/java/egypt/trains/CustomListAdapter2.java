/*
 * Binds ResultsItem3 entries, the stops of a train's route, to list rows through a ViewHolder kept
 * in each recycled view's tag. Each row shows a headline, two time texts and a place marker. The
 * marker depends on whether the stop has a headline and whether it is the start city. The arrival
 * text is colored red or black. The gravity given to setGravity picks the English or Arabic row
 * layout, but only for rows inflated afterwards. Any exception while binding is caught, and the
 * view is returned as filled so far.
 */
package egypt.trains;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.ArrayList;

public class CustomListAdapter2 extends BaseAdapter{
    public int grvt = Gravity.LEFT;
    private ArrayList<ResultsItem3> listData;
    private LayoutInflater layoutInflater;
    private Context contxt;
    private Typeface face ;
    private Typeface faceBold ;
	
	

    public CustomListAdapter2(Context context, ArrayList<ResultsItem3> listData) {
    	try{
    	    this.contxt = context;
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
        return position;
    }
  
 
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        
        try{
	        if (convertView == null) {
	            // Only Gravity.LEFT gives the English layout; any other value gives the Arabic
	            // one.
	            if(grvt==Gravity.LEFT){
		        	convertView = layoutInflater.inflate(R.layout.list_row_layout3, null);
	            } else {
	            	convertView = layoutInflater.inflate(R.layout.list_row_layout3_ar, null);
	            }
	            holder = new ViewHolder();
	            holder.headlineView = (TextView) convertView.findViewById(R.id.station);
	            holder.departTimeView = (TextView) convertView .findViewById(R.id.timeToLeave);
	            holder.arriveTimeView = (TextView) convertView .findViewById(R.id.details);
	            holder.LocationView = (ImageView) convertView .findViewById(R.id.path);
	            convertView.setTag(holder);
	        } else {
	            holder = (ViewHolder) convertView.getTag();
	        }
        
            ResultsItem3 stopItem = listData.get(position);
            holder.headlineView.setText(stopItem.getHeadline());
            holder.departTimeView.setText(stopItem.getLeftText());
            holder.arriveTimeView.setText(stopItem.getRightText());
            // A null headline marks a row with no stop. Background resource 0 removes the marker
            // drawable, and INVISIBLE hides the view while keeping its space in the row.
            if(stopItem.getHeadline()==null){
            	holder.LocationView.setBackgroundResource(0);
    		    holder.LocationView.setVisibility(View.INVISIBLE);
            } else {
            	holder.LocationView.setVisibility(View.VISIBLE);
	            // The start city gets its own marker, and every other stop gets the plain place
	            // icon.
	            if(stopItem.getStartCity()){
	            	holder.LocationView.setBackgroundResource(R.drawable.ic_place_start);
	            } else {
	            	holder.LocationView.setBackgroundResource(R.drawable.ic_place);
	            }
            }
            // Both branches set a color, so a recycled row doesn't keep the red from an earlier
            // item.
            if(stopItem.getColorIt()){
    			holder.arriveTimeView.setTextColor(contxt.getResources().getColor(R.color.Redo));	            	
            } else {
            	holder.arriveTimeView.setTextColor(Color.BLACK);
            }
         } catch (Exception e){
         }
        return convertView;
    }
    
    /**
     * Call this before the list binds rows, because recycled rows keep the layout they were
     * inflated with.
     */
    public void setGravity(int grvty){
    	grvt=grvty;
    }
 
    static class ViewHolder {
        TextView headlineView;
        TextView departTimeView;
        TextView arriveTimeView;
        ImageView LocationView;
    }
}
