/*
 * Keeps PhotoGroup records in SQLite. The helper creates photo.db with one photo_group table on
 * first open, and its methods run blocking queries on the calling thread, which PhotoRepository
 * moves onto an IO pool. values() and read() map each PhotoGroup field to its column in both
 * directions, so a new field has to be added to the CREATE TABLE and to both mappers. Booleans are
 * stored as 0/1 integers and turned back by comparing with 0.
 */
package app.data.repository

import android.content.ContentValues
import android.content.Context
import android.database.Cursor
import android.database.sqlite.SQLiteDatabase
import android.database.sqlite.SQLiteOpenHelper
import com.database.entity.PhotoGroup

/**
 * The saved documents and folders, one PhotoGroup per row. Nested folders and documents are not
 * rows: they live as JSON in their parent's `content`, as the callers keep them.
 */
class PhotoDatabase(context: Context) : SQLiteOpenHelper(context, "photo.db", null, 1) {

    override fun onCreate(db: SQLiteDatabase) {
        // Runs only when photo.db does not exist yet. id is AUTOINCREMENT, so SQLite never hands
        // out the id of a deleted row again.
        db.execSQL(
            "CREATE TABLE photo_group (id INTEGER PRIMARY KEY AUTOINCREMENT, group_id INTEGER, title TEXT, subtitle TEXT, " +
                "type INTEGER, is_folder INTEGER, content TEXT, images TEXT, time INTEGER, update_time INTEGER, " +
                "is_selected INTEGER, status INTEGER, content_type INTEGER, card_type TEXT, level INTEGER, size INTEGER)"
        )
    }

    /**
     * Empty: at version 1 there is nothing to migrate, and a higher version would leave the
     * existing table as it is.
     */
    override fun onUpgrade(db: SQLiteDatabase, oldVersion: Int, newVersion: Int) {}

    /** Stores [g] (under its own id when it has one) and returns the row id. */
    fun insert(g: PhotoGroup): Long =
        writableDatabase.insertWithOnConflict(TABLE, null, values(g), SQLiteDatabase.CONFLICT_REPLACE)

    /**
     * Returns the number of rows changed: 1 for a stored id, and 0 when no row has it. A null id
     * becomes the text "null", which matches no row.
     */
    fun update(g: PhotoGroup): Int = writableDatabase.update(TABLE, values(g), "id = ?", arrayOf(g.id.toString()))

    fun delete(g: PhotoGroup): Int = writableDatabase.delete(TABLE, "id = ?", arrayOf(g.id.toString()))

    /** All rows, newest first. */
    fun queryAll(): List<PhotoGroup> =
        readableDatabase.rawQuery("SELECT * FROM photo_group ORDER BY time DESC", null).use { c ->
            val list = ArrayList<PhotoGroup>()
            // moveToNext returns false after the last row, so an empty table yields an empty list;
            // use closes the cursor even if read throws.
            while (c.moveToNext()) list.add(read(c))
            list
        }

    /**
     * Null when no row has this id; the id goes in as a bound argument, not into the SQL text.
     */
    fun query(id: Long): PhotoGroup? =
        readableDatabase.rawQuery("SELECT * FROM photo_group WHERE id = ?", arrayOf(id.toString())).use { c ->
            if (c.moveToFirst()) read(c) else null
        }

    private fun values(g: PhotoGroup) = ContentValues().apply {
        // The id is put only when set. Without one, SQLite assigns the next id; with one, insert's
        // CONFLICT_REPLACE replaces the row that already holds it.
        g.id?.let { put("id", it) }
        put("group_id", g.groupId)
        put("title", g.title)
        put("subtitle", g.subtitle)
        put("type", g.type)
        // Booleans bind as 1 or 0, which read() turns back with != 0.
        put("is_folder", g.isFolder)
        put("content", g.content)
        put("images", g.images)
        put("time", g.time)
        put("update_time", g.updateTime)
        put("is_selected", g.isSelected)
        put("status", g.status)
        put("content_type", g.contentType)
        put("card_type", g.cardType)
        put("level", g.level)
        put("size", g.size)
    }

    private fun read(c: Cursor) = PhotoGroup().apply {
        // getColumnIndexOrThrow throws if a column is missing. NULL columns read as 0 through
        // getInt or getLong and as null through getString.
        id = c.getLong(c.getColumnIndexOrThrow("id"))
        groupId = c.getLong(c.getColumnIndexOrThrow("group_id"))
        title = c.getString(c.getColumnIndexOrThrow("title"))
        subtitle = c.getString(c.getColumnIndexOrThrow("subtitle"))
        type = c.getInt(c.getColumnIndexOrThrow("type"))
        isFolder = c.getInt(c.getColumnIndexOrThrow("is_folder")) != 0
        content = c.getString(c.getColumnIndexOrThrow("content"))
        images = c.getString(c.getColumnIndexOrThrow("images"))
        time = c.getLong(c.getColumnIndexOrThrow("time"))
        updateTime = c.getLong(c.getColumnIndexOrThrow("update_time"))
        isSelected = c.getInt(c.getColumnIndexOrThrow("is_selected")) != 0
        status = c.getInt(c.getColumnIndexOrThrow("status"))
        contentType = c.getInt(c.getColumnIndexOrThrow("content_type"))
        cardType = c.getString(c.getColumnIndexOrThrow("card_type"))
        level = c.getInt(c.getColumnIndexOrThrow("level"))
        size = c.getLong(c.getColumnIndexOrThrow("size"))
    }

    companion object {
        private const val TABLE = "photo_group"
    }
}
