package com.pelnonix.schoolinfocore.model.dto;

/**
 * Operation outcome that also carries the operation's result object.
 */
public class GenericApiOperationResult<T> extends ApiOperationResult {
    private T result;

    public T getResult() {
        return result;
    }
}
