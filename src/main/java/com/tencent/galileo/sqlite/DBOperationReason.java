package com.tencent.galileo.sqlite;

/**
 * Why a retry-store operation was counted as seen or failed; reported as the "reason" attribute.
 */
public enum DBOperationReason {
    DATABASE_ERROR,
    DATA_FORMAT_ERROR,
    SINGLE_RECORD_SIZE_EXCEEDED,
    RECORD_COUNT_EXCEEDED,
    STORAGE_SIZE_EXCEEDED
}
