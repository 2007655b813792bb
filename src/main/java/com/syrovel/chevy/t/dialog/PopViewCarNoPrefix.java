/*
 * Shows a full-screen popup with the entries of Constants.CAR_NO_PREFIXS in a grid over a
 * translucent backdrop. Tapping a cell hands its string to CallBackListener.callBack and closes
 * the popup. Lifting a finger above the grid's top edge also closes it.
 */
package com.syrovel.chevy.t.dialog;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.syrovel.chevy.R;
import com.syrovel.chevy.core.Constants;
import com.syrovel.chevy.util.ViewHolder;

public class PopViewCarNoPrefix extends PopupWindow implements AdapterView.OnItemClickListener {
    private CallBackListener listener;
    private CarNoPrefixAdapter mAdapter;

    private View view;

    public PopViewCarNoPrefix(Context context, CallBackListener listener) {
        super(context);

        this.listener = listener;

        LayoutInflater inflater = (LayoutInflater) context
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        view = inflater.inflate(R.layout.popup_pick_car_no_prefix, null);
        setContentView(view);
        // Has to run after view is inflated and set above, because setOutClose attaches its touch
        // listener to that field.
        setOutClose();
        setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
        setHeight(ViewGroup.LayoutParams.MATCH_PARENT);
        // Being focusable lets the popup receive key events, such as back, while it is shown.
        setFocusable(true);

        // 设置弹出窗体动画效果
        setAnimationStyle(R.style.AnimBottom);

        // The alpha byte 0xb0 out of 0xff gives black at about 69% opacity behind the grid.
        ColorDrawable dw = new ColorDrawable(0xb0000000);
        setBackgroundDrawable(dw);

        mAdapter = new CarNoPrefixAdapter(context);
        GridView gridView = (GridView) view.findViewById(R.id.grid_view);
        gridView.setAdapter(mAdapter);
        gridView.setOnItemClickListener(this);
    }

    protected void setOutClose() {
        view.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // The grid's top is read at touch time and compared with the touch y on the root
                // view. For example, lifting at y=100 with the grid top at 400 dismisses the
                // popup.
                int gridTop = view.findViewById(R.id.grid_view).getTop();
                int y = (int) event.getY();

                if (event.getAction() == MotionEvent.ACTION_UP) {
                    if (y < gridTop) {
                        dismiss();
                    }
                }
                // Returning true consumes every touch on the root, including ones that don't close
                // the popup.
                return true;
            }
        });
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        if(listener != null){
            // The prefix string is passed on as it is, and dismiss follows even when no listener
            // is set.
            listener.callBack((String) mAdapter.getItem(position));
        }
        dismiss();
    }

    private class CarNoPrefixAdapter extends BaseAdapter {
        private LayoutInflater mInflater;

        public CarNoPrefixAdapter(Context context) {
            mInflater = LayoutInflater.from(context);
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // A recycled convertView is reused, and a row is inflated only when none is offered.
            if (convertView == null) {
                convertView = mInflater.inflate(R.layout.signle_char_textview, null);
            }

            TextView text = ViewHolder.get(convertView, R.id.textview);
            String str = (String) getItem(position);
            text.setText(str);
            return convertView;
        }

        @Override
        public int getCount() {
            return Constants.CAR_NO_PREFIXS.length;
        }

        @Override
        public Object getItem(int position) {
            return Constants.CAR_NO_PREFIXS[position];
        }

        @Override
        public long getItemId(int position) {
            // Every item ID is 0, so onItemClick looks up the item by position.
            return 0;
        }
    }

    public interface CallBackListener {
        public void callBack(String value);
    }
}
