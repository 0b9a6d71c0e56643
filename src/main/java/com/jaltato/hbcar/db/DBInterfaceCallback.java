/*
 * Outer interface that groups a nested callback with a no-argument success and a fail that carries
 * a message string.
 */
package com.jaltato.hbcar.db;

public interface DBInterfaceCallback {
    interface DBCustomBack {
        public void success();

        public void fail(String msg);
    }
}
