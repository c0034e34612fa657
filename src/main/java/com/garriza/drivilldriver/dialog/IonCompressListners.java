/*
 * Callback interface: the implementer receives the file path of a compressed image.
 */
package com.garriza.drivilldriver.dialog;

/**
 * Told the path of a compressed image.
 */
public interface IonCompressListners {
    void onExecuteResult(String compressedFilePath);
}
