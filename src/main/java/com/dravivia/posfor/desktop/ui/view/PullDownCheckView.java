/*
 * A drop-down single-choice widget: it inflates an orientation-specific layout holding a text
 * label and an arrow, and a tap on that layout opens a PopupWindow listing the items given through
 * setCheckItemDatas. Tapping a row writes its name into the label in the selected colour, stores
 * its id, closes the popup and notifies the OnSelectCallback. The arrow turns to 180 degrees when
 * the popup opens and back when it is dismissed. onReset clears the selection and shows the
 * default text in the default colour. Items, colours, default text and row layout are plain fields
 * read at the moment of use, so they must be set before the popup opens or before setContentText
 * or onReset runs.
 */
package com.dravivia.posfor.desktop.ui.view;

import android.animation.ObjectAnimator;
import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.blankj.utilcode.util.CollectionUtils;
import com.blankj.utilcode.util.ScreenUtils;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.listener.OnItemClickListener;
import com.chad.library.adapter.base.viewholder.BaseViewHolder;
import com.dravivia.posfor.desktop.R;
import com.dravivia.posfor.desktop.utils.ButtonSoundManager;

import java.util.ArrayList;
import java.util.List;

import me.jessyan.autosize.utils.AutoSizeUtils;

/**
 * 下拉单选框控件
 */

public class PullDownCheckView extends RelativeLayout {

    private Context mContext;

    private View mContentView;

    private TextView tvContent;

    private ImageView ivArrow;

    private List<CheckViewModel> mCheckDatas = new ArrayList<>();

    private int itemHeight;

    private int itemLayoutResId;

    private OnSelectCallback mOnSelectCallback;

    //默认文案
    private String mDefaultText;

    //默认文案颜色
    private int mContentDefaultTextColor;

    //已选择子项颜色
    private int mContentSelectedTextColor;

    //当前选中选项
    private Long mCurSelectId;

    public PullDownCheckView(Context context) {
        this(context, null);
    }

    public PullDownCheckView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public PullDownCheckView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        mContext = context;
        initViews();
    }

    private void initViews() {
        boolean isPortrait = ScreenUtils.isPortrait();
        // Inflated with a null parent, so the layout params of the XML root are dropped; that is
        // why explicit MATCH_PARENT params are set on the next lines.
        mContentView = LayoutInflater.from(mContext).inflate(isPortrait ? R.layout.layout_pull_down_check_view_portrait : R.layout.layout_pull_down_check_view, null);
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        mContentView.setLayoutParams(params);
        addView(mContentView);
        // Default popup row height is 27dp in portrait or 60dp in landscape, converted to px;
        // setItemHeight replaces it with a raw pixel value.
        itemHeight = AutoSizeUtils.dp2px(mContext, isPortrait ? 27 : 60);
        findViews();
        initListeners();
    }

    private void findViews() {
        tvContent = mContentView.findViewById(R.id.tv_content);
        ivArrow = mContentView.findViewById(R.id.iv_arrow);
    }

    private void initListeners() {
        mContentView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                ButtonSoundManager.getInstance().play();
                showPullDownView();
            }
        });
    }

    @Override
    public void setClickable(boolean clickable) {
        super.setClickable(clickable);
        // Clicks are handled by the listener on mContentView, not on this container, so the flag
        // must be forwarded for setClickable(false) to stop the popup opening.
        mContentView.setClickable(clickable);
    }

    public void setItemHeight(int itemHeight) {
        this.itemHeight = itemHeight;
    }

    /**
     * Ids and names are paired by index. The list is cleared first, so null, empty or mismatched
     * arrays leave the widget with no items; for example, ids {1, 2} with names {"A"} give an
     * empty list, not the previous items.
     */
    public void setCheckItemDatas(long[] checkIds, String[] checkItems) {
        mCheckDatas.clear();
        if (checkIds == null || checkIds.length == 0) {
            return;
        }
        if (checkItems == null || checkItems.length == 0) {
            return;
        }
        if (checkIds.length != checkItems.length) {
            return;
        }
        for (int i = 0; i < checkItems.length; i++) {
            CheckViewModel itemData = new CheckViewModel(checkIds[i], checkItems[i]);
            mCheckDatas.add(itemData);
        }
    }

    /**
     * Cleared first, so a null or empty list leaves no items; otherwise the elements are added to
     * the internal list that the popup adapter reads.
     */
    public void setCheckItemDatas(List<CheckViewModel> datas) {
        mCheckDatas.clear();
        if (CollectionUtils.isEmpty(datas)) {
            return;
        }
        mCheckDatas.addAll(datas);
    }

    @Override
    public void setBackground(Drawable drawable) {
        // Sends the background to the inflated content view rather than this container, so the
        // drawable covers the clickable area.
        mContentView.setBackground(drawable);
    }

    public void setContentText(String contentText) {
        if (tvContent == null) {
            return;
        }
        // The selected colour is applied on every call, because this method is how a chosen item
        // is shown; null or empty text becomes "".
        tvContent.setTextColor(mContentSelectedTextColor);
        tvContent.setText(TextUtils.isEmpty(contentText) ? "" : contentText);
    }

    public void setContentDefaultText(String defaultText) {
        mDefaultText = defaultText;
    }

    public void setContentDefaultTextColor(int defaultColor) {
        mContentDefaultTextColor = defaultColor;
    }

    public void setSelectedTextColor(int selectedTextColor) {
        mContentSelectedTextColor = selectedTextColor;
    }

    public void setItemLayoutResId(int itemLayoutResId) {
        this.itemLayoutResId = itemLayoutResId;
    }

    public void onReset() {
        // Keeps the item list; only the selection and label are reset.
        onReset(false);
    }

    /**
     * 重置控件状态
     *
     * @param clearDatas 是否清除数据源
     */
    public void onReset(boolean clearDatas) {
        // The selection is cleared even if the label view is missing, so getCurSelectId returns
        // null after any reset.
        mCurSelectId = null;
        if (tvContent == null) {
            return;
        }
        tvContent.setTextColor(mContentDefaultTextColor);
        tvContent.setText(TextUtils.isEmpty(mDefaultText) ? "" : mDefaultText);
        if (clearDatas) {
            mCheckDatas.clear();
        }
    }

    public void setOnSelectCallback(OnSelectCallback onSelectCallback) {
        mOnSelectCallback = onSelectCallback;
    }

    public Long getCurSelectId() {
        return mCurSelectId;
    }

    public void showPullDownView() {
        final PopupWindow pullDownCheckListView = new PopupWindow(mContext);
        mContext.getResources();
        // Width is read from mContentView at call time, so the popup matches the label only once
        // the view has been laid out.
        pullDownCheckListView.setWidth(mContentView.getWidth());
        // 最多显示8项的高度
        int showItemCount = mCheckDatas.size() < 8 ? mCheckDatas.size() : 8;
        // With a row height of 60px, 3 items give 180px and 12 items give 8 × 60 = 480px, with the
        // rest scrolling. With no items the height falls back to one row, so the popup never has
        // zero height.
        pullDownCheckListView.setHeight(showItemCount * itemHeight == 0 ? itemHeight : showItemCount * itemHeight);
        View view = LayoutInflater.from(mContext).inflate(ScreenUtils.isPortrait() ? R.layout.dialog_layout_pull_down_check_view_portrait : R.layout.dialog_layout_pull_down_check_view, null);
        pullDownCheckListView.setContentView(view);

        // 透明背景
        pullDownCheckListView.setBackgroundDrawable(new ColorDrawable(0));
        // 获取popupWindow焦点
        pullDownCheckListView.setFocusable(true);
        // 外部区域不可触摸
        pullDownCheckListView.setOutsideTouchable(false);
        RecyclerView rcvList = pullDownCheckListView.getContentView().findViewById(R.id.rcv_list);
        // The adapter is built over mCheckDatas itself, so the click position below indexes
        // directly into the same list.
        CheckViewAdapter adapter = new CheckViewAdapter(mCheckDatas);
        rcvList.setLayoutManager(new LinearLayoutManager(mContext));
        rcvList.setAdapter(adapter);
        adapter.setOnItemClickListener(new OnItemClickListener() {
            @Override
            public void onItemClick(BaseQuickAdapter<?, ?> adapter, View view, int position) {
                ButtonSoundManager.getInstance().play();
                // Guards against a stale or negative position when the list has been emptied while
                // the popup is open.
                if (position < 0 || mCheckDatas.size() == 0) {
                    return;
                }
                CheckViewModel checkData = mCheckDatas.get(position);
                if (checkData == null) {
                    return;
                }
                // The label is set before dismiss, and dismissing fires the listener that rotates
                // the arrow back. The id is stored before the callback runs, so the callback can
                // read getCurSelectId.
                setContentText(checkData.getItemName());
                pullDownCheckListView.dismiss();
                mCurSelectId = checkData.getId();
                if (mOnSelectCallback != null) {
                    mOnSelectCallback.onSelected(checkData);
                }
            }
        });
        // 设置popWindow消失事件
        pullDownCheckListView.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                // 箭头旋转复位
                startDismissAnimation();
            }
        });
        // Shown below mContentView with a vertical gap of 3dp in portrait or 10dp in landscape,
        // then the arrow turns to show the open state.
        pullDownCheckListView.showAsDropDown(mContentView, 0, AutoSizeUtils.dp2px(mContext, ScreenUtils.isPortrait() ? 3 : 10));
        startShowAnimation();
    }

    private void startShowAnimation() {
        // Always animates from 0 to 180 degrees over 200 ms, whatever the arrow's current angle.
        ObjectAnimator rotation = ObjectAnimator.ofFloat(ivArrow, "rotation", 0f, 180f);
        rotation.setDuration(200);
        rotation.start();
    }

    private void startDismissAnimation() {
        // The reverse of the opening turn, started from the dismiss listener.
        ObjectAnimator rotation = ObjectAnimator.ofFloat(ivArrow, "rotation", 180f, 0f);
        rotation.setDuration(200);
        rotation.start();
    }

    /**
     * An inner, non-static class, so its constructor can read the outer view's itemLayoutResId.
     */
    public class CheckViewAdapter extends BaseQuickAdapter<CheckViewModel, BaseViewHolder> {

        public CheckViewAdapter(List<CheckViewModel> data) {
            // A value of 0 means no custom row layout has been set, and the default row layout for
            // the current orientation is used. Any custom layout must contain tv_name for convert
            // to bind to.
            super(itemLayoutResId == 0 ? (ScreenUtils.isPortrait() ? R.layout.adapter_item_pull_down_check_view_portrait : R.layout.adapter_item_pull_down_check_view) : itemLayoutResId, data);
        }

        @Override
        protected void convert(BaseViewHolder helper, CheckViewModel item) {
            if (item == null) {
                return;
            }
            // Each row binds only the item name.
            helper.setText(R.id.tv_name, item.getItemName());
        }

    }

    public static class CheckViewModel {

        private Long id;

        private String itemName;

        private boolean status;

        /**
         * A primitive long is boxed here, so a new model always has a non-null id; only setId can
         * make it null.
         */
        public CheckViewModel(long id, String itemName) {
            this.id = id;
            this.itemName = itemName;
        }

        public Long getId() {
            return id;
        }

        public void setId(Long id) {
            this.id = id;
        }

        public String getItemName() {
            return itemName;
        }

        public void setItemName(String itemName) {
            this.itemName = itemName;
        }

        public boolean isStatus() {
            return status;
        }

        public void setStatus(boolean status) {
            this.status = status;
        }

        @Override
        public String toString() {
            return "CheckViewModel{" +
                    "id=" + id +
                    ", itemName='" + itemName + '\'' +
                    ", status=" + status +
                    '}';
        }
    }

    /**
     * 回调
     */
    public interface OnSelectCallback {

        /**
         * Called after the label and the current id have been updated and the popup has been
         * dismissed.
         */
        void onSelected(CheckViewModel checkData);

    }

}
