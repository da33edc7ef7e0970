package com.ixrevex.maxtv2;

/**
 * One entry of ServerList: its number, a name and the URL of the category list it serves.
 */
class ServerItem {
	private final int number;
	private final String name;
	private final String url;

	ServerItem(int number, String name, String url) {
		this.number = number;
		this.name = name;
		this.url = url;
	}

	public String getUrl() {
		return url;
	}
}
