package com.ixrevex.maxtv2;

/**
 * One entry of ServerList: its number, a name and the URL of the category list it serves. Only the
 * URL is read.
 */
class ServerItem {
	private final String url;

	ServerItem(int number, String name, String url) {
		this.url = url;
	}

	public String getUrl() {
		return url;
	}
}
