/*
 * Holds the state of a user search in public fields: the activity, the result adapter and list,
 * the search field and overlay dialog. It also keeps a map of selected users, which starts empty,
 * and a current item, which starts as null.
 */
package app.search;

import android.app.Activity;
import android.widget.ListView;

import app.api.request.FancyApi;

import com.zallavia.app.widgets.FancyEditText;
import com.zallavia.app.widgets.OverlayViewDialog;
import com.zallavia.app.widgets.UserSearchListAdapter;

import java.util.HashMap;

public class UserSearchHolder {
    
    public Activity activity;
    /**
     * The map is keyed by string, and each key maps to a result list.
     */
    public HashMap<String, FancyApi.ResultList> selectedUsers = new HashMap<String, FancyApi.ResultList>();
    public UserSearchListAdapter adapter;
    public SearchCallback listener;
    public FancyApi.UserSearch selectedItem = null;
    public ListView listView;
    public FancyEditText searchField;
    public OverlayViewDialog overlayDialog;
    
    public UserSearchHolder(Activity activity) {
        this.activity = activity;
    }

    /**
     * This interface declares no methods, so an implementation only marks an object as the
     * callback type.
     */
    public interface SearchCallback {
    }
}
