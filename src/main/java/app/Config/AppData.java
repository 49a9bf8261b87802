/*
 * Keeps one static SQLite handle for the app_data message table. openDatabase must run first;
 * createTable then builds the table only when sqlite_master has no row for it. The count, insert
 * and purge methods all use that same handle until closeDatabase releases it. Each write runs in
 * its own transaction, which is rolled back when an exception is caught before
 * setTransactionSuccessful, and failures are only logged, never rethrown.
 */
package app.Config;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

public class AppData  {

	private static String mCode = null;
	/**
	 * Set to 1 after each successful addAppdata insert; nothing in this class sets it back.
	 */
	private static int mCnt = 0;
	/**
	 * Shared by every static method and stays null if openDatabase fails; createTable, purgeTable
	 * and addAppdata then throw NullPointerException, while selectAppdataCount catches it and
	 * returns 0.
	 */
	private static SQLiteDatabase db = null;
	private String c2dm_reg_id = null;
	/**
	 * db open
	 */
	public static void openDatabase() {
		
		Log.d( "kapps", "openDatabase.." );
		
		try
		{
			db = SQLiteDatabase.openDatabase("/data/data/app.Ixvelio/app_data", null,
					SQLiteDatabase.CREATE_IF_NECESSARY);
			Log.d( "kapps", "DB open success.." );
			
		}catch( Exception e ) {
			Log.d( "kapps", e.getMessage() );
		}
	}
	
	public static void createTable() {
		
		Log.d("", "createTable..#1");
		int tableCnt = 1;
		// No row, or a row with a null name, both mean the table is absent, and either case
		// triggers the create below.
		Cursor c = db.rawQuery( "SELECT name FROM sqlite_master WHERE type='table' AND name = 'app_data'", null );
		if( c.moveToFirst() )
        {
			Log.d("", "createTable..#2");
			Log.d("", "Table Check=" + c.getString( 0 ) );
            if( c.getString( 0 ) == null ) {
            	tableCnt = 0;
            }
        } else {
        	tableCnt = 0;	
        }
		c.close();
		
		if( tableCnt == 0 ) {
	
			db.beginTransaction();		
			try {     
					
					// Every column but idx is text; addAppdata never fills resp_type, resp_content
					// or resp_datetime.
					String sql_query = "create table app_data (" +
											"idx integer PRIMARY KEY autoincrement," +
											"msg_idx text," +
											"send_mb_id      text," +
											"send_mb_name      text," +
											"msg_type text," +
											"msg_content  text," +
											"item_cnt  text," +										
											"send_datetime     text," +
											"resp_type text," +
											"resp_content text," +
											"resp_datetime text" +
										");";
					db.execSQL( sql_query );
					db.setTransactionSuccessful();
					
					Log.d("", "app_data Table created..");
			}
			catch(Exception e)
			{
				Log.d( "kapps", e.getMessage() );
			}
			finally
			{
				db.endTransaction();
			}
		}
		
	}
	
	/**
	 * Purge
	 */
	public static void purgeTable() {	
		
		Log.d( "kapps", "purgeTable .." );


			db.beginTransaction();		
			try {
					String sql_query = "delete from app_data;";
					db.execSQL( sql_query );
					db.setTransactionSuccessful();				
					
					Log.d( "kapps", "app_data Table purged.." );
			}
			catch(Exception e)
			{
				Log.d( "kapps", e.getMessage() );
			}
			finally
			{
				db.endTransaction();
			}

	}
	
	/**
	 * AppData Table에 있는 자료수
	 * @return count
	 */
	public static int selectAppdataCount( String pMsgType ) {
		int iCnt 	= 0;
		
		try {
			
				Cursor c1;
				String[] columns = new String[] {"idx", "msg_type", "msg_content"};
				// String.valueOf turns a null type into the text "null", so a null argument
				// matches only rows holding that literal.
				c1 = db.query("app_data", columns, " msg_type = ?", new String[] { String.valueOf(pMsgType) }, null, null, "idx");
				// The count is the cursor's row count, not a COUNT(*) query; 0 is returned if the
				// query throws.
				iCnt = c1.getCount();		
				Log.d("kapps", "app_data record count=" + mCnt );
				
				c1.close();

		} catch(Exception e) {
			Log.d( "kapps", e.getMessage() );
		}
		
		return iCnt;
	}
	
	
	public static void addAppdata( String p_msg_idx, String p_send_mb_id, String p_send_mb_name, String p_msg_type, String p_msg_content, String p_item_cnt ) {
		

		Log.d( "kapps", "addAppdata.." );
		
		db.beginTransaction();
		try
		{
			String sql_query = "insert into app_data (" 						
								+ " msg_idx, send_mb_id, send_mb_name, msg_type, msg_content,"				
								+ "   item_cnt, send_datetime" +  " )"   
								+ "values(" 							
								+ "?,"  
			                    + "?,"
			                    + "?," 
			                    + "?," 
			                    + "?," 
			                    + "?," 			                     
			                    + " datetime() " 
							+ ");";
			
			Log.d( "kapps", sql_query );
						
			// The six values bind the placeholders in order, and send_datetime is filled by
			// SQLite's datetime(), which gives the current UTC time.
			db.execSQL( sql_query, new Object[] { p_msg_idx, p_send_mb_id, p_send_mb_name, p_msg_type, p_msg_content, p_item_cnt } );
			db.setTransactionSuccessful();
			
			Log.d( "kapps", "app_data insert ok.." );		
			mCnt = 1;

		}catch( Exception e ) {
			Log.d( "kapps", e.getMessage() );
		}
		finally
		{
			db.endTransaction();
		}
		
	}

	
	/**
	 * db close
	 */
	public static void closeDatabase() {
		if( db != null ) {
			// Nulling db makes a second call do nothing and means openDatabase must run before
			// further use.
			db.close();
			db = null;
		}
	}
}
