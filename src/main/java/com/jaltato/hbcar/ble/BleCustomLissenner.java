/*
 * Outer interface that only groups a nested callback reporting an int state, an int position and a
 * file name.
 */
package com.jaltato.hbcar.ble;

public interface BleCustomLissenner {
    public interface BleFileLissenner {
        public void BleFileUpState(int state, int pos, String filename);
    }
}
