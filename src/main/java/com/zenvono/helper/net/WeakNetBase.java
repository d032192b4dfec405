/*
 * NetBase base that keeps only a weak reference to its constructor argument; getReference returns
 * whatever that reference still holds.
 */
package com.zenvono.helper.net;

import java.lang.ref.WeakReference;

public abstract class WeakNetBase implements NetBase {
	protected WeakReference ref;

	public WeakNetBase() {
	}

	public WeakNetBase(Object r) {
		ref = new WeakReference(r);
	}

	public Object getReference() {
		return ref.get();
	}
}
