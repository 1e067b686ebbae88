/*
 * Fills an ArticleFragment from the article response. Related things are laid out two per inflated
 * row, and each row is tagged with the ids that the fragment's scroll listener later logs as
 * exposures; the rows stay hidden until the web view finishes loading. The header fields, the
 * action button, a byline with date and view count, and an HTML wrapper around the article body
 * are then set, and a cover video, when there is one, is shown at once. Errors and cancellation
 * only hide the spinner, with a toast added for errors.
 */
package app.article;

import app.api.request.FancyApi;
import app.api.request.FancyApi.ResponseMap;
import app.data.UserParser;
import app.data.StoreItemHelper;
import app.ui.util.DeviceUtils;

import android.view.View;
import android.widget.Toast;

import com.zallavia.app.R;
import com.zallavia.app.activities.thingfeed.ThingFeedView;

import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

public class ArticleLoadCallback implements FancyApi.ApiListener {
    public final ArticleFragment fragment;

    public ArticleLoadCallback (ArticleFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onError(String reason) {
        // The reason string from the API is shown as given.
        fragment.hideSpinner();
        Toast.makeText(fragment.getActivity(), reason, Toast.LENGTH_SHORT).show();
    }

    @Override
    public void onCancel() {
        fragment.hideSpinner();
    }

    @Override
    public void onResult(ResponseMap response) {
        fragment.article = response;
        ArrayList<ResponseMap> things = response.getList("things");
        // Steps through two items at a time, so five things make three rows and the last row holds
        // one item.
        for (int i = 0; i < things.size(); i += 2) {
            View pair = fragment.inflater.inflate(R.layout.thing_feed_pair_view, null);
            ThingFeedView view = (ThingFeedView)pair.findViewById(R.id.thing1);
            ResponseMap item = things.get(i);
            view.setItem(item);
            view.loadMainImage(item);
            view.setOnActionListener(new FeedItemActionListener(fragment, item));
            view.setVisibility(View.VISIBLE);
            // With a partner item the row's tag holds both ids; otherwise the second slot is
            // hidden and the tag holds one id.
            if (i + 1 < things.size()) {
                ThingFeedView view2 = (ThingFeedView) pair.findViewById(R.id.thing2);
                ResponseMap item2 = things.get(i + 1);
                view2.setItem(item2);
                view2.loadMainImage(item2);
                view2.setVisibility(View.VISIBLE);
                view2.setOnActionListener(new FeedActionListener(fragment, item2));
                pair.setTag(R.layout.thing_feed_pair_view, new long[]{StoreItemHelper.getThingId(item), StoreItemHelper.getThingId(item2)});
            } else {
                ThingFeedView view2 = (ThingFeedView) pair.findViewById(R.id.thing2);
                view2.setVisibility(View.GONE);
                pair.setTag(R.layout.thing_feed_pair_view, new long[]{StoreItemHelper.getThingId(item)});
            }
            fragment.thingsList.addView(pair);
            // Turns on the exposure checks in the scroll listener; with an empty list this never
            // runs and hasThings keeps its value.
            fragment.hasThings = true;
        }
        // ArticleWebViewClient.onPageFinished makes the list visible again, so the rows appear
        // only after the body has loaded.
        fragment.thingsList.setVisibility(View.GONE);

        String imageUrl = StoreItemHelper.getImageUrl(response);
        fragment.imageView.setImageUrl(imageUrl);

        String header = (String) response.get("title");
        fragment.titleView.setText(header);

        String tagline = (String) response.get("tagline");
        fragment.taglineView.setText(tagline);

        // The response must contain options.action_button; the button is hidden when its text is
        // null or empty.
        String actionButtonText = (String)response.getMap("options").getMap("action_button").get("text");
        fragment.actionButton.setText(actionButtonText);
        fragment.actionButton.setVisibility((actionButtonText == null || actionButtonText.length() == 0) ? View.GONE : View.VISIBLE);
        fragment.actionButton.setOnClickListener(new ActionButtonClickListener(fragment));

        fragment.webView.getSettings().setJavaScriptEnabled(true);
        String content = "";
        ResponseMap s = response.getMap("options");
        String authorList = (String) s.get("authors");
        String body = (String) response.get("content");
        // With an author list, the authors go above the body and the date line is hidden;
        // otherwise the date line is built in the branch below.
        if (authorList != null && authorList.length() > 0) {
            content = "<html><head><link href='https://fonts.googleapis.com/css?family=Merriweather|Roboto:400,500' rel='stylesheet'>" +
                    "<link rel='stylesheet' type='text/css' href='https://shop.example/m/css/m.article_description.css' />" +
                    "<style type='text/css'>img { width:100%; }body {color: #f333b;}</style></head>" +
                    "<div style='font-family:roboto-medium; font-size:12; color:#9099a6;'>"+ authorList + "</div>" +
                    "<div class='description'>" + body + "</div>";
            fragment.dateView.setVisibility(View.GONE);
        } else {
            int viewCount = response.getInt("view_count");
            String date = (String) fragment.article.get("date_created");
            Calendar calendar = null;
            if (date != null) {
                // Three formats are tried in turn: yyyy/MM/dd, then yyyy-MM-dd, then MM/dd. If all
                // fail, calendar stays null and the date line is hidden.
                SimpleDateFormat format = new SimpleDateFormat("yyyy/MM/dd");
                try {
                    Date d = null;
                    d = format.parse(date);
                    calendar = Calendar.getInstance();
                    calendar.setTime(d);
                } catch (ParseException e) {
                    SimpleDateFormat format2 = new SimpleDateFormat("yyyy-MM-dd");

                    try {
                        Date d2 = null;
                        d2 = format2.parse(date);
                        calendar = Calendar.getInstance();
                        calendar.setTime(d2);
                    } catch (ParseException e2) {
                        // An MM/dd string parses with SimpleDateFormat's default year, which does
                        // no harm because only the month and day are shown later.
                        SimpleDateFormat format3 = new SimpleDateFormat("MM/dd");
                        try {
                            Date d3 = format3.parse(date);
                            SimpleDateFormat dateFormat = (SimpleDateFormat) DateFormat.getDateInstance(DateFormat.SHORT, Locale.getDefault());
                            String pattern = dateFormat.toPattern().replaceAll("[^\\p{Alpha}]*y+[^\\p{Alpha}]*", "");
                            dateFormat.applyPattern(pattern);

                            calendar = Calendar.getInstance();
                            calendar.setTime(d3);
                        } catch (Throwable e3) {
                        }
                    }
                }
            }

            if (calendar != null) {
                Date parsedDate = calendar.getTime();
                SimpleDateFormat format = new SimpleDateFormat("MMM d");

                // The line joins the uppercased by string, a date in MMM d form such as MAR 5, a
                // bullet, the formatted view count and the uppercased view string.
                String byString = fragment.getString(R.string.by).toUpperCase() + " " + format.format(parsedDate).toUpperCase() + " • " + UserParser.formatNumber(viewCount + "", false) + " " + fragment.getString(R.string.view).toUpperCase();
                fragment.dateView.setText(byString);
            } else {
                fragment.dateView.setVisibility(View.GONE);
            }
            content = "<html><head><link href='https://fonts.googleapis.com/css?family=Merriweather|Roboto:400,500' rel='stylesheet'>" +
                    "<link rel='stylesheet' type='text/css' href='https://shop.example/m/css/m.article_description.css' />" +
                    "<style type='text/css'>img { width:100%; }body {color: #f333b;}</style></head>" +
                    "<div class='description'>" + body + "</div>";
        }
        // The client is set before loading, so onPageFinished hides the spinner and reveals the
        // thing rows.
        fragment.webView.setWebViewClient(new ArticleWebViewClient(fragment));
        // An empty base URL is passed; the stylesheets in the HTML use absolute https links.
        fragment.webView.loadDataWithBaseURL("", content, "text/html", "UTF-8", "");
        fragment.shareView.setOnClickListener(new OpenActivityOnClickListener(fragment));
        fragment.imageView.setOnClickListener(new ImageLocationClickListener(fragment));

        boolean hasVideo = response.get("cover_video") != null;
        // Requires both a cover_video in the response and Jelly Bean support. The play button gets
        // a ClickDelegateListener, and showVideoDialog opens the video right away.
        if (hasVideo && DeviceUtils.supportsJellyBean()) {
            fragment.videoPlayView.setVisibility(View.VISIBLE);
            fragment.videoPlayView.setOnClickListener(new ClickDelegateListener(fragment));
            fragment.showVideoDialog();
        }
    }
}
