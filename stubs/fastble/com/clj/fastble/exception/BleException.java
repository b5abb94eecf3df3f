/* Stand-in for FastBle's BleException (the library is not served): what went wrong, in words. */
package com.clj.fastble.exception;

/**
 * Unlike FastBle's, this extends Exception and lacks a code.
 */
public class BleException extends Exception {
    public BleException(String message) {
        super(message);
    }
}
