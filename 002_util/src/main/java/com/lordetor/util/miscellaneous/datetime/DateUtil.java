package com.lordetor.util.miscellaneous.datetime;

import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;

/**
 * DateUtil is a library class which contains common utilities for date.
 */
public class DateUtil {
    public final static String FMT_TIME24_DEFAULT = "yyyyMMddHHmmss";
    /**
     * Sentinel for "no time". The real instant 1 ms before the epoch cannot be formatted by
     * mili2Text and shares its value with a parse failure.
     */
    public final static long INVALID_MILI_VALUE = -1;
    /**
     * Fixed 24-hour day; daylight-saving days are not 24 hours long.
     */
    public final static long MILI_OF_DAY = 24L * 60 * 60 * 1000;
    
    /**
     * Convert time stamp in mili-seconds to string with defined time format such as
     * "yyyyMMddHHmmss".
     * 
     * @param  nMili value of time stamp to convert to text.
     * @param  sFmt  the text format corresponding to given time stamp.
     * @return text  corresponding to parameter of time stamp in mili-seconds with 
     *               given text format.
     * @see #string2Mili
     *
     */
    public static String mili2Text(long nMili, String sFmt){
        if (sFmt == null) return null;
        if (nMili == INVALID_MILI_VALUE) return null;

        // A new formatter on each call, because SimpleDateFormat is not thread safe. It uses the
        // default time zone and locale.
        SimpleDateFormat sdf = new SimpleDateFormat(sFmt);
        return sdf.format(new Date(nMili));
    }

    /**
     * Convert date time object to string with defined time format such as
     * "yyyyMMddHHmmss".
     * 
     * @param  date  the date object to convert to text.
     * @param  sFmt  the text format corresponding to given date time object.
     * @return text  corresponding to parameter of date object with given text format.
     * @see #string2Mili
     *
     */    
    public static String date2Text(final Date date, String sFmt) {
        if (date == null) return null;

        return mili2Text(date.getTime(), sFmt);
    }
    
    /**
     * Check if a given text is matched with a given time format.
     * 
     * @param  sDateTime text of date time to check.
     * @param  sFmt      the text format to check.
     * @return true      if given text is matched with given format.
     *         false     if given text is not matched with given format.
     *
     */    
    public static boolean isDateTimeMatch(String sDateTime, String sFmt) {
        if (sDateTime == null) return false;

        try {
              DateFormat formatter = new SimpleDateFormat(sFmt);
              Date dt = formatter.parse(sDateTime);

              // Round-trips the parsed date and compares the text. This rejects lenient parses,
              // such as month 13 rolling into the next year, and input with leftover trailing
              // text. Case is ignored, e.g. for month names.
              SimpleDateFormat sdf = new SimpleDateFormat(sFmt);
              String sDateAlter = sdf.format(dt);
              if (sDateAlter.equalsIgnoreCase(sDateTime)) {
                return true;
              }
              return false;
        } catch (ParseException ex) {
          return false;
        }            
    }

    /**
     * Convert text of date/time with defined time format such as "yyyyMMddHHmmss" 
     * to time stamp in mili-second.
     * 
     * @param  sDateTime text to convert to corresponding mili-second.
     * @param  sFmt text format of the given sDateTime.
     * @return nMili mili-seconds corresponding to text with given time format.
     * @see #mili2Text
     *
     */    
    public static long string2Mili( String sDateTime, String sFmt ) {
        if (sDateTime == null) return INVALID_MILI_VALUE;
        // Rejects any text that does not round-trip exactly, so lenient or partial matches give
        // INVALID_MILI_VALUE and never a shifted time.
        if (isDateTimeMatch(sDateTime,sFmt) ==false) return INVALID_MILI_VALUE;
        
        try {
              DateFormat formatter = new SimpleDateFormat(sFmt);
              Date dt = formatter.parse(sDateTime);          
            return dt.getTime();    
        } catch (ParseException ex) {
            return INVALID_MILI_VALUE;
        }
    }

    /**
     * Check if a given date/time object is in a given schedule.
     * 
     * @param  startDate the date object of start time to check.
     * @param  checkDate the date object to check.
     * @param  stopDate the date object of stop time to check.
     * @return true  given date object in given schedule.
     *         false given date object is not in given schedule.
     * @see #isInSchedule(Date startDate, Date checkDate, Date stopDate)
     */    
    public static boolean isInSchedule(long startDate, long checkDate, long stopDate) {
        Date sDate = new Date(startDate);
        Date cDate = new Date(checkDate);
        Date tDate = new Date(stopDate);
        return isInSchedule(sDate, cDate, tDate);
    }

    /**
     * Compare equality of two given date/time.
     * 
     * @param  dtLeft  the left date/time object to compare.
     * @param  dtRight the right date/time object to compare.
     * @return true    given dtLeft and dtRight are the same.
     *         false   given dtLeft and dtRight are different.
     * 
     * @see #isEqual(long dt1, long dt2)
     */       
    public static boolean isEqual(Date dtLeft, Date dtRight )
    {
        // Calendar.equals also compares calendar settings. Both Calendars come from getInstance()
        // with the same defaults, so in effect this compares the instants. A null Date fails at
        // setTime.
        Calendar cal1 = Calendar.getInstance(); 
        cal1.setTime(dtLeft);
        Calendar cal2 = Calendar.getInstance();   
        cal2.setTime(dtRight);
        
        return (cal1.equals(cal2));
    }

    public static boolean isEqual(long dtLeftMili, long dtRightMili )
    {
        Date dtLeft = new Date(dtLeftMili);
        Date dtRight = new Date(dtRightMili);
        
        return isEqual(dtLeft, dtRight);
    }
    
    /**
     * Check an earlier of two given date/time objects.
     * 
     * @param  dtLeft  the date/time object to compare.
     * @param  dtRight the date/time object to compare.
     * @return true    given dtLeft is later than dtRight.
     *         false   given dtLeft is earlier than or equaled dtRight.
     * 
     * @see #isGreatThan(long dtLeft, long dtRight)
     * @see #isGreatThanOrEqual(Date dtLeft, Date dtRight)
     * @see #isGreatThanOrEqual(long dtLeft, long dtRight)
     * @see #isLessThan(Date dtLeft, Date dtRight)
     * @see #isLessThan(long dtLeft, long dtRight)
     * @see #isLessThanOrEqual(Date dtLeft, Date dtRight)
     * @see #isLessThanOrEqual(long dtLeft, long dtRight)
     *
     */       
    public static boolean isGreatThan(Date dtLeft, Date dtRight)
    {
        Calendar cal1 = Calendar.getInstance(); 
        cal1.setTime(dtLeft);
        Calendar cal2 = Calendar.getInstance();   
        cal2.setTime(dtRight);
        return cal1.after(cal2);        
    }

    public static boolean isGreatThan(long dtLeftMili, long dtRightMili )
    {
        Date dtLeft = new Date(dtLeftMili);
        Date dtRight = new Date(dtRightMili);
        
        return isGreatThan(dtLeft, dtRight);
    }
    
    /**
     * Check an equal or later of two given date/time.
     * 
     * @param  dtLeft  the left date/time object to compare.
     * @param  dtRight the right date/time object to compare.
     * @return true    given dtLeft is same or later of dtRight.
     *         false   given dtLeft is earlier of dtRight.
     * 
     * @see #isEqual(Date dtLeft, Date dtRight)
     * @see #isEqual(long dtLeft, long dtRight)
     * @see #isGreatThan(Date dtLeft, Date dtRight)
     * @see #isGreatThan(long dtLeft, long dtRight)
     * @see #isLessThan(Date dtLeft, Date dtRight)
     * @see #isLessThan(long dtLeft, long dtRight)
     * @see #isLessThanOrEqual(Date dtLeft, Date dtRight)
     * @see #isLessThanOrEqual(long dtLeft, long dtRight)
     *
     */       
    public static boolean isGreatThanOrEqual(Date dtLeft, Date dtRight)
    {
        // Both checks are false only when dtLeft is earlier than dtRight.
        if(isGreatThan(dtLeft, dtRight)==true || isEqual(dtLeft, dtRight)==true)
           return true;
        else
           return false;
    }

    public static boolean isGreatThanOrEqual(long dtLeftMili, long dtRightMili )
    {
        Date dtLeft = new Date(dtLeftMili);
        Date dtRight = new Date(dtRightMili);
        
        return isGreatThanOrEqual(dtLeft, dtRight);
    }
  
    public static boolean isLessThan(Date dtLeft, Date dtRight)
    {
        Calendar cal1 = Calendar.getInstance(); 
        cal1.setTime(dtLeft);
        Calendar cal2 = Calendar.getInstance();   
        cal2.setTime(dtRight);
        return cal1.before(cal2);        
    }

    public static boolean isLessThan(long dtLeft, long dtRight)
    {
        Date mdt1 = new Date(dtLeft);
        Date mdt2 = new Date(dtRight);
        
        return isLessThan(mdt1, mdt2);        
    }
    
  
    public static boolean isLessThanOrEqual(Date dtLeft, Date dtRight)
    {
        if(isLessThan(dtLeft, dtRight)==true || isEqual(dtLeft, dtRight)==true)
           return true;
        else
           return false;
    }

    public static boolean isLessThanOrEqual(long dtLeft, long dtRight)
    {
        Date d1 = new Date(dtLeft);
        Date d2 = new Date(dtRight);
        return isLessThanOrEqual(d1, d2);
    }
    
    /**
     * Return the number of days remained of this month.
     * @return the number of days remained of this month,
     * excluding current day.
     */
    public static int getRemainDaysOfThis()
    {
        // Uses the default time zone. MONTH is 0-based, hence the +1 to fit getTotalDays. Example:
        // 10 February in a leap year gives 29 - 10 = 19.
        GregorianCalendar tmCurrent = new GregorianCalendar();
        int yearCurr  = tmCurrent.get(Calendar.YEAR);
        int monthCurr = tmCurrent.get(Calendar.MONTH)+1;
        int dayCurr   = tmCurrent.get(Calendar.DAY_OF_MONTH);
        
        return (DateUtil.getTotalDays(monthCurr, yearCurr) - dayCurr);
    }

    /**
     * Return the numbers of days of given month.
     * @return the numbers of days of given month.
     */
    public static int getTotalDays(int iMonth, int iYear)
    {     
        // Stays -1 for a month outside 1 to 12.
        int iTotalDay = -1;
        switch (iMonth) {           
         case 1:
         case 3:
         case 5:
         case 7:
         case 8:
         case 10:
         case 12:
                     iTotalDay = 31;
                     break;
         case 2:
                     if(isLeapYear(iYear) == true)
                         iTotalDay = 29;
                     else
                         iTotalDay = 28;
                     break;
         case 4:
         case 6:
         case 9:
         case 11:
                     iTotalDay = 30;
                     break;         
        }
        return iTotalDay;
    }

    public static boolean isLeapYear(int iYear)
    {     
        // Gregorian rule applied to every year: 2000 is a leap year, 1900 is not, 2024 is.
        if( (iYear % 4)==0 && (iYear % 100 != 0 || iYear %400 == 0) )
            return true;
        
        return false;
    }

    /**
     * Both ends are inclusive, so checkDate equal to startDate or to stopDate counts as in the
     * schedule.
     */
    public static boolean isInSchedule(Date startDate, Date checkDate, Date stopDate) {
        if(isGreatThanOrEqual(checkDate, startDate) == true
           && isLessThanOrEqual(checkDate, stopDate) == true)
           return true;
        
        return false;
    }

    public static long diffMili(Date dtLeft, Date dtRight)
    {
        Calendar cal1 = Calendar.getInstance(); 
        cal1.setTime(dtLeft);
        Calendar cal2 = Calendar.getInstance();   
        cal2.setTime(dtRight);
        
        // The result is right minus left, so it is positive when dtRight is later.
        long diffMillis = cal2.getTimeInMillis() - cal1.getTimeInMillis();
        
        return diffMillis;
    }

    public static long diffSecond(Date dtLeft, Date dtRight)
    {
        // Integer division truncates toward zero: 1999 ms gives 1 second and -1999 ms gives -1
        // second.
        long diffSecs = diffMili(dtLeft, dtRight)/1000;
        
        return diffSecs ;
    }

    public static long diffMinute(Date dtLeft, Date dtRight)
    {
        long diffMins = diffMili(dtLeft, dtRight)/60000;
        
        return diffMins ;
    }

    public static long diffHour(Date dtLeft, Date dtRight)
    {
        long diffHours = diffMili(dtLeft, dtRight)/(3600 * 1000);
        
        return diffHours ;
    }

    public static long diffDay(Date dtLeft, Date dtRight)
    {
        // Counts whole 24-hour blocks, not calendar days. Example: 23:00 to 01:00 the next day
        // gives 0.
        long diffDays = diffMili(dtLeft, dtRight)/MILI_OF_DAY;
        
        return diffDays ;
    }
}
