/*
 * Gathers app-wide constants and small static helpers: letter codes for field input types, call,
 * email, person, colour and comment kinds, service endpoints built on one private base URL,
 * file-type lists, shared US-locale date formatters, and conversions for comment labels, textual
 * nulls, years, density units and phone numbers. The helpers keep no state of their own and depend
 * only on their arguments and these constants. defaultProfileImage links the person-type codes to
 * CircleTransformation to build a round placeholder avatar, and getFullCommentType and
 * getCommentAbbreviation translate between comment codes and their display labels.
 */
package com.altarex.present.utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;

import com.altarex.present.R;

import java.util.ArrayList;

public class Constants
{
	/**
	 * Letter codes are reused across groups: "C" is CHECKBOX_LIST, OUTGOING_CALL and
	 * PLAYER_CONTACT, so a code only has meaning next to the group it was taken from.
	 */
	public static final String CHECKBOX_LIST = "C";
	public static final String RADIO_BUTTON_LIST = "R";
	public static final String DROP_DOWN = "D";
	public static final String DATE_CONTROL = "X";
	public static final String DATE_RANGE_CONTROL = "Y";
	public static final String STATE_CONTROL = "Q";
	public static final String COUNTRY_CONTROL = "K";
	public static final String HEIGHT_CONTROL = "H";
	public static final String HIGH_SCHOOL_CONTROL = "Z";
	
	public static final String TRACK_PERSON_PRESENT = "track_person_present";
	public static final String TRACK_SCHOLASTIC_EVENTS = "track_scholastic_events";
	public static final String TRACK_EDUCATIONAL_INSTITUTION = "track_educational_institution";
	
	public static final String SHOW_NCSA_REMINDER = "showNcsaReminder";
	public static final String LAUNCH_COUNT = "launchCount";

	/**
	 * Built with double-brace initialisation, which creates an anonymous ArrayList subclass filled
	 * in its instance initialiser; entries are lowercase extensions plus the generic word "image".
	 */
	public static final ArrayList IMAGE_TYPES = new ArrayList<String>() {{
		add("jpg");
		add("gif");
		add("png");
		add("jpeg");
		add("bmp");
		add("image");
	}};
	
	/**
	 * Same construction as IMAGE_TYPES, mixing lowercase extensions with generic names such as
	 * "quicktime" and "video"; no entry appears in both lists.
	 */
	public static final ArrayList VIDEO_TYPES = new ArrayList<String>() {{
		add("3gp");
		add("mp4");
		add("m4v");
		add("mov");
		add("3g2");
		add("m2v");
		add("quicktime");
		add("3gpp");
		add("video");
	}};
	
	public static final int NCSA_APP_USES_COUNT = 50;
	
	public static final String GET = "GET";
	public static final String POST = "POST";
	
	public static final String SMALL_FETCH = "50";
	public static final String LARGE_FETCH = "1000";	
	
	/**
	 * Every endpoint constant below appends its operation name to this base, e.g. GET_PLAYERS_URL
	 * is BASE_URL followed by "GetPlayers", so changing the base moves all of them at once.
	 */
	private static final String BASE_URL ="https://mobile.example/MobileService/MobileService.svc/";	
	
	public static final String GET_PLAYERS_URL = BASE_URL + "GetPlayers";
	public static final String GET_PLAYERS_WITH_SEARCH_CRITERIA_URL = BASE_URL + "GetPlayersWithSearchCriteria";
	public static final String GET_PLAYERS_WITH_LATEST_SMS_URL = BASE_URL + "GetPlayerswithLatestSMS";
	public static final String GET_PLAYER_PROFILE_DETAILS_URL = BASE_URL + "GetPlayerProfileDetails";
	public static final String GET_COMMENT_DETAILS_URL = BASE_URL + "GetCommentDetails";
	public static final String SAVE_COMMENT_URL = BASE_URL + "SaveComment";
	public static final String UPDATE_COMMENT_URL = BASE_URL + "UpdateComment";
	public static final String GET_PLAYER_INDEX_URL = BASE_URL + "GetPlayerIndex";
	public static final String GET_PLAYER_DETAILS_URL = BASE_URL + "GetPlayerDetails";
	public static final String GET_SEARCH_CRITERIA_URL = BASE_URL + "GetSearchCriteria";
	public static final String GET_SMS_DETAILS_URL = BASE_URL + "GetSmsDetails";
	public static final String GET_DISCUSSIONS_LIST_SMS_URL =  BASE_URL + "GetDiscussionsListSMS";
	public static final String SAVE_MMS_URL =  BASE_URL + "SaveMMS";
	public static final String GET_SMS_BALANCE_URL = BASE_URL + "GetSmsBalance";
	public static final String SAVE_SMS_URL = BASE_URL + "SaveSms";
	public static final String MARK_SMS_AS_READ_URL = BASE_URL + "MarkSmsAsRead";
	public static final String GET_ADD_TO_GROUP_LISTURL = BASE_URL + "GetAddToGroupList";
	public static final String ADD_NEW_GROUP_URL = BASE_URL + "AddNewGroup";
	public static final String ADD_PLAYER_TO_GROUP_URL = BASE_URL + "AddPlayerAddToGroup";
	public static final String GET_STAFF_MEMBERS_URL = BASE_URL + "GetStaffMembers";
	public static final String GET_ALL_PLAYERS_FOR_SMS = BASE_URL + "GetAllPlayersForSMS";
	public static final String RESEND_SMS_URL = BASE_URL + "ResendSms";
	public static final String DELETE_SMS = BASE_URL + "DeleteSms";
	public static final String GET_SCHOOL_URL = BASE_URL + "GetSchool";
	public static final String AUTHENTICATE_USER_URL = BASE_URL + "AuthenticateUser";
	public static final String LOG_OUT_USER_URL = BASE_URL + "LogOutUser";
	public static final String GET_SPORTS_FOR_COACHES_URL = BASE_URL + "GetSportsForCoaches";
	public static final String GET_PLAYER_RATINGS = BASE_URL + "GetPlayerRatings";	
	public static final String SAVE_DUTY_URL = BASE_URL + "SaveDuty";
	public static final String UPDATE_DUTY_URL = BASE_URL + "UpdateDuty";		
	public static final String GET_DUTY_DETAILS_URL = BASE_URL + "GetDutyDetails";
	public static final String GET_DUTY_LISTING_URL = BASE_URL + "GetDutyListing";
	public static final String UPDATE_DUTY_STATUS_URL = BASE_URL + "UpdateDutyStatus";
	public static final String DELETE_PLAYERS_URL = BASE_URL + "DeletePlayers";
	public static final String ARCHIVE_PLAYERS_URL = BASE_URL + "ArchivePlayers";
	public static final String GET_COMPLIANCE_RULES_BY_PLAYER_URL = BASE_URL +"GetComplianceRulesByPlayer";
	public static final String GET_COMPLIANCE_RULES_BY_PLAYERS_URL = BASE_URL +"GetComplianceRulesByPlayers"; 
	public static final String GET_DISCUSSION_LIST_URL = BASE_URL + "GetDiscussionsList";
	public static final String DELETE_MESSAGE_RECEIVER_URL = BASE_URL +"DeleteMessageReceiver";
	public static final String DELETE_COMMENT_RECEIVER_URL = BASE_URL +"DeleteCommentReceiver";	
	public static final String GET_MESSAGE_TRACKING_DETAILS_URL = BASE_URL + "GetMessageTrackingDetails";
	public static final String GET_LAST_COMMENT_DATE_URL = BASE_URL + "GetLastCommentDate";
	public static final String GET_WARBOARD_LIST_URL = BASE_URL +"GetWarboardList";
	public static final String DELETE_DUTY_URL = BASE_URL +"DeleteDuty";
	public static final String GET_SPORT_TEMPLATE_FIELDS_URL = BASE_URL +"GetSportTemplateFields";
	public static final String SAVE_MESSAGE_URL = BASE_URL +"SaveMessage";
	public static final String SAVE_PLAYER_URL = BASE_URL +"SavePlayer";
	public static final String UPDATE_PLAYER_URL = BASE_URL +"UpdatePlayer";
	public static final String GET_DOCUMENTS_URL = BASE_URL + "GetDocuments";
	public static final String GET_PLAYER_VIDEOS = BASE_URL + "GetPlayerVideos";
	public static final String GET_PLAYER_CONTACT_LIST_URL = BASE_URL + "GetAthleteContactList";

	//Rails Constants
	public static final String RAILS_URL = "https://player.example/";
	/**
	 * Holds the same value as RAILS_URL, but the two are separate constants, so editing one leaves
	 * the other unchanged.
	 */
	public static final String FR_PLAYER = "https://player.example/";	
	private static final String FR_DATA_LAYER = "https://data.example/";
  
	//Cell Phone Types
	public static final String INCOMING_CALL = "I";
	public static final String OUTGOING_CALL = "C";

	//Email Types
	public static final String INCOMING_EMAIL = "E";	
	public static final String OUTGOING_EMAIL = "O";
	
	/**
	 * DUTY shares "D" with DROP_DOWN and is also one of the comment types that getFullCommentType
	 * and getCommentAbbreviation translate.
	 */
	public static final String DUTY = "D";
	
	public static final String FILE_UPLOAD = "U";
	public static final String LINK_WEB_ADDRESS = "L";
	public static final String IMAGE = "I";
	
	//Person Type
	public static final String PLAYER_ROSTER = "O";
	/**
	 * Person-type codes that defaultProfileImage switches on to choose the default avatar
	 * drawable.
	 */
	public static final String PLAYER_RECRUIT = "R";
	public static final String PLAYER_ALUMNI = "A";
	public static final String PLAYER_CONTACT = "C";

	public static final String PLAYER_CONTACT_STRING = "Contact"; 
	public static final String PLAYER_ROSTER_STRING = "Roster";
	public static final String PLAYER_RECRUIT_STRING = "Recruit";
	public static final String PLAYER_ALUMNI_STRING = "Alumni";
	
	//Colors
	public static final String RED = "V";
	/**
	 * Colour codes reuse letters from other groups as well, e.g. RED shares "V" with EVALUATION.
	 */
	public static final String WHITE = "S";
	public static final String BLACK = "L";
	public static final String BLUE = "N";
	
	//Messages Type
	public static final String VOICEMAIL = "T";
	public static final String POSTAL_MAIL = "M";
	public static final String EVALUATION = "V";
	public static final String SMS = "Q";
	
	/**
	 * A second code for outgoing email: getFullCommentType maps both "O" and "L" to the label
	 * "Outgoing Email".
	 */
	public static final String OUTGOING_EMAIL2 = "L";
	public static final String OFF_CAMPUS = "F";
	public static final String UNOFFICIAL_VISIT = "U";
	public static final String OFFICIAL_VISIT = "N";
	public static final String GENERAL = "Y";
	
	//Parent Phone Types
	public static final String FATHER_PHONE = "Father Phone";
	public static final String MOTHER_PHONE = "Mother Phone";
	public static final String GUARDIAN_PHONE = "Guardian Phone";
	public static final String OTHER_CONTACT_1_PHONE = "Other Contact 1 Phone";
	public static final String OTHER_CONTACT_2_PHONE = "Other Contact 2 Phone";
	
	//Profile Field Input Types
	public static final String LABEL = "B";
	public static final String TEXT_BOX = "T";
	public static final String COLLEGE_CONTROL = "G";
	public static final String DATE_FIELD_CONTROL = "A";
	public static final String SPEED_CONTROL = "S";
	public static final String DISTANCE_CONTROL = "E";

	//Date and Time Formats.
	public static final java.text.SimpleDateFormat rawDateFormatter = new java.text.SimpleDateFormat ("yyyy-MM-dd HH:mm:ss", java.util.Locale.US);
	/**
	 * Like rawDateFormatter, every formatter here is fixed to Locale.US, so month and weekday
	 * names and the AM/PM marker stay English whatever the device locale; the quoted 'T' is a
	 * literal separator between date and time.
	 */
	public static final java.text.SimpleDateFormat rawACSDateFormatter = new java.text.SimpleDateFormat ("yyyy-MM-dd'T'HH:mm:ss", java.util.Locale.US);
	
	public static final java.text.SimpleDateFormat monthDateYearFormatter = new java.text.SimpleDateFormat ("MM/dd/yyyy", java.util.Locale.US);
	public static final java.text.SimpleDateFormat monthDateShortYearFormatter = new java.text.SimpleDateFormat ("MM/dd/yy", java.util.Locale.US);
	
	/**
	 * A single h gives an unpadded 12-hour hour while hh pads to two digits, so nine o'clock
	 * prints as "9:05 AM" here and "09:05 AM" with timeFormatter.
	 */
	public static final java.text.SimpleDateFormat shortTimeFormatter = new java.text.SimpleDateFormat ("h:mm a", java.util.Locale.US);
	public static final java.text.SimpleDateFormat timeFormatter = new java.text.SimpleDateFormat ("hh:mm a", java.util.Locale.US);
	public static final java.text.SimpleDateFormat timeWithSecondsFormatter = new java.text.SimpleDateFormat ("hh:mm:ss a", java.util.Locale.US);

	public static final java.text.SimpleDateFormat monthYearFormatter = new java.text.SimpleDateFormat ("MMMM yyyy", java.util.Locale.US);
	public static final java.text.SimpleDateFormat weekdayFormatter = new java.text.SimpleDateFormat ("EEEE", java.util.Locale.US);
	public static final java.text.SimpleDateFormat weekdayTimeFormatter = new java.text.SimpleDateFormat ("EEEE, h:mm a", java.util.Locale.US);
	public static final java.text.SimpleDateFormat weekdayDateFormatter = new java.text.SimpleDateFormat ("EEEE, MMMM dd, yyyy", java.util.Locale.US);
	public static final java.text.SimpleDateFormat sectionDateFormatter = new java.text.SimpleDateFormat ("EEEE, MMM d", java.util.Locale.US);
	public static final java.text.SimpleDateFormat dutyDetailFormatter = new java.text.SimpleDateFormat ("MM/dd/yyyy, hh:mm a", java.util.Locale.US);
	public static final java.text.SimpleDateFormat dutyAddEditFormatter = new java.text.SimpleDateFormat ("EEE, MMM dd yyyy hh:mm a", java.util.Locale.US);
	public static final java.text.SimpleDateFormat monthDateYearMeridian = new java.text.SimpleDateFormat ("MM/dd/yyyy hh:mm a", java.util.Locale.US);
	public static final java.text.SimpleDateFormat monthDateYearSecondsFormatter = new java.text.SimpleDateFormat ("MM/dd/yyyy HH:mm:ss", java.util.Locale.US);
	/**
	 * The spaces around the colon are literal pattern text, so they appear in formatted output and
	 * must also be present in text being parsed.
	 */
	public static final java.text.SimpleDateFormat calendarFragmentFormatter = new java.text.SimpleDateFormat ("MM/dd/yyyy hh  :  mm  a", java.util.Locale.US);
	public static final java.text.SimpleDateFormat weekdayDateTimeFormatter = new java.text.SimpleDateFormat ("EEE, MMM dd, h:mm a", java.util.Locale.US);
	public static final java.text.SimpleDateFormat dateYearTimeFormatter = new java.text.SimpleDateFormat ("MMM dd, yyyy, h:mm a", java.util.Locale.US);
	public static final java.text.SimpleDateFormat monthDateTimeFormatter = new java.text.SimpleDateFormat ("MMM dd, h:mm a", java.util.Locale.US);
	/**
	 * h:mma has no space before the marker, so the time reads like "9:05PM" before the weekday and
	 * date.
	 */
	public static final java.text.SimpleDateFormat timeDateYearFormatter = new java.text.SimpleDateFormat("h:mma EEE MMM d, yyyy", java.util.Locale.US);

	// ---------------------------------------------------------------- Date formatters
	public static final java.text.SimpleDateFormat yearDateTimeWithZone = new java.text.SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ssZ", java.util.Locale.US);

	/**
	 * Indexed directly by day of month, 1 to 31, with index 0 as padding: dateSuffixes[1] is "st",
	 * [12] is "th" and [22] is "nd", so 11 to 13 keep "th" while 21 to 23 and 31 take st, nd and
	 * rd.
	 */
	public static final String[] dateSuffixes = new String [] { "th", "st", "nd", "rd", "th", "th", "th", "th", "th", "th",
			"th", "th", "th", "th", "th", "th", "th", "th", "th", "th",
			"th", "st", "nd", "rd", "th", "th", "th", "th", "th", "th", "th",
			"st" };
	
	/**
	 * Decodes the drawable for the person type and passes it through CircleTransformation, which
	 * returns a new circular bitmap, so each call decodes and crops afresh; a null playerType
	 * throws NullPointerException from the String switch.
	 */
	public static Drawable defaultProfileImage(String playerType, android.content.Context context, boolean showStroke)
	{
		int id = 0;
		switch (playerType)
		{
			case Constants.PLAYER_RECRUIT:
				id = R.drawable.default_recruit;
				break;
			case Constants.PLAYER_ROSTER:
				id = R.drawable.default_roster;
				break;
			case Constants.PLAYER_ALUMNI:
				id = R.drawable.default_alumni;
				break;
			case Constants.PLAYER_CONTACT:
				id = R.drawable.default_contact;
				break;
		}

		// 0 tells CircleTransformation to skip the ring; with showStroke the blue colour resource
		// becomes the ring colour.
		int stroke = 0;
		if (showStroke)
		{
			stroke = context.getResources().getColor(R.color.blue);
		}

		CircleTransformation transformation = new CircleTransformation(stroke);

		Bitmap bm = BitmapFactory.decodeResource(context.getResources(), id);
		Bitmap transformedBm = transformation.transform(bm);

		Drawable defaultImage = new BitmapDrawable(context.getResources(), transformedBm);
		return defaultImage;
	}

	/**
	 * Maps a one-letter comment code to its display label by exact match; unknown codes yield an
	 * empty string, and a null code throws NullPointerException from the switch.
	 */
	public static String getFullCommentType(String abbrv)
	{
		switch(abbrv)
		{
			case INCOMING_EMAIL:
				return "Incoming Email";
			case INCOMING_CALL:
				return "Incoming Call";
			case OUTGOING_EMAIL:
				return "Outgoing Email";
			case OUTGOING_EMAIL2:
				return "Outgoing Email";
			case OUTGOING_CALL:
				return "Outgoing Call";
			case SMS:
				return "SMS";
			case OFF_CAMPUS:
				return "Off-Campus Contact";
			case EVALUATION:
				return "Evaluation";
			case UNOFFICIAL_VISIT:
				return "Unofficial On-Campus Visit";
			case OFFICIAL_VISIT:
				return "Official On-Campus Visit";
			case VOICEMAIL:
				return "Voicemail";
			case POSTAL_MAIL:
				return "Postal Mail";
			case DUTY:
				return "Duty";
			case GENERAL:
				return "General";
			default:
				return "";
		}
	}
  
	/**
	 * Reverse of getFullCommentType, matching exact, case-sensitive labels; "Outgoing Email"
	 * always maps to "O", so "L" comes back only from the literal "Outgoing Email2", and
	 * getFullCommentType("L") fed back here returns "O".
	 */
	public static String getCommentAbbreviation(String fullCommentType)
	{
		switch(fullCommentType)
		{
			case "Incoming Email":
				return INCOMING_EMAIL;
			case "Incoming Call":
				return INCOMING_CALL;
			case "Outgoing Email":
				return OUTGOING_EMAIL;
			case "Outgoing Email2":
				return OUTGOING_EMAIL2;
			case "Outgoing Call":
				return OUTGOING_CALL;
			case "SMS":
				return SMS;
			case "Off-Campus Contact":
				return OFF_CAMPUS;
			case "Evaluation":
				return EVALUATION;
			case "Unofficial On-Campus Visit":
				return UNOFFICIAL_VISIT;
			case "Official On-Campus Visit":
				return OFFICIAL_VISIT;
			case "Voicemail":
				return VOICEMAIL;
			case "Postal Mail":
				return POSTAL_MAIL;
			case "Duty":
				return DUTY;
			case "General":
				return GENERAL;
			default:
				return "";
		}
	}

	/**
	 * Treats null, empty and textual null placeholders as null.
	 */
	public static boolean isNull(String str) 
	{
		// null is tested first so the equals calls never run on a null reference; comparisons are
		// case-sensitive, so "NULL" and a single space both count as non-null.
		return str == null || str.equals("<null>") || str.equals("(null)") || str.equals("null") || str.length() == 0;
	}

	/**
	 * Checks that the string is a four-digit year.
	 */
	public static boolean isValidYear(String year)
	{
		// Accepts only 1000 to 9999: "0999" parses to 999 and fails, "+1234" passes because
		// parseInt allows a leading plus, and non-numeric or out-of-range int text takes the
		// NumberFormatException branch.
		if(isNull(year))
			return false;

		Integer yearInt = 0;
		try
		{
			yearInt = Integer.parseInt(year);
		}
		catch (NumberFormatException e)
		{
			return false;
		}

		return (yearInt > 999 && yearInt < 10000);
	}

	public static int densityPixelsToPixels(Context context, int dp)
	{
		//falls back to a density of 1 without a context
		float density = context != null
				? context.getResources().getDisplayMetrics().density
				: 1.0f;
		// Adding 0.5 rounds halves up for non-negative input: 5 at density 1.5 gives (int) 8.0 = 8.
		return (int)(dp * density + 0.5f);
	}
	
	public static int pixelsToDensityPixels(Context context, int px)
	{
		//falls back to a density of 1 without a context
		float density = context != null
				? context.getResources().getDisplayMetrics().density
				: 1.0f;
		// Inverse of densityPixelsToPixels with the same rounding: 8 px at density 1.5 gives
		// (int)(5.33 + 0.5) = 5.
		return (int)(px / density + 0.5f);
	}
	
	public static String formatPhoneNumber(String phoneNumber)
	{
		String formattedPhoneNumber = "";
		// The character class removes only ')', space, '(' and '-'; dots and other characters
		// stay, so "(123) 456-7890" becomes "1234567890".
		formattedPhoneNumber= phoneNumber.replaceAll("[) (-]", "");
		// Only exactly ten remaining characters are regrouped 3.3.4, giving "123.456.7890"; any
		// other length comes back stripped but ungrouped, and a null input throws
		// NullPointerException at replaceAll.
		if (formattedPhoneNumber.length() == 10)
		{
			formattedPhoneNumber= formattedPhoneNumber.substring(0, 3) + "." + formattedPhoneNumber.substring(3,6) + "." + formattedPhoneNumber.substring(6,10);			
			return formattedPhoneNumber;
		}
		else{
			return formattedPhoneNumber;
		}
	}
}
