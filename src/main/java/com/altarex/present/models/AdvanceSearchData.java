/*
 * Holds one advanced search record as nine strings that are set only in the constructor and read
 * through getters; there are no setters and nothing is parsed or validated. Serializable lets an
 * instance travel in an Android Bundle or Intent.
 */
package com.altarex.present.models;

import java.io.Serializable;

public class AdvanceSearchData implements Serializable {

    private String mSearchExpression;
    private String mPositionExpression;
    private String mModifiedDate;
    private String mKeywordDisplay;
    private String mCategory;
    private String mSportID;
    private String mDynamicExpression;
    private String mSearchCriteriaID;
    /**
     * Kept as a string like every other field; no number parsing happens here.
     */
    private String mDynamicCount;

    /**
     * All nine parameters are Strings, so passing two in the wrong order compiles without error;
     * each value, null included, is stored exactly as given.
     */
    public AdvanceSearchData(String searchExpression, String positionExpression, String modifiedDate,
                             String keywordDisplay, String category, String sportID, String dynamicExpression,
                             String searchCriteriaID, String dynamicCount){
        mSearchExpression = searchExpression;
        mPositionExpression = positionExpression;
        mModifiedDate = modifiedDate;
        mKeywordDisplay = keywordDisplay;
        mCategory = category;
        mSportID = sportID;
        mDynamicExpression = dynamicExpression;
        mSearchCriteriaID = searchCriteriaID;
        mDynamicCount = dynamicCount;
    }

    public String getSearchExpression(){
        return mSearchExpression;
    }
    public String getPositionExpression(){
        return mPositionExpression;
    }
    public String getModifiedDate(){
        return mModifiedDate;
    }
    public String getKeywordDisplay(){
        return mKeywordDisplay;
    }
    public String getCategory(){
        return mCategory;
    }
    public String getSportID(){
        return mSportID;
    }
    public String getDynamicExpression(){
        return mDynamicExpression;
    }
    public String getSearchCriteriaID(){
        return mSearchCriteriaID;
    }
    public String getDynamicCount(){
        return mDynamicCount;
    }

}
