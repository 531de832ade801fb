package segmented_control.widget.custom.android.com.segmentedcontrol.item_row_column;

import android.widget.TextView;

/**
 * Stand-in for the SegmentedControl library's holder of one segment: its position and its data.
 */
public class SegmentViewHolder<D> {

    private final int absolutePosition;
    private final D segmentData;
    private final TextView view;

    public SegmentViewHolder(int absolutePosition, D segmentData, TextView view) {
        this.absolutePosition = absolutePosition;
        this.segmentData = segmentData;
        this.view = view;
    }

    public int getAbsolutePosition() {
        return absolutePosition;
    }

    public D getSegmentData() {
        return segmentData;
    }

    public TextView getView() {
        return view;
    }
}
