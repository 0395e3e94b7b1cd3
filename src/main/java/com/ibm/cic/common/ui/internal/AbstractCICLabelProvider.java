package com.ibm.cic.common.ui.internal;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;

import org.eclipse.jface.resource.ImageDescriptor;
import org.eclipse.jface.viewers.LabelProvider;
import org.eclipse.swt.graphics.Image;

/**
 * A shared image cache in the shape of a label provider. Views, sections and label providers
 * connect to it while they show images and disconnect when they are disposed; images are made
 * once per descriptor through get(ImageDescriptor) and live until the cache itself is
 * disposed, so that an image handed out stays valid for every user.
 */
public abstract class AbstractCICLabelProvider extends LabelProvider {

	private final Map<ImageDescriptor, Image> images = new HashMap<ImageDescriptor, Image>();
	private final Set<Object> clients = new HashSet<Object>();
	private boolean disposed;

	protected AbstractCICLabelProvider() {
		super();
	}

	/**
	 * Records a user of the cache.
	 */
	public synchronized void connect(Object client) {
		clients.add(client);
	}

	/**
	 * Forgets a user of the cache. The images stay, since other users may hold them.
	 */
	public synchronized void disconnect(Object client) {
		clients.remove(client);
	}

	/**
	 * @return true while at least one user is connected
	 */
	public synchronized boolean isConnected() {
		return !clients.isEmpty();
	}

	/**
	 * @return the image for the descriptor, made on first use; null for a null descriptor or
	 *         after the cache was disposed. The caller must not dispose it.
	 */
	public synchronized Image get(ImageDescriptor descriptor) {
		if (descriptor == null || disposed) {
			return null;
		}
		Image image = images.get(descriptor);
		if (image == null || image.isDisposed()) {
			image = descriptor.createImage(true);
			images.put(descriptor, image);
		}
		return image;
	}

	/**
	 * Disposes every image made by this cache.
	 */
	public synchronized void dispose() {
		for (Iterator<Image> it = images.values().iterator(); it.hasNext();) {
			Image image = it.next();
			if (image != null && !image.isDisposed()) {
				image.dispose();
			}
		}
		images.clear();
		clients.clear();
		disposed = true;
		super.dispose();
	}
}
