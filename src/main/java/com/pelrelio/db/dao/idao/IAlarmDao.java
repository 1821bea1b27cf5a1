/*
 * Reads, counts and deletes stored alarm records, filtered by owner, by camera and by a begin/end
 * time window. Writes return an int count. The count and latest-time queries return an int, and
 * the list queries return the matching records.
 */
package com.pelrelio.db.dao.idao;

import com.pelrelio.db.model.DbXmAlarm;

import java.util.List;

/**
 * Alarm records of table tb_alarm. The user id of every query is the alarm's clientId; times are
 * in seconds.
 */
public interface IAlarmDao {
    int insert(DbXmAlarm dbXmAlarm);

    List<DbXmAlarm> queryAllByUserId(int userId);

    List<DbXmAlarm> queryAllByUserIdAndCameraId(int userId, int cameraId);

    List<DbXmAlarm> queryByCameraIdAndTime(int userId, int cameraId, long beginTime, long endTime);

    DbXmAlarm queryByRecordId(int recordId);

    List<DbXmAlarm> queryByTime(int userId, long beginTime, long endTime);

    int queryCountByCameraIdAndTime(int userId, int cameraId, long beginTime, long endTime);

    int queryCountByTime(int userId, long beginTime, long endTime);

    List<DbXmAlarm> queryLastestItems(int userId, int count);

    /**
     * Same as the overload above, with an extra beforeTime bound for loading older records.
     */
    List<DbXmAlarm> queryLastestItems(int userId, long beforeTime, int count);

    int queryLatestTime(int userId, long beginTime, long endTime);

    int queryLatestTimeByCameraId(int userId, int cameraId, long beginTime, long endTime);

    List<DbXmAlarm> queryLimitByTime(int userId, long beginTime, long endTime, int count);

    int remove(List<DbXmAlarm> list);

    /**
     * Removes by device id rather than camera id, for the given user.
     */
    int removeByDeviceId(int userId, int deviceId);

    int removeByRecordId(int recordId);

    int updateInfo(DbXmAlarm dbXmAlarm);
}
