/*
 * Holds a LinearLayout root and its single TextView, tv_text, found once at bind time. Both
 * inflate overloads inflate the layout and hand the root to bind. bind either returns a complete
 * binding or throws when tv_text is absent.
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

public final class LysxComDelaiLuyingsuixingLysxEdpglpc67ActivityGuimfo14Binding implements ViewBinding {

   private final LinearLayout rootView;

   public final TextView tvText;

   private LysxComDelaiLuyingsuixingLysxEdpglpc67ActivityGuimfo14Binding(LinearLayout rootView,
                                                                         TextView tvText) {
      this.rootView = rootView;
      this.tvText = tvText;
   }

   public static LysxComDelaiLuyingsuixingLysxEdpglpc67ActivityGuimfo14Binding bind(View rootView) {
      int id;
      // If tv_text is missing, break missingId skips the return and falls through to the throw
      // after the block. id is declared outside the block so it stays in scope there.
      missingId: {
         id = R.id.tv_text;
         TextView tvText = ViewBindings.findChildViewById(rootView, id);
         if (tvText == null) {
            break missingId;
         }

         // Reached only when the lookup found the view. The cast fails if the root is not a
         // LinearLayout.
         return new LysxComDelaiLuyingsuixingLysxEdpglpc67ActivityGuimfo14Binding((LinearLayout) rootView, tvText);
      }

      // Turns the numeric id into its resource name so the exception message is readable.
      String missingId = rootView.getResources().getResourceName(id);
      throw new NullPointerException("Missing required view with ID: ".concat(missingId));
   }

   public static LysxComDelaiLuyingsuixingLysxEdpglpc67ActivityGuimfo14Binding inflate(LayoutInflater inflater) {
      // Passes a null parent, so the root is inflated detached and without parent-derived layout
      // params.
      return inflate(inflater, null, false);
   }

   public static LysxComDelaiLuyingsuixingLysxEdpglpc67ActivityGuimfo14Binding inflate(LayoutInflater inflater,
                                                                                       ViewGroup parent, boolean attachToParent) {
      // parent may be null unless attachToParent is true, because addView is called on it.
      View root = inflater.inflate(R.layout.lysx_com_delai_luyingsuixing_lysx_edpglpc67_activity_guimfo14, parent, false);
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
