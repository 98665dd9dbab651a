/*
 * Builds and searches an in-memory tree of zip entry paths, with folders in children and file
 * names in leafs. addElement is called once for each split entry path and reuses an equal child,
 * so entries that share folders merge into one branch. getNode walks the same tree one segment at
 * a time. Equality and hashing use only the name, which path compression may rewrite through
 * setData.
 */
package com.wellato.zipimport.util;

import java.util.ArrayList;
import java.util.List;
import java.util.regex.Pattern;

import org.apache.commons.lang3.builder.EqualsBuilder;
import org.apache.commons.lang3.builder.HashCodeBuilder;

public class FileNode {
	private final List<FileNode> children = new ArrayList<>();
	private final List<FileNode> leafs = new ArrayList<>();
	private String data;

	/** @return the children */
	public List<FileNode> getChildren() {
		return children;
	}

	/** @return the leafs */
	public List<FileNode> getLeafs() {
		return leafs;
	}

	/** @return the data */
	public String getData() {
		return data;
	}

	/** @param data the data to set */
	public void setData(String data) {
		this.data = data;
	}

	public FileNode(String data) {
		this.data = data;
	}

	/**
	 * i is the index of the segment to place and l is the segment count; the last segment becomes
	 * a leaf and each earlier one a folder. For example, [Apps, MyApp, Meta.json] with i=0 and l=3
	 * adds Apps, then MyApp, then the leaf Meta.json.
	 */
	public void addElement(String[] list, int i, int l) {
		FileNode newChild = new FileNode(list[i]);
		if (l - i == 1) {
			// Only file names are filtered: a name beginning with a dot is dropped, while folders
			// beginning with a dot are still added.
			if (newChild.isValid()) {
				leafs.add(newChild);
			}
		} else {
			// indexOf compares names through equals, so a later entry under the same folder reuses
			// the existing child.
			int index = children.indexOf(newChild);
			if (index == -1) {
				children.add(newChild);
			} else {
				newChild = children.get(index);
			}
			newChild.addElement(list, i + 1, l);
		}
	}

	@Override
	public boolean equals(Object other) {
		if (other == this) {
			return true;
		}
		if (!(other instanceof FileNode)) {
			return false;
		}
		FileNode otherFileNode = (FileNode) other;
		return new EqualsBuilder()
						.append(data, otherFileNode.data)
						.isEquals();
	}

	@Override
	public int hashCode() {
		return new HashCodeBuilder(17, 37).append(data).toHashCode();
	}

	/**
	 * Returns this node when its name equals list[i] and i is the last segment. Otherwise it
	 * descends into children if there are any, or else into leafs, and returns the first match or
	 * null.
	 */
	public FileNode getNode(String[] list, int i, int l) {
		if (data.equals(list[i])) {
			if (l - i == 1) {
				return this;
			} else {
				List<FileNode> nodesToBeSearched = null;
				if (children.size() > 0) {
					nodesToBeSearched = children;
				} else {
					nodesToBeSearched = leafs;
				}
				for (FileNode n : nodesToBeSearched) {
					FileNode node = n.getNode(list, i + 1, l);
					if (node != null) {
						return node;
					}
				}
			}
		}
		return null;
	}
	
	private boolean isValid() {
		return !Pattern.compile("^\\..*").matcher(data).find();
	}
}
