/*
 * String helpers: a lenient float parser, HTML entity escaping and unescaping, and width counting
 * in which each character costs 1 or 2 units. toMessageFormat, txtCount and txtSubstring share one
 * rule after removing line breaks. A character costs 1 if it encodes to one byte in the default
 * charset or matches REGEX, and 2 otherwise.
 */
package jp.bralerex.dsc.util;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class ConvertUtils {
	private static final String TAG = ConvertUtils.class.getSimpleName();
	private static final String REGEX = "^[｡-ﾟ+]+$";
	/**
	 * Keeps only the first dot as the decimal point and removes later dots, so "1.2.3" parses as
	 * 1.23.
	 */
	public static float getFloat(String str) {
		String[] strs = str.split("\\.", 2);
		str = strs.length > 1 ? strs[0] + "." + strs[1].replaceAll("\\.", "") : strs[0];
		return Float.parseFloat(str);
	}
	/**
	 * & is replaced first so the entities added afterwards are not escaped again. Null or empty
	 * input is returned as is.
	 */
	public static String html_escape(String escapeTarget){
		String result = "";
		if(escapeTarget != null && !"".equals(escapeTarget)){
			result = escapeTarget.replaceAll("&", "&amp;");
			result = result.replaceAll("<", "&lt;");
			result = result.replaceAll(">", "&gt;");
			result = result.replaceAll("\"", "&quot;");
			result = result.replaceAll("'", "&#39;");
		}else{
			result = escapeTarget;
		}
		return result;
	}
	/**
	 * &amp; is decoded last, so "&amp;lt;" becomes "&lt;" rather than "<".
	 */
	public static String html_unescape(String escapeTarget){
		String result = "";
		if(escapeTarget != null && !"".equals(escapeTarget)){
			result = escapeTarget.replaceAll("&lt;", "<");
			result = result.replaceAll("&gt;", ">");
			result = result.replaceAll("&quot;", "\"");
			result = result.replaceAll("&#39;", "'");
			result = result.replaceAll("&amp;", "&");
		}else{
			result = escapeTarget;
		}
		return result;
	}
	public static Boolean isHalfWidthAlphanumeric(String str){
		if(str == null || str.length() == 0){
			return true ;
		}
		// Compares the character count with the byte count in the platform default charset; equal
		// counts mean every character took one byte.
		if (str.length() != str.getBytes().length) {
			return false;
		}
		return true ;
	}
	private static String stripLF(String str){
		return	str.replaceAll("\r\n", "")
		.replaceAll("\n", "");
	}
	public static String toMessageFormat(String str){
		str =stripLF(str);
		int lineCount = 0 ;
		char [ ] ca = str.toCharArray();
		StringBuffer result = new StringBuffer();
		int displayLine = 20 ;
		for(int i=0 ; i<ca.length ; i++){
			if(lineCount != 0 && (lineCount >= displayLine)){
				result.append("\n");
				lineCount = 0;
			}
			Pattern p = Pattern.compile(REGEX);
			Matcher m = p.matcher(String.valueOf(ca[i]));
			if(isHalfWidthAlphanumeric(String.valueOf(ca[i]))){
				lineCount++;
			}else if (m.find()){
				lineCount++;
			}else{
				lineCount += 2 ;
			}
			result.append(ca[i]);
		}
		return result.toString();
	}
	public static int txtCount(String str){
		int lineCount = 0;
		str = stripLF(str);
		char [] ca = str.toCharArray();
		for(int i=0 ; i<ca.length ; i++){
			Pattern p = Pattern.compile(REGEX);
			Matcher m = p.matcher(String.valueOf(ca[i]));
			if(isHalfWidthAlphanumeric(String.valueOf(ca[i]))){
				lineCount++;
			}else if (m.find()){
				lineCount++;
			}else{
				lineCount += 2 ;
			}
		}
		return lineCount;
	}
	/**
	 * max is doubled, so it counts double-width characters: max 5 keeps characters while the
	 * running width stays within 10 units. The result runs from begin to the last kept character,
	 * both indices measured after line breaks are removed.
	 */
	public static String txtSubstring(String str, int begin ,int max){
		str = stripLF(str);
		int lineCount = 0;
		max = max * 2 ;
		int counter = 0 ;
		char [] ca = str.toCharArray();
		for(int i=0 ; i<ca.length ; i++){
			Pattern p = Pattern.compile(REGEX);
			Matcher m = p.matcher(String.valueOf(ca[i]));
			if(isHalfWidthAlphanumeric(String.valueOf(ca[i]))){
				lineCount++;
			}else if (m.find()){
				lineCount++;
			}else{
				lineCount += 2 ;
			}
			if( lineCount <= max) {
				counter+=1;
			}else{
				break;
			}
		}
		return str.substring(begin, counter);
	}
}
