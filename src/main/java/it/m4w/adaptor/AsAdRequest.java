/*
 * Holds optional targeting and refresh settings that each adaptor's setupAdRequest maps onto its
 * network's request; setters are protected and chain by returning this.
 */
package it.m4w.adaptor;

import android.location.Location;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class AsAdRequest {
   
    public enum Gender{FEMALE,MALE,UNKNOWN}
    
    private List<String> innerKeywords = null;
    private Location innerLocation;
    private Date innerBirthday;
    private Gender innerGender;
    /**
     * The AdAgio adaptor passes on only values of 0 or more, so -1 leaves that network's default.
     */
    private int innerRefreshRate = -1;
    
    
    protected AsAdRequest setBirthday(Date date){
    	innerBirthday = date;
        return this;
    }
    
    public Date getBirthday(){
    	return innerBirthday;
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

    protected AsAdRequest setKeywords(List<String> keywords){
    	// Copied so later changes to the caller's list do not reach the request.
    	innerKeywords = new ArrayList<String>(keywords);
        return this;
    }
    
    public List<String> getKeywords(){
    	return innerKeywords;
    }

    /**
     * Joins in reverse order: [a, b, c] with "|" gives "c|b|a". An empty list gives null, and an
     * unset list throws NullPointerException.
     */
    public String getKeywords(String separator){
        String retVal = null;

        for(String inner : innerKeywords){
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
        innerRefreshRate = refreshTime;
        return this;
    }

    protected int getRefreshRate(){
        return innerRefreshRate;
    }


}
