/*
 * Static text helpers: a phone number pattern check, a seconds-to-date formatter and a
 * minutes-to-duration formatter with Chinese unit labels.
 */
package com.jaldevo.paotui.utils;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class StringUtils {

	public static boolean isPhoneNumberValid(String phoneNumber) {
		boolean isValid = false;
		// matches() needs the whole string to fit: 13x, 15x, 18x, 145, 147, 170, 176, 177 or 178,
		// then eight digits, so 13800000000 passes and a leading +86 fails.
		String expression = "((1[358][0-9])|(14[57])|(17[0678]))\\d{8}";
		CharSequence inputStr = phoneNumber;
		Pattern pattern = Pattern.compile(expression);
		Matcher matcher = pattern.matcher(inputStr);
		if (matcher.matches()) {
			isValid = true;
		}
		return isValid;
	}

	public static String getStrTime(String cc_time) {
		String re_StrTime = null;
		// Formats in the device's default time zone.
		SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm");
		// 例如：cc_time=1291778220
		long lcc_time = Long.valueOf(cc_time);
		re_StrTime = sdf.format(new Date(lcc_time * 1000L));
		return re_StrTime;
	}

	public static String getFriendlyTime(int minute){
		String result;
		// Example: 1500 gives 1 day, (1500-1440)/60 = 1 hour and 0 minutes; zero or negative input
		// falls to the last branch.
		if(minute>=1440) {
			//以天为单位显示
			int day = minute / 1440;
			int hours = (minute % 1440) / 60;
			int mins = (minute % 1440) % 60;
			result = (day + "天" + hours + "小时" + mins + "分钟");
		}else if(minute>=60) {
			//以小时为单位显示
			int hour = minute / 60;
			int mins = minute % 60;
			result = (hour + "小时" + mins + "分钟");
		}else{
			//以分钟为单位显示
			result = minute + "分钟";
		}
		return result;
	}
}
