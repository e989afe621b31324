/*
 * Shows ResultsItem entries as price rows. Each bind puts the item's getTrainNumberText2,
 * getLeftText and getRightText into three text views cached in a ViewHolder on the recycled view.
 * setGravity picks the English or Arabic price layout for rows inflated after the call, since
 * recycled rows keep their own. Exceptions while binding are caught, and the view is returned as
 * filled so far.
 */
package egypt.trains;

import android.content.Context;
import android.graphics.Typeface;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import java.util.ArrayList;

public class CustomListAdapter3 extends BaseAdapter{
    public int grvt = Gravity.LEFT;
    private ArrayList<ResultsItem> listData;
    private LayoutInflater layoutInflater;
    private Context contxt;
    private Typeface face ;
    private Typeface faceBold ;
	private DatabaseLayer db;

    /**
     * Fields are assigned in order inside one try. A failure loading a font leaves only the fonts
     * unset, while an earlier failure also leaves every later field null.
     */
    public CustomListAdapter3(Context context, ArrayList<ResultsItem> listData, DatabaseLayer dbC) {
    	try{
    	    this.contxt = context;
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
        return position;
    }
  
 
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        
        try{
	        if (convertView == null) {
	            // Gravity.LEFT selects the English price layout; any other value selects the
	            // Arabic one.
	            if(grvt==Gravity.LEFT){
		        	convertView = layoutInflater.inflate(R.layout.list_row_layout_prices, null);
	            } else {
	            	convertView = layoutInflater.inflate(R.layout.list_row_layout_prices_ar, null);
	            }
	            holder = new ViewHolder();
	            holder.ClassNumberView = (TextView) convertView.findViewById(R.id.ClassNumber);
	            holder.NewOldView = (TextView) convertView .findViewById(R.id.OldNew);
	            holder.PriceView = (TextView) convertView .findViewById(R.id.price);
	            convertView.setTag(holder);
	        } else {
	            holder = (ViewHolder) convertView.getTag();
	        }
        
            ResultsItem priceItem = listData.get(position);
            holder.NewOldView.setText(priceItem.getTrainNumberText2());
            holder.ClassNumberView.setText(priceItem.getLeftText());
            holder.PriceView.setText(priceItem.getRightText());
         } catch (Exception e){
         }
        return convertView;
    }
    
    public void setGravity(int grvty){
    	grvt=grvty;
    }
 
    static class ViewHolder {
        TextView ClassNumberView;
        TextView NewOldView;
        TextView PriceView;
    }
}
