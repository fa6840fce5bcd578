/*
 * Keeps only the newest maxSize elements in an ArrayDeque: offer evicts from the head when the
 * deque is full, and every other queue operation passes straight to the deque.
 */
package com.alibaba.wxlib.log;

import java.util.AbstractQueue;
import java.util.ArrayDeque;
import java.util.Iterator;

/**
 * A queue of bounded size: offering to a full queue drops the oldest element first.
 */
public class EvictingQueue<E> extends AbstractQueue<E> {
	private final int maxSize;
	private final ArrayDeque<E> elements;

	private EvictingQueue(int maxSize) {
		this.maxSize = maxSize;
		this.elements = new ArrayDeque<E>(maxSize);
	}

	public static <E> EvictingQueue<E> create(int maxSize) {
		return new EvictingQueue<E>(maxSize);
	}

	@Override
	public boolean offer(E e) {
		// With maxSize 0 the element is dropped, but offer still reports success, so callers never
		// see a refusal.
		if (maxSize == 0) {
			return true;
		}
		// Example: with maxSize 3 holding a, b, c, offering d removes a first, leaving b, c, d.
		if (elements.size() == maxSize) {
			elements.poll();
		}
		return elements.offer(e);
	}

	@Override
	public E poll() {
		return elements.poll();
	}

	@Override
	public E peek() {
		return elements.peek();
	}

	@Override
	public Iterator<E> iterator() {
		return elements.iterator();
	}

	@Override
	public int size() {
		return elements.size();
	}

	@Override
	public <T> T[] toArray(T[] a) {
		return elements.toArray(a);
	}
}
