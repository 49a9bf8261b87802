/*
 * Small static helpers: a timestamp string, thousands separators for digit strings, and
 * dip-to-pixel conversions by screen density.
 */
package app.Config;

import android.content.Context;

import java.text.SimpleDateFormat;
import java.util.Calendar;

public class Util {

	public static String getDateTime() {
		Calendar c = Calendar.getInstance();

		SimpleDateFormat df = new SimpleDateFormat("yyyy/MM/dd HH:mm:ss");
		String strDate = df.format(c.getTime());

		return strDate;
	}
	
	/**
	 * 10000 =>10,000
	 * @param szString 입력스트링
	 * @return 
	 */
	public static String stringConverter(String szString){
		int i;
		int count;
		
		StringBuffer sb = new StringBuffer();
		
		sb.append(szString.toString());
		
		count = 1;
		// Scans from the right, putting a comma before every third digit from the end; an insert
		// never shifts the lower indices still to visit, e.g. "1234567" gets commas at 4 then 1,
		// giving "1,234,567".
		for(i = szString.length()-1;i >= 0; i--){
			if((count % 3) == 0 && i != 0){
				sb.insert(i,",");
			}
			count++;
		}
		return sb.toString();
	}

	/** 
	 * Dip 픽셀을 스트린 픽셀로 변환
	 * @param context 컨택스트
	 * @param Dip dip 픽셀값
	 * @return 스트린 픽셀값
	 */
	public static int DipToPixel(Context context, int Dip) { 
		int value; 
		float scale =context.getResources().getDisplayMetrics().density; 
		// Adding 0.5 before truncating rounds to the nearest whole pixel, e.g. 11 dip at density
		// 1.5 is 16.5, plus 0.5 gives 17.
		value = (int)((Dip * scale) + 0.5f); 
		return value; 
	} 
	
	/**
	 * 스트린서 픽셀을 dip 픽셀로 변환
	 * @param context 컨택스트
	 * @param pixel 스트린 픽셀값
	 * @return dip 픽셀값
	 */
	public static int PixelToDip(Context context, int pixel) { 
		float scale = context.getResources().getDisplayMetrics().density; 
		return (int)((pixel / scale) + 0.5f);
	}
	 
}
