/*
 * Builds the dialog's rows from the package maps given to setPackages, keeping one display string
 * each in names. At bind time the controller hands an adapter over that same names list to the
 * styled dialog's list, so packages set before binding are the rows shown.
 */
package com.zallavia.app.activities.dialog;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;

import app.api.request.FancyApi;
import app.ui.base.DialogController;

import com.zallavia.app.R;
import com.zallavia.app.activities.FancyBoxListActivity;
import com.zallavia.app.widgets.styled.StyledDialog;

import java.util.ArrayList;

/** Lists a thing's subscription box packages; picking one opens the subscription boxes. */
public class FancyboxDialog extends DialogController {
    /**
     * One display string per package, in the packages' order; setPackages clears it first, so each
     * call replaces the rows instead of adding to them.
     */
    public ArrayList<String> names = new ArrayList<String>();

    public FancyboxDialog(Activity activity) {
        super(activity);
        setupViews();
    }

    /** The packages' names, with their price where they have one. */
    public FancyboxDialog setPackages(ArrayList<FancyApi.ResponseMap> packages, ArrayList<FancyApi.ResponseMap> categories) {
        names.clear();
        for (FancyApi.ResponseMap pack : packages) {
            String price = pack.getString("price");
            // A package with a "price" entry reads as its name, two spaces, then the price, e.g.
            // name Mini and price $25 give "Mini  $25"; without one only the name is shown.
            names.add(price == null ? pack.getString("name") : pack.getString("name") + "  " + price);
        }
        return this;
    }

    @Override
    public boolean isCancelable() {
        return true;
    }

    @Override
    public void initDialog(StyledDialog dialog) {
        dialog.setDialogTitle(R.string.fancybox_title);
    }

    @Override
    public void bindDialog(StyledDialog dialog) {
        dialog.setListView(new ArrayAdapter<String>(activity, android.R.layout.simple_list_item_1, names),
                new AdapterView.OnItemClickListener() {
                    @Override
                    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                        // The dialog closes before the list screen starts, and every row opens the
                        // same subscription box list screen.
                        dismissDialog();
                        activity.startActivity(new Intent(activity, FancyBoxListActivity.class));
                    }
                });
    }

    /**
     * No overlay is used, so both overlay hooks do nothing.
     */
    @Override
    public void initOverlay(View overlay) {
    }

    @Override
    public void bindOverlay(View overlay) {
    }
}
