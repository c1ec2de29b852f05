package com.weltetia.sdk.jdupgrade.inner.task;

/**
 * What a run of the upgrade task does: NORMAL checks and reminds by itself, JUST_CALLBACK checks
 * and only reports, TRY_INSTALL reminds of the upgrade the last check found.
 */
public enum TaskState {
    NORMAL,
    JUST_CALLBACK,
    TRY_INSTALL
}
