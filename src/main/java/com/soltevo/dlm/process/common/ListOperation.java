package com.soltevo.dlm.process.common;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import com.soltevo.dlm.api.soap.common.SnapManagerSession;

/**
 * An operation that lists page by page: it is kept between the calls of a listing and each run
 * returns the next page of at most getMaxElementsToReturn() elements.
 *
 * @param <T> the result
 */
public abstract class ListOperation<T> extends Operation<T> {

    private final int maxElementsToReturn;

    protected ListOperation(SnapManagerSession snapManagerSession, int maxElementsToReturn, String profileName) {
        super(snapManagerSession, profileName);
        this.maxElementsToReturn = maxElementsToReturn;
    }

    public int getMaxElementsToReturn() {
        return maxElementsToReturn;
    }

    /**
     * @return the next page of the items: at most getMaxElementsToReturn() of them
     */
    protected <E> List<E> nextPage(Iterator<E> items) {
        List<E> page = new ArrayList<E>();
        while (items.hasNext() && page.size() < maxElementsToReturn) {
            page.add(items.next());
        }
        return page;
    }

    @Override
    public void validate() {
    }
}
