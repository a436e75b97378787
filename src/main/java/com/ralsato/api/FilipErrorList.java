/*
 * Turns a failed request into a list of FilipError entries holding a single FilipBadRequestError
 * with code "0". A RetrofitError that carries an HTTP response yields its raw body text. Otherwise
 * the entry holds the error's message or "Unknown error.". Callers show first() or log toString().
 */
package com.ralsato.api;

import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

import retrofit.RetrofitError;
import retrofit.mime.TypedByteArray;

public class FilipErrorList {

    private static final Type collectionType = new TypeToken<Collection<FilipBadRequestError>>() {
    }.getType();
    private List<FilipError> errors;

    /**
     * Non-Retrofit throwables go into the list without inspection, as one "Unknown error." entry.
     */
    public static FilipErrorList newInstance(Throwable throwable) {
        if (throwable instanceof RetrofitError) {
            return newInstance((RetrofitError) throwable);
        }

        List<FilipError> errors = new ArrayList<>();
        errors.add(new FilipBadRequestError("Unknown error.", "0"));
        return new FilipErrorList(errors);
    }

    public static FilipErrorList newInstance(RetrofitError retrofitError) {

        List<FilipError> errors = new ArrayList<>();
        try {
            String errorBodyText;

            // The whole body becomes one message with every square bracket removed, so a body of
            // ["Invalid code"] becomes "Invalid code", quotes included. A body that is not a
            // TypedByteArray fails the cast and ends up in the catch.
            if (retrofitError.getResponse() != null) {
                errorBodyText = new String(((TypedByteArray) retrofitError.getResponse().getBody()).getBytes());

                errorBodyText = errorBodyText.replace("[", "")
                        .replace("]", "");

                errors.add(new FilipBadRequestError(errorBodyText, "0"));
                return new FilipErrorList(errors);

            } else if (retrofitError.getMessage() != null) {
                errorBodyText = retrofitError.getMessage();
            } else {
                errorBodyText = "Unknown error.";
            }
            errors.add(new FilipBadRequestError(errorBodyText, "0"));

        } catch (Throwable e) {
            errors.add(new FilipBadRequestError("Unknown error.", "0"));
        }
        return new FilipErrorList(errors);
    }

    public FilipErrorList(List<FilipError> errors) {
        this.errors = errors;
    }

    public List<FilipError> getErrors() {
        return errors;
    }

    /**
     * This throws on an empty list. Both factories always add one entry.
     */
    public FilipError first() {
        return errors.get(0);
    }

    public void setErrors(List<FilipError> errors) {
        this.errors = errors;
    }

    @Override
    public String toString() {
        // Each message gets its own line, and a trailing newline is kept.
        StringBuilder errorsString = new StringBuilder();
        for (FilipError error : errors) {
            errorsString.append(error.getMessage());
            errorsString.append("\n");
        }
        return errorsString.toString();
    }
}
