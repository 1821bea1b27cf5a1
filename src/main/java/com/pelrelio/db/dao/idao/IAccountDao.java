/*
 * Persistence calls for saved accounts. Writes return an int count, the lookups by name or by id
 * return one account, and queryForAllAccount returns every row.
 */
package com.pelrelio.db.dao.idao;

import com.pelrelio.db.model.DbXmAccount;

import java.util.List;

/**
 * Saved login accounts, keyed by the user id.
 */
public interface IAccountDao {
    int deleteAccount(DbXmAccount dbXmAccount);

    int insertAccount(DbXmAccount dbXmAccount);

    DbXmAccount queryByName(String userName);

    DbXmAccount queryByUserId(int userId);

    List<DbXmAccount> queryForAllAccount();

    int updateAccount(DbXmAccount dbXmAccount);
}
