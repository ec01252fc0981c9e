package com.lanrerex.auth;

import java.util.Calendar;
import java.util.Date;

/** Class to encapsulate a valid date / time
 * 
 *	This class is just a snapshot of a particular date/time based on
 *	the Unix time value.
 */
public final class DateTime
{
	/**
	 * This table is shared and mutable: decompose patches February to 29 and then restores it, so
	 * concurrent decompose calls can interfere.
	 */
	static long [] daysInMonth = {31, 28, 31, 30, 31, 30, 31, 31, 30, 31, 30, 31};
	
	public static final String [] MONTH_NAMES = {"Jan", "Feb", "Mar", "Apr", "May", "Jun",
	                                             "Jul", "Aug", "Sep", "Oct", "Nov", "Dec"};

	/** Month of year (January is 0, December is 11) */
	public long month;

	/** Days since Sunday (Sunday == 0) */
	public long weekday;

	/** Days since January first (January first == 0) */
	public long dayOfYear;

	/** Day of the month (first day == 1) */
	public long dayOfMonth;

	/** Hours since midnight (0 - 23) */
	public long hours;

	/** Minutes in the hour (0 - 59) */
	public long minutes;

	/** Seconds in the minute (0 - 59) */
	public long seconds;

	/** Years since 1900 */
	public long yearsSince1900;

	

	public static String SEPARATOR = " ";
	
	public static boolean abbreviateMonths = true;

	public static int defaultStyle = 1;
	
	public static String formatDuration(long milliseconds)
	{
	  
	  // Whole minutes are not wrapped into hours, so 3725000 ms gives "62:05".
	  long time = milliseconds/1000;
	  
	  long minutes = time/60;
	  long seconds = time % 60;
	  

	  
	  
	 	return String.format("%02d:%02d" , minutes, seconds );
	}
	
	
	/**
	 * 
	 * @param milliseconds
	 * @param style 0 for 12-hour time with AM/PM, 1 for 24-hour time
	 * @return the formatted time
	 */
	public static String formatDate(long milliseconds, int style)
	{

	  return formatTime(milliseconds, style, false);
	  
		
	}
	
	/**
	 * 
	 * @param milliseconds
	 * @param style 0 for day month year, 1 for month day, year, 2 for year month day, else month day
	 * @param yearStyle 0 for a two-digit year, any other value for the full year
	 * @return the formatted date
	 */
	private static String formatDateStyle(long milliseconds, int style, int yearStyle) {
	  // Uses the default time zone through Calendar. If anything throws, the fallback below uses
	  // UTC-based decomposition in M/D/YYYY form.
	  String rDate = "";
    try{
      Calendar cal = Calendar.getInstance();
      cal.setTime(new Date(milliseconds));
  	  
      int day = cal.get (Calendar.DATE);

      int month = cal.get(Calendar.MONTH) + 1;
      int year = cal.get(Calendar.YEAR);
      
      String monthStr = ""+month;

      String yearStr = ""+year;
      

      if(abbreviateMonths) monthStr = MONTH_NAMES[month - 1];
      if(yearStyle == 0){
        System.out.println("year String is " + yearStr);
        // Keeps characters 2..3 of the year, so 2024 gives "24". A year that is not four digits
        // throws, which leads to the fallback.
        yearStr = yearStr.substring(2,4);
      }

  



// style 0 = [Day,Month,Year], 1 = [Month,Day, Year], 2 = [Year,Month,Day], else [Month,Day]
  
    if(style == 0){
      rDate = day + SEPARATOR + monthStr + SEPARATOR+yearStr;
    }else if(style == 1){
      rDate = monthStr + SEPARATOR + day + ", "+yearStr;
    }else if(style == 2){
      rDate = yearStr + SEPARATOR + monthStr + SEPARATOR + day;
    }
    else{
      rDate = monthStr + SEPARATOR + day;
    }
    }
    
    
    
    catch (Exception e)
     {
         DateTime dt =  new DateTime(milliseconds/1000);

        rDate = (dt.month + 1) + "/" + dt.dayOfMonth + "/" + (dt.yearsSince1900 + 1900);

     }
    return rDate;
	}
	
	/**
	 * 
	 * @param milliseconds
	 * @param style 0 for 12-hour time with AM/PM, 1 for 24-hour time, else empty
	 * @param convertToUpper 
	 * @return the formatted time
	 */
	public static String formatTime(long milliseconds, int style, boolean convertToUpper)
	{
	  String time = "";

    Calendar cal = Calendar.getInstance();
    
    cal.setTime(new Date(milliseconds));
   
    String minutes;
    if(cal.get(Calendar.MINUTE) < 10) minutes = "0" + cal.get(Calendar.MINUTE);
    else minutes = "" + cal.get(Calendar.MINUTE);
    
    if(style == 0) {
      
      // HOUR gives 0..11, and 0 is shown as 12.
      int hours = cal.get(Calendar.HOUR);
      if(hours == 0) hours = 12;

      String tmp;
      if(hours < 10) tmp = ""+hours;
      else tmp = ""+hours;

      time = time + tmp + ":" + minutes;

      time = time + " " + (cal.get(Calendar.AM_PM) == 0 ? "AM" : "PM");

      if(convertToUpper) time = time.toUpperCase();
    }else if(style == 1) {
      String hour;
      if(cal.get(Calendar.HOUR_OF_DAY) < 10) hour = "0" + cal.get(Calendar.HOUR_OF_DAY);
      else hour = "" + cal.get(Calendar.HOUR_OF_DAY);

      time = hour + ":" + minutes;
    }
	  
	  return time;
	}
	
	/**
	 * 
	 * @param milliseconds
	 * @param separatorStr for example "-" "/" "."
	 * @return the formatted date
	 */
	public static String formatDateWithSeparator(long milliseconds, 
                                               String separatorStr)
	{
	  String rDate = "";
    try{
      Calendar cal = Calendar.getInstance();
      cal.setTime(new Date(milliseconds));
     
      int day = cal.get (Calendar.DATE);

      int month = cal.get(Calendar.MONTH) + 1;
      int year = cal.get(Calendar.YEAR);
      
      String monthStr = ""+month;

      String yearStr = ""+year;
      

      System.out.println("year String is " + yearStr);
      
      yearStr = yearStr.substring(2,4);
      
            //MMDDYY
      rDate = monthStr + separatorStr + day + separatorStr + yearStr;
    }
    
    
    
    catch (Exception e)
     {
         DateTime dt =  new DateTime(milliseconds/1000);

         if(separatorStr == null) rDate = (dt.month + 1) + "/" + dt.dayOfMonth + "/" + (dt.yearsSince1900 + 1900);
         else rDate = (dt.month + 1) + separatorStr + dt.dayOfMonth + separatorStr + (dt.yearsSince1900 + 1900);

     }
    return rDate;
	
	}
	/**
	 * 
	 * @param milliseconds
	 */
	public static String formatNextMonth(long milliseconds)
  {
    Calendar cal = Calendar.getInstance();
    cal.setTime(new Date(milliseconds));
    cal.add(Calendar.MONTH,1);
    return formatDateStyle(cal.getTimeInMillis(), 1,-1);
  }
	
	/**
	 * 
	 * @param milliseconds
	 * @param style date style used when the day is neither today nor yesterday
	 */
  public static String formatRelativeDay(long milliseconds, int style)
  {
    Calendar t = Calendar.getInstance();
    // Clone before both setTime calls, so each calendar has the same zone settings.
    Calendar d = (Calendar) t.clone();
    t.setTime(new Date());
    d.setTime(new Date(milliseconds));
    
    if(t.get(Calendar.DAY_OF_YEAR) == d.get(Calendar.DAY_OF_YEAR) &&
       t.get(Calendar.YEAR) == d.get(Calendar.YEAR)){
      return "Today";
    }else if(t.get(Calendar.DAY_OF_YEAR) == d.get(Calendar.DAY_OF_YEAR) + 1 &&
             t.get(Calendar.YEAR) == d.get(Calendar.YEAR)){
      return "Yesterday";
    }else if(t.get(Calendar.YEAR) == d.get(Calendar.YEAR) + 1 && 
             t.get(Calendar.MONTH) == 0 &&
             t.get(Calendar.DAY_OF_MONTH) == 1 &&
             d.get(Calendar.MONTH) == 11 &&
             d.get(Calendar.DAY_OF_MONTH) == 31){
      return "Yesterday";
    }else{
      return formatDateStyle(milliseconds, style,1);
    }
  }
	/**
	 * 
	 * @param seconds Seconds since the Unix epoch
	 */
	private DateTime(long seconds)
	{
		decompose(seconds);
	}

	private void decompose(long seconds)
	{
		// Negative seconds give negative remainders, and this method assumes times at or after the
		// epoch.
		long stmp = seconds % 86400;
		long days = seconds / 86400;


		this.seconds = stmp % 60;
		stmp /= 60;

		this.minutes = stmp % 60;

		this.hours = stmp / 60;

		// The offset is a multiple of 7 plus 4, so day 0 gives 4, which is Thursday.
		this.weekday = (7340036 + days) % 7;

		// Counting starts at 1970, stored as 70 years since 1900.
		stmp = 70;

		while (days >= daysInYear(stmp))
		{
			days -= daysInYear(stmp);
			stmp++;
		}
		this.yearsSince1900 = stmp;
		this.dayOfYear = days;

		// February is set to 29 for leap years and restored after the loop.
		if (daysInYear(this.yearsSince1900) == 366) daysInMonth[1] = 29;
		for (stmp = 0; days >= this.daysInMonth[(int)stmp]; stmp++)
		{
			days -= this.daysInMonth[(int)stmp];
		}
		daysInMonth[1] = 28;

		//- Month days are off by 1 as days count from one not zero
		this.dayOfMonth = days + 1;
		this.month = stmp;
		this.reserved = 0;
	}

	/** Sorta quick way to determine the number of days in a given year */
	private static long daysInYear(long offset)
	{
		long i = offset;
		long res = 366;
		// Every fourth year counts as a leap year with no century rule. Since the count starts at
		// 70, 100 (the year 2000) is correctly treated as a leap year.
		if ((i & 3L) != 0)
		{
			res = 365;
		}

		return res;
	}

	public long reserved;
	
}
