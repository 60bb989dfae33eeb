package com.pelnonix.schoolinfocore.network;

import retrofit2.Call;

/**
 * The call type that every ApiClientInterface method returns. It is a plain Retrofit Call, so
 * callers may hold it as Call<T>; ErrorHandlingCallAdapterFactory makes each one, and its
 * callbacks run on the executor that the Retrofit instance was built with.
 */
public interface SiaCall<T> extends Call<T> {

    @Override
    SiaCall<T> clone();
}
