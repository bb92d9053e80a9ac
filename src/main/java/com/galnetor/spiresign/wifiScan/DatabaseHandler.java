/*
 * Keeps two SQLite tables in one local database: saved Wi-Fi names with passwords, and kiosk shop
 * entries with floor, icon, map and x/y position text. Each public method opens the database
 * through the helper, runs one insert, update, delete or query, and closes it again before
 * returning, so no connection is held between calls. The read methods rebuild model objects from
 * cursor columns by position, which relies on the column order in the CREATE statements. The
 * tables are created on first open and are dropped and recreated when the version number rises.
 */
package com.galnetor.spiresign.wifiScan;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

import com.galnetor.spiresign.model.KioskShopElement;

import java.util.ArrayList;

public class DatabaseHandler extends SQLiteOpenHelper {
    /**
     * Raising this makes the helper call onUpgrade, which discards the rows of both tables.
     */
    private static final int DATABASE_VERSION = 1;
    private static final String DATABASE_NAME = "NetworkManager";
    private static final String TABLE_WIFI = "WiFi";
    private static final String KEY_ID = "id";
    private static final String KEY_NAME = "wifi_name";
    private static final String KEY_PASSWORD = "wifi_password";
    private String DEBUG_TAG = "DatabaseHandler";
    /**
     * Holds the same column name as KEY_ID, which is why the kiosk queries and updates below that
     * use KEY_ID still reach this table's id column.
     */
    private static final String KEY_ID_ = "id";
    private static final String KEY_NAME_ = "name";
    private static final String KEY_FLOOR_NAME = "floorname";
    private static final String KEY_ICON_NAME = "icon";
    private static final String KEY_MAP_NAME = "icon_map";
    private static final String KEY_POSITION_X = "positionx";
    private static final String KEY_POSITION_Y = "positiony";
    private static final String TABLE_KIOSK = "spirekiosktable";


    public DatabaseHandler(Context context) {
        super(context, DATABASE_NAME, null, DATABASE_VERSION);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        Log.e(DEBUG_TAG,"onCreate");
        // Every kiosk column after id is TEXT, including the positions, so coordinates come back
        // as strings; the order here fixes the cursor indexes 0 to 6 used by the readers.
        String CREATE_KIOSK_TABLE = "CREATE TABLE " + TABLE_KIOSK + "(" + KEY_ID_ + " INTEGER PRIMARY KEY AUTOINCREMENT," + KEY_NAME_ + " TEXT," + KEY_FLOOR_NAME + " TEXT," + KEY_ICON_NAME + " TEXT," + KEY_MAP_NAME + " TEXT," + KEY_POSITION_X + " TEXT," + KEY_POSITION_Y + " TEXT" + ")";
        db.execSQL(CREATE_KIOSK_TABLE);
        String CREATE_WIFI_TABLE = "CREATE TABLE " + TABLE_WIFI + "(" + KEY_ID + " INTEGER PRIMARY KEY AUTOINCREMENT ," + KEY_NAME + " TEXT," + KEY_PASSWORD + " TEXT" + ")";
        db.execSQL(CREATE_WIFI_TABLE);
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // Drops rather than migrates, so every saved network and kiosk entry is lost on any
        // version change before onCreate rebuilds empty tables.
        db.execSQL("DROP TABLE IF EXISTS " + TABLE_WIFI);
        db.execSQL("DROP TABLE IF EXISTS " + TABLE_KIOSK);
        onCreate(db);
    }

    /**
     * Empties both tables but keeps their schema; SQLite keeps AUTOINCREMENT counters in its
     * sequence table, so generated ids keep rising afterwards rather than restarting at 1.
     */
    public void clearDatabase() {
        SQLiteDatabase db = this.getWritableDatabase();
        db.delete(TABLE_KIOSK, null, null);
        db.delete(TABLE_WIFI, null, null);
        db.close();

    }

    /**
     * No id is given, so SQLite assigns the next one, and the readers turn that id into the
     * element's priority id. Names are not unique, so saving the same name twice gives two rows.
     */
    public void saveWifi(WifiElement element) {
        Log.e(DEBUG_TAG,"saveWifi");
        SQLiteDatabase db = this.getWritableDatabase();
        ContentValues values = new ContentValues();
        values.put(KEY_NAME, element.getName());
        values.put(KEY_PASSWORD, element.getPassword());
        db.insert(TABLE_WIFI, null, values);
        db.close();
    }

    public void insertKoiskRecord(KioskShopElement element) {
        Log.e(DEBUG_TAG,"insertKioskRecord");
        SQLiteDatabase db = this.getWritableDatabase();
        ContentValues values = new ContentValues();
        // The element's own id is stored as the primary key, overriding AUTOINCREMENT; SQLite
        // turns text such as "12" into integer 12 by column affinity. insert reports a clash by
        // returning -1 instead of throwing, so a duplicate id leaves the existing row as it was.
        values.put(KEY_ID_, element.getId() + "");
        values.put(KEY_NAME_, element.getName());
        values.put(KEY_FLOOR_NAME, element.getFloorname());
        values.put(KEY_ICON_NAME, element.getIconName());
        values.put(KEY_MAP_NAME, element.getIconMap());
        values.put(KEY_POSITION_X, element.getPositionX());
        values.put(KEY_POSITION_Y, element.getPositionY());
        db.insert(TABLE_KIOSK, null, values);
        db.close();
    }


    /**
     * Returns null, not an empty list, both when the table has no rows and when the query throws,
     * so callers must check for null.
     */
    public ArrayList<KioskShopElement> getkioskRecord() {
        Log.e(DEBUG_TAG,"getKioskRecord");
        ArrayList<KioskShopElement> kioskShopArrayList = new ArrayList<>();
        Cursor cursor = null;

        SQLiteDatabase db = this.getWritableDatabase();
        try {
            cursor = db.rawQuery("SELECT * FROM " + TABLE_KIOSK, null);
        } catch (Exception e) {
            if (cursor != null) {
                cursor.close();
            }
            db.close();
            return null;
        }
        if (cursor.moveToFirst()) {
            do {
                KioskShopElement element = new KioskShopElement();
                // Indexes follow the CREATE column order: id, name, floor, icon, map, x, y.
                element.setId(cursor.getInt(0));
                element.setName(cursor.getString(1));
                element.setFloorname(cursor.getString(2));
                element.setIconName(cursor.getString(3));
                element.setIconMap(cursor.getString(4));
                element.setPositionX(cursor.getString(5));
                element.setPositionY(cursor.getString(6));
                kioskShopArrayList.add(element);
            } while (cursor.moveToNext());
            cursor.close();
            db.close();
            return kioskShopArrayList;

        } else {
            // no record
            cursor.close();
            db.close();
            return null;
        }
    }

    /**
     * Looks up one shop by its primary key, with the id string bound as a parameter; returns null
     * if no row matches or the query throws.
     */
    public KioskShopElement getShopRecord(String id){

        Log.e(DEBUG_TAG,"getShopRecord");
        ArrayList<KioskShopElement> kioskShopArrayList = new ArrayList<>();
        Cursor cursor = null;
        String selectQuery = "SELECT * FROM " + TABLE_KIOSK + " WHERE " + KEY_ID + "=?";
        Log.e(DEBUG_TAG,"querry="+selectQuery);
        SQLiteDatabase db = this.getWritableDatabase();
        try {
            cursor = db.rawQuery(selectQuery, new String[]{String.valueOf(id)});
        } catch (Exception e) {
            Log.e(DEBUG_TAG,"stupid querry");
            if (cursor != null) {
                cursor.close();
            }
            db.close();
            return null;
        }
        if (cursor.moveToFirst()) {
            do {
                KioskShopElement element = new KioskShopElement();
                element.setId(cursor.getInt(0));
                element.setName(cursor.getString(1));
                element.setFloorname(cursor.getString(2));
                element.setIconName(cursor.getString(3));
                element.setIconMap(cursor.getString(4));
                element.setPositionX(cursor.getString(5));
                element.setPositionY(cursor.getString(6));
                kioskShopArrayList.add(element);
            } while (cursor.moveToNext());
            cursor.close();
            db.close();
            Log.e(DEBUG_TAG,"shopRecordName="+kioskShopArrayList.get(0).getName());
            // Because id is the primary key, at most one row matches, so the first entry is the
            // whole result.
            return kioskShopArrayList.get(0);

        } else {
            // no record
            Log.e(DEBUG_TAG,"no shop existed");
            cursor.close();
            db.close();
            return null;
        }

    }

    /**
     * Changes only the two position columns of the row whose id matches; an id with no row updates
     * nothing and raises no error.
     */
    public void updateShopRecord(String positionX, String positionY, String id) {

        SQLiteDatabase db = this.getWritableDatabase();

        ContentValues values = new ContentValues();
        values.put(KEY_POSITION_X,positionX);
        values.put(KEY_POSITION_Y,positionY);


        db.update(TABLE_KIOSK, values, KEY_ID + "=?", new String[]{String.valueOf(id)});
        db.close();

    }
    public void updateShop(KioskShopElement element) {

        SQLiteDatabase db = this.getWritableDatabase();

        ContentValues values = new ContentValues();
        values.put(KEY_ID,element.getId());
        values.put(KEY_NAME_,element.getName());
        values.put(KEY_FLOOR_NAME,element.getFloorname());
        values.put(KEY_ICON_NAME,element.getIconName());
        values.put(KEY_MAP_NAME,element.getIconMap());
        values.put(KEY_POSITION_X,element.getPositionX());
        values.put(KEY_POSITION_Y,element.getPositionY());

        // The where clause is built by concatenating the numeric id, and id is written back with
        // that same value, so only the other six columns actually change.
        db.update(TABLE_KIOSK, values, KEY_ID + "=" + element.getId(), null);
        db.close();

    }






    /**
     * Reads the Wi-Fi row whose id equals the given number and maps the id column to the element's
     * priority id, so row 3 gives priority id 3.
     */
    public WifiElement getLastActiveNetwork(int id) {
        Log.e(DEBUG_TAG,"getlastActiveNetwork");
        SQLiteDatabase db = this.getReadableDatabase();
        Cursor cursor = db.query(TABLE_WIFI, new String[]{KEY_ID, KEY_NAME, KEY_PASSWORD}, KEY_ID + "=?", new String[]{String.valueOf(id)}, null, null, null, null);
        if (cursor != null)
            cursor.moveToFirst();


        WifiElement element = new WifiElement();
        element.setPriorityId(Integer.parseInt(cursor.getString(0)));
        element.setName(cursor.getString(1));
        element.setPassword(cursor.getString(2));
        cursor.close();
        db.close();
        return element;
    }

    /**
     * Matches the name exactly; with duplicate names only the first row the cursor returns is
     * used, and no match gives null.
     */
    public WifiElement getNetworkByName(String name) {

        SQLiteDatabase db = this.getReadableDatabase();
        Cursor cursor = db.query(TABLE_WIFI, new String[]{KEY_ID, KEY_NAME, KEY_PASSWORD}, KEY_NAME + "=?", new String[]{String.valueOf(name)}, null, null, null, null);
        if (cursor != null) {
            if (cursor.getCount() > 0) {
                cursor.moveToFirst();
                WifiElement element = new WifiElement();
                element.setPriorityId(Integer.parseInt(cursor.getString(0)));
                element.setName(cursor.getString(1));
                element.setPassword(cursor.getString(2));
                cursor.close();
                db.close();
                return element;
            } else {

                cursor.close();
                db.close();
                return null;
            }

        } else {
            cursor.close();
            db.close();
            return null;
        }

    }

    /**
     * Unlike the kiosk reader, an empty table gives an empty list here rather than null.
     */
    public ArrayList<WifiElement> getAllSavedNetwork() {
        Log.e(DEBUG_TAG,"getAllSavednetwork");
        ArrayList<WifiElement> savedAPList = new ArrayList<>();
        String selectQuery = "SELECT  * FROM " + TABLE_WIFI;
        SQLiteDatabase db = this.getWritableDatabase();
        Cursor cursor = db.rawQuery(selectQuery, null);

        // looping through all rows and adding to list
        if (cursor.moveToFirst()) {
            do {
                WifiElement element = new WifiElement();
                element.setPriorityId(Integer.parseInt(cursor.getString(0)));
                element.setName(cursor.getString(1));
                element.setPassword(cursor.getString(2));
                savedAPList.add(element);
            } while (cursor.moveToNext());
        }
        cursor.close();
        db.close();
        return savedAPList;
    }

    /**
     * Removes every row with this name, so duplicates left by repeated saveWifi calls all go at
     * once.
     */
    public void deleteNetwork(String name) {
        Log.e(DEBUG_TAG,"deleteNetwork");
        SQLiteDatabase db = this.getWritableDatabase();
        db.delete(TABLE_WIFI, KEY_NAME + " = ?", new String[]{String.valueOf(name)});
        db.close();
    }
}
