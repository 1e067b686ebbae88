/*
 * Stores boolean overrides per user id and reapplies them to response maps, so a flag recorded
 * with put replaces the value in any map later passed to update. Each static instance holds its
 * own lazily created SparseArray; update compares the map's current flag with the override, writes
 * the override back and returns true only when they differ. With no override stored, the current
 * value serves as the default, so update returns false and leaves the map alone.
 */
package app.feed2;

import android.util.SparseArray;

import app.api.request.FancyApi.ResponseMap;
import app.data.UserParser;
import app.data.StoreItemHelper;

public abstract class FlagUpdater<T> {
	
	public SparseArray<T> values;
	public T getOrDefault(int key, T def) {
		if (values == null) {
			values = new SparseArray<T>();
		}
		// indexOfKey separates a missing key from a stored value, so a stored false is returned
		// instead of the default.
		return values.indexOfKey(key) < 0 ? def : values.get(key);
	}
	public void put(int key, T value) {
		if (values == null) {
			values = new SparseArray<T>();
		}
		values.put(key, value);
	}
	
	public abstract boolean update(ResponseMap data);
	
	public static final FlagUpdater<Boolean> followingUpdater = new FlagUpdater<Boolean>() {

		@Override
		public boolean update(ResponseMap data) {
			if (data == null) {
				return false;
			}
			
			boolean isFollowing = data.getBoolean("following");
			boolean expected = getOrDefault(UserParser.getUserId(data), isFollowing);
			
			if (isFollowing == expected) {
				return false;
			}
			
			data.put("following", expected);
			return true;
		}
		
	};
	
	public static final FlagUpdater<Boolean> statusUpdater = new FlagUpdater<Boolean>() {

		@Override
		public boolean update(ResponseMap data) {
			if (data == null) {
				return false;
			}
			
			boolean isFollowing = StoreItemHelper.isFollowing(data);
			boolean expected = getOrDefault(StoreItemHelper.getUserId(data), isFollowing);
			
			if (isFollowing == expected) {
				return false;
			}
			
			StoreItemHelper.setFollowStore(data, expected);
			return true;
		}
		
	};
	
	public static final FlagUpdater<Boolean> fancydUpdater = new FlagUpdater<Boolean>() {

		@Override
		public boolean update(ResponseMap data) {
			if (data == null) {
				return false;
			}
			
			boolean isFancyd = UserParser.isFollowing(data);
			boolean expected = getOrDefault(UserParser.getUserId(data), isFancyd);
			
			if (isFancyd == expected) {
				return false;
			}
			
			UserParser.setFollowing(data, expected);
			return true;
		}
		
	};
	
}
