/*
 * Holds one wallpaper row, with the same six columns as DatabaseProvider's table. Equality and
 * hash use only id, so two objects for the same row are equal whatever their status or path.
 */
package com.velrito.mini.models;

/**
 * status: 0 remote, 1 downloaded, 2 selected.
 */
public class Wallpaper {

	private String id;
	private String url;
	private String thumbnails;
	private String type;
	private String path;
	private int status;

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getUrl() {
		return url;
	}

	public void setUrl(String url) {
		this.url = url;
	}

	public String getThumbnails() {
		return thumbnails;
	}

	public void setThumbnails(String thumbnails) {
		this.thumbnails = thumbnails;
	}

	public String getType() {
		return type;
	}

	public void setType(String type) {
		this.type = type;
	}

	public String getPath() {
		return path;
	}

	public void setPath(String path) {
		this.path = path;
	}

	public int getStatus() {
		return status;
	}

	public void setStatus(int status) {
		this.status = status;
	}

	@Override
	public boolean equals(Object o) {
		// An object with a null id equals nothing, not even itself.
		return o instanceof Wallpaper && id != null && id.equals(((Wallpaper) o).id);
	}

	@Override
	public int hashCode() {
		// A null id hashes to 0.
		return id == null ? 0 : id.hashCode();
	}
}
