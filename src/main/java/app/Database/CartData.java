/*
 * Stores shopping-cart rows in one SQLite file through static methods that share a single database
 * handle and a single cursor over the whole cart table. restore or createDatabase must run before
 * the other methods, which use db directly, and most reads first call refreshDatabase to requery,
 * so positions from compareCart and readCart index that fresh cursor. addCart, deleteRecord and
 * updateDatabase match rows by g_code, but updateRecord matches by idx. Errors are mostly
 * swallowed, so callers read failure from a false, null, -1 or 0 result.
 */
package app.Database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import app.Config.Conn;
import app.Item.ItemEx;

public class CartData implements Conn {
	
	private static SQLiteDatabase db = null;
	/**
	 * Shared cursor over every cart row; refreshDatabase replaces it, and compareCart leaves it
	 * positioned on its match.
	 */
	private static Cursor mCursor = null;
	private static String mTableName = "cart";
	private static String dbName = null;
	private final Context hContext;
	
	public CartData(Context context) {
		super();
		this.hContext = context;
	}

	/**
	 * db open
	 */
	public static void openDatabase()
	{
		try
		{
			// Closing first means an earlier handle is not left open when db is replaced; open
			// failures are silently dropped.
			if(db != null && db.isOpen()) db.close();
			db = SQLiteDatabase.openDatabase("/data/data/app.Ixvelio/Cartdb3", null, SQLiteDatabase.CREATE_IF_NECESSARY);
			
		}catch(Exception e)
		{
		}
	}
	
	
	/**
	 * db를 열고 커서를 읽는다. 실패하면 테이블을 만든 뒤 다시 시도
	 */
	public static void restore() {
		try
		{
			db = SQLiteDatabase.openDatabase("/data/data/app.Ixvelio/Cartdb3", null, SQLiteDatabase.CREATE_IF_NECESSARY);
			// If the table is missing, the query throws, the catch creates the table, and the
			// whole open-and-query is retried.
			mCursor = db.query(mTableName, null, null, null, null, null, null);
			
		}catch(Exception e)
		{
			createDatabase();
			restore();
		}
	}
	
	
	/**
	 * 카트에 아이템 insert
	 */
	public static void insertRecord(ItemEx.Product product) {
		
		Log.d( "kapps", "insertRecord.." );
		
		
		db.beginTransaction();
		try
		{
			String sql_query = "insert into cart ( " 						
								+ "idx, c_code, g_code, g_img, g_price, g_name, quantity"	+ " )"   
								+ "values(" 							
								+ "?,"  
			                    + "?,"
			                    + "?," 
			                    + "?," 
			                    + "?," 
			                    + "?," 
			                    + "?" + 
								");";
			
			Log.d( "kapps", sql_query );
						
			// SQLite column names are case-insensitive, so quantity here fills the QUANTITY
			// column; _id is assigned by autoincrement, while idx is whatever text the product
			// carries.
			db.execSQL( sql_query, new Object[] { product.idx, product.c_code, product.g_code, product.g_img, product.g_price, product.g_name, product.quantity } );
			db.setTransactionSuccessful();
			
			Log.d( "kapps", "insertRecord insert ok.." );
		
		}catch( Exception e ) {
			
		}
		finally
		{
			db.endTransaction();
		}
		
	}
	
	/**
	 * 카트에 저장되어있는 기존아이템의 수량을 update
	 */
	public static void updateRecord( ItemEx.Product product ) {
		
		Log.d( "kapps", "insertRecord.." );
		
		
		db.beginTransaction();
		try
		{
			String sql_query = "update cart set " 						
								+ " quantity = ?" 		
								+ " where idx = ?";
								
			Log.d( "kapps", sql_query );
						
			// Every row sharing this idx gets the new quantity, and nothing changes if none match.
			db.execSQL( sql_query, new Object[] { product.quantity, product.idx } );
			db.setTransactionSuccessful();
			
			Log.d( "kapps", "insertRecord insert ok.." );
		
		}catch( Exception e ) {
			
		}
		finally
		{
			db.endTransaction();
		}		
	}
	
	/**
	 * Purge
	 */
	public static void purgeTable() {	
		
		if(db != null && db.isOpen()) db.close();
		db = SQLiteDatabase.openDatabase("/data/data/app.Ixvelio/Cartdb3", null, SQLiteDatabase.CREATE_IF_NECESSARY);
		
		int tableCnt = 1;
		Log.d("", "createTable..#1");
		Cursor c = db.rawQuery( "SELECT name FROM sqlite_master WHERE type='table' AND name = 'cart'", null );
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
		
		// Deletes every row only when the table exists; with no table, nothing is created or
		// deleted.
		if( tableCnt == 1 ) {
				db.beginTransaction();		
				try {
						String sql_query = "delete from cart where 1=1 ";
						
						Log.d( "kapps", sql_query );					
						db.execSQL( sql_query );
						db.setTransactionSuccessful();				
						
						Log.d( "kapps", "purge ok.." );
				}
				catch(Exception e)
				{
					
				}
				finally
				{
					db.endTransaction();
				}
		}
	}
	
	/**
	 * db에 장바구니 아이템 추가
	 * @param cv
	 * @return
	 */
	public static boolean addCart(ContentValues cv) {
		
		boolean result = false;

		Log.d("kapps", "addCart ");
		
		String code = cv.getAsString("g_code");
		// compareCart both finds the row and leaves mCursor on it, and the quantity read below
		// depends on that; anything that requeries in between would lose that position.
		int index = compareCart(code);
		
		try
		{
			if(index != -1) {
				
				//UPDATE
				String quantity =
						mCursor.getString(mCursor.getColumnIndex("QUANTITY"));
				// Quantities are stored as text, so both are parsed and summed, e.g. a stored "2"
				// plus a new "3" becomes "5"; a missing or non-numeric value throws
				// NumberFormatException, and the method returns false. The caller's cv is changed
				// in place.
				int count = Integer.parseInt(quantity) + Integer.parseInt(cv.getAsString("QUANTITY"));//장바구니에 기존아이템과 새로운 아이템을 합산
				cv.remove("QUANTITY");//현재아이템을 cv에서 지움
				cv.put("QUANTITY", Integer.toString(count));//합산된 아이템을 cv에 집어넣음
				
				if(db.update(mTableName, cv, "g_code=?", new String[] { code } ) != -1) {
					Log.d("kapps", "update ok..");
				}
				else {
					return result;
				}
			}
			else {
				//INSERT
				if(db.insert(mTableName, null, cv) != -1) {
					Log.d("kapps", "insert ok..");
				}
				else {
					return result;
				}
			}
		}catch (Exception e) {
			return result;
		}
		
		return true;
	}
	
	/**
	 * 장바구니 테이블에서 아이템 1개 읽기
	 * @param position
	 * @return
	 */
	public static ItemEx.Product readCart(int position) {
		ItemEx.Product product = new ItemEx.Product();
		refreshDatabase();
		try
		{
			// No ORDER BY is given, so a position follows the row order SQLite returns; an
			// out-of-range position gives null.
			if(mCursor.moveToPosition(position)) {
				product.idx = mCursor.getString(mCursor.getColumnIndex("idx"));
				product.c_code = mCursor.getString(mCursor.getColumnIndex("c_code"));
				product.g_code = mCursor.getString(mCursor.getColumnIndex("g_code"));
				product.g_img = mCursor.getString(mCursor.getColumnIndex("g_img"));
				product.g_price = mCursor.getString(mCursor.getColumnIndex("g_price"));
				product.g_name = mCursor.getString(mCursor.getColumnIndex("g_name"));
				product.quantity = mCursor.getString(mCursor.getColumnIndex("QUANTITY"));
				return product;
			}
		}catch (Exception e) {
		}
        return null;
	}
	
	/**
	 * DB RECORD COUNT
	 */
	public static int getCount()
	{
		refreshDatabase();
		int _count = 0;
		try
		{
			_count = mCursor.getCount();
		}catch(Exception e)
		{
			//ignor
		}
		return _count;
	}
	
	/**
	 * database is open or not
	 * @return
	 */
	public static boolean isCartDatabaseOpen()
	{
		// Throws NullPointerException once closeDatabase has set db to null.
		return db.isOpen();
	}
	
	/**
	 * delete database record
	 * @param code
	 */
	public static void deleteRecord(String code)
	{
		try
		{
			// Removes every row with this g_code; failures are ignored.
			db.delete(mTableName, "g_code=?", new String[] { code });
		}catch (Exception e)
		{
			//ignor
		}

	}

	/**
	 * update database (g_code)
	 * @param gCode
	 * @param quantity
	 * @return
	 */
	public static boolean updateDatabase(String gCode, String quantity)
	{
		boolean result = false;
		
		try
		{
			ContentValues cv = new ContentValues();
			cv.put("QUANTITY", quantity);
			if(db.update(mTableName, cv, "g_code=?", new String[] { gCode }) == -1)
			{
				return result;
			}
		}catch (Exception e)
		{
			//ignor
		}
		return true;
	}

	/**
	 * clear shopping cart
	 */
	public static void clearCart()
	{
		try
		{
			// Drops the whole table, since SQLite matches CART to cart regardless of case; queries
			// then fail until createDatabase recreates it, for example through restore's retry.
			String query = "drop table CART";
			
			db.execSQL(query);
		}catch (Exception e)
		{
			//ignor
		}
	}
	
	/**
	 * database close
	 */
	public static void closeDatabase()
	{
		if(mCursor != null) mCursor.close();
		if(db.isOpen())
			db.close();
		
		// Nulling both means restore or createDatabase must run before the next use.
		db = null;
		mCursor = null;
	}
	
	/**
	 * refresh database
	 */
	public static void refreshDatabase()
	{
		try
		{
			// Closing the old cursor first leaves only one open; if the query then throws, mCursor
			// stays as the closed cursor.
			if(mCursor != null) mCursor.close();
			mCursor = db.query(mTableName, null, null, null, null, null, null);
		}catch(Exception e)
		{
			//ignor
		}
	}

	
	/**
	 * compare code  with database record
	 */
	public static int compareCart(String code)
	{		
		refreshDatabase();
		try
		{
			// An empty table fails moveToFirst and yields -1; otherwise the first matching
			// position is returned.
			if(mCursor.moveToFirst())
			{
				for(int i = 0; i < mCursor.getCount(); i++)
				{
					mCursor.moveToPosition(i);
					String localCode =
						mCursor.getString(mCursor.getColumnIndex("g_code"));
					
					//gcode값으로 동일한지 검사
					if(localCode.equals(code)) {
						return i;
					}
				}
			}
		}
		catch (Exception e)
		{
			//ignor
		}
		return -1;
	}

	/**
	 * database create
	 */
	public static void createDatabase()
	{		

		if(db != null && db.isOpen()) db.close();
		db = SQLiteDatabase.openDatabase("/data/data/app.Ixvelio/Cartdb3", null, SQLiteDatabase.CREATE_IF_NECESSARY);
		
		int tableCnt = 1;
		Log.d("kapps", "createTable..#1");
		Cursor c = db.rawQuery( "SELECT name FROM sqlite_master WHERE type='table' AND name = 'cart'", null );
		if( c.moveToFirst() )
        {
			Log.d("kapps", "createTable..#2");
			Log.d("kapps", "Table Check=" + c.getString( 0 ) );
            if( c.getString( 0 ) == null ) {
            	tableCnt = 0;
            }
        } else {
        	tableCnt = 0;	
        }
		c.close();
		
		if( tableCnt == 0 ) {
		
			db.beginTransaction();		
				
				try
				{
					// Every column is NOT NULL, so an insert missing any of them fails, and
					// through addCart that returns false.
					String sql_query = "create table " + mTableName + "( _id integer primary key autoincrement, "
					+ "idx text not null, " 
					+ "c_code text not null, "
					+ "g_code text not null, "
					+ "g_img text not null, "
					+ "g_price text not null, "
					+ "g_name text not null, "
					+ "QUANTITY text not null)";
								
					db.execSQL( sql_query );
					db.setTransactionSuccessful();
					
					Log.d("kapps", "app_data Table created..");
					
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
}
