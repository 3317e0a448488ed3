package com.garlavo.util;

/**
 * Parses string values without throwing exceptions.
 */
public class ValueParser {

	/**
	 * Static implementation for the default method for the parseBoolean
	 * function.
	 * 
	 * @param val
	 *            String to be parsed.
	 * @return boolean value for the string representation, default false.
	 */
	public static boolean parseBoolean(String val) {
		// Null, blank and unparseable input all give false.
		return parseBoolean(val, false);
	}
	
	
	/**
	 * This function parse string to a boolean that represent the value. If a
	 * null or empty value is given then it will return the default value.
	 * 
	 * @param val
	 *            String to be parsed.
	 * @param defaultValue
	 *            returned when the string is null or empty
	 * @return boolean value for the string representation.
	 */
	public static boolean parseBoolean(String val, boolean defaultValue){
		boolean r = defaultValue;
		if(val==null){
			return r;
		}
		
		val = val.trim();
		if(val.length() == 0){
			return r;
		}
		
		try{
			// Integer text maps by sign, so "5" is true and "0" or "-3" is false. Other text goes
			// to Boolean.parseBoolean, where only "true" in any case is true. Text beyond int
			// range, such as "99999999999", therefore gives false.
			r = (Integer.parseInt(val) > 0);
		}catch(NumberFormatException e){
			r = Boolean.parseBoolean(val);
		}
		return r;
	}
	
	/**
	 * This function parse an string to an int. If the parsing fails, then the
	 * default value will be returned.
	 * 
	 * @param val
	 *            String to be parsed.
	 * @param defaultValue
	 *            when parse error, return it as the result
	 * @return integer value for the string representation, default default value.
	 */
	public static int parseInt(String val, int defaultValue) {
		// Input is trimmed first, so " 42 " gives 42. Out-of-range text such as "3000000000"
		// returns defaultValue.
		int r = defaultValue;
		
		if(val == null){
			return r;
		}
		
		val = val.trim();
		if (val.length() == 0){
			return r;
		}
		
		try {
			r = Integer.parseInt(val);
		} catch (NumberFormatException e) {
			return r;
		}
		return r;
	}
	
	/**
	 * Null, blank or unparseable input gives 0.
	 */
	public static long parseLong(String val){
		return parseLong(val, 0);
	}
	
	public static long parseLong(String val, long defaultValue){
		long r = defaultValue;
		if(val == null)
			return r;
		
		val = val.trim();
		if (val.length() == 0){
			return r;
		}
		
		try {
			r = Long.parseLong(val);
		} catch (NumberFormatException e) {
			return r;
		}
		return r;
	}
}
