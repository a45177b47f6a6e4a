package it.m4w.adaptor;

import android.location.Location;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * Targeting options shared by all adaptors. Unset fields stay null, apart from gender, which
 * defaults to UNKNOWN, and the refresh rate, which defaults to -1.
 */
public class AsAdRequest {
   
    public enum Gender{FEMALE,MALE,UNKNOWN}
    
    private List<String> innerStrings = null;
    private Location innerLocation;
    private Date innerDate;
    private Gender innerGender;
    /**
     * -1 means the network default is kept; AdAgio applies any value of 0 or more.
     */
    private int innerTimer = -1;
    
    
    protected AsAdRequest setBirthday(Date date){
    	innerDate = date;
        return this;
    }
    
    public Date getBirthday(){
    	return innerDate;
    }
    
    protected AsAdRequest setGender(Gender gender){
    	innerGender = gender;
        return this;
    }
    
    public Gender getGender(){
    	if (innerGender == null)
    		return Gender.UNKNOWN;
    	return innerGender;
    }

    protected AsAdRequest setKeywords(List<String> strings){
    	// Copies the list, so a null argument throws NullPointerException.
    	innerStrings = new ArrayList<String>(strings);
        return this;
    }
    
    public List<String> getKeywords(){
    	return innerStrings;
    }

    /**
     * Joins the keywords in reverse order: ["a","b","c"] with "|" gives "c|b|a". An empty list
     * gives null, and throws if keywords were never set.
     */
    public String getKeywords(String separator){
        String retVal = null;

        for(String inner : innerStrings){
            if (retVal != null)
                retVal = inner + separator + retVal;
            else
                retVal = inner;
        }

        return retVal;
    }

    protected AsAdRequest setLocation(Location location){
        innerLocation = location;
        return this;
    }

    protected Location getLocation(){
        return innerLocation;
    }
    
    protected AsAdRequest setRefreshRate(int refreshTime){
        innerTimer = refreshTime;
        return this;
    }

    protected int getRefreshRate(){
        return innerTimer;
    }


}
