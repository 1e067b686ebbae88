package app.article;

import app.api.request.FancyApi;
import app.data.UserParser;
import app.search.SaleInfoDialog;

import android.content.res.Resources;
import android.text.TextUtils;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.util.TypedValue;

import com.zallavia.app.R;
import com.zallavia.app.widgets.FancyTextView;
import com.zallavia.app.widgets.styled.StyledTable;

import kotlin.jvm.internal.Intrinsics;

/**
 * Opens the sale info dialog for the presenter's sale item. expanded stays true from show until
 * the dialog's pre-dismiss callback, so clicks in between do nothing.
 */
public final class SaleInfoClickListener implements View.OnClickListener {
    public boolean expanded;
    public final ThingDetailView presenter;
    public final FancyApi.ResponseMap options;

    public SaleInfoClickListener(ThingDetailView presenter, FancyApi.ResponseMap options) {
        this.presenter = presenter;
        this.options = options;
    }

    @Override
    public void onClick(View v) {
        // A null view is rejected before any state is read.
        if (v == null) {
            Intrinsics.checkNotNullParameter(null, "v");
            throw null;
        }
        // Clicks while expanded, or with no sale item, are ignored.
        if (!this.expanded) {
            ThingDetailView thingDetailView = this.presenter;
            if (thingDetailView.saleThing != null) {
                StyledTable linearLayout = thingDetailView.mainTable;
                if (linearLayout == null) {
                    Intrinsics.throwUninitializedPropertyAccessException("mainTable");
                    throw null;
                } else {
                    // The main table slides out first. The reset and collection run 250 ms later,
                    // not inside this click.
                    thingDetailView.animateSlide(linearLayout, R.anim.table_slide_away, true);
                    LinearLayout linearLayout2 = thingDetailView.mainTable;
                    if (linearLayout2 == null) {
                        Intrinsics.throwUninitializedPropertyAccessException("mainTable");
                        throw null;
                    }
                    linearLayout2.postDelayed(new CollectGarbageTask(thingDetailView), 250);
                    SaleInfoDialog saleInfoDialog = new SaleInfoDialog(this.presenter.parent.getFancyActivity());
                    // On pre-dismiss the presenter is restored and the table slides back. Only
                    // then is expanded cleared, which allows another open.
                    saleInfoDialog.dismissListener = new SaleInfoDialog.PreDismissListener() {
                        @Override
                        public final void onPreDismiss() {
                            ThingDetailView presenter = SaleInfoClickListener.this.presenter;
                            presenter.onRestore();
                            StyledTable linearLayout = presenter.mainTable;
                            if (linearLayout == null) {
                                Intrinsics.throwUninitializedPropertyAccessException("mainTable");
                                throw null;
                            } else {
                                presenter.animateSlide(linearLayout, R.anim.table_slide_back, false);
                                SaleInfoClickListener.this.expanded = false;
                            }
                        }
                    };
                    // The dialog content comes entirely from the options map: description,
                    // shipping badges and shipping policy.
                    FancyApi.ResponseMap responseMap = options;
                    ((FancyTextView) saleInfoDialog.findViewById(R.id.sale_info_description))
                            .setText(UserParser.htmlToTrimmedText((String) responseMap.get("description")));
                    Resources resources = saleInfoDialog.activity.getResources();
                    LinearLayout linearLayout3 = (LinearLayout) saleInfoDialog.contentView.findViewById(R.id.sale_info_options_layout);
                    // Starts from an empty badge row. z records whether any badge was added.
                    linearLayout3.removeAllViews();
                    boolean z = false;
                    // The same-day and immediate-shipping badges differ only in text and icon.
                    // Both may appear, with same-day first.
                    if (responseMap.getBoolean("is_sameday_delivery_item")) {
                        FancyTextView fancyTextView = new FancyTextView(saleInfoDialog.activity);
                        fancyTextView.setTextColor(-13683909);
                        fancyTextView.setTextSize(TypedValue.COMPLEX_UNIT_PX, resources.getDimensionPixelSize(2131165789));
                        fancyTextView.setMediumFont();
                        fancyTextView.setText(2131755901);
                        fancyTextView.setSingleLine(true);
                        fancyTextView.setEllipsize(TextUtils.TruncateAt.END);
                        fancyTextView.setCompoundDrawablePadding(resources.getDimensionPixelOffset(2131165208));
                        fancyTextView.setCompoundDrawablesWithIntrinsicBounds(2131231213, 0, 0, 0);
                        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
                        layoutParams.topMargin = resources.getDimensionPixelSize(2131165208);
                        layoutParams.gravity = 3;
                        linearLayout3.addView(fancyTextView, layoutParams);
                        z = true;
                    }
                    if (responseMap.getBoolean("is_immediate_shipping")) {
                        FancyTextView fancyTextView2 = new FancyTextView(saleInfoDialog.activity);
                        fancyTextView2.setTextColor(-13683909);
                        fancyTextView2.setTextSize(TypedValue.COMPLEX_UNIT_PX, resources.getDimensionPixelSize(2131165789));
                        fancyTextView2.setMediumFont();
                        fancyTextView2.setText(2131755882);
                        fancyTextView2.setSingleLine(true);
                        fancyTextView2.setEllipsize(TextUtils.TruncateAt.END);
                        fancyTextView2.setCompoundDrawablePadding(resources.getDimensionPixelOffset(2131165208));
                        fancyTextView2.setCompoundDrawablesWithIntrinsicBounds(2131231211, 0, 0, 0);
                        LinearLayout.LayoutParams layoutParams2 = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
                        layoutParams2.topMargin = resources.getDimensionPixelSize(2131165208);
                        layoutParams2.gravity = 3;
                        linearLayout3.addView(fancyTextView2, layoutParams2);
                        z = true;
                    }
                    // 0 is VISIBLE and 8 is GONE, so the row collapses when neither flag is set.
                    linearLayout3.setVisibility(z ? 0 : 8);
                    TextView fancyTextView3 = (FancyTextView) saleInfoDialog.contentView.findViewById(R.id.sale_info_shipping_delivery_date_title);
                    TextView fancyTextView4 = (FancyTextView) saleInfoDialog.contentView.findViewById(R.id.sale_info_shipping_delivery_date_intl_title);
                    TextView fancyTextView5 = (FancyTextView) saleInfoDialog.contentView.findViewById(R.id.sale_info_shipping_delivery_date_value);
                    TextView fancyTextView6 = (FancyTextView) saleInfoDialog.contentView.findViewById(R.id.sale_info_shipping_delivery_date_intl_value);
                    TextView fancyTextView7 = (FancyTextView) saleInfoDialog.contentView.findViewById(R.id.sale_info_shipping_policy);
                    View findViewById = saleInfoDialog.contentView.findViewById(R.id.sale_info_shipping_padding);
                    String shippingPolicy = (String) responseMap.get("shipping_policy");
                    // The delivery-date titles and values start hidden.
                    fancyTextView3.setVisibility(View.GONE);
                    fancyTextView5.setVisibility(View.GONE);
                    fancyTextView4.setVisibility(View.GONE);
                    fancyTextView6.setVisibility(View.GONE);
                    CharSequence charSequence = UserParser.htmlToTrimmedText(shippingPolicy);
                    // The policy is shown only when its HTML-stripped text is non-null and
                    // non-empty.
                    if (charSequence == null || charSequence.length() == 0) {
                        fancyTextView7.setVisibility(View.GONE);
                    } else {
                        fancyTextView7.setVisibility(View.VISIBLE);
                        fancyTextView7.setText(charSequence);
                    }
                    // The padding appears only when a delivery-date title and the policy are both
                    // visible.
                    if ((fancyTextView3.getVisibility() == View.VISIBLE || fancyTextView4.getVisibility() == View.VISIBLE) && fancyTextView7.getVisibility() == View.VISIBLE) {
                        findViewById.setVisibility(View.VISIBLE);
                    } else {
                        findViewById.setVisibility(View.GONE);
                    }
                    saleInfoDialog.show();
                    // Set after show, so the guard at the top blocks repeat opens until
                    // pre-dismiss.
                    this.expanded = true;
                    return;
                }
            }
        }
    }
}
