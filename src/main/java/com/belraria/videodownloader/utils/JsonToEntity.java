package com.belraria.videodownloader.utils;

import org.json.JSONObject;

import java.lang.reflect.Field;

public class JsonToEntity {
    /**
     * A new cls whose public fields take the JSON values of the same names; fields without a key
     * keep their defaults.
     */
    public static <T> T jsonToEntity(JSONObject json, Class<T> cls) throws Exception {
        T entity = cls.newInstance();
        for (Field field : cls.getFields()) {
            if (json.has(field.getName())) {
                Object value = json.get(field.getName());
                field.set(entity, field.getType() == String.class ? value.toString() : value);
            }
        }
        return entity;
    }
}
