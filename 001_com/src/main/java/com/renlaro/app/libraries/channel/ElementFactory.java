/*
 * Builds an instance of the nested Element class of a class whose name is passed in, using
 * reflection. It tries three constructor shapes: (File, boolean, File, DexFile), (File, File,
 * DexFile) and (File, ZipFile, DexFile). createElement picks the order of attempts from the SDK
 * level and moves to the next shape whenever the previous attempt returns null, so the first shape
 * that yields an object wins. The result is null only when all three attempts return null.
 */
package com.renlaro.app.libraries.channel;

import android.os.Build;

import dalvik.system.DexFile;

import java.io.File;
import java.io.IOException;
import java.util.zip.ZipFile;

public class ElementFactory {

    /**
     * dexClassPath is the binary name of the enclosing class, and $Element is appended to it.
     * Example: on SDK 18 and up, the four-argument constructor is tried first, then the (File,
     * File, DexFile) one, then the ZipFile one.
     */
    public static Object createElement(String dexClassPath,
                                       File dexPath,
                                       boolean isDirectory,
                                       File zip,
                                       DexFile dexFile) {
        Object element = null;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR2) {
            element = ElementFactory.createElementWithFlag(dexClassPath, dexPath, isDirectory, zip, dexFile);
            if (element == null) {
                element = ElementFactory.createElementLegacy(dexClassPath, dexPath, zip, dexFile);
            }
            if (element == null) {
                element = ElementFactory.createElementWithZip(dexClassPath, dexPath, zip, dexFile);
            }
        } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
            element = ElementFactory.createElementLegacy(dexClassPath, dexPath, zip, dexFile);
            if (element == null) {
                element = ElementFactory.createElementWithFlag(dexClassPath, dexPath, isDirectory, zip, dexFile);
            }
            if (element == null) {
                element = ElementFactory.createElementWithZip(dexClassPath, dexPath, zip, dexFile);
            }
        } else {
            // < 4.2
            element = ElementFactory.createElementWithZip(dexClassPath, dexPath, zip, dexFile);
            if (element == null) {
                element = ElementFactory.createElementWithFlag(dexClassPath, dexPath, isDirectory, zip, dexFile);
            }
            if (element == null) {
                element = ElementFactory.createElementLegacy(dexClassPath, dexPath, zip, dexFile);
            }
        }
        return element;
    }

    private static Object createElementWithFlag(String dexClassPath,
                                                File dexPath,
                                                boolean isDirectory,
                                                File zip,
                                                DexFile dexFile) {
        Object element = ReflectionUtils.newInstanceWithArgs(dexClassPath + "$Element",
                new Class[]{File.class, boolean.class, File.class, DexFile.class},
                dexPath,
                isDirectory,
                zip,
                dexFile);
        return element;
    }

    private static Object createElementLegacy(String dexClassPath, File dexPath, File zip, DexFile dexFile) {
        Object element = ReflectionUtils.newInstanceWithArgs(dexClassPath + "$Element",
                new Class[]{File.class, File.class, DexFile.class},
                dexPath,
                zip,
                dexFile);
        return element;
    }

    private static Object createElementWithZip(String dexClassPath, File dexPath, File zip, DexFile dexFile) {
        Object element = null;
        try {
            // A null zip is passed on as a null ZipFile rather than opened. Otherwise the archive
            // is opened here and handed to the constructor without being closed in this method.
            ZipFile zipFile = zip == null ? null : new ZipFile(zip);
            element = ReflectionUtils.newInstanceWithArgs(dexClassPath + "$Element",
                    new Class[]{File.class, ZipFile.class, DexFile.class},
                    dexPath,
                    zipFile,
                    dexFile);
        } catch (IOException e) {
            // An unreadable archive is only logged, so this attempt returns null and createElement
            // falls through to its next shape.
            e.printStackTrace();
        }

        return element;
    }
}
