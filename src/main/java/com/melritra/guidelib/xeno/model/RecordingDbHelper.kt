/*
 * Stores and reads back Recording objects in one SQLite table, where each row is identified by a
 * unique text recording id and grouped by an entity name column. Callers share one helper from
 * getInstance. SQLiteOpenHelper builds or migrates the schema the first time readableDatabase or
 * writableDatabase is touched, calling onCreate for a new file or onUpgrade for an older version.
 * insert and get must agree on the column set and on the ISO-8601 text used for length. Counting,
 * existence checks and deletes are parameterized queries on the id or name columns.
 */
package com.melritra.guidelib.xeno.model

import android.content.ContentValues
import android.content.Context
import android.database.DatabaseUtils
import android.database.sqlite.SQLiteDatabase
import android.database.sqlite.SQLiteOpenHelper
import android.provider.BaseColumns
import android.util.Log
import kotlin.time.Duration

/**
 * The constructor is private, so instances come only from getInstance. Passing the application
 * context keeps the long-lived helper from holding a shorter-lived context such as an Activity.
 */
class RecordingDbHelper private constructor(context: Context) : SQLiteOpenHelper(context.applicationContext, DATABASE_NAME, null, DATABASE_VERSION) {

    // Object that specifies the DB structure.
    private object Columns : BaseColumns {
        /**
         * These names feed the schema SQL, the queries and insert alike. Renaming one changes the
         * SQL text but not the column already stored on disk, so a rename also needs a migration
         * in onUpgrade.
         */
        const val TABLE_NAME = "recording"
        /**
         * This is the text recording id, not the integer BaseColumns._ID row key that insert
         * returns.
         */
        const val COLUMN_NAME_ID = "id"
        const val COLUMN_NAME_COUNTRY = "country"
        const val COLUMN_NAME_DATE = "date"
        const val COLUMN_NAME_ENTITY_NAME = "name"
        const val COLUMN_NAME_LATITUDE = "latitude"
        const val COLUMN_NAME_LENGTH = "length"
        const val COLUMN_NAME_LICENSE_URL = "license_url"
        const val COLUMN_NAME_LOCATION = "location"
        const val COLUMN_NAME_LONGITUDE = "longitude"
        const val COLUMN_NAME_QUALITY = "quality"
        const val COLUMN_NAME_RECORDIST = "recordist"
        const val COLUMN_NAME_SUBSPECIES = "subspecies"
        const val COLUMN_NAME_TYPE = "type"
        const val COLUMN_NAME_URL = "url"
    }

    /**
     * Counts every row in the table, whatever its entity name.
     */
    fun count(): Long {
        return DatabaseUtils.queryNumEntries(readableDatabase, Columns.TABLE_NAME)
    }

    fun count(entityName: String?): Long {
        // A null name returns 0 without querying. The "= ?" match could not find rows with a NULL
        // name anyway, so those rows are never counted by this overload.
        if (entityName == null) {
            return 0L
        }
        val selection = Columns.COLUMN_NAME_ENTITY_NAME + " = ?"
        val selectionArgs = arrayOf(entityName)
        return DatabaseUtils.queryNumEntries(readableDatabase, Columns.TABLE_NAME, selection, selectionArgs)
    }

    fun deleteAll() {
        // Removes every row but keeps the table and its indexes, so later inserts need no schema
        // work.
        writableDatabase.delete(Columns.TABLE_NAME, null, null)
    }

    /**
     * Deletes all rows based on Recording Id.
     *
     * @return Number of rows deleted.
     */
    fun delete(recordingId: String): Int {
        // The id column is UNIQUE, so this matches at most one row and returns 0 or 1.
        val selection = Columns.COLUMN_NAME_ID + " = ?"
        val selectionArgs = arrayOf(recordingId)
        return writableDatabase.delete(Columns.TABLE_NAME, selection, selectionArgs)
    }

    /**
     * Checks if a recording exists based on the Recording Id.
     */
    fun exists(id: String): Boolean {
        val selection = Columns.COLUMN_NAME_ID + " = ?"
        val selectionArgs = arrayOf(id)
        // Counts matching rows instead of fetching them, so no cursor has to be read or closed
        // here.
        return DatabaseUtils.queryNumEntries(readableDatabase, Columns.TABLE_NAME, selection, selectionArgs) > 0L
    }

    /**
     * Queries recordings based on the Entity Name.
     */
    operator fun get(entityName: String): List<Recording> {
        val projection = arrayOf(
                Columns.COLUMN_NAME_ID,
                Columns.COLUMN_NAME_COUNTRY,
                Columns.COLUMN_NAME_DATE,
                Columns.COLUMN_NAME_LATITUDE,
                Columns.COLUMN_NAME_LENGTH,
                Columns.COLUMN_NAME_LICENSE_URL,
                Columns.COLUMN_NAME_LOCATION,
                Columns.COLUMN_NAME_LONGITUDE,
                Columns.COLUMN_NAME_QUALITY,
                Columns.COLUMN_NAME_RECORDIST,
                Columns.COLUMN_NAME_SUBSPECIES,
                Columns.COLUMN_NAME_TYPE,
                Columns.COLUMN_NAME_URL
        )
        val selection = Columns.COLUMN_NAME_ENTITY_NAME + " = ?"
        val selectionArgs = arrayOf(entityName)
        val result = ArrayList<Recording>()
        // No ORDER BY is given, so callers must not rely on the order of the returned list.
        val cursor = readableDatabase.query(
                Columns.TABLE_NAME,
                projection,
                selection,
                selectionArgs,
                null,
                null,
                null
        )
        // use closes the cursor even when a getter or the duration parser throws partway through.
        cursor.use {
            while (it.moveToNext()) {
                val recording = Recording()
                recording.id = it.getString(it.getColumnIndexOrThrow(Columns.COLUMN_NAME_ID))
                recording.country = it.getString(it.getColumnIndexOrThrow(Columns.COLUMN_NAME_COUNTRY))
                recording.date = it.getString(it.getColumnIndexOrThrow(Columns.COLUMN_NAME_DATE))
                recording.entityName = entityName
                recording.latitude = it.getDouble(it.getColumnIndexOrThrow(Columns.COLUMN_NAME_LATITUDE))
                val lengthIndex = it.getColumnIndexOrThrow(Columns.COLUMN_NAME_LENGTH)
                // Checking isNull first keeps a NULL column value away from parseIsoString, which
                // needs a non-null string.
                val length = if (it.isNull(lengthIndex)) null else it.getString(lengthIndex)
                recording.length = if (length != null) {
                    // This parses the text written by toIsoString in insert; for example,
                    // "PT1M30S" becomes 90 seconds. Malformed text throws IllegalArgumentException
                    // out of get.
                    Duration.parseIsoString(length)
                } else {
                    // This case shouldn't be possible, but if we do encounter a null length,
                    // log a warning and treat the length as zero.
                    Log.w(TAG, "Length was null for recording with id ${recording.id}. This should not be possible. Using zero.")
                    Duration.ZERO
                }
                recording.licenseUrl = it.getString(it.getColumnIndexOrThrow(Columns.COLUMN_NAME_LICENSE_URL))
                recording.location = it.getString(it.getColumnIndexOrThrow(Columns.COLUMN_NAME_LOCATION))
                recording.longitude = it.getDouble(it.getColumnIndexOrThrow(Columns.COLUMN_NAME_LONGITUDE))
                recording.quality = it.getString(it.getColumnIndexOrThrow(Columns.COLUMN_NAME_QUALITY))
                recording.recordist = it.getString(it.getColumnIndexOrThrow(Columns.COLUMN_NAME_RECORDIST))
                recording.subspecies = it.getString(it.getColumnIndexOrThrow(Columns.COLUMN_NAME_SUBSPECIES))
                recording.type = it.getString(it.getColumnIndexOrThrow(Columns.COLUMN_NAME_TYPE))
                recording.url = it.getString(it.getColumnIndexOrThrow(Columns.COLUMN_NAME_URL))
                result.add(recording)
            }
        }
        return result
    }

    /**
     * Gets a collection of all distinct Entity Names.
     */
    val entityNames: Set<String>
        get() {
            val projection = arrayOf(Columns.COLUMN_NAME_ENTITY_NAME)
            val result = HashSet<String>()
            // The leading true asks for SELECT DISTINCT, and the group-by on the same column
            // removes duplicates too. The HashSet would collapse any that remained.
            val cursor = readableDatabase.query(
                    true,
                    Columns.TABLE_NAME,
                    projection,
                    null,
                    null,
                    Columns.COLUMN_NAME_ENTITY_NAME,
                    null,
                    null,
                    null
            )
            cursor.use {
                while (it.moveToNext()) {
                    result.add(it.getString(it.getColumnIndexOrThrow(Columns.COLUMN_NAME_ENTITY_NAME)))
                }
            }
            return result
        }

    /**
     * Inserts a recording into the database.
     *
     * @return The new row's id.
     */
    fun insert(recording: Recording): Long {
        // Create a new map of values, where column names are the keys.
        val values = ContentValues()
        // The id column is NOT NULL UNIQUE, so a null or repeated id makes the insert fail.
        // SQLiteDatabase.insert reports that failure by returning -1 rather than throwing.
        values.put(Columns.COLUMN_NAME_ID, recording.id)
        values.put(Columns.COLUMN_NAME_COUNTRY, recording.country)
        values.put(Columns.COLUMN_NAME_DATE, recording.date)
        values.put(Columns.COLUMN_NAME_ENTITY_NAME, recording.entityName)
        values.put(Columns.COLUMN_NAME_LATITUDE, recording.latitude)
        // The length is stored as ISO-8601 text, e.g. 90 seconds is written as "PT1M30S", which is
        // the form get parses back.
        values.put(Columns.COLUMN_NAME_LENGTH, recording.length.toIsoString())
        values.put(Columns.COLUMN_NAME_LICENSE_URL, recording.licenseUrl)
        values.put(Columns.COLUMN_NAME_LOCATION, recording.location)
        values.put(Columns.COLUMN_NAME_LONGITUDE, recording.longitude)
        values.put(Columns.COLUMN_NAME_QUALITY, recording.quality)
        values.put(Columns.COLUMN_NAME_RECORDIST, recording.recordist)
        values.put(Columns.COLUMN_NAME_SUBSPECIES, recording.subspecies)
        values.put(Columns.COLUMN_NAME_TYPE, recording.type)
        values.put(Columns.COLUMN_NAME_URL, recording.url)

        // Insert the new row.
        return writableDatabase.insert(Columns.TABLE_NAME, null, values)
    }

    /**
     * This runs only when the database file does not exist yet. It builds the full current schema
     * directly, so a fresh install never passes through onUpgrade.
     */
    override fun onCreate(db: SQLiteDatabase) {
        db.execSQL(SQL_CREATE_ENTRIES)
        db.execSQL(SQL_CREATE_INDEX_ID)
        db.execSQL(SQL_CREATE_INDEX_NAME)
    }

    override fun onUpgrade(db: SQLiteDatabase, oldVersion: Int, newVersion: Int) {
        Log.i(TAG, "Upgrading database $DATABASE_NAME from version $oldVersion to version $newVersion.")
        // The checks are separate ifs, not else-ifs, so migrations stack. From version 1 all three
        // blocks run in order; from version 2 only the version 3 and 4 blocks run. A new schema
        // change needs a new block here plus a higher DATABASE_VERSION.
        if (oldVersion < 2) {
            // Rows that already exist get NULL in each added column unless the column declares a
            // default.
            db.execSQL(SQL_UPGRADE_V1_TO_V2_1)
            db.execSQL(SQL_UPGRADE_V1_TO_V2_2)
        }
        if (oldVersion < 3) {
            db.execSQL(SQL_UPGRADE_V2_TO_V3_1)
            db.execSQL(SQL_UPGRADE_V2_TO_V3_2)
            db.execSQL(SQL_UPGRADE_V2_TO_V3_3)
        }
        if (oldVersion < 4) {
            // Rows stored before this step have NULL length, which get handles by falling back to
            // Duration.ZERO.
            db.execSQL(SQL_UPGRADE_V3_TO_V4_1)
        }
    }

    companion object {
        private const val TAG = "RecordingDbHelper"

        /**
         * SQLiteOpenHelper compares this with the version stored in the file to decide between
         * onCreate and onUpgrade, so it must match the last block in onUpgrade.
         */
        private const val DATABASE_VERSION = 4
        private const val DATABASE_NAME = "recording.db"

        /**
         * The _ID column is declared INTEGER PRIMARY KEY, so it aliases the SQLite rowid.
         */
        private const val SQL_CREATE_ENTRIES =
                "CREATE TABLE IF NOT EXISTS ${Columns.TABLE_NAME} (" +
                        "${BaseColumns._ID} INTEGER PRIMARY KEY, " +
                        "${Columns.COLUMN_NAME_ID} TEXT NOT NULL UNIQUE, " +
                        "${Columns.COLUMN_NAME_COUNTRY} TEXT, " +
                        "${Columns.COLUMN_NAME_DATE} TEXT, " +
                        "${Columns.COLUMN_NAME_ENTITY_NAME} TEXT, " +
                        "${Columns.COLUMN_NAME_LATITUDE} REAL, " +
                        "${Columns.COLUMN_NAME_LENGTH} TEXT, " +
                        "${Columns.COLUMN_NAME_LICENSE_URL} TEXT, " +
                        "${Columns.COLUMN_NAME_LOCATION} TEXT, " +
                        "${Columns.COLUMN_NAME_LONGITUDE} REAL, " +
                        "${Columns.COLUMN_NAME_QUALITY} TEXT, " +
                        "${Columns.COLUMN_NAME_RECORDIST} TEXT, " +
                        "${Columns.COLUMN_NAME_SUBSPECIES} TEXT, " +
                        "${Columns.COLUMN_NAME_TYPE} TEXT, " +
                        "${Columns.COLUMN_NAME_URL} TEXT)"

        private const val SQL_CREATE_INDEX_ID =
                "CREATE INDEX IF NOT EXISTS IX_ID ON ${Columns.TABLE_NAME}(${Columns.COLUMN_NAME_ID})"

        private const val SQL_CREATE_INDEX_NAME =
                "CREATE INDEX IF NOT EXISTS IX_NAME ON ${Columns.TABLE_NAME}(${Columns.COLUMN_NAME_ENTITY_NAME})"

        private const val SQL_UPGRADE_V1_TO_V2_1 =
                "ALTER TABLE ${Columns.TABLE_NAME} ADD COLUMN ${Columns.COLUMN_NAME_DATE} TEXT"

        /**
         * The default 'A' fills rows that exist at upgrade time and any insert that leaves the
         * column out. insert always puts quality, so a null quality is stored as NULL, not 'A'.
         */
        private const val SQL_UPGRADE_V1_TO_V2_2 =
                "ALTER TABLE ${Columns.TABLE_NAME} ADD COLUMN ${Columns.COLUMN_NAME_QUALITY} TEXT DEFAULT('A')"

        private const val SQL_UPGRADE_V2_TO_V3_1 =
                "ALTER TABLE ${Columns.TABLE_NAME} ADD COLUMN ${Columns.COLUMN_NAME_LATITUDE} REAL"

        private const val SQL_UPGRADE_V2_TO_V3_2 =
                "ALTER TABLE ${Columns.TABLE_NAME} ADD COLUMN ${Columns.COLUMN_NAME_LICENSE_URL} TEXT"

        private const val SQL_UPGRADE_V2_TO_V3_3 =
                "ALTER TABLE ${Columns.TABLE_NAME} ADD COLUMN ${Columns.COLUMN_NAME_LONGITUDE} REAL"

        private const val SQL_UPGRADE_V3_TO_V4_1 =
                "ALTER TABLE ${Columns.TABLE_NAME} ADD COLUMN ${Columns.COLUMN_NAME_LENGTH} TEXT"

        /**
         * This holds the single shared helper, which is created on the first getInstance call and
         * then reused.
         */
        private var instance: RecordingDbHelper? = null

        @Synchronized
        fun getInstance(context: Context): RecordingDbHelper {
            var helper = instance
            if (helper == null) {
                helper = RecordingDbHelper(context)
                instance = helper
            }
            return helper
        }
    }
}
