/*
 * Lists named device features as enum constants; the type carries no values or behaviour beyond
 * the constant names.
 */
package com.nordaren.core.model;

public enum XmFeatureAction {
    Feature_brightness,Feature_switchstream,Feature_realplay,Feature_playback,Feature_intercom,Feature_langConfig,
    Feature_zongConfig,Feature_360union,Feature_perspectGet,Feature_perspectLookup,Feature_perspectOverlooking,
    Feature_perspectSidelook,Feature_calibrate,Feature_PIR,Feature_PTZTrack,Feature_PTZGuard,Feature_FireSmart
}
