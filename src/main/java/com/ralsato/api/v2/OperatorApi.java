package com.ralsato.api.v2;

/**
 * Retrofit 1 operator endpoints. Its RestAdapter reads the endpoint chosen in the app preferences
 * on each request instead of the fixed one.
 */
public interface OperatorApi {
}
