/*
 * Static helpers for null-tolerant string comparison, lenient number parsing with defaults, date
 * parsing and formatting through SimpleDateFormat, generated ids and file names, and HQL filter
 * clauses built from request codes. Each method builds its own SimpleDateFormat or DecimalFormat
 * per call, so no formatter is shared between callers. Null and "" are mostly treated alike, but
 * each method's own checks decide what a blank or failing input returns.
 */
package com.example.beibeistudent.base64;

import java.text.DecimalFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Random;
import java.util.UUID;

public class StringUtil {
	public static String LONG_DATE_FMT = "yyyy-MM-dd HH:mm:ss";
	public static String LONG1_DATE_FMT = "yyyy/MM/dd HH:mm:ss";
	public static String SHORT_DATE_FMT = "yyyy-MM-dd";

	public static boolean isNullOrEmpty(String s) {
		// Only null and "" count as empty. A string of spaces does not.
		return s == null || "".equals(s);
	}

	/**
	 * @param s1
	 * @param s2
	 * @return 比较如果两个字符串有不相等的字符,则返回两个的差异,若相同,则返回0
	 */
	public static int compareTo(String s1, String s2) {
		// Null is compared as "", so null against "" gives 0 and null against "a" is negative.
		if (s1 == null)
			s1 = "";
		if (s2 == null)
			s2 = "";
		return s1.compareTo(s2);
	}

	public static boolean equals(String s1, String s2) {
		// Null and "" are equal to each other. Any other pair is compared exactly, with case.
		if (isNullOrEmpty(s1))
			return isNullOrEmpty(s2);
		else
			return s1.equals(s2);
	}

	/**
	 * 判断参数是否为空
	 * 
	 * @return boolean
	 */
	public static boolean invalid(String... pstr) {
		// True if any argument is null or blank after trim, for example invalid("a", " ") is true.
		// A null or empty argument array gives false.
		boolean flag = false;
		if (pstr != null && pstr.length > 0) {
			for (int i = 0; i < pstr.length; i++) {
				if (pstr[i] == null || pstr[i].trim().equals("")) {
					flag = true;
				}
			}
			return flag;
		} else
			return flag;
	}

	/**
	 * @param sDateStr
	 *            待判断的日期字符串
	 * @param sFormatStr
	 *            判断格式
	 * @return
	 */
	public static boolean isDateFormat(String sDateStr, String sFormatStr) {
		boolean result = false;
		if (sDateStr != null) {
			// A blank format falls back to yyyy-MM-dd. parse only needs a matching leading part
			// and is lenient by default, so trailing text after a valid date still returns true.
			String fmt = sFormatStr == null || "".equals(sFormatStr.trim()) ? SHORT_DATE_FMT
					: sFormatStr;
			SimpleDateFormat formatter = new SimpleDateFormat(fmt);
			try {
				formatter.parse(sDateStr);
				result = true;
			} catch (ParseException e) {
				result = false;
			}
		}
		return result;
	}

	/**
	 * @return 返回日期 Date
	 */
	public static Date StringToDate(String strDate, String strFmt) {
		String fmt = isNullOrEmpty(strFmt) ? SHORT_DATE_FMT : strFmt;
		SimpleDateFormat formatDate = new SimpleDateFormat(fmt);
		Date time = null;
		try {
			// A parse failure is rethrown unchecked as IllegalArgumentException, so callers need
			// no ParseException handling.
			time = formatDate.parse(strDate);
		} catch (ParseException e) {
			throw new IllegalArgumentException(e);
		}
		return time;
	}

	/**
	 * @param date
	 *            基础日期
	 * @param iNum
	 *            往后或往前几天,负数则是往前n天,正数往后n天
	 * @return yyyy-MM-dd格式的日期字符串 获得日期基准天数的iNum天后的日期
	 */
	public static String getAfterOrBeForDateStr(Date date, int iNum) {
		// A null date means now. Calendar.add rolls over months and years, so iNum -1 gives the
		// previous day even across a month boundary. The result is always yyyy-MM-dd.
		Date date1 = date == null ? new Date() : date;
		Calendar calendar = Calendar.getInstance();
		calendar.setTime(date1);
		calendar.add(Calendar.DATE, iNum);
		return getDateByFormat(calendar.getTime(), SHORT_DATE_FMT);
	}

	/**
	 * @param sFormatStr
	 *            日期格式 获取当前日期 格式自定义
	 */
	public static String getDateByFormat(String sFormatStr) {
		// A blank format falls back to yyyy-MM-dd HH:mm:ss, and the current time is formatted.
		String fmt = sFormatStr == null || "".equals(sFormatStr.trim()) ? LONG_DATE_FMT
				: sFormatStr;
		Date currentTime = new Date();
		SimpleDateFormat formatter = new SimpleDateFormat(fmt);
		return formatter.format(currentTime);
	}

	/**
	 * 获取 yyyy/MM/dd HH:mm:ss 格式的日期
	 * 
	 * @param date
	 * @return
	 */
	public static String getDateByFormat(Date date) {
		if (date == null)
			return null;
		SimpleDateFormat formatter = new SimpleDateFormat(LONG1_DATE_FMT);
		return formatter.format(date);
	}

	/**
	 * 获取日期 格式自定义
	 * 
	 * @param date
	 * @return
	 */
	public static String getDateByFormat(Date date, String sFormatStr) {
		if (date == null)
			return null;
		String fmt = isNullOrEmpty(sFormatStr) ? SHORT_DATE_FMT : sFormatStr;
		SimpleDateFormat formatter = new SimpleDateFormat(fmt);
		return formatter.format(date);
	}

	public static String getCurrLongDate() {
		return getDateByFormat(StringUtil.LONG_DATE_FMT);
	}

	/**
	 * 通过用户id生成记录主键
	 * 
	 * @param sUserId
	 * @return
	 */
	public static String getUUID(String sUserId) {
		Date currentTime = new Date();
		// The key is the id followed by 17 timestamp digits, so two calls with the same id in the
		// same millisecond return the same string.
		SimpleDateFormat formatter = new SimpleDateFormat("yyyyMMddHHmmssSSS");
		String dateString = formatter.format(currentTime);
		return sUserId + dateString;
	}

	/**
	 * @return 获取uuid
	 */
	public static String getUUID() {
		// A random UUID with its dashes removed leaves 32 hex characters.
		return UUID.randomUUID().toString().replace("-", "");
	}

	/**
	 * @param d
	 *            double numer
	 * @param fNumber
	 *            number of decimal digits
	 * @return formatted string
	 */
	public static String double2String(double d, int fNumber) {
		// A negative count is treated as 0. For example, 2 builds "#0.##", so 3.14159 gives
		// "3.14", 2.5 gives "2.5" and 2.0 gives "2". DecimalFormat rounds half-even by default, so
		// 0.125 gives "0.12".
		if (fNumber < 0)
			fNumber = 0;
		String sPattern = "";
		switch (fNumber) {
		case 0:
			sPattern = "#0";
			break;
		default:
			sPattern = "#0.";
			StringBuffer sBuffer = new StringBuffer(sPattern);
			for (int i = 0; i < fNumber; i++)
				sBuffer.append('#');
			sPattern = sBuffer.toString();
		}
		DecimalFormat formatter = new DecimalFormat();
		formatter.applyPattern(sPattern);
		return formatter.format(d);
	}

	/**
	 * @param d
	 * @param fNumber
	 * @param defaultValue
	 * @return String
	 */
	public static String formattingDoubleString(String d, int fNumber,
			double defaultValue) {
		// Text that fails to parse uses defaultValue, but empty text gives 0 (see parseDouble).
		return double2String(parseDouble(d, defaultValue), fNumber);
	}

	/**
	 * @param s
	 *            String or StringBuffer number
	 * @param i
	 *            default int
	 * @return int else i
	 */
	public static int parseInt(String s, int i) {
		// Null, empty and unparsable text all return the given default i.
		if (!isNullOrEmpty(s)) {
			try {
				i = Integer.parseInt(s);
			} catch (Exception ex) {
				return i;
			}
		}
		return i;
	}

	/**
	 * @param s
	 *            String or StringBuffer number
	 * @return int
	 */
	public static int parseInt(String s) {
		int i = 0;
		if (isNullOrEmpty(s))
			i = 0;
		else {
			// Unlike the two-argument form, non-numeric text throws NumberFormatException.
			i = Integer.parseInt(s);
		}
		return i;
	}

	/**
	 * @param s
	 *            String or StringBuffer number
	 * @return double
	 */
	public static double parseDouble(String s) {
		double d = 0;
		if (isNullOrEmpty(s))
			d = 0;
		else {
			// Non-numeric text throws NumberFormatException. Only null and "" give 0.
			d = Double.parseDouble(s);
		}
		return d;
	}

	/**
	 * @param s
	 *            String or StringBuffer number
	 * @param d
	 *            default double
	 * @return double else
	 */
	public static double parseDouble(String s, double d) {
		// Null or "" gives 0 whatever d is. Only a parse failure returns d, so parseDouble("", 5)
		// is 0 and parseDouble("x", 5) is 5.
		if (isNullOrEmpty(s))
			d = 0;
		else {
			try {
				d = Double.parseDouble(s);
			} catch (Exception ex) {
				return d;
			}
		}
		return d;
	}

	/**
	 * @param sStartDate
	 *            open date
	 * @param sEndDate
	 *            end date
	 * @param dataFormat
	 *            date forat
	 * @return
	 */
	public static boolean isDateQualified(String sStartDate, String sEndDate,
			String dataFormat) {
		boolean result = false;
		SimpleDateFormat sdf = new SimpleDateFormat(dataFormat);
		// The result is true only when both dates parse and start is not after end. Equal dates
		// count as true.
		if (sStartDate == null || StringUtil.isNullOrEmpty(sStartDate)
				|| sEndDate == null || StringUtil.isNullOrEmpty(sEndDate)) {
			result = false;
		} else {
			try {
				long temp = sdf.parse(sStartDate).getTime()
						- sdf.parse(sEndDate).getTime();
				if (temp <= 0) {
					result = true;
				}
			} catch (ParseException e) {
				result = false;
			}
		}
		return result;
	}

	public static String getOrderID() {
		Date date = new Date();
		SimpleDateFormat df = new SimpleDateFormat("yyyyMMddHHmmssSSS");
		String temp_time = df.format(date);
		// A single digit 0 to 9 follows "O" and 17 timestamp digits, giving 19 characters.
		int temp_r = (int) (Math.random() * 10) % 10;
		return "O" + temp_time + temp_r;
	}

	public static long getMinutes(String start, String end) {
		// Either string failing to parse throws IllegalArgumentException.
		Date startDate = StringToDate(start, LONG_DATE_FMT);
		Date endDate = StringToDate(end, LONG_DATE_FMT);
		// Integer division truncates toward zero, so 90 seconds gives 1. An end before start gives
		// a negative count.
		return (endDate.getTime() - startDate.getTime()) / 60000;
	}

	// 根据type 命名
	public static String rename(String filename, String type) {
		Date date = new Date();
		String body = "";
		String ext = "";
		// The extension is taken from the last dot, so "a.b.png" keeps ".png". Both branches use
		// the millisecond time as the body, so rename("x.png", "big") gives millis, 32 hex, then
		// "_big.png".
		int pot = filename.lastIndexOf(".");
		if (pot != -1) {
			body = date.getTime() + "";
			ext = filename.substring(pot);
		} else {
			body = new Date().getTime() + "";
		}
		return body + getUUID() + "_" + type + ext;
	}

	// 获取长图 根据type 命名
	public static String longName(String filename, String type) {
		String body = "";
		String ext = "";
		int pot = filename.lastIndexOf(".");
		// For example, "photo.jpg" with "_l" gives "photo_l.jpg". Without a dot, body and
		// extension are both empty and only type is returned.
		if (pot != -1) {
			body = filename.substring(0, filename.lastIndexOf("."));
			ext = filename.substring(pot);
		}
		return body + type + ext;
	}

	// 获取短图 根据宽高命名
	public static String shortName(String filename, String width, String height) {
		String body = "";
		String ext = "";
		int pot = filename.lastIndexOf(".");
		if (pot != -1) {
			body = filename.substring(0, filename.lastIndexOf("."));
			ext = filename.substring(pot);
		}
		// For example, "photo.jpg" with 100 and 80 gives "photo100-80.jpg".
		return body + width + "-" + height + ext;
	}

	// 随机命名机构代码图片
	public static String getName() {
		String ext = ".jpg";
		Date date = new Date();
		String body = date.getTime() + "";
		// The name is millis plus 32 hex characters and always ends in "_.jpg".
		return body + getUUID() + "_" + ext;
	}

	public static void string2file(String fileString, String filepath) {
	}

	/**
	 * 根据指定长度生成字母和数字的随机数
	 * 
	 * @param length
	 *            生成随机数的长度
	 * @return
	 */
	public static String getCharAndNumr(int length) {
		String val = "";
		Random random = new Random();
		for (int i = 0; i < length; i++) {
			// 生成字母还是数字字符
			String charOrNum = random.nextInt(2) % 2 == 0 ? "char" : "num";
			if ("char".equalsIgnoreCase(charOrNum)) {
				int choice = 65; // 大写
				// 产生A~Z的ascii码
				val += (char) (choice + random.nextInt(26));
			} else if ("num".equalsIgnoreCase(charOrNum)) {
				// 产生0~9之间的数字
				val += String.valueOf(random.nextInt(10));
			}
		}
		return val;
	}

	// 转义单引号,防止拼接的HQL被注入
	private static String escapeHql(String s) {
		// Doubling each single quote keeps the value inside the quoted HQL literal.
		return s == null ? null : s.replace("'", "''");
	}

	public static String getHqlBySex(String sex) {
		String hql = "";
		// "0", null or "" adds no clause. Any other value becomes an equality test on ud.sex.
		if (!StringUtil.equals("0", sex) && !isNullOrEmpty(sex)) {
			hql = "and ud.sex = '" + escapeHql(sex) + "'";
		}
		return hql;
	}

	public static String getHqlByAge(String age) {
		String hql = "";
		// "0" means no filter.
		if (!StringUtil.equals("0", age)) {
			// Codes 1 to 5 map to fixed age bands. Any other value, including null or "", leaves
			// the clause empty.
			if (StringUtil.equals("1", age)) {
				hql = "and  (ud.age between '0' and '20')";
			} else if (StringUtil.equals("2", age)) {
				hql = "and  (ud.age between '20' and '25')";
			} else if (StringUtil.equals("3", age)) {
				hql = "and  (ud.age between '25' and '30')";
			} else if (StringUtil.equals("4", age)) {
				hql = "and  (ud.age between '30' and '35')";
			} else if (StringUtil.equals("5", age)) {
				hql = "and  ud.age > '35'";
			}
		}
		return hql;
	}

	public static String getHqlByAddress(String address) {
		String hql = "";
		// "0" means no clause. Otherwise all spaces are removed before escaping, so " Guang dong "
		// matches "Guangdong".
		if (!StringUtil.equals("0", address)) {
			hql = "and ud.province = '" + escapeHql(address.replace(" ", "")) + "'";
		}
		return hql;
	}

}
