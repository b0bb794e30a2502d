/*
 * Connects a LinearLayout-rooted layout to its single TextView, tv_text. The inflate overloads
 * hand the inflated root to bind. bind looks up tv_text and throws if it is absent, so no instance
 * is built without it.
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

public final class LysxComDelaiLuyingsuixingLysxEdpglpc67ActivityImhlzm12Binding implements ViewBinding {

   private final LinearLayout rootView;

   public final TextView tvText;

   private LysxComDelaiLuyingsuixingLysxEdpglpc67ActivityImhlzm12Binding(LinearLayout rootView, TextView tvText) {
      this.rootView = rootView;
      this.tvText = tvText;
   }

   public static LysxComDelaiLuyingsuixingLysxEdpglpc67ActivityImhlzm12Binding bind(View rootView) {

      // The lookup covers rootView's children. A null result means the layout lacks tv_text.
      int id = R.id.tv_text;
      TextView tvText = ViewBindings.findChildViewById(rootView, id);
         if (tvText == null) {
            String missingId = rootView.getResources().getResourceName(id);
         throw new NullPointerException("Missing required view with ID: ".concat(missingId));
      }
      // Throws ClassCastException when the root view is not a LinearLayout.
      return new LysxComDelaiLuyingsuixingLysxEdpglpc67ActivityImhlzm12Binding((LinearLayout) rootView, tvText);
   }

   public static LysxComDelaiLuyingsuixingLysxEdpglpc67ActivityImhlzm12Binding inflate(LayoutInflater inflater) {

      // No parent is used, so the root stays detached.
      return inflate(inflater, null, false);
   }

   public static LysxComDelaiLuyingsuixingLysxEdpglpc67ActivityImhlzm12Binding inflate(LayoutInflater inflater, ViewGroup parent, boolean attachToParent) {

      // The parent only provides layout params here. Attaching happens below and requires it to be
      // non-null.
      View root = inflater.inflate(R.layout.lysx_com_delai_luyingsuixing_lysx_edpglpc67_activity_imhlzm12, parent, false);
      if (attachToParent) {
         parent.addView(root);
      }
      return bind(root);
   }

   @Override
   public LinearLayout getRoot() {
      return rootView;
   }

}
