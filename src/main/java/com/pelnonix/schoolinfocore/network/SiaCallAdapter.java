package com.pelnonix.schoolinfocore.network;

import androidx.annotation.NonNull;

import java.io.IOException;
import java.util.concurrent.Executor;

import okhttp3.Request;
import okio.Timeout;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * Wraps Retrofit's Call. execute() runs on the caller's thread; enqueue() hands both callback
 * methods to the callback executor, or runs them on OkHttp's thread when there is none.
 */
public class SiaCallAdapter<T> implements SiaCall<T> {

    private final Call<T> call;
    private final Executor callbackExecutor;

    public SiaCallAdapter(Call<T> call, Executor callbackExecutor) {
        this.call = call;
        this.callbackExecutor = callbackExecutor;
    }

    @Override
    public Response<T> execute() throws IOException {
        return call.execute();
    }

    @Override
    public void enqueue(@NonNull final Callback<T> callback) {
        call.enqueue(new Callback<T>() {
            @Override
            public void onResponse(@NonNull Call<T> c, @NonNull final Response<T> response) {
                deliver(() -> callback.onResponse(SiaCallAdapter.this, response));
            }

            @Override
            public void onFailure(@NonNull Call<T> c, @NonNull final Throwable t) {
                deliver(() -> callback.onFailure(SiaCallAdapter.this, t));
            }
        });
    }

    private void deliver(Runnable runnable) {
        if (callbackExecutor != null) {
            callbackExecutor.execute(runnable);
        } else {
            runnable.run();
        }
    }

    @Override
    public boolean isExecuted() {
        return call.isExecuted();
    }

    @Override
    public void cancel() {
        call.cancel();
    }

    @Override
    public boolean isCanceled() {
        return call.isCanceled();
    }

    /**
     * A fresh call for the same request, which may be executed or enqueued again.
     */
    @Override
    public SiaCall<T> clone() {
        return new SiaCallAdapter<>(call.clone(), callbackExecutor);
    }

    @Override
    public Request request() {
        return call.request();
    }

    @Override
    public Timeout timeout() {
        return call.timeout();
    }
}
