/*
 * Turns a saved timestamp in milliseconds into a short relative label, or into a calendar date
 * once a day or more has passed.
 */
package com.elrara.apps.carcalc.calculate.util;

import java.text.SimpleDateFormat;
import java.util.Calendar;

/**
 * 有关时间的处理函数类
 */
public class DateUtil {

	/**
	 * 获取标准化时间（如"1分钟前"）
	 */
	public static String getStandardizedTime(long collectTime){
		String showTime = "";
		long currentTime = System.currentTimeMillis();
		long passTime = currentTime - collectTime;
		// A time in the future gets an empty label.
		if(passTime < 0){
			showTime = "";
		}
		else if(passTime < 1000*60){
			showTime = "刚刚";
		}
		else if(passTime < 1000*60*60){
			// Integer division rounds down: 150000 ms gives 150000 / 60000 = 2, so the label is
			// "2分钟前".
			showTime = (passTime / (1000*60)) + "分钟前";
		}
		else if(passTime < 1000*60*60*24){
			showTime = (passTime / (1000*60*60)) + "小时前";
		}
		else{
			showTime = getCollectDate(passTime);
		}
		return showTime;
	}
	
	/**
	 * 返回该收藏产生的日期
	 * @param passTime	距离收藏过去的毫秒数
	 */
	private static String getCollectDate(long passTime){
		Calendar calendar = Calendar.getInstance();
		// Now minus the elapsed time recovers the save moment, which is formatted in the device's
		// default time zone.
		calendar.setTimeInMillis(calendar.getTimeInMillis() - passTime);
		
		return new SimpleDateFormat("yyyy-MM-dd").format(calendar.getTime());
	}
}
