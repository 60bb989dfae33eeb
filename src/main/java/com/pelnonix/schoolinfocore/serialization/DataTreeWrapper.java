package com.pelnonix.schoolinfocore.serialization;

import com.pelnonix.schoolinfocore.model.dto.v2.DataTree;

import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;

/**
 * The type DataTree<T> for a node class known only at run time, so Gson can read the items as that
 * class.
 */
public class DataTreeWrapper implements ParameterizedType {
    private final Class<?> itemClass;

    public DataTreeWrapper(Class<?> itemClass) {
        this.itemClass = itemClass;
    }

    @Override
    public Type[] getActualTypeArguments() {
        return new Type[]{itemClass};
    }

    @Override
    public Type getRawType() {
        return DataTree.class;
    }

    @Override
    public Type getOwnerType() {
        return null;
    }
}
