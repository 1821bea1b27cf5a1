/*
 * XmLogger keys each action on the constant's name and passes value as the type.
 */
package com.xm.logger_lib;

/**
 * Actions logged through XmLogger; value is the action type code handed to the writer.
 */
public enum LogModule {
    Login(2);

    public final int value;

    LogModule(int value) {
        this.value = value;
    }
}
