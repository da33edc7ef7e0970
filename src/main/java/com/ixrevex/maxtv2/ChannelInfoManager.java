/*
 * Keeps the shared navigation state for a list of categories, where each category holds channels
 * and each channel holds one or more source URLs. getInstance hands out one lazily created
 * instance, and init must run first: it stores a static CategoryManager and takes its category
 * list, which every other method reads. currentChannel and currentSource are positions inside the
 * category picked by channelPlayedType, and the next/previous methods move them with wrap-around.
 * channelListType separately tracks which category the popup list shows. Lookups log and fall back
 * to a default (-1, null, "00", a fixed text, or the unchanged position) when the list or manager
 * is missing, and getCurrentSourceUrl runs three check methods that each return 0 on success.
 */
package com.ixrevex.maxtv2;

import android.content.Context;
import android.util.Log;

import java.util.ArrayList;

public class ChannelInfoManager {

	/**
	 * Only setReady and isReady touch this flag; no other method here reads it.
	 */
	private boolean ready = false;
	Context context = null;

	/**
	 * Position in the channel list of the category at channelPlayedType; nextChannel and
	 * previousChannel keep it inside that list's count.
	 */
	private int currentChannel = 0;
	/**
	 * Position in the current channel's URL list; reset to 0 whenever the channel changes.
	 */
	private int currentSource = 0;

	ArrayList<Category> categories = null; // 一个频道列表中包含多个频道(category),每个频道下包含多个频道的直播源(channel)
	ArrayList channelAdapters = null;
	// 下面两个全局变量用于切换频道列表
	static int channelListType = 0; // 当前频道列表的编号值
	static int channelPlayedType = 0; // 当前正在播放的节目所在的频道列表

	private static ChannelInfoManager sInstance = null;

	/**
	 * Creates the instance on the first call and returns that same object afterwards.
	 */
	public static ChannelInfoManager getInstance() {
		if (sInstance == null) {
			sInstance = new ChannelInfoManager();
		}
		return sInstance;
	}

	/**
	 * Static, so it is shared by every caller and set only by init; methods that use it log and
	 * return a default while it is null.
	 */
	static CategoryManager categoryManager = null;

	public void setReady(boolean ready) {
		this.ready = ready;
	}

	public boolean isReady() {
		return ready;
	}

	/**
	 * Looks in the all-channels category for the first channel whose getNumber string equals the
	 * decimal text of number, and returns its position or -1. For example, 5 becomes "5", which
	 * matches a channel numbered "5" but not "05".
	 */
	public int getIndexByNumber(int number) {
		int ret = -1;
		String num = Integer.toString(number);
		if (categories == null) {
			Log.e("tag", "getIndexByNumber chlist == null");
			return ret;
		} else if (getChannelAllIndex() > categories.size()) {
			Log.e("tag",
					"getIndexByNumber getChannelAllIndex() > chlist.size()");
			return ret;
		} else if (categories.get(getChannelAllIndex()) == null) {
			Log.e("tag",
					"getIndexByNumber getChannelAllIndex() > chlist.get(getChannelAllIndex()) == null");
			return ret;
		} else if (categories.get(getChannelAllIndex())
				.getChannelList() == null) {
			Log.e("tag",
					"getIndexByNumber chlist.get(getChannelAllIndex()).getChannelList()==null");
			return ret;
		}
		// Null channel entries are skipped; with duplicate numbers the lowest position wins.
		for (int i = 0; i < categories.get(getChannelAllIndex())
				.getChannelList().size(); i++) {
			if (categories.get(getChannelAllIndex())
					.getChannelList().get(i) == null) {
				Log.e("tag",
						"getIndexByNumber chlist.get(getChannelAllIndex()).getChannelList().get(i) == null");
				continue;
			}
			if (num
					.equals(categories
							.get(getChannelAllIndex()).getChannelList()
							.get(i).getNumber())) {
				return i;
			}
		}
		return ret;
	}

	/**
	 * A null manager only logs and leaves any earlier manager and list in place. initManager runs
	 * before getCategories, so the list is read after the manager is set up.
	 */
	public void init(CategoryManager manager) {

		if (manager == null) {
			Log.e("tag", "FATAL: ChannelInfoManager init CategoryListFactory fail");
		} else {
			categoryManager = manager;
			categoryManager.initManager();
			categories = categoryManager.getCategories();
		}
	}

	/**
	 * Favorites are passed to the category manager by channel URL; nothing happens while the
	 * manager is null.
	 */
	public void addFavorate(String channelURL) {
		if (categoryManager == null) {
			Log.e("tag", "addFavorate categoryFac == null");
		} else {
			categoryManager.addFavorate(channelURL);
		}
	}

	public void removeFavorate(String channelURL) {
		if (categoryManager == null) {
			Log.e("tag", "removeFavorate categoryFac == null");
		} else {
			categoryManager.removeFavorate(channelURL);
		}
	}

	/**
	 * Returns -1 until init has stored a manager.
	 */
	public int getChannelAllIndex() {
		int ret = -1;
		if (categoryManager == null) {
			Log.e("tag", "getChannelAllIndex categoryFac == null");
		} else {
			ret = categoryManager.getAllChannelIndex();
		}

		return ret;
	}

	public int getChannelFavorateIndex() {
		int ret = -1;
		if (categoryManager == null) {
			Log.e("tag", "getChannelFavorateIndex categoryFac == null");
		} else {
			ret = categoryManager.getFavorateChannelIndex();
		}

		return ret;
	}

	/**
	 * Returns the name of the channel at position favorateNumber in the all-channels category, or
	 * null for a missing list, a negative or too-large position, or a null entry.
	 */
	public String getChannelNameByIndex(int favorateNumber) {
		String ret = null;
		if (categories == null) {
			Log.e("tag", "getIndexByNumber chlist == null");
			return ret;
		} else if (getChannelAllIndex() > categories.size()) {
			Log.e("tag",
					"getIndexByNumber getChannelAllIndex() > chlist.size()");
			return ret;
		} else if (categories.get(getChannelAllIndex()) == null) {
			Log.e("tag",
					"getIndexByNumber getChannelAllIndex() > chlist.get(getChannelAllIndex()) == null");
			return ret;
		} else if (categories.get(getChannelAllIndex())
				.getChannelList() == null) {
			Log.e("tag",
					"getIndexByNumber chlist.get(getChannelAllIndex()).getChannelList()==null");
			return ret;
		} else if (favorateNumber < 0 || favorateNumber >= categories
				.get(getChannelAllIndex()).getChannelList().size()) {
			Log.e("tag",
					"getIndexByNumber index > chlist.get(getChannelAllIndex()).getChannelList().size()");
			return ret;
		}

		if (categories.get(getChannelAllIndex())
				.getChannelList().get(favorateNumber) == null) {
			Log.e("tag",
					"getIndexByNumber chlist.get(getChannelAllIndex()).getChannelList().get(index) == null");
			return ret;
		}

		return categories
				.get(getChannelAllIndex()).getChannelList()
				.get(favorateNumber).getName();
	}

	/**
	 * Stored without a range check; getCurrentSourceUrl validates it later through
	 * checkChannelIndex.
	 */
	public void setCurrentChannel(int number) {
		currentChannel = number;
	}

	/**
	 * Also stored unchecked; checkSourceIndex catches an out-of-range value before a URL is read.
	 */
	public void setCurrentSource(int number) {
		currentSource = number;
	}

	/**
	 * The checks run in this order, and && stops at the first non-zero result. checkChannelIndex
	 * and checkSourceIndex index categories without null or range checks of their own. The URL
	 * comes from channelPlayedType, not channelListType.
	 */
	public String getCurrentSourceUrl() {
		if (checkChannelListValid() == 0 && checkChannelIndex() == 0
				&& checkSourceIndex() == 0)
			return (String) categories
					.get(channelPlayedType).getChannelList()
					.get(currentChannel).getUrls().get(currentSource);
		return null;
	}

	/**
	 * Wraps around. With 3 categories, 2 becomes 0. init must have set categoryManager first.
	 */
	void selectNextChannelType() {
		channelListType++;

		if (channelListType > categoryManager.getCategories().size() - 1)
			channelListType = 0;
	}

	/**
	 * Wraps the other way: with 3 categories, 0 becomes 2.
	 */
	void selectPreviousChannelType() {
		channelListType--;

		if (channelListType < 0)
			channelListType = categoryManager.getCategories().size() - 1;
	}

	/**
	 * Advances the played category with the same wrap as selectNextChannelType but leaves
	 * currentChannel and currentSource as they are.
	 */
	void selectNextChannelGroup() {
		channelPlayedType++;

		if (channelPlayedType > categoryManager.getCategories().size() - 1)
			channelPlayedType = 0;
	}

	/**
	 * Returns the unchanged position when the list is missing or channelPlayedType is past its
	 * end. With 4 channels, position 3 moves to 4 and wraps to 0.
	 */
	public int nextChannel() {
		if (categories == null) {
			Log.e("tag", "nextChannel chlist == null");
			return currentChannel;
		} else if (categories.size() <= channelPlayedType) {
			Log.e("tag", "nextChannel chlist.size() < MainActivity.mChannelPlayedType");
			return currentChannel;
		}

		currentChannel++;
		// A new channel may have fewer URLs than the old one, so the source starts again at its
		// first URL.
		currentSource = 0;

		if (currentChannel > categories.get(channelPlayedType)
				.getChannelCount() - 1)
			currentChannel = 0;

		return currentChannel;
	}

	public int previousChannel() {
		if (categories == null) {
			Log.e("tag", "preChannel chlist == null");
			return currentChannel;
		} else if (categories.size() <= channelPlayedType) {
			Log.e("tag", "preChannel chlist.size() < MainActivity.mChannelPlayedType");
			return currentChannel;
		}

		// With 4 channels, position 0 moves to -1 and wraps to 3.
		currentChannel--;
		currentSource = 0;

		if (currentChannel < 0)
			currentChannel = categories.get(channelPlayedType)
					.getChannelCount() - 1;

		return currentChannel;
	}

	public int getCurrentChannel() {
		return currentChannel;
	}

	/**
	 * Returns "00" when the list is missing or the played category is null or empty; otherwise it
	 * gives the number of the channel at currentChannel, whose range is not checked here.
	 */
	public String getCurrentChannelNumber() {
		String ret = "00";

		if (categories == null) {
			Log.e("tag", "curChannelNumber chlist == null");
			return ret;
		} else if (categories.size() <= channelPlayedType) {
			Log.e("tag", "curChannelNumber chlist.size() < MainActivity.mChannelPlayedType");
			return ret;
		} else {
			if (categories.get(channelPlayedType) == null
					|| categories.get(channelPlayedType)
							.getChannelCount() == 0) {
				Log.e("tag", "curChannelNumber() error!");
				return ret;
			}
			return categories
					.get(channelPlayedType).getChannelList()
					.get(currentChannel).getNumber();
		}
	}

	/**
	 * Falls back to the fixed text on the same failures as getCurrentChannelNumber; otherwise it
	 * gives the name at currentChannel.
	 */
	public String getCurrentChannelName() {
		String ret = "无信号源";

		if (categories == null) {
			Log.e("tag", "curChannelName chlist == null");
			return ret;
		} else if (categories.size() <= channelPlayedType) {
			Log.e("tag", "curChannelName chlist.size() < MainActivity.mChannelPlayedType");
			return ret;
		} else {
			if (categories.get(channelPlayedType) == null
					|| categories.get(channelPlayedType)
							.getChannelCount() == 0) {
				Log.e("tag", "curChannelName() error!");
				return ret;
			}
			return categories
					.get(channelPlayedType).getChannelList()
					.get(currentChannel).getName();
		}
	}

	/**
	 * Reads the name one position back without moving currentChannel. With 5 channels and position
	 * 0, temp becomes -1 and wraps to 4.
	 */
	public String getPreviousChannelName() {
		String ret = "无信号源";
		int temp = 0;

		if (categories == null) {
			Log.e("tag", "preChannelName chlist == null");
			return ret;
		} else if (categories.size() <= channelPlayedType) {
			Log.e("tag", "preChannelName chlist.size() < MainActivity.mChannelPlayedType");
			return ret;
		} else {
			if (categories.get(channelPlayedType) == null
					|| categories.get(channelPlayedType)
							.getChannelCount() == 0) {
				Log.e("tag", "preChannelName() error!");
				return ret;
			}
			temp = currentChannel - 1;

			if (temp < 0) {
				temp = categories.get(channelPlayedType)
						.getChannelCount() - 1;
			}
			return categories
					.get(channelPlayedType).getChannelList().get(temp)
					.getName();
		}
	}

	public int getCurrentSource() {
		return currentSource;
	}

	/**
	 * Number of URLs of the current channel, or 0 when the list or the played category is missing
	 * or empty.
	 */
	public int getTotalSourceCount() {
		int ret = 0;

		if (categories == null) {
			Log.e("tag", "totalSource chlist == null");
			return ret;
		} else if (categories.size() <= channelPlayedType) {
			Log.e("tag", "totalSource chlist.size() < MainActivity.mChannelPlayedType");
			return ret;
		} else {
			if (categories.get(channelPlayedType) == null
					|| categories.get(channelPlayedType)
							.getChannelCount() == 0) {
				Log.e("tag", "totalSource() error!");
				return ret;
			}
			return categories.get(channelPlayedType)
					.getChannelList().get(currentChannel).getUrls().size();
		}
	}

	/**
	 * Reads the name one position ahead without moving currentChannel. With 5 channels and
	 * position 4, temp becomes 5 and wraps to 0.
	 */
	public String getNextChannelName() {
		String ret = "无信号源";
		int temp = 0;

		if (categories == null) {
			Log.e("tag", "nextChannelName chlist == null");
			return ret;
		} else if (categories.size() <= channelPlayedType) {
			Log.e("tag", "nextChannelName chlist.size() < MainActivity.mChannelPlayedType");
			return ret;
		} else {
			if (categories.get(channelPlayedType) == null
					|| categories.get(channelPlayedType)
							.getChannelCount() == 0) {
				Log.e("tag", "nextChannelName() error!");
				return ret;
			}
			temp = currentChannel + 1;

			if (temp > categories.get(channelPlayedType)
					.getChannelCount() - 1) {
				temp = 0;
			}
			return categories
					.get(channelPlayedType).getChannelList().get(temp)
					.getName();
		}
	}

	/**
	 * An empty or null played category returns the unchanged source without logging. With 3 URLs,
	 * source 2 moves to 3 and wraps to 0.
	 */
	public int nextSource() {
		if (categories == null) {
			Log.e("tag", "nextSource chlist == null");
			return currentSource;
		} else if (categories.size() <= channelPlayedType) {
			Log.e("tag", "nextSource chlist.size() < MainActivity.mChannelPlayedType");
			return currentSource;
		} else if (categories.get(channelPlayedType) == null
				|| categories.get(channelPlayedType)
						.getChannelCount() == 0) {
			return currentSource;
		}
		currentSource++;

		if (currentSource > categories
				.get(channelPlayedType).getChannelList().get(currentChannel)
				.getUrls().size() - 1)
			currentSource = 0;

		return currentSource;
	}

	/**
	 * With 3 URLs, source 0 moves to -1 and wraps to 2.
	 */
	public int previousSource() {
		if (categories == null) {
			Log.e("tag", "preSource chlist == null");
			return currentSource;
		} else if (categories.size() <= channelPlayedType) {
			Log.e("tag", "preSource chlist.size() < MainActivity.mChannelPlayedType");
			return currentSource;
		} else if (categories.get(channelPlayedType) == null
				|| categories.get(channelPlayedType)
						.getChannelCount() == 0) {
			return currentSource;
		}
		currentSource--;

		if (currentSource < 0)
			currentSource = categories
					.get(channelPlayedType).getChannelList().get(
					currentChannel).getUrls().size() - 1;

		return currentSource;
	}

	/**
	 * Returns 0 when the list exists, is non-empty and channelPlayedType is within it; every
	 * failure returns 1. The codes 1, 2 and 5 from the three check methods tell which stage
	 * failed.
	 */
	public int checkChannelListValid() {
		if (categories != null) {
			if (categories.size() != 0) {
				if (channelPlayedType >= 0
						&& channelPlayedType < categories.size()) {
					return 0;
				} else {
					Log.e("tag",
							"MainActivity.mChannelPlayedType > 0 && MainActivity.mChannelPlayedType < chlist.size() fail");
					return 1;
				}
			} else {
				Log.e("tag", "chlist.size() != 0 fail");
				return 1;
			}
		} else {
			Log.e("tag", "chlist != null fail");
			return 1;
		}

	}

	/**
	 * Precondition: checkChannelListValid returned 0, because categories is indexed directly
	 * here.
	 */
	public int checkChannelIndex() {

		if (categories.get(channelPlayedType) != null) {
			if (categories.get(channelPlayedType)
					.getChannelCount() != 0) {
				if (currentChannel >= 0
						&& currentChannel < categories
								.get(channelPlayedType).getChannelCount()) {
					return 0;
				} else {
					Log.e("tag",
							"CurrentChannel > 0 && CurrentChannel < chlist.get(MainActivity.mChannelPlayedType).size() fail");
					return 2;
				}
			} else {
				Log.e("tag",
						"chlist.get(MainActivity.mChannelPlayedType).size() != 0 fail");
				return 2;
			}
		} else {
			Log.e("tag",
					"chlist.get(MainActivity.mChannelPlayedType) != null fail");
			return 2;
		}
	}

	/**
	 * Needs both earlier checks to have returned 0, because the category and channel are indexed
	 * directly. Returns 0 when the channel entry and its URL list exist, the list is non-empty and
	 * currentSource is within it; any other case returns 5.
	 */
	public int checkSourceIndex() {
		if (categories.get(channelPlayedType).getChannelList()
				.get(currentChannel) != null) {
			if (categories.get(channelPlayedType)
					.getChannelList().get(currentChannel).getUrls() != null) {
				if (categories.get(channelPlayedType)
						.getChannelList().get(currentChannel).getUrls().size() != 0) {
					if (currentSource >= 0
							&& currentSource < categories
									.get(channelPlayedType).getChannelList().get(
									currentChannel).getUrls().size()) {
						return 0;
					} else {
						Log.e("tag",
								"CurrentSource > 0 && CurrentSource < chlist.get(MainActivity.mChannelPlayedType).get(CurrentChannel).ChannelURL.size() fail");
						return 5;
					}
				} else {
					Log.e("tag",
							"chlist.get(MainActivity.mChannelPlayedType).get(CurrentChannel).ChannelURL.size() != 0 fail");
					return 5;
				}
			} else {
				Log.e("tag",
						"chlist.get(MainActivity.mChannelPlayedType).get(CurrentChannel).ChannelURL != null fail");
				return 5;
			}
		} else {
			Log.e("tag",
					"chlist.get(MainActivity.mChannelPlayedType).get(CurrentChannel) != null");
			return 5;
		}
	}
}
