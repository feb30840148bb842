// Stand-in for NoHttp (not served by any registry here): request priority.
package com.yanzhenjie.nohttp;

/**
 * Lowest first; a queue runs a waiting request of a later constant before an earlier one.
 */
public enum Priority {
    LOWEST,
    DEFAULT,
    HIGH,
    HIGHEST
}
