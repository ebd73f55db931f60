package com.belvirix.frwe.ui.view.citypicker;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.NumberPicker;

import java.util.ArrayList;

/**
 * A scroll wheel of text items, on Android's NumberPicker. The id passed to the listener is the
 * index of the item in the data.
 * <p>
 * OnSelectListener.selecting fires on every change of the item under the wheel; endSelect fires
 * once the wheel has come to rest on a new item. setDefault fires neither.
 */
public class ScrollerNumberPicker extends NumberPicker {

    private final ArrayList<String> data = new ArrayList<>();
    private OnSelectListener onSelectListener;
    private int scrollState = OnScrollListener.SCROLL_STATE_IDLE;
    private boolean changedWhileScrolling;

    public ScrollerNumberPicker(Context context) {
        super(context);
        init();
    }

    public ScrollerNumberPicker(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public ScrollerNumberPicker(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    private void init() {
        // The items are chosen by scrolling only, not typed.
        setDescendantFocusability(FOCUS_BLOCK_DESCENDANTS);
        setData(new ArrayList<String>());
        setOnValueChangedListener(new OnValueChangeListener() {
            @Override
            public void onValueChange(NumberPicker picker, int oldVal, int newVal) {
                if (onSelectListener == null) {
                    return;
                }
                onSelectListener.selecting(newVal, getText(newVal));
                if (scrollState == OnScrollListener.SCROLL_STATE_IDLE) {
                    onSelectListener.endSelect(newVal, getText(newVal));
                } else {
                    changedWhileScrolling = true;
                }
            }
        });
        setOnScrollListener(new OnScrollListener() {
            @Override
            public void onScrollStateChange(NumberPicker view, int state) {
                scrollState = state;
                if (state == SCROLL_STATE_IDLE && changedWhileScrolling) {
                    changedWhileScrolling = false;
                    if (onSelectListener != null) {
                        onSelectListener.endSelect(getValue(), getSelectedText());
                    }
                }
            }
        });
    }

    /**
     * Replaces the items. The wheel goes back to the first one.
     */
    public void setData(ArrayList<String> list) {
        data.clear();
        if (list != null) {
            data.addAll(list);
        }
        // The old labels must go before the range changes, or the picker reads past their end.
        setDisplayedValues(null);
        setMinValue(0);
        setMaxValue(Math.max(0, data.size() - 1));
        setValue(0);
        setDisplayedValues(data.isEmpty() ? new String[]{""} : data.toArray(new String[0]));
        setWrapSelectorWheel(false);
    }

    /**
     * Puts the item at index under the wheel without notifying the listener.
     */
    public void setDefault(int index) {
        setValue(index);
    }

    /**
     * The text of the item under the wheel, or "" when there are no items.
     */
    public String getSelectedText() {
        return getText(getValue());
    }

    public void setOnSelectListener(OnSelectListener listener) {
        this.onSelectListener = listener;
    }

    private String getText(int index) {
        return index >= 0 && index < data.size() ? data.get(index) : "";
    }

    public interface OnSelectListener {
        void endSelect(int id, String text);

        void selecting(int id, String text);
    }
}
