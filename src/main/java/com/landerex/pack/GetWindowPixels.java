/*
 * Reads the display metrics from this Activity's resources. Returns the screen width and then the
 * height, in pixels, as a two-entry list, or an empty list if reading fails.
 */
package com.landerex.pack;

import android.app.Activity;
import android.util.DisplayMetrics;

import java.util.ArrayList;
import java.util.List;

public class GetWindowPixels extends Activity {
    public List<Object> getPixels(){
    	List<Object> blist=new ArrayList<Object>();
    	try{
            DisplayMetrics dm = getResources().getDisplayMetrics();     
            float density = dm.density;     
            int screenWidth = dm.widthPixels;     
            int screenHeight = dm.heightPixels;	
            blist.add(screenWidth);
            blist.add(screenHeight);
    	}
    	catch(Exception e){
    		e.printStackTrace();
    	}
    	return blist;
    }
}
