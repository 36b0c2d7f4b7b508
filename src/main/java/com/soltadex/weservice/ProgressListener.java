package com.soltadex.weservice;

/**
 * Told how far a web call has got, as a percentage from 0 to 100.
 */
public interface ProgressListener {

    void transferred(long value);
}
