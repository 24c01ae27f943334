/*
 * Keeps telemetry records in a single-table SQLite store, where each row pairs a text key of the
 * form type-retryCount-timestamp with its JSON payload stored as text. Callers share one helper
 * from getInstance. Through it they insert records singly or in one transaction, read the newest
 * rows while pruning malformed and expired keys, delete by key or wholesale, and reset retry
 * counts with SQL that parses the key. Before writing, an insert enforces a row-count cap and a
 * total-size cap by evicting rows with the oldest key timestamps. The public data methods are
 * synchronized on the instance and share the one handle opened at construction.
 */
package com.tencent.galileo.sqlite;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.tencent.galileo.android.sdk.Constant;
import com.tencent.galileo.android.sdk.SilentModeManager;
import com.tencent.galileo.android.sdk.logger.GalileoLogger;
import com.tencent.galileo.exporter.metric.ExporterMetrics;
import com.tencent.galileo.model.DBData;
import io.opentelemetry.api.metrics.MeterProvider;

import java.util.Arrays;
import java.util.concurrent.CopyOnWriteArrayList;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The constructor opens the writable database at once. If that fails, mDB stays null and every
 * public data method then returns false, an empty list or 0.
 */
public class GalileoDBHelper extends SQLiteOpenHelper {
    private static final String TAG = "GalileoDBHelper";
    
    // 单例对象
    private static volatile GalileoDBHelper sInstance = null;
    
    // 数据库参数
    private static final String DATABASE_NAME = "galileo_data_db";
    /**
     * The version is 1 and onUpgrade is empty, so a version change runs no migration.
     */
    private static final int DATABASE_VERSION = 1;
    private static final String TABLE_NAME = "GalileoDataTable";
    /**
     * Keys hold three dash-separated parts: type, retry count and export time in milliseconds. The
     * eviction, expiry and reset SQL locate these parts by the first two dashes.
     */
    private static final String COL_DATA_KEY = "data_key";
    private static final String COL_DATA_VALUE = "data_value";
    
    // 数量和容量限制配置
    private static final int MAX_RECORDS = 1000; // 最大记录数
    /**
     * Compared against SQLite LENGTH of the stored text, which counts characters rather than
     * bytes.
     */
    private static final int MAX_STORAGE_MB = 10; // 最大存储容量(MB)
    /**
     * Compared with a strict greater-than against the encoded byte length, so a payload of exactly
     * 2 MB is still accepted.
     */
    private static final int MAX_SINGLE_RECORD_MB = 2; // 单条记录最大容量(MB)
    /**
     * Row cap that getLimitedData applies to each read.
     */
    private static final int MAX_QUERY_LIMIT = 100; // 最大查询返回数量
    
    // 数据库对象
    private SQLiteDatabase mDB;
    
    // Metrics for observability
    private static ExporterMetrics dbMetrics = ExporterMetrics.createHttp("db", null);
    
    /**
     * 构造方法，用于获取实例化对象的时候调用
     */
    private GalileoDBHelper(Context context) {
        // Opening the database here means the first getInstance call does disk work on the
        // caller's thread.
        super(context, DATABASE_NAME, null, DATABASE_VERSION);
        // 初始化数据库
        initDB();
    }
    
    /**
     * Double-checked locking over the volatile field builds one instance. The context is used only
     * on the first call, and later contexts are ignored.
     */
    public static GalileoDBHelper getInstance(Context context) {
        if (sInstance == null) {
            synchronized (GalileoDBHelper.class) {
                if (sInstance == null) {
                    sInstance = new GalileoDBHelper(context);
                }
            }
        }
        return sInstance;
    }
    
    /**
     * Replaces the shared static metrics recorder with one bound to the given provider. A null
     * provider keeps the current recorder, and counts already taken are not moved over.
     */
    public static void setMeterProvider(MeterProvider meterProvider) {
        if (meterProvider != null) {
            dbMetrics = ExporterMetrics.createHttp("db", meterProvider);
        }
    }
    
    /**
     * Opens the writable database once. On failure the exception is swallowed and mDB stays null,
     * which the public methods check before doing anything.
     */
    private void initDB(){
        if (mDB != null) {
            return;
        }
        try {
            mDB = getWritableDatabase();
        } catch (Throwable e) {
            if (null != mDB) {
                mDB.close();
            }
        }

    }
    
    
    /**
     * 批量插入数据，在同一事务中逐条插入，耗时操作
     * @param dataList 待插入的数据
     * @return 是否成功
     */
    public synchronized boolean insertData(CopyOnWriteArrayList<DBData> dataList) {
        // 校验数据库是否初始化成功
        if (mDB == null) {
            return false;
        }
        // 校验数据是否为空
        if (dataList == null || dataList.size() == 0) {
            // A null or empty list counts as success without opening a transaction.
            return true;
        }
        boolean isSuccess = false;
        try {
            // 开启事务
            mDB.beginTransaction();
            GalileoLogger.i(TAG, "insertMutiData() begin, dataMap.size=" + dataList.size());
            
            // 批量插入数据到数据库
            for (DBData dbData : dataList) {
                // Each record goes through the single-record path, including its validation and
                // eviction. A record rejected there only returns false and does not stop the loop,
                // so the transaction still commits the others. Only an exception skips
                // setTransactionSuccessful, and endTransaction then rolls the whole batch back.
                insertData(dbData);
            }
            // 标记成功
            mDB.setTransactionSuccessful();
            isSuccess = true;

        } catch (Exception e) {
            // 失败时isSuccess保持为false
        } finally {
            // 最好放在finally中，标记如果有exception，就会不成功
            endAndCloseDB();
        }
        GalileoLogger.i(TAG, "insertMutiData() end, isSuccess=" + isSuccess);
        return isSuccess;
    }
    
    /**
     * Checks run in this order: database present, silent mode, the seen counter, format, payload
     * size, then storage limits, and finally the insert. Silent-mode drops return before the seen
     * counter, while format and size rejects are counted both as seen and as failed.
     */
    public synchronized boolean insertData(DBData data) {
        // 校验数据库是否初始化成功
        if (mDB == null) {
            dbMetrics.addFailed(1, DBOperationReason.DATABASE_ERROR, 
                new RuntimeException("Database is null"));
            return false;
        }
        
        // Check if silent mode is active
        if (SilentModeManager.isSilentMode()) {
            GalileoLogger.d(TAG, "Silent mode active, skipping data insertion");
            return false;
        }
        GalileoLogger.i(TAG, "insertData() begin, key=" + (data == null ? null : data.getDBKey()));

        // 统计新增数据量
        dbMetrics.addSeen(1);
        
        if (!checkDataFormat(data)) {
            GalileoLogger.i(TAG, "Data format wrong!");
            return false;
        }
        
        // data is non-null here because checkDataFormat has already rejected null.
        if (isJSONObjectSizeExceeded(data.getObservableData())) {
            GalileoLogger.i(TAG, "JSONObjectSizeExceeded!");
            return false;
        }
        
        // 检查存储限制
        if (!checkAndEvictIfNeeded()) {
            // Eviction may already have deleted older rows at this point. If eviction fails, the
            // new record is dropped rather than stored past the caps.
            GalileoLogger.w(TAG, "Storage limit exceeded, data insertion failed");
            return false;
        }
        
        
        boolean isSuccess = false;
        try {
            String value = data.getObservableData().toString();
            ContentValues values = new ContentValues();
            values.put(COL_DATA_KEY, data.getDBKey());
            values.put(COL_DATA_VALUE, value);
            // SQLiteDatabase.insert reports failure by returning -1 rather than throwing.
            isSuccess = mDB.insert(TABLE_NAME, null, values) != -1;
            
            // 记录成功数量
            if (isSuccess) {
                dbMetrics.addSuccess(1);
            } else {
                dbMetrics.addFailed(1, DBOperationReason.DATABASE_ERROR,
                    new RuntimeException("Database insert failed"));
            }

        } catch (Exception e) {
            e.printStackTrace();
            // 记录数据库错误
            dbMetrics.addFailed(1, DBOperationReason.DATABASE_ERROR, e);
        } 
        GalileoLogger.i(TAG, "insertData() end, isSuccess=" + isSuccess);
        return isSuccess;

    }
    
    /**
     * Size in MB is the encoded byte length divided by 1048576; for example, a 3,145,728-byte
     * string gives 3.0 MB and exceeds the 2 MB cap. A null object counts as within limits, and an
     * error while measuring leaves the size at 0, so the record passes.
     */
    private boolean isJSONObjectSizeExceeded(JSONObject jsonObject) {
        if (jsonObject == null) {
            return false;
        }
        
        boolean isSizeOverLimit = false;
        double jsonObjectSize = 0d; // MB
        try {
            jsonObjectSize = jsonObject.toString().getBytes().length / 1048576d;
        } catch (Exception e) {
            e.printStackTrace();
        }
        GalileoLogger.i(TAG, "jsonObjectSize=" + jsonObjectSize + "MB");
        if (MAX_SINGLE_RECORD_MB < jsonObjectSize) {
            isSizeOverLimit = true;
            // 记录单条记录大小超限
            dbMetrics.addFailed(1, DBOperationReason.SINGLE_RECORD_SIZE_EXCEEDED, 
                new RuntimeException("Single record size exceeded: " + jsonObjectSize + "MB/" + MAX_SINGLE_RECORD_MB + "MB"));
        }
        return isSizeOverLimit;
    }

    /**
     * 获取数据，耗时操作, 需要校验每条record是否过期、是否丢弃、删除数据库
     */
    public synchronized CopyOnWriteArrayList<DBData> getLimitedData(int dataExpirationDay) {
        // Caps each read at MAX_QUERY_LIMIT rows.
        return getDataWithLimit(dataExpirationDay, MAX_QUERY_LIMIT);
    }
    
    /**
     * 带数量限制的数据查询
     * @param dataExpirationDay 数据过期天数
     * @param limit 查询数量限制
     * @return 数据列表
     */
    public synchronized CopyOnWriteArrayList<DBData> getDataWithLimit(int dataExpirationDay, int limit) {
        if (mDB == null) {
            return new CopyOnWriteArrayList<>();
        }
        
        CopyOnWriteArrayList<DBData> dataList = new CopyOnWriteArrayList<>();
        CopyOnWriteArrayList<String> deleteKeyList = new CopyOnWriteArrayList<>();
        Cursor cursor = null;
        // Takes one timestamp before the scan so every row is aged against the same instant.
        long currentTime = System.currentTimeMillis();
        
        try {
            GalileoLogger.i(TAG, "getDataWithLimit() begin, limit=" + limit);
            
            // 使用带LIMIT的SQL查询
            String selectSQL = "SELECT * FROM " + TABLE_NAME + " ORDER BY _id DESC LIMIT " + limit;
            // ORDER BY _id DESC returns the most recently inserted rows first. Older rows beyond
            // the limit are neither read nor pruned in this call.
            cursor = mDB.rawQuery(selectSQL, null);
            
            if (cursor.moveToFirst()) {
                do {
                    String dbKey = cursor.getString(cursor.getColumnIndex(COL_DATA_KEY));
                    // Malformed keys are only queued here and deleted after the cursor is closed,
                    // so the scan is not disturbed.
                    if (!checkDBKey(dbKey)) {
                        deleteKeyList.add(dbKey);
                        continue;
                    }
                    
                    DBData dbData = convertKeyToDBData(dbKey);
                    // Age is in whole days by integer division. A record exported 3.5 days ago
                    // gives ageDays 3 and is kept when dataExpirationDay is 3; at 4 days it is
                    // queued for deletion.
                    long ageDays = (currentTime - dbData.getExportTime()) / (1000 * 60 * 60 * 24);
                    
                    if (ageDays > dataExpirationDay) {
                        // 标记要删除的Key，检查是否过期
                        deleteKeyList.add(dbKey);
                        continue;
                    }
                    
                    String dataStr = cursor.getString(cursor.getColumnIndex(COL_DATA_VALUE));
                    try {
                        // A value that is not valid JSON is skipped but stays in the table,
                        // because its key is not queued for deletion.
                        dbData.setObservableData(new JSONObject(dataStr));
                        dataList.add(dbData);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                } while (cursor.moveToNext());
            }
        } catch (OutOfMemoryError e) {
            GalileoLogger.e(TAG, "getDataWithLimit() out of memory, limit=" + limit);
            // 出现OOM时清理所有数据
            if (cursor != null) {
                try {
                    cursor.close();
                } catch (Exception closeException) {
                    GalileoLogger.e(TAG, "Failed to close cursor in OOM: " + closeException.getMessage());
                }
            }
            // Running out of memory while reading wipes every row and returns an empty list. The
            // keys queued so far are not deleted separately.
            deleteAllData();
            return new CopyOnWriteArrayList<>();
        } catch (Exception e) {
            // Any other exception ends the scan; for example, a timestamp part that is not a
            // number makes Long.parseLong throw. Rows gathered up to that point are still
            // returned, and the queued keys are still deleted.
            GalileoLogger.e(TAG, "getDataWithLimit() error: " + e.getMessage());
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }

        // 删除过期和非法记录
        deleteData(deleteKeyList.toArray(new String[deleteKeyList.size()]));
        
        // 聚合数据
        aggregateData(dataList);
        
        GalileoLogger.i(TAG, "getDataWithLimit() end, dataList.size=" + dataList.size());
        return dataList;
    }
    
    /**
     * Expects a key already accepted by checkDBKey and splits it on dashes into type, retry count
     * and export time.
     */
    private DBData convertKeyToDBData(String dbKey) {
        String[] keys = dbKey.split("-");
        return new DBData(keys[0], Integer.parseInt(keys[1]), Long.parseLong(keys[2]));
    }
    
    /**
     * Accepts exactly three parts with an allowed type and a non-negative integer retry count. For
     * example, 't-2-500' passes when 't' is an allowed type, while 't-x-500' fails the parse and
     * 't--1-500' splits into four parts. The timestamp part is not checked here.
     */
    private boolean checkDBKey(String dbKey) {
        String[] keys = dbKey.split("-");
        if (keys.length != 3) {
            return false;
        }
        
        if (!Constant.ALLOWED_TYPES.contains(keys[0])) {
            return false;
        }
        
        int retryTimes;
        try {
            retryTimes = Integer.parseInt(keys[1]);
        } catch (NumberFormatException e) {
            return false;
        }
        return retryTimes >= 0;
    }
    
    private void aggregateData(CopyOnWriteArrayList<DBData> rawDataList) {
        // 这里不做聚合
    }

    /**
     * 按key批量删除数据，在同一事务中执行
     * @param deleteArray 要删除的key
     * @return 是否成功
     */
    public synchronized boolean deleteData(String[] deleteArray) {
        if (mDB == null) {
            return false;
        }
        if (deleteArray == null || deleteArray.length == 0) {
            return true;
        }
        
        boolean isSuccess = false;
        try {
            GalileoLogger.i(TAG, "deleteDataList() begin, keyArray="
                    + Arrays.toString(deleteArray));
            // Each delete overwrites this count, so the result depends only on the last key. A key
            // that matches no rows still yields success.
            int deletedNum = 0;
            mDB.beginTransaction();
            for (String key : deleteArray) {
                String[] whereArgs = {key};
                // 根据key精确删除数据
                deletedNum = mDB.delete(TABLE_NAME, "data_key = ?", whereArgs);

            }
            mDB.setTransactionSuccessful();
            isSuccess = deletedNum != -1;
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            // 在finally中结束事务
            endAndCloseDB();
        }
        GalileoLogger.i(TAG, "deleteData() end, isSuccess=" + isSuccess);
        return isSuccess;
    }

    /**
     * 删除所有数据，耗时操作
     * @return 是否成功
     */
    public synchronized boolean deleteAllData() {
        if (mDB == null) {
            return false;
        }
        
        boolean isSuccess = false;
        try {
            GalileoLogger.i(TAG, "deleteAllData() begin");
            // A null where clause removes every row. This runs as a single statement without an
            // explicit transaction.
            int row = mDB.delete(TABLE_NAME, null, null);
            isSuccess = (row != -1);
        } catch (Exception e) {
            e.printStackTrace();
        }
        GalileoLogger.i(TAG, "deleteAllData() end, isSuccess=" + isSuccess);
        return isSuccess;
    }

    
    /**
     * Applies the same rules as checkDBKey to the object before insert: an allowed type and a
     * non-negative retry count. Each rejection is also recorded as a failed metric.
     */
    private boolean checkDataFormat(DBData dbData) {
        if(dbData == null) {
            dbMetrics.addFailed(1, DBOperationReason.DATA_FORMAT_ERROR, 
                new RuntimeException("Data is null"));
            return false;
        }
        
        boolean typeCheck = Constant.ALLOWED_TYPES.contains(dbData.getType());
        boolean retryCheck = dbData.getRetryTimes() >= 0;
        
        boolean result = typeCheck && retryCheck;
        if (!result) {
            dbMetrics.addFailed(1, DBOperationReason.DATA_FORMAT_ERROR, 
                new RuntimeException("Data format wrong: typeCheck=" + typeCheck + ", retryCheck=" + retryCheck));
        }
        return result;
    }
    
    /**
     * 检查并执行存储限制策略
     * @return true if data can be inserted, false otherwise
     */
    private boolean checkAndEvictIfNeeded() {
        // Count is checked before size, and both are measured on the table before the new row is
        // added.
        try {
            // 检查记录数量限制
            int currentRecordCount = getRecordCount();
            if (currentRecordCount >= MAX_RECORDS) {
                GalileoLogger.w(TAG, "Record count limit exceeded: " + currentRecordCount + "/" + MAX_RECORDS);
                // 记录数量超限
                dbMetrics.addSeen(1, DBOperationReason.RECORD_COUNT_EXCEEDED);
                // 删除最旧的记录，保留最新的MAX_RECORDS-1条
                int recordsToDelete = currentRecordCount - MAX_RECORDS + 1;
                // For example, with 1000 rows, 1000 - 1000 + 1 = 1 row is removed, leaving 999 so
                // the coming insert brings the table to exactly 1000.
                if (!evictOldRecords(recordsToDelete)) {
                    GalileoLogger.e(TAG, "Failed to evict old records by count");
                    // 记录淘汰失败
                    dbMetrics.addFailed(1, DBOperationReason.DATABASE_ERROR, 
                        new RuntimeException("Failed to evict old records by count"));
                    return false;
                }
            }
            
            // 检查存储容量限制
            double currentSizeMB = getStorageSizeMB();
            if (currentSizeMB >= MAX_STORAGE_MB) {
                GalileoLogger.w(TAG, "Storage size limit exceeded: " + currentSizeMB + "MB/" + MAX_STORAGE_MB + "MB");
                // 存储大小超限
                dbMetrics.addSeen(1, DBOperationReason.STORAGE_SIZE_EXCEEDED);
                // 删除最旧的记录，释放超出部分再多1MB的空间
                double sizeToFreeMB = currentSizeMB - MAX_STORAGE_MB + 1.0;
                // The target frees the overshoot plus 1 MB. At 10.4 MB it asks for 1.4 MB, which
                // brings the table to about 9 MB.
                if (!evictOldRecordsBySize(sizeToFreeMB)) {
                    GalileoLogger.e(TAG, "Failed to evict old records by size");
                    // 记录淘汰失败
                    dbMetrics.addFailed(1, DBOperationReason.DATABASE_ERROR, 
                        new RuntimeException("Failed to evict old records by size"));
                    return false;
                }
            }
            
            return true;
        } catch (Exception e) {
            GalileoLogger.e(TAG, "Error checking storage limits" + e.getMessage());
            return false;
        }
    }
    
    /**
     * 获取当前记录数量
     * @return 记录数量
     */
    private int getRecordCount() {
        // A failed query falls through to 0, which lets the count cap pass.
        Cursor cursor = null;
        try {
            String countSQL = "SELECT COUNT(*) FROM " + TABLE_NAME;
            cursor = mDB.rawQuery(countSQL, null);
            if (cursor.moveToFirst()) {
                return cursor.getInt(0);
            }
        } catch (Exception e) {
            GalileoLogger.e(TAG, "Error getting record count" + e.getMessage());
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return 0;
    }
    
    /**
     * 获取存储大小（MB）
     * @return 存储大小
     */
    private double getStorageSizeMB() {
        Cursor cursor = null;
        try {
            // An error in this query returns 0 MB, which lets the size cap pass.
            String sizeSQL = "SELECT SUM(LENGTH(data_value)) FROM " + TABLE_NAME;
            cursor = mDB.rawQuery(sizeSQL, null);
            if (cursor.moveToFirst()) {
                long totalBytes = cursor.getLong(0);
                return totalBytes / (1024.0 * 1024.0);
            }
        } catch (Exception e) {
            GalileoLogger.e(TAG, "Error getting storage size" + e.getMessage());
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return 0.0;
    }
    
    /**
     * 删除最旧的记录
     * @param count 要删除的记录数量
     * @return 是否成功
     */
    private boolean evictOldRecords(int count) {
        try {
            GalileoLogger.i(TAG, "Evicting " + count + " old records");
            
            // 按data_key中的时间戳升序，优先删除最旧的记录
            String deleteSQL = "DELETE FROM " + TABLE_NAME + " WHERE _id IN (" +
                "SELECT _id FROM " + TABLE_NAME + " ORDER BY " +
                "CAST(substr(substr(data_key, instr(data_key, '-') + 1), " +
                "instr(substr(data_key, instr(data_key, '-') + 1), '-') + 1) AS INTEGER) ASC " +
                "LIMIT " + count + ")";
            // The ORDER BY expression reads the text after the second dash as an integer. For
            // 't-2-500' it cuts to '2-500', finds that part's dash at position 2 and yields 500.
            // Rows with the smallest export time are deleted first, whatever their _id.
            mDB.execSQL(deleteSQL);
            
            GalileoLogger.i(TAG, "Evicted " + count + " old records");
            return true;
        } catch (Exception e) {
            GalileoLogger.e(TAG, "Error evicting old records" + e.getMessage());
            return false;
        }
    }
    
    /**
     * 根据大小删除最旧的记录
     * @param sizeToFreeMB 要释放的空间（MB）
     * @return 是否成功
     */
    private boolean evictOldRecordsBySize(double sizeToFreeMB) {
        try {
            GalileoLogger.i(TAG, "Evicting old records to free " + sizeToFreeMB + "MB");
            
            // For example, 1.4 MB becomes 1,468,006 bytes after truncation to long.
            long targetBytes = (long)(sizeToFreeMB * 1024 * 1024);
            long deletedBytes = 0;
            CopyOnWriteArrayList<Integer> deletedIds = new CopyOnWriteArrayList<>();
            
            // 按data_key中的时间戳升序，优先删除最旧的记录
            String selectSQL = "SELECT _id, LENGTH(data_value) as size FROM " + TABLE_NAME + 
                              " ORDER BY CAST(substr(substr(data_key, instr(data_key, '-') + 1), " +
                              "instr(substr(data_key, instr(data_key, '-') + 1), '-') + 1) AS INTEGER) ASC";
            Cursor cursor = mDB.rawQuery(selectSQL, null);
            
            try {
                // Collects ids oldest first until the running total reaches the target, so the
                // last row taken may overshoot it. If the whole table is smaller than the target,
                // every row is selected.
                while (cursor.moveToNext() && deletedBytes < targetBytes) {
                    int id = cursor.getInt(0);
                    long size = cursor.getLong(1);
                    deletedBytes += size;
                    deletedIds.add(id);
                }
            } finally {
                cursor.close();
            }
            
            // When nothing is selected, as with an empty table, the method reports success.
            if (deletedIds.isEmpty()) {
                return true;
            }
            
            // 批量删除
            mDB.beginTransaction();
            try {
                for (int id : deletedIds) {
                    String[] whereArgs = {String.valueOf(id)};
                    int deletedRows = mDB.delete(TABLE_NAME, "_id = ?", whereArgs);
                    // If a selected row is already gone, the method returns before
                    // setTransactionSuccessful. The endTransaction in the finally then rolls back
                    // the deletions already made in this batch.
                    if (deletedRows <= 0) {
                        GalileoLogger.w(TAG, "Failed to delete record with id: " + id);
                        return false;
                    }
                }
                mDB.setTransactionSuccessful();
                GalileoLogger.i(TAG, "Evicted " + deletedIds.size() + " records to free " + sizeToFreeMB + "MB");
                return true;
            } finally {
                mDB.endTransaction();
            }
        } catch (Exception e) {
            GalileoLogger.e(TAG, "Error evicting records by size" + e.getMessage());
            return false;
        }
    }
    
    /**
     * 批量重置重试次数
     * @param delayDays 延迟天数
     * @return 影响的记录数
     */
    public synchronized int resetAllRetryCountInPlace(int delayDays) {
        // Works entirely in SQL. It may first delete rows whose key timestamp is at or before now
        // minus delayDays, then rewrites every key with a non-zero retry part to retry 0, keeping
        // type and timestamp. The two statements do not share a transaction.
        if (mDB == null) {
            return 0;
        }
        
        int updatedCount = 0;
        try {
            GalileoLogger.i(TAG, "resetAllRetryCountInPlace() begin, delayDays=" + delayDays);
            
            // 通过SQL解析data_key字段，直接更新重试次数
            // data_key格式为：type-count-timestamp
            
            String keyAfterType = "substr(data_key, instr(data_key, '-') + 1)"; // 去掉type部分
            // Worked example for 't-2-500': keyAfterType is '2-500', timestampPosition is 2,
            // timestampPart is '500', and retryCountPart is substr(key, 3, 1) = '2'.
            String timestampPosition = "instr(" + keyAfterType + ", '-')"; // count与timestamp之间'-'的位置
            String timestampPart = "substr(" + keyAfterType + ", " + timestampPosition + " + 1)"; // 提取时间戳部分
            String retryCountPart = "substr(data_key, instr(data_key, '-') + 1, " + timestampPosition + " - 1)"; // 提取count部分
            
            // 1. 如果存在delayDays，先删除过期的记录
            if (delayDays >= 0) {
                // A negative delayDays skips deletion, while delayDays 0 removes every row stamped
                // at or before now.
                long expiredTime = System.currentTimeMillis() - (long)delayDays * 24 * 60 * 60 * 1000;
                String deleteSQL = "DELETE FROM " + TABLE_NAME +
                    " WHERE CAST(" + timestampPart + " AS INTEGER) <= " + expiredTime;
                
                GalileoLogger.i(TAG, "Executing delete expired SQL: " + deleteSQL);
                mDB.execSQL(deleteSQL);
            }
            
            // 2. 将中间部分（重试次数）不为0的记录更新为0
            String updateSQL = "UPDATE " + TABLE_NAME +
                " SET data_key = substr(data_key, 1, instr(data_key, '-') - 1) || '-0-' || " + timestampPart +
                " WHERE " + retryCountPart + " <> '0'";
            
            // The new key is the type, then '-0-', then the old timestamp, so 't-2-500' becomes
            // 't-0-500'. The comparison with '0' is done on text.
            GalileoLogger.i(TAG, "Executing update retry SQL: " + updateSQL);
            mDB.execSQL(updateSQL);
            
            // 获取更新的记录数
            Cursor cursor = null;
            try {
                // changes() reports the rows changed by the most recent statement on this
                // connection, which is the UPDATE, so deleted rows are not counted.
                cursor = mDB.rawQuery("SELECT changes()", null);
                if (cursor.moveToFirst()) {
                    updatedCount = cursor.getInt(0);
                }
            } finally {
                if (cursor != null) {
                    cursor.close();
                }
            }
            
            GalileoLogger.i(TAG, "resetAllRetryCountInPlace() end, updated=" + updatedCount);
        } catch (Exception e) {
            GalileoLogger.e(TAG, "resetAllRetryCountInPlace() error: " + e.getMessage());
            e.printStackTrace();
        }
        return updatedCount;
    }
    
    /**
     * Ends the transaction the caller opened, committing only if setTransactionSuccessful ran.
     * Exceptions are printed and swallowed, and mDB itself stays open for later calls.
     */
    private void endAndCloseDB() {
        try {
            mDB.endTransaction();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        // Creates the table on first open. The AUTOINCREMENT _id supplies the insertion order that
        // getDataWithLimit reads by.
        if (db == null) {
            return;
        }
        try {
            // 定义SQL语句，创建表
            String sql = "CREATE TABLE IF NOT EXISTS " + TABLE_NAME
                    + " (_id INTEGER PRIMARY KEY AUTOINCREMENT, "
                    + COL_DATA_KEY + " TEXT, "
                    + COL_DATA_VALUE + " TEXT " + ")";
            // 执行SQL语句
            db.execSQL(sql);
        } catch (Exception e) {
            // 记录存储类的异常
            e.printStackTrace();
        }
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {

    }
}
