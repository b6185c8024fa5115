/*
 * Base for the DAOs: it hands out readable and writable databases from the shared DBHelper. Its
 * CRUD methods have empty bodies or return null, so concrete DAOs override the ones they need.
 */
package com.velvarel.db.dao;

import android.database.sqlite.SQLiteDatabase;

import com.velvarel.db.DBHelper;

import java.util.List;

public abstract class BaseDao<D> implements IBaseDao<D> {

    @Override
    public SQLiteDatabase getWDB() {
        return DBHelper.getInstance().getWritableDatabase();
    }

    @Override
    public SQLiteDatabase getRDB() {
        return DBHelper.getInstance().getReadableDatabase();
    }

    @Override
    public void save(D d) {

    }

    @Override
    public void update(D d) {

    }

    @Override
    public void delete(D d) {

    }

    @Override
    public void delete(int id) {

    }

    @Override
    public List<D> queryAll() {
        return null;
    }

    @Override
    public D queryById(int id) {
        return null;
    }
}
