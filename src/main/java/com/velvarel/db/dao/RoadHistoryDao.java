/*
 * Maps Roads objects to rows of road_history. Each method opens its database through the BaseDao
 * getters and reads or writes the columns from_addr, to_addr and car_type keyed by _id. Both
 * queries return rows newest first and close their cursor before returning.
 */
package com.velvarel.db.dao;

import android.content.ContentValues;
import android.database.Cursor;

import com.velvarel.bean.Roads;
import com.velvarel.db.DBHelper;

import java.util.ArrayList;
import java.util.List;

public class RoadHistoryDao extends BaseDao<Roads> {

    @Override
    public void save(Roads roads) {
        super.save(roads);
        // Null fields are stored as empty strings, so a row read back later holds "" instead of
        // null. _id is left out so that AUTOINCREMENT assigns it, and the object's own id is not
        // used.
        ContentValues contentValues = new ContentValues();
        if (roads.getFrom() != null) {
            contentValues.put("from_addr", roads.getFrom());
        } else {
            contentValues.put("from_addr", "");
        }
        if (roads.getTo() != null) {
            contentValues.put("to_addr", roads.getTo());
        } else {
            contentValues.put("to_addr", "");
        }
        if (roads.getCarType() != null) {
            contentValues.put("car_type", roads.getCarType());
        } else {
            contentValues.put("car_type", "");
        }

        getWDB().insert(DBHelper.TABLE_ROAD_HISTORY, null, contentValues);
    }

    @Override
    public void update(Roads roads) {
        super.update(roads);
        ContentValues contentValues = new ContentValues();

        if (roads.getFrom() != null) {
            contentValues.put("from_addr", roads.getFrom());
        } else {
            contentValues.put("from_addr", "");
        }
        if (roads.getTo() != null) {
            contentValues.put("to_addr", roads.getTo());
        } else {
            contentValues.put("to_addr", "");
        }
        if (roads.getCarType() != null) {
            contentValues.put("car_type", roads.getCarType());
        } else {
            contentValues.put("car_type", "");
        }

        // Matches on the object's id, turned into a string for the bound argument. All three
        // columns are overwritten. If no row has that id, nothing changes.
        getWDB().update(DBHelper.TABLE_ROAD_HISTORY, contentValues, "_id = ?", new String[]{roads.getId() + ""});
    }

    @Override
    public void delete(Roads roads) {
        super.delete(roads);
        // Deletion by entity only uses its id, so any other differing fields on the object do not
        // matter.
        this.delete(roads.getId());
    }

    @Override
    public void delete(int id) {
        getWDB().delete(DBHelper.TABLE_ROAD_HISTORY, "_id = ?", new String[]{id + ""});
    }

    @Override
    public Roads queryById(int id) {
        String[] columns = {"_id", "from_addr", "to_addr", "car_type"};

        // _id is the primary key, so at most one row matches and the sort order has no effect. If
        // no row matches, roads stays null and null is returned.
        Cursor cursor = getRDB().query(DBHelper.TABLE_ROAD_HISTORY, columns, "_id = ?", new String[]{id + ""}, null, null, "_id DESC");
        Roads roads = null;
        if (cursor.moveToNext()) {
            roads = new Roads();

            roads.setId(cursor.getInt(cursor.getColumnIndex("_id")));
            roads.setFrom(cursor.getString(cursor.getColumnIndex("from_addr")));
            roads.setTo(cursor.getString(cursor.getColumnIndex("to_addr")));
            roads.setCarType(cursor.getString(cursor.getColumnIndex("car_type")));
        }

        cursor.close();
        return roads;
    }

    @Override
    public List<Roads> queryAll() {
        String[] columns = {"_id", "from_addr", "to_addr", "car_type"};

        // The sort is by _id DESC, so the row added last comes first. An empty table gives an
        // empty list, not null.
        Cursor cursor = getRDB().query(DBHelper.TABLE_ROAD_HISTORY, columns, null, null, null, null, "_id DESC");
        List<Roads> roadsList = new ArrayList<>();
        while (cursor.moveToNext()) {
            Roads roads = new Roads();
            roads.setId(cursor.getInt(cursor.getColumnIndex("_id")));
            roads.setFrom(cursor.getString(cursor.getColumnIndex("from_addr")));
            roads.setTo(cursor.getString(cursor.getColumnIndex("to_addr")));
            roads.setCarType(cursor.getString(cursor.getColumnIndex("car_type")));

            roadsList.add(roads);
        }
        cursor.close();
        return roadsList;
    }
}
