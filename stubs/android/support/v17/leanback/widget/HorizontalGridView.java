// Stand-in for android.support leanback's HorizontalGridView, which no registry serves here: a RecyclerView that
// lays its items out in one horizontal row.
package android.support.v17.leanback.widget;

import android.content.Context;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;

public class HorizontalGridView extends RecyclerView {

    public HorizontalGridView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // One row always, where leanback's view can set several.
        setLayoutManager(new LinearLayoutManager(context, LinearLayoutManager.HORIZONTAL, false));
    }
}
