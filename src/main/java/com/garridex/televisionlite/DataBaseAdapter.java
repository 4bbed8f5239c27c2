package com.garridex.televisionlite;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * 
 * To create and insert values to DataBase
 *
 */
public class DataBaseAdapter
{
	final String DATABASE_NAME="televisionAppDatabase.db";
	/**
	 * onUpgrade does nothing, so raising this version leaves the existing table and rows
	 * unchanged.
	 */
	private final int DATABASE_VERSION = 1;
	private final String TABLE_NAME = "television";
	private final String YOUTUBEENABLED = "youtubeEnabled";
	/**
	 * One text column and no key, so every insert adds a row, duplicates included.
	 */
	private final String CREATE_TELEVISION_TABLE =
					"create table "+TABLE_NAME+" ("+YOUTUBEENABLED+" text not null);";
	int no_rows=0;
	private DatabaseHelper mDbHelper;
	private SQLiteDatabase mDb;
	private Cursor mCursor;
	Context cntxt;

    /**
     * Opening the writable database creates the table on first run. no_rows holds the row count at
     * that moment.
     */
    DataBaseAdapter(Context arg_cntxt)
    {//constructor initialize input context, database helper class, count rows
    	cntxt = arg_cntxt;
    	mDbHelper = new DatabaseHelper(cntxt);
    	mDb=mDbHelper.getWritableDatabase();
		mCursor = mDb.query(TABLE_NAME,new String[] {YOUTUBEENABLED},null,null,null,null,null);
		no_rows=mCursor.getCount();
		if(mCursor!=null)
		{//if cursor not null then deactive and close cursor
			mCursor.deactivate();
			mCursor.close();
		}
    	
    }
    private class DatabaseHelper extends SQLiteOpenHelper
    {//inner class with constructor for database conection etc.,
    	DatabaseHelper(Context context)
    	{
    		super(context, DATABASE_NAME,null,DATABASE_VERSION);
    	}
    	public void onCreate(SQLiteDatabase db)
    	{
    		//on create database and execute string query for create table
    		db.execSQL(CREATE_TELEVISION_TABLE);
    	}
    	public void onUpgrade (SQLiteDatabase db,int oldVersion, int newVersion)
    	{
    	}
    }
    
  
    /**
     * Returns the new row id as an int, or -1 if the insert failed. no_rows is refreshed
     * afterwards.
     */
    public int insert(String youtubeStatus)
	{//insert youtube status to table
    	ContentValues content = new ContentValues();
    	content.put(YOUTUBEENABLED, youtubeStatus);
		int rows = (int)mDb.insert(TABLE_NAME, null, content);//inserts content values
		if(mCursor!=null)
			mCursor.close();
		mCursor = mDb.query(TABLE_NAME,new String[] {YOUTUBEENABLED},null,null,null,null,null);
		no_rows=mCursor.getCount();
		return rows;
	}
    
    /**
     * The cursor stays owned by this adapter. It is closed when the next query replaces it, or by
     * closeAll.
     */
    public Cursor getTVData()
	{//get tv data from table using cursor
		if(mCursor!=null)
			mCursor.close();
      	mCursor = mDb.query(TABLE_NAME,new String[] {YOUTUBEENABLED},null,null,null,null,null);//selecting data from tv table colomn of youtubeEnabled
      	no_rows=mCursor.getCount();//counts no of rows
    	return mCursor;
	}
       
    /**
     * A cached count from the last query, not a fresh count.
     */
    public int getTableCount()
	{//gettable count
    	System.out.println("Table count is ->"+no_rows);
		return no_rows;
	}
    

    /**
     * Exceptions while closing are printed and swallowed.
     */
    public void closeAll()
    {//database and cursor closing
    try
    {
      if(mCursor!=null)
      {
      mCursor.deactivate();
      mCursor.close();
      }
     if(mDb != null)
     {
     mDb.close();
     mDbHelper.close();
     }
    }
    catch(Exception e)
    {
    	System.out.println("Got exception at closing databases->"+e);
    }
    }
}
