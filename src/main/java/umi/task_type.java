package umi;

/**
 * The launcher's task kinds: unpack the bundled resources, then update them from the server.
 */
public enum task_type {
    unzip,
    update
}
