/*
 * Entry point for the Gson type adapter factory: create returns the concrete subclass that picks
 * each model's own typeAdapter.
 */
package com.ralsato.api.v2;

import com.google.gson.TypeAdapterFactory;
import com.ryanharter.auto.value.gson.GsonTypeAdapterFactory;

@GsonTypeAdapterFactory
public abstract class AutoValueGsonFactory implements TypeAdapterFactory {
    public static TypeAdapterFactory create() {
        return new AutoValueGson_AutoValueGsonFactory();
    }
}
