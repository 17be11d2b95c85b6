package com.galmebex.ccstore;

public final class Constants {

    /**
     * A boxed Boolean; it is unboxed when assigned to a primitive boolean.
     */
    public static final Boolean TRUE = true;

    /** Test builds: the Gt point products and billing key; off in this build. */
    public static final Boolean DEBUG = false;

}
