package com.tornenor.module_umi.Tasks;

/**
 * A task's status as the task core writes it in its tick JSON.
 */
public enum TaskStatus {
    INIT("init"),
    PROCESSING("processing"),
    FINISHED("finished"),
    PENDING("pending"),
    ABORT("abort"),
    ERROR("error");

    private final String status;

    TaskStatus(String status) {
        this.status = status;
    }

    public String getStatus() {
        return status;
    }
}
