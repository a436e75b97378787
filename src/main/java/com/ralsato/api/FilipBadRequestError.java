package com.ralsato.api;

/**
 * Error read from a bad request reply, or built from a failure's text. The code is kept as the
 * server sends it, as text.
 */
public class FilipBadRequestError implements FilipError {

    private String message;
    private String code;

    public FilipBadRequestError(String message, String code) {
        this.message = message;
        this.code = code;
    }

    @Override
    public String getMessage() {
        return message;
    }
}
