/*
 * Stores, lists and removes posture rows, grouped by the device id they were saved with.
 */
package com.pelrelio.db.dao.idao;

import com.pelrelio.db.model.DbXmDevPosture;

import java.util.List;

/**
 * Posture rows stored per device id.
 */
public interface IDevPostureDao {
    int insert(DbXmDevPosture dbXmDevPosture);

    List<DbXmDevPosture> queryAllByDevId(int deviceId);

    int remove(DbXmDevPosture dbXmDevPosture);
}
