/*
 * Holds compile-time boolean switches; being static final, they cannot change while the app runs.
 */
package com.galmebex.ccstore;

/**
 * Build flavour switches. GT is the flavour whose store home has only the novel page.
 */
public final class AppFlavor {
    public static final boolean GT = true;
    /** Member page without the writer tab. */
    public static final boolean readerOnly = false;
}
