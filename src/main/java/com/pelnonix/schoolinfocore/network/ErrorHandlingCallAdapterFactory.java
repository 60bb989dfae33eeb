/*
 * Lets Retrofit service methods return SiaCall. The factory claims only return types whose raw
 * class is SiaCall and reads the body type from its type argument. It then builds an adapter that
 * wraps each Retrofit Call in a SiaCallAdapter, together with Retrofit's callback executor.
 */
package com.pelnonix.schoolinfocore.network;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import java.lang.annotation.Annotation;
import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;
import java.util.concurrent.Executor;

import retrofit2.Call;
import retrofit2.CallAdapter;
import retrofit2.Retrofit;

public class ErrorHandlingCallAdapterFactory extends CallAdapter.Factory {

    public static ErrorHandlingCallAdapterFactory create() {
        return new ErrorHandlingCallAdapterFactory();
    }

    @Nullable
    @Override
    public CallAdapter<?, ?> get(@NonNull Type returnType, @NonNull Annotation[] annotations, @NonNull Retrofit retrofit) {
        if (getRawType(returnType) != SiaCall.class) {
            // not a SiaCall return type, let other factories handle it
            return null;
        }

        // A raw SiaCall with no type argument gives no body type to decode, so it fails with this
        // exception before any request is made.
        if (!(returnType instanceof ParameterizedType)) {
            throw new IllegalStateException(
                    "SiaCall must have generic type (e.g., SiaCall<ResponseBody>)");
        }
        // wrap the Retrofit Call<R> into a SiaCall<R>
        Type innerType = getParameterUpperBound(0, (ParameterizedType) returnType);
        // Retrofit returns null here when it has no callback executor, and that value is passed
        // through unchanged.
        Executor executor = retrofit.callbackExecutor();

        return new ErrorHandlingCallAdapter<>(innerType, executor);
    }

    private static final class ErrorHandlingCallAdapter<R>
            implements CallAdapter<R, SiaCall<R>> {

        private final Type responseType;
        private final Executor callbackExecutor;

        ErrorHandlingCallAdapter(Type responseType, Executor callbackExecutor) {
            this.responseType = responseType;
            this.callbackExecutor = callbackExecutor;
        }

        @NonNull
        @Override
        public Type responseType() {
            // Tells Retrofit which type its converter must decode the response body into.
            return responseType;
        }

        @Override
        public SiaCall<R> adapt(@NonNull Call<R> call) {
            return new SiaCallAdapter<>(call, callbackExecutor);
        }
    }

}
