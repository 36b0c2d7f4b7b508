package com.soltadex.caching;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;
import android.database.sqlite.SQLiteStatement;

import com.garvelia.SongVO;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * The local cache: one SQLite database whose tables and text columns are made from the rows
 * written to them (missing columns are added). A row written by this instance also carries the
 * reqObject and extra columns set on it, and replaces the rows written before for the same
 * reqObject. Reading a table or column not made yet gives no rows.
 */
public class SoltadexCaching {

    private static final String DATABASE_NAME = "soltadex_caching.db";
    /**
     * Writers take this lock, so two threads never add the same column at once.
     */
    private static final Object LOCK = new Object();
    private static SQLiteDatabase database;

    private Context mContext;
    private LinkedHashMap<String, String> extraColumns = new LinkedHashMap<String, String>();

    public SoltadexCaching(Context context) {
        this.mContext = context;
    }

    /**
     * One connection for the whole app, opened again when the database file has moved or gone.
     */
    private static synchronized SQLiteDatabase getDatabase(Context context) {
        File file = context.getDatabasePath(DATABASE_NAME);
        if (database == null || !database.isOpen() || !file.getPath().equals(database.getPath()) || !file.exists()) {
            if (database != null && database.isOpen()) {
                // the replaced connection is closed, not leaked (it closes once its last user is done)
                database.close();
            }
            database = context.openOrCreateDatabase(DATABASE_NAME, Context.MODE_PRIVATE, null);
        }
        return database;
    }

    /**
     * Every row written later carries this text (the request's parameters) in a reqObject column.
     */
    public void setReqObject(String reqObject) {
        extraColumns.put("reqObject", reqObject);
    }

    /**
     * Every row written later carries this column with this value.
     */
    public void addExtraColumn(String columnName, String value) {
        extraColumns.put(columnName, value);
    }

    /**
     * Stores one row per element of the array. deleteOld empties the table first.
     */
    public void cacheData(JSONArray data, boolean deleteOld, String tableName) {
        ArrayList<HashMap<String, String>> rows = data == null ? new ArrayList<HashMap<String, String>>() : parseData(data);
        writeRows(tableName, rows, deleteOld);
    }

    /**
     * Stores the object flattened as parseData(JSONObject) does. deleteOld empties the table first.
     */
    public void cacheData(JSONObject data, boolean deleteOld, String tableName) {
        if (data != null) {
            writeRows(tableName, parseData(data), deleteOld);
        }
    }

    /**
     * Makes the table from the rows' keys and stores the rows; allowDelete empties it first.
     */
    public void createTableAllowDelete(ArrayList<HashMap<String, String>> data, boolean allowDelete, String tableName) {
        writeRows(tableName, data == null ? new ArrayList<HashMap<String, String>>() : data, allowDelete);
    }

    /**
     * Flattens the object: one row per element of its first array of objects that is not named in
     * SoltadexCachingConstants.unNormalizeFields, each row also carrying the object's other fields,
     * nested ones as JSON text. A field named in unRepetedFields goes on the first row only.
     * Without such an array, or with an empty one, the object's fields make one row.
     */
    public ArrayList<HashMap<String, String>> parseData(JSONObject data) {
        ArrayList<HashMap<String, String>> rows = new ArrayList<HashMap<String, String>>();
        if (data == null) {
            return rows;
        }
        LinkedHashMap<String, String> fields = new LinkedHashMap<String, String>();
        String arrayKey = null;
        Iterator<String> keys = data.keys();
        while (keys.hasNext()) {
            String key = keys.next();
            Object value = data.opt(key);
            fields.put(key, text(value));
            if (arrayKey == null && value instanceof JSONArray && !isListed(SoltadexCachingConstants.unNormalizeFields, key)
                    && (((JSONArray) value).length() == 0 || ((JSONArray) value).opt(0) instanceof JSONObject)) {
                arrayKey = key;
            }
        }
        JSONArray array = arrayKey == null ? null : data.optJSONArray(arrayKey);
        fields.remove(arrayKey);
        int count = array == null ? 0 : array.length();
        for (int i = 0; i < Math.max(count, 1); i++) {
            HashMap<String, String> row = new LinkedHashMap<String, String>();
            for (Map.Entry<String, String> field : fields.entrySet()) {
                if (i == 0 || !isListed(SoltadexCachingConstants.unRepetedFields, field.getKey())) {
                    row.put(field.getKey(), field.getValue());
                }
            }
            if (i < count) {
                row.putAll(rowOf(array.opt(i)));
            }
            rows.add(row);
        }
        return rows;
    }

    /**
     * One row per element of the array.
     */
    public ArrayList<HashMap<String, String>> parseData(JSONArray data) {
        ArrayList<HashMap<String, String>> rows = new ArrayList<HashMap<String, String>>();
        for (int i = 0; data != null && i < data.length(); i++) {
            rows.add(rowOf(data.opt(i)));
        }
        return rows;
    }

    /**
     * The rows the query selects, each a map of column name to text. A table or column not made
     * yet gives an empty list.
     */
    public ArrayList<HashMap<String, String>> getDataFromCache(String tableName, String query) {
        ArrayList<HashMap<String, String>> rows = new ArrayList<HashMap<String, String>>();
        Cursor cursor = null;
        try {
            cursor = getDatabase(mContext).rawQuery(query, null);
            while (cursor.moveToNext()) {
                HashMap<String, String> row = new LinkedHashMap<String, String>();
                for (int i = 0; i < cursor.getColumnCount(); i++) {
                    row.put(cursor.getColumnName(i), cursor.getString(i));
                }
                rows.add(row);
            }
        } catch (SQLiteException e) {
            if (!isMissing(e)) {
                throw e;
            }
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return rows;
    }

    /**
     * The selected song rows as SongVOs (songTitle or title, song or uri, album_id or albumId,
     * albumName, is_downloadable, songPath).
     */
    public ArrayList<SongVO> getDataFromCache(String tableName, String query, Context context) {
        ArrayList<SongVO> songs = new ArrayList<SongVO>();
        for (HashMap<String, String> row : getDataFromCache(tableName, query)) {
            SongVO song = new SongVO();
            song.setSongId(row.get("songId"));
            song.setTitle(row.containsKey("songTitle") ? row.get("songTitle") : row.get("title"));
            song.setUri(row.containsKey("song") ? row.get("song") : row.get("uri"));
            song.setAlbumId(row.containsKey("album_id") ? row.get("album_id") : row.get("albumId"));
            song.setAlbumName(row.get("albumName"));
            song.setIsSongDownloadable(row.get("is_downloadable"));
            song.setSongPath(row.get("songPath"));
            songs.add(song);
        }
        return songs;
    }

    public ArrayList<SongVO> getDataFromCacheShuffle(String tableName, String query, Context context) {
        return getDataFromCache(tableName, query, context);
    }

    /**
     * The first column of the selected rows; empty, never null, when there are none or the query
     * fails.
     */
    public ArrayList<String> getDataFromCacheForOfflineAlbum(String tableName, String query) {
        ArrayList<String> values = new ArrayList<String>();
        Cursor cursor = null;
        try {
            cursor = getDatabase(mContext).rawQuery(query, null);
            while (cursor.moveToNext()) {
                if (cursor.getColumnCount() > 0 && !cursor.isNull(0)) {
                    values.add(cursor.getString(0));
                }
            }
        } catch (Throwable e) {
            e.printStackTrace();
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return values;
    }

    public ArrayList<String> getDataFromCacheForOfflineArtist(String tableName, String query) {
        return getDataFromCacheForOfflineAlbum(tableName, query);
    }

    /**
     * The songPath of the first selected row (where a saved song's file is), or "" without one.
     */
    public String getDataFromCacheBlob(String tableName, String query) {
        ArrayList<HashMap<String, String>> rows = getDataFromCache(tableName, query);
        if (rows.size() > 0 && rows.get(0).get("songPath") != null) {
            return rows.get(0).get("songPath");
        }
        return "";
    }

    /**
     * Stores one row; an earlier row with the same songId is replaced.
     */
    public void insertData(String tableName, ContentValues data, String songId) {
        HashMap<String, String> row = withExtras(rowOf(data));
        synchronized (LOCK) {
            SQLiteDatabase db = getDatabase(mContext);
            db.beginTransaction();
            try {
                HashSet<String> columns = addColumns(db, tableName, row);
                if (songId != null && columns.contains("songid")) {
                    db.execSQL("DELETE FROM " + quote(tableName) + " WHERE songId = ?", new Object[]{songId});
                }
                insertRow(db, tableName, row);
                db.setTransactionSuccessful();
            } finally {
                db.endTransaction();
            }
        }
    }

    /**
     * Stores the values in the rows of this songId, or in a new row for it when there is none.
     * songPath (updateInDb's file, "" from updateBytes) is already among the values.
     */
    public void updateData(String tableName, ContentValues data, String songPath, String songId) {
        HashMap<String, String> values = rowOf(data);
        synchronized (LOCK) {
            SQLiteDatabase db = getDatabase(mContext);
            db.beginTransaction();
            try {
                HashMap<String, String> row = new LinkedHashMap<String, String>(values);
                row.put("songId", songId);
                row = withExtras(row);
                addColumns(db, tableName, row);
                StringBuilder sql = new StringBuilder("UPDATE " + quote(tableName) + " SET ");
                ArrayList<String> args = new ArrayList<String>();
                for (Map.Entry<String, String> value : values.entrySet()) {
                    sql.append(args.size() > 0 ? ", " : "").append(quote(value.getKey())).append(" = ?");
                    args.add(value.getValue());
                }
                int updated = 0;
                if (args.size() > 0) {
                    sql.append(" WHERE songId = ?");
                    args.add(songId);
                    SQLiteStatement statement = db.compileStatement(sql.toString());
                    bind(statement, args);
                    updated = statement.executeUpdateDelete();
                    statement.close();
                }
                if (updated == 0) {
                    insertRow(db, tableName, row);
                }
                db.setTransactionSuccessful();
            } finally {
                db.endTransaction();
            }
        }
    }

    /**
     * Runs the caller's UPDATE statement; on a table or column not made yet nothing changes.
     */
    public void updateTable(String query) {
        execute(query);
    }

    /**
     * Runs the caller's DELETE statement; on a table not made yet nothing changes.
     */
    public void deleteDataFromCache(String query) {
        execute(query);
    }

    public void deleteAllRecordsFromTable(String tableName) {
        execute("DELETE FROM " + quote(tableName));
    }

    public void droapTable(String tableName) {
        execute("DROP TABLE IF EXISTS " + quote(tableName));
    }

    private void execute(String query) {
        synchronized (LOCK) {
            try {
                getDatabase(mContext).execSQL(query);
            } catch (SQLiteException e) {
                if (!isMissing(e)) {
                    throw e;
                }
            }
        }
    }

    /**
     * Writes the rows (with this instance's extra columns) in one transaction. Rows cached earlier
     * for the same request (reqObject) are replaced.
     */
    private void writeRows(String tableName, ArrayList<HashMap<String, String>> rows, boolean deleteOld) {
        synchronized (LOCK) {
            SQLiteDatabase db = getDatabase(mContext);
            db.beginTransaction();
            try {
                ArrayList<HashMap<String, String>> all = new ArrayList<HashMap<String, String>>();
                for (HashMap<String, String> row : rows) {
                    all.add(withExtras(row));
                    addColumns(db, tableName, all.get(all.size() - 1));
                }
                if (deleteOld && columnsOf(db, tableName).size() > 0) {
                    db.execSQL("DELETE FROM " + quote(tableName));
                } else if (extraColumns.containsKey("reqObject") && columnsOf(db, tableName).contains("reqobject")) {
                    // the same request answered again: its new rows replace the earlier ones
                    db.delete(quote(tableName), "reqObject = ?", new String[]{extraColumns.get("reqObject")});
                }
                for (HashMap<String, String> row : all) {
                    insertRow(db, tableName, row);
                }
                db.setTransactionSuccessful();
            } finally {
                db.endTransaction();
            }
        }
    }

    private HashMap<String, String> withExtras(HashMap<String, String> row) {
        HashMap<String, String> all = new LinkedHashMap<String, String>(row);
        all.putAll(extraColumns);
        return all;
    }

    private static void insertRow(SQLiteDatabase db, String tableName, HashMap<String, String> row) {
        StringBuilder names = new StringBuilder();
        StringBuilder marks = new StringBuilder();
        ArrayList<String> args = new ArrayList<String>();
        for (Map.Entry<String, String> value : row.entrySet()) {
            names.append(args.size() > 0 ? ", " : "").append(quote(value.getKey()));
            marks.append(args.size() > 0 ? ", ?" : "?");
            args.add(value.getValue());
        }
        if (args.size() > 0) {
            SQLiteStatement statement = db.compileStatement("INSERT INTO " + quote(tableName) + " (" + names + ") VALUES (" + marks + ")");
            bind(statement, args);
            statement.executeInsert();
            statement.close();
        }
    }

    private static void bind(SQLiteStatement statement, ArrayList<String> args) {
        for (int i = 0; i < args.size(); i++) {
            if (args.get(i) == null) {
                statement.bindNull(i + 1);
            } else {
                statement.bindString(i + 1, args.get(i));
            }
        }
    }

    /**
     * Makes the table, or adds the row's columns it lacks. Returns its column names in lower
     * case (SQLite names ignore case).
     */
    private static HashSet<String> addColumns(SQLiteDatabase db, String tableName, HashMap<String, String> row) {
        HashSet<String> columns = columnsOf(db, tableName);
        if (row.isEmpty()) {
            return columns;
        }
        if (columns.isEmpty()) {
            StringBuilder sql = new StringBuilder();
            for (String name : row.keySet()) {
                if (columns.add(name.toLowerCase())) {
                    sql.append(sql.length() > 0 ? ", " : "").append(quote(name)).append(" TEXT");
                }
            }
            db.execSQL("CREATE TABLE " + quote(tableName) + " (" + sql + ")");
        } else {
            for (String name : row.keySet()) {
                if (columns.add(name.toLowerCase())) {
                    db.execSQL("ALTER TABLE " + quote(tableName) + " ADD COLUMN " + quote(name) + " TEXT");
                }
            }
        }
        return columns;
    }

    private static HashSet<String> columnsOf(SQLiteDatabase db, String tableName) {
        HashSet<String> columns = new HashSet<String>();
        Cursor cursor = db.rawQuery("PRAGMA table_info(" + quote(tableName) + ")", null);
        try {
            while (cursor.moveToNext()) {
                columns.add(cursor.getString(cursor.getColumnIndex("name")).toLowerCase());
            }
        } finally {
            cursor.close();
        }
        return columns;
    }

    private static String quote(String name) {
        return "\"" + name.replace("\"", "\"\"") + "\"";
    }

    private static boolean isMissing(SQLiteException e) {
        return String.valueOf(e.getMessage()).contains("no such");
    }

    private static boolean isListed(ArrayList<String> fields, String key) {
        return fields != null && fields.contains(key);
    }

    /**
     * The fields of a JSON object, nested values as JSON text; any other element becomes a
     * "value" column.
     */
    private static HashMap<String, String> rowOf(Object element) {
        HashMap<String, String> row = new LinkedHashMap<String, String>();
        if (element instanceof JSONObject) {
            JSONObject object = (JSONObject) element;
            Iterator<String> keys = object.keys();
            while (keys.hasNext()) {
                String key = keys.next();
                row.put(key, text(object.opt(key)));
            }
        } else if (element != null) {
            row.put("value", text(element));
        }
        return row;
    }

    private static HashMap<String, String> rowOf(ContentValues values) {
        HashMap<String, String> row = new LinkedHashMap<String, String>();
        for (Map.Entry<String, Object> value : values.valueSet()) {
            row.put(value.getKey(), value.getValue() == null ? null : String.valueOf(value.getValue()));
        }
        return row;
    }

    private static String text(Object value) {
        return value == null ? null : value.toString();
    }
}
