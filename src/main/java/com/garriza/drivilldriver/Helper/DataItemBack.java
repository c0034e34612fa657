/*
 * A callback interface that hands back one value of type A when asked.
 */
package com.garriza.drivilldriver.Helper;

public interface DataItemBack<A> {
    A itemBack();
}
