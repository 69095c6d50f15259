/*
 * Stand-in for the shrunk twin of the desugar runtime's ThrowableExtension (no registry serves
 * it): b prints the throwable's stack trace.
 */
package com.google.a.a.a.a.a;

public final class a_2 {

    private a_2() {
    }

    public static void b(Throwable throwable) {
        throwable.printStackTrace();
    }
}
