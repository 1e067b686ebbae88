/*
 * A dialog that lets the user tick which lists a thing belongs to; with no positive thing id, it
 * loads the signed-in user's own lists instead. createRequest picks the request from thingId, and
 * onResult installs the returned "lists" in a ListAdapter2 together with a create-new view, or
 * dismisses the dialog when no lists came back. Tapping a row flips that list's "added" flag and
 * adjusts its shown "count" in place. Done first adds any typed new name through findOrAddList,
 * then passes the titles of all added lists to the listener and dismisses. Tracking events are
 * sent for add, remove and create.
 */
package app.search;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import app.api.request.FancyApi.ApiRequest;
import app.api.request.FancyApi.FancyThing;
import app.api.request.FancyApi.ResponseMap;
import app.api.request.FancyApi.ResultList;
import app.ui.base.DialogController;
import app.ui.util.AppPreferences;

import com.zallavia.app.R;
import com.zallavia.app.network.NetworkData;
import com.zallavia.app.widgets.FancyEditText;
import com.zallavia.app.widgets.FancyImageView;
import com.zallavia.app.widgets.styled.StyledDialog;

import java.util.ArrayList;

public class AddToListDialog extends DialogController {

	/**
	 * Receives list titles only; ids and the new-list marker are not passed on.
	 */
	public static interface OnListsSelectedListener{
		public void onListsSelected(ArrayList<String> listNames);
	}

	/**
	 * Adapts ResultList rows, each a ResponseMap read for "title", "image_url", "count", "added"
	 * and "id"; clicks edit these maps directly, so selection lives in the data and survives row
	 * recycling.
	 */
	public class ListAdapter2 extends BaseAdapter{
		public Context context;
		public LayoutInflater inflater;
		public ResultList lists;

		public ListAdapter2(Context context, ResultList lists){
			this.context = context;
			this.lists = lists;
			// Takes the inflater from the outer dialog's activity, not from the context argument.
			this.inflater = activity.getLayoutInflater();
		}

		@Override
		public int getCount() {
			return lists.size();
		}

		@Override
    public Object getItem(int position) {
	    // Rows are read from lists by position rather than through this method.
	    return null;
    }

		@Override
    public long getItemId(int position) {
	    return position;
    }

		/**
		 * One listener shared by all rows; the row's position comes from the tag that getView
		 * sets.
		 */
		public View.OnClickListener itemClickListener = new View.OnClickListener() {
			public void onClick(View v) {
				try {
					// An open create-new field is cleared and its keyboard hidden before the row
					// is toggled.
					resetCreateField(AddToListDialog.this);
					int position = (Integer) v.getTag();
					View check = v.findViewById(R.id.list_item_check);

					if(check == null)
						return;

					// The new state is the opposite of the check mark's current visibility.
					boolean newVisible = check.getVisibility() != View.VISIBLE;

					if(newVisible)
						check.setVisibility(View.VISIBLE);
					else
						check.setVisibility(View.GONE);

					ResponseMap r = lists.get(position);

					int count = r.getInt("count");
					r.put("added", newVisible);
					// Only a non-negative count is adjusted, matching getView, which hides
					// negative counts. Example: 3 becomes 4 when ticked, and 0 stays 0 when
					// unticked, because of the max.
					if(count >= 0)
					{
						if(newVisible)
							count = count + 1;
						else
							count = Math.max(0, count - 1);
						r.put("count", count);

						TextView textView = (TextView)v.findViewById(R.id.list_item_count);
						if(textView != null)
						{
							textView.setText(context.getResources().getString(R.string.user_list_size, count));
						}
					}

					if(true) {
						// Sends an add or remove event carrying the list title, list id and
						// thingId.
						String listName = (String) r.get("title");
						int listId = r.getInt("id");

						if(newVisible) {
							NetworkData.trackEvent(activity, "Add to List", "list name", listName, "list id", listId, "thing id", thingId);
						}
						else {
							NetworkData.trackEvent(activity, "Remove from List", "list name", listName, "list id", listId, "thing id", thingId);
						}
					}

					String listName = (String) lists.get(position).get("title");
					boolean isAdding = lists.get(position).getBoolean("added");
				} catch (Throwable e) {
				}
		    }
		};

		@Override
    public View getView(int position, View convertView, ViewGroup parent) {
			// A recycled row gets its tag, listener and every field reset here, because it may
			// have shown a different position before.
			View row = convertView;

			if(row == null)
				row = inflater.inflate(R.layout.add_to_list_row, null);

			ResponseMap r = lists.get(position);

			int count = r.getInt("count");
			String listImage = (String) r.get("image_url");
			FancyImageView imageView = (FancyImageView)row.findViewById(R.id.list_item_image);
			TextView textView = (TextView)row.findViewById(android.R.id.text1);
			TextView countText = (TextView)row.findViewById(R.id.list_item_count);
			View check = row.findViewById(R.id.list_item_check);

			row.setOnClickListener(itemClickListener);
			row.setTag(position);

			imageView.setBackgroundResource(R.drawable.no_icon_list80);
			imageView.setImageUrl(listImage);
			textView.setText((String) r.get("title"));

			// Negative counts are left blank; INVISIBLE, unlike GONE, keeps the space the text
			// takes in the layout.
			if(count >= 0)
			{
				countText.setVisibility(View.VISIBLE);
				countText.setText(context.getResources().getString(R.string.user_list_size, count));
			}
			else
			{
				countText.setVisibility(View.INVISIBLE);
				countText.setText("");
			}

			// Check mark follows the "added" flag, so a recycled row does not keep the previous
			// row's state.
			check.setVisibility(r.getBoolean("added") ? View.VISIBLE : View.GONE);

			return row;
    }

		// adds a list item to the top. if an item of the same name is already in the list, that item will be reused.
		public int findOrAddList(String name) {
			// Matching ignores case, so typing "Gifts" when "gifts" exists marks that entry added
			// and returns its index, with no new entry and no event. Name must be non-null;
			// entries with a null title never match.
			final int listCount = lists.size();

			// find the list item with the same name. if it already exists, we will re-use it
			for (int i=0; i<listCount; i++) {
				ResponseMap item = lists.get(i);
				String title = (String)item.get("title");
				if (name.equalsIgnoreCase(title)) {
					// re-use this item
					item.put("added", true);
					this.notifyDataSetChanged();
					return i;
				}
			}


			// A new entry gets id 0 and count 0, is flagged "newlist", and goes in at index 0,
			// which moves every existing row down by one; notifyDataSetChanged rebinds the rows,
			// so their position tags follow.
			ResponseMap newList = new ResponseMap();
			newList.put("title", name);
			newList.put("added", true);
			newList.put("newlist", true);
			newList.put("count", 0);
			newList.put("id", 0);
			lists.add(0, newList);
			this.notifyDataSetChanged();

			NetworkData.trackEvent(activity, "Create New List", "list name", name, "thing id", thingId);

			return 0;
		}
	}

	public OnListsSelectedListener listener;
	/**
	 * Null until a result arrives, and reset by setTarget whenever the target changes.
	 */
	public ResultList lists;
	public ListAdapter2 listAdapter;
	/**
	 * Stays null until onResult inflates it, which makes resetCreateField do nothing before then.
	 */
	public View createNewView = null;
	public boolean needsReload = true;

	/**
	 * A value of 0 or less, including this initial -1, makes createRequest load the user's own
	 * lists.
	 */
	public long thingId = -1;
	public boolean wishlistOnly = false;

	/**
	 * Drops loaded lists and forces a reload only when nothing is loaded or the thing id or
	 * wishlist flag differs; the listener is replaced on every call. Returns this for chaining.
	 */
	public AddToListDialog setTarget(long thingId, boolean wishlistOnly, OnListsSelectedListener listener) {
		if (lists == null || this.thingId != thingId || this.wishlistOnly != wishlistOnly) {
			this.thingId = thingId;
			this.wishlistOnly = wishlistOnly;
			lists = null;
			needsReload = true;
		}
		this.listener = listener;
		return this;
	}

	public AddToListDialog(Activity activity) {
	    super(activity);
	    needsReload = true; // always reload
	    setupViews();
    }

	@Override
	public boolean isCancelable() {
		return true;
	}

	@Override
    public void initOverlay(View view) {}

	@Override
    public void initDialog(StyledDialog dialog) {}

	@Override
    public void bindOverlay(View view) {}

	@Override
    public void bindDialog(final StyledDialog dialog) {
		// When no reload is needed, the title and buttons set on an earlier bind are kept.
		if(!needsReload)
			return;

		dialog.setDialogTitle(R.string.title_addtolist);
		dialog.setNegativeButton(R.string.str_Cancel, new View.OnClickListener(){
			@Override
            public void onClick(View v) {
				dismissDialog();
            }
		});

		dialog.setPositiveButton(R.string.str_Done, new View.OnClickListener(){
			@Override
            public void onClick(View v) {
				// Pressing Done before any result has arrived does nothing, and the dialog stays
				// open.
				if (listAdapter == null) {
					return;
				}
				View layer = createNewView.findViewById(R.id.list_item_layer_create_new);
				FancyEditText editText = (FancyEditText)createNewView.findViewById(R.id.list_item_edittext_create_new);

				if (editText != null && editText.getText() != null) {
					// A typed name counts only while the create layer is visible and the name is
					// non-blank after trimming; "  Gifts " becomes "Gifts".
					String listName = editText.getText().toString().trim();
					if (listName.length() > 0 && layer.getVisibility() == View.VISIBLE) {
						listAdapter.findOrAddList(listName);
					}
				}

				final OnListsSelectedListener listener = AddToListDialog.this.listener;
				final ArrayList<String> selectedNames = new ArrayList<String>();

				// collect the titles of checked lists, skipping the special ids -1 and -2
				for (int i = 0; i < listAdapter.lists.size(); i++) {
					ResponseMap item = listAdapter.lists.get(i);
					if (item.getBoolean("added")) {
						int listId = item.getInt("id");
						if (listId != -1 && listId != -2)
							selectedNames.add((String) item.get("title"));
					}
				}

				// Requires that setTarget supplied a listener before Done is pressed.
				listener.onListsSelected(selectedNames);

				dismissDialog();
            }
		});
    }

	@Override
	public ApiRequest createRequest(){
		FancyThing thingController = new FancyThing(activity);

		// A positive thingId asks for that thing's lists with isFancy set; otherwise the stored
		// user id is used and the wishlist is requested as well.
		if (thingId > 0) {
			thingController.isFancy = true;
			thingController.includeLists = true;

			thingController.url = "https://api.store.example/v1/things/lists";
			thingController.query = "&show_wishlist=false&top=1&show_want=false&thing_id=" + thingId;
		}
		else {
			int userId = AppPreferences.getInstance(activity).getUserId();

			thingController.isFancy = false;
			thingController.includeLists = true;

			thingController.url = "https://api.store.example/v1/users/lists";
			thingController.query = "&show_wishlist=true&top=1&show_want=false&top=1&user_id=" + userId;
		}

		return thingController;
	}

	@Override
	public void onResult(ResponseMap result) {
		// Each result builds a new adapter and create-new view, replacing any earlier ones; a
		// missing "lists" value closes the dialog.
		ResultList newList = (ResultList) result.get("lists");
		if(newList != null)
		{
			lists = newList;
			Activity activity = this.activity;

			final StyledDialog dialog = this.dialog;
			listAdapter = new ListAdapter2(activity, lists);
			createNewView = activity.getLayoutInflater().inflate(R.layout.add_to_list_create_new, null);

			dialog.setListView(listAdapter, createNewView, null);
			ListView listView = dialog.getListView();

			View createNewButton = createNewView.findViewById(R.id.list_item_button_create_new_list);
			View layer = createNewView.findViewById(R.id.list_item_layer_create_new);
			FancyEditText editText = (FancyEditText)createNewView.findViewById(R.id.list_item_edittext_create_new);

			createNewButton.setOnClickListener(new ShowKeyboardClickListener(this, layer, editText, activity));
			editText.setOnEditorActionListener(new EditorActionHandler(this, listView));
			editText.setOnBackKeyListener(new BackKeyListener(this));

			// Selection is kept in each row's "added" flag, so the ListView does no choice
			// tracking of its own.
			listView.setChoiceMode(ListView.CHOICE_MODE_NONE);

		}
		else
		{
			dismissDialog();
		}
	}

	/**
	 * Acts only when the create field is both focused and visible: it empties the field, drops
	 * focus, hides the keyboard, then hides the layer.
	 */
	public static void resetCreateField(AddToListDialog state) {
		if (state.createNewView != null) {
			View layer = state.createNewView.findViewById(R.id.list_item_layer_create_new);
			FancyEditText editText = (FancyEditText)state.createNewView.findViewById(R.id.list_item_edittext_create_new);

			if (editText.isFocused() && layer.getVisibility() == View.VISIBLE) {
				// reset edit text
				editText.setText("");
				editText.clearFocus();

				// hide keyboard
				InputMethodManager imm = (InputMethodManager)state.activity.getSystemService(Context.INPUT_METHOD_SERVICE);
				imm.hideSoftInputFromWindow(editText.getWindowToken(), 0);

				layer.setVisibility(View.GONE);
			}
		}
	}
}
