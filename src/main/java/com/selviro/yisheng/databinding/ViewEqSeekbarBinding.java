/*
 * Wraps a layout with a RelativeLayout root holding ten vertical range seek bars and two linear
 * layouts, so callers address each bar through its own field. inflate builds the view tree and
 * passes it to bind. bind resolves all twelve ids one by one and throws a NullPointerException
 * naming the first id it fails to find. The fields, the constructor parameters and the lookups all
 * list seekbar10 right after seekbar1, so any edit must keep those three lists matched in the same
 * order.
 */
package com.selviro.yisheng.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.jaygoo.widget.VerticalRangeSeekBar;
import com.selviro.yisheng.R;

public final class ViewEqSeekbarBinding implements ViewBinding {
  @NonNull
  private final RelativeLayout rootView;

  /**
   * Container looked up by layout_db. Its contents are not referenced in this class.
   */
  @NonNull
  public final LinearLayout layoutDb;

  @NonNull
  public final LinearLayout layoutSeekbar;

  /**
   * The ten bars are separate fields, not an array, so code that walks them must name each one.
   */
  @NonNull
  public final VerticalRangeSeekBar seekbar1;

  @NonNull
  public final VerticalRangeSeekBar seekbar10;

  @NonNull
  public final VerticalRangeSeekBar seekbar2;

  @NonNull
  public final VerticalRangeSeekBar seekbar3;

  @NonNull
  public final VerticalRangeSeekBar seekbar4;

  @NonNull
  public final VerticalRangeSeekBar seekbar5;

  @NonNull
  public final VerticalRangeSeekBar seekbar6;

  @NonNull
  public final VerticalRangeSeekBar seekbar7;

  @NonNull
  public final VerticalRangeSeekBar seekbar8;

  @NonNull
  public final VerticalRangeSeekBar seekbar9;

  /**
   * Arguments are assigned by position, and ten of them share the type VerticalRangeSeekBar.
   * Swapping two in a call would compile yet bind the wrong bar.
   */
  private ViewEqSeekbarBinding(@NonNull RelativeLayout rootView, @NonNull LinearLayout layoutDb,
      @NonNull LinearLayout layoutSeekbar, @NonNull VerticalRangeSeekBar seekbar1,
      @NonNull VerticalRangeSeekBar seekbar10, @NonNull VerticalRangeSeekBar seekbar2,
      @NonNull VerticalRangeSeekBar seekbar3, @NonNull VerticalRangeSeekBar seekbar4,
      @NonNull VerticalRangeSeekBar seekbar5, @NonNull VerticalRangeSeekBar seekbar6,
      @NonNull VerticalRangeSeekBar seekbar7, @NonNull VerticalRangeSeekBar seekbar8,
      @NonNull VerticalRangeSeekBar seekbar9) {
    this.rootView = rootView;
    this.layoutDb = layoutDb;
    this.layoutSeekbar = layoutSeekbar;
    this.seekbar1 = seekbar1;
    this.seekbar10 = seekbar10;
    this.seekbar2 = seekbar2;
    this.seekbar3 = seekbar3;
    this.seekbar4 = seekbar4;
    this.seekbar5 = seekbar5;
    this.seekbar6 = seekbar6;
    this.seekbar7 = seekbar7;
    this.seekbar8 = seekbar8;
    this.seekbar9 = seekbar9;
  }

  @Override
  @NonNull
  public RelativeLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ViewEqSeekbarBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ViewEqSeekbarBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The parent, if any, only supplies layout params at this step. Attaching is handled just
    // below.
    View root = inflater.inflate(R.layout.view_eq_seekbar, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ViewEqSeekbarBinding bind(@NonNull View rootView) {
    int id;
    missingId: {
      // Order of checks: layout_db, layout_seekbar, seekbar_1, seekbar_10, then seekbar_2 to
      // seekbar_9.
      id = R.id.layout_db;
      LinearLayout layoutDb = ViewBindings.findChildViewById(rootView, id);
      if (layoutDb == null) {
        break missingId;
      }

      id = R.id.layout_seekbar;
      LinearLayout layoutSeekbar = ViewBindings.findChildViewById(rootView, id);
      if (layoutSeekbar == null) {
        break missingId;
      }

      id = R.id.seekbar_1;
      // A null result means no descendant of the root carries this id.
      VerticalRangeSeekBar seekbar1 = ViewBindings.findChildViewById(rootView, id);
      if (seekbar1 == null) {
        break missingId;
      }

      // seekbar_10 is checked second among the bars. A layout missing both seekbar_10 and
      // seekbar_3 therefore reports seekbar_10.
      id = R.id.seekbar_10;
      VerticalRangeSeekBar seekbar10 = ViewBindings.findChildViewById(rootView, id);
      if (seekbar10 == null) {
        break missingId;
      }

      id = R.id.seekbar_2;
      VerticalRangeSeekBar seekbar2 = ViewBindings.findChildViewById(rootView, id);
      if (seekbar2 == null) {
        break missingId;
      }

      id = R.id.seekbar_3;
      VerticalRangeSeekBar seekbar3 = ViewBindings.findChildViewById(rootView, id);
      if (seekbar3 == null) {
        break missingId;
      }

      id = R.id.seekbar_4;
      VerticalRangeSeekBar seekbar4 = ViewBindings.findChildViewById(rootView, id);
      if (seekbar4 == null) {
        break missingId;
      }

      id = R.id.seekbar_5;
      VerticalRangeSeekBar seekbar5 = ViewBindings.findChildViewById(rootView, id);
      if (seekbar5 == null) {
        break missingId;
      }

      id = R.id.seekbar_6;
      VerticalRangeSeekBar seekbar6 = ViewBindings.findChildViewById(rootView, id);
      if (seekbar6 == null) {
        break missingId;
      }

      id = R.id.seekbar_7;
      VerticalRangeSeekBar seekbar7 = ViewBindings.findChildViewById(rootView, id);
      if (seekbar7 == null) {
        break missingId;
      }

      id = R.id.seekbar_8;
      VerticalRangeSeekBar seekbar8 = ViewBindings.findChildViewById(rootView, id);
      if (seekbar8 == null) {
        break missingId;
      }

      id = R.id.seekbar_9;
      VerticalRangeSeekBar seekbar9 = ViewBindings.findChildViewById(rootView, id);
      if (seekbar9 == null) {
        break missingId;
      }

      // Only reached when all twelve lookups return views. The root itself is cast, not looked up.
      return new ViewEqSeekbarBinding((RelativeLayout) rootView, layoutDb, layoutSeekbar, seekbar1,
          seekbar10, seekbar2, seekbar3, seekbar4, seekbar5, seekbar6, seekbar7, seekbar8,
          seekbar9);
    }
    // id holds the last id assigned, which is the one that failed, so the message names that view.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
