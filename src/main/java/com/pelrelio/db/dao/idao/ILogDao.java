/*
 * Stores log rows and reads them back over a time window, optionally narrowed to one action type
 * or to exception rows only.
 */
package com.pelrelio.db.dao.idao;

import com.pelrelio.db.model.DbXmLog;

import java.util.List;

/**
 * Log rows of table tb_log; both time bounds of the queries are exclusive.
 */
public interface ILogDao {
	int insertLog(DbXmLog doc);

	List<DbXmLog> queryExceptionLog(long timeStart, long timeEnd);

	List<DbXmLog> queryExceptionLog(long timeStart, long timeEnd, int action);

	List<DbXmLog> queryLog(long timeStart, long timeEnd);

	List<DbXmLog> queryLog(long timeStart, long timeEnd, int action);
}
