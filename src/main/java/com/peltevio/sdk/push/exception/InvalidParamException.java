/*
 * Checked exception with a message, used to report invalid bind parameters.
 */
package com.peltevio.sdk.push.exception;

public class InvalidParamException extends Exception {
    public static final long serialVersionUID = 1L;

    public InvalidParamException(String message) {super(message);}
}
