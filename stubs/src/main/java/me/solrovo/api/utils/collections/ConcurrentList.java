// Stand-in for the library's ConcurrentList: a thread-safe list that Collections.shuffle can shuffle.
package me.solrovo.api.utils.collections;

import java.util.concurrent.CopyOnWriteArrayList;

public class ConcurrentList<T> extends CopyOnWriteArrayList<T> {
}
