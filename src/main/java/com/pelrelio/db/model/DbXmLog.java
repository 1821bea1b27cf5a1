/*
 * Maps a log entry to tb_log through ORMLite, which names each column after its field.
 * LogcatWriter and LogJsonBuilder use these names as raw strings, so renaming a field breaks both.
 */
package com.pelrelio.db.model;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;
import com.pelrelio.db.dao.impl.LogDaoImp;

/**
 * A row of tb_log, read and written by XmLogProvider through these column names.
 */
@DatabaseTable(tableName = "tb_log", daoClass = LogDaoImp.class)
public class DbXmLog {
	@DatabaseField(generatedId = true, columnName = "id")
	private int id;
	@DatabaseField
	private long occurredTime;
	@DatabaseField
	private int actionType;
	@DatabaseField
	private String actionJson;
	@DatabaseField
	private String phoneEnvJson;
	@DatabaseField
	private boolean isExceptionOption;

	public DbXmLog() {
	}
}
