package com.pelnonix.schoolinfocore.serialization;

import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;
import java.util.List;

/**
 * The type List<T> for an element class given at run time, so Gson can read the elements as that
 * class.
 */
public class ListWrapper<T> implements ParameterizedType {
    private final Class<T> elementClass;

    public ListWrapper(Class<T> elementClass) {
        this.elementClass = elementClass;
    }

    @Override
    public Type[] getActualTypeArguments() {
        return new Type[]{elementClass};
    }

    @Override
    public Type getRawType() {
        return List.class;
    }

    @Override
    public Type getOwnerType() {
        return null;
    }
}
