/*
 * SQLite store of known client devices in the connect table, keyed by MAC address, with name, IP,
 * last-seen date and a text block flag. setRecord is the main entry: it looks up the packet's
 * client MAC and either refreshes the date on the matching rows or inserts a new unblocked row.
 * isDeviceBlocked and updateBlockedRecord read and change the block flag by MAC. Each method opens
 * the database through SQLiteOpenHelper's getWritableDatabase or getReadableDatabase, which
 * creates the table via onCreate on first use.
 */
package com.galnetor.spiresign.util;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.galnetor.spiresign.manager.ActivityManager;
import com.galnetor.spiresign.manager.UtilityManager;
import com.galnetor.spiresign.model.SCPacketElement;
import com.galnetor.spiresign.model.ScClientRecordElementDB;

import java.util.ArrayList;

public class DBHelper extends SQLiteOpenHelper {

    public static final String DATABASE_NAME = "spireConnect.db";
    public static final String CONTACTS_TABLE_NAME = "connect";
    public static final String CONTACTS_COLUMN_NAME = "name";
    public static final String CONTACTS_COLUMN_MAC = "macAddress";
    public static final String CONTACTS_COLUMN_IP = "ipAddress";
    public static final String CONTACTS_COLUMN_DATE = "lastdate";
    public static final String CONTACTS_COLUMN_BLOCK = "blockuser";

    public DBHelper(Context context)
    {
        // Schema version 1; raising it makes SQLiteOpenHelper call onUpgrade on an existing
        // database.
        super(context, DATABASE_NAME , null, 1);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        db.execSQL(
                "create table connect " +
                        "(id INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL , name text,macAddress text,ipAddress text, lastdate text,blockuser text)"
        );
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // Upgrading drops the table and all stored records, then recreates it empty.
        db.execSQL("DROP TABLE IF EXISTS connect");
        onCreate(db);
    }

    public boolean insertRecord(SCPacketElement packetElement)
    {
        SQLiteDatabase db = this.getWritableDatabase();
        ContentValues contentValues = new ContentValues();
        contentValues.put("name", packetElement.getClient().getClientName());
        contentValues.put("macAddress", packetElement.getClient().getClientMac());
        contentValues.put("ipAddress", packetElement.getClient().getClientIP());
        contentValues.put("lastdate", ActivityManager.getSharedInstance().getCurrentDate());
        // New devices start unblocked; the flag is stored as the text "false", and only the text
        // "true" counts as blocked in isDeviceBlocked.
        contentValues.put("blockuser", "false");
        db.insert("connect", null, contentValues);
        return true;
    }



    public boolean updateRecord(String macAddress)
    {
        SQLiteDatabase db = this.getWritableDatabase();
        ContentValues contentValues = new ContentValues();
        contentValues.put("lastdate", UtilityManager.getSharedInstance().getDate());
        // Updates every row with this MAC; with no match nothing changes and the method still
        // returns true.
        db.update("connect", contentValues, "macAddress = ? ", new String[] { macAddress } );
        return true;
    }

    public ArrayList<ScClientRecordElementDB> getAllRecord()
    {
        ArrayList<ScClientRecordElementDB> array_list = new ArrayList<>();
        SQLiteDatabase db = this.getReadableDatabase();
        Cursor res =  db.rawQuery( "select * from connect", null );
        // On an empty table moveToFirst fails and isAfterLast is already true, so the loop is
        // skipped and an empty list is returned.
        res.moveToFirst();

        while(res.isAfterLast() == false){
            ScClientRecordElementDB clientDB = new ScClientRecordElementDB();
            clientDB.setBlockStatus(res.getString(res.getColumnIndex(CONTACTS_COLUMN_BLOCK)));
            clientDB.setClientName(res.getString(res.getColumnIndex(CONTACTS_COLUMN_NAME)));
            clientDB.setMacAddress(res.getString(res.getColumnIndex(CONTACTS_COLUMN_MAC)));
            clientDB.setIpAddress(res.getString(res.getColumnIndex(CONTACTS_COLUMN_IP)));
            clientDB.setClientDate(res.getString(res.getColumnIndex(CONTACTS_COLUMN_DATE)));
            array_list.add(clientDB);
            res.moveToNext();
        }
        res.close();
        return array_list;
    }

    public void setRecord(SCPacketElement packetElement)
    {
        SQLiteDatabase db = this.getReadableDatabase();
        Cursor cursor = db.rawQuery("SELECT * FROM connect WHERE  macAddress =?", new String[]{packetElement.getClient().getClientMac()});
        // A MAC seen before only gets its last date refreshed, while name, IP and block flag keep
        // their old values. For example, a second packet from the same MAC leaves one row with a
        // newer lastdate.
        if (cursor != null && cursor.getCount() > 0) {
            updateRecord(packetElement.getClient().getClientMac());
        }
        else {
            insertRecord(packetElement);
        }
        cursor.close();
    }

    public boolean isDeviceBlocked(SCPacketElement packetElement)
    {
        boolean isBlocked = false;
        SQLiteDatabase db = this.getReadableDatabase();
        // Matches only rows whose blockuser is exactly "true", so a MAC with no row counts as not
        // blocked.
        Cursor cursor = db.rawQuery("SELECT * FROM connect WHERE  macAddress =? AND blockuser=?", new String[]{packetElement.getClient().getClientMac(), "true"});
        if (cursor.getCount()>0) {
            isBlocked = true;
        }
        cursor.close();

        return isBlocked;
    }

    public Cursor getData(int id){
        SQLiteDatabase db = this.getReadableDatabase();
        return db. rawQuery("select * from connect where id="+id+"", null );
    }

    public int numberOfRows(){
        SQLiteDatabase db = this.getReadableDatabase();
        // Counts rows in CONTACTS_TABLE_NAME, which is the same connect table named in the SQL
        // strings.
        return (int) DatabaseUtils.queryNumEntries(db, CONTACTS_TABLE_NAME);
    }


    public Integer deleteContact (Integer id)
    {
        SQLiteDatabase db = this.getWritableDatabase();
        // Returns the number of rows deleted, which is 0 when no row has this id.
        return db.delete("connect",
                "id = ? ",
                new String[] { Integer.toString(id) });
    }

    public boolean updateBlockedRecord(String blockStatus, String macAddress)
    {
        SQLiteDatabase db = this.getWritableDatabase();
        ContentValues contentValues = new ContentValues();
        // Changing the block status also refreshes the last date of the matched rows.
        contentValues.put("lastdate", ActivityManager.getSharedInstance().getCurrentDate());
        contentValues.put("blockuser", blockStatus);
        db.update("connect", contentValues, "macAddress = ? ", new String[] { macAddress } );
        return true;
    }
}
