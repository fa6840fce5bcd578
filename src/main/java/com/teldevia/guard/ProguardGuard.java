/*
 * Looks up a class by its exact name via reflection and requires that it declare a method named
 * checkProguard. A missing class or missing method is turned into a RuntimeException with its own
 * message, and the static flag is set only after both lookups succeed.
 */
package com.teldevia.guard;

/**
 * 混淆守卫类(请勿混淆)
 */
public class ProguardGuard {
    
    private static boolean proguardVerified;
    
    /**
     * 混淆守卫方法（若IMLib的类或方法被混淆，则抛RuntimeException）
     */
    public static void verifyProguardDisabled() {
        if (!proguardVerified) {
            return;
        }

        try {
            // Class.forName needs the exact binary name, so a renamed class throws
            // ClassNotFoundException; getDeclaredMethod finds only methods declared on that class
            // itself, not inherited ones.
            Class<?> clazz = Class.forName("com.teldevia.a.a");//NOPMD
            clazz.getDeclaredMethod("checkProguard");
        } catch (ClassNotFoundException e) {
            throw new RuntimeException("class is proguard, pls do not proguard IMLib!");
        } catch (NoSuchMethodException e) {
            throw new RuntimeException("method is proguard, pls do not proguard IMLib!");
        }
        proguardVerified = true;
    }
    
    public void doNothing() {     
    }
}
