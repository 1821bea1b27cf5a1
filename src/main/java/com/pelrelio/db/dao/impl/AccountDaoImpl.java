/*
 * Gives access to the account table on top of ORMLite's BaseDaoImpl. Each method guards against
 * null input, calls one base operation, and prints any SQLException instead of throwing it. Write
 * methods return ORMLite's row count, or 0 on null input or failure. Reads return null when
 * nothing is found or the query fails.
 */
package com.pelrelio.db.dao.impl;

import android.text.TextUtils;

import com.j256.ormlite.dao.BaseDaoImpl;
import com.j256.ormlite.support.ConnectionSource;
import com.j256.ormlite.table.DatabaseTableConfig;
import com.pelrelio.db.dao.idao.IAccountDao;
import com.pelrelio.db.model.DbXmAccount;

import java.sql.SQLException;
import java.util.List;

public class AccountDaoImpl extends BaseDaoImpl<DbXmAccount, Integer> implements IAccountDao {
    public AccountDaoImpl(Class<DbXmAccount> cls) throws SQLException {
        super(cls);
    }

    public AccountDaoImpl(ConnectionSource connectionSource, Class<DbXmAccount> cls) throws SQLException {
        super(connectionSource, cls);
    }

    public AccountDaoImpl(ConnectionSource connectionSource, DatabaseTableConfig<DbXmAccount> databaseTableConfig) throws SQLException {
        super(connectionSource, databaseTableConfig);
    }

    @Override
    public int deleteAccount(DbXmAccount dbXmAccount) {
        int rows = 0;
        // A null account skips the delete and returns 0, the same value a failed delete gives.
        if (dbXmAccount != null) {
            try {
                rows = delete(dbXmAccount);
            } catch (SQLException e) {
                e.printStackTrace();
            }
        }
        return rows;
    }

    @Override
    public int insertAccount(DbXmAccount dbXmAccount) {
        int rows = 0;
        if (dbXmAccount != null) {
            try {
                rows = create(dbXmAccount);
            } catch (SQLException e) {
                e.printStackTrace();
            }
        }
        return rows;
    }

    @Override
    public DbXmAccount queryByName(String userName) {
        DbXmAccount dbXmAccount = null;
        // A null or empty name returns null without a query. If several rows share the name, only
        // the first one the database returns is used.
        if (!TextUtils.isEmpty(userName)) {
            try {
                List<DbXmAccount> queryForEq = queryForEq("userName", userName);
                if (queryForEq != null && queryForEq.size() >= 1) {
                    dbXmAccount = queryForEq.get(0);
                }
            } catch (SQLException e) {
                e.printStackTrace();
            }
        }
        return dbXmAccount;
    }

    @Override
    public DbXmAccount queryByUserId(int userId) {
        DbXmAccount dbXmAccount = null;
        try {
            // The value is looked up as the primary key, so userId must match the account's id
            // column.
            dbXmAccount = queryForId(Integer.valueOf(userId));
        } catch (SQLException e) {
            e.printStackTrace();
        }
        return dbXmAccount;
    }

    @Override
    public List<DbXmAccount> queryForAllAccount() {
        List<DbXmAccount> list = null;
        try {
            // An empty table gives an empty list; null means the query failed.
            list = queryForAll();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return list;
    }

    @Override
    public int updateAccount(DbXmAccount dbXmAccount) {
        int rows = 0;
        // update finds the row by the account's id, so the result is 0 when no row matches.
        if (dbXmAccount != null) {
            try {
                rows = update(dbXmAccount);
            } catch (SQLException e) {
                e.printStackTrace();
            }
        }
        return rows;
    }
}
