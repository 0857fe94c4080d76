// Stand-in for the placeholderview library's LoadMoreCallbackBinder (com.mindorks:placeholderview), which
// no registry serves.
package com.mindorks.placeholderview;

/**
 * A binder that is asked for more items when its item is reached.
 */
public interface LoadMoreCallbackBinder<T> {
    void bindLoadMore(T resolver);
}
