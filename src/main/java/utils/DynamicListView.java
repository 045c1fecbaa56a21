package utils;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;

import java.util.ArrayList;
import java.util.Collections;

/**
 * A ListView whose rows can be reordered by dragging: a long press picks a row up, moving the
 * finger over another row swaps the two in the item list, and lifting the finger drops it. The
 * list given to setItemsInList must be the one the adapter shows, and the adapter should give
 * each item a stable id.
 */
public class DynamicListView extends ListView {

    private ArrayList<String> itemsInList;
    /** Position of the row being dragged, or INVALID_POSITION when no drag is under way. */
    private int draggedPosition = INVALID_POSITION;

    public DynamicListView(Context context) {
        super(context);
        init();
    }

    public DynamicListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public DynamicListView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init();
    }

    private void init() {
        setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
            @Override
            public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
                draggedPosition = position;
                return true;
            }
        });
    }

    public void setItemsInList(ArrayList<String> itemsInList) {
        this.itemsInList = itemsInList;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (draggedPosition == INVALID_POSITION || itemsInList == null) {
            return super.onTouchEvent(event);
        }
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_MOVE:
                int position = pointToPosition((int) event.getX(), (int) event.getY());
                if (position != INVALID_POSITION && position != draggedPosition) {
                    Collections.swap(itemsInList, draggedPosition, position);
                    draggedPosition = position;
                    ((BaseAdapter) getAdapter()).notifyDataSetChanged();
                }
                return true;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                draggedPosition = INVALID_POSITION;
                return true;
            default:
                return true;
        }
    }
}
