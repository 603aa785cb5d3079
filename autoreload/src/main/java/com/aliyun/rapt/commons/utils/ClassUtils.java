/*
 * Tests whether a class can be loaded through a given loader without running its static
 * initialiser; a missing class and one that fails to link both give false.
 */
package com.aliyun.rapt.commons.utils;

public class ClassUtils {

    /**
     * @param className   fully qualified class name
     * @param classLoader loader to look the class up with
     * @return whether the class loads through that loader; it is not initialised
     */
    public static boolean isPresent(String className, ClassLoader classLoader) {
        try {
            Class.forName(className, false, classLoader);
            return true;
        } catch (ClassNotFoundException | LinkageError ex) {
            return false;
        }
    }
}
