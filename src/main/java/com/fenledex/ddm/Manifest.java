/*
 * Holds one constant: the name of the app's custom permission.
 */
package com.fenledex.ddm;

public final class Manifest {
    public static final class permission {
        public static final String ddm = "baidu.push.permission.WRITE_PUSHINFOPROVIDER.com.fenledex.ddm";
    }
}
