package com.altarex.present.models;

import android.util.Log;

import com.altarex.present.utils.Constants;

import java.io.Serializable;
import java.text.ParseException;
import java.util.Date;
import java.util.Objects;

/**
 * Video entry whose natural ordering is by parsed date, newest first.
 */
public class Video implements Comparable<Video>, Serializable {

    private final String LOG_TAG = "Video";

    private String mDate;
    private String mLink;
    private String mLocation;
    private String mVideoSource;
    private String mTitle;

    public Video(String date, String link, String location, String videoSource, String title) {
        mDate = date;
        mLink = link;
        mLocation = location;
        mVideoSource = videoSource;
        mTitle = title;
    }

    public String getDate() {
        return mDate;
    }

    public String getLink() {
        return mLink;
    }

    public String getLocation() {
        return mLocation;
    }

    public String getVideoSource() {
        return mVideoSource;
    }

    public String getTitle() {
        return mTitle;
    }

    /**
     * Both dates are parsed again on every comparison, so sorting a list reparses each date
     * several times.
     */
    @Override
    public int compareTo(Video video) {
        Date a = formatRawDate(this.getDate());
        Date b = formatRawDate(video.getDate());

        // A video whose date cannot be parsed sorts after every dated one.
        if (a == null || b == null) {
            return a == b ? 0 : (a == null ? 1 : -1);
        }
        return b.compareTo(a); // want to "reverse" so that most recent is first element in list
    }

    /**
     * Tries the month/date/year-with-seconds format first, then the zoned format. Returns null
     * when neither matches.
     */
    public Date formatRawDate(String rawDate) {

        Date parsedDate = null;

        try {
            parsedDate = Constants.monthDateYearSecondsFormatter.parse(rawDate);
        } catch (ParseException e) {

            try {
                // Fall back to the zoned format after removing the third character from the end.
                StringBuilder strb = new StringBuilder(rawDate);
                // For input ending in "-05:00" this yields "-0500". Input shorter than three
                // characters, including an empty string, throws StringIndexOutOfBoundsException
                // here, which is handled as a failed parse.
                strb.deleteCharAt(rawDate.length() - 3);
                String correctedDate = strb.toString();
                parsedDate = Constants.yearDateTimeWithZone.parse(correctedDate);

            } catch (ParseException | StringIndexOutOfBoundsException e2) {
                // Both failures are logged at info level before returning null.
                Log.i(LOG_TAG, "Parse Exception 2: " + e2);
                Log.i(LOG_TAG, "Parse Exception: " + e);
                return null;
            }
        }
        return parsedDate;
    }

    /**
     * Videos are equal when link and title match. Date, location and source are ignored.
     */
    @Override
    public boolean equals(Object obj) {
        if (!(obj instanceof Video)) {
            return false;
        }
        return this.mLink.equals(((Video) obj).getLink())
                && this.mTitle.equals(((Video) obj).getTitle());
    }

    @Override
    public int hashCode() {
        return Objects.hash(mLink, mTitle);
    }

    @Override
    public String toString() {
        return "Video{" +
                "mDate='" + mDate + '\'' +
                ", mLink='" + mLink + '\'' +
                ", mLocation='" + mLocation + '\'' +
                ", mVideoSource='" + mVideoSource + '\'' +
                ", mTitle='" + mTitle + '\'' +
                '}';
    }
}
