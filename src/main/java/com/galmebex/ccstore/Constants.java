package com.galmebex.ccstore;

public final class Constants {

    /**
     * A boxed Boolean; it is unboxed when assigned to a primitive boolean.
     */
    public static final Boolean TRUE = true;

}
