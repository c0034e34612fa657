/*
 * A callback that receives a clicked item together with one extra value of type R.
 */
package com.garriza.drivilldriver.Helper;

public interface ItemViewCallback<T,R> {
    public void onClicked(T dataItem,R data);
}
