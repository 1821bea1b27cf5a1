/*
 * Stores DbXmLog entries through ORMLite and reads them back by time window. Each query takes
 * entries whose occurredTime lies strictly between timeStart and timeEnd. Some queries also keep
 * only exception entries (isExceptionOption true), only one actionType, or both. Errors are caught
 * and printed: insertLog then gives 0 and the queries give null.
 */
package com.pelrelio.db.dao.impl;

import com.j256.ormlite.dao.BaseDaoImpl;
import com.j256.ormlite.stmt.QueryBuilder;
import com.j256.ormlite.support.ConnectionSource;
import com.j256.ormlite.table.DatabaseTableConfig;
import com.pelrelio.db.dao.idao.ILogDao;
import com.pelrelio.db.model.DbXmLog;

import java.sql.SQLException;
import java.util.List;

public class LogDaoImp extends BaseDaoImpl<DbXmLog, Integer> implements
		ILogDao {
	public LogDaoImp(ConnectionSource connectionSource,
			DatabaseTableConfig<DbXmLog> tableConfig) throws SQLException {
		super(connectionSource, tableConfig);
	}

	public LogDaoImp(ConnectionSource connectionSource,
			Class<DbXmLog> dataClass) throws SQLException {
		super(connectionSource, dataClass);
	}

	public LogDaoImp(Class<DbXmLog> dataClass) throws SQLException {
		super(dataClass);
	}

	/**
	 * Returns create's row count, or 0 for a null entry or an SQLException.
	 */
	@Override
	public int insertLog(DbXmLog doc) {
		if (doc != null) {
			try {
				int iret = create(doc);
				return iret;
			} catch (SQLException e) {
				e.printStackTrace();
			}
		}
		return 0;
	}

	/**
	 * Both bounds are exclusive: with timeStart 100 and timeEnd 200, entries at 100 or 200 are
	 * left out and one at 150 is returned.
	 */
	@Override
	public List<DbXmLog> queryExceptionLog(long timeStart,
			long timeEnd) {
		List<DbXmLog> list = null;
		try {
			QueryBuilder<DbXmLog, Integer> builder = queryBuilder();
			builder.where().gt("occurredTime", timeStart).and()
					.lt("occurredTime", timeEnd).and()
					.eq("isExceptionOption", true);
			list = builder.query();
		} catch (Exception e) {
			e.printStackTrace();
		}
		return list;
	}

	/**
	 * Uses the same window and exception filter as the two-argument form, further limited to
	 * entries whose actionType equals action.
	 */
	@Override
	public List<DbXmLog> queryExceptionLog(long timeStart,
			long timeEnd, int action) {
		List<DbXmLog> list = null;
		try {
			QueryBuilder<DbXmLog, Integer> builder = queryBuilder();
			builder.where().gt("occurredTime", timeStart).and()
					.lt("occurredTime", timeEnd).and()
					.eq("isExceptionOption", true).and()
					.eq("actionType", action);
			list = builder.query();
		} catch (Exception e) {
			e.printStackTrace();
		}
		return list;
	}

	/**
	 * Returns every entry in the open window, exception or not; null means the query failed.
	 */
	@Override
	public List<DbXmLog> queryLog(long timeStart, long timeEnd) {
		List<DbXmLog> list = null;
		try {
			QueryBuilder<DbXmLog, Integer> builder = queryBuilder();
			builder.where().gt("occurredTime", timeStart).and()
					.lt("occurredTime", timeEnd);
			list = builder.query();
		} catch (Exception e) {
			e.printStackTrace();
		}
		return list;
	}

	/**
	 * Uses the open window limited to one actionType, without the exception filter.
	 */
	@Override
	public List<DbXmLog> queryLog(long timeStart, long timeEnd, int action) {
		List<DbXmLog> list = null;
		try {
			QueryBuilder<DbXmLog, Integer> builder = queryBuilder();
			builder.where().gt("occurredTime", timeStart).and()
					.lt("occurredTime", timeEnd).and().eq("actionType", action);
			list = builder.query();
		} catch (Exception e) {
			e.printStackTrace();
		}
		return list;
	}

}
