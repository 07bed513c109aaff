/*
 * Four states a load can be in: loading, failed, succeeded, or empty.
 */
package com.priberix.dmallos.util;

public enum EmptyStatus {
    LOADING,
    LOAD_FAILED,
    LOAD_SUCCESS,
    EMPTY
}
