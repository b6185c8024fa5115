/*
 * Contract for a DAO over entity type D: it gives database access, CRUD by entity, and lookup by
 * integer id.
 */
package com.velvarel.db.dao;

import android.database.sqlite.SQLiteDatabase;

import java.util.List;

public interface IBaseDao<D> {

    SQLiteDatabase getWDB();

    SQLiteDatabase getRDB();

    void save(D d);

    void update(D d);

    void delete(D d);

    void delete(int id);

    List<D> queryAll();

    D queryById(int id);
}
