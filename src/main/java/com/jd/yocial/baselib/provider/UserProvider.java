/*
 * A static registry from class to object. Registering a class again replaces its object, and get
 * returns null for a class never registered.
 */
package com.jd.yocial.baselib.provider;

import java.util.HashMap;

public class UserProvider {
    private static HashMap<Class,Object> providers = new HashMap<>();

    public static <T> void register(Class<T> clazz,Object object){
        providers.put(clazz,object);
    }

    public static <T> T get(Class<T> clazz){
        return (T)providers.get(clazz);
    }

}
