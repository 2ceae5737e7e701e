package com.lansatra.mc.flightrecorder.controlpanel.ui.wizards;

import com.lansatra.mc.flightrecorder.controlpanel.ui.model.RecordingOption;
import com.lansatra.mc.flightrecorder.controlpanel.ui.model.RecordingTemplate;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

import org.eclipse.jface.viewers.ITreeContentProvider;

/**
 * An element of the tree that shows a template's options: an event path with its options as
 * children.
 */
public class PathElement {
	/**
	 * Content provider for an array of path elements, as made by {@link #createTree}.
	 */
	static final ITreeContentProvider CONTENT_PROVIDER = new ITreeContentProvider() {
		@Override
		public Object[] getElements(Object inputElement) {
			// The input must be the PathElement array from createTree. Any other input throws
			// ClassCastException.
			return (Object[]) inputElement;
		}

		@Override
		public Object[] getChildren(Object parentElement) {
			return ((PathElement) parentElement).getChildren().toArray();
		}

		@Override
		public Object getParent(Object element) {
			// No parent links are kept, so the viewer cannot walk up from an element.
			return null;
		}

		@Override
		public boolean hasChildren(Object element) {
			return !((PathElement) element).getChildren().isEmpty();
		}
	};

	private final String m_name;
	private final String m_path;
	private final List<PathElement> m_children = new ArrayList<PathElement>();

	public PathElement(String name, String path) {
		m_name = name;
		m_path = path;
	}

	public String getName() {
		return m_name;
	}

	/**
	 * @return the full path of this element, for an option its key path.
	 */
	public String getPath() {
		return m_path;
	}

	public List<PathElement> getChildren() {
		return m_children;
	}

	/**
	 * Groups the template's options by event path, sorted by path.
	 *
	 * @param template the template to show.
	 * @return one element per event path, with the options of that event as its children.
	 */
	static PathElement[] createTree(RecordingTemplate template) {
		// A TreeMap, so the events come out sorted by path string.
		Map<String, PathElement> events = new TreeMap<String, PathElement>();
		for (RecordingOption option : template.getOptions()) {
			String path = option.getFullKeyPath();
			// The event path is the key path up to the last dot: "jdk.ThreadSleep.enabled" gives
			// "jdk.ThreadSleep". A key with no dot gives -1, clamped to 0, so it is grouped under
			// "".
			String eventPath = path.substring(0, Math.max(path.lastIndexOf('.'), 0));
			PathElement event = events.get(eventPath);
			if (event == null) {
				event = new PathElement(eventPath, eventPath);
				events.put(eventPath, event);
			}
			// Within an event, options keep the template's order.
			event.getChildren().add(new Property(option));
		}
		return events.values().toArray(new PathElement[events.size()]);
	}
}
