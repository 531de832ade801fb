package segmented_control.widget.custom.android.com.segmentedcontrol;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import segmented_control.widget.custom.android.com.segmentedcontrol.item_row_column.SegmentViewHolder;
import segmented_control.widget.custom.android.com.segmentedcontrol.listeners.OnSegmentSelectedListener;

/**
 * Stand-in for the SegmentedControl library (not served by any registry reached here): the
 * segments in one row, the selected one in another colour; a tap selects. Selecting tells the
 * listeners of the deselected segment first, then of the selected one. Segments come from code
 * (addSegments) or from the layout's android:entries.
 */
public class SegmentedControl<D> extends LinearLayout {

    private final List<SegmentViewHolder<D>> segments = new ArrayList<>();
    private final List<OnSegmentSelectedListener<D>> listeners = new ArrayList<>();
    private int lastSelected = -1;

    public SegmentedControl(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(HORIZONTAL);
        TypedArray a = context.obtainStyledAttributes(attrs, new int[]{android.R.attr.entries});
        CharSequence[] entries = a.getTextArray(0);
        a.recycle();
        if (entries != null) {
            addSegments((D[]) entries);
        }
    }

    public void addSegments(D[] data) {
        for (D d : data) {
            TextView view = new TextView(getContext());
            view.setText(String.valueOf(d));
            view.setGravity(Gravity.CENTER);
            SegmentViewHolder<D> holder = new SegmentViewHolder<>(segments.size(), d, view);
            view.setOnClickListener(v -> setSelectedSegment(holder.getAbsolutePosition()));
            segments.add(holder);
            addView(view, new LayoutParams(0, LayoutParams.MATCH_PARENT, 1));
        }
        paint();
    }

    public void removeAllSegments() {
        segments.clear();
        removeAllViews();
        lastSelected = -1;
    }

    public void setSelectedSegment(int position) {
        int previous = lastSelected;
        lastSelected = position;
        paint();
        if (previous >= 0 && previous != position) {
            notifyListeners(segments.get(previous), false, false);
        }
        notifyListeners(segments.get(position), true, previous == position);
    }

    public void addOnSegmentSelectListener(OnSegmentSelectedListener<D> listener) {
        listeners.add(listener);
    }

    public int getLastSelectedAbsolutePosition() {
        return lastSelected;
    }

    private void notifyListeners(SegmentViewHolder<D> holder, boolean isSelected, boolean isReselected) {
        for (OnSegmentSelectedListener<D> listener : new ArrayList<>(listeners)) {
            listener.onSegmentSelected(holder, isSelected, isReselected);
        }
    }

    private void paint() {
        for (SegmentViewHolder<D> holder : segments) {
            boolean selected = holder.getAbsolutePosition() == lastSelected;
            holder.getView().setBackgroundColor(selected ? Color.parseColor("#1565C0") : Color.parseColor("#E0E0E0"));
            holder.getView().setTextColor(selected ? Color.WHITE : Color.BLACK);
        }
    }
}
