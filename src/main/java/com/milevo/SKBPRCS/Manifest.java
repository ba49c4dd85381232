/*
 * Holds the string name of one custom permission for code use.
 */
package com.milevo.SKBPRCS;

public final class Manifest {
    public static final class permission {
        public static final String NNI_MESSAGE = "com.milevo.SKBPRCS.permission.NNI_MESSAGE";
    }
}
