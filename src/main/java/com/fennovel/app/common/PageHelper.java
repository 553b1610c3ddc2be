package com.fennovel.app.common;

/**
 * Page bookkeeping for a list loaded page by page. nextPage() asks the listener for the page after
 * the last one done (page numbers start at firstPage); while a page is in flight further calls are
 * ignored. The caller reports the outcome with pageDone(count) or pageFail(); a page shorter than
 * pageSize is the last one.
 */
public class PageHelper {

    public interface onPageHelperListener {
        /**
         * startIndex is a page number counted from firstPage, not a row offset.
         */
        void onNextPage(int startIndex, int pageSize);
    }

    private final int mFirstPage;
    private final int mPageSize;
    private int mDonePage;
    private int mCurPage;
    private boolean mLoading;
    private boolean mHasNext = true;
    private onPageHelperListener mListener;

    public PageHelper(int firstPage, int pageSize) {
        mFirstPage = firstPage;
        mPageSize = pageSize;
        reset();
    }

    public void setOnPageHelperListener(onPageHelperListener listener) {
        mListener = listener;
    }

    /** Back to the first page; the next nextPage() asks for it. */
    public void reset() {
        // One before the first page, so the first nextPage asks for firstPage. For example,
        // firstPage 1 makes this 0.
        mDonePage = mFirstPage - 1;
        mCurPage = mFirstPage;
        mLoading = false;
        mHasNext = true;
    }

    public void nextPage() {
        if (mLoading || !mHasNext) {
            return;
        }
        // The page is worked out from the last page done, so after pageFail the same page is asked
        // for again.
        mCurPage = mDonePage + 1;
        mLoading = true;
        if (mListener != null) {
            mListener.onNextPage(mCurPage, mPageSize);
        }
    }

    public boolean hasNextPage() {
        return mHasNext;
    }

    /** The page in flight got count rows. */
    public void pageDone(int count) {
        mLoading = false;
        mDonePage = mCurPage;
        // With pageSize 20, a reply of 20 rows lets the next call ask for the following page, and
        // 7 rows ends the list. A full last page costs one more request, whose 0 rows end it.
        mHasNext = count >= mPageSize;
    }

    /** The page in flight failed (or was empty); the same page can be asked for again. */
    public void pageFail() {
        // mDonePage is not advanced, so the failed page is not skipped.
        mLoading = false;
    }

    /** The page last asked for, whose reply is being handled (still so after pageFail). */
    public int getCurPageIdx() {
        return mCurPage;
    }
}
