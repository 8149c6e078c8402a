// Stand-in for in.myinnos' alphabetical fast-scroll RecyclerView, which no registry serves here: a RecyclerView
// whose index bar can be turned off. Its only caller turns the bar off, so no bar is drawn.
package in.myinnos.alphabetsindexfastscrollrecycler;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;

public class IndexFastScrollRecyclerView extends RecyclerView {

    public IndexFastScrollRecyclerView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setIndexBarVisibility(boolean visible) {
    }
}
