/*
 * Maps a saved login to table tb_account through ORMLite, with AccountDaoImpl as its DAO class. On
 * reads, ORMLite builds each row through the no-argument constructor and then sets the fields.
 */
package com.pelrelio.db.model;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;
import com.pelrelio.db.dao.impl.AccountDaoImpl;

/**
 * A saved login account. The user id is the key, so queryByUserId finds it by id.
 */
@DatabaseTable(tableName = "tb_account", daoClass = AccountDaoImpl.class)
public class DbXmAccount {
    /**
     * id = true makes userId a primary key that the caller supplies rather than one that is
     * generated. Two accounts with the same id cannot be stored as separate rows.
     */
    @DatabaseField(id = true)
    private int userId;
    @DatabaseField
    private String userName;
    @DatabaseField
    private String password;
    @DatabaseField
    private int accountType;

    public DbXmAccount() {
    }

    /**
     * The argument order differs from the field order: userId comes last.
     */
    public DbXmAccount(String userName, String password, int accountType, int userId) {
        this.userName = userName;
        this.password = password;
        this.accountType = accountType;
        this.userId = userId;
    }

    public String getUserName() {
        return userName;
    }

    public void setUserName(String userName) {
        this.userName = userName;
    }

    public String getPassword() {
        return password;
    }

    public void setPassword(String password) {
        this.password = password;
    }
}
