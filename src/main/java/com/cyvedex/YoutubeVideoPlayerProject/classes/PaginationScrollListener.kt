package com.cyvedex.YoutubeVideoPlayerProject.classes

import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

/**
 * Holds the function forms of the paging flags, isLastPage() and isLoading(), for
 * PaginationScrollListener. They live in this separate class because the property forms that
 * PaginationScrollListener declares have getters of the same JVM name; the two kinds differ in
 * return type (Object here, Boolean there), so on the JVM they are distinct methods.
 */
abstract class PaginationFlags : RecyclerView.OnScrollListener() {
    /** Override either this or the property isLastPage. */
    open fun isLastPage(): Any = false

    /** Override either this or the property isLoading. */
    open fun isLoading(): Any = false
}

/**
 * Asks for the next page when the list is scrolled to its last item, unless a page is loading
 * or the last page has been reached. Subclasses give the flags either as functions
 * (isLastPage(), isLoading()) or as properties (isLastPage, isLoading), and load the next page in
 * loadMoreItems() or loadNextPage().
 */
abstract class PaginationScrollListener(
    private val layoutManager: LinearLayoutManager
) : PaginationFlags() {

    open val isLastPage: Boolean?
        get() = null

    open val isLoading: Boolean?
        get() = null

    /** Called to load the next page. By default it calls loadNextPage(). */
    open fun loadMoreItems() {
        loadNextPage()
    }

    open fun loadNextPage() {}

    abstract fun getTotalPageCount(): Int

    override fun onScrolled(recyclerView: RecyclerView, dx: Int, dy: Int) {
        super.onScrolled(recyclerView, dx, dy)
        val loading = isLoading == true || isLoading() == true
        val lastPage = isLastPage == true || isLastPage() == true
        if (loading || lastPage) return

        val visibleItemCount = layoutManager.childCount
        val totalItemCount = layoutManager.itemCount
        val firstVisibleItemPosition = layoutManager.findFirstVisibleItemPosition()
        if (firstVisibleItemPosition >= 0 && visibleItemCount + firstVisibleItemPosition >= totalItemCount) {
            loadMoreItems()
        }
    }
}
