/*
 * Wraps a layout with a LinearLayout root and one required TextView, tv_text, in final fields set
 * once at construction. inflate feeds the new tree to bind, and bind is the single point that
 * checks the tree before construction.
 */
package com.ralrobex.toos.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.delai.luyingsuixing.R;

public final class LysxComDelaiLuyingsuixingLysxZwirhib34ActivityYhunuyb50Binding implements ViewBinding {
  private final LinearLayout rootView;

  public final TextView tvText;

  private LysxComDelaiLuyingsuixingLysxZwirhib34ActivityYhunuyb50Binding(
      LinearLayout rootView, TextView tvText) {
    this.rootView = rootView;
    this.tvText = tvText;
  }

  @Override
  public LinearLayout getRoot() {
    return rootView;
  }

  public static LysxComDelaiLuyingsuixingLysxZwirhib34ActivityYhunuyb50Binding inflate(
      LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  public static LysxComDelaiLuyingsuixingLysxZwirhib34ActivityYhunuyb50Binding inflate(
      LayoutInflater inflater, ViewGroup parent, boolean attachToParent) {
    // attach is false here so the inflater returns the new root, which bind needs; the optional
    // addView below does the attaching.
    View root = inflater.inflate(R.layout.lysx_com_delai_luyingsuixing_lysx_zwirhib34_activity_yhunuyb50, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  public static LysxComDelaiLuyingsuixingLysxZwirhib34ActivityYhunuyb50Binding bind(
      View rootView) {
    int id;
    missingId: {
      id = R.id.tv_text;
      TextView tvText = ViewBindings.findChildViewById(rootView, id);
      if (tvText == null) {
        // The label lets a missing view exit to one shared error path.
        break missingId;
      }

      return new LysxComDelaiLuyingsuixingLysxZwirhib34ActivityYhunuyb50Binding((LinearLayout) rootView,
          tvText);
    }
    // getResourceName turns the numeric id back into a readable name for the message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
