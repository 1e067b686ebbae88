/*
 * Builds and submits a group-gift campaign form for one sale item, which arrives as serialized
 * bytes in the "sale" extra. onCreate decodes the sale, fills the header, the option and quantity
 * spinners and the country and state pickers, and wires a username autocomplete to
 * UserSearchAdapter. That adapter queries a user-search endpoint on the filter's worker thread and
 * publishes results on the UI thread. Picking a suggestion records selectedUsername, which onClick
 * later requires the typed beneficiary to match unless it is a valid email. onClick validates
 * fields in order, stops at the first failure with a toast, then sends "key:value" params through
 * ApiRequest and on success opens GroupGiftActivity with the returned campaign.
 */
package com.zallavia.app.activities;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import androidx.appcompat.app.ActionBar;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;
import android.util.Patterns;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.AutoCompleteTextView;
import android.widget.BaseAdapter;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.zallavia.app.R;
import com.zallavia.app.net.api.ApiCallback;
import app.api.request.FancyApi;
import app.api.request.FancyApi.ResultList;
import app.api.request.FancyApi.ResponseMap;
import com.zallavia.app.net.api.ApiRequest;
import com.zallavia.app.common.FancyActivity;
import app.ui.util.CountryAdapter;
import app.ui.util.DeviceUtils;
import com.zallavia.app.widgets.FancyImageView;
import com.zallavia.app.widgets.FullScreenProgressDialog;
import com.zallavia.app.widgets.ProgressSpinner;

import java.util.regex.Pattern;

public class GroupGiftCreateActivity extends FancyActivity implements View.OnClickListener {
	private boolean isTablet;
	private float density;
	/**
	 * Decoded from the "sale" extra; when it is null onCreate finishes before building any views,
	 * so every other method may assume it is set.
	 */
	private ResponseMap sale;
	private Spinner optionSpinner;
	private Spinner quantitySpinner;
	/**
	 * Built into optionSpinner in the same order, so spinner position i always refers to
	 * options.get(i).
	 */
	private ResultList options;
	private Spinner countrySpinner;
	private CountryAdapter countryAdapter;
	private Spinner stateSpinner;
	private AutoCompleteTextView usernameInput;
	/**
	 * Set only when a suggestion is clicked; onClick rejects a non-email beneficiary that does not
	 * equal it.
	 */
	private String selectedUsername;
	/**
	 * While true, getCount returns 0, so the dropdown stays empty for input containing '@'.
	 */
	private boolean isEmailSearch = false;
	/**
	 * False after populateQuantities receives a max of zero or less; onClick then refuses to
	 * submit.
	 */
	private boolean hasQuantities = true;
	
	@Override public void onCreate(Bundle savedInstanceState){
		super.onCreate(savedInstanceState);
		isTablet = DeviceUtils.isTablet();
		density = getResources().getDisplayMetrics().density;
		sale = null;
		// Throwable is caught so a malformed or missing extra leaves sale null and the activity
		// finishes instead of crashing.
		try {
			byte[] state = getIntent().getByteArrayExtra("sale");
			if (state != null){
				sale = ResponseMap.fromBytes(state);
			}
		} catch (Throwable t) {
			t.printStackTrace();
		}
		if (sale == null){
			finish();
		} else {
			ActionBar ab = getSupportActionBar();
			ab.setDisplayShowHomeEnabled(true);
			ab.setDisplayShowTitleEnabled(true);
			ab.setDisplayHomeAsUpEnabled(true);
			ab.setTitle(R.string.creategroupgift);
			setContentView(isTablet ? R.layout.groupgiftcreate_tablet : R.layout.groupgiftcreate_phone);
			FancyImageView thumb = (FancyImageView)findViewById(R.id.thumb);
			TextView title = (TextView)findViewById(R.id.beneficiaryName);
			String thumbUrl = null;
			// The thumbnail comes from the first image only; a missing or empty URL hides the
			// image view.
			ResultList images = (ResultList)sale.get("images");
			if (images != null && images.size() > 0){
				thumbUrl = images.get(0).getString("thumb_image_url_310");
			}
			if (thumbUrl == null || thumbUrl.length() == 0){
				thumb.setVisibility(View.GONE);
			} else {
				thumb.setImageUrl(thumbUrl);
			}
			title.setText(sale.getString("title"));
			TextView descr = (TextView)findViewById(R.id.campaignDescription);
			descr.setText(R.string.groupgiftdefaultdescription);
			optionSpinner = (Spinner)findViewById(R.id.option);
			quantitySpinner = (Spinner)findViewById(R.id.quantity);
			options = (ResultList)sale.get("options");
			if (options != null && options.size() > 0){
				ChoiceAdapter optionAdapter = new ChoiceAdapter(this);
				for (ResponseMap option : options){
					optionAdapter.add(option.getString("value"));
				}
				optionSpinner.setAdapter(optionAdapter);
				// Option ids are compared as strings, so an extra of "42" matches an option whose
				// id is the integer 42; with no match the spinner stays at position 0.
				String selectedOptionId = getIntent().getStringExtra("selectedOptionId");
				if (selectedOptionId != null){
					for (int i = 0; i < options.size(); i++){
						if (selectedOptionId.equals(String.valueOf(options.get(i).get("id")))){
							optionSpinner.setSelection(i, true);
							break;
						}
					}
				}
				// Quantities are filled for the current option now, and refilled from that
				// option's stock whenever the selection changes.
				populateQuantities(options.get(optionSpinner.getSelectedItemPosition()).getInt("quantity"));
				optionSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener(){
					@Override
					public void onItemSelected(AdapterView<?> parent, View v, int pos, long id) {
						populateQuantities(options.get(pos).getInt("quantity"));
					}

					@Override
					public void onNothingSelected(AdapterView<?> arg0) {
					}
				});
			} else {
				// Without options the option row is hidden and the stock count is read from the
				// sale itself.
				findViewById(R.id.option_holder).setVisibility(View.GONE);
				populateQuantities(sale.getInt("quantity"));
			}
			countrySpinner = (Spinner)findViewById(R.id.country);
			countryAdapter = new CountryAdapter(this);
			countrySpinner.setAdapter(countryAdapter);
			// The initial toggle mirrors the listener below, so the state widgets match the
			// preselected country before any user change.
			countrySpinner.setSelection(countryAdapter.selectedIndex);
			if ("US".equalsIgnoreCase(countryAdapter.getCountryCode(countryAdapter.selectedIndex))){
				findViewById(R.id.state).setVisibility(View.VISIBLE);
				findViewById(R.id.stateText).setVisibility(View.GONE);
			} else {
				findViewById(R.id.state).setVisibility(View.GONE);
				findViewById(R.id.stateText).setVisibility(View.VISIBLE);
			}
			countrySpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener(){
				@Override
				public void onItemSelected(AdapterView<?> parent, View v, int pos, long id) {
					// Only US shows the state spinner; other countries get a free-text state
					// field. onClick picks which one to read from the spinner's visibility.
					if ("US".equalsIgnoreCase(countryAdapter.getCountryCode(pos))){
						findViewById(R.id.state).setVisibility(View.VISIBLE);
						findViewById(R.id.stateText).setVisibility(View.GONE);
					} else {
						findViewById(R.id.state).setVisibility(View.GONE);
						findViewById(R.id.stateText).setVisibility(View.VISIBLE);
					}
				}

				@Override
				public void onNothingSelected(AdapterView<?> arg0) {
				}
			});
			CharSequence[] states = getResources().getTextArray(R.array.usstates);
			ChoiceAdapter stateAdapter = new ChoiceAdapter(this);
			// ArrayAdapter.addAll exists only from API 11, so older devices add the entries one by
			// one.
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB){
				stateAdapter.addAll(states);
			} else {
				for (CharSequence state : states){
					stateAdapter.add(state);
				}
			}
			// Position 0 counts as no choice; onClick maps position n to usstatecodes[n - 1].
			stateSpinner = (Spinner)findViewById(R.id.state);
			stateSpinner.setAdapter(stateAdapter);
			usernameInput = (AutoCompleteTextView)findViewById(R.id.username);
			// One adapter instance is both the suggestion source and the click handler, so clicks
			// see the same users list that was shown.
			UserSearchAdapter adapter = new UserSearchAdapter();
			usernameInput.setAdapter(adapter);
			usernameInput.setOnItemClickListener(adapter);
			findViewById(R.id.buttonNext).setOnClickListener(this);		
		}
	}

	@Override public boolean hasCustomToolbarLayout() {
		return true;
	}
	
	/**
	 * Fills the spinner with "1" up to min(max, 10): a max of 25 gives ten entries, while 0 gives
	 * one out-of-stock entry and clears hasQuantities. The "selectedQuantity" extra is reapplied
	 * only if it fits, so 3 selects position 2 and 12 is ignored.
	 */
	private void populateQuantities(int max){
		if (max > 10){
			max = 10;
		}
		ChoiceAdapter quantityAdapter = new ChoiceAdapter(this);
		for (int i = 1; i <= max; i++){
			quantityAdapter.add(String.valueOf(i));
		}
		hasQuantities = max > 0;
		if (max <= 0){
			quantityAdapter.add(getString(R.string.va_outofstock));
		}
		quantitySpinner.setAdapter(quantityAdapter);
		int sel = getIntent().getIntExtra("selectedQuantity", -1);
		if (hasQuantities && sel > 0 && sel <= max){
			quantitySpinner.setSelection(sel - 1, true);
		}
	}
	
	/**
	 * users == null means a search is running and one progress row is shown; an empty list means
	 * no matches; isEmailSearch hides every row.
	 */
	private final class UserSearchAdapter extends BaseAdapter implements AdapterView.OnItemClickListener, Filterable {
		final GroupGiftCreateActivity activity;
		private String errorMessage = null;
		private Context context = GroupGiftCreateActivity.this;
		private ResultList users = null;
		/**
		 * The dp sizes become pixels rounded to nearest: at density 2.0 a phone row gets 45 * 2 +
		 * 0.5 = 90.5, so 90 px, and spacing 7 * 2 + 0.5 = 14.5, so 14 px.
		 */
		private int itemSize = (int)((isTablet ? 60.0f : 45.0f)*density+0.5f);
		private int spacing = (int)((isTablet ? 10.0f : 7.0f)*density+0.5f);
		
		public UserSearchAdapter(){
			activity = GroupGiftCreateActivity.this;			
		}
		
		@Override
		public Filter getFilter() {
			return new Filter(){
				@Override
				public CharSequence convertResultToString(Object resultValue) {	
					String result = "";
					if (resultValue != null){
						try {
							result = (String)((ResponseMap)resultValue).get("username");
						} catch (Throwable t){
						}
					}
					return result;
				}

				@Override
				protected FilterResults performFiltering(CharSequence constraint) {
					boolean emailSearch = constraint.toString().contains("@");
					FilterResults result = null;
					if (!emailSearch){
						result = new FilterResults();
						errorMessage = null;
						if (constraint != null){
							// View state is reset on the UI thread, because the adapter's fields
							// are read there, so a progress row appears while the fetch runs.
							activity.runOnUiThread(new Runnable(){
								@Override
								public void run() {
									activity.isEmailSearch = false;
									users = null;
									notifyDataSetChanged();
								}});
							try {
								String url = "https://api.giftshop.example/v1/users/search_by_name";
								FancyApi.BaseRequest search = new FancyApi.BaseRequest(context);
								search.url = url;
								// The typed text is encoded with Uri.encode before being appended
								// as the query parameter.
								search.query = "&query=" + Uri.encode(constraint.toString());
								org.json.JSONObject root = search.fetch();
								// A server "error" key stores the message and leaves the result at
								// count 0.
								if (root.has("error")){
									errorMessage = root.getString("error");
								} else {
									root = root.getJSONObject("response");
									ResultList userList = new ResultList();
									org.json.JSONArray elements = root.getJSONArray("users");
									// Each user is copied into a ResponseMap; a missing field
									// makes getString or getInt throw JSONException, which turns
									// the whole search into a no-response error.
									for (int i = 0; i < elements.length(); i++){
										org.json.JSONObject userJson = elements.getJSONObject(i);
										ResponseMap user = new ResponseMap();
										user.put("username", userJson.getString("username"));
										user.put("fullname", userJson.getString("fullname"));
										user.put("image_url", userJson.getString("image_url"));
										user.put("user_id", userJson.getInt("id"));
										userList.add(user);
									}
									result.values = userList;
									result.count = userList.size();
								}
							} catch (FancyApi.ApiException e){
								e.printStackTrace();
								errorMessage = activity.getString(R.string.error_connection);
							} catch (org.json.JSONException e){
								e.printStackTrace();
								errorMessage = activity.getString(R.string.error_noresponse);
							}
						}
					}
					return result;
				}

				@Override
				protected void publishResults(CharSequence constraint, FilterResults results) {
					// Runs on the UI thread. A null or zero-count result sets an empty list and
					// shows the stored error if any, or "no results" only when results exist, so
					// email queries, whose results are null, show no toast.
					if (constraint == null){
						notifyDataSetChanged();
					} else {
						activity.isEmailSearch = constraint.toString().contains("@");
						if (results == null || results.count <= 0){
							users = new ResultList();
							if (errorMessage != null){
								Toast.makeText(context, "Error: " + errorMessage, Toast.LENGTH_SHORT).show();
							} else if (results != null){
								Toast.makeText(context, R.string.noresults, Toast.LENGTH_SHORT).show();
							}
						} else {
							users = (ResultList)results.values;
						}
						notifyDataSetChanged();
					}
				}};
		}

		@Override
		public Object getItem(int location) {
			return users == null ? null : users.get(location);
		}
		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public int getCount() {
			// Email input shows no rows, a running search shows the single progress row, otherwise
			// one row per user.
			return isEmailSearch ? 0 : (users == null ? 1 : users.size());
		}

		@Override
		public int getViewTypeCount(){
			return 2;
		}
		
		/**
		 * The type follows users rather than position, so progress rows and user rows never
		 * recycle each other's views.
		 */
		@Override
		public int getItemViewType(int i){
			return users == null ? 1 : 0;
		}
		
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			View result = null;
			// Built once and reused as is, since the progress row holds no per-item data.
			if (users == null){
				if (convertView == null){
					LinearLayout layout = new LinearLayout(context);
					layout.setOrientation(LinearLayout.HORIZONTAL);
					layout.setGravity(Gravity.CENTER);
					LinearLayout.LayoutParams progressParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
					progressParams.gravity = Gravity.CENTER;
					progressParams.setMargins(0, spacing, 0, spacing);
					layout.addView(new ProgressSpinner(context), progressParams);
					result = layout;
				} else {
					result = convertView;
				}
			} else {
				ViewHolder holder;
				// User rows are built in code, and the holder is stored in the tag so recycled
				// rows skip the findView work.
				if (convertView == null){
					holder = new ViewHolder();
					LinearLayout layout = new LinearLayout(context);
					layout.setOrientation(LinearLayout.HORIZONTAL);
					layout.setGravity(Gravity.CENTER);
					FancyImageView iv = new FancyImageView(context);
					holder.avatarView = iv;
					iv.setScaleType(ImageView.ScaleType.CENTER_CROP);
					TextView tv = new TextView(context);
					holder.nameText = tv;
					tv.setTextSize(isTablet? 16 : 14);
					tv.setTextColor(0xFF333333);
					LinearLayout.LayoutParams ivParams = new LinearLayout.LayoutParams(itemSize, itemSize);
					ivParams.rightMargin = spacing;
					layout.addView(iv, ivParams);
					LinearLayout.LayoutParams tvParams = new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT);
					tvParams.weight = 1;
					layout.addView(tv, tvParams);
					layout.setTag(holder);
					result = layout;
				} else {
					holder = (ViewHolder)convertView.getTag();
					result = convertView;
				}	
				holder.avatarView.setVisibility(View.VISIBLE);
				ResponseMap user = users.get(position);
				TextView tv = holder.nameText;
				String username = (String)user.get("username");
				String fullname = (String)user.get("fullname");
				// Username and full name sit on two lines; the grey span starts at the newline and
				// runs to the end, so "ann\nAnn Lee" is greyed from index 3.
				Spannable text = new SpannableString(username+"\n"+fullname);
				text.setSpan(new ForegroundColorSpan(0xFFAAAAAA), username.length(), text.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
				tv.setText(text);
				// Reset before setting the new URL so a recycled row does not keep the previous
				// user's avatar.
				holder.avatarView.reset();
				holder.avatarView.setImageUrl((String)user.get("image_url"));			
			}
			return result;
		}
		
		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
			// The progress row has no user behind it, so clicks are ignored while users is null.
			if (users != null){
				ResponseMap user = users.get(position);
				TextView et = (TextView)activity.findViewById(R.id.fullname);
				et.setText(user.getString("fullname"));
				activity.selectedUsername = user.getString("username");
				activity.isEmailSearch = false;
			}
		}
		
		private final class ViewHolder {
			TextView nameText;
			FancyImageView avatarView;
		}
	}
	
	/**
	 * Serves the option, quantity and state spinners; getView greys position 0 and draws the other
	 * entries dark, so the first entry looks like a placeholder.
	 */
	public static final class ChoiceAdapter extends ArrayAdapter<CharSequence> {
		    		
		public ChoiceAdapter(Context context){
			super(context, R.layout.simple_spinner_item, android.R.id.text1);
			this.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		}
		@Override
	    public View getView(int position, View convertView, ViewGroup parent) {
	        View v = super.getView(position, convertView, parent);
	        if (v instanceof TextView){
	        	((TextView)v).setTextColor(position == 0 ? 0xFF7f7f7f : 0xFF333333);
	        }
	        return v;
	    }
	}
	
	/**
	 * For optional fields: a missing view gives "" and an empty value is accepted.
	 */
	private String getTrimmedText(int res){
		TextView text = (TextView)findViewById(res);
		return text == null ? "" : text.getText().toString().trim();
	}
	
	/**
	 * Returns the trimmed text, or null after focusing the field and toasting error_required with
	 * the lowercased field name; callers return on null, so only the first empty field is
	 * reported.
	 */
	private String validateRequiredText(int res, int textRes){
		TextView text = (TextView)findViewById(res);
		String result = text == null ? "" : text.getText().toString().trim();
		if (result.length() == 0){
			if (text != null){
				text.requestFocus();
			}
			Toast.makeText(this, getString(R.string.error_required, getString(textRes).toLowerCase()), Toast.LENGTH_SHORT).show();
			result = null;
		}
		return result;
	}
	
	@Override
	public void onClick(View v) {		
		if (v.getId() == R.id.buttonNext){
			// Out of stock, so the quantity spinner holds no real count.
			if (!hasQuantities){
				Toast.makeText(this, R.string.nag_needquantity, Toast.LENGTH_LONG).show();
			} else {				
				// check option & quantity
				int option_id = 0;
				if (options != null && options.size() > 0){
					// An option id of 0 means no option, and that parameter is then left out.
					option_id = options.get(optionSpinner.getSelectedItemPosition()).getInt("id"); 
				}
				// Positions start at the entry "1", so position 2 means a quantity of 3.
				int quantity = quantitySpinner.getSelectedItemPosition() + 1; 
				
				// check campaign contents
				String title = validateRequiredText(R.id.campaignTitle, R.string.fieldnametitle);
				if (title == null) return;
				String descr = validateRequiredText(R.id.campaignText, R.string.fieldnamewhy);
				if (descr == null) return;
				String msg = getTrimmedText(R.id.campaignMessage);
						
				// check beneficiary details
				String beneficiary = usernameInput.getText().toString().trim();				
				String email = null;
				// Text with '@' must match the email pattern and is sent as email with no
				// username. Anything else must equal selectedUsername exactly, so a typed name
				// that was never picked from the list, or empty text, is rejected.
				if (beneficiary.contains("@")){
					if (!Patterns.EMAIL_ADDRESS.matcher(beneficiary).matches()){
						usernameInput.requestFocus();
						Toast.makeText(this, R.string.error_invalidemail, Toast.LENGTH_LONG).show();
						return;
					} else {
						email = beneficiary;
						beneficiary = null;
					}
				} else {
					if (!beneficiary.equals(selectedUsername)){
						usernameInput.requestFocus();
						Toast.makeText(this, R.string.error_invalidemail, Toast.LENGTH_LONG).show();
						return;
					}
				}
				String fullname = validateRequiredText(R.id.fullname, R.string.fieldnamefullname);
				if (fullname == null) return;
				String address1 = validateRequiredText(R.id.address1, R.string.fieldnameaddress1);
				if (address1 == null) return;
				String address2 = getTrimmedText(R.id.address2);
				String city = validateRequiredText(R.id.city, R.string.fieldnamecity);
				if (city == null) return;
				
				// read country and validate state
				String countryCode = countryAdapter.getCountryCode(countrySpinner.getSelectedItemPosition());
				String stateCode = null;
				// US addresses need a spinner choice past position 0; position n maps to state
				// code n - 1. Other countries require the free-text state.
				if (stateSpinner.getVisibility() == View.VISIBLE){
					int statePos = stateSpinner.getSelectedItemPosition();
					if (statePos <= 0){
						Toast.makeText(this, R.string.error_requirestate, Toast.LENGTH_SHORT).show();
						stateSpinner.requestLayout();
						return;
					} else {
						String[] stateCodes = getResources().getStringArray(R.array.usstatecodes);
						stateCode = stateCodes[statePos - 1];
					}
				} else {
					stateCode = validateRequiredText(R.id.stateText, R.string.fieldnamestate);
					if (stateCode == null) return;
				}
				String zipcode = validateRequiredText(R.id.zipcode, R.string.fieldnamezip);
				if (zipcode == null) return;
				String phone = validateRequiredText(R.id.phone, R.string.fieldnamephone);
				if (phone == null) return;
				// Hyphens are removed before the digits-only check: "12-34" becomes "1234" and
				// passes, while "+1 234" fails.
				phone = phone.replace("-", "");
				if (!Pattern.compile("^[0-9]+$").matcher(phone).matches()){
					Toast.makeText(this, R.string.error_invalidphone, Toast.LENGTH_SHORT).show();
					findViewById(R.id.phone).requestFocus();
					return;
				}
				
				// An entry is null when there is no option, username or email; exactly one of
				// username and email is non-null.
				String[] params = new String[]{
					"sale_item_id:" + sale.getInt("sale_id"),
					option_id == 0 ? null : "sale_item_option_id:" + option_id,
					"quantity:" + quantity,
					"title:" + title,
					"description:" + descr,
					"note:" + msg,
					"fullname:" + fullname,
					"address1:" + address1,
					"address2:" + address2,
					"city:" + city,
					"country:" + countryCode,
					"state:" + stateCode,
					"zip:" + zipcode,
					"phone:" + phone,
					beneficiary == null ? null : "username:" + beneficiary,
					email == null ? null : "email:" + email												
				};
				// Both onSuccess and onError dismiss this dialog; onCancel leaves it alone.
				final FullScreenProgressDialog progressDialog = FullScreenProgressDialog.show(this);
				new ApiRequest(this, params).execute(new ApiCallback(){

					// Success
					@Override
					public void onSuccess(ResponseMap response) {
						progressDialog.dismiss();
						// A "campaign" key means success: it is passed on as bytes to
						// GroupGiftActivity, and this screen finishes so Back does not return to
						// the form.
						if (response.containsKey("campaign")){
							ResponseMap campaign = (ResponseMap)response.get("campaign");
							Intent intent = new Intent(GroupGiftCreateActivity.this, GroupGiftActivity.class);
							intent.putExtra("campaign", campaign.toBytes());
							startActivity(intent);
							finish();
						} else {
							// Without a campaign, the server message, or a generic error if it is
							// empty, is shown; a returned "address" then replaces the typed
							// address, city and zip fields.
							String msg = response.getString("message");
							if (msg == null || msg.length() == 0){
								msg = getString(R.string.error_noresponse);
							}
							Toast.makeText(GroupGiftCreateActivity.this, msg, Toast.LENGTH_LONG).show();
							ResponseMap address = (ResponseMap)response.get("address");
							if (address != null){
								TextView address1 = (TextView)findViewById(R.id.address1);
								TextView address2 = (TextView)findViewById(R.id.address2);
								TextView city = (TextView)findViewById(R.id.city);
								TextView zip = (TextView)findViewById(R.id.zipcode);
								address1.setText((String)address.get("address1"));
								address2.setText((String)address.get("address2"));
								city.setText((String)address.get("city"));
								zip.setText((String)address.get("zipcode"));
							}
						}
					}

					@Override
					public void onError(String errorMessage) {
						Toast.makeText(GroupGiftCreateActivity.this, errorMessage, Toast.LENGTH_LONG).show();
						progressDialog.dismiss();
					}

					@Override
					public void onCancel() {
					}});					
			}
		}
	}
}
