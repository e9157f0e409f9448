/*
 * An ArrayList used as a serializable stack: push appends, and pop removes the last element and
 * throws when the stack is empty.
 */
package com.evdarel.lead.app.callserver;

import java.io.Serializable;
import java.util.ArrayList;

public class ParcelableStack<T extends Serializable> extends ArrayList<T> implements Serializable {

    public T pop() {
        return super.remove(super.size() - 1);
    }

    public void push(T t) {
        super.add(t);
    }
}
