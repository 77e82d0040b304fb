package com.telrovo.data;

/**
 * A photo's URL and whether it is selected in the gallery.
 */
public class OMGPhoto {
	private String url;
	private boolean selected;

	public OMGPhoto(String url, boolean selected) {
		this.url = url;
		this.selected = selected;
	}

	public String getUrl() {
		return url;
	}

	public boolean isSelected() {
		return selected;
	}

	public void setSelected(boolean selected) {
		this.selected = selected;
	}
}
