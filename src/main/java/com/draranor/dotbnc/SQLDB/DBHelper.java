/*
 * Keeps the app's local SQLite store of notifications and promo codes. The open helper creates
 * both tables on first open and, on a version bump, rebuilds or extends one table chosen by two
 * constants. The other methods open the database through getWritableDatabase or
 * getReadableDatabase on each call and wrap inserts, single-column updates, deletes, counts and
 * queries. Methods that return a Cursor hand it to the caller, who must close it, while the
 * ArrayList readers close theirs. Several methods take a table name and match rows on the "id"
 * column, which both tables define, so they serve either table.
 */
package com.draranor.dotbnc.SQLDB;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import java.util.ArrayList;
import java.util.HashMap;

public class DBHelper extends SQLiteOpenHelper {

    //Database version
    public static final int DATABASE_VERSION = 2;
    /**
     * Picks the onUpgrade strategy: 1 drops and recreates a table, losing its rows, and 2 adds one
     * column with ALTER TABLE.
     */
    public static final int DATABASE_UPGRADE_TYPE = 1;
    /**
     * Picks the table onUpgrade acts on: 1 is Notifications, 2 is promoCodes.
     */
    public static final int DATABASE_UPGRADE_TN = 2;

    //Database name
    public static final String DATABASE_NAME = "MyAppDB.db";


    //Table name
    public static final String NOTIFICATIONS_TABLE_NAME="Notifications";
    public static final String PROMO_TABLE_NAME="promoCodes";


    //Table VALUES
     public static final String NOTIFICATIONS_COLUMN_ID="id";
     public static final String NOTIFICATIONS_COLUMN_TITLE="title";
     public static final String NOTIFICATIONS_COLUMN_BODY="body";
     public static final String NOTIFICATIONS_COLUMN_TIME="time";
     public static final String NOTIFICATIONS_COLUMN_TIME_AGO="timeAgo";
     public static final String NOTIFICATIONS_COLUMN_P_URL="promoURL";
     public static final String NOTIFICATIONS_COLUMN_QUESTIONS="questions";
     public static final String NOTIFICATIONS_COLUMN_TA="targetActivity";
     public static final String NOTIFICATIONS_COLUMN_TID="transactionID";
     public static final String NOTIFICATIONS_COLUMN_B_URL="bannerImg";
     public static final String NOTIFICATIONS_COLUMN_VIEWED="viewed";

     /**
      * Created only by the ALTER TABLE branch of onUpgrade (upgrade type 2, table 1); onCreate
      * does not create it.
      */
     public static final String NOTIFICATIONS_COLUMN_FOO="foo";


    /**
     * The same rule holds here: each value must match the promoCodes CREATE TABLE text.
     */
    public static final String PROMO_COLUMN_ID="id";
    public static final String PROMO_COLUMN_PROMO_ID="promo_id";
    public static final String PROMO_COLUMN_TITLE="title";
    public static final String PROMO_COLUMN_BODY="body";
    public static final String PROMO_COLUMN_TIME="time";
    public static final String PROMO_COLUMN_TIME_AGO="timeAgo";
    public static final String PROMO_COLUMN_EXPIRED ="expired";
    public static final String PROMO_COLUMN_P_URL="url";
    public static final String PROMO_COLUMN_P_IMG="image";
    public static final String PROMO_COLUMN_P_TYPE="type";
    public static final String PROMO_COLUMN_USED="used";
    public static final String PROMO_COLUMN_USEDON="usedOn";


    private HashMap hp;

    public DBHelper(Context context)
    {
        // No cursor factory is passed. The file is opened lazily on the first getWritableDatabase
        // or getReadableDatabase call, which is when onCreate or onUpgrade runs.
        super(context, DATABASE_NAME , null, DATABASE_VERSION);
    }

    @Override
    public void onCreate(SQLiteDatabase db)
    {

        // Runs once, when the database file does not exist yet. viewed and used default to 0, so
        // rows inserted without them start unread and unused.
        db.execSQL(
                "create table "+NOTIFICATIONS_TABLE_NAME+"(id integer primary key AUTOINCREMENT, title text,body text,time text, timeAgo text,promoURL text,questions text, targetActivity text,transactionID text,bannerImg text, viewed integer DEFAULT 0)"
        );
        db.execSQL(
                "create table "+PROMO_TABLE_NAME+"(id integer primary key AUTOINCREMENT, promo_id text,title text,body text,time text, timeAgo text,expired text,url text, image text, type text,used integer DEFAULT 0,usedOn text)"
        );

    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // The branch depends only on the two constants, not on oldVersion or newVersion. With type
        // 1 and table 2 the path is outer case 1, then inner case 2: promoCodes is dropped and
        // recreated with the same schema as onCreate, which clears its rows, while Notifications
        // keeps its data.
        switch (DATABASE_UPGRADE_TYPE)
        {
            case 1:

                switch (DATABASE_UPGRADE_TN)
                {
                    case 1:
                        db.execSQL("DROP TABLE IF EXISTS "+NOTIFICATIONS_TABLE_NAME);
                        db.execSQL("create table NOTIFICATIONS_TABLE_NAME (id integer primary key AUTOINCREMENT, title text,body text,time text,timeAgo text,promoURL text,questions text,targetActivity text,transactionID text,bannerImg text,viewed integer DEFAULT 0)");
                        break;
                    case 2:
                        db.execSQL("DROP TABLE IF EXISTS "+PROMO_TABLE_NAME);
                        db.execSQL("create table "+PROMO_TABLE_NAME+"(id integer primary key AUTOINCREMENT, promo_id text,title text,body text,time text, timeAgo text,expired text,url text, image text, type text,used integer DEFAULT 0,usedOn text)");
                        break;
                }
                break;
            // Existing rows keep their data and read NULL in the added column. SQLite rejects the
            // statement if the column is already present.
            case 2:
                switch (DATABASE_UPGRADE_TN)
                {
                    case 1:
                        db.execSQL("alter table " + NOTIFICATIONS_TABLE_NAME + "  add column " + NOTIFICATIONS_COLUMN_FOO + " TEXT default null");
                        break;
                    case 2:
                        db.execSQL("alter table " + PROMO_TABLE_NAME + "  add column " + PROMO_COLUMN_USEDON + " TEXT default null");
                        break;
                }


        }
    }




    //Insert a notification record
    public boolean insertNotification(String title, String body,String time,String timeAgo, String promoURL, String questions, String targetActivity, String transactionID, String bannerImg  )
    {
        // Every column except id and viewed is set: id comes from AUTOINCREMENT and viewed takes
        // its default 0. Null arguments are stored as NULL.
        SQLiteDatabase db = this.getWritableDatabase();
        ContentValues contentValues = new ContentValues();

        contentValues.put(NOTIFICATIONS_COLUMN_TITLE, title);
        contentValues.put(NOTIFICATIONS_COLUMN_BODY, body);
        contentValues.put(NOTIFICATIONS_COLUMN_TIME, time);
        contentValues.put(NOTIFICATIONS_COLUMN_TIME_AGO, timeAgo);
        contentValues.put(NOTIFICATIONS_COLUMN_P_URL, promoURL);
        contentValues.put(NOTIFICATIONS_COLUMN_QUESTIONS, questions);
        contentValues.put(NOTIFICATIONS_COLUMN_TA, targetActivity);
        contentValues.put(NOTIFICATIONS_COLUMN_TID, transactionID);
        contentValues.put(NOTIFICATIONS_COLUMN_B_URL, bannerImg);
        // insert returns the new row id, or -1 on failure. That value is dropped, so the method
        // returns true either way.
        db.insert(NOTIFICATIONS_TABLE_NAME, null, contentValues);
        return true;
    }

    public boolean insertPromoCode(String promo_id, String title, String body, String time , String timeAgo, String expired, String img, String url, String type, String used, String usedOn  )
    {
        // img is written to the image column and url to url, even though img comes before url in
        // the parameter list, so callers must pass them in this order.
        SQLiteDatabase db = this.getWritableDatabase();
        ContentValues contentValues = new ContentValues();
        contentValues.put(PROMO_COLUMN_PROMO_ID, promo_id);
        contentValues.put(PROMO_COLUMN_TITLE, title);
        contentValues.put(PROMO_COLUMN_BODY, body);
        contentValues.put(PROMO_COLUMN_TIME, time);
        contentValues.put(PROMO_COLUMN_TIME_AGO, timeAgo);
        contentValues.put(PROMO_COLUMN_EXPIRED, expired);
        contentValues.put(PROMO_COLUMN_P_URL, url);
        contentValues.put(PROMO_COLUMN_P_IMG, img);
        contentValues.put(PROMO_COLUMN_P_TYPE, type);
        // used arrives as text but the column is INTEGER; SQLite's type affinity stores numeric
        // text such as "1" as the integer 1.
        contentValues.put(PROMO_COLUMN_USED, used);
        contentValues.put(PROMO_COLUMN_USEDON, usedOn);
        // As with insertNotification, the insert result is not checked and true is returned.
        db.insert(PROMO_TABLE_NAME, null, contentValues);
        return true;
    }


    //get a notification row by its id
    public Cursor getData(int id)
    {
        SQLiteDatabase db = this.getReadableDatabase();

        // The int id is concatenated into the SQL, so the inserted text is only a number. The
        // result has zero or one row because id is the primary key, and the caller closes the
        // cursor.
        return db.rawQuery("select * from Notifications where id="+id+"", null);
    }
    public int numberOfRows()
    {
        SQLiteDatabase db = this.getReadableDatabase();
        // queryNumEntries returns a long count of Notifications rows, which is narrowed to int
        // here.
        int numRows = (int) DatabaseUtils.queryNumEntries(db, NOTIFICATIONS_TABLE_NAME);
        return numRows;
    }


    public int numberOfRows(String where)
    {
        SQLiteDatabase db = this.getReadableDatabase();
        // where is a WHERE clause without the keyword, for example "viewed = 0"; null counts every
        // row. No selection arguments are passed, so any values must be written into the text.
        int numRows = (int) DatabaseUtils.queryNumEntries(db, NOTIFICATIONS_TABLE_NAME,where);
        return numRows;
    }

    //to update only one value from the table
    public boolean updateTableValue(String TABLE_NAME, String COLUMN_NAME,int DATA, String WHERE)
    {
        // WHERE is passed with no arguments, so its values must be inline, and a null WHERE
        // updates every row of the table. The affected-row count is discarded and true is
        // returned.
        SQLiteDatabase db = this.getWritableDatabase();
        ContentValues contentValues = new ContentValues();
        contentValues.put(COLUMN_NAME,DATA);
        db.update(TABLE_NAME, contentValues,  WHERE, null);
        return true;
    }

    //to update only one value from the table
    public boolean updateTableValue(String TABLE_NAME, String COLUMN_NAME,String DATA, String WHERE)
    {
        // Works like the int overload but stores a String. Mark-all-read passes "1" with a null
        // WHERE, which sets viewed on every row; the INTEGER column's affinity stores it as 1.
        SQLiteDatabase db = this.getWritableDatabase();
        ContentValues contentValues = new ContentValues();
        contentValues.put(COLUMN_NAME,DATA);
        db.update(TABLE_NAME, contentValues,  WHERE, null);
        return true;
    }

    //to update only one value from the table
    public boolean  updateTableValue(int COL_DATA,int ID)
    {
        // Sets viewed on the one Notifications row whose id equals ID, which is bound as a
        // selection argument. An unknown id changes nothing and still returns true.
        SQLiteDatabase db = this.getWritableDatabase();
        ContentValues contentValues = new ContentValues();
        contentValues.put(NOTIFICATIONS_COLUMN_VIEWED, COL_DATA);
        db.update(NOTIFICATIONS_TABLE_NAME, contentValues, NOTIFICATIONS_COLUMN_ID+" = ? ", new String[]{Integer.toString(ID) });
        return true;
    }


    //to update only one value from the table
    public boolean  updateTableValueInt(String TABLENAME,String COLNAME,int COL_DATA,int ID)
    {
        // Matches on the column named id, which both tables have, so TABLENAME may be either
        // table.
        SQLiteDatabase db = this.getWritableDatabase();
        ContentValues contentValues = new ContentValues();
        contentValues.put(COLNAME, COL_DATA);
        db.update(TABLENAME, contentValues, NOTIFICATIONS_COLUMN_ID+" = ? ", new String[]{Integer.toString(ID) });
        return true;
    }


    //to update only one value from the table
    public boolean  updateTableValue(String TABLENAME,String COLNAME,String COL_DATA,int ID)
    {
        // The String counterpart of updateTableValueInt, matching by id in the same way.
        SQLiteDatabase db = this.getWritableDatabase();
        ContentValues contentValues = new ContentValues();
        contentValues.put(COLNAME, COL_DATA);
        db.update(TABLENAME, contentValues, NOTIFICATIONS_COLUMN_ID+" = ? ", new String[]{Integer.toString(ID) });
        return true;
    }



    //delete Notification Row
    public Integer deleteNotification(Integer id)
    {
        // Returns the number of rows removed, 0 or 1 because id is unique. Integer.toString
        // unboxes the id, so a null argument throws NullPointerException.
        SQLiteDatabase db = this.getWritableDatabase();
        return db.delete(NOTIFICATIONS_TABLE_NAME,
                NOTIFICATIONS_COLUMN_ID+" = ? ",
                new String[] { Integer.toString(id) });
    }

    //delete Row by Table name and row id
    public boolean deleteRecor(String TABLENAME,int id)
    {
        // True only when a row with that id existed in TABLENAME and was removed.
        SQLiteDatabase db = this.getWritableDatabase();
        return db.delete(TABLENAME,
                NOTIFICATIONS_COLUMN_ID+" = ? ",
                new String[] { Integer.toString(id) })>0;
    }



    //delete all rows from notifications TABLE
    public boolean deleteAllNotification()
    {
        SQLiteDatabase db = this.getWritableDatabase();
        // A null where clause deletes every row and yields the count. On an already empty table
        // the count is 0 and the result is false, not an error.
        return db.delete(NOTIFICATIONS_TABLE_NAME, null, null) > 0;
    }


    //Delete all records in table
    public boolean deleteAllTableRecords(String TABLE_NAME)
    {
        SQLiteDatabase db = this.getWritableDatabase();
        // Works like deleteAllNotification for any table; false here also means the table was
        // already empty.
        return db.delete(TABLE_NAME, null, null) > 0;
    }

    //get All notifications data from notifications TABLE
    public ArrayList<String> getAllNotifications()
    {
        ArrayList<String> array_list = new ArrayList<String>();

        SQLiteDatabase db = this.getReadableDatabase();
        // The cursor is closed once read. The loop stops at once on an empty table, because
        // moveToFirst leaves the cursor after the last row.
        Cursor res =  db.rawQuery( "select * from "+NOTIFICATIONS_TABLE_NAME, null );
        res.moveToFirst();

        while(res.isAfterLast() == false){
            // Only the title of each row is collected, in the table's natural row order.
            array_list.add(res.getString(res.getColumnIndex(NOTIFICATIONS_COLUMN_TITLE)));
            res.moveToNext();
        }
        res.close();

        return array_list;
    }


    //get All data from the table
    public ArrayList<String> getAllRecords(String TABLE_NAME)
    {
        ArrayList<String> array_list = new ArrayList<String>();

        SQLiteDatabase db = this.getReadableDatabase();
        // TABLE_NAME is concatenated into the SQL, so it must be a table name. Only the title
        // column is read, which both tables define.
        Cursor res =  db.rawQuery( "select * from "+TABLE_NAME, null );
        res.moveToFirst();

        while(res.isAfterLast() == false){
            array_list.add(res.getString(res.getColumnIndex(NOTIFICATIONS_COLUMN_TITLE)));
            res.moveToNext();
        }
        res.close();

        return array_list;
    }

    //get All data from the table
    public Cursor getAllDataInTable(String TABLE_NAME,String Column_key)
    {

        SQLiteDatabase db = this.getReadableDatabase();
        // Column_key is the ORDER BY text, for example "id DESC", and null leaves the order to
        // SQLite. The cursor is returned open for the caller to close.
        Cursor res =  db.query(
                TABLE_NAME,   // The table to query
                null,             // The array of columns to return (pass null to get all)
                null,              // The columns for the WHERE clause
                null,          // The values for the WHERE clause
                null,                   // don't group the rows
                null,                   // don't filter by row groups
                Column_key               // The sort order
        );



        return res;
    }

    public Cursor getLastRecord(String Table_name)
    {
        SQLiteDatabase db = this.getReadableDatabase();

        // query appends the sort text after ORDER BY, so this becomes ORDER BY id DESC LIMIT 1.
        // That yields the row with the highest id, or an empty cursor on an empty table, and it
        // works for either table because both use id.
        Cursor cursor = db.query(
                Table_name,   // The table to query
                null,             // The array of columns to return (pass null to get all)
                null,              // The columns for the WHERE clause
                null,          // The values for the WHERE clause
                null,                   // don't group the rows
                null,                   // don't filter by row groups
                PROMO_COLUMN_ID+" DESC LIMIT 1"               // The sort order
        );

        return cursor;
    }

}
