package obvaza.dict.midp;

import java.util.Vector;

/**
 * A named node of a country's data tree. Children are SectionNode objects or StringBuffer data
 * lines.
 */
public class SectionNode {
	public final String name;

	public int childCount;

	private final Vector children = new Vector(4);

	public SectionNode(String name) {
		this.name = name;
	}

	public Object getChild(int i) {
		return children.elementAt(i);
	}

	public void addChild(Object child) {
		children.addElement(child);
		childCount = children.size();
	}
}
