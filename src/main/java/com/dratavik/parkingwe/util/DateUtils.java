/*
 * Builds date strings and labels for a seven-day picker, counted from the current moment in the
 * GMT+8 zone. getNextSevenDates yields yyyy-MM-dd strings for today and the six following days.
 * getDateLabels compares each of them with getTodayDate and names the rest by weekday, while
 * getMonthDayLabels gives the same days as MM月dd日. getTodayDate and getMonthDayLabels both write
 * the static year, month and day fields, so those two methods share that state.
 */
package com.dratavik.parkingwe.util;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.TimeZone;

/**
 * 日期工具类
 */
public class DateUtils {
    /**
     * 根据年 月 获取对应的月份 天数
     */
    public static int getMaxDayOfMonth(int year, int month) {
        // Calendar months are zero-based, so the 1-based month is shifted down. clear leaves the
        // day at 1, so a month shorter than today's date cannot roll over. Month 2 of a
        // non-century year divisible by 4 gives 29.
        Calendar cal = Calendar.getInstance();
        cal.clear();
        cal.set(Calendar.YEAR, year);
        cal.set(Calendar.MONTH, month - 1);

        return cal.getActualMaximum(Calendar.DAY_OF_MONTH);
    }
	
	private static String year,month,day;
	/**
     * 获取当前日期
     */
    public static String getTodayDate() {
    	
    	   Calendar ca = Calendar.getInstance();
    	   
    	   //获取当前时间(设置当前时区) 
    	   ca.setTimeZone(TimeZone.getTimeZone("GMT+8:00"));  
    	   
	       year = String.valueOf(ca.get(Calendar.YEAR)); //获取年份
	       month = String.valueOf(ca.get(Calendar.MONTH)+1);//获取月份
	       day = String.valueOf(ca.get(Calendar.DATE));//获取日 
	         
	       if(Integer.parseInt(day) > DateUtils.getMaxDayOfMonth(Integer.parseInt(year),Integer.parseInt(month)) ){
	           day =  String.valueOf(DateUtils.getMaxDayOfMonth(Integer.parseInt(year),Integer.parseInt(month)));   
	       }
	       
	       // Month and day are padded to two digits so the result matches the yyyy-MM-dd strings
	       // that getDateLabels compares it with.
	       return year+"-"+(month.length()==1?"0"+month:month)+"-"+(day.length()==1?"0"+day:day);
	}
    
    /**
     * 获取未来7天的日期
     */
    public static List<String> getNextSevenDates(){
    	List<String> szSevenDays = new ArrayList<String>();
    	
    	Calendar ca = Calendar.getInstance();
 	    
 	   //获取当前时间(设置当前时区) 
	   ca.setTimeZone(TimeZone.getTimeZone("GMT+8:00"));
	    
    	SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");  
    	// The formatter takes the calendar's zone; otherwise it would format in the device zone
    	// and could disagree with getTodayDate near midnight.
    	sdf.setTimeZone(ca.getTimeZone());
		String nowDate = sdf.format(ca.getTime());     	
	    szSevenDays.add(nowDate);  
	
		for(int i=0;i<6;i++){
			 ca.add(Calendar.DATE, 1);// 增加一天
			 szSevenDays.add(sdf.format(ca.getTime())); 
		}
    	
    	return szSevenDays;
    }
    
    /**
     * 获取未来7天的日期所对应的标签 【今天  周一  周二....】
     */
    public static List<String> getDateLabels(){
    	List<String> szLabels = new ArrayList<String>();
    	
    	List<String> szSevenDays = DateUtils.getNextSevenDates();   	    	
	       
	    for(int i=0;i<szSevenDays.size();i++){	    	
	    	String szCurDate = szSevenDays.get(i);
	    	
    	    // Only an entry equal to today's date becomes 今天; every other entry goes through
    	    // getWeekdayName.
    	    if(szCurDate.equals(DateUtils.getTodayDate())){
    		    szLabels.add("今天");
    	    }else{
    	    	szLabels.add(getWeekdayName(szCurDate));
    	    }
	    }
	    
    	return szLabels;
    }
    
 
	/**
	 * 获得两个日期相差的天数
	 */
	public static long getDaysBetween(String startDate, String endDate) {

		long day = 0;

		SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");

		Date date1 = null;
		Date date2 = null;

		try {
			date1 = sdf.parse(startDate);
			date2 = sdf.parse(endDate);
		} catch (ParseException e) {
			e.printStackTrace();
		}

		// Start minus end, truncated toward zero: a start 36 hours after the end gives 129600000
		// ms and returns 1, and the reverse order returns -1. A string that fails to parse leaves
		// its Date null, and getTime then throws NullPointerException.
		long time1 = date1.getTime();
		long time2 = date2.getTime();

		long diff = time1 - time2;

		day = diff / (24 * 60 * 60 * 1000);

		long rest = diff - day * (24 * 60 * 60 * 1000);
		long minute = (rest - rest / (60 * 60 * 1000) * (60 * 60 * 1000)) / (60 * 1000);
		
		return day;
	}
	
	/**
     * 获取未来7天的日期所对应的标签  如：06月15日
     */
    public static List<String> getMonthDayLabels(){
    	List<String> szLabels = new ArrayList<String>();
    	
  	    Calendar ca = Calendar.getInstance();
  	    
  	    //获取当前时间(设置当前时区) 
 	    ca.setTimeZone(TimeZone.getTimeZone("GMT+8:00"));
 	   
 	    for(int i=0;i<7;i++){
 	      year = String.valueOf(ca.get(Calendar.YEAR)); //获取年份
		  month = String.valueOf(ca.get(Calendar.MONTH)+1);//获取月份
		  day = String.valueOf(ca.get(Calendar.DATE));//获取日
		
        if(Integer.parseInt(day) > DateUtils.getMaxDayOfMonth(Integer.parseInt(year), Integer.parseInt(month)) ){
	        day =  String.valueOf(DateUtils.getMaxDayOfMonth(Integer.parseInt(year), Integer.parseInt(month)));   
        }
        String szMonth =  (month.length()==1) ? ("0"+month) : month;
        String szDay = (day.length()==1) ? ("0"+day) : day; 
		
 	    	szLabels.add(szMonth+"月"+szDay+"日"); 
            ca.add(Calendar.DATE, 1);
 	    }    	    
    	return szLabels;
    }
    
    /**
     * 根据日期的字符串获得周几
     */
	public static String getWeekdayName(String dateStr) {
		String szWeekName = "";

		SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd");

		Calendar c = Calendar.getInstance();
		try {
			// Parsed in the device's default zone; if parsing fails, the calendar keeps the
			// current time and today's weekday comes back.
			c.setTime(df.parse(dateStr));
		} catch (ParseException e1) {
			e1.printStackTrace();
		}

		// DAY_OF_WEEK runs from 1 for Sunday to 7 for Saturday, so exactly one branch matches.
		if (c.get(c.DAY_OF_WEEK) == 1) {
			szWeekName += "周天";
		}
		if (c.get(c.DAY_OF_WEEK) == 2) {
			szWeekName += "周一";
		}
		if (c.get(c.DAY_OF_WEEK) == 3) {
			szWeekName += "周二";
		}
		if (c.get(c.DAY_OF_WEEK) == 4) {
			szWeekName += "周三";
		}
		if (c.get(c.DAY_OF_WEEK) == 5) {
			szWeekName += "周四";
		}
		if (c.get(c.DAY_OF_WEEK) == 6) {
			szWeekName += "周五";
		}
		if (c.get(c.DAY_OF_WEEK) == 7) {
			szWeekName += "周六";
		}

		return szWeekName;
	}
}
