/*
 * Robolectric shadow for DexFile that reads a patch package as a jar of class files. entries()
 * lists the class names inside it, and loadClass() loads one of them through a class loader over
 * that file whose parent is the caller's loader.
 */
package com.dramedor.standin;

import dalvik.system.DexFile;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;

import java.io.File;
import java.net.URL;
import java.net.URLClassLoader;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Enumeration;
import java.util.List;
import java.util.jar.JarEntry;
import java.util.jar.JarFile;

/**
 * Robolectric runs on the JVM, which reads no dex: here a patch package holds class files (a jar),
 * and a DexFile lists and loads them as Android's does an APK's dex classes.
 */
@Implements(DexFile.class)
public class ShadowJarDexFile {

    /**
     * The shadowed DexFile, whose getName() gives the package file's path.
     */
    @RealObject
    private DexFile real;

    @Implementation
    protected Enumeration<String> entries() {
        List<String> names = new ArrayList<String>();
        try {
            JarFile jar = new JarFile(real.getName());
            try {
                for (Enumeration<JarEntry> e = jar.entries(); e.hasMoreElements();) {
                    String name = e.nextElement().getName();
                    if (name.endsWith(".class")) {
                        // Strips ".class" (6 characters) and turns slashes into dots, so
                        // com/teldevia/hotpatch/SamplePatch.class becomes
                        // com.teldevia.hotpatch.SamplePatch. Directory and resource entries are
                        // skipped.
                        names.add(name.substring(0, name.length() - 6).replace('/', '.'));
                    }
                }
            } finally {
                jar.close();
            }
        } catch (java.io.IOException e) {
            // An unreadable package fails the listing outright instead of listing no classes.
            throw new IllegalStateException(e);
        }
        return Collections.enumeration(names);
    }

    @Implementation
    protected Class<?> loadClass(String name, ClassLoader loader) {
        try {
            // A new class loader is made for each call, with the given loader as parent, so a
            // class the parent can load comes from the parent.
            return new URLClassLoader(new URL[] { new File(real.getName()).toURI().toURL() }, loader).loadClass(name);
        } catch (Exception e) {
            // Any failure, including a class not in the package, comes back as null.
            return null;
        }
    }
}
